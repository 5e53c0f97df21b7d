/*
 * Static build and runtime settings read across the app. It holds key bytes, logging and debug
 * switches, locales, an access level, transition flags tied to the API level, and cache and retry
 * timings.
 */
package app.config;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import nl.mirofen.android.lib.models.user.VMAccessLevel;

public class AppConfig extends app.core.AppConfig {
	/**
	 * Encoded once as US-ASCII bytes when the class loads.
	 */
	public static final byte[] KEY_BYTES_C = "API_KEY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
	
	public static final byte[] KEY_BYTES_D = "TRACKING_ID_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);
	
	private static final byte[] KEY_BYTES_A = "SECRET_PLACEHOLDER_A".getBytes(StandardCharsets.US_ASCII);
	
	public static final byte[] KEY_BYTES_B = "SECRET_PLACEHOLDER_B".getBytes(StandardCharsets.US_ASCII);
	
	/**
	 * Both fields refer to the same array object as KEY_BYTES_C.
	 */
	public static final byte[] YOUTUBE_DEVELOPER_KEY = KEY_BYTES_C;
	public static final byte[] YOUTUBE_KEY_BYTES = KEY_BYTES_C;

	public static final boolean ENABLE_LOGGING = true;

	/**
	 * Captured once at class load, so a later change to the default locale is not reflected.
	 */
	public static final Locale DEFAULT_LOCALE2 = Locale.getDefault();
	public static final Locale LOCALE_US = Locale.US;
	
	/**
	 * Not final, so any code can change these flags at runtime.
	 */
	public static boolean mutableFlagA = false;
	public static boolean mutableFlagB= true;
	
	public static final boolean IS_BETA = false;
	public static final boolean IS_TEST_BUILD = false;
	
	public static final boolean DEBUG_MODE = false;
	public static final boolean STRICT_MODE = false;
	
	public static final boolean FORCE_UPDATE = false;
	public static final boolean ANALYTICS_ENABLED = true;
	/**
	 * Evaluated once during class initialisation.
	 */
	public static final VMAccessLevel ACCESS_LEVEL = VMAccessLevel.getPremium();
	public static final boolean SHOW_ADS = false;
	
	public static final String PLACEHOLDER = null;

	/**
	 * Derived from DEBUG_MODE. With it false, requests are not logged and error details are
	 * hidden.
	 */
	public static final boolean LOG_REQUESTS = DEBUG_MODE;
	public static final boolean HIDE_ERROR_DETAILS = !DEBUG_MODE;

	/**
	 * Scene and shared-element transitions need Lollipop (API 21); every transition flag follows it.
	 */
	public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	public static final boolean SUPPORTS_TRANSITIONS = isLollipop;
	public static final boolean TRANSITIONS_ENABLED = isLollipop;
	public static final boolean USE_TRANSITIONS = isLollipop;
	public static final boolean useTransitions = isLollipop;
	public static final boolean transitionsEnabled = isLollipop;
	public static final boolean useTransitionNames = isLollipop;
	public static final boolean sceneTransitionsEnabled = isLollipop;
	public static final boolean newsImageTransitionEnabled = isLollipop;
	public static final boolean logoTransitionEnabled = isLollipop;
	public static final boolean USE_HELP_TRANSITION = isLollipop;
	
	/**
	 * 5 * 60 = 300 seconds. Like RETRY_DELAY_SECONDS (160 s), this is not final and can be
	 * reassigned.
	 */
	public static long CACHE_TIMEOUT_SECONDS = 5 * 60L;
	public static long RETRY_DELAY_SECONDS = 160L;
}
