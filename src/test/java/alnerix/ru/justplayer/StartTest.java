/*
 * Checks that MainActivity shows its main screen as first started, and that the screen works again
 * after Android recreates the activity through the test controller.
 */
package alnerix.ru.justplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** MainActivity opens its main screen, also when Android recreates it. */
public class StartTest extends AppTest {
    @Test
    public void mainScreenOpens() {
        start();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // The main screen has exactly two tabs, All and Favourites.
        assertEquals(2, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("Favourites", tabs.getTabAt(1).getText());
        // With no playlists saved, the help container is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_help).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_button).getVisibility());
        // The player container starts at zero width while no channel plays.
        assertEquals(0, activity.findViewById(R.id.playerFragmentContainer).getLayoutParams().width);
        assertEquals(View.GONE, activity.findViewById(R.id.playlistFragmentContainer).getVisibility());
        // The navigation button opens the drawer; slideDrawer lets its slide finish before the
        // check.
        click(activity.findViewById(R.id.navigation_main));
        slideDrawer();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /** Android recreates the activity, e.g. on a night mode change: the main screen is built anew and works. */
    @Test
    public void mainScreenWorksAfterTheActivityIsRecreated() {
        openPlaylist("#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:9/one.ts\n");
        controller.recreate();
        // recreate replaces the instance, so the field is pointed at the new one before any
        // lookup.
        activity = controller.get();
        pump(100);
        // The recreated activity starts with the playlist screen closed even though one was open
        // before.
        assertEquals(View.GONE, activity.findViewById(R.id.playlistFragmentContainer).getVisibility());
        ListView channels = tapPlaylist();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playlistFragmentContainer).getVisibility());
        assertEquals(1, channels.getAdapter().getCount());
    }
}
