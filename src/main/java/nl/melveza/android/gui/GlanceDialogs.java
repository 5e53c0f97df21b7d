/*
 * Builds in-app dialogs ("glances") by filling a StepSetting with title, text, avatar, close
 * button and buttons, making a StepBase.StringMatcher its owner, and handing it to
 * VertigoUI.getInstance().onContextChanged. Most entry points go through showDialog and
 * showConfigurableDialog, which turn an ok and a cancel label into buttons with result codes "ok"
 * and "cancel". The owner's matches method receives that code and runs a callback or finishes an
 * activity. showFinishingDialog alone uses a platform AlertDialog, and
 * showWatchListDialogForElement fetches its content item before anything is shown.
 */
package nl.melveza.android.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;

import com.android.volley.Response;

import app.boarding.ResultInfo;
import app.config.AppConfig;
import app.step.StepBase;
import app.step.StepSetting;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.glances.VMGlanceType;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class GlanceDialogs {
	
	/**
	 * Fixed when the class loads from the beta flag, and read through isDebugEnabled by the
	 * anonymous matchers to gate their log lines.
	 */
	private static final boolean debugLogging = AppConfig.IS_BETA;

	
	/*_______________________________________________________________________|| c o n f i r m    R e m o v e   W a t c h L i s t */
	
	public static void showConfirmRemoveWatchList (Context ctx, final StepBase.StringMatcher callback) {
		// Without a context nothing is shown and the callback is never invoked.
		if (ctx == null) return;
		Resources res = ctx.getResources();
		// Uses showDialog, so the two labels become buttons with result codes "ok" and "cancel",
		// and the close button is shown.
		showDialog("confirmRemoveWatchList", 2131231477, res.getString(2131821444), res.getString(2131821443), res.getString(2131820854), res.getString(2131820852), callback);
	}
	
	
	/*_______________________________________________________________________|| a l e r t   d i a l o g */
	
	public static StepSetting createAlertGlance () {
		// Base step for the generic dialogs: an alert-notification glance with the SHY avatar.
		// Callers add the owner, the texts and the buttons.
		StepSetting alertGlance = new StepSetting();
		alertGlance.setGlanceType(VMGlanceType.GlanceType.ALERT_NOTIFICATION);
		alertGlance.setAvatarType(app.boarding.Avatar.SHY);
		return alertGlance;
	}
	
	/**
	 * Shows the program alert glance for a broadcast and picks its text by start time and
	 * watch-list state. The callback runs for every result code the matcher receives, ok and
	 * cancel alike. ctx, item and item.getItem() must be non-null, since each is dereferenced
	 * below.
	 */
	public static void showAlertDialog (final Context ctx, final VMBroadcastElement item, final Runnable callback) {
		// Local StringMatcher object
		final StepBase.StringMatcher callbackMatcher = new StepBase.StringMatcher() {
			@Override
			public boolean matches (String resultCode, String data) {
				if (isDebugEnabled()) Log.i("AppInfoDialog", "[showAlertDialog.doStepAction] resultCode=" + resultCode);

				if (callback != null) {
					if (isDebugEnabled()) Log.i("AppInfoDialog", "[showAlertDialog] Callback set, running...");
					callback.run();
				}
				return false;
			}
		};
		
		final VMContentItem catalogItem = item.getItem();
		StepSetting alertStep = new StepSetting();
		alertStep.setOwner(callbackMatcher);
		alertStep.setCloseButton(true);
		alertStep.setGlance(VMGlanceType.GlanceType.PROGRAM_ALERT_DIALOG, item);
		alertStep.setAvatarType(app.boarding.Avatar.SHY);
		
		// Dialog specific fields
		Resources resources = ctx.getResources();
		alertStep.setTitle(catalogItem.getDisplaySubtitle());
		
		VMDbStore.WatchListItem wliCatalogItem = ProfileManager.getInstance().getWatchListInfo(item.key.qualifiedId);
		// Epoch seconds plus 300, so hasStartedAt is asked about the moment five minutes ahead.
		// For example, now = 1,000,000 s passes 1,000,300.
		boolean doStartReminderCheck = item.hasStartedAt((System.currentTimeMillis() / 1000) + (60*5));
		boolean doRemoveCheck = (wliCatalogItem != null);
		
		// The order of the branches matters. When hasStartedAt is true for that moment, the first
		// text wins even if the watch list holds the item. Otherwise the text depends only on
		// whether watch-list info exists.
		if (doStartReminderCheck) {
			alertStep.setText(resources.getString(2131821386));
		}
		else if (doRemoveCheck == false) {
			alertStep.setText(resources.getString(2131821387));
		}
		else {
			alertStep.setText(resources.getString(2131821388));
		}
		
		// Two fixed buttons, with ok as the default. Unlike showConfigurableDialog, no label is
		// dropped here.
		alertStep.setButtons(new ResultInfo[] {
				new ResultInfo("ok", resources.getString(2131820812), true),
				new ResultInfo("cancel", resources.getString(2131820805), false)
		});
		
		VertigoUI.getInstance().onContextChanged(alertStep, null);
		
	}
	
	
	/*_______________________________________________________________________|| a p p   e r r o r   d i a l o g */
	
	public static void showAppErrorDialog (final Activity activity, final String title, final String msg, final Runnable callback, final boolean cancelAllConnectionRequests, final boolean showCancelButton) {
		// Requests are canceled before the activity check, so they are canceled even when activity
		// is null and no dialog appears. cancelRequest gets null, which the log line reports as
		// canceling all requests.
		if (cancelAllConnectionRequests) {
			if (AppConfig.IS_BETA) Log.i("GlanceDialogsHelper", "[showAppErrorDialog] Now canceling all RequestManager requests...");
			RequestManager.getInstance().cancelRequest(null);
		}
		
		if (activity == null) return;
		Resources res = activity.getResources();
		
		// Local StringMatcher object
		StepBase.StringMatcher errorMatcher = new StepBase.StringMatcher() {
			@Override
			public boolean matches (String resultCode, String extra) {
				// The callback runs before the result code is inspected, so it fires for ok and
				// cancel alike. Only "cancel" also finishes the activity.
				if (callback != null) callback.run();
				
				if (resultCode.equals("cancel")) {
					activity.finish();
					return false;
				}
				
				return false;
			}
		};
		
		
		// With showCancelButton false the cancel label is null, so showConfigurableDialog builds
		// only the ok button.
		showDialog("appErrorMessageDialog", 2131231528, title, msg, res.getString(2131820855), (showCancelButton ? res.getString(2131820853) : null), errorMatcher);
	}
	
	
	/*_______________________________________________________________________|| g e n e r a l   d i a l o g */
	
	public static void showDialog (String name, int icon, String title, String desc, String okString, String cancelString, final StepBase.StringMatcher callback) {
		// Same as showConfigurableDialog with the close button shown. Every caller in this class
		// goes through here.
		showConfigurableDialog(name, icon, title, desc, okString, cancelString, callback, true);
	}
	
	/**
	 * Builds an alert glance whose buttons come only from the non-empty labels: ok first, then
	 * cancel, with the first present one marked default. The array is sized in one pass and filled
	 * in a second, so its length equals the number of labels kept.
	 */
	public static void showConfigurableDialog (String name, int icon, String title, String desc, String okString, String cancelString, final StepBase.StringMatcher callback, boolean showCloseButton) {
		StepSetting orderGlance = createAlertGlance();
		orderGlance.setOwner(callback);

		// fill alert dialog
		orderGlance.setTitle(title);
		orderGlance.setText(desc);
		orderGlance.setCloseButton(showCloseButton);

		// Example: ok "Retry" with cancel null counts 1 and gives one default ok button. ok null
		// with cancel "Close" gives one cancel button that is default. Both null or empty give an
		// empty array.
		int buttonCount = 0;
		if ((okString != null) && !okString.isEmpty()) buttonCount++;
		if ((cancelString != null) && !cancelString.isEmpty()) buttonCount++;
		ResultInfo[] buttons = new ResultInfo[buttonCount];
		// Reset, so the same counter now serves as the fill index.
		buttonCount = 0;
		// The first button shown is the default one.
		boolean isDefault = true;
		if ((okString != null) && !okString.isEmpty()) {
			buttons[buttonCount++] = new ResultInfo("ok", okString, isDefault);
			isDefault = false;
		}
		if ((cancelString != null) && !cancelString.isEmpty()) buttons[buttonCount++] = new ResultInfo("cancel", cancelString, isDefault);
		orderGlance.setButtons(buttons);
		VertigoUI.getInstance().onContextChanged(orderGlance, null);
	}
	
	/*_______________________________________________________________________|| f i n i s h i n g     d i a l o g */
	
	public static void showFinishingDialog (final Context ctx, String title, String msg) {
		
		// Any button click finishes the context, but only when it is an Activity. With any other
		// context the click just dismisses the dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				if (ctx instanceof Activity) {
					((Activity) ctx).finish();
				}
			}
		};
		
		// Shown straight through the platform builder, not as a glance, so neither VertigoUI nor a
		// StringMatcher is involved. It has a single neutral button.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title).setMessage(msg).setIcon(2131231528);
		builder.setNeutralButton(2131820855, dialogClickListener);
		builder.create().show();
	}
	

	/*_______________________________________________________________________|| v i d e o   r e d i r e c t   d i a l o g */

	public static void showVideoRedirectDialog (Activity activity, ChangeEventsManager.VideoPlayInfo info, StepBase.StringMatcher callback) {
		// A null activity skips both the dialog and the callback. info must be non-null, since its
		// url and description are read.
		if (activity == null) return;
		Resources res = activity.getResources();
		// The icon argument comes from ContentManager.getPlatformCode on the url. The title is
		// formatted with the description, and the text with the url and the description.
		showDialog("videoRedirectDialog", ContentManager.getPlatformCode(info.url, false), res.getString(2131821299, info.description), res.getString(2131821298, info.url, info.description), res.getString(2131820854), res.getString(2131820852), callback);
	}


	/*_______________________________________________________________________|| v i d e o   e r r o r   d i a l o g */

	public static void showVideoErrorDialog (final Activity activity) {
		if (activity == null) return;
		Resources res = activity.getResources();
		
		// Local StringMatcher object
		StepBase.StringMatcher errorMatcher = new StepBase.StringMatcher() {
			@Override
			public boolean matches (String resultCode, String extra) {
				// Finishes the activity whatever the result code, since the dialog offers only an
				// ok button.
				activity.finish();
				return false;
			}
		};
		
		showDialog("videoErrorDialog", 2131231528, res.getString(2131821039), res.getString(2131821040), res.getString(2131820855), null, errorMatcher);
	}
	
	
	/*_______________________________________________________________________|| w a t c h   l i s t   d i a l o g */

	public static void showWatchListDialog2 (final Context ctx, final VMContentItem item, final VMBroadcastElement it, final Runnable callback) {
		// A null item shows nothing. it must be non-null, since its key is read below.
		if (item == null) return;
		// Returns without a dialog, and without running the callback, whenever
		// VertigoUI.requireLogin() returns false.
		boolean final_userNeedsSignin = !VertigoUI.requireLogin();
		if (final_userNeedsSignin) {
			if (AppConfig.IS_BETA) Log.i("AppInfoDialog", "[showWatchListDialog] Will NOT show alert dialog: user needs to sign in...");
			return;
		}
		
		// Selects the broadcast matching it.key on the item, but only when the item carries a
		// broadcasts list.
		if (item.broadcasts != null) item.selectBroadcast(it.key);

		// Local StringMatcher object
		final StepBase.StringMatcher callbackMatcher = new StepBase.StringMatcher() {
			@Override
			public boolean matches (String resultCode, String data) {
				if (isDebugEnabled()) Log.i("AppInfoDialog", "[showWatchListDialog.doStepAction] resultCode=" + resultCode);

				if (callback != null) {
					if (isDebugEnabled()) Log.i("AppInfoDialog", "[showWatchListDialog] Callback set, running...");
					callback.run();
				}
				
				// The glance closes after every button, as with the other dialogs (true would keep it open, so after
				// a change of the watchlist neither its buttons nor its close button closed it).
				return false;
			}
		};
		
		// A cached alert for the broadcast's identifier switches both button labels to their other
		// strings. The result codes stay "ok" and "cancel".
		boolean removeFromWatchListCheck = VMDbStore.getInstance().isCachedAlert(it.key.identifier);
		it.hasStarted();
		
		StepSetting watchListStep = new StepSetting();
		watchListStep.setOwner(callbackMatcher);
		watchListStep.setCloseButton(true);
		// The glance carries the broadcast element, while the title comes from the fetched content
		// item.
		watchListStep.setGlance(VMGlanceType.GlanceType.WATCH_LIST_DIALOG, it);
		watchListStep.setAvatarType(app.boarding.Avatar.SHY);
		
		// Dialog specific fields
		Resources res = ctx.getResources();
		watchListStep.setTitle(item.getDisplaySubtitle());
		watchListStep.setText(res.getString(2131821668));
		watchListStep.setButtons(new ResultInfo[] { new ResultInfo("ok", res.getString(removeFromWatchListCheck ? 2131820811 : 2131820812), true), new ResultInfo("cancel", res.getString(removeFromWatchListCheck ? 2131820807 : 2131820805), false) });
		
		VertigoUI.getInstance().onContextChanged(watchListStep, null);
	}
	
	/**
	 * Fetches the broadcast's content item asynchronously and opens the watch-list dialog only
	 * when the parsed response is a VMContentItem. Any other response shows nothing and never runs
	 * the callback. A null elm returns at once.
	 */
	public static void showWatchListDialogForElement (final Context ctx, final VMBroadcastElement elm, final Runnable callback) {
		if (elm == null) return;
		
		Response.Listener<Object> responseListener = new Response.Listener<Object>() {
			@Override
			public void onResponse (Object parsedResponse) {
				if (parsedResponse instanceof VMContentItem) {
					showWatchListDialog2(ctx, (VMContentItem) parsedResponse, elm, callback);
				}
			}
		};
		
		// Requests by the key of elm's content item, so elm.getItem() must be non-null. The dialog
		// appears after the response arrives, not when this method returns.
		RequestManager.getInstance().getCollectable(responseListener, elm.getItem().key, false);
	}
	

	/*_______________________________________________________________________|| c o l l e c t a b l e   w a t c h   l i s t   d i a l o g */

	static boolean isDebugEnabled () {
		return debugLogging;
	}
	
	/**
	 * Shows the watch-list glance for a collectable and returns true only when the step was handed
	 * to VertigoUI. It returns false, without running the callback, when requireLogin() is false
	 * or the profile's watch list already has info for collectableItemId.
	 */
	public static boolean showCollectableWatchListDialog (final Context ctx, String collectableItemId, final VMCollectableDetail collectableItem, final Runnable callback) {
		boolean final_userNeedsSignin = !VertigoUI.requireLogin();
		if (final_userNeedsSignin) {
			if (AppConfig.IS_BETA) Log.i("AppInfoDialog", "[showWatchListDialog(ctx,collectableItemId,collectableItem)] Will NOT show alert dialog: user needs to sign in...");
			return false;
		}
		
		// collectableItem must be non-null even with logging off, since its subtitle later becomes
		// the title.
		if (isDebugEnabled()) Log.i("AppInfoDialog", "[showWatchListDialog(ctx,collectableItemId:" + collectableItemId + ",collectableItem:" + collectableItem.toString());

		// Local StringMatcher object
		final StepBase.StringMatcher callbackMatcher = new StepBase.StringMatcher() {
			@Override
			public boolean matches (String resultCode, String data) {
				if (isDebugEnabled()) Log.i("AppInfoDialog", "[showWatchListDialog.doStepAction] resultCode=" + resultCode);

				if (callback != null) {
					if (isDebugEnabled()) Log.i("AppInfoDialog", "[showWatchListDialog] Callback set, running...");
					callback.run();
				}
				
				return false;
			}
		};
		
		// Will not be shown if item has been saved to watchlist already.
		boolean itemInWatchListCheck = (ProfileManager.getInstance().getWatchList().getInfoForKey(collectableItemId) != null);
		if (itemInWatchListCheck) return false;
		
		// Checked only after the watch-list early return, so it picks button labels for items not
		// yet in the watch list.
		boolean removeFromWatchListCheck = VMDbStore.getInstance().isCachedAlert(collectableItemId);
		
		StepSetting watchListStep = new StepSetting();
		watchListStep.setOwner(callbackMatcher);
		watchListStep.setCloseButton(true);
		watchListStep.setGlance(VMGlanceType.GlanceType.WATCH_LIST_DIALOG, collectableItem);
		watchListStep.setAvatarType(app.boarding.Avatar.SHY);
		
		// Dialog specific fields
		Resources res = ctx.getResources();
		watchListStep.setTitle(collectableItem.getDisplaySubtitle());
		watchListStep.setText(res.getString(2131821668));
		watchListStep.setButtons(new ResultInfo[] { new ResultInfo("ok", res.getString(removeFromWatchListCheck ? 2131820811 : 2131820812), true), new ResultInfo("cancel", res.getString(removeFromWatchListCheck ? 2131820807 : 2131820805), false) });
		
		VertigoUI.getInstance().onContextChanged(watchListStep, null);
		return true;
	}
	
	
}
