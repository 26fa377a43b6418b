package alnerix.ru.justplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import alnerix.ru.justplayer.Activity.MainActivity;
import alnerix.ru.justplayer.Data.Playlist;
import alnerix.ru.justplayer.Fragments.FragmentAll;
import alnerix.ru.justplayer.Fragments.FragmentMain;
import alnerix.ru.justplayer.Fragments.FragmentPlayer;
import alnerix.ru.justplayer.Fragments.FragmentPlaylist;
import alnerix.ru.justplayer.Static.StaticMethods;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the tests: starts MainActivity as Android would, pumps the main looper while
 * AsyncTasks and OkHttp run on their own threads, serves files from 127.0.0.1 and finds the
 * app's fragments, dialogs and snackbars.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;
    protected HttpServer server;
    /** Path to status and body of what the test server answers. */
    protected final Map<String, Object[]> served = new HashMap<>();

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("the lists of both tabs", () -> fragmentMain().getView() != null
                && ((ListView) fragmentMain().getView().findViewById(R.id.listPlayListsAll)).getAdapter() != null
                && ((ListView) fragmentMain().getView().findViewById(R.id.listPlayListsFav)).getAdapter() != null);
        return activity;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the test server on a free port of this machine and returns its base URL. */
    protected String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Object[] answer = served.get(exchange.getRequestURI().getPath());
            byte[] body = answer == null ? new byte[0] : answer[1] instanceof byte[]
                    ? (byte[]) answer[1] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            int status = answer == null ? 404 : (Integer) answer[0];
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        pump(50);
    }

    /** Runs the drawer's slide to its end: drawing frames would call its computeScroll. */
    protected void slideDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores one playlist made from the M3U text as FragmentAll would, starts the app and taps
     * the playlist; returns the channel list of its first tab.
     */
    protected ListView openPlaylist(String m3u) {
        Context app = RuntimeEnvironment.getApplication();
        StaticMethods.savePlayLists(app, new ArrayList<>(Collections.singletonList(new Playlist("Test", "http://127.0.0.1/test.m3u", "test1", null))));
        StaticMethods.saveLastPlaylist(app, StaticMethods.parsePlaylist(m3u, "No group"), "test1");
        start();
        return tapPlaylist();
    }

    /** Taps the first playlist of the All tab; returns the channel list of its first tab. */
    protected ListView tapPlaylist() {
        clickRow(fragment(fragmentMain().getChildFragmentManager(), FragmentAll.class).getView().findViewById(R.id.listPlayListsAll), 0);
        pump(100);
        return fragment(activity.getSupportFragmentManager(), FragmentPlaylist.class).getView().findViewById(R.id.channelList);
    }

    protected FragmentPlayer player() {
        return fragment(activity.getSupportFragmentManager(), FragmentPlayer.class);
    }

    protected FragmentMain fragmentMain() {
        return (FragmentMain) activity.getSupportFragmentManager().findFragmentById(R.id.listFragmentContainer);
    }

    /** The fragment of the given class among those the manager holds. */
    protected static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        pump(50);
    }

    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        pump(50);
    }

    /** The row view of the list at that position, laid out as the list shows it. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown last, or null. */
    protected String snackbar() {
        pump(50);
        View found = find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
        return found == null ? null : ((TextView) found).getText().toString();
    }

    private static View find(View view, int id) {
        View last = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View inner = find(group.getChildAt(i), id);
                if (inner != null) {
                    last = inner;
                }
            }
        }
        return last;
    }
}
