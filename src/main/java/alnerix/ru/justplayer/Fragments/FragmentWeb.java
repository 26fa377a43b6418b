/*
 * Shows an in-app browser with a navigation icon. setUpViews wires the WebView's clients and
 * settings, and then setUpWebViewContainer loads the start page. That order is required because
 * the second step uses the webView the first one assigns. When PlayerWebViewClient reports a link
 * through getM3U8link, the link is copied to the clipboard, confirmed with a toast and stored with
 * StaticMethods.setMemoryUrl. The host drives back navigation through getWebViewIsCanBack and
 * setClickBack.
 */
package alnerix.ru.justplayer.Fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import alnerix.ru.justplayer.R;
import alnerix.ru.justplayer.Static.StaticMethods;
import alnerix.ru.justplayer.WebClients.PlayerChromeViewClient;
import alnerix.ru.justplayer.WebClients.PlayerWebViewClient;

public class FragmentWeb extends Fragment{

    private WebView            webView;
    /**
     * Start page loaded when the view is created.
     */
    private String web_url = "http://www.google.com";

    private PlayerWebViewClient playerWebViewClient;

    public static FragmentWeb createFragmentWeb(){
       FragmentWeb fragmentWeb = new FragmentWeb();
        return fragmentWeb;
    }

    public interface FragmentWebInterface{
        void onNavigationMenuClick();
    }
    /**
     * Host listener; navigation icon clicks are dropped while it is null.
     */
    private FragmentWebInterface fragmentWebInterface;
    public void setFragmentWebInterface(FragmentWebInterface fragmentWebInterface){
        this.fragmentWebInterface = fragmentWebInterface;
    }
    private ImageView          navigationMain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);


        setUpViews(view);
        setUpWebViewContainer();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpViews(View view){
        webView        = view.findViewById(R.id.myWebView);
        playerWebViewClient = new PlayerWebViewClient();

        webView.setWebViewClient(playerWebViewClient);
        webView.setWebChromeClient(new PlayerChromeViewClient(getActivity()));
        navigationMain = view.findViewById(R.id.navigation_main);

        navigationMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentWebInterface != null){
                    fragmentWebInterface.onNavigationMenuClick();
                }
            }
        });

        // JavaScript, file access and the app cache are turned on for every page this WebView
        // loads.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Links found by the web client arrive here and are passed to copyClipboard.
        playerWebViewClient.setInterfaceWebViewCLient(new PlayerWebViewClient.InterfaceWebViewCLient() {
            @Override
            public void getM3U8link(String link) {
                copyClipboard(link);
            }
        });
    }

    private void copyClipboard(String link){
        // Any exception is caught and printed, for example getActivity returning null after the
        // fragment is detached; the remaining steps, including the toast and the stored URL, are
        // then skipped.
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip;
            clip = ClipData.newPlainText("url", link);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), getString(R.string.clipboard_complete), Toast.LENGTH_LONG).show();
            // The link is stored last, so it is saved only if the clipboard copy and the toast
            // succeeded.
            StaticMethods.setMemoryUrl(getContext(), link);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setUpWebViewContainer(){
        webView.loadUrl(web_url);


        // Downloads are only logged; nothing is fetched or opened.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimeType, long contentLength) {
                Log.e("logos", url +"\n" + userAgent +"\n" + contentDisposition +"\n" + contentLength+"\n"  );
            }
        });
    }

    /**
     * Both back methods use webView, which is set only in onCreateView, so the host must call them
     * after the view exists.
     */
    public boolean getWebViewIsCanBack(){
        return webView.canGoBack();
    }

    public void setClickBack(){
        webView.goBack();
    }
}
