/*
 * Intercepts every navigation in a WebView. URLs containing ".m3u" are passed to a registered
 * listener instead of being loaded, and all other URLs are loaded in the same view. Both overloads
 * apply this rule and return true, so WebView never runs its own default load.
 */
package alnerix.ru.justplayer.WebClients;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PlayerWebViewClient extends WebViewClient {


    private InterfaceWebViewCLient interfaceWebViewCLient;


    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String link = request.getUrl().toString();
        // Any URL containing ".m3u8" also contains ".m3u", so the first test alone decides, e.g.
        // "x/list.m3u8" matches.
        if ((link.contains(".m3u")) | (link.contains(".m3u8"))) {

            copyTextOnMemoryDevice(link);
        } else
            view.loadUrl(link);

        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if ((url.contains(".m3u")) | (url.contains(".m3u8"))) {
            copyTextOnMemoryDevice(url);
        } else
            view.loadUrl(url);

        return true;
    }


    private void copyTextOnMemoryDevice(String link) {
        // With no listener set, a playlist link is neither reported nor loaded.
        if (interfaceWebViewCLient != null) interfaceWebViewCLient.getM3U8link(link);
    }

    /**
     * Passing null unregisters the listener.
     */
    public void setInterfaceWebViewCLient(InterfaceWebViewCLient interfaceWebViewCLient) {
        this.interfaceWebViewCLient = interfaceWebViewCLient;
    }

    public interface InterfaceWebViewCLient {
        void getM3U8link(String url);
    }
}
