/*
 * Names for the app's stored data: MY_PREFERENCES and SAVED_PLAYLISTS name the two
 * SharedPreferences files used by StaticMethods, and the other values are keys inside them.
 */
package alnerix.ru.justplayer.Static;

public class StaticValues {
    public static final String APP_NAME        = "JustPlayer";

    public static final String PLAYLIST        = "playlist";
    public static final String FAV_LIST        = "favorite";
    public static final String FAV_PLAYLIST    = "fav_playlist";
    /**
     * In this file, the keys are generated playlist ids rather than fixed names.
     */
    public static final String SAVED_PLAYLISTS = "myPlaylists";
    public static final String MY_PREFERENCES  = "myPreferences";
    public static final String IDS_PLAYLIST    = "ids";
    public static final String CURRENT_ID      = "current_id";
    public static final String MEMORY_URL      = "memory_url";
    public static final String MEMORY_URL8      = "memory_url8";
    public static final String ADS_INTERSTITIAL= "ads_interstitial";
}
