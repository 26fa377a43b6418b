/*
 * Covers the web finder opened from the drawer, its link rule and full-screen video, and the order
 * in which the back key closes the drawer, web history, the finder, the player and the playlist
 * before the activity finishes. The drawer menu, the web view's client and the back key are
 * reached through the real activity, while PlayerWebViewClient is also tried on its own.
 */
package alnerix.ru.justplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import alnerix.ru.justplayer.Fragments.FragmentAll;
import alnerix.ru.justplayer.Fragments.FragmentWeb;
import alnerix.ru.justplayer.WebClients.PlayerWebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The web finder and the back key, and the rules they rest on. */
public class WebAndBackTest extends AppTest {
    /**
     * performIdentifierAction runs a drawer menu item as a tap would; pump(50) follows it.
     */
    private void drawerItem(int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(id, 0);
        pump(50);
    }

    /**
     * Presses back on the activity, then slideDrawer, so a closing drawer has finished before the
     * next check.
     */
    private void back() {
        activity.onBackPressed();
        slideDrawer();
    }

    private FragmentWeb web() {
        return fragment(activity.getSupportFragmentManager(), FragmentWeb.class);
    }

    private WebView webView() {
        return web().getView().findViewById(R.id.myWebView);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Opens the add dialog, reads the prefilled URL field and dismisses it again. The test calls
     * it twice: the first call shows the copied link and the second shows an empty field.
     */
    private String addDialogUrl() {
        FragmentAll all = fragment(fragmentMain().getChildFragmentManager(), FragmentAll.class);
        click(all.getView().findViewById(R.id.add_button));
        Dialog dialog = dialog();
        String url = text(dialog.getWindow().getDecorView(), R.id.dialog_add_playlist_editplaylist_url);
        dialog.dismiss();
        return url;
    }

    @Test
    public void webFinderCopiesPlaylistLinksAndLoadsOthers() {
        start();
        drawerItem(R.id.menu_find_m3u);
        assertEquals(View.VISIBLE, visibility(R.id.playlistFindContainer));
        FragmentWeb first = web();
        WebView view = webView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A .m3u8 link is handled by the client (true), shown in a toast and copied to the
        // clipboard.
        assertTrue(client.shouldOverrideUrlLoading(view, request("http://127.0.0.1/lists/tv.m3u8")));
        assertEquals("Playlist link copied to the clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/lists/tv.m3u8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // An ordinary page also returns true, but the client loads it into the view itself.
        assertTrue(client.shouldOverrideUrlLoading(view, request("http://127.0.0.1/page.html")));
        assertEquals("http://127.0.0.1/page.html", shadowOf(view).getLastLoadedUrl());

        drawerItem(R.id.menu_main_page);
        assertTrue(visibility(R.id.playlistFindContainer) != View.VISIBLE);
        drawerItem(R.id.menu_find_m3u);
        // Opening the finder again reuses the same fragment instance, not a new one.
        assertSame(first, web());
        drawerItem(R.id.menu_main_page);
        assertEquals("http://127.0.0.1/lists/tv.m3u8", addDialogUrl());
        assertEquals("", addDialogUrl());
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture and no headers, enough to call the request-based
        // overload of shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void linkRuleOfTheWebClient() {
        start();
        WebView view = new WebView(activity);
        PlayerWebViewClient client = new PlayerWebViewClient();
        // Without a listener, a playlist link is still claimed (true) and is simply dropped.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/dropped.m3u"));
        List<String> links = new ArrayList<>();
        client.setInterfaceWebViewCLient(links::add);
        // The path here is not a playlist file, but because the query holds ".m3u" the URL is
        // still reported as a playlist link.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/get.php?type=m3u_plus&out=.m3u"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/page.html"));
        // Only the playlist link reaches the listener; the page is loaded into the view instead.
        assertEquals(Arrays.asList("http://127.0.0.1/get.php?type=m3u_plus&out=.m3u"), links);
        assertEquals("http://127.0.0.1/page.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoOfAPageCoversTheWindowUntilHidden() {
        start();
        drawerItem(R.id.menu_find_m3u);
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        assertNull(chrome.getDefaultVideoPoster());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The window's UI flags are saved first so the check after hiding can compare against
        // them.
        int bars = decor.getSystemUiVisibility();
        View video = new FrameLayout(activity);
        boolean[] hidden = {false};
        // The flag array records whether hiding calls back the callback passed in here.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(decor, video.getParent());
        assertEquals(3846, decor.getSystemUiVisibility());
        // A default video poster exists only while a custom view is shown; it is null before and
        // after.
        assertNotNull(chrome.getDefaultVideoPoster());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(bars, decor.getSystemUiVisibility());
        assertTrue(hidden[0]);
        assertNull(chrome.getDefaultVideoPoster());
    }

    @Test
    public void backClosesDrawerWebPlayerAndPlaylistInThatOrderThenLeaves() {
        openPlaylist("#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:9/one.ts\n");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawerItem(R.id.menu_find_m3u);
        // Two history entries give the web view a page to go back to.
        shadowOf(webView()).pushEntryToHistory("http://127.0.0.1/a.html");
        shadowOf(webView()).pushEntryToHistory("http://127.0.0.1/b.html");
        // The drawer opens without animation, so it is already open when the first back comes.
        drawer.openDrawer(GravityCompat.START, false);
        pump(50);

        // The first back closes only the drawer; the finder stays visible.
        back();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, visibility(R.id.playlistFindContainer));
        // The second back goes back once in the web view's history, and the finder stays open.
        back();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertEquals(View.VISIBLE, visibility(R.id.playlistFindContainer));
        // The third back closes the finder.
        back();
        assertEquals(View.GONE, visibility(R.id.playlistFindContainer));

        // Tapping the first channel of the open playlist brings up the player.
        clickRow(fragment(activity.getSupportFragmentManager(), alnerix.ru.justplayer.Fragments.FragmentPlaylist.class)
                .getView().findViewById(R.id.channelList), 0);
        View player = activity.findViewById(R.id.playerFragmentContainer);
        click(player().getView().findViewById(R.id.blockImage));
        // This back and the next are checked by the player's width: MATCH_PARENT after this one,
        // then 160 after the next. The ad layout, hidden just before, is shown again by that back.
        back();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
        click(player().getView().findViewById(R.id.blockImage));
        activity.findViewById(R.id.layout_admob).setVisibility(View.GONE);
        back();
        assertEquals(160, player.getLayoutParams().width);
        assertEquals(View.VISIBLE, visibility(R.id.layout_admob));
        // Next the playlist screen closes while the player container stays visible.
        back();
        assertEquals(View.GONE, visibility(R.id.playlistFragmentContainer));
        assertEquals(View.VISIBLE, player.getVisibility());
        back();
        assertEquals(View.GONE, player.getVisibility());
        // Up to here every back was used by the app, so the activity is not finishing; only the
        // last back makes it finish.
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
