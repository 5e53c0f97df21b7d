package consent;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drasalor.kit.base.DKLogger;

import net.ixrino.ConnectivityCallback;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. init must run before any other public method, because cache stays null
 * until then.
 */
public class ConsentManager {
	private static ConsentManager instance;

	/**
	 * Cached consent counts as fresh for three days (259,200,000 ms).
	 */
	private static final long maxAge = TimeUnit.DAYS.toMillis(3);

	private ConsentPreferences cache;

	private ConsentManager() {
		// Do nothing here.
	}

	private ConsentInfo downloadConsentInfo() throws java.io.IOException {
		// Downloading is not implemented; no consent info is returned.
		return null;
	}

	private void resetConsent() {
		cache.setCmpPresent(false);
		cache.setConsentString(null);
		cache.setSubjectToGdpr("Nil");
	}

	private void fetchConsentInfo(boolean forceUpdate) {
		// If a non-empty cached consent string is younger than maxAge, the download is skipped and
		// only the next check is scheduled.
		if(!forceUpdate && isUpdateNeeded()) {
			scheduleUpdate();
			return;
		}

		// The download and handling run on the shared AsyncTask executor, off the calling thread.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					handleConsentInfo(downloadConsentInfo());

					// On success; Check if a timer needs to be scheduled.
					scheduleUpdate();
				} catch(IOException e) {
					// On IOException no timer is scheduled, so this path triggers no further
					// fetch.
					DKLogger.logException(DKLogger.LogType.ERROR, "Failed to download consent information", e);
				}
			}
		});
	}

	private long getConsentAge() {
		Date date = cache.getLastUpdateTime();
		if(date == null)
			return maxAge;

		// Age in milliseconds. It is negative if the device clock is behind the stored time.
		return new Date().getTime() - date.getTime();
	}

	public static ConsentManager getInstance() {
		if(instance == null) {
			instance = new ConsentManager();
		}
		return instance;
	}

	/**
	 * Checks whether a consent string is cached and younger than the maximum age.
	 *
	 * @return true if the cached consent is still within the maximum age
	 */
	private boolean isUpdateNeeded() {
		if(TextUtils.isEmpty(getConsentString()))
			return false;

		return getConsentAge() < maxAge;
	}

	private void handleConsentInfo(ConsentInfo consentInfo) {
		if(consentInfo == null) {
			DKLogger.log(DKLogger.LogType.ERROR, "ConsentInfo is not available.");
			return;
		}

		// The timestamp is stored before the content checks, so an empty consent string still
		// counts as an update.
		cache.setLastUpdateTime(new Date());

		if(TextUtils.isEmpty(consentInfo.getConsentString())) {
			DKLogger.log(DKLogger.LogType.ERROR, "Consent string is not available in ConsentInfo.");
			return;
		}

		if(!consentInfo.isCmpPresent()) {
			// No CMP present - Reset it.
			resetConsent();
			return;
		}

		// Set data in preferences manager.
		cache.setCmpPresent(consentInfo.isCmpPresent());
		cache.setConsentString(consentInfo.getConsentString());
		cache.setSubjectToGdpr(consentInfo.getSubjectToGdpr());
	}

	public String getConsentString() {
		return cache.getConsentString();
	}

	public void init(Context context) {
		cache = new ConsentPreferences(context);

		if(cache.isUseIab()) {
			fetchConsentInfo(false);
		} else {
			// With IAB disabled, stored consent is cleared and no fetch or timer is started.
			resetConsent();
		}
	}

	public boolean hasConsent() {
		return cache.isCmpPresent() && cache.isUseIab();
	}

	private void scheduleUpdate() {
		// Remaining freshness. For example, consent one day old gives two days (172,800 s) until
		// the next check.
		long time = maxAge - getConsentAge();
		DKLogger.log(DKLogger.LogType.INFO, "Next update will be in " +TimeUnit.MILLISECONDS.toSeconds(time) + " seconds.");

		// The consent is already due for an update -> try again after 5 seconds.
		if(time <= 0) {
			time = TimeUnit.SECONDS.toMillis(5);
		}

		// Schedule time until we need to update the consent.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchConsentInfo(false);
			}
		}, time);
	}

	public boolean addListener(ConnectivityCallback listener) {
		return cache.addListener(listener);
	}

	public boolean removeListener(ConnectivityCallback listener) {
		return cache.removeListener(listener);
	}
}
