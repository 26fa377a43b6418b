package alnerix.ru.justplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import alnerix.ru.justplayer.Activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** J1: MainActivity opens its main screen. */
public class StartTest {
    @Test
    public void mainScreenOpens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("Favourites", tabs.getTabAt(1).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_help).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_button).getVisibility());
        assertEquals(0, activity.findViewById(R.id.playerFragmentContainer).getLayoutParams().width);
        assertEquals(View.GONE, activity.findViewById(R.id.playlistFragmentContainer).getVisibility());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.navigation_main).performClick();
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
