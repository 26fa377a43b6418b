/*
 * Drives the playlist screens of MainActivity the way a user does: through the add dialog, a row's
 * refresh, edit and delete buttons, and a long-press drag. Each result is checked both in the
 * list's adapter and in what StaticMethods reads back from the "myPreferences" shared preferences.
 * Most cases begin with addServed, which puts the M3U text under /list.m3u, starts the activity,
 * adds the playlist and waits for its row, so later steps rely on that one stored playlist. The
 * last tests call the underlying rules directly: parsePlaylist, the downloader's callbacks, and
 * the pages and titles of ViewPagePlaylistAdapter.
 */
package alnerix.ru.justplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import alnerix.ru.justplayer.Adapters.ViewPagePlaylistAdapter;
import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Data.ListOfChannel;
import alnerix.ru.justplayer.Data.Playlist;
import alnerix.ru.justplayer.Download.DownloadedPlaylistFromURL;
import alnerix.ru.justplayer.Fragments.FragmentAll;
import alnerix.ru.justplayer.Fragments.FragmentPlaylist;
import alnerix.ru.justplayer.Static.StaticMethods;
import alnerix.ru.justplayer.Static.TimeClass;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Playlists on the All tab, and the rules they rest on. */
public class PlaylistsTest extends AppTest {
    /**
     * Three channels in three different groups: First is grouped through group-title "News",
     * Second through an #EXTGRP line "Sports", and Third has neither, so the open test expects it
     * under "No group".
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 group-title=\"News\",First\nhttp://127.0.0.1/first.m3u8\n"
            + "#EXTINF:-1,Second\n#EXTGRP:Sports\nhttp://127.0.0.1/second.m3u8\n"
            + "#EXTINF:-1,Third\nhttp://127.0.0.1/third.m3u8\n";

    /**
     * Looked up anew on each call rather than cached, so tests that call start() again reach the
     * fragment that is then in place.
     */
    private FragmentAll all() {
        return fragment(fragmentMain().getChildFragmentManager(), FragmentAll.class);
    }

    private ListView list() {
        return all().getView().findViewById(R.id.listPlayListsAll);
    }

    /**
     * Reads the same preferences file through the same StaticMethods reader the app uses. The
     * failed-download test expects null here when nothing was ever saved, while the delete test
     * expects an empty list after a removal.
     */
    private List<Playlist> stored() {
        return StaticMethods.getPlaylists(activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE));
    }

    /** Adding a playlist as a user does it: the add button, the dialog's fields and its add button. */
    private void addPlaylist(String url, String name) {
        click(all().getView().findViewById(R.id.add_button));
        Dialog dialog = dialog();
        type(dialog, R.id.dialog_add_playlist_editplaylist_url, url);
        type(dialog, R.id.dialog_add_playlist_editplaylist_name, name);
        // Returns right after the dialog's add click without waiting; callers wait with waitFor
        // for the download's outcome.
        click(dialog.findViewById(R.id.dialog_add_playlist_button));
    }

    private String addServed(String name) throws Exception {
        // The body is registered in served after serve() gives the base address and before
        // start(), so it is in place when the dialog triggers the download. The full URL is
        // returned so callers can compare it with the row and the edit dialog.
        String url = serve() + "/list.m3u";
        served.put("/list.m3u", new Object[]{200, M3U});
        start();
        addPlaylist(url, name);
        // Waiting for exactly one row assumes the list starts empty in each test.
        waitFor("the new row", () -> list().getAdapter().getCount() == 1);
        return url;
    }

    @Test
    public void addPlaylistDownloadsParsesSavesAndShowsIt() throws Exception {
        String url = addServed("My list");
        View row = row(list(), 0);
        assertEquals("My list", text(row, R.id.playlistName));
        assertEquals(url, text(row, R.id.playlistUrl));
        // "Updated: " is 9 characters and a dd.MM.yyyy date is 10, so substring(0, 19) compares
        // the prefix and date only and drops whatever follows on the row.
        assertEquals("Updated: " + TimeClass.getCurrentDate("dd.MM.yyyy"), text(row, R.id.playlistLastUpdate).substring(0, 19));
        // The help container is hidden once a playlist row exists.
        assertEquals(View.GONE, all().getView().findViewById(R.id.container_help).getVisibility());
        Playlist saved = stored().get(0);
        assertEquals("My list", saved.getPlaylistName());
        // count adds up the sizes of all groups, so the three channels are counted whichever
        // groups they landed in.
        assertEquals(3, count(StaticMethods.loadPlayListFromId(activity, saved.getIdPlaylist())));
    }

    @Test
    public void addPlaylistThatCannotBeDownloadedShowsSorryAndSavesNothing() throws Exception {
        // Nothing is registered for /missing.m3u; the wait's label expects the server to answer
        // 404.
        String base = serve();
        start();
        addPlaylist(base + "/missing.m3u", "Missing");
        waitFor("the 404 snackbar", () -> "Sorry, the playlist could not be downloaded".equals(snackbar()));
        int port;
        // Binding port 0 lets the system choose a free port, and the try block closes the socket,
        // so the port is left with no listener and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start();
        addPlaylist("127.0.0.1:" + port + "/list.m3u", "Closed");
        waitFor("the refused snackbar", () -> "Sorry, the playlist could not be downloaded".equals(snackbar()));
        // Neither failed attempt saved anything, so the stored playlists read back as null.
        assertNull(stored());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void openPlaylistShowsAllChannelsAndOneTabPerGroup() throws Exception {
        addServed("Groups");
        clickRow(list(), 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playlistFragmentContainer).getVisibility());
        View screen = fragment(activity.getSupportFragmentManager(), FragmentPlaylist.class).getView();
        TabLayout tabs = screen.findViewById(R.id.sliding_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The first tab always counts every channel, here 3.
        assertEquals("All channels (3)", titles.get(0));
        // The group tabs are sorted before comparing, so the check does not depend on the order
        // the groups come out in; the channel without a group has its own "No group" tab.
        assertEquals(Arrays.asList("News (1)", "No group (1)", "Sports (1)"), sorted(titles.subList(1, 4)));
        ListView channels = screen.findViewById(R.id.channelList);
        // Row 0 of the all-channels list is Third, the last channel in the file.
        assertEquals("Third", text(row(channels, 0), R.id.channelName));
        assertEquals("http://127.0.0.1/third.m3u8", text(row(channels, 0), R.id.channelUrl));
        assertEquals(3, channels.getAdapter().getCount());
    }

    @Test
    public void refreshDownloadsAgainAndReplacesTheChannels() throws Exception {
        addServed("Refreshed");
        List<Playlist> playlists = stored();
        // The date is backdated and written back with savePlayLists, so the later check can see
        // the refresh replace it.
        playlists.get(0).setLastUpdate("01.01.2000 00:00");
        StaticMethods.savePlayLists(activity, playlists);
        // The new body holds one channel without a group. start() runs again after the change so
        // the activity shows the backdated row.
        served.put("/list.m3u", new Object[]{200, "#EXTM3U\n#EXTINF:-1,Only\nhttp://127.0.0.1/only.ts\n"});
        start();
        click(row(list(), 0).findViewById(R.id.image_ref));
        // The refresh asks for confirmation through a dialog whose yes button has the delete
        // dialog's id.
        click(dialog().findViewById(R.id.dialog_del_playlist_button_yes));
        waitFor("the update snackbar", () -> "Playlist updated".equals(snackbar()));
        HashMap<String, List<Channel>> channels = StaticMethods.loadPlayListFromId(activity, playlists.get(0).getIdPlaylist());
        assertEquals("Only", channels.get("No group").get(0).getChannelName());
        // A single channel remains, so the three from the first download were replaced and not
        // merged.
        assertEquals(1, count(channels));
        assertNotEquals("01.01.2000 00:00", stored().get(0).getLastUpdate());
        assertTrue(text(row(list(), 0), R.id.playlistLastUpdate).contains(TimeClass.getCurrentDate("yyyy")));
    }

    @Test
    public void editChangesNameAndUrlThatSurviveARestart() throws Exception {
        // The edit flow needs no download: the row text changes right after the dialog's add
        // click.
        String url = addServed("Old name");
        click(row(list(), 0).findViewById(R.id.image_red));
        Dialog dialog = dialog();
        assertEquals("Old name", text(dialog.getWindow().getDecorView(), R.id.dialog_add_playlist_editplaylist_name));
        assertEquals(url, text(dialog.getWindow().getDecorView(), R.id.dialog_add_playlist_editplaylist_url));
        type(dialog, R.id.dialog_add_playlist_editplaylist_name, "New name");
        type(dialog, R.id.dialog_add_playlist_editplaylist_url, "http://127.0.0.1/new.m3u");
        click(dialog.findViewById(R.id.dialog_add_playlist_button));
        assertEquals("New name", text(row(list(), 0), R.id.playlistName));
        // Starting again rebuilds the screen, so the new name and URL must come from storage and
        // not from the old adapter.
        start();
        assertEquals("New name", text(row(list(), 0), R.id.playlistName));
        assertEquals("http://127.0.0.1/new.m3u", text(row(list(), 0), R.id.playlistUrl));
    }

    @Test
    public void deleteRemovesTheRowAndStorageAndShowsHelp() throws Exception {
        addServed("Doomed");
        click(row(list(), 0).findViewById(R.id.image_del));
        click(dialog().findViewById(R.id.dialog_del_playlist_button_yes));
        assertEquals(0, list().getAdapter().getCount());
        // After a delete the stored playlists read back as an empty list, not null as when nothing
        // was ever saved.
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, all().getView().findViewById(R.id.container_help).getVisibility());
    }

    @Test
    public void dragMovesAPlaylistInListAndStorage() throws Exception {
        addServed("First added");
        // The second playlist uses the same served path through serveUrl and is added without a
        // new start(), so both rows belong to the same activity.
        addPlaylist(serveUrl(), "Second added");
        waitFor("two rows", () -> list().getAdapter().getCount() == 2);
        ListView list = list();
        View top = row(list, 0);
        // The long press on row 0 is what starts the drag; the drag events below only move it.
        list.getOnItemLongClickListener().onItemLongClick(list, top, 0, 0);
        // One and a half row heights puts the drop point in the middle of the second row.
        float below = top.getHeight() * 1.5f;
        drag(list, DragEvent.ACTION_DRAG_STARTED, 0);
        drag(list, DragEvent.ACTION_DRAG_LOCATION, below);
        drag(list, DragEvent.ACTION_DRAG_ENDED, below);
        // The adapter and storage are both read after the drop: position 0 of the list and
        // position 1 of storage.
        assertEquals("First added", ((Playlist) list.getAdapter().getItem(0)).getPlaylistName());
        assertEquals("Second added", stored().get(1).getPlaylistName());
    }

    private String serveUrl() {
        // Built from the running server's port with the same path as addServed, so the registered
        // M3U answers it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
    }

    static void drag(View view, int action, float y) {
        // A drag event at x 10 and the given y, with no clip data or local state, sent straight to
        // the list; pump(20) follows each event, as after other UI actions here.
        DragEvent event = DragEvent.obtain(action, 10, y, 0, 0, 0, null, null, null, null, null, false);
        view.dispatchDragEvent(event);
        pump(20);
    }

    /**
     * Sums the channel counts of every group; an empty map gives 0.
     */
    private static int count(HashMap<String, List<Channel>> groups) {
        int count = 0;
        for (List<Channel> group : groups.values()) {
            count += group.size();
        }
        return count;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // Sorts a copy in natural order, because sorting a subList in place would write through to
        // the list it views.
        copy.sort(null);
        return copy;
    }

    @Test
    public void parsePlaylistRules() {
        // The header line still counts as a header with text after #EXTM3U, and the #EXTVLCOPT
        // line before an #EXTINF does not become a channel.
        HashMap<String, List<Channel>> groups = StaticMethods.parsePlaylist("#EXTM3U x\n"
                + "#EXTINF:-1 group-title=\"Films\",Film, HD\nhttp://a/film\n"
                + "#EXTINF:-1 no comma\nhttp://a/nameless\n"
                + "http://a/bare\n"
                + "#EXTVLCOPT:ignored\n#EXTINF:-1,Sport\n#EXTGRP:Sport:extra\nhttp://a/sport\n", "none");
        Channel film = groups.get("Films").get(0);
        // The name is taken after the first comma and stops at the next one, so "Film, HD" gives
        // "Film".
        assertEquals("Film", film.getChannelName());
        assertEquals("http://a/film", film.getChannelUrl());
        // An #EXTINF without a comma gives an empty name, and with no group the channel goes into
        // the default group passed in, here "none".
        assertEquals("", groups.get("none").get(0).getChannelName());
        // A bare URL with no #EXTINF before it is still a channel, but with a null name.
        assertNull(groups.get("none").get(1).getChannelName());
        assertEquals("http://a/bare", groups.get("none").get(1).getChannelUrl());
        // "#EXTGRP:Sport:extra" yields the group "Sport", the part before the next colon.
        assertEquals("Sport", groups.get("Sport").get(0).getChannelGroup());
        // Films, none and Sport make the three groups.
        assertEquals(3, groups.size());
        // Without the header the first line is a channel too.
        assertEquals("http://b/1", StaticMethods.parsePlaylist("http://b/1\n", "none").get("none").get(0).getChannelUrl());
    }

    @Test
    public void downloaderAddsHttpOnlyWithoutASchemeAndReportsFailures() throws Exception {
        String base = serve();
        served.put("/list", new Object[]{200, "body"});
        served.put("/broken", new Object[]{500, "x"});
        // waitFor reads the size while the downloader's callbacks add to the list, so a
        // copy-on-write list is used.
        List<String> calls = new CopyOnWriteArrayList<>();
        DownloadedPlaylistFromURL downloader = new DownloadedPlaylistFromURL();
        downloader.setOnCallBackDownloaded(new DownloadedPlaylistFromURL.CallBackDownloaded() {
            public void onCallBackDownloadedSuccess(String result, String url, String name) {
                calls.add(result + " " + url + " " + name);
            }

            public void onCallBackDownloadedUnSuccess() {
                calls.add("failed");
            }

            public void onCallBackUpdatedSuccess(String result, String url, String name, String id, int position) {
                calls.add("updated");
            }

            public void onCallBackUpdatedUnSuccess() {
                calls.add("update failed");
            }
        });
        downloader.setTarget(base.substring("http://".length()) + "/list", "N");
        downloader.loadingRequestPlaylist();
        waitFor("the download", () -> calls.size() == 1);
        assertEquals("body " + base + "/list N", calls.get(0));
        // A target that already has a scheme, even ftp, is not rewritten and ends in the failure
        // callback.
        downloader.setTarget("ftp://127.0.0.1/list", "N");
        downloader.loadingRequestPlaylist();
        waitFor("the bad URL", () -> calls.size() == 2);
        // The four-argument target carries an id and position for updates; the 500 answer ends in
        // the update-failure callback, not the download one.
        downloader.setTarget(base + "/broken", "N", "id", 0);
        downloader.updateRequestPlaylist();
        waitFor("the 500", () -> calls.size() == 3);
        assertEquals(Arrays.asList("failed", "update failed"), calls.subList(1, 3));
    }

    @Test
    public void playlistPagesWithNoGroupWithOneAndWithSeveral() {
        start();
        // A playlist with no groups yields no pages at all.
        assertEquals(0, new ViewPagePlaylistAdapter(activity, activity.getSupportFragmentManager(), new HashMap<>()).getCount());
        HashMap<String, List<Channel>> one = new HashMap<>();
        one.put("News", Arrays.asList(new Channel("a", "u", "News", null), new Channel("b", "v", "News", null)));
        ViewPagePlaylistAdapter single = new ViewPagePlaylistAdapter(activity, activity.getSupportFragmentManager(), one);
        // With one group there is only the all-channels page and no tab of its own for that group.
        assertEquals(1, single.getCount());
        assertEquals("All channels (2)", single.getPageTitle(0));

        HashMap<String, List<Channel>> several = new HashMap<>(one);
        several.put("No group", Arrays.asList(new Channel("c", "w", "No group", null)));
        ViewPagePlaylistAdapter pages = new ViewPagePlaylistAdapter(activity, activity.getSupportFragmentManager(), several);
        // Two groups yield the all-channels page plus one page per group: 3.
        assertEquals(3, pages.getCount());
        assertEquals("All channels (3)", pages.getPageTitle(0));
        // Page 0's fragment gets the full channel list as a ListOfChannel serialized under the key
        // "list".
        List<Channel> all = ((ListOfChannel) pages.getItem(0).getArguments().getSerializable("list")).getChannelList();
        // The ungrouped channel "c" comes first in the all-channels list.
        assertEquals("c", all.get(0).getChannelName());
        List<String> titles = Arrays.asList(pages.getPageTitle(1).toString(), pages.getPageTitle(2).toString());
        assertEquals(Arrays.asList("News (2)", "No group (1)"), sorted(titles));
    }
}
