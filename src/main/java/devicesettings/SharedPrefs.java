/*
 * Keeps app settings in one private SharedPreferences file named by PREFERENCES: an intro-muted
 * flag, a saved location with its accuracy and save time, and a latest post group key. Every read
 * goes through getPreferences, and every write goes through a put helper that opens its own editor
 * and commits at once, so the value is on disk when the call returns. clearPreferences empties
 * that whole file, after which each getter falls back to its default.
 */
package devicesettings;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    public static final String PREFERENCES = "preferences";

    private static final String INTRO_MUTED = "intro_muted";

    public static void setIntroMuted(final Context context, final boolean muted) {
        putBoolean(context, INTRO_MUTED, muted);
    }

    /**
     * Returns false until setIntroMuted has stored a value, and again after clearPreferences.
     */
    public static boolean isIntroMuted(final Context context) {
        return getPreferences(context).getBoolean(INTRO_MUTED, false);
    }

    private static final String LOCATION_LATITUDE = "location_latitude";
    private static final String LOCATION_LONGITUDE = "location_longitude";
    private static final String LOCATION_ACCURACY = "location_accuracy";
    private static final String LOCATION_UPDATE_TIME = "location_update_time";

    /**
     * The four values go in four separate commits, update time first, so a reader between commits
     * can see the new time beside the old coordinates.
     */
    public static void saveLocation(final Context context, final double latitude, final double longitude, final float accuracy) {
        putLong(context, LOCATION_UPDATE_TIME, System.currentTimeMillis());
        // Because putDouble stores raw long bits, reading this back takes getLong followed by
        // Double.longBitsToDouble.
        putDouble(context, LOCATION_LONGITUDE, longitude);
        putDouble(context, LOCATION_LATITUDE, latitude);
        putFloat(context, LOCATION_ACCURACY, accuracy);
    }

    public static long getLocationUpdateTime(final Context context) {
        // A result of 0 means no location has been saved, or the file was cleared since.
        return getPreferences(context).getLong(LOCATION_UPDATE_TIME, 0l);
    }

    public static float getLocationAccuracy(final Context context) {
        return getPreferences(context).getFloat(LOCATION_ACCURACY, 0f);
    }

    private static final String LATEST_POST_GROUP_KEY = "latest_post_group_key";

    public static void setLatestPostGroupKey(final Context context, final String latestPostGroupKey) {
        putString(context, LATEST_POST_GROUP_KEY, latestPostGroupKey);
    }

    public static String getLatestPostGroupKey(final Context context) {
        // Returns null when no key has been stored.
        return getPreferences(context).getString(LATEST_POST_GROUP_KEY, null);
    }

    public static void clearPreferences(final Context context) {
        SharedPrefs.getPreferences(context).edit().clear().commit();
    }

    public static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences(SharedPrefs.PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void putFloat(final Context context, final String key, final float value) {
        getPreferences(context).edit().putFloat(key, value).commit();
    }

    public static void putLong(final Context context, final String key, final long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    // doubles are stored as their raw long bits
    public static void putDouble(final Context context, final String key, final double value) {
        getPreferences(context).edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public static void putString(final Context context, final String key, final String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
