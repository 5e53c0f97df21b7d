/*
 * Defines a fixed set of named avatars, each pairing a boarding drawable with a smaller avatar
 * drawable, and looks them up by name. values() lazily builds one shared array of all the static
 * avatars under a lock, and fromName scans that array in order for an exact name match.
 */
package app.boarding;

import nl.mirofen.android.lib.R;

/**
 * Boarding Avatar
 */
public class Avatar {

    /** Lock and cache for the array returned by values() */
    private static final Object lock = new Object();
    /**
     * Built on the first values() call and returned as the same instance afterwards, so any change
     * a caller makes to the returned array is seen by every later values() and fromName call.
     */
    private static Avatar[] valuesCache;

    public static Avatar CHILL = new Avatar("chill", R.drawable.boarding_avatar_chill, R.drawable.avatar_chill);
    public static Avatar ET = new Avatar("et", R.drawable.boarding_avatar_et, R.drawable.avatar_et);
    public static Avatar LOVE = new Avatar("love", R.drawable.boarding_avatar_love, R.drawable.avatar_love);
    public static Avatar SHERLOCK = new Avatar("sherlock", R.drawable.boarding_avatar_sherlock, R.drawable.avatar_sherlock);
    public static Avatar CHIME = new Avatar("chime", R.drawable.boarding_avatar_chime, R.drawable.avatar_chime);
    public static Avatar CRANE = new Avatar("crane", R.drawable.boarding_avatar_crane, R.drawable.avatar_crane);
    public static Avatar GREET = new Avatar("greet", R.drawable.boarding_avatar_greet, R.drawable.avatar_greet);
    public static Avatar IPAD = new Avatar("ipad", R.drawable.boarding_avatar_ipad, R.drawable.avatar_ipad);
    public static Avatar MIC = new Avatar("mic", R.drawable.boarding_avatar_mic, R.drawable.avatar_mic);
    public static Avatar OOPS = new Avatar("oops", R.drawable.boarding_avatar_oops, R.drawable.avatar_oops);
    public static Avatar PEEK = new Avatar("peek", R.drawable.boarding_avatar_peek, R.drawable.avatar_peek);
    public static Avatar SHY = new Avatar("shy", R.drawable.boarding_avatar_shy, R.drawable.avatar_shy);
    public static Avatar SURPRISE = new Avatar("surprise", R.drawable.boarding_avatar_surprise, R.drawable.avatar_surprise);
    public static Avatar THUMB_UP = new Avatar("thumbUp", R.drawable.boarding_avatar_thumbup, R.drawable.avatar_thumbup);
    /**
     * The four pointing avatars keep their own names but reuse the thumbup drawables, so they draw
     * exactly like THUMB_UP.
     */
    public static Avatar POINT_UP = new Avatar("pointUp", R.drawable.boarding_avatar_thumbup, R.drawable.avatar_thumbup);
    public static Avatar POINT_DOWN = new Avatar("pointDown", R.drawable.boarding_avatar_thumbup, R.drawable.avatar_thumbup);
    public static Avatar POINT_LEFT = new Avatar("pointLeft", R.drawable.boarding_avatar_thumbup, R.drawable.avatar_thumbup);
    public static Avatar POINT_RIGHT = new Avatar("pointRight", R.drawable.boarding_avatar_thumbup, R.drawable.avatar_thumbup);

    public String name;
    public int boardingResId;
    public int avatarResId;

    /**
     * returns all possible values for avatar
     *
     * @return all avatars
     */
    public static Avatar[] values() {
        // Holding the lock makes the null check and the assignment one step, so concurrent first
        // calls cannot build two different arrays.
        synchronized (lock) {
            if (valuesCache == null) {
                // The array captures whatever the static fields hold at the first call, and this
                // order is the order fromName searches.
                valuesCache = new Avatar[]{CHILL, ET, LOVE, SHERLOCK, CHIME, CRANE, GREET, IPAD, MIC, OOPS, PEEK, SHY, SURPRISE, THUMB_UP, POINT_UP, POINT_DOWN, POINT_LEFT, POINT_RIGHT};
            }
            return valuesCache;
        }
    }

    /**
     * gives the avatar for a name
     *
     * @param avatarName - name of avatar
     * @return the matching avatar, or null if none matches
     */
    public static Avatar fromName(String avatarName) {
        for (Avatar avatar : Avatar.values()) {
            // The match is case-sensitive, e.g. "thumbUp" finds THUMB_UP but "thumbup" falls
            // through to null; a null avatarName also ends in null because equals(null) is false.
            if (avatar.name.equals(avatarName)) {
                return avatar;
            }
        }
        return null;
    }

    /**
     * @param name          name of avatar
     * @param resId         the boarding drawable resource
     * @param smallavatarid the avatar drawable resource
     */
    public Avatar(String name, int resId, int smallavatarid) {
        this.name = name;
        this.boardingResId = resId;
        this.avatarResId = smallavatarid;
    }

}
