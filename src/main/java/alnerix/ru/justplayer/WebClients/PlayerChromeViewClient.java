/*
 * Plays WebView fullscreen video by attaching the page's custom view to the activity window's
 * decor view at full size and switching on immersive fullscreen. The window's system-UI flags and
 * requested orientation are saved before the view is added, and restored when it is hidden.
 * onShowCustomView and onHideCustomView work as a pair through mCustomView and
 * mCustomViewCallback. A show request that arrives while a view is already attached hides that
 * view and does not attach the new one.
 */
package alnerix.ru.justplayer.WebClients;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import alnerix.ru.justplayer.R;

public class PlayerChromeViewClient extends WebChromeClient {
    private View mCustomView;
    private Activity activityContext;
    private CustomViewCallback mCustomViewCallback;
    protected FrameLayout mFullscreenContainer;
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;

    public PlayerChromeViewClient(Activity activity) {
        this.activityContext = activity;
    }

    /**
     * Returns null while no fullscreen view is attached, otherwise decodes the drawable anew on
     * each call.
     */
    public Bitmap getDefaultVideoPoster() {
        if (this.mCustomView == null) {
            return null;
        }
        return BitmapFactory.decodeResource(this.activityContext.getResources(), R.drawable.video_poster);
    }

    public void onHideCustomView() {
        ((FrameLayout) this.activityContext.getWindow().getDecorView()).removeView(this.mCustomView);
        this.mCustomView = null;
        this.activityContext.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
        this.activityContext.setRequestedOrientation(this.mOriginalOrientation);
        // Tells WebView the fullscreen view has been dismissed, then drops the callback so it is
        // used only once.
        this.mCustomViewCallback.onCustomViewHidden();
        this.mCustomViewCallback = null;
    }

    public void onShowCustomView(View customView, CustomViewCallback customViewCallback) {
        if (this.mCustomView != null) {
            onHideCustomView();
            return;
        }
        this.mCustomView = customView;
        // Saved before the immersive flags are set, so onHideCustomView restores the
        // pre-fullscreen state.
        this.mOriginalSystemUiVisibility = this.activityContext.getWindow().getDecorView().getSystemUiVisibility();
        this.mOriginalOrientation = this.activityContext.getRequestedOrientation();
        this.mCustomViewCallback = customViewCallback;
        ((FrameLayout) this.activityContext.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Immersive fullscreen: hide navigation and status bars
        this.activityContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
