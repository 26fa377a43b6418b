/*
 * Drives FragmentPlayer through MainActivity: opening channels from a playlist, its controls and
 * gestures, and its favourite button. Private fields such as "player", "trackSelector" and
 * "switch_errors_hls" are read with Robolectric's ReflectionHelpers, so the ExoPlayer state can be
 * checked next to the screen. The quality test streams HLS from AppTest's local server, and the
 * other channels point at port 9 of 127.0.0.1. Gestures are built as MotionEvents, dispatched to
 * the video container, then followed by a looper pump so posted work runs.
 */
package alnerix.ru.justplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Fragments.FragmentFav;
import alnerix.ru.justplayer.Fragments.FragmentPlayer;
import alnerix.ru.justplayer.Static.StaticMethods;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The player: playing a channel, its controls and favourites from the player, and the rules they
 * rest on.
 */
public class PlayerTest extends AppTest {
    /**
     * A media playlist with one 0.04-second segment, "seg.ts", and an end tag. Both variants of
     * the master resolve to the same small file.
     */
    private static final String VARIANT = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
            + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:0.04,\nseg.ts\n#EXT-X-ENDLIST\n";

    /**
     * Three channels with no group, used for the next, previous and swipe steps.
     */
    private static final String THREE = "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:9/one.ts\n"
            + "#EXTINF:-1,Two\nhttp://127.0.0.1:9/two.ts\n#EXTINF:-1,Three\nhttp://127.0.0.1:9/three.ts\n";

    private View view(int id) {
        return player().getView().findViewById(id);
    }

    /**
     * The tests expect this text to be the channel name in upper case; for example, "Live news" is
     * shown as "LIVE NEWS".
     */
    private String shown() {
        return ((TextView) view(R.id.programInformation)).getText().toString();
    }

    private ViewGroup.LayoutParams containerSize() {
        return activity.findViewById(R.id.playerFragmentContainer).getLayoutParams();
    }

    @Test
    public void playChannelBuildsThePlayerAndOffersItsQualities() throws Exception {
        String base = serve();
        // A master playlist with two variants at 360 and 720 lines. These give the quality rows "
        // 360p" and " 720p".
        served.put("/tv/master.m3u8", new Object[]{200, "#EXTM3U\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42c00a\"\nlow.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1.42c00a\"\nhigh.m3u8\n"});
        served.put("/tv/low.m3u8", new Object[]{200, VARIANT});
        served.put("/tv/high.m3u8", new Object[]{200, VARIANT});
        // The segment bytes come from the test resource /media/seg.ts. They are served as byte[],
        // so the server writes them unchanged.
        try (InputStream segment = getClass().getResourceAsStream("/media/seg.ts")) {
            served.put("/tv/seg.ts", new Object[]{200, segment.readAllBytes()});
        }
        ListView channels = openPlaylist("#EXTM3U\n#EXTINF:-1,Live news\n" + base + "/tv/master.m3u8\n");
        clickRow(channels, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerFragmentContainer).getVisibility());
        // A channel started from a playlist opens the player at full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, containerSize().width);
        assertEquals("LIVE NEWS", shown());
        assertNotNull(ReflectionHelpers.getField(player(), "player"));

        TextView quality = (TextView) view(R.id.buttonQuality);
        // Loading runs on other threads, so the test waits until the tracks are known and the
        // quality button appears.
        waitFor("the quality button", () -> quality.getVisibility() == View.VISIBLE);
        assertTrue(quality.getText().toString().endsWith(" AUTO"));
        // The first build took the progressive source, which failed; the rebuild took HLS.
        assertFalse((Boolean) ReflectionHelpers.getField(player(), "switch_errors_hls"));
        click(quality);
        ViewGroup rows = (ViewGroup) view(R.id.listQuality);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        // " AUTO" comes first, followed by one row per resolution, three rows in all.
        assertEquals(" AUTO", labels.get(0));
        assertTrue(labels.contains(" 360p") && labels.contains(" 720p"));
        assertEquals(3, labels.size());

        int high = labels.indexOf(" 720p");
        // Picking 720p sets a selection override on the video renderer. The first track of that
        // override is 720 lines high.
        click(rows.getChildAt(high));
        DefaultTrackSelector selector = ReflectionHelpers.getField(player(), "trackSelector");
        int renderer = ReflectionHelpers.getField(player(), "rendererVideoIndex");
        TrackGroupArray groups = selector.getCurrentMappedTrackInfo().getTrackGroups(renderer);
        DefaultTrackSelector.SelectionOverride override = selector.getParameters().getSelectionOverride(renderer, groups);
        assertEquals(720, groups.get(override.groupIndex).getFormat(override.tracks[0]).height);
        click(quality);
        // Picking " AUTO", row 0, removes the override again.
        click(((ViewGroup) view(R.id.listQuality)).getChildAt(0));
        assertFalse(selector.getParameters().hasSelectionOverride(renderer, groups));
    }

    /** A stream that fails is built once more, with the other source kind, then reported. */
    @Test
    public void aFailingStreamIsRetriedOnceThenReported() {
        clickRow(openPlaylist("#EXTM3U\n#EXTINF:-1,Down\nhttp://127.0.0.1:9/down.ts\n"), 0);
        // Polls the latest toast until the error text appears, or times out after 15 seconds.
        waitFor("the toast", () -> "Sorry, the stream could not be played".equals(ShadowToast.getTextOfLatestToast()));
        SimpleExoPlayer failed = ReflectionHelpers.getField(player(), "player");
        // Another 500 ms brings neither a new player object nor a second toast, so no further
        // rebuild happens.
        pump(500);
        assertSame(failed, ReflectionHelpers.getField(player(), "player"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void controlsSwitchChannelsLockRotateCropAndMiniPlayer() {
        clickRow(openPlaylist(THREE), 0);
        // On the first channel, "previous" stays on ONE. On the last channel, "next" stays on
        // THREE.
        click(view(R.id.control_prev));
        assertEquals("ONE", shown());
        click(view(R.id.control_next));
        assertEquals("TWO", shown());
        // A leftward fling (dx = -300) goes to the next channel, and a rightward fling goes back.
        fling(-300);
        assertEquals("THREE", shown());
        click(view(R.id.control_next));
        assertEquals("THREE", shown());
        fling(300);
        assertEquals("TWO", shown());

        // The lock hides the top and control panels and ignores flings.
        click(view(R.id.blockImage));
        assertEquals(View.GONE, view(R.id.top_panel_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.control_panel).getVisibility());
        fling(300);
        assertEquals("TWO", shown());
        // While locked, back keeps the container at full width.
        activity.onBackPressed();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, containerSize().width);
        click(view(R.id.blockImage));
        assertEquals(View.VISIBLE, view(R.id.relative_control).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.relative_quality).getVisibility());

        // Each press of the rotate button switches between sensor landscape and sensor portrait.
        click(view(R.id.rotateButton));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        click(view(R.id.rotateButton));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        View video = view(R.id.player_view);
        List<String> sizes = new ArrayList<>();
        // Eleven crop presses give eleven different sizes. The first is 320x240, the tenth fills
        // the parent, and the eleventh wraps the content.
        for (int i = 0; i < 11; i++) {
            click(view(R.id.button_crop));
            sizes.add(video.getLayoutParams().width + "x" + video.getLayoutParams().height);
        }
        assertEquals("320x240", sizes.get(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT + "x" + ViewGroup.LayoutParams.MATCH_PARENT, sizes.get(9));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT + "x" + ViewGroup.LayoutParams.WRAP_CONTENT, sizes.get(10));
        assertEquals(11, new java.util.HashSet<>(sizes).size());

        activity.onBackPressed();
        // Back while unlocked shrinks the container to half the display width. All panels are
        // hidden and only the close icon is shown.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, containerSize().width);
        for (int panel : new int[]{R.id.top_panel_layout, R.id.blockImage, R.id.relative_control, R.id.relative_quality, R.id.control_panel}) {
            assertFalse(view(panel).isShown());
        }
        assertTrue(view(R.id.imageClose).isShown());
        // A touch on the shrunk video brings it back to full width and hides the close icon.
        touch(view(R.id.containerVideo), MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, containerSize().width);
        assertEquals(View.GONE, view(R.id.imageClose).getVisibility());
        activity.onBackPressed();
        // Closing the mini player hides the container and sets the player field to null.
        click(view(R.id.imageClose));
        assertEquals(View.GONE, activity.findViewById(R.id.playerFragmentContainer).getVisibility());
        assertNull(ReflectionHelpers.getField(player(), "player"));
    }

    @Test
    public void playerAddsThePlayingChannelToFavourites() {
        // Row 1 is Two. With no saved list current, it goes to the default favourites and appears
        // in the favourites tab.
        clickRow(openPlaylist(THREE), 1);
        click(view(R.id.add_del_btn));
        assertEquals("Channel added to  Favourites playlist", snackbar());
        List<Channel> favourites = StaticMethods.loadChannelFav(activity.getSharedPreferences("myPreferences", Context.MODE_PRIVATE));
        assertEquals("Two", favourites.get(0).getChannelName());
        assertEquals("http://127.0.0.1:9/two.ts", favourites.get(0).getChannelUrl());
        ListView shown = fragment(fragmentMain().getChildFragmentManager(), FragmentFav.class).getView().findViewById(R.id.listPlayListsFav);
        assertEquals("Two", text(row(shown, 0), R.id.channelName));

        StaticMethods.saveFavPlaylist(activity, new ArrayList<>(), "Kids");
        StaticMethods.saveFavPlaylist(activity, new ArrayList<>(), "Sport");
        StaticMethods.saveCurrentId(activity, "Kids");
        // Kids is current, but with saved lists the button opens a menu of lists. Row 1 is Sport,
        // so Kids stays empty.
        click(view(R.id.add_del_btn));
        clickRow(dialog().findViewById(R.id.menuList), 1);
        assertEquals("Channel added to  Sport playlist", snackbar());
        assertEquals("Two", StaticMethods.loadingFavListFromId(activity, "Sport").get(0).getChannelName());
        assertEquals(0, StaticMethods.loadingFavListFromId(activity, "Kids").size());
    }

    /**
     * Sends three events 10 ms apart at y = 200: down at x = 160, a move halfway, and up at 160 +
     * dx. All three share one down time, so they read as a single gesture.
     */
    private void fling(float dx) {
        View video = view(R.id.containerVideo);
        long down = SystemClock.uptimeMillis();
        dispatch(video, down, down, MotionEvent.ACTION_DOWN, 160, 200);
        dispatch(video, down, down + 10, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200);
        dispatch(video, down, down + 20, MotionEvent.ACTION_UP, 160 + dx, 200);
        pump(50);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        dispatch(view, now, now, action, x, y);
        pump(50);
    }

    /**
     * The event comes from Android's MotionEvent pool with meta state 0, and is returned to the
     * pool once dispatched.
     */
    private static void dispatch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * .mpd and .ism/Manifest always map to DASH and Smooth Streaming. For other URLs, one shared
     * switch flips on each call: m3u8 gives progressive, HLS, then progressive, and the next .ts
     * gives HLS, then progressive.
     */
    @Test
    public void mediaSourceFollowsTheUrlTypeAndAlternatesForHlsAndOthers() {
        start();
        FragmentPlayer fragment = player();
        assertTrue(build(fragment, "http://h/a.mpd") instanceof DashMediaSource);
        assertTrue(build(fragment, "http://h/a.ism/Manifest") instanceof SsMediaSource);
        assertTrue(build(fragment, "http://h/a.m3u8") instanceof ProgressiveMediaSource);
        assertTrue(build(fragment, "http://h/a.m3u8") instanceof HlsMediaSource);
        assertTrue(build(fragment, "http://h/a.m3u8") instanceof ProgressiveMediaSource);
        assertTrue(build(fragment, "http://h/a.ts") instanceof HlsMediaSource);
        assertTrue(build(fragment, "http://h/a.ts") instanceof ProgressiveMediaSource);
    }

    /**
     * Calls the private buildMediaSource by reflection. Each call can flip the shared switch, so
     * the order of calls matters.
     */
    private static MediaSource build(FragmentPlayer fragment, String url) {
        return ReflectionHelpers.callInstanceMethod(fragment, "buildMediaSource", ClassParameter.from(String.class, url));
    }
}
