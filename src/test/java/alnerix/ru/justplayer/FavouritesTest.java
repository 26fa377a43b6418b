/*
 * Drives the favourites features of MainActivity through its real views, then checks both what the
 * screen shows and what StaticMethods has stored in the "myPreferences" preferences. Each test
 * seeds storage through StaticMethods before calling start(), so the activity finds those lists
 * when it opens. Later steps tap rows, menu icons and dialog buttons, and each of those helpers
 * pumps the main looper. The name helpers turn adapters and stored lists into lists of names, so
 * one assertEquals checks both content and order. The last test calls StaticMethods with no
 * activity, pinning down the storage rules that the screen tests depend on.
 */
package alnerix.ru.justplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Fragments.FragmentFav;
import alnerix.ru.justplayer.Static.StaticMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Favourites: adding from a playlist, the favourites tab and saved lists, and the storage rules they
 * rest on.
 */
public class FavouritesTest extends AppTest {
    /**
     * Two channels in the "Kids" group. The second one lets the first test check that name, URL
     * and group all reach the stored favourite.
     */
    private static final String TWO = "#EXTM3U\n#EXTINF:-1 group-title=\"Kids\",One\nhttp://127.0.0.1:9/one.ts\n"
            + "#EXTINF:-1 group-title=\"Kids\",Two\nhttp://127.0.0.1:9/two.ts\n";

    /**
     * FragmentFav is a child of FragmentMain, so it is found through FragmentMain's child fragment
     * manager, not the activity's manager.
     */
    private View favView() {
        return fragment(fragmentMain().getChildFragmentManager(), FragmentFav.class).getView();
    }

    private ListView favList() {
        return favView().findViewById(R.id.listPlayListsFav);
    }

    /**
     * The favourites tab is the second tab, index 1. The tests expect its text to be the open
     * saved list's name, or "Favourites" when no list is current.
     */
    private String favTitle() {
        TabLayout tabs = fragmentMain().getView().findViewById(R.id.sliding_tabs);
        return tabs.getTabAt(1).getText().toString();
    }

    /**
     * Reads the default favourites list directly from storage. This is the list that takes added
     * channels while no saved list is current.
     */
    private List<Channel> defaults() {
        return StaticMethods.loadChannelFav(activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE));
    }

    private static List<Channel> channels(String... names) {
        List<Channel> list = new ArrayList<>();
        for (String name : names) {
            list.add(new Channel(name, "http://127.0.0.1:9/" + name + ".ts", null, null));
        }
        return list;
    }

    /**
     * Reads names through the adapter rather than child views, so every item counts, including
     * rows that are not laid out.
     */
    private List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Channel) list.getAdapter().getItem(i)).getChannelName());
        }
        return names;
    }

    private static List<String> names(List<Channel> channels) {
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getChannelName());
        }
        return names;
    }

    /** Saved lists made as the load dialog's caller finds them; the last one is current. */
    private static void savedLists(String... names) {
        // For each name X, stores the channels X1 and X2 under the id X. For example,
        // savedLists("Sport", "Kids") stores Sport then Kids.
        Context app = RuntimeEnvironment.getApplication();
        for (String name : names) {
            StaticMethods.saveFavPlaylist(app, channels(name + "1", name + "2"), name);
            // Runs for every name, so only the last name is left as the current list.
            StaticMethods.saveCurrentId(app, name);
        }
    }

    /**
     * The favourites menu icons are plain views inside FragmentFav, so they are clicked like any
     * other view.
     */
    private void menuIcon(int id) {
        click(favView().findViewById(id));
    }

    /**
     * dialog() takes the latest showing dialog. After a refused name, repeated calls therefore
     * reach whichever name dialog is still open.
     */
    private void nameDialog(String name) {
        Dialog dialog = dialog();
        type(dialog, R.id.dialog_add_playlist_editplaylist_url, name);
        click(dialog.findViewById(R.id.dialog_add_playlist_button));
    }

    /**
     * No saved list is current at first, so the add goes to the default list. The snackbar text
     * contains two spaces.
     */
    @Test
    public void addFromAPlaylistGoesToTheDefaultListThenToTheCurrentOne() {
        ListView playlist = openPlaylist(TWO);
        // Row 1 is the second channel, "Two", from the Kids group.
        click(row(playlist, 1).findViewById(R.id.channelAddDell));
        assertEquals("Channel added to  Favourites playlist", snackbar());
        Channel saved = defaults().get(0);
        assertEquals(Arrays.asList("Two", "http://127.0.0.1:9/two.ts", "Kids"),
                Arrays.asList(saved.getChannelName(), saved.getChannelUrl(), saved.getChannelGroup()));
        assertEquals("Two", text(row(favList(), 0), R.id.channelName));

        // Mine is stored and made current without a restart. The next add still lands in Mine, so
        // the target is read at click time.
        StaticMethods.saveFavPlaylist(activity, new ArrayList<>(), "Mine");
        StaticMethods.saveCurrentId(activity, "Mine");
        click(row(playlist, 0).findViewById(R.id.channelAddDell));
        assertEquals("Channel added to  Mine playlist", snackbar());
        assertEquals(Arrays.asList("One"), names(StaticMethods.loadingFavListFromId(activity, "Mine")));
    }

    /**
     * The channels are A, B, C. Each delete goes through the confirm dialog and the player then
     * plays a remaining channel.
     */
    @Test
    public void favouriteTapPlaysAndThePlayerDeletesThenPlaysTheNeighbour() {
        StaticMethods.saveChannelFav(RuntimeEnvironment.getApplication(), channels("A", "B", "C"));
        start();
        // Row 1 is B.
        clickRow(favList(), 1);
        TextView shown = player().getView().findViewById(R.id.programInformation);
        assertEquals("B", shown.getText().toString());
        click(player().getView().findViewById(R.id.add_del_btn));
        click(dialog().findViewById(R.id.dialog_del_playlist_button_yes));
        // B is gone, so the channel after it, C, plays.
        assertEquals("C", shown.getText().toString());
        assertEquals(Arrays.asList("A", "C"), names(defaults()));
        click(player().getView().findViewById(R.id.add_del_btn));
        click(dialog().findViewById(R.id.dialog_del_playlist_button_yes));
        // C was last, so the only channel left, A, plays.
        assertEquals("A", shown.getText().toString());
        click(player().getView().findViewById(R.id.add_del_btn));
        click(dialog().findViewById(R.id.dialog_del_playlist_button_yes));
        // With the list empty, the player container is hidden and the favourites tab shows its
        // help view.
        assertEquals(View.GONE, activity.findViewById(R.id.playerFragmentContainer).getVisibility());
        assertEquals(View.VISIBLE, favView().findViewById(R.id.container_help).getVisibility());
    }

    @Test
    public void deleteEditMoveAndCopyAFavourite() {
        StaticMethods.saveChannelFav(RuntimeEnvironment.getApplication(), channels("A", "B"));
        start();
        click(row(favList(), 0).findViewById(R.id.channelAddDell));
        click(dialog().findViewById(R.id.dialog_del_playlist_button_yes));
        assertEquals(Arrays.asList("B"), names(favList()));
        assertEquals(Arrays.asList("B"), names(defaults()));

        // Tapping the row's number opens a menu. In this test, rows 0, 1 and 2 of that menu act as
        // edit, move and copy.
        click(row(favList(), 0).findViewById(R.id.channelNum));
        clickRow(dialog().findViewById(R.id.menuList), 0);
        Dialog edit = dialog();
        assertEquals("http://127.0.0.1:9/B.ts", text(edit.getWindow().getDecorView(), R.id.dialog_add_playlist_editplaylist_url));
        // An empty URL is refused first, then an empty name. The dialog stays open until both are
        // filled.
        type(edit, R.id.dialog_add_playlist_editplaylist_url, "");
        click(edit.findViewById(R.id.dialog_add_playlist_button));
        assertEquals("The URL is empty", snackbar());
        type(edit, R.id.dialog_add_playlist_editplaylist_url, "http://127.0.0.1:9/new.ts");
        type(edit, R.id.dialog_add_playlist_editplaylist_name, "");
        click(edit.findViewById(R.id.dialog_add_playlist_button));
        assertEquals("The name is empty", snackbar());
        assertTrue(edit.isShowing());
        type(edit, R.id.dialog_add_playlist_editplaylist_name, "New");
        click(edit.findViewById(R.id.dialog_add_playlist_button));
        assertEquals("New", text(row(favList(), 0), R.id.channelName));
        assertEquals("http://127.0.0.1:9/new.ts", defaults().get(0).getChannelUrl());

        // With no saved lists, both move and copy are refused.
        click(row(favList(), 0).findViewById(R.id.channelNum));
        clickRow(dialog().findViewById(R.id.menuList), 1);
        assertEquals("Save at least two lists to move a channel", snackbar());
        click(row(favList(), 0).findViewById(R.id.channelNum));
        clickRow(dialog().findViewById(R.id.menuList), 2);
        assertEquals("Save at least two lists to copy a channel", snackbar());

        // After the restart, Kids (Kids1, Kids2) is the open list, because it was saved last.
        savedLists("Sport", "Kids");
        start();
        click(row(favList(), 0).findViewById(R.id.channelNum));
        // Copies row 0, Kids1, to position 0 of the target menu, which is Sport. Kids keeps its
        // copy.
        clickRow(dialog().findViewById(R.id.menuList), 2);
        clickRow(dialog().findViewById(R.id.menuList), 0);
        assertEquals(Arrays.asList("Sport1", "Sport2", "Kids1"), names(StaticMethods.loadingFavListFromId(activity, "Sport")));
        // Moves row 1, Kids2. It is appended to Sport and removed from both the stored Kids list
        // and the shown list.
        click(row(favList(), 1).findViewById(R.id.channelNum));
        clickRow(dialog().findViewById(R.id.menuList), 1);
        clickRow(dialog().findViewById(R.id.menuList), 0);
        assertEquals("Channel moved to Sport", snackbar());
        assertEquals(Arrays.asList("Sport1", "Sport2", "Kids1", "Kids2"), names(StaticMethods.loadingFavListFromId(activity, "Sport")));
        assertEquals(Arrays.asList("Kids1"), names(StaticMethods.loadingFavListFromId(activity, "Kids")));
        assertEquals(Arrays.asList("Kids1"), names(favList()));
    }

    @Test
    public void dragMovesAFavouriteDownAndUp() {
        StaticMethods.saveChannelFav(RuntimeEnvironment.getApplication(), channels("A", "B", "C"));
        start();
        // A is dropped on the third row, giving B, C, A.
        drag(0, 2);
        assertEquals(Arrays.asList("B", "C", "A"), names(favList()));
        // Dragging back restores the order, and the check on the stored list shows that it is
        // saved.
        drag(2, 0);
        assertEquals(Arrays.asList("A", "B", "C"), names(defaults()));
        // Dropping a row on its own place changes nothing.
        drag(1, 1);
        assertEquals(Arrays.asList("A", "B", "C"), names(favList()));
    }

    /**
     * The list's long-click listener starts the drag, as a real long press would.
     */
    private void drag(int from, int to) {
        ListView list = favList();
        View dragged = row(list, from);
        list.getOnItemLongClickListener().onItemLongClick(list, dragged, from, from);
        // The drop point is the centre of the target row, assuming every row is as tall as the
        // dragged one. For example, with 48-pixel rows, to = 2 gives y = 48 × 2.5 = 120.
        float y = dragged.getHeight() * (to + 0.5f);
        // The drag events are sent in order: started, then location and ended at the same y.
        PlaylistsTest.drag(list, DragEvent.ACTION_DRAG_STARTED, 0);
        PlaylistsTest.drag(list, DragEvent.ACTION_DRAG_LOCATION, y);
        PlaylistsTest.drag(list, DragEvent.ACTION_DRAG_ENDED, y);
    }

    /**
     * The default favourites hold A, which is not saved as a list, so starting a new list is
     * refused.
     */
    @Test
    public void newAndSaveAsOpenTheirListUnlessUnsavedFavouritesWouldBeLost() {
        StaticMethods.saveChannelFav(RuntimeEnvironment.getApplication(), channels("A"));
        start();
        menuIcon(R.id.new_playlist);
        assertEquals("Save the favourites as a list before you start a new one", snackbar());
        // Saving as "Mine" copies A into Mine and makes Mine current, which is why the tab takes
        // its name.
        menuIcon(R.id.save_playlist);
        nameDialog("Mine");
        assertEquals("Mine", favTitle());
        assertEquals(Arrays.asList("A"), names(StaticMethods.loadingFavListFromId(activity, "Mine")));
        menuIcon(R.id.new_playlist);
        // "Mine" is taken, so the new list gets a generated id that starts with "Mine" and is
        // longer. It becomes current and starts empty.
        nameDialog("Mine");
        String generated = StaticMethods.loadCurrentId(activity);
        assertTrue(generated.startsWith("Mine") && generated.length() > 4);
        assertEquals(generated, favTitle());
        assertEquals(0, favList().getAdapter().getCount());
    }

    /**
     * First there are no saved lists, then Sport and Kids are stored with Kids open.
     */
    @Test
    public void loadRenameAndDeleteSavedLists() {
        start();
        menuIcon(R.id.load_playlist);
        assertEquals("Sorry, there are no saved lists", snackbar());
        savedLists("Sport", "Kids");
        start();
        assertEquals("Kids", favTitle());
        menuIcon(R.id.load_playlist);
        // Row 0 of the load dialog is Sport. Loading it shows Sport's channels and title.
        clickRow(dialog().findViewById(R.id.menuList), 0);
        assertEquals("Sport", favTitle());
        assertEquals(Arrays.asList("Sport1", "Sport2"), names(favList()));

        menuIcon(R.id.load_playlist);
        ListView lists = dialog().findViewById(R.id.menuList);
        // The imgFavRead icon of row 0, Sport, opens the rename dialog. Empty and taken names are
        // refused, and Football is accepted.
        click(row(lists, 0).findViewById(R.id.imgFavRead));
        nameDialog("");
        assertEquals("Sorry, the name is empty", snackbar());
        nameDialog("Kids");
        assertEquals("Sorry, that name is taken", snackbar());
        nameDialog("Football");
        assertEquals("Football", favTitle());
        // The stored channels follow the new id, and the tab title follows the new name.
        assertEquals(Arrays.asList("Sport1", "Sport2"), names(StaticMethods.loadingFavListFromId(activity, "Football")));

        menuIcon(R.id.load_playlist);
        lists = dialog().findViewById(R.id.menuList);
        // The same dialog list view is used again. Row 1 is Kids, and deleting it leaves Football
        // open.
        click(row(lists, 1).findViewById(R.id.imgFavDel));
        click(dialog().findViewById(R.id.dialog_del_playlist_button_yes));
        assertEquals("Football", favTitle());
        // Deleting the open list clears the current id, empties the shown list and puts the title
        // back to "Favourites".
        click(row(lists, 0).findViewById(R.id.imgFavDel));
        click(dialog().findViewById(R.id.dialog_del_playlist_button_yes));
        assertEquals("Favourites", favTitle());
        assertNull(StaticMethods.loadCurrentId(activity));
        assertEquals(0, favList().getAdapter().getCount());
    }

    @Test
    public void addChannelNeedsUrlAndNameAndGoesToTheOpenList() {
        // Kids (Kids1, Kids2) is current, so the new channel should land at position 2.
        savedLists("Kids");
        start();
        menuIcon(R.id.add_channel);
        Dialog dialog = dialog();
        type(dialog, R.id.dialog_add_playlist_editplaylist_url, "http://127.0.0.1:9/x.ts");
        click(dialog.findViewById(R.id.dialog_add_playlist_button));
        // A URL alone is refused, so both fields are required.
        assertEquals("Enter the channel URL and name", snackbar());
        type(dialog, R.id.dialog_add_playlist_editplaylist_name, "X");
        click(dialog.findViewById(R.id.dialog_add_playlist_button));
        assertFalse(dialog.isShowing());
        assertEquals("X", text(row(favList(), 2), R.id.channelName));
        Channel added = StaticMethods.loadingFavListFromId(activity, "Kids").get(2);
        assertEquals("http://127.0.0.1:9/x.ts", added.getChannelUrl());
        assertEquals("X", added.getChannelName());
    }

    @Test
    public void storageRulesForSavedLists() {
        // Works on storage only, with no activity started.
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = app.getSharedPreferences("myPreferences", Context.MODE_PRIVATE);
        // With nothing saved, the list of names is null, not empty.
        assertNull(StaticMethods.loadPlaylistNames(preferences));
        assertTrue(StaticMethods.checkPlaylistNameAvailable(app, "A"));
        StaticMethods.saveFavPlaylist(app, channels("a1", "a2"), "A");
        StaticMethods.saveFavPlaylist(app, channels("b1"), "B");
        assertEquals(Arrays.asList("A", "B"), StaticMethods.loadPlaylistNames(preferences));
        assertFalse(StaticMethods.checkPlaylistNameAvailable(app, "B"));
        // The name check is case-sensitive: "B" is taken, but "b" is free.
        assertTrue(StaticMethods.checkPlaylistNameAvailable(app, "b"));
        // Positions follow the order in which lists were saved.
        assertEquals("B", StaticMethods.getFavListFromPosition(app, 1));

        StaticMethods.delChannelFav(app, 0, "A");
        assertEquals(Arrays.asList("a2"), names(StaticMethods.loadingFavListFromId(app, "A")));
        StaticMethods.saveChannelFav(app, channels("f1", "f2"));
        // A null id makes the delete work on the default favourites list.
        StaticMethods.delChannelFav(app, 1, null);
        assertEquals(Arrays.asList("f1"), names(StaticMethods.loadChannelFav(preferences)));

        StaticMethods.saveCurrentId(app, "B");
        assertEquals("B", StaticMethods.loadCurrentId(app));
        // This renames B to C in three steps: replace the names, store B's channels under C, then
        // drop B's stored channels.
        StaticMethods.upDatePlaylistNames(preferences, Arrays.asList("A", "C"));
        StaticMethods.saveFavPlaylistUpd(app, StaticMethods.loadingFavListFromId(app, "B"), "C");
        StaticMethods.delFavPlaylist(app, "B");
        assertNull(StaticMethods.loadingFavListFromId(app, "B"));
        assertEquals(Arrays.asList("b1"), names(StaticMethods.loadingFavListFromId(app, "C")));

        // Deleting by position removes both the name and the stored channels, and returns true.
        assertTrue(StaticMethods.delOnPlaylistFav(app, 0));
        assertEquals(Arrays.asList("C"), StaticMethods.loadPlaylistNames(preferences));
        assertNull(StaticMethods.loadingFavListFromId(app, "A"));
        // A position out of range returns false.
        assertFalse(StaticMethods.delOnPlaylistFav(app, 5));
        assertTrue(StaticMethods.delOnPlaylistFav(app, 0));
        // Deleting the last list makes the names null again. Deleting from that empty state
        // returns false.
        assertNull(StaticMethods.loadPlaylistNames(preferences));
        assertFalse(StaticMethods.delOnPlaylistFav(app, 0));
    }
}
