/*
 * Static helpers for the player's persistence, for playlist parsing and for one list layout step.
 * Storage uses two SharedPreferences files. MY_PREFERENCES holds the Gson-serialized playlist
 * list, the default favourites list, named favourite lists under their own names, the list of
 * those names, the current favourite list id, the last copied URL and an ads flag. SAVED_PLAYLISTS
 * holds each parsed playlist's group-to-channels map under its generated id. Lists and maps are
 * always written whole, so callers load, change and save back, and loadCurrentId decides whether
 * favourite writes go to the default list or to a named one.
 */
package alnerix.ru.justplayer.Static;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Data.Playlist;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static alnerix.ru.justplayer.Static.StaticValues.ADS_INTERSTITIAL;
import static alnerix.ru.justplayer.Static.StaticValues.CURRENT_ID;
import static alnerix.ru.justplayer.Static.StaticValues.FAV_LIST;
import static alnerix.ru.justplayer.Static.StaticValues.FAV_PLAYLIST;
import static alnerix.ru.justplayer.Static.StaticValues.MEMORY_URL;
import static alnerix.ru.justplayer.Static.StaticValues.MY_PREFERENCES;
import static alnerix.ru.justplayer.Static.StaticValues.PLAYLIST;
import static alnerix.ru.justplayer.Static.StaticValues.SAVED_PLAYLISTS;

public class StaticMethods {

    /**
     * Parses M3U text into a map from group name to channels in file order, using gr for entries
     * that name no group. #EXTINF sets the pending name and possibly the group, #EXTGRP sets the
     * pending group, and any other line containing # is skipped. Each line without # is a link
     * that emits one Channel from the pending values and then resets name to null and group to gr.
     * A link with no directive before it therefore gets a null name, and empty content yields an
     * empty map.
     */
    public static HashMap<String, List<Channel>> parsePlaylist(String content, String gr){
        HashMap<String, List<Channel>> channels = new HashMap<>();

        String link = null;
        String name = null;
        String group= gr;


        int   pos;
        pos   = 0;
        String[] playlist = content.split("\n");

        // A #EXTM3U header on the first line is skipped.
        if (playlist[0].contains("#EXTM3U"))
            pos = 1;

        for (int i = pos; i < playlist.length; i++){
            if (playlist[i].length() > 0){
                if (playlist[i].contains("#")){
                    if (playlist[i].contains("#EXTINF")|playlist[i].contains("#EXTGRP")){
                        if (playlist[i].contains("#EXTINF")){
                            name = "";
                            try {
                                // Example: `#EXTINF:-1 group-title="News",Chan A` splits on commas
                                // into `#EXTINF:-1 group-title="News"` and `Chan A`. Splitting the
                                // first part on quotes gives `#EXTINF:-1 group-title=` and `News`,
                                // so group becomes News and name becomes Chan A. Only the text
                                // between the first and second comma becomes the name, and a line
                                // with no comma throws here, leaving the name empty.
                                String[] splitlinks = playlist[i].split(",");
                                if (splitlinks[0].contains("group-title")){
                                    String[] splitgroup = splitlinks[0].split("\"");
                                    for (int g = 0; g < splitgroup.length; g++){
                                        if (splitgroup[g].contains("group-title")) {
                                            // The group is the quoted piece right after the one
                                            // holding group-title; if no piece follows, the group
                                            // keeps its earlier value.
                                            g += 1;
                                            if (g < splitgroup.length)
                                                group = splitgroup[g];
                                            break;
                                        }
                                    }
                                }
                                String titleName = splitlinks[1];
                                name = titleName;
                            }catch (Exception e){
                            }
                        }
                        else if (playlist[i].contains("#EXTGRP")){
                            group = "";
                            try {
                                // Takes the text after the first colon, so `#EXTGRP:Sport` gives
                                // Sport. A second colon cuts the group short, and a line with no
                                // colon leaves the group empty.
                                String[] splitlinks = playlist[i].split(":");
                                String glink = splitlinks[1];
                                group = glink;
                            }catch (Exception e){
                            }
                        }
                    }
                }
                else {
                    link = playlist[i];
                }

                // link is set only by a line without #, so exactly one channel is emitted per link
                // line.
                if (link != null){
                    if (channels.get(group) != null) {
                        channels.get(group).add(new Channel(name, link, group, null));
                    }
                    else {
                        // The first channel of a group creates that group's list.
                        channels.put(group, new ArrayList<Channel>());
                        channels.get(group).add(new Channel(name, link, group, null));
                    }
                    link = null;
                    group = gr;
                    name = null;
                }
            }
        }
        return channels;
    }

    /**
     * Loads the stored playlist list, removes the entry at pos and writes the rest back. Nothing
     * happens when no list is stored, and a pos outside the list throws IndexOutOfBoundsException.
     */
    public static void delPlaylistFromPosition(Context context, int pos){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(PLAYLIST, null);
        if (json != null){
            List<Playlist> playlists = new Gson().fromJson(json, new TypeToken<List<Playlist>>(){}.getType());
            playlists.remove(pos);
            savePlayLists(context, playlists);
        }
    }

    /**
     * Replaces the whole stored playlist list with playlists.
     */
    public static void savePlayLists(Context context, List<Playlist> playlists){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(playlists);

        editor.putString(PLAYLIST, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing has been stored.
     */
    public static List<Playlist> getPlaylists(SharedPreferences sharedPreferences){
        List<Playlist> playlist = null;

        String json = sharedPreferences.getString(PLAYLIST, null);

        if (json != null){
            Gson gson = new Gson();
            playlist = gson.fromJson(json, new TypeToken<List<Playlist>>(){}.getType());
        }

        return playlist;
    }

    /**
     * Stores a parsed channel map in SAVED_PLAYLISTS under id, replacing any earlier map with that
     * id; loadPlayListFromId reads it back.
     */
    public static void saveLastPlaylist(Context context, HashMap<String, List<Channel>> lastChannelList, String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SAVED_PLAYLISTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(lastChannelList);

        editor.putString(id, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns null when no map is stored under id.
     */
    public static HashMap<String, List<Channel>> loadPlayListFromId(Context context, String id){
        HashMap<String, List<Channel>> channels = null;

        SharedPreferences sharedPreferences = context.getSharedPreferences(SAVED_PLAYLISTS, Context.MODE_PRIVATE);

        String json = sharedPreferences.getString(id, null);

        if (json != null){
            Gson gson = new Gson();
            channels = gson.fromJson(json, new TypeToken<HashMap<String, List<Channel>>>(){}.getType());
            return channels;
        }
        else {
            return null;
        }
    }

    /**
     * Builds the id from the title with all spaces removed, followed by the current year, month,
     * day, hour, minute and second. These are joined with no separators or zero padding, and the
     * month is Calendar's zero-based index. For the title "My List", the id starts with "MyList".
     */
    public static String generateId(String title){
        String id = "";

        Calendar c = Calendar.getInstance();
        int month  = c.get(Calendar.MONTH);
        int year   = c.get(Calendar.YEAR);
        int day    = c.get(Calendar.DAY_OF_MONTH);
        int hour   = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int sec    = c.get(Calendar.SECOND);

        title = title.replaceAll(" ", "");

        id = title+year+month+day+hour+minute+sec;

        return id;
    }

    /**
     * Reads the default favourites list stored under FAV_LIST, returning null when none is stored.
     */
    public static List<Channel> loadChannelFav(SharedPreferences sharedPreferences){
        List<Channel> channels = null;

        String json = sharedPreferences.getString(FAV_LIST, null);

        if (json != null){
            Gson gson = new Gson();
            channels = gson.fromJson(json, new TypeToken<List<Channel>>(){}.getType());
        }
        return channels;
    }

    /**
     * Appends a new Channel to the favourite list chosen by the stored current id, creating that
     * list when it is absent. With no current id, the channel goes to the default FAV_LIST list
     * instead. Duplicates are not checked, so adding the same channel twice stores it twice.
     */
    public static void addChannelFav(Context context, String url, String name, String group, String icon){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        String currentId = StaticMethods.loadCurrentId(context);
        Channel channel = new Channel(name, url, group, icon);
        if (currentId != null){
            List<Channel> channels = StaticMethods.loadingFavListFromId(context, currentId);
            if (channels == null) {
                channels = new ArrayList<>();
            }

            channels.add(channel);
            StaticMethods.updateFavPlaylist(context, channels, currentId);
        }
        else {
            List<Channel> channels = StaticMethods.loadChannelFav(sharedPreferences);

            if (channels == null) {
                channels = new ArrayList<>();
            }

            channels.add(channel);
            StaticMethods.saveChannelFav(context, channels);
        }
    }

    /**
     * Same as addChannelFav, but the target list is given by id instead of the stored current id.
     */
    public static void addChannelFavFromId(Context context, Channel channel, String id){
        List<Channel> channels = StaticMethods.loadingFavListFromId(context, id);
        if (channels == null) {
            channels = new ArrayList<>();
        }
        channels.add(channel);
        StaticMethods.updateFavPlaylist(context, channels, id);
    }

    public static void saveChannelFav(Context context, List<Channel> channels){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(channels);

        editor.putString(FAV_LIST, json);
        editor.apply();
        editor.commit();
    }

    /**
     * A null id selects the default list, and any other id selects the named list stored under it.
     * A missing list is left alone, and a position outside the list makes remove throw.
     */
    public static void delChannelFav(Context context, int position, String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        if (id == null){
            List<Channel> channels = loadChannelFav(sharedPreferences);
            if (channels != null) {
                channels.remove(position);
                saveChannelFav(context, channels);
            }
        }
        else {
            List<Channel> channels = loadingFavListFromId(context, id);
            if (channels != null) {
                channels.remove(position);
                updateFavPlaylist(context, channels, id);
            }
        }
    }

    /**
     * Compares with exact, case-sensitive equals against the stored names; returns true when no
     * names are stored.
     */
    public static boolean checkPlaylistNameAvailable(Context context, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        List<String> names = loadPlaylistNames(sharedPreferences);
        if (names != null){
            for(int i = 0; i < names.size(); i++){
                if (names.get(i).equals(name)){
                    return false;
                }
            }
            return true;
        }
        else {
            return true;
        }
    }

    /**
     * Returns null both when no names are stored and when the stored list is empty, so callers
     * need only the null check.
     */
    public static List<String> loadPlaylistNames(SharedPreferences sharedPreferences){
        List<String> names = null;

        String json = sharedPreferences.getString(FAV_PLAYLIST, null);

        if (json != null){
            Gson gson = new Gson();
            names = gson.fromJson(json, new TypeToken<List<String>>(){}.getType());
            if (names.size() > 0) {
                return names;
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * Overwrites the list stored under name, which is the list's key, without touching the name
     * list.
     */
    private static void updateFavPlaylist(Context context, List<Channel> channels, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(channels);

        editor.putString(name, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Stores channels under name and appends name to the FAV_PLAYLIST name list in the same edit.
     * The name is appended even if it is already present; checkPlaylistNameAvailable is how a
     * caller tests that beforehand.
     */
    public static void saveFavPlaylist(Context context, List<Channel> channels, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        List<String> names = StaticMethods.loadPlaylistNames(sharedPreferences);
        if (names == null){
            names = new ArrayList<>();
        }
        names.add(name);

        Gson gson = new Gson();
        String json = gson.toJson(channels);
        String json2= gson.toJson(names);

        editor.putString(name, json);
        editor.putString(FAV_PLAYLIST, json2);
        editor.apply();
        editor.commit();
    }

    /**
     * Same write as updateFavPlaylist, available to callers that change an existing list and must
     * not add its name again.
     */
    public static void saveFavPlaylistUpd(Context context, List<Channel> channels, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(channels);

        editor.putString(name, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Passing null to putString removes the key, so the list's channels are deleted while its
     * entry in the name list stays.
     */
    public static void delFavPlaylist(Context context, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, null);
        editor.apply();
        editor.commit();
    }

    /**
     * Reads a named favourite list from MY_PREFERENCES by its key, returning null when it is
     * absent.
     */
    public static List<Channel> loadingFavListFromId(Context context, String id){
        List<Channel> channels = null;

        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        String json = sharedPreferences.getString(id, null);

        if (json != null){
            Gson gson = new Gson();
            channels = gson.fromJson(json, new TypeToken<List<Channel>>(){}.getType());
            return channels;
        }
        else {
            return null;
        }
    }

    /**
     * Sizes a ListView to show all rows at once by measuring each row and adding the dividers. For
     * example, three rows measured at 100 px each with a 2 px divider give 300 + 2 × 2 = 304 px.
     * Without an adapter, the list is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        int itemWidth = listView.getWidth();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter can reuse
            // it while measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(widthSpec, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

        listView.requestLayout();
    }

    /**
     * Replaces the whole stored name list with names.
     */
    public static void upDatePlaylistNames(SharedPreferences sharedPreferences, List<String> names){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(names);

        editor.putString(FAV_PLAYLIST, json);
        editor.apply();
        editor.commit();
    }

    /**
     * Removes the named list at position from both its own key and the name list in a single edit.
     * Returns false instead of throwing when no names are stored or the position is out of range.
     */
    public static boolean delOnPlaylistFav(Context context, int position){
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            List<String> playlistNames = loadPlaylistNames(sharedPreferences);
            String playlist_name = playlistNames.get(position);
            editor.remove(playlist_name);
            playlistNames.remove(position);
            editor.putString(FAV_PLAYLIST, new Gson().toJson(playlistNames));
            editor.apply();
            editor.commit();
            Log.e("logos", "true");
            return true;
        }
        catch (Exception e){
            Log.e("logos", "false");
            return false;
        }
    }

    /**
     * Returns the stored list name at position; throws when no names are stored or the position is
     * out of range.
     */
    public static String getFavListFromPosition(Context context, int position){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        List<String> lists = loadPlaylistNames(sharedPreferences);
        return lists.get(position);
    }

    /**
     * The stored current id selects which named favourite list addChannelFav writes to.
     */
    public static void saveCurrentId(Context context, String id){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CURRENT_ID, id);
        editor.apply();
        editor.commit();
    }

    public static String loadCurrentId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CURRENT_ID, null);
    }

    /**
     * Keeps the most recent link copied from the web page so getMemoryUrl can read it back.
     */
    public static void setMemoryUrl(Context context, String link){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MEMORY_URL, link);
        editor.apply();
        editor.commit();
    }

    public static String getMemoryUrl(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(MEMORY_URL, "");
    }

    public static void setAds(Context context, boolean ads){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ADS_INTERSTITIAL, ads);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns false when the flag was never set.
     */
    public static boolean getAds(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(ADS_INTERSTITIAL, false);
    }
}
