/*
 * Static helpers for a Dutch-language Android app: date and time arithmetic around a "dateKey"
 * whose day starts at 06:00, Dutch day and month names, view and drawable builders, toasts,
 * version lookups and API-level compatibility wrappers. Most date helpers turn Unix seconds into
 * milliseconds and read fields from one shared Calendar, so those methods are static synchronized
 * and lock on the class. getDateKey also keeps a small LRU cache of keys. Several SimpleDateFormat
 * instances are shared as well; parse-and-format pairs turn "now" into midnight or 06:00
 * timestamps by formatting with literal time text and parsing the result back. Nested classes
 * group HTTP, key-naming, view, animation, network and touch-area helpers, and the fade helpers
 * use circular reveal from Lollipop on and an alpha animation below it.
 */
package nl.mirofen.android.lib;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AppConfig;

import app.step.StepSetting;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONObject;

/**
 * Helpers voor diverse zaken, zoals datum/tijden, views, etc.
 * <p/>
 * Gebruikte afkortingen/conventies:
 * - offset: vaak een integer, staat voor 'aantal dagen van nu'
 * - dateKey: string in vorm yyyyMMdd, een dag loopt vanaf 6:00 uur
 * - dagdeel/dayPart: a.nacht = 0, b.ochtend = 1, c.middag = 2, d.avond = 3
 */
@SuppressWarnings("deprecation")
public class Util {

    /**
     * These formatters and the shared Calendar are static and hold mutable state (SimpleDateFormat
     * keeps parse state, Calendar keeps its last time). The helpers that use the Calendar are
     * synchronized, as the clock thread calls getDateKey each second beside the main thread.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", AppConfig.DEFAULT_LOCALE);

    /**
     * Indexed by Calendar.MONTH, which runs 0 (January) to 11; formatDisplayDateRange picks this
     * short table when longMonth is false, and getMonthName uses the long one.
     */
    final static String[] shortMonthNames = new String[]{"jan", "feb", "mrt", "apr", "mei", "jun",
            "jul", "aug", "sep", "okt", "nov", "dec"};

    final static String[] longMonthNames = new String[]{"januari", "februari", "maart", "april",
            "mei", "juni", "juli", "augustus", "september", "oktober", "november", "december"};

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (DAY_OF_WEEK 1) is index 0 and Saturday
     * (7) is index 6; the long and upper-case tables keep the same order.
     */
    final static String[] shortDayNames = new String[]{"zo", "ma", "di", "wo", "do", "vr", "za"};

    final static String[] longDayNames = new String[]{"zondag", "maandag", "dinsdag", "woensdag",
            "donderdag", "vrijdag", "zaterdag"};

    final static String[] upperCaseDayNames = new String[]{"ZONDAG", "MAANDAG", "DINSDAG",
            "WOENSDAG", "DONDERDAG", "VRIJDAG", "ZATERDAG"};

    /**
     * Used only by formatDateTime; the trailing Z writes the zone offset as a sign and four
     * digits, such as +0200.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", AppConfig.DEFAULT_LOCALE);

    private static OvershootInterpolator overshootInterpolator = null;

    /**
     * Writes the cached dateKey text in getDateKey, which runs under the class lock.
     */
    private static final SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyyMMdd", AppConfig.DEFAULT_LOCALE);

    private static final SimpleDateFormat dateHourFormat = new SimpleDateFormat("yyyyMMdd HH:mm", AppConfig.DEFAULT_LOCALE);

    private static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("EE d MMM", AppConfig.DEFAULT_LOCALE);

    private static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMdd hhmm", AppConfig.DEFAULT_LOCALE);

    /**
     * The time part is literal text, so formatting any moment yields that day's "yyyy-MM-dd
     * 00:00:00". getMidnightTimestamp parses it back with dateTimeSecondsFormat to get local
     * midnight in seconds.
     */
    private static final SimpleDateFormat midnightFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", AppConfig.DEFAULT_LOCALE);
    private static final SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppConfig.DEFAULT_LOCALE);

    /**
     * Same pattern as dateTimeSecondsFormat but a separate instance, used only by
     * getDateForOffset.
     */
    private static final SimpleDateFormat dateTimeSecondsFormatAlt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppConfig.DEFAULT_LOCALE);
    /**
     * Like midnightFormat, with 06:00:00 as literal text; getSixAmTodaySeconds parses its output
     * back.
     */
    private static final SimpleDateFormat sixAmFormat = new SimpleDateFormat("yyyy-MM-dd 06:00:00", AppConfig.DEFAULT_LOCALE);

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", AppConfig.DEFAULT_LOCALE);

    /**
     * Two bitmap slots for createCheckableDrawable up to API 19: slot 0 holds the unchecked image
     * and slot 1 the checked one.
     */
    private static Bitmap[] bitmapCache = new Bitmap[]{null, null};

    /**
     * Text "unchecked:checked:color" of the ids and color the slots were built for; null until the
     * first cached call.
     */
    private static String bitmapCacheKey = null;

    /**
     * Gedeelde instantie van Calendar.
     */
    private static final Calendar calendar = Calendar.getInstance();

    /**
     * Cache van dateKeys, geindexeerd op jaar en 'dag van het jaar'.
     */
    private final static androidx.collection.LruCache<Integer, String> dateKeyCache = new androidx.collection.LruCache<>(5);

    private static final StringBuilder sharedStringBuilder = new StringBuilder();

    /**
     * Voorgedefineerde teller voor viewIDs in API levels < 17 (waarin View.generateViewID nog niet bestaat)
     */
    private final static AtomicInteger viewIdCounter = new AtomicInteger(1);

    // region Overzicht

    public static synchronized String getDayName(Date date, boolean longName) {
        // The shared calendar is set here and read on the next line. DAY_OF_WEEK runs 1 (Sunday)
        // to 7, so subtracting one gives the 0..6 index that getDayNameByIndex expects.
        calendar.setTime(date);
        return getDayNameByIndex(calendar.get(Calendar.DAY_OF_WEEK) - 1, longName);
    }

    public static synchronized int getDayOfMonth(Date date) {
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Geeft de dag van de week (Calendar.DAY_OF_WEEK, 1 = zondag).
     */
    public static int getDayOfWeek(Date date) {
        return getDayOfWeekOffset(date, 0);
    }

    /**
     * Geeft de dag van de week (Calendar.DAY_OF_WEEK, 1 = zondag), opgeschoven met offset.
     */
    public static synchronized int getDayOfWeekOffset(Date date, int offset) {
        calendar.setTime(date);

        int result = calendar.get(Calendar.DAY_OF_WEEK);
        // Adding the offset can pass Saturday, and the wrap subtracts 7: Saturday (7) with offset
        // 1 gives 8 and then 1, which is Sunday.
        if (offset != 0) {
            result += offset;
            if (result > 7) {
                result -= 7;
            } else if (result < 0) result = 6;
        }

        return result;
    }

    public static int getDayOfYearNow() {
        // Divides by 1000 because getDayOfYear takes seconds and multiplies them back; the result
        // is the plain calendar day (1..366) with no 06:00 shift.
        return getDayOfYear(System.currentTimeMillis() / 1000L);
    }

    public static synchronized int getDayOfYear(long timeStampSeconds) {
        calendar.setTimeInMillis(timeStampSeconds * 1000L);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Formatteert datum in standaardformaat (yyyy-MM-dd).
     */
    public static String formatDate(long timeStampSeconds) {
        // Uses the calendar day of the timestamp with no 06:00 shift, so 03:00 on the 25th formats
        // as the 25th while its dateKey names the 24th.
        return dateFormat.format(new Date(timeStampSeconds * 1000L));
    }

    /**
     * Maakt een datum+tijd-string voor weergave op scherm.
     */
    public static String formatDisplayDate(long timeStampSeconds, boolean longDay, boolean longMonth,
                                           boolean includeTime) {
        // Passes 0 as the end time, which the range method reads as "no end".
        return formatDisplayDateRange(timeStampSeconds, longDay, longMonth, includeTime, 0L);
    }

    public static synchronized String formatDisplayDateRange(long timeStampSeconds, boolean longDay, boolean longMonth,
                                                boolean includeTime, long endTimeStampSeconds) {
        // resultaat: "za 14 feb, 16:36 - 18:10"

        calendar.setTimeInMillis(timeStampSeconds * 1000L);

        // All three fields are read before formatTime runs, because formatTime resets the shared
        // calendar to another time.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // Out-of-range fields return null instead of indexing the name tables out of bounds, so
        // callers must handle a null result.
        if (dayOfWeek <= 0 || dayOfWeek >= 8 || monthOfYear < 0 || monthOfYear >= 12) {
            return null;
        }

        String dayText;
        if (longDay) {
            dayText = longDayNames[dayOfWeek - 1];
        } else {
            dayText = shortDayNames[dayOfWeek - 1];
        }

        StringBuilder sb = new StringBuilder(dayText);

        sb.append(" ");
        sb.append(dayOfMonth);
        sb.append(" ");
        sb.append(longMonth ? longMonthNames[monthOfYear] : shortMonthNames[monthOfYear]);
        if (includeTime) {
            sb.append(", ");
            sb.append(formatTime(timeStampSeconds));
        }

        // Only the clock time of the end is shown, so an end on another day still appears as just
        // "HH:mm". An end of 0 or below leaves out the range part.
        if (endTimeStampSeconds > 0L) {
            sb.append(" - ");
            sb.append(formatTime(endTimeStampSeconds));
        }

        return sb.toString();
    }

    /**
     * Maakt een tijd-string voor weergave op scherm.
     */
    public static synchronized String formatTime(long timeStampSeconds) {
        // Hours come from HOUR_OF_DAY (0..23), and each part is padded to two digits: 9 hours 5
        // minutes gives "09:05".
        calendar.setTimeInMillis(timeStampSeconds * 1000L);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        StringBuilder sb = new StringBuilder();
        if (hour < 10) sb.append("0");
        sb.append(hour).append(':');
        if (minute < 10) sb.append("0");
        sb.append(minute);

        return sb.toString();
    }

    /**
     * Geeft de datum-tijd in het formaat yyyy-MM-dd'T'HH:mm:ssZ.
     */
    public static String formatDateTime(long timeStampSeconds) {
        // Does not take the class lock; it uses dateTimeFormat rather than the shared calendar.
        return dateTimeFormat.format(new Date(timeStampSeconds * 1000L));
    }

    /**
     * Maakt een dateKey (yyyyMMdd) voor het aantal dagen vanaf nu, inclusief 6-uren-regel:
     * tot 06:00 uur 's ochtends is het voorgaande dag
     */
    public static String getDateKeyForDays(int daysFromNow) {
        return getShiftedDateKey(new Date(), daysFromNow);
    }

    public static synchronized String getDateKey(Date date) {
        calendar.setTime(date);
        // Before 06:00 a moment belongs to the previous day's key. Calendar.add also rolls back
        // across month and year ends, so 03:00 on 1 January yields the key of 31 December of the
        // year before.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 6) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // The cache key is the year and day of year (1..366) taken after the 6:00 shift. It holds
        // at most 5 entries.
        Integer i = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        // A hit skips formatting. On a miss the formatted key is stored, and with room for only 5
        // entries the least recently used key is dropped.
        String s = dateKeyCache.get(i);
        if (s == null) {
            s = dateKeyFormat.format(calendar.getTime());
            dateKeyCache.put(i, s);
        }

        return s;
    }

    public static String getShiftedDateKey(Date reference, int daysOffset) {
        // The int offset is multiplied by a long literal, so the product is computed in long: an
        // offset of 2 adds 172,800,000 ms, and the 06:00 rule is then applied to the shifted
        // moment.
        return getDateKey(new Date(reference.getTime() + daysOffset * 86400000L));
    }

    public static String getDateKeyFromSeconds(long timeStampSeconds) {
        // Converts seconds to milliseconds before the 06:00 rule is applied.
        return getDateKey(new Date(timeStampSeconds * 1000L));
    }

    public static long parseSixAmSeconds(String dateKey) {
        try {
            // Appends a literal " 06:00" and parses with dateHourFormat, so a key for the Nth
            // gives 06:00 local time on the Nth, in seconds. A key that fails to parse prints a
            // stack trace and yields 0.
            return dateHourFormat.parse(dateKey + " 06:00").getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static long getSixAmSeconds(long unixSeconds) {
        // Maps a moment to the 06:00 that starts its day: 03:00 on the 25th maps to 06:00 on the
        // 24th, and 10:00 on the 25th maps to 06:00 on the 25th.
        return parseSixAmSeconds(getDateKeyFromSeconds(unixSeconds));
    }

    public static long getSixAmTodaySeconds() {
        try {
            // No 06:00 rule here: at 03:00 this returns 06:00 of the same calendar day, three
            // hours after now, whereas getSixAmSeconds would return the previous morning.
            return dateTimeSecondsFormat.parse(sixAmFormat.format(new Date())).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Geeft het dagdeel: 0 = nacht, 1 = ochtend, 2 = middag, 3 = avond.
     */
    public static int getTimeOfDay(long timeStampSeconds) {
        return getTimeOfDayOffset(timeStampSeconds, 0);
    }

    public static synchronized int getTimeOfDayOffset(long timeStampSeconds, int hoursOffset) {
        // The hour offset is added with Calendar.add, so it carries across midnight: 22:00 with
        // offset 3 becomes 01:00 and yields 0 (night).
        calendar.setTimeInMillis(timeStampSeconds * 1000L);
        calendar.add(Calendar.HOUR_OF_DAY, hoursOffset);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Bands: 18..23 is evening (3), 12..17 afternoon (2), 6..11 morning (1), and 0..5 falls
        // through to night (0).
        if (hour >= 18 && hour <= 23) {
            return 3;
        } else if (hour >= 12 && hour <= 17) {
            return 2;
        } else if (hour >= 6 && hour <= 11) {
            return 1;
        }

        return 0;
    }

    // endregion Overzicht

    // region Primitives

    public static synchronized int getHourOfDay(long timeStampSeconds) {
        // Hour 0..23 in the calendar's time zone, which is the device default because
        // Calendar.getInstance is used.
        calendar.setTimeInMillis(timeStampSeconds * 1000L);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Converteert String naar integer, met een fallback-waarde indien niet lukt.
     */
    public static int parseIntOrFallback(String s, int fallback) {
        try {
            // Integer.valueOf throws NumberFormatException for null as well as for text such as
            // "12a", so both cases print a stack trace and return the fallback; a leading "+" or
            // "-" is accepted.
            Integer i = Integer.valueOf(s);
            if (i != null) return i;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * Converteert String naar boolean, m.b.v. optString, dan wel optBoolean.
     */
    public static boolean optBooleanValue(JSONObject jsonObject, String jsonKey, boolean fallback) {
        // A null object returns the fallback without any lookup.
        if (jsonObject == null) return fallback;

        String value = jsonObject.optString(jsonKey, null);
        // A non-empty value is judged by its first character alone. "true", "Yes" and "1" give
        // true, while "false", "no", "0" or any other text give false without reaching optBoolean.
        if (value != null && value.length() > 0) {
            char firstChar = value.toUpperCase(AppConfig.DEFAULT_LOCALE).charAt(0);
            return (firstChar == 'T' || firstChar == 'Y' || firstChar == '1');
        }

        // value niet (correct) als String gedefinieerd, probeer m.b.v. optBoolean
        return jsonObject.optBoolean(jsonKey, fallback);
    }

    /**
     * Geeft de rechthoek van het View, verschoven met diens positie in het venster;
     * null als die positie (0, 0) is.
     */
    public static Rect getRectInWindow(View v) {
        if (v != null) {
            int[] offsetList = new int[]{0, 0};
            // getLocationInWindow fills the array with the view's left and top in window
            // coordinates.
            v.getLocationInWindow(offsetList);
            // A view whose window position has both coordinates at 0 or below returns null.
            // Otherwise a 100x50 view at (20, 30) gives Rect(20, 30, 120, 80).
            if (offsetList[0] > 0 || offsetList[1] > 0) {
                Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
                rect.left += offsetList[0];
                rect.right += offsetList[0];
                rect.top += offsetList[1];
                rect.bottom += offsetList[1];
                return rect;
            }
        }
        return null;
    }

    public static String getMonthName(Date date) {
        int monthIndex = getMonthIndex(date);
        // getMonthIndex returns Calendar.MONTH (0..11); the check returns null rather than
        // indexing outside the table.
        if (monthIndex >= 0 && monthIndex < 12) return Util.longMonthNames[monthIndex];
        return null;
    }

    public static synchronized int getMonthIndex(Date date) {
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    // endregion Primitives

    // region UI helpers

    public static Bitmap drawableToBitmap(Drawable drawable, int color) {
        // Drawables without a natural size report -1. Both sizes are clamped to at least 1 so
        // createBitmap gets a positive size, which gives a 1x1 bitmap for such drawables.
        int width = drawable.getIntrinsicWidth();
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint iconPaint = new Paint();
        // MULTIPLY multiplies each pixel by the color, so a white icon takes the color fully and a
        // black one stays black.
        iconPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        // mutate() gives the drawable its own state before the filter is set, so other drawables
        // loaded from the same resource are not tinted with it.
        drawable.mutate().setColorFilter(iconPaint.getColorFilter());
        // The bounds fill the whole bitmap, so the drawable is scaled to the clamped size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Helper om StateListDrawable te maken voor gebruik als achtergrond / drawable bij Views.
     */
    public static Drawable createCheckableDrawable(Context context, int uncheckedDrawable, int checkedDrawable, int color) {
        Resources resources = context.getResources();
        // A context without resources gives null instead of a drawable.
        if (resources == null) return null;

        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable checkedState = null;
        Drawable uncheckedState = null;

        // Up to API 19 the bitmaps are cached in static slots (0 unchecked, 1 checked). Later
        // calls reuse them only when the same resource ids and color are passed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Ids 12 and 34 with color -1 give the key "12:34:-1". Any change in one of the three
            // values clears both slots before they are read.
            String cacheKey = uncheckedDrawable + ":" + checkedDrawable + ":" + color;
            if (!cacheKey.equals(bitmapCacheKey)) {
                bitmapCache[0] = null;
                bitmapCache[1] = null;
                bitmapCacheKey = cacheKey;
            }

            if (bitmapCache[0] == null)
                bitmapCache[0] = drawableToBitmap(resources.getDrawable(uncheckedDrawable), color);

            if (bitmapCache[1] == null)
                bitmapCache[1] = drawableToBitmap(resources.getDrawable(checkedDrawable), color);

            // Each call wraps the cached bitmaps in new BitmapDrawable objects, so callers share
            // the bitmap pixels but not the drawable objects.
            if (bitmapCache[0] != null) uncheckedState = new BitmapDrawable(bitmapCache[0]);
            if (bitmapCache[1] != null) checkedState = new BitmapDrawable(bitmapCache[1]);
        } else {
            // From API 20 both drawables are loaded fresh and filtered directly, with no caching.
            uncheckedState = resources.getDrawable(uncheckedDrawable);
            if (uncheckedState != null) uncheckedState.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            checkedState = resources.getDrawable(checkedDrawable);
            if (checkedState != null)
                checkedState.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // StateListDrawable uses the first state set that matches, so the checked entry is added
        // before the wildcard. In the other order the wildcard would match every state and the
        // checked image would never show.
        if (checkedState != null)
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedState);

        if (uncheckedState != null) stateListDrawable.addState(StateSet.WILD_CARD, uncheckedState);

        return stateListDrawable;
    }

    public static FrameLayout createHiddenOverlay(Context context) {
        FrameLayout overlay = new FrameLayout(context);
        // INVISIBLE keeps the overlay in the layout, taking its space while not drawn, until a
        // caller makes it visible.
        overlay.setBackgroundColor(0x88B6D6FD);
        overlay.setVisibility(View.INVISIBLE);
        return overlay;
    }

    public static Rect createRect(int left, int top, int width, int height) {
        // Turns width and height into right and bottom edges: createRect(10, 20, 30, 40) gives
        // Rect(10, 20, 40, 60).
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Maakt een slug van kleine letters en cijfers; andere tekens worden weggelaten (dropOthers)
     * of per reeks vervangen door één "-".
     */
    public static String slugify(String s, boolean dropOthers) {
        // The text is lowercased with the app's default locale first, so upper-case ASCII letters
        // are kept; s must be non-null.
        s = s.toLowerCase(AppConfig.DEFAULT_LOCALE);

        int c, i, len = s.length();
        StringBuilder out = new StringBuilder();
        String lio = "abcdefghijklmnopqrstuvwxyz1234567890";
        boolean dashAdded = false;
        for (i = 0; i < len; i++) {
            c = s.charAt(i);
            // Only ASCII a-z and 0-9 are kept, so accented letters count as "other".
            if (lio.indexOf(c) >= 0) {
                out.append((char) c);
                dashAdded = false;
            } else if (!dropOthers && !dashAdded) {
                out.append("-");
                dashAdded = true;
            }
        }

        return out.toString();
    }

    public static ArrayList<StepSetting> copyWithAppended(List<StepSetting> stepSettings, StepSetting setting) {
        // Builds a new list, so the input list is left unchanged; the elements are the same
        // references, not copies.
        ArrayList<StepSetting> result = new ArrayList<>();

        StepSetting item;
        int len = stepSettings.size();
        for (int i = 0; i < len; i++) {
            item = stepSettings.get(i);
            result.add(item);
        }

        result.add(setting);

        return result;
    }

    // endregion UI helpers

    /**
     * Voegt een View toe aan RelativeLayout met RelativeLayout.LayoutParams.MATCH_PARENT
     * voor zowel breedte als hoogte.
     */
    public static void addFillParent(ViewGroup viewGroup, View child) {
        // The rules only take effect when viewGroup is a RelativeLayout; the four ALIGN_PARENT
        // rules pin every edge in addition to MATCH_PARENT.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        viewGroup.addView(child, rl);
    }

    public static long getNextDayPartStart() {
        // Returns the start of the day part that contains now, counted from today's local midnight
        // with no 06:00 shift. At 14:30 it returns midnight + 43200 (12:00 today), and before
        // 06:00 it returns midnight itself.
        long dayStart = getMidnightTimestamp();
        long currentHour = Util.getHourOfDay(System.currentTimeMillis() / 1000L);
        if (currentHour < 6L) {
            return dayStart;
        } else if (currentHour < 12L) {
            return dayStart + 21600L; // 6 uur vanaf middernacht
        } else if (currentHour < 18L) {
            return dayStart + 43200L; // 12
        } else if (currentHour < 24L) {
            return dayStart + 64800L; // 18
        } else {
            return dayStart;
        }
    }

    public static long getMidnightTimestamp() {
        try {
            // Formats now with literal 00:00:00 time text and parses it back, which gives the
            // start of the current calendar day in seconds, or 0 if parsing fails.
            return Util.dateTimeSecondsFormat.parse(Util.midnightFormat.format(new Date())).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getOffsetTimestamp(int offset, long startSeconds) {
        // offset * startSeconds is computed in long because startSeconds is long. Offset 2 with
        // 86400 gives midnight + 172800, which is midnight two days later if no clock change falls
        // in between.
        return Util.getMidnightTimestamp() + offset * startSeconds;
    }

    public static String capitalize(String s) {
        if (s == null) return null;
        // Needs at least one character. The rest is lowercased, so "mAANDAG" becomes "Maandag".
        StringBuilder sb = new StringBuilder(s.substring(0, 1).toUpperCase(AppConfig.DEFAULT_LOCALE));
        sb.append(s.substring(1).toLowerCase(AppConfig.DEFAULT_LOCALE));
        return sb.toString();
    }

    public static String md5Hex(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() encodes with the platform's default charset.
            byte[] messageDigest = digest.digest(string.getBytes());

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1, 3));

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when no MD5 provider is available, and the result is then null.
        return null;
    }

    public static boolean removeFromParent(View v) {
        // Assumes that a present parent is a ViewGroup; a view without a parent returns false.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
            return true;
        }
        return false;
    }

    public static void addBulletList(ViewGroup viewGroup, String[] list, int contentFontSizePixels,
                                     int contentColor, Rect contentPadding, int bulletFontSizePixels,
                                     int bulletColor, Rect bulletPadding) {
        // Each non-null item becomes a horizontal row of a bullet TextView and a text TextView;
        // null items add nothing.
        for (String item : list) {
            if (item == null) continue;

            LinearLayout li = new LinearLayout(viewGroup.getContext());
            li.setOrientation(LinearLayout.HORIZONTAL);

            TextView bullet = new TextView(viewGroup.getContext());
            bullet.setText("\u2022"); // bullet character
            // A zero size, a zero color or null padding leaves the TextView default, so a color of
            // exactly 0 cannot be set this way.
            if (bulletFontSizePixels != 0) bullet.setTextSize(TypedValue.COMPLEX_UNIT_PX, bulletFontSizePixels);
            if (bulletColor != 0) bullet.setTextColor(bulletColor);
            if (bulletPadding != null)
                bullet.setPadding(bulletPadding.left, bulletPadding.top, bulletPadding.right, bulletPadding.bottom);

            li.addView(bullet);

            TextView tv = new TextView(viewGroup.getContext());
            tv.setText(item);
            if (contentFontSizePixels != 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSizePixels);
            if (contentColor != 0) tv.setTextColor(contentColor);
            if (contentPadding != null)
                tv.setPadding(contentPadding.left, contentPadding.top, contentPadding.right, contentPadding.bottom);

            li.addView(tv);

            viewGroup.addView(li);
        }
    }

    public static ImageButton createIconButton(Context context, int buttonStyleId, int drawableId, int color) {
        ImageButton imageButton = null;

        // A null context, or one without resources, returns null.
        Resources res = context == null ? null : context.getResources();
        if (res != null) {
            // buttonStyleId serves both as the wrapper's theme and as the default style attribute.
            imageButton = new ImageButton(new ContextThemeWrapper(context, buttonStyleId), null, buttonStyleId);
            imageButton.setScaleType(ImageView.ScaleType.CENTER);

            Drawable newIcon = context.getResources().getDrawable(drawableId);
            if (newIcon != null) {
                // newDrawable creates a separate Drawable from the constant state, and the filter
                // is then set on that new object.
                newIcon = newIcon.getConstantState().newDrawable();
                newIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                imageButton.setImageDrawable(newIcon);
            } else imageButton = null;
        }

        return imageButton;
    }

    public static ImageView createImageView(Context context, int imageViewId, int drawableId) {
        ImageView result = new ImageView(context);
        result.setId(imageViewId);
        result.setImageResource(drawableId);
        return result;
    }

    public static ImageView createTintedImageView(Context context, int imageViewId, int drawableId, int color) {
        ImageView result = createImageView(context, imageViewId, drawableId);
        // ImageView.setColorFilter(int) uses SRC_ATOP, which paints every visible pixel in the
        // color, unlike the MULTIPLY tint used elsewhere in this class.
        result.setColorFilter(color);
        return result;
    }

    public static int getVersionCode(Context context) {
        int result = 0;

        // Returns 0 for a null context, a missing package manager, or a package that is not found.
        if (context == null || context.getPackageManager() == null) return result;

        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    public static final String orQuestionMark(String s) {
        // Null or empty text becomes "?".
        if (s != null && s.length() > 0) return s;
        return "?";
    }

    public static String joinStrings(String[] strings) {
        return joinStringsWithNull(strings, false);
    }

    public static String joinStringsWithNull(String[] strings, boolean showNull) {
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (int i = 0; i < strings.length; i++) {
                // Elements are joined by commas without spaces. A null element appends "null", so
                // {"a", null} gives "a,null"; a null array gives "", or "[null]" when showNull is
                // true.
                if (i > 0) sb.append(',');
                sb.append(strings[i]);
            }
        } else if (showNull) sb.append("[null]");
        return sb.toString();
    }

    /**
     * Zet een tijdstip in seconden om naar <code>Date</code>.
     */
    public static Date toDate(long timeStampSeconds) {
        return new Date(timeStampSeconds * 1000L);
    }

    public static void showToast(Context context, String text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResourceToast(Context context, int textResourceId) {
        // Resolves the text here and reuses the String path; the duration variant below passes the
        // id to Toast.makeText instead.
        String text = context.getResources().getString(textResourceId);
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResourceToastWithDuration(Context context, int textResourceId, int duration) {
        Toast.makeText(context, textResourceId, duration).show();
    }

    public static void showToastWithDuration(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showIconToast(Context context, int drawableId, String text, boolean wide) {
        showIconToastWithDuration(context, drawableId, text, wide, Toast.LENGTH_SHORT);
    }

    public static void showIconToastWithDuration(Context context, int drawableId, String text, boolean wide, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // wide selects the horizontal layout and otherwise the vertical one. Either may lack the
        // text or icon view, and the null checks below allow that.
        View layout = inflater.inflate(wide ? R.layout.horizontal_toast_with_icon : R.layout.vertical_toast_with_icon, (android.view.ViewGroup) null);

        TextView textView = (TextView) layout.findViewById(R.id.textView);
        if (textView != null) textView.setText(text);

        ImageView imageView = (ImageView) layout.findViewById(R.id.iconView);
        if (imageView != null) imageView.setImageResource(drawableId);

        // A custom view is set instead of text, which is why this toast is built with new Toast
        // rather than makeText.
        toast.setView(layout);
        toast.show();
    }

    /**
     * Geeft de versienaam van de app, inclusief versiecode.
     */
    public static String getVersionString(Context context) {
        return getVersionString(context, VersionStringConfig.NAME_AND_CODE);
    }

    public static String[] splitByDelimiter(String delimStr) {
        // String.split reads the separator as a regular expression and drops trailing empty
        // strings; null input gives null.
        return delimStr == null ? null : delimStr.split(AppConfig.VALUE_SEPARATOR);
    }

    public static int parseIntOrDefault(String s, int defaultValue) {
        // Unlike parseIntOrFallback, null is checked up front and no stack trace is printed.
        if (s != null) {
            try {
                return Integer.valueOf(s);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String getVersionString(Context context, VersionStringConfig config) {
        // Stays "onbekende versie" when the package is not found and becomes null when
        // getPackageInfo returns null. With NAME_AND_CODE, name "2.3" and code 45 give "2.3 build
        // 45".
        String versionString = "onbekende versie";
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                switch (config) {
                    case NAME_AND_CODE:
                        versionString = packageInfo.versionName + " build " + packageInfo.versionCode;
                        break;
                    case CODE_ONLY:
                        versionString = String.valueOf(packageInfo.versionCode);
                        break;
                    case NAME_ONLY:
                        versionString = packageInfo.versionName;
                        break;
                    default:
                        versionString = null;
                        break;
                }
            } else versionString = null;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionString;
    }

    public static enum VersionStringConfig {
        NAME_AND_CODE,
        CODE_ONLY,
        NAME_ONLY
    }

    public static long parseDateTimeSeconds(String dateTime) {
        try {
            // A new formatter is made for each call, so this parse shares no state with the static
            // formatters. The text is read in the device's default time zone, and any parse
            // failure gives 0.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppConfig.DEFAULT_LOCALE);
            Date date = dateTimeFormat.parse(dateTime);
            return date != null ? date.getTime() / 1000 : 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static String formatClock(long timeStampSeconds) {
        // Uses the static timeFormat without the class lock, giving "HH:mm" in the default time
        // zone.
        return timeFormat.format(new Date(timeStampSeconds * 1000L));
    }

    public static float dpToPxFloat(Context context, float sizeInDp) {
        // applyDimension multiplies dp by the display density: 10 dp at density 2.0 gives 20.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float sizeInDp) {
        // Same conversion rounded to the nearest int: 10.5 dp at density 1.5 gives 15.75, then 16.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, context.getResources().getDisplayMetrics()));
    }

    public static float scaleByDensity(Context context, float sizePx) {
        // 1f forces float division. densityDpi 240 over 160 gives 1.5 where int division would
        // give 1, and a 10 px size at 480 dpi becomes 30.
        return sizePx * (1f * context.getResources().getDisplayMetrics().densityDpi / 160); // DEFAULT_DENSITY = 160;
    }

    public static Bundle getActivityExtras(Activity activity) {
        if (activity == null) return null;

        Intent intent = activity.getIntent();
        // A null activity or intent gives null; getExtras is also null when the intent has no
        // extras.
        return intent == null ? null : intent.getExtras();
    }

    public static int generateViewId() {
        // From API 17 the framework generator is used and the counter below is not touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }

        // compareAndSet succeeds only when no other thread moved the counter since get; otherwise
        // the loop retries. The old counter value is returned, and after 0x00FFFFFF has been
        // handed out the counter restarts at 1.
        while (true) {
            final int result = viewIdCounter.get();

            // aapt-resource bevat id's 16777216 en hoger
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // laag, maar minimaal 1 (niet 0) houden!
            if (viewIdCounter.compareAndSet(result, newValue)) return result;
        }
    }

    public static long getNowSeconds() {
        // Whole seconds since the epoch; the milliseconds are truncated.
        return Util.toSeconds(new Date());
    }

    public static long getDateSecondsForOffset(int dayOffset) {
        Date date = getDateForOffset(dayOffset);
        // A null date from getDateForOffset gives 0.
        return date != null ? date.getTime() / 1000 : 0;
    }

    public static Date getDateForOffset(int dayOffset) {
        // dateKey (yyyyMMdd) omzetten naar 06:00 uur op die dag
        String dateKey = getDateKeyForDays(dayOffset);
        // A key of any other length returns null. A key yyyyMMdd becomes "yyyy-MM-dd 06:00:00" and
        // is parsed in the default time zone.
        if (dateKey.length() == 8) {
            String dateStr = dateKey.substring(0, 4) + "-" + dateKey.substring(4, 6) + "-" + dateKey.substring(6, 8) + " 06:00:00";
            try {
                return Util.dateTimeSecondsFormatAlt.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Geeft de huidige datum, om 6:00 uur 'vanochtend' (tot 6 uur 's ochtends de dag ervoor).
     */
    public static Date getTodayDate() {
        return Util.getDateForOffset(0);
    }

    /**
     * Geeft de start van de week van de gedeelde Calendar, in seconden.
     */
    public static synchronized long getStartOfWeek() {
        // alles op 0 zetten
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        // Starts from whatever time the shared calendar last held from the previous helper call,
        // not from now. Setting DAY_OF_WEEK to getFirstDayOfWeek moves within that week, and which
        // day comes first follows the calendar's locale.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        return calendar.getTimeInMillis() / 1000;
    }

    public static int getYearFromSeconds(long seconds) {
        // Date.getYear returns the year minus 1900, so a timestamp in the year 2000 gives 100.
        return new Date(seconds * 1000L).getYear();
    }

    public static long toSeconds(Date date) {
        // Truncates the milliseconds toward zero.
        return date.getTime() / 1000L;
    }

    /**
     * Geeft de dagnaam (met index 0 voor zondag), lang of kort.
     */
    public static String getDayNameByIndex(int index, boolean longName) {
        // An out-of-range index gives an empty string, whereas getMonthName gives null.
        if (index < 0 || index >= 7) return "";
        return longName ? Util.longDayNames[index] : Util.shortDayNames[index];
    }

    public static long parseIsoTimestamp(String isoTimestamp, final boolean fixMySqlVariant) {
        // Parse ISO-timestamp, zoals "2016-08-25T11:08:00+02:00"; resultaat in seconden sinds epoch.
        // Als fixMySqlVariant true is, wordt een spatie op positie 10 vervangen door een T.

        if (isoTimestamp == null || isoTimestamp.isEmpty()) return 0L;

        try {
            String workString = isoTimestamp;
            // Index 10 is the first character after "yyyy-MM-dd". When the flag is set,
            // "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ss", which the ISO parser accepts.
            if (fixMySqlVariant && workString.length() > 10 && workString.substring(10, 11).equals(" ")) {
                workString = workString.substring(0, 10)
                        + "T" + workString.substring(11);
            }

            // dateOptionalTimeParser accepts a date alone, or a date with time and offset; text
            // without an offset is read in Joda's default zone.
            DateTime date = ISODateTimeFormat.dateOptionalTimeParser().parseDateTime(workString);
            long result = date.getMillis() / 1000;

            return result;
        } catch (IllegalArgumentException e) {
            // Joda signals unparseable text with IllegalArgumentException, and that yields 0, the
            // same value as null or empty input.
            return 0L;
        }
    }

    /**
     * Snapshot of screen width and height in dp plus orientation. Both constructors set all three
     * fields, so ORIENTATION_UNDEFINED is only the field's starting value.
     */
    public static class ScreenConfig {

        public int screenWidthDp;

        public int screenHeightDp;

        public int orientation = Configuration.ORIENTATION_UNDEFINED;

        public ScreenConfig(int screenWidthDp, int screenHeightDp, int orientation) {
            this.screenWidthDp = screenWidthDp;
            this.screenHeightDp = screenHeightDp;
            this.orientation = orientation;
        }

        public boolean isPortrait() {
            // ORIENTATION_LANDSCAPE and ORIENTATION_UNDEFINED both give false.
            return orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        /**
         * Copies the three int values, so later changes to the Configuration do not reach this
         * object.
         */
        public ScreenConfig(Configuration configCopy) {
            this(configCopy.screenWidthDp, configCopy.screenHeightDp, configCopy.orientation);
        }

    }

    public static class HttpHelper {

        /**
         * Runs the GET on the calling thread and waits for it. The response is neither read nor
         * returned, and any exception ends the call with no sign to the caller.
         */
        public static void sendGetRequest(final String url) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                if (AppConfig.DEBUG) {
                    new StringBuilder().append("[Network.doGetRequest] Requesting ").append(url);
                }
                httpClient.execute(httpGet);
            } catch (Exception e) {
            }
        }

    }

    public static class VodKeys {

        /**
         * vodId "42" and key "hd" give "vod_42_hd_url"; a null argument is appended as "null".
         */
        public static String vodUrlKey(String vodId, String key) {
            StringBuilder sb = new StringBuilder();
            sb.append("vod_").append(vodId).append("_").append(key).append("_url");
            return sb.toString();
        }

    }

    public static class ViewHelper {

        public static void bringToFrontCompat(View v) {
            v.bringToFront();
            // vóór API 19 zijn requestLayout en invalidate nodig om de nieuwe volgorde te tonen
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                v.requestLayout();
                v.postInvalidate();
            }
        }

        public static void fadeOut(final View view) {
            fadeOut(view, 0L, null);
        }

        /**
         * Returns early when the view is already INVISIBLE or GONE, and the callback does not run
         * in that case.
         */
        public static void fadeOut(final View view, final long startDelay, final Runnable callback) {
            int visibility = view.getVisibility();
            if (visibility == View.INVISIBLE || visibility == View.GONE) return;

            // From API 21 the circular reveal runs for 125 ms with the given delay; the alpha path
            // below takes 250 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularRevealHide(view, startDelay, callback);
                return;
            }

            // oude methode
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);

            animation.setStartOffset(startDelay);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The AlphaAnimation only changes drawing, so setting INVISIBLE here keeps the
                    // view hidden once the animation is removed; this happens before the callback
                    // runs.
                    view.setVisibility(View.INVISIBLE);

                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animation.setDuration(250);
            view.startAnimation(animation);
        }

        public static void fadeIn(final View view) {
            // No delay, and through the three-argument overload a 333 ms duration.
            fadeIn(view, 0L, null);
        }

        public static void fadeIn(final View view, final long startDelay, final long durationMillis, final Runnable callback) {
            // alleen animeren als View nog niet zichtbaar is
            if (view.getVisibility() == View.VISIBLE) return;

            // From API 21 durationMillis applies to the circular reveal. A view that is already
            // VISIBLE returns earlier without running the callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularRevealShow(view, startDelay, durationMillis, callback);
                return;
            }

            // oude methode
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setStartOffset(startDelay);
            alphaAnimation.setDuration(durationMillis);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is switched at the start of the animation, so the view stays
                    // hidden during startDelay.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (callback != null) callback.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            view.startAnimation(alphaAnimation);
        }

        public static void fadeIn(final View view, final long startDelay, final Runnable callback) {
            fadeIn(view, startDelay, 333L, callback);
        }

        public static int getColorCompat(Resources resources, int colorResourceId) {
            // Below API 23 the older overload without a theme is used; from 23 on, null is passed
            // as the theme.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? resources.getColor(colorResourceId) : resources.getColor(colorResourceId, null);
        }

        public static ColorStateList getColorStateListCompat(Resources resources, int resourceId) {
            // Same level split as getColorCompat, for color state lists.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? resources.getColorStateList(resourceId) : resources.getColorStateList(resourceId, null);
        }

        @SuppressLint("NewApi")
        public static void getDisplaySizeCompat(Display display, Point point) {
            // point is filled whenever both display and point are given.
            if (display != null && point != null) {
                display.getSize(point);
            }
        }

        public static Drawable getDrawableCompat(Resources resources, int drawableResourceId) {
            // Below API 21 the overload without a theme is used; from 21 on, null is passed as the
            // theme.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? resources.getDrawable(drawableResourceId) : resources.getDrawable(drawableResourceId, null);
        }

        public static NetworkInfo getMobileNetworkInfo(ConnectivityManager connMgr) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 every network is scanned and the first one of type MOBILE or
                // MOBILE_DUN is returned, or null when none matches or the list is null.
                Network[] versionNetworkList = connMgr.getAllNetworks();
                if (versionNetworkList != null) {
                    for (Network network : versionNetworkList) {
                        NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
                        if (networkInfo != null) {
                            int networkType = networkInfo.getType();
                            if (networkType == ConnectivityManager.TYPE_MOBILE || networkType == ConnectivityManager.TYPE_MOBILE_DUN) {
                                return networkInfo;
                            }
                        }
                    }
                }
                return null;
            }

            // Below API 21 MOBILE is looked up first, and MOBILE_DUN only when that gives null.
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo == null)
                networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);

            return networkInfo;
        }

        public static NinePatchDrawable getNinePatchDrawable(Resources resources, int resourceId) {
            // The cast throws ClassCastException when the resource is not a nine-patch.
            return (NinePatchDrawable) (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? resources.getDrawable(resourceId) : resources.getDrawable(resourceId, null));
        }

        public static NetworkInfo getWifiNetworkInfo(ConnectivityManager connMgr) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Same scan as getMobileNetworkInfo, for WIFI, WIMAX or ETHERNET; the first match
                // in the returned order wins.
                Network[] versionNetworkList = connMgr.getAllNetworks();
                if (versionNetworkList != null) {
                    for (Network network : versionNetworkList) {
                        NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
                        if (networkInfo != null) {
                            int networkType = networkInfo.getType();
                            if (networkType == ConnectivityManager.TYPE_WIFI
                                    || networkType == ConnectivityManager.TYPE_WIMAX || networkType == ConnectivityManager.TYPE_ETHERNET) {
                                return networkInfo;
                            }
                        }
                    }
                }
                return null;
            }

            // Below API 21 the lookups fall through WIFI, WIMAX and ETHERNET in that order.
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo == null) networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

            return networkInfo == null ? connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) : networkInfo;
        }

        public static boolean isNougatOrLater() {
            int apiInt = Build.VERSION.SDK_INT;
            // True on any level above 23, or on 23 when the release string is exactly "N".
            return apiInt > Build.VERSION_CODES.M || (apiInt == Build.VERSION_CODES.M && Build.VERSION.RELEASE.equals("N"));
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private static void circularRevealHide(final View view, long delay, final Runnable callback) {
            // A null or detached view returns without animating and without running the callback.
            if (view == null || !ViewCompat.isAttachedToWindow(view)) return;

            // The clip circle starts at a radius equal to the view width and shrinks to 0 around
            // the center.
            Animator anim = ViewAnimationUtils.createCircularReveal(view, // View
                    view.getWidth() / 2, // middenX
                    view.getHeight() / 2, // middenY
                    view.getWidth(), // start reveal; geheel vullen
                    0); // eind reveal, leegmaken

            anim.setStartDelay(delay);
            anim.setDuration(125);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is set INVISIBLE when the clip finishes, before the callback runs.
                    view.setVisibility(View.INVISIBLE);

                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            anim.start();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private static void circularRevealShow(final View view, final long startDelayMillis, long durationMillis,
                                               final Runnable callback) {
            // Same attached check as the hide path. The view is then set INVISIBLE so it stays
            // hidden during the start delay.
            if (view == null || !view.isAttachedToWindow()) return;

            view.setVisibility(View.INVISIBLE);

            // The end radius max(width, height) is always at least half the diagonal, so the
            // circle reaches the corners: a 200x100 view needs about 112 and gets 200.
            final Animator anim = ViewAnimationUtils.createCircularReveal(view, // View
                    view.getWidth() / 2, // middenX
                    view.getHeight() / 2, // middenY
                    0, // start reveal; volledig leeg
                    Math.max(view.getWidth(), view.getHeight())); // eind reveal

            anim.setStartDelay(startDelayMillis);
            anim.setDuration(durationMillis);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (callback != null) callback.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            anim.start();
        }

        @SuppressLint("NewApi")
        public static void removeGlobalLayoutListener(ViewTreeObserver viewTreeObserver,
                                                      ViewTreeObserver.OnGlobalLayoutListener listener) {
            // A dead observer is skipped, because ViewTreeObserver methods throw
            // IllegalStateException once it is no longer alive.
            if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                // From API 16 the renamed method is used; the older name is used below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeOnGlobalLayoutListener(listener);
                } else {
                    viewTreeObserver.removeGlobalOnLayoutListener(listener);
                }
            }
        }

        public static void setBackgroundCompat(View view, Drawable drawable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists from API 16; older levels use setBackgroundDrawable.
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }

        public static void setDrawablesRelativeCompat(TextView textView, int leftId, int topId,
                                                      int rightId, int bottomId) {
            // From API 17 left and right act as start and end and follow the layout direction.
            // Below that they map to left and right as given, and an id of 0 means no drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(leftId, topId, rightId, bottomId);
            } else {
                Resources res = textView.getContext().getResources();
                textView.setCompoundDrawablesWithIntrinsicBounds(leftId == 0 ? null : res.getDrawable(leftId),
                        topId == 0 ? null : res.getDrawable(topId), rightId == 0 ? null : res.getDrawable(rightId),
                        bottomId == 0 ? null : res.getDrawable(bottomId));
            }
        }

        public static void setElevationCompat(View view, float elevation) {
            // A null view is ignored.
            if (view == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setElevationLollipop(view, elevation);
            } else {
                setElevationLegacy(view, elevation);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private static void setElevationLollipop(View view, float elevation) {
            view.setElevation(elevation);
        }

        private static void setElevationLegacy(View view, float elevation) {
            ViewCompat.setElevation(view, elevation);
        }

        public static void setTextAppearanceCompat(TextView textView, Context context, int textAppearanceResId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the overload without a context is used; the context is only needed
                // below that level.
                textView.setTextAppearance(textAppearanceResId);
            } else {
                textView.setTextAppearance(context, textAppearanceResId);
            }
        }

        public static void setTransitionNameCompat(View summaryHeader, String transitionName) {
            // Below API 21 nothing is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                summaryHeader.setTransitionName(transitionName);
            }
        }

        public static class MotionEventHelper {

            public static MotionEvent obtainMotionEvent(int action, MotionEvent.PointerCoords[] coordsArray) {
                // Builds a single-pointer event. coordsArray must hold at least one entry, and the
                // pointer properties keep their defaults (id 0).
                int count = 1;
                MotionEvent.PointerProperties[] propsArray = new MotionEvent.PointerProperties[count];
                for (int i = 0; i < count; i++) {
                    propsArray[i] = new MotionEvent.PointerProperties();
                }

                // downTime and eventTime are 0, and meta state, button state, both precisions,
                // device id, edge flags, source and flags are all 0.
                return MotionEvent.obtain(0, 0, action, count, propsArray, coordsArray, 0, 0, 0, 0, 0, 0, 0, 0);
            }


        }

    }

    public static class TouchAreaHelper {

        public static void expandTouchArea(View bigView, int paddingX, int paddingY) {
            // Casts the parent to View; a view without a parent leaves everything unchanged.
            View parentView = (View) bigView.getParent();
            if (parentView != null) {
                applyTouchDelegate(parentView, bigView, paddingX, paddingY);
            }
        }

        public static void applyTouchDelegate(final View parentView, final View bigView,
                                              final int paddingX, final int paddingY) {
            // Nothing is applied when either view is null or both paddings are 0.
            if (parentView == null || bigView == null || (paddingX == 0 && paddingY == 0)) return;

            // Posting runs the code after pending layout, so getHitRect returns the laid-out
            // bounds in the parent's coordinates.
            bigView.post(new Runnable() {
                @Override
                public void run() {
                    Rect bigRect = new Rect();
                    bigView.getHitRect(bigRect);

                    // Each side grows by its padding: hit rect (10, 10, 50, 50) with paddingX 8
                    // and paddingY 4 becomes (2, 6, 58, 54).
                    bigRect.top -= paddingY;
                    bigRect.left -= paddingX;
                    bigRect.right += paddingX;
                    bigRect.bottom += paddingY;

                    // A view holds one TouchDelegate, so a second call for another child of the
                    // same parent replaces the first.
                    parentView.setTouchDelegate(new TouchDelegate(bigRect, bigView));
                }
            });
        }

    }
}
