/*
 * Keeps a single registry of weakly referenced listeners of nine kinds and fans events out to
 * them. Each add method skips a listener already registered (by equals), and each remove method
 * also drops references whose listener has been collected. Change events go through dispatchEvent:
 * an EventDispatcher copies the change listener list and runs on a fresh thread. While events are
 * disabled, a second dispatcher for VMDetailFragment listeners is chained onto pendingDispatcher
 * until setEventsEnabled(true) releases it. A ClockThread, started and stopped by setClockRunning,
 * reports date rollovers and fine or coarse ticks about once a second.
 */
package nl.melveza.android.mgr;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.DimensionHelper;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.detail.VMDetailFragment;

/**
 * ChangeEventsManager registers listeners from objects and dispatches events to these receivers when something
 * happens in the application. General change events are delivered on a separate thread; the other listener kinds
 * are invoked directly on the calling thread.
 */
public class ChangeEventsManager {

	/**
	 * Sent through notifyNavigationEvent; requestPremiumAccess sends REQUEST_PREMIUM_ACCESS.
	 */
	public enum NavigationEventType {
		REQUEST_PREMIUM_ACCESS,
		NAVIGATE_TO_PANEL_INDEX
	}

	/**
	 * Sent through notifyExternalVideoEvent; notifyVideoPlay sends PLAY with a VideoPlayInfo as
	 * the data.
	 */
	public enum ExternalVideoEventType {
		NONE,
		PLAY
	}

	/**
	 * Carries the data of a PLAY event; its fields stay mutable after construction.
	 */
	public static class VideoPlayInfo {
		public String url;
		public String title;
		public String description;
		public VideoPlayInfo(String url, String title, String description) {
			this.url = url; 
			this.title = title; 
			this.description = description;
		}
	}

	/**
	 * Pairs an event type with its data; both fields are final.
	 */
	public static class EventPayload {
		public final EventType type;
		public final Object data;

		public EventPayload(EventType type, Object data) {
			this.type = type;
			this.data = data;
		}
	}

	/**
	 * Kinds of change events handed to ChangeListener. The data depends on the kind:
	 * NETWORK_CHANGED carries a Boolean, ALERT_CHANGED an Integer count, SHOW_PROGRESS_SPINNER a
	 * Rect, BITMAP_RECEIVED a BitmapData, and DETAIL_INVALIDATED a VMCollectableKey.
	 */
	public enum EventType {
		APP_BACKGROUNDED,
		APP_RESUMED,
		PROFILE_CHANGED,
		USER_LOGGEDIN,
		USER_LOGGEDOUT,
        GLANCE_EVENT,
		CLOSE_ALERT_NOTIFICATIONS,
		FAVOURITE_CHANGED,
		ALERT_CHANGED,
		PRIMETIME_SETTINGS_CHANGED,
		CHANNEL_SETTINGS_CHANGED,
		PAGE_CHANGED,
		CONFIGURATION_CHANGED,
		NETWORK_CHANGED,
		PROGRESS_CHANGED,
		SHOW_PROGRESS_SPINNER,
		HIDE_PROGRESS_SPINNER,
		LOCAL_USERSETTINGS_MODIFIED,
		LOCAL_FAVORITES_MODIFIED,
		LOCAL_WATCHLIST_MODIFIED,
		LOCAL_PROVIDERS_MODIFIED,
		LOCAL_SEARCH_MODIFIED,
		LOCAL_ANY_SETTINGS_MODIFIED_BY_USER,
		LOCAL_USERSETTINGS_MODIFIED_BY_USER,
		LOCAL_FAVORITES_MODIFIED_BY_USER,
		LOCAL_FAVORITE_GENRES_MODIFIED_BY_USER,
		LOCAL_WATCHLIST_MODIFIED_BY_USER,
		LOCAL_PROVIDERS_MODIFIED_BY_USER,
		LOCAL_STATISTICS_CHANGED_BY_USER,
		LOCAL_SEARCH_MODIFIED_BY_USER,
		REQUEST_SEND_EMAIL,
		REQUEST_ENVIRONMENT_REFRESHED,
		REQUEST_ENVIRONMENT_INVALID,
		NOTIFICATION_PLACEMENTS_REFRESHED,
		BANNER_PLACEMENTS_REFRESHED,
		ACTION_PLACEMENTS_REFRESHED,
		TRIGGER_ACTION_LINK_ACTIVATED,
		SETTINGS_REFRESHED,
		BITMAP_RECEIVED,
		DETAIL_INVALIDATED,
		ERROR_REQUEST
	}

	/**
	 * All three flags start out false.
	 */
	public static class ChangeFlags {
		public boolean enabled;
		public boolean visible;
		public boolean selected;
		public ChangeFlags() {
			enabled = false;
			visible = false;
			selected = false;
		}
	}

	/**
	 * Passed to every ErrorListener by notifyError.
	 */
	public enum ErrorEventType {
		GENERIC_ERROR,
		COMPATIBILITY_ERROR,
		OUT_OF_MEMORY_ERROR,
		RUNTIME_ERROR
	};

	/**
	 * Passed to DetailListener by openDetail and notifyDetailListeners; openDetail also stores it
	 * in detailType.
	 */
	public enum DetailType {
		CHANNEL, 
		PRIMETIME, 
		SERIE, 
		BROADCAST, 
		COLLECTABLE, 
		PERSON, 
		NONE,
		CLOSE,
		CUSTOM,
		TWITTER,
		LOGIN,
		REGISTER,
		REGISTER_WITH_EMAIL,
		REGISTER_SUCCESS,
		REGISTER_COMPLETE,
		REGISTER_COMPLETE_SOCIAL,
		REGISTER_CONNECT_SUBSCRIPTION,
		SHOW_FIRST_USE,
		SHOW_LOGIN_REQUIRED,
		SHOW_PREMIUM_REQUIRED,
		RECOVER_PASS,
		MANDATE_AFTER_SOCIAL_LOGIN,
		REGISTRATION_TEASER,
		SMOOTH_CLOSE,
		CLOSE_ALL,
        LOGOUT,
		ONDEMAND_PROVIDER,
		MY_FEED_DETAIL,
        TEST_VIDEO1
	}

	/**
	 * Called on a dispatcher thread started by dispatchEvent, so an implementation cannot assume
	 * it runs on the thread that sent the event.
	 */
	public interface ChangeListener {
		public void onChangeEvent(Object data, EventType eventType);
	}

	public interface NavigationListener {
		public void onNavigationEvent(Object data, NavigationEventType eventType);
	}

	public interface ExternalVideoListener {
		public void onExternalVideoEvent(Object data, ExternalVideoEventType eventType);
	}

	/**
	 * who and targetElement reach the listener unchanged from the caller.
	 */
	public interface DetailListener {
		public void onDetailEvent(Object data, DetailType detailType, String who, String targetElement);
	}

	/**
	 * notifyDataChanged passes data first and originator second, the reverse of its own parameter
	 * order.
	 */
	public interface DataListener {
		public void onDataChanged(Object data, Object originator, String who, String targetElement);
	}

	/**
	 * Called on the clock thread with the previous and the new date key whenever the key from
	 * Util.getDateKey changes.
	 */
	public interface TimeChangeListener {
		public void onRollOver(String fromDateKey, String toDateKey);
	}

	public interface ErrorListener {
		public void onErrorEvent(Object data, ErrorEventType type);
	}

	public interface MediaElementListener {
		public void onMediaElement(Object mediaElement);
	}

	/**
	 * Called on the clock thread: onTickCoarse on every 18th tick, starting with the first, and
	 * onTickFine on all others.
	 */
	public interface TickListener {
		public void onTickFine();
		public void onTickCoarse();
	}

	/**
	 * Guards eventsEnabled, pendingDispatcher and additions to changeListeners and mediaListeners.
	 * It is a separate monitor from the one used by the synchronized methods, so holding one does
	 * not block the other.
	 */
	private final Object lock = new Object();
	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static final ChangeEventsManager instance = new ChangeEventsManager();
	
	/**
	 * Copy-on-write lists: iteration works on a snapshot, so listeners can be added or removed
	 * while an event is being delivered. EventDispatcher casts changeListeners to
	 * CopyOnWriteArrayList to clone it, so that list must keep this type.
	 */
	private final List<WeakReference<NavigationListener>> navigationListeners = new CopyOnWriteArrayList<>();
	private final List<WeakReference<ChangeListener>> changeListeners = new CopyOnWriteArrayList<>();
	/**
	 * Plain lists. The tick and time lists are read and changed only in methods synchronized on
	 * this instance.
	 */
	private final List<WeakReference<DetailListener>> detailListeners = new ArrayList<>();
	private final List<WeakReference<DataListener>> dataListeners = new ArrayList<>();
	private final List<WeakReference<ExternalVideoListener>> externalVideoListeners = new ArrayList<>();
	private final List<WeakReference<TickListener>> tickListeners = new ArrayList<>();
	private final List<WeakReference<TimeChangeListener>> timeListeners = new ArrayList<>();
	private final List<WeakReference<ErrorListener>> errorListeners = new ArrayList<>();
	private final List<WeakReference<MediaElementListener>> mediaListeners = new ArrayList<>();

	/**
	 * Written by openDetail and read through the getters. detailIndex holds the width handed to
	 * openDetail and is -1 until the first open. targetObject is written by notifyContextChanged.
	 */
	protected Object detailObject;
	protected DetailType detailType;
	protected int detailIndex = -1;
	protected Object targetObject;

	/**
	 * Newest held dispatcher, or null when nothing is held. Older held dispatchers hang off it
	 * through heldBefore. Read and written only under lock.
	 */
	private EventDispatcher pendingDispatcher = null;
	/**
	 * While false (see setEventsEnabled) change events go to every listener but the detail pages,
	 * which get them (pendingDispatcher, the last one held) once it is true again.
	 */
	private boolean eventsEnabled = true;
	/**
	 * True from the moment setClockRunning starts a ClockThread until it is asked to stop, so
	 * clockThread is never null while this is true.
	 */
	private boolean clockRunning = false;
	/**
	 * The last date key seen by a clock thread. It survives a stop and restart, so a date change
	 * that happens while the clock is stopped is reported on the next start.
	 */
	private String currentTime = null;
	private ClockThread clockThread = null;

	/**
	 * Obtain the singleton instance of the ChangeEventsManager.
	 * 
	 * @return The singleton instance of the ChangeEventsManager.
	 */
	public static ChangeEventsManager getInstance() {
		return instance;
	}

	/**
	 * Polls the date and sends ticks, sleeping 999 ms per pass, so a pass takes a little over a
	 * second.
	 */
	private class ClockThread extends Thread {
		private long tickCount = 0;
		private boolean running = true;
		/**
		 * Only clears the flag: the loop notices it after its current sleep, up to about a second
		 * later.
		 */
		public void stopRunning() {
			running = false;
		}

		@Override
		public void run() {
			// One tick in every 18 is coarse.
			int tickPeriod = 18;
			long tickAge = 999L;

			// Seeds the key for day offset 0 on the first start only; on a restart the key left by
			// the previous thread is kept.
			if (currentTime == null)
				currentTime = Util.getDateKeyForDays(0);

			while (running && !isInterrupted()) {
				try {
					String testTime = Util.getDateKey(new Date());

					// Listeners get the old key while currentTime still holds it, and only then is
					// it advanced.
					if (currentTime == null || !testTime.equals(currentTime)) {
						ChangeEventsManager.getInstance().notifyTimeChanged(currentTime, testTime);
						currentTime = testTime;
					}

					// Notify tick subscribers
					if ((tickCount % tickPeriod) == 0) {
						ChangeEventsManager.getInstance().notifyClockTick(false);
						if (tickCount > tickPeriod) {
							tickCount -= tickPeriod;
						}
					} else {
						ChangeEventsManager.getInstance().notifyClockTick(true);
					}
					tickCount++;

					// An interrupt during this sleep throws, which clears the interrupted flag.
					// The empty catch then lets the loop go on for as long as running is true.
					Thread.sleep(tickAge);
				} catch (InterruptedException anyException) {
				}
			}
		}
	}

	/**
	 * Delivers one change event to its own copy of the listener list. A normal dispatcher skips
	 * VMDetailFragment listeners while detailPagesHeld is true. A held one (detailPagesOnly)
	 * reaches only those listeners.
	 */
	private static class EventDispatcher implements Runnable {
		private EventType eventType;
		private Object eventData;
		private List<WeakReference<ChangeListener>> listeners;
		private boolean detailPagesHeld = false;
		/** A held dispatcher delivers to the detail pages only, after the one held before it. */
		private boolean detailPagesOnly = false;
		/**
		 * The dispatcher held before this one. It is run first so held events reach the detail
		 * pages in the order they were sent.
		 */
		private EventDispatcher heldBefore = null;
		
		public EventDispatcher(EventType et, Object eventData, List<WeakReference<ChangeListener>> listeners) {
			setEventData(et, eventData, listeners);
		}
		
		/**
		 * The cast fails with ClassCastException unless the list is a CopyOnWriteArrayList. The
		 * clone copies the references, so listeners added afterwards do not get this event.
		 */
		@SuppressWarnings("unchecked")
		public synchronized void setEventData(EventType et, Object eventData, List<WeakReference<ChangeListener>> listeners) {
			this.eventType = et;
			this.eventData = eventData;
			this.listeners = (List<WeakReference<ChangeListener>>) ((CopyOnWriteArrayList<WeakReference<ChangeListener>>) listeners).clone();
		}
		
		@Override
		public synchronized void run() {
			// Walks the chain recursively, oldest first. Example: A is held, then B, so
			// pendingDispatcher is B with heldBefore A; running B delivers A, then B.
			if (heldBefore != null) heldBefore.run();
			int count = listeners != null ? listeners.size() : 0;
			for (int i = 0; i < count; i++) {
				WeakReference<ChangeListener> r = listeners.get(i);
				ChangeListener listener = r != null ? r.get() : null;
				// A detail page gets the event unless it is held for later. Any other listener
				// gets it unless this dispatcher is for detail pages only.
				if (listener != null && (listener instanceof VMDetailFragment ? !detailPagesHeld : !detailPagesOnly)) {
					String what = "[run] to=" + String.valueOf(r) + ", event=" + String.valueOf(eventType) + ", data=" + String.valueOf(eventData);
					listener.onChangeEvent(eventData, eventType);
				}
			}

			// Dropping the copied list releases the references, and a second run finds count 0 and
			// delivers nothing. A dispatcher therefore delivers at most once, even when it is
			// reached again through a chain.
			if (listeners != null) {
				listeners.clear();
				listeners = null;
			}
		}
	}

	/**
	 * Null is ignored. A listener equal to a live registered one is not added twice.
	 */
	public synchronized void addTimeChangeListener(TimeChangeListener listener) {
		if (listener != null) {
			boolean shouldAdd = true;
			for (WeakReference<TimeChangeListener> r : timeListeners) {
				if (listener.equals(r.get())) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				timeListeners.add(new WeakReference<>(listener));
			}
		}
	}

	/**
	 * listener must be non-null because equals is called on it. References to collected listeners
	 * are pruned in the same pass.
	 */
	public synchronized void removeTimeChangeListener(TimeChangeListener listener) {
		for (Iterator<WeakReference<TimeChangeListener>> it = timeListeners.iterator(); it.hasNext();) {
			WeakReference<TimeChangeListener> r = it.next();
			TimeChangeListener cur = r.get();

			if (listener.equals(cur) || cur == null) {
				it.remove();
			}
		}
	}

	/**
	 * Same duplicate rule as addTimeChangeListener. It shares this instance's monitor with
	 * notifyClockTick, so the list never changes mid-tick.
	 */
	public synchronized void addTickListener(TickListener listener) {
		if (listener != null) {
			boolean shouldAdd = true;
			for (WeakReference<TickListener> r : tickListeners) {
				if (listener.equals(r.get())) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				tickListeners.add(new WeakReference<>(listener));
			}
		}
	}

	/**
	 * A null listener does nothing here; otherwise matches and collected references are removed
	 * together.
	 */
	public synchronized void removeTickListener(TickListener listener) {
		if (listener != null) {
			for (Iterator<WeakReference<TickListener>> it = tickListeners.iterator(); it.hasNext();) {
				WeakReference<TickListener> r = it.next();
				TickListener cur = r.get();

				if (listener.equals(cur) || cur == null) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Not synchronized. The scan relies on the copy-on-write list giving a stable snapshot.
	 */
	public void addNavigationListener(NavigationListener l) {
		if (l != null) {
			boolean shouldAdd = true;
			for (WeakReference<NavigationListener> ref : navigationListeners) {
				if (l.equals(ref.get())) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				navigationListeners.add(new WeakReference<>(l));
			}
		}
	}

	public void removeNavigationListener(NavigationListener l) {
		// Walks backwards by index, so removing an entry does not shift the ones still to be
		// visited. l must be non-null.
		for (int i = navigationListeners.size() - 1; i >= 0; i--) {
			WeakReference<NavigationListener> r = navigationListeners.get(i);
			NavigationListener cur = r.get();

			if (l.equals(cur) || cur == null) {
				navigationListeners.remove(i);
			}
		}
	}

	public void addExternalVideoListener(ExternalVideoListener l) {
		if (l != null) {
			boolean shouldAdd = true;
			for (WeakReference<ExternalVideoListener> ref : externalVideoListeners) {
				if (l.equals(ref.get())) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				externalVideoListeners.add(new WeakReference<>(l));
			}
		}
	}

	public void removeExternalVideoListener(ExternalVideoListener l) {
		for (Iterator<WeakReference<ExternalVideoListener>> it = externalVideoListeners.iterator(); it.hasNext();) {
			WeakReference<ExternalVideoListener> r = it.next();
			ExternalVideoListener cur = r.get();

			if (l.equals(cur) || cur == null) {
				it.remove();
			}
		}
	}


	/**
	 * Null is ignored, and a listener equal to a live registered one is not added again.
	 */
	public void addDetailListener(DetailListener l) {
		if (l != null) {
			boolean shouldAdd = true;
			for (WeakReference<DetailListener> ref : detailListeners) {
				if (l.equals(ref.get())) {
					shouldAdd = false;
					break;
				}
			}

			if (shouldAdd) {
				detailListeners.add(new WeakReference<>(l));
			}
		}
	}

	/**
	 * Removes every reference equal to l, and every cleared one; l must be non-null.
	 */
	public void removeDetailListener(DetailListener l) {
		for (Iterator<WeakReference<DetailListener>> it = detailListeners.iterator(); it.hasNext();) {
			WeakReference<DetailListener> r = it.next();
			DetailListener cur = r.get();

			if (l.equals(cur) || cur == null) {
				it.remove();
			}
		}
	}

	/**
	 * The duplicate scan runs outside lock; only the add itself is done under it.
	 */
	public void addChangeListener(ChangeListener listener) {
		if (listener != null) {
			boolean shouldAdd = true;
			// Do not add this listener if there already is one
			for (WeakReference<ChangeListener> r : changeListeners) {
				if (listener.equals(r.get())) {
					shouldAdd = false;
					break;
				}
			}

			// Only register this listener if not there yet
			synchronized (lock) {
				if (shouldAdd) {
					changeListeners.add(new WeakReference<>(listener));
				}
			}
		}
	}

	/**
	 * Collects matches first and removes them in one removeAll call. Copy-on-write iterators do
	 * not support remove, and each removal copies the backing array. listener must be non-null.
	 */
	public void removeChangeListener(ChangeListener listener) {
		List<WeakReference<ChangeListener>> deadListeners = new ArrayList<>();		
		for (WeakReference<ChangeListener> r : changeListeners) {
			ChangeListener cur = r.get();
			if (listener.equals(cur) || cur == null) {
				deadListeners.add(r);
			}
		}

		if (deadListeners.size() > 0) {
			changeListeners.removeAll(deadListeners);
		}
	}

	public void addDataListener(DataListener listener) {
		if (listener != null) {
			boolean shouldAdd = true;
			for (WeakReference<DataListener> ref : dataListeners) {
				if (listener.equals(ref.get())) {
					shouldAdd = false;
					break;
				}
			}

			if (shouldAdd) {
				dataListeners.add(new WeakReference<>(listener));
			}
		}
	}

	public void removeDataListener(DataListener l) {
		for (Iterator<WeakReference<DataListener>> it = dataListeners.iterator(); it.hasNext();) {
			WeakReference<DataListener> r = it.next();
			DataListener cur = r.get();

			if (l.equals(cur) || cur == null) {
				it.remove();
			}
		}
	}

	public void addErrorListener(ErrorListener l) {
		if (l != null) {
			boolean shouldAdd = true;
			for (WeakReference<ErrorListener> ref : errorListeners) {
				if (l.equals(ref.get())) {
					shouldAdd = false;
					break;
				}
			}

			if (shouldAdd) {
				errorListeners.add(new WeakReference<>(l));
			}
		}
	}

	public void removeErrorListener(ErrorListener l) {
		for (Iterator<WeakReference<ErrorListener>> it = errorListeners.iterator(); it.hasNext();) {
			WeakReference<ErrorListener> r = it.next();
			ErrorListener cur = r.get();

			if (l.equals(cur) || cur == null) {
				it.remove();
			}
		}
	}

	/**
	 * Cleared references are skipped during the duplicate check rather than removed.
	 */
	public void addMediaElementListener(MediaElementListener l) {
		if (l != null) {
			boolean shouldAdd = true;
			for (int i = 0; i < mediaListeners.size(); i++) {
				WeakReference<MediaElementListener> ref = mediaListeners.get(i);
				MediaElementListener lis = ref.get();

				if (lis != null && lis.equals(l)) {
					// Found it
					shouldAdd = false;
					break;
				}
			}

			if (shouldAdd) {
				synchronized(lock) {
					mediaListeners.add(new WeakReference<>(l));
				}
			}
		}
	}

	/**
	 * Stops at the first match. Cleared references met before it are removed, with i-- so the slot
	 * that shifted into place is checked again. Cleared references after the match stay.
	 */
	public void removeMediaElementListener(MediaElementListener l) {
		for (int i = 0; i < mediaListeners.size(); i++) {
			WeakReference<MediaElementListener> r = mediaListeners.get(i);

			MediaElementListener cur = r.get();
			if (cur != null && cur.equals(l)) {
				mediaListeners.remove(i);
				break;
			} else {
				if (cur == null) {
					mediaListeners.remove(i--);
				}
			}	
		}
	}



	// ******************************** SHORTCUTS **********************************


	/**
	 * Notify all listeners that someone modified the User Settings.
	 */
	public static void notifyLocalUserSettingsModified() {
		// Sends the BY_USER variant of the settings event, on a dispatcher thread like every
		// change event.
		getInstance().dispatchEvent(EventType.LOCAL_USERSETTINGS_MODIFIED_BY_USER, null);
	}

	public void requestPremiumAccess(Object data) {
		notifyNavigationEvent(NavigationEventType.REQUEST_PREMIUM_ACCESS, data);
	}

	public void notifyNetworkChanged(boolean isAvailable) {
		notifyEvent(EventType.NETWORK_CHANGED, isAvailable);
	}

	/**
	 * Acts only while VertigoUI reports collectable touch enabled, and turns it off first, so
	 * further calls do nothing until something turns it back on. The width is stored in
	 * detailIndex before the detail listeners are told.
	 */
	public void openDetail(DetailType detailType, Object data, String who, int widthDp, View anchorView, String targetElement) {
		if (VertigoUI.getInstance().isCollectableTouchEnabled()) {
			VertigoUI.getInstance().disableCollectableTouch();

			this.detailObject = data;
			this.detailType = detailType;
			this.detailIndex = widthDp;

			VMAnalytics.getInstance().trackContentOpen();

			notifyDetailListeners(detailType, data, who, targetElement);
		} else {
			if (AppConfig.IS_BETA) {
			}
		}
	}

	public void openDetailWithDefaults(DetailType detailType, Object data, String who, View anchorView, String targetElement) {
		if (AppConfig.IS_BETA) {
			if (who != null && who.length() > 0) {
			}
		}

		// The full screen width, scaled by density from dp.
		int detailThreeColumns = (int) Util.scaleByDensity(EllaNoApp.getInstance(), EllaNoApp.getInstance().getScreenWidthDp());
		int detailTwoColumns = DimensionHelper.getPixelSize(R.dimen.detailview_width_column_2);

		// A two-column width that falls short of the full width by less than 20% is widened to the
		// full width. With a full width of 1000: 900 × 1.2 = 1080 > 1000 gives 1000, while 800 ×
		// 1.2 = 960 keeps 800.
		if (detailTwoColumns < detailThreeColumns && (detailTwoColumns * 1.2f) > detailThreeColumns) {
			detailTwoColumns = detailThreeColumns;
		}
		openDetail(detailType, data, who, detailTwoColumns, anchorView, targetElement);
	}

	/**
	 * Called from the clock thread. minorTick true means a fine tick; false means a coarse one.
	 */
	public synchronized void notifyClockTick(boolean minorTick) {
		List<WeakReference<TickListener>> listeners = tickListeners;
		if (listeners != null && listeners.size() != 0) {
			int num = tickListeners.size();
			for (int i = 0; i < num; i++) {
				WeakReference<TickListener> r = tickListeners.get(i);
				TickListener l = r.get();

				if (l != null) {
					if (minorTick) {
						l.onTickFine();
					} else {
						l.onTickCoarse();
					}
				}
			}
		}
	}

	/**
	 * The anchor's rectangle in window coordinates becomes the event data.
	 */
	public void notifyShowProgressSpinner(View anchorView) {
		Rect r = Util.getRectInWindow(anchorView);
		notifyEvent(EventType.SHOW_PROGRESS_SPINNER, r);
	}

	public void notifyHideProgressSpinner() {
		notifyEvent(EventType.HIDE_PROGRESS_SPINNER, null);
	}

	/**
	 * Runs on the clock thread, synchronized with add and remove of time listeners.
	 */
	public synchronized void notifyTimeChanged(String from, String to) {
		for (WeakReference<TimeChangeListener> r : timeListeners) {
			TimeChangeListener cur = r.get();
			if (cur != null) {
				cur.onRollOver(from, to);
			}
		}
	}

	public void notifyPrimetimeSettingsChanged() {
		notifyEvent(EventType.PRIMETIME_SETTINGS_CHANGED, null);
	}

	public void notifyChannelSettingsChanged() {
		notifyEvent(EventType.CHANNEL_SETTINGS_CHANGED, null);
	}

	public void notifyConfigurationChanged(Object userSettings) {
		notifyEvent(EventType.CONFIGURATION_CHANGED, userSettings);
	}

	/**
	 * A null collectable sends nothing.
	 */
	public void notifyFavouriteChanged(VMCollectable collectable) {
		if (collectable != null) {
			notifyEvent(EventType.FAVOURITE_CHANGED, collectable);
		}
	}

	public void notifyEnvironmentRefreshed() {
		notifyEvent(EventType.REQUEST_ENVIRONMENT_REFRESHED, null);
	}

	public void notifyEnvironmentInvalid() {
		notifyEvent(EventType.REQUEST_ENVIRONMENT_INVALID, null);
	}

	/**
	 * The count is boxed to an Integer as the event data.
	 */
	public void notifyAlertChanged(int numAlerts) {
		// Handle "Alerts"
		notifyEvent(EventType.ALERT_CHANGED, numAlerts);
	}

	/**
	 * Delivered synchronously on the caller's thread.
	 */
	public void notifyMediaElement(VMMediaElement me) {
		for (int i = 0; i < mediaListeners.size(); i++) {
			WeakReference<MediaElementListener> r = mediaListeners.get(i);
			MediaElementListener lis = r.get();

			if (lis != null) {
				lis.onMediaElement(me);
			}
		}
	}

	/**
	 * Delivered synchronously. Note the swap: listeners receive data first and originator second.
	 */
	public void notifyDataChanged(Object originator, Object data, String who, String targetElement) {
		for (Iterator<WeakReference<DataListener>> it = dataListeners.iterator(); it.hasNext();) {
			WeakReference<DataListener> r = it.next();
			DataListener listener = r.get();

			if (listener != null) {
				listener.onDataChanged(data, originator, who, targetElement);
			}
		}
	}

	/**
	 * The size is read once before the loop, and null entries are skipped.
	 */
	public void notifyDetailListeners(DetailType detailType, Object data, String who, String targetElement) {
		int count = detailListeners.size();
		for (int i = 0; i < count; i++) {
			WeakReference<DetailListener> r = detailListeners.get(i);
			if (r == null) continue;

			DetailListener lis = r.get();
			if (lis != null) {
				lis.onDetailEvent(data, detailType, who, targetElement);
			}
		}
	}


	/**
	 * A null info sends nothing.
	 */
	public void notifyVideoPlay(ChangeEventsManager.VideoPlayInfo videoPlayInfo) {
		if (videoPlayInfo == null) {
			return;
		}
		notifyExternalVideoEvent(ExternalVideoEventType.PLAY, videoPlayInfo);
	}

	public void notifyError(ErrorEventType type, Object data) {
		for (WeakReference<ErrorListener> r : errorListeners) {
			ErrorListener cur = r.get();
			if (cur != null) {
				cur.onErrorEvent(data, type);
			}
		}
	}

	/**
	 * The size is read once before the loop; delivery is synchronous.
	 */
	public void notifyExternalVideoEvent(ExternalVideoEventType eventType, Object data) {
		int num = externalVideoListeners.size();

		for (int i = 0; i < num; i++) {
			WeakReference<ExternalVideoListener> r = externalVideoListeners.get(i);
			if (r == null) continue;

			ExternalVideoListener cur = r.get();
			if (cur != null) {
				cur.onExternalVideoEvent(data, eventType);
			}
		}
	}

	/**
	 * A null type sends nothing.
	 */
	public void notifyNavigationEvent(NavigationEventType eventType, Object data) {
		if (eventType == null) return;

		int num = navigationListeners.size();

		for (int i = 0; i < num; i++) {
			WeakReference<NavigationListener> r = navigationListeners.get(i);
			if (r == null) continue;

			NavigationListener cur = r.get();
			if (cur != null) {
				cur.onNavigationEvent(data, eventType);
			}
		}
	}

	/**
	 * The detail itself is not sent.
	 */
	public void notifyWatchlistDetailModified(VMCollectableDetail newDetail) {
		if (AppConfig.IS_BETA) {
		}
		VMBroadcastElement[] broadcasts;
		// Only the first broadcast is sent. A null detail or a null or empty array sends null as the
		// data.
		notifyEvent(EventType.LOCAL_WATCHLIST_MODIFIED_BY_USER, (newDetail != null && (broadcasts = newDetail.broadcasts) != null && broadcasts.length > 0) ? broadcasts[0] : null);
	}

	public void notifyWatchlistModified() {
		if (AppConfig.IS_BETA) {
		}
		notifyEvent(EventType.LOCAL_WATCHLIST_MODIFIED_BY_USER, null);
	}

	public void notifyFavoriteGenresModified() {
		if (AppConfig.IS_BETA) {
		}
		notifyEvent(EventType.LOCAL_FAVORITE_GENRES_MODIFIED_BY_USER, null);
	}

	public void notifyProvidersModified() {
		notifyEvent(EventType.LOCAL_PROVIDERS_MODIFIED_BY_USER, null);
	}

	public void notifyFavoritesModified() {
		if (AppConfig.IS_BETA) {
		}
		notifyEvent(EventType.LOCAL_FAVORITES_MODIFIED_BY_USER, null);
	}

	public void notifySearchModified() {
		if (AppConfig.IS_BETA) {
		}
		notifyEvent(EventType.LOCAL_SEARCH_MODIFIED_BY_USER, null);
	}

	public void notifyStatisticsChanged() {
		if (AppConfig.IS_BETA) {
		}
		notifyEvent(EventType.LOCAL_STATISTICS_CHANGED_BY_USER, null);
	}

	/**
	 * Asking for the current state is a no-op. Each start makes a new thread. A stop only signals
	 * the running thread, which is never null here because clockRunning was true.
	 */
	public void setClockRunning(boolean clockRunning) {
		if (clockRunning == this.clockRunning) return;

		this.clockRunning = clockRunning;
		if (clockRunning) {
			clockThread = new ClockThread();
			clockThread.start();
		} else {
			clockThread.stopRunning();
		}
	}

	public Object getDetailObject() {
		return detailObject;
	}

	public DetailType getDetailType() {
		return detailType;
	}

	public int getDetailIndex() {
		return detailIndex;
	}

	public Object getTargetObject() {
		return targetObject;
	}

	/**
	 * Goes straight to dispatchEvent, like notifyEvent.
	 */
	public void notifyDetailInvalidated(VMCollectableKey key) {
		this.dispatchEvent(EventType.DETAIL_INVALIDATED, key);
	}

	/**
	 * A detail page turns this off while it is paused and on when it resumes. While off, change
	 * events are held back from the detail pages only: the main screen, the glances and the
	 * managers keep getting them, also once the paused page has closed. Turned on, the detail pages
	 * get the held events, in the order they were sent.
	 */
	public void setEventsEnabled(boolean enabled) {
		synchronized (lock) {
			eventsEnabled = enabled;
			// The whole held chain is released on one new thread, oldest event first, and
			// pendingDispatcher is cleared under the same lock.
			if (enabled && pendingDispatcher != null) {
				new Thread(pendingDispatcher).start();
				pendingDispatcher = null;
			}
		}
	}

	/**
	 * Sent before the user's data is cleared: open reminder notifications of that user close.
	 */
	public void notifyUserLoggingOut(VMUser user) {
		dispatchEvent(EventType.CLOSE_ALERT_NOTIFICATIONS, user);
	}

	/**
	 * Forwards to dispatchEvent.
	 */
	public void notifyEvent(EventType type, Object data) {
		dispatchEvent(type, data);
	}

	/**
	 * Event data for BITMAP_RECEIVED: the key and the image it belongs to.
	 */
	public static class BitmapData {
		public String key = null;
		public Bitmap bitmap = null;
	}
	public void notifyBitmapReceived(String key, Bitmap img) {
		BitmapData data = new BitmapData();
		data.key = key;
		data.bitmap = img;
		notifyEvent(EventType.BITMAP_RECEIVED, data);
	}

	/**
	 * Stores the target, then tells the data listeners with a null originator and the target as
	 * the data.
	 */
	public void notifyContextChanged(Object targetObject, String who, String targetElement) {
		this.targetObject = targetObject;
		notifyDataChanged(null, targetObject, who, targetElement);
	}

	/**
	 * Dispatch an event to all registered change listeners on a separate thread. The listeners are taken from a copy
	 * of the registry made at the time of the dispatch.
	 * 
	 * @param type The EventType that represents the Event being distributed.
	 * @param data Derived data that belongs to the type (e.g. id's or objects).
	 */
	public void dispatchEvent(EventType type, Object data) {
		// Copies the current listeners before taking the lock.
		EventDispatcher ed = new EventDispatcher(type, data, changeListeners);
		synchronized (lock) {
			// A detail page that is listening now turns on holding for this event.
			ed.detailPagesHeld = !eventsEnabled;
			// Held for the detail pages while one listens (a closed page no longer does).
			for (WeakReference<ChangeListener> r : changeListeners) {
				if (ed.detailPagesHeld && r.get() instanceof VMDetailFragment) {
					// The held copy takes its own snapshot and is put in front of any dispatcher
					// held before it.
					EventDispatcher held = new EventDispatcher(type, data, changeListeners);
					held.detailPagesOnly = true;
					held.heldBefore = pendingDispatcher;
					pendingDispatcher = held;
					break;
				}
			}
		}
		// Each event gets its own new thread, so two events sent one after another may reach a
		// listener in either order.
		new Thread(ed).start();
	}

}
