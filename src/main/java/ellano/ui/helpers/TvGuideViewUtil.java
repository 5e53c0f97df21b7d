package ellano.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMPeriod;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.FadeInListener;
import nl.melveza.android.gui.FadeOutListener;

public class TvGuideViewUtil extends Util {

	public static interface ProgramOptionsListener
	{
		public void onProgramOptionsClick(View optionButton, VMBroadcastElement broadcast, MotionEvent event);
	}

	/**
	 * Programmatically creates a Button instance of a given label.
	 */
	public static Button createButton(Context ctx, int id, String label) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, R.style.Widget_TVGuide_Button_StyledHoloButton);
		Button button = new Button(ctw, null, R.style.Widget_TVGuide_Button_StyledHoloButton);
		button.setId(id);
		button.setText(label);
		return button;
	}
	public static Button createStyledButton(Context ctx, int id, int resId) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, R.style.Widget_TVGuide_Button_StyledButton);
		Button button = new Button(ctw, null, R.style.Widget_TVGuide_Button_StyledButton);
		button.setId(id);
		button.setText(resId);
		return button;
	}

	/**
	 * Uses one static animation shared by all views. reset() rewinds it before it is started
	 * again.
	 */
	public static void showWithFadeIn(Context context, View targetView)
	{
		targetView.setAlpha(1);

		if (fadeInAnimation == null)
		{
			fadeInAnimation = new AlphaAnimation(0f, 1.0f);
			// A duration is set only in beta builds; otherwise the animation's own default
			// applies.
			if (AppConfig.IS_BETA) fadeInAnimation.setDuration(1000);
		}
		else
			fadeInAnimation.reset();

		if (fadeInListener == null)
			fadeInListener = new FadeOutListener(targetView);
		else
			fadeInListener.setTarget(targetView);

		targetView.startAnimation(fadeInAnimation);
	}

	/**
	 * Fades the given view out without delay.
	 */
	public static void fadeOut(Context context, View targetView)
	{
		fadeOutDelayed(context, targetView, 0l);
	}

	/**
	 * Fades the given view out after the given delay in milliseconds.
	 */
	public static void fadeOutDelayed(Context context, View targetView, long delay)
	{
		// Opaque and visible first, so the fade always starts from full alpha, even for a hidden
		// view.
		targetView.setAlpha(1);
		targetView.setVisibility(View.VISIBLE);

		// The listener is attached to the animation only when the animation is created. Later
		// calls must retarget it to the current view.
		if (fadeOutListener == null)
			fadeOutListener = new FadeInListener(targetView);
		else
			fadeOutListener.setTarget(targetView);

		if (fadeOutAnimation == null)
		{
			fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnimation.setAnimationListener(fadeOutListener);
			if (AppConfig.IS_BETA) fadeOutAnimation.setDuration(1000);
		}
		else
			fadeOutAnimation.reset();

		// Set on every call, because the shared animation otherwise keeps the previous call's
		// delay.
		fadeOutAnimation.setStartOffset(delay);
		targetView.startAnimation(fadeOutAnimation);
	}

	/**
	 * The current time in seconds since the epoch, the unit of broadcast periods.
	 */
	public static long getCurrentTimestamp() {
		return System.currentTimeMillis() / 1000L;
	}

	public static int getDayOffset(long time)
	{
		// Whole days from the start of today's TV day (06:00), floored and clamped to -2..2, so
		// the broadcasts of one date share an offset. Example: 129600 s after it gives
		// floor(1.5) = 1; five days back gives -2.
		int result = (int)Math.floor((time - Util.getDateSecondsForOffset(0)) / 86400.0f);

		if (result < -2)
			result = -2;
		else if (result > 2)
			result = 2;
		return result;
	}

	/**
	 * Gets current screen properties.
	 * @param context If null, the global configuration of the app is used.
	 */
	public static ScreenConfig getDisplayProperties(Context context) {
		// A null context uses the app's last configuration. If no configuration is found, the
		// previously cached ScreenConfig is returned, which may be null. The result is one shared
		// instance updated in place, so callers holding it see later changes.
		Configuration config;
		if(context == null) {
			config = EllaNoApp.getInstance().getLastConfig();
		} else {
			config = context.getResources().getConfiguration();
		}

		if (config != null) {
			new StringBuilder().append("[getDisplayProperties] Available screenSize (DPI): ").append(config.screenWidthDp).append("x").append(config.screenHeightDp);

			if (displayProperties == null) {
				displayProperties = new ScreenConfig(config);
			} else {
				displayProperties.orientation = config.orientation;
				displayProperties.screenWidthDp = config.screenWidthDp;
				displayProperties.screenHeightDp = config.screenHeightDp;
			}
		}
		
		return displayProperties;
	}

	/**
	 * Returns the text after the first colon, or null if there is none.
	 */
	public static String getValueAfterColon(String inText)
	{
		// "a:b:c" gives "b:c", and a trailing colon gives "". A null input throws
		// NullPointerException.
		int colonIndex = inText.indexOf(":");
		if (colonIndex >= 0)
		{
			return inText.substring(colonIndex + 1, inText.length());
		}

		return null;
	}

	/**
	 * Gets a livestream url for given transmission name.
	 */
	public static String getLiveStreamUrl(String playerID)
	{
		// Unknown ids give null; a null id throws NullPointerException.
		String baseURL = "http://www.npo.nl/live/";

		if (playerID.equals("NL1"))
		{
			return baseURL + "nederland-1";
		}
		else if (playerID.equals("NL2"))
		{
			return baseURL + "nederland-2";
		}
		else if (playerID.equals("NL3"))
		{
			return baseURL + "nederland-3";
		}
		else if (playerID.equals("B2P"))
		{
			return baseURL + "politiek24";
		}
		else if (playerID.equals("B24"))
		{
			return baseURL + "best-24";
		}
		else if (playerID.equals("B2C"))
		{
			return baseURL + "cultura";
		}
		else if (playerID.equals("HLD"))
		{
			return baseURL + "holland-doc";
		}
		else if (playerID.equals("HUM"))
		{
			return baseURL + "humor-tv";
		}

		return null;
	}

	/**
	 * Checks whether the broadcast ended before the given time.
	 */
	public static boolean hasEnded(VMBroadcastElement broadcast, long time) {
		// Strictly before: a broadcast ending exactly at time has not ended. A null broadcast or
		// period gives false.
		if (broadcast != null && broadcast.period != null && broadcast.period.end < time)
			return true;
		
		return false;
	}

	/**
	 * Creates instance of given class with single argument of 'Context' type.
	 */
	public static final Object instantiateWithContext(Context context,
                                               Class<?> clazz)
	{
		Object result = null;

		try
		{
			// Only a public constructor taking exactly one Context is found. Any reflection
			// failure is printed and null is returned.
			Constructor<?> cons = clazz.getConstructor(new Class[]
				{ Context.class });
			if (cons != null)
			{
				result = cons.newInstance(context);
			}
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Clears all cached animations.
	 */
	public static final void clearCachedAnimations()
	{
		// All four are cleared together. fadeOutDelayed attaches its listener only when it creates
		// the animation, so both must be recreated as a pair.
		fadeOutListener = null;
		fadeInListener = null;
		fadeOutAnimation = null;
		fadeInAnimation = null;
	}

	/**
	 * Shows an icon toast telling whether a collectable was added to or
	 * removed from the favorites.
	 *
	 * @param ctx Context.
	 * @param collectable A collectable used to fetch title.
	 * @param added Whether collectable was added to the favorites.
	 */
	public static void showCollectableAddedToast(final Context ctx, final VMCollectable collectable, boolean added) {
		if (ctx != null && collectable != null) {
			final StringBuilder strBuilder = new StringBuilder();
			final Resources resources = ctx.getResources();
			// The collectable must be a VMCollectableDetail, otherwise this cast throws
			// ClassCastException.
			strBuilder.append('"').append(((VMCollectableDetail) collectable).getRootTitle()).append('"').append(' ');
	
			if (added) {
				strBuilder.append(resources.getString(R.string.collectable_added));
			} else {
				strBuilder.append(resources.getString(R.string.collectable_removed));
			}

			int icon = added ? R.drawable.tostarryes : R.drawable.tostartryno;
			showIconToast(ctx, icon, strBuilder.toString(), false);
		}
	}
	
	/**
	 * Fills day labels from actual day number.
	 *
	 * @param days Number of days to be filled.
	 */
	public static void fillDayLabels(Resources res, String[] labels, String[] uLabels, int days) {
		// labels needs at least days entries and uLabels days + 1. With days <= 0 only index 0 is
		// filled. Example, days = 3: labels = today, tomorrow, "<day> <date> <month>"; uLabels[3]
		// = overview.
		Date today = new Date();
		int index = getDayOfWeekOffset(today, -1);
		labels[0] = res.getString(R.string.feed_today);
		uLabels[0] = getDayNameByIndex(index, false).toUpperCase(AppConfig.LOCALE_US);

		if (days > 0) {
			int n;
			for (n = 1; n < days; n++) {
				// The weekday index wraps from 6 back to 0.
				if (++index > 6)
					index = 0;
				uLabels[n] = getDayNameByIndex(index, false).toUpperCase(AppConfig.LOCALE_US);

				if (n == 1) {
					labels[n] = res.getString(R.string.feed_tomorrow);
				}
				else {
					labels[n] = getDayNameByIndex(index, true).toUpperCase(AppConfig.LOCALE_US);
				}

				today.setTime(today.getTime() + 86400000L);
				if (n >= 2)
					labels[n] += (" " + getDayOfMonth(today) + " " + getMonthName(today).toUpperCase(AppConfig.LOCALE_US));
			}

			// Store last date entry
			labels[n - 1] = getDayNameByIndex(index, true).toUpperCase(AppConfig.LOCALE_US) + " " + getDayOfMonth(today) + " " + getMonthName(today).toUpperCase(AppConfig.LOCALE_US);
			uLabels[n - 1] = getDayNameByIndex(index, false).toUpperCase(AppConfig.LOCALE_US);

			// Store list item for 'see complete overview'
			uLabels[n] = res.getString(R.string.feed_list_see_complete_overview);
		}
	}

	/**
	 * Adds a view with the given drawable to the activity's content view,
	 * sized to the height of the status bar, after removing the second child
	 * if there is one.
	 */
	public static void addStatusBarPlaceholder(Activity activity, int drawableResId) {
		// Removing the second child lets repeated calls replace the placeholder instead of
		// stacking new ones. Only index 1 is removed.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content.getChildCount() > 1) {
			content.removeViewAt(1);
		}

		// Get status bar height
		int result = 0;
		// Looked up by name in the android package. If it is not found, the placeholder height
		// stays 0.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId != 0) {
			result = activity.getResources().getDimensionPixelSize(resId);
		}

		// Create status bar placeholder view instance
		ImageView view = new ImageView(activity);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, result));
		view.setImageResource(drawableResId);
		content.addView(view);
	}

	/**
	 * Build share message string based on given parameters.
	 */
	public static String buildShareMessage(Context ctx, String title, String channelName) {
		// Format: <share message> <channel> <broadcast text> "<title>".
		String result = new StringBuilder(ctx.getResources().getString(R.string.standard_share_message))
				.append(' ')
				.append(channelName)
				.append(' ')
				.append(ctx.getResources().getString(R.string.standard_share_message_broadcasttext))
				.append(' ')
				.append('"')
				.append(title)
				.append('"')
				.toString();

		return result;
	}
	
	/**
	 * Checks whether the broadcast starts more than the given number of
	 * minutes after the given timestamp.
	 * 
	 * @param minutes Minutes before the start time.
	 * 
	 * @return True if the start time minus the given minutes lies after the timestamp.
	 */
	public static boolean isStartingAfter(VMBroadcastElement bc, int minutes, long currentTimestamp) {
		if(bc != null && bc.period != null) {
			// minutes * 60 implies seconds. Example: start 10000 and 5 minutes gives 9700, which
			// must be strictly greater than the timestamp. The product is int arithmetic and
			// overflows for very large minutes.
			if(bc.period.start - minutes * 60 > currentTimestamp) {
				return true;
			}
		}
		
		return false;
	}
	
	public static Button createAltStyledButton(Context ctx, int id, int resId) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(ctx, R.style.Widget_TVGuide_Button_StyledEncodedButton);
		Button button = new Button(ctw, null, R.style.Widget_TVGuide_Button_StyledEncodedButton);
		button.setId(id);
		button.setText(resId);
		return button;
	}

	/** Reused internally. */
	static Animation fadeOutAnimation, fadeInAnimation;
	/**
	 * Static and shared. A fade started on a second view retargets the listener away from the
	 * first view.
	 */
	static FadeInListener fadeOutListener;
	static FadeOutListener fadeInListener;
	/**
	 * The single instance returned and updated by getDisplayProperties.
	 */
	private static ScreenConfig displayProperties;
}
