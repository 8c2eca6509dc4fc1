/*
 * Static helpers that read and write app flags and small values in a single private
 * SharedPreferences file named "preferences". Every setter goes through putBoolean, putString or
 * putLong, each of which opens an editor and calls commit. commit writes synchronously, so each
 * write finishes before the call returns and blocks the calling thread. Getters supply a default
 * when a key is absent. The stream state is stored together with a timestamp and is removed on
 * read once it is more than an hour old.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto;

public class AppPrefs {

    public static void setEula(Context context, boolean eula) {
        putBoolean(context, "eula", eula);
    }

    public static boolean getFirstLogin(Context context) {
        return getPreferences(context).getBoolean("firstLogin", false);
    }

    public static void setFirstLogin(Context context, boolean firstLogin) {
        putBoolean(context, "firstLogin", firstLogin);
    }

    public static String getLatestPostGroupKey(Context context) {
        // Returns null until a group key has been saved.
        return getPreferences(context).getString("latest_post_group_key", null);
    }

    public static void setLatestPostGroupKey(Context context, String groupKey) {
        putString(context, "latest_post_group_key", groupKey);
    }

    public static void setLiveStreamUrl(Context context, String liveStreamUrl) {
        putString(context, "liveStreamUrl", liveStreamUrl);
    }

    public static boolean getWelcomeScreen(Context context) {
        // Defaults to true, so the welcome screen counts as pending until the key is written.
        return getPreferences(context).getBoolean("welcomeScreen", true);
    }

    public static long getLastDeprecationWarningTime(Context context) {
        // The default of 0 means no warning has been recorded, and any comparison with the current
        // time then shows a very large gap.
        return getPreferences(context).getLong("last_deprecation_warning_time", 0);
    }

    public static void recordLastDeprecationWarningTime(Context context) {
        // Stores wall-clock milliseconds, so changing the device clock shifts any interval
        // measured from this value.
        putLong(context, "last_deprecation_warning_time", System.currentTimeMillis());
    }


    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static void clearPreferences(Context context) {
        // Removes every key in the file, including the eula flag and the stream state with its
        // timestamp.
        getPreferences(context).edit().clear().commit();
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getRedBannerClosedStreamId(Context context) {
        return getPreferences(context).getString("red_banner_closed_stream_id", null);
    }

    public static void setRedBannerClosedStreamId(Context context, String id) {
        putString(context, "red_banner_closed_stream_id", id);
    }

    public static String getStreamState(Context context) {
        // the saved state expires after 1 hour
        long savedTimestamp = getPreferences(context).getLong("stream_state_timestamp", 0);
        // The limit is 1000*60*60 = 3,600,000 ms. For example, a state saved at t and read at
        // t+3,600,001 ms is removed, and the call returns OFF. A timestamp that was never saved
        // reads as 0, so the elapsed time is always over the limit.
        if (System.currentTimeMillis() - savedTimestamp > 1000 * 60 * 60) {
            getPreferences(context).edit().remove("stream_state").commit();
        }

        // defaults to OFF when no state is saved
        return getPreferences(context).getString("stream_state", LiveStreamStateDto.OFF.name());
    }

    public static void setStreamState(Context context, String state) {
        putString(context, "stream_state", state);
        // getStreamState measures the one-hour expiry from this timestamp, which is committed
        // separately, after the state itself.
        putLong(context, "stream_state_timestamp", System.currentTimeMillis());
    }
}
