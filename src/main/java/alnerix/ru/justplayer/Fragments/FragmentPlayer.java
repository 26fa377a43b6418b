/*
 * Plays one stream URL in an ExoPlayer view under a custom control overlay, and lets the user move
 * through a shared channel list, add or remove favourites, pick a video quality, lock the
 * controls, cycle crop modes and switch orientation. Channel changes and favourite actions go to a
 * PlayerInterface host, and upDateVideoInformation releases and rebuilds the player for a new URL.
 * A player exists only while stopPlayer is true: it is created in onStart or onResume and released
 * in onPause or onStop, depending on the SDK level. On every player state change, qualityControl
 * rebuilds the track lists from the DefaultTrackSelector and reapplies the saved audio and video
 * overrides. setOnSwapInterface must run before any control that calls playerInterface is used.
 */
package alnerix.ru.justplayer.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import alnerix.ru.justplayer.Adapters.ListInformationVideoAdapter;
import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.R;
import alnerix.ru.justplayer.Static.StaticMethods;

import java.util.ArrayList;
import java.util.List;

public class FragmentPlayer extends Fragment implements PlayerControlView.VisibilityListener {
    private RelativeLayout relativeQuality, controlPanel, listQuality;
    private TextView buttonQuality, programInformation;
    private PlayerView mPlayerView;
    private ImageView blockImage, add_del_btn, imageClose, backPlayerButton, buttonCrop, rotateButton;
    private ScrollView scrollQuality;
    private ProgressBar progress_bar;
    private Context context;
    private List<String> videoInformationList, audioInformationList;
    /**
     * When block_flag is true, a tap on the video calls setOnMaxControl instead of toggling the
     * controller, initializePlayer skips immersive mode, and buffering does not pop up the
     * controller.
     */
    private boolean block_flag = false, orientaion_player;
    private List<Integer> trackListAudioIndex, trackListVideoIndex;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.SelectionOverride videoOverride, audioOverride;
    /**
     * basicQualityPosition 0 means AUTO, and n > 0 means entry n-1 of trackListVideoIndex;
     * cropPosition runs from 0 to 10 and wraps, and onConfigurationChanged resets it to 0.
     */
    private int basicQualityPosition = 0, basicAudioTrack = 0, rendererVideoIndex = 0, rendererAudioIndex = 0, groupVideoIndex = 0, groupAudioIndex = 0, cropPosition = 0, width_add = 0, height_add = 0;
    /**
     * stopPlayer gates every player creation; the two switch_errors flags choose the media source
     * kind in buildMediaSource; retried_error allows one rebuild per error streak and is cleared
     * on STATE_READY or on a new URL.
     */
    private boolean stopPlayer = false, block_controls = false, switch_errors_other = false, switch_errors_hls = false, retried_error = false;
    private DefaultDataSourceFactory mediaDataSourceFactory;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private TrackNameProvider trackNameProvider;
    private TrackGroupArray lastSeenTrackGroupArray;
    private PlayerInterface playerInterface;
    /**
     * These fields are static, so every instance shares them and they keep their values as long as
     * the class stays loaded, independent of any fragment's saved state.
     */
    private static String name = "", player_url;
    private boolean shouldAutoPlay;
    private DefaultBandwidthMeter bandwidthMeter;
    private SimpleExoPlayer player;
    private PlayerControlView playerControlView;
    private GestureDetector gestureDetector;
    private static boolean isFavOrNot;
    private ImageButton btnNext, btnPrev;
    /**
     * Index into channelList of the playing channel; each navigation path clamps it back into
     * 0..size-1 after stepping.
     */
    private static int pos;
    private static List<Channel> channelList;
    private FrameLayout framePlayer;
    private int memory_orientation;
    private LinearLayout topPanelLayout, relativeControl;

    /**
     * Stores the arguments in static fields rather than an arguments Bundle, so a fragment the
     * system recreates sees whatever these fields last held.
     */
    public static FragmentPlayer createFragmentPlayer(String player_url, String name, int pos, boolean isFavOrNot, List<Channel> channelList){
        FragmentPlayer.player_url = player_url;
        FragmentPlayer.name = name;
        FragmentPlayer.pos = pos;
        FragmentPlayer.isFavOrNot = isFavOrNot;
        FragmentPlayer.channelList = channelList;
        return new FragmentPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        context = getActivity();
        // Views must be bound before programInformation is used on the next line; the gesture
        // detector is read only when a touch arrives, so creating it after the listeners is
        // enough.
        setUpControls(view);
        programInformation.setText(name.toUpperCase());
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Only the data source factory is built here; the player itself is created later, in
        // onStart or onResume.
        setUpVideo();
        return view;
    }

    /**
     * A fling counts as horizontal or vertical by its larger displacement, and it triggers only
     * when that displacement exceeds 200 px and the speed on the same axis exceeds 100 px/s.
     * Example: diffX = -250, diffY = 40, velocityX = -900 is horizontal and passes both checks;
     * diffX < 0, so onSwipeLeft opens the next channel.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int VERTICAL_SWIPE_THRESHOLD = 200;
        private static final int VERTICAL_SWIPE_VELOCITY_THRESHOLD = 100;
        private static final int HORIZONTAL_SWIPE_THRESHOLD = 200;
        private static final int HORIZONTAL_SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > HORIZONTAL_SWIPE_THRESHOLD && Math.abs(velocityX) > HORIZONTAL_SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > VERTICAL_SWIPE_THRESHOLD && Math.abs(velocityY) > VERTICAL_SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
                // Reports the fling as handled whenever it was measured, even below the
                // thresholds, so onTouch consumes it; only an exception returns false.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        /**
         * A right swipe goes to the previous channel. pos is decremented before the bounds check:
         * from 0 it becomes -1, is reset to 0, and the host is not called, though the controller
         * is still shown.
         */
        private void onSwipeRight() {
            if(!block_controls) {
                pos = pos - 1;
                if (pos >= 0) {
                    playerInterface.onSwapLeft(channelList.get(pos).getChannelUrl(), channelList.get(pos).getChannelName());
                } else {
                    pos = 0;
                }
                playerControlView.show();
            }
        }

        /**
         * A left swipe goes to the next channel. Past the end, pos is clamped back to size-1
         * without calling the host, and the swipe is ignored while the controls are locked.
         */
        private void onSwipeLeft() {
            if(!block_controls) {
                pos = pos + 1;
                if (pos < channelList.size()) {
                    playerInterface.onSwapRight(channelList.get(pos).getChannelUrl(), channelList.get(pos).getChannelName());
                } else {
                    pos = channelList.size() - 1;
                }
                playerControlView.show();
            }
        }
        private void onSwipeBottom() {

        }

        private void onSwipeTop() {

        }
    }

    public boolean getBlockControls(){
        return block_controls;
    }

    /**
     * Locking hides the four control containers and swaps the lock icon; block_controls then makes
     * the swipe handlers ignore flings.
     */
    private void blockControls(){
        block_controls = true;
        blockImage.setImageResource(R.drawable.block);
        setVisibilityPlayerElements(View.GONE);
    }

    private void unBlockControls(){
        block_controls = false;
        blockImage.setImageResource(R.drawable.not_block);
        setVisibilityPlayerElements(View.VISIBLE);
    }

    private void setVisibilityPlayerElements(int visibility){
        topPanelLayout.setVisibility(visibility);
        relativeQuality.setVisibility(visibility);
        relativeControl.setVisibility(visibility);
        controlPanel.setVisibility(visibility);
    }

    /**
     * Binds every view field and listener; the other methods use these fields without null checks,
     * so this must run first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setUpControls(View view) {
        buttonCrop = view.findViewById(R.id.button_crop);
        buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            setCropVideo();
            }
        });
        backPlayerButton = view.findViewById(R.id.backPlayerButton);
        backPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerInterface.onPressBackButton();
            }
        });

        topPanelLayout = view.findViewById(R.id.top_panel_layout);
        relativeQuality = view.findViewById(R.id.relative_quality);
        relativeControl = view.findViewById(R.id.relative_control);
        controlPanel = view.findViewById(R.id.control_panel);
        blockImage = view.findViewById(R.id.blockImage);
        rotateButton = view.findViewById(R.id.rotateButton);
        progress_bar = view.findViewById(R.id.progress_bar);
        // MULTIPLY with white keeps the spinner drawable's own colours and alpha.
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        scrollQuality = view.findViewById(R.id.scrollQuality);

        blockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!block_controls){
                    blockControls();
                }else{
                    unBlockControls();
                }
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrientation();
            }
        });

        add_del_btn = view.findViewById(R.id.add_del_btn);
        add_del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrDelFavChannel();
            }
        });

        btnNext = view.findViewById(R.id.control_next);
        // Does the same as onSwipeLeft: advances pos, asks the host to open that channel and
        // clamps at the last index.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            pos = pos + 1;
            if(pos < channelList.size()){
                playerInterface.onSwapRight(channelList.get(pos).getChannelUrl(), channelList.get(pos).getChannelName());
            }else{
                pos = channelList.size() - 1;
            }
            playerControlView.show();
            }
        });

        btnPrev = view.findViewById(R.id.control_prev);
        // Does the same as onSwipeRight: steps pos back and clamps at 0.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = pos - 1;
                if(pos >= 0){
                    playerInterface.onSwapLeft(channelList.get(pos).getChannelUrl(), channelList.get(pos).getChannelName());
                }else{
                    pos = 0;
                }
                playerControlView.show();
            }
        });

        imageClose = view.findViewById(R.id.imageClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            playerInterface.setOnCloseVideo();
            }
        });
        mPlayerView = view.findViewById(R.id.player_view);
        buttonQuality = view.findViewById(R.id.buttonQuality);
        programInformation = view.findViewById(R.id.programInformation);
        listQuality = view.findViewById(R.id.listQuality);
        playerControlView = view.findViewById(R.id.playerControlView);
        // The PlayerView's built-in controller is turned off, and the separate playerControlView,
        // attached to the player in initializePlayer, is the visible controller.
        mPlayerView.setUseController(false);
        framePlayer = view.findViewById(R.id.containerVideo);
        // Events go to the gesture detector first. SimpleOnGestureListener's onDown returns false,
        // so a press falls through to the toggle below and a recognised fling returns early.
        // Returning true keeps the later MOVE and UP events coming to this view so that flings can
        // be detected.
        framePlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(!block_flag) {
                        if (playerControlView.isVisible()) {
                            playerControlView.hide();
                        } else {
                            playerControlView.show();
                        }
                    }else{
                        playerInterface.setOnMaxControl();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Each press moves one step through the crop modes and shows the controller as feedback.
     */
    private void setCropVideo(){
        playerControlView.show();
        cropPosition = cropPosition + 1;
        setBaseCropVideo();
    }

    /**
     * Mode 0 wraps the video in its natural size (FIT); modes 1-3 size an exact 4:3, 16:9 or 2:1
     * box to the screen; modes 4-9 do the same on a screen enlarged by 15 or 30 percent; mode 10
     * stretches it to fill the parent. A value of 11 wraps to 0.
     */
    private void setBaseCropVideo(){
        if(cropPosition > 10){
            cropPosition = 0;
        }
        switch (cropPosition){
            case 1:
                setVideoNonMVideo(4,3);
                break;
            case 2:
                setVideoNonMVideo(16,9);
                break;
            case 3:
                setVideoNonMVideo(2,1);
                break;
            case 4:
                setVideoFullPercent(4,3, 15);
                break;
            case 5:
                setVideoFullPercent(4,3, 30);
                break;
            case 6:
                setVideoFullPercent(16,9, 15);
                break;
            case 7:
                setVideoFullPercent(16,9, 30);
                break;
            case 8:
                setVideoFullPercent(2,1, 15);
            break;
            case 9:
                setVideoFullPercent(2,1, 30);
            break;
            case 10:
                setVideoOnFull();
            break;
            default:
                setVideoOnBase();
                break;
        }
    }

    private void setVideoOnFull(){
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mPlayerView.setLayoutParams(params);
    }

    private void setVideoOnBase(){
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mPlayerView.setLayoutParams(params);
    }

    /**
     * RESIZE_MODE_FILL stretches the picture to the given pixel box, which is centered in the
     * frame; the fractions are truncated to int.
     */
    private void setVideoResize(float width, float height){
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.CENTER);
        mPlayerView.setLayoutParams(params);
    }

    /**
     * Fits a width:height box to the shorter screen side, using int arithmetic. Example: portrait
     * 1080x2340 at 16:9 gives width 1080 and height 1080*9/16 = 607; landscape 2340x1080 at 4:3
     * gives height 1080 and width 1080*4/3 = 1440.
     */
    private void setVideoNonMVideo(int width, int height){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int heightDis = displayMetrics.heightPixels;
        int widthDis = displayMetrics.widthPixels;
        float heightNew = 0;
        float widthNew = 0;
        if(widthDis < heightDis) {
            widthNew = widthDis;
            heightNew = widthDis * height / width;
            setVideoResize(widthNew, heightNew);
        }else{
            heightNew = heightDis;
            widthNew = heightDis * width / height;
            setVideoResize(widthNew, heightNew);
        }
    }

    /**
     * Each screen side is divided by 100 before the percentage is applied, so the remainder is
     * dropped. Example: landscape 2340x1080 at 16:9 and 15% gives addW = 23*15 = 345 and addH =
     * 10*15 = 150, then 2685x1230; height wins, so the box is 2186x1230, larger than the screen.
     */
    private void setVideoFullPercent(int width, int height, int percent){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int heightDis = displayMetrics.heightPixels;
        int widthDis = displayMetrics.widthPixels;
        float heightNew = 0;
        float widthNew = 0;
        int addH = (heightDis / 100) * percent;
        int addW = (widthDis / 100) * percent;
        int newHeight = heightDis + addH;
        int newWidth = widthDis + addW;
        if(newWidth < newHeight) {
            widthNew = newWidth;
            heightNew = newWidth * height / width;
            setVideoResize(widthNew, heightNew);
        }else{
            heightNew = newHeight;
            widthNew = newHeight * width / height;
            setVideoResize(widthNew, heightNew);
        }
    }

    public void setVisibilityCloseButton(boolean visibility){
        if(visibility){
            imageClose.setVisibility(View.VISIBLE);
        }else{
            imageClose.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new track selector and player and never touches the previous ones, so any
     * existing player must be released first. With a null URL, only the full-screen mode is
     * applied.
     */
    private void initializePlayer() {
        if(!block_flag){
            setFullScreenMode();
        }
        if(player_url != null){
            qualityViewIsGone();
            // Cleared so the first onTracksChanged of this player runs the support checks.
            lastSeenTrackGroupArray = null;
            mPlayerView.requestFocus();
            ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);

            LoadControl loadControl = new DefaultLoadControl();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

            // This value comes from the last release, but it is overridden to true once the source
            // is prepared.
            player.setPlayWhenReady(shouldAutoPlay);
            player.addAnalyticsListener(new EventLogger(trackSelector));
            MediaSource mediaSource = buildMediaSource(player_url);

            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    // Runs the support checks only when a different TrackGroupArray instance
                    // arrives, and shows a toast when the mapped info reports unsupported video or
                    // audio tracks.
                    if (trackGroups != lastSeenTrackGroupArray) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                                Toast.makeText(context, "Sorry video not support", Toast.LENGTH_LONG).show();
                            }
                            if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                                Toast.makeText(context, "Sorry audio not support", Toast.LENGTH_LONG).show();
                            }
                        }
                        lastSeenTrackGroupArray = trackGroups;
                    }
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The track lists are rebuilt on every state change, so saved audio and
                    // quality choices are reapplied as tracks appear; the quality list is closed
                    // each time.
                    qualityControl();
                    setGoneVisibilityAll();
                    if(playbackState == Player.STATE_BUFFERING){
                        progress_bar.setVisibility(View.VISIBLE);
                        if (!block_flag) {
                            playerControlView.show();
                    }
                    }else{
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                    if(playbackState == Player.STATE_READY){
                        // Reaching READY clears the retry flag, so a later error can trigger one
                        // more rebuild.
                        retried_error = false;
                    }
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                // Only while stopPlayer is set, the player is rebuilt from scratch, once until the
                // stream plays or another one is opened; a second error is shown in a toast.
                // Release comes first because initializePlayer creates a new player and track
                // selector and does not touch the old ones. The rebuild calls buildMediaSource
                // again, which switches the source kind for HLS and other URLs.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    if(stopPlayer && retried_error) {
                        Toast.makeText(context, "Sorry, the stream could not be played", Toast.LENGTH_LONG).show();
                    } else if(stopPlayer) {
                        retried_error = true;
                        releasePlayer();
                        initializePlayer();
                        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                            try {
                                error.getSourceException().getMessage().contains("Response code");
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onSeekProcessed() {

                }
            });
            // Before tracks are mapped, getCurrentMappedTrackInfo returns null, so the
            // qualityControl call below only clears the lists; later state changes fill them.
            player.prepare(mediaSource);
            playerControlView.setPlayer(player);
            playerControlView.addVisibilityListener(this);
            mPlayerView.setPlayer(player);
            qualityControl();
            player.setPlayWhenReady(true);
            // The PlayerView's own buffering indicator is turned off because progress_bar plays
            // that role in onPlayerStateChanged.
            mPlayerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);
        }
    }

    /**
     * Picks the source from the URL's inferred type. HLS and other URLs flip a per-fragment flag
     * on every call, so the first HLS URL gets a ProgressiveMediaSource and the first other URL
     * gets an HlsMediaSource; a rebuild after an error then gets the other kind. DASH and
     * SmoothStreaming never alternate, and any other type throws IllegalStateException.
     * mediaDataSourceFactory must already be set by setUpVideo.
     */
    private MediaSource buildMediaSource(String url_str) {
        Uri uri = Uri.parse(url_str);
        MediaSource mediaSource;
        // With a null override extension, the type is inferred from the URI path, for example a
        // .m3u8 or .mpd suffix.
        int type = Util.inferContentType(uri, null);
        // HLS and other streams alternate between the HLS and extractor sources on each rebuild
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                if(switch_errors_hls){
                    switch_errors_hls = false;
                    mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                }else{
                    switch_errors_hls = true;
                    mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                }
                break;
            case C.TYPE_OTHER:
                if(switch_errors_other) {
                    switch_errors_other = false;
                    mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                }else{
                    switch_errors_other = true;
                    mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                }
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }

    public void setVisibleControl(){
        playerControlView.show();
    }

    /**
     * shouldAutoPlay starts true; the factory combines a user agent built from the app and
     * "Mobile" with a bandwidth meter and is shared by every source buildMediaSource creates.
     */
    private void setUpVideo() {
        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "Mobile"), bandwidthMeter);
    }

    /**
     * Walks each renderer that has track groups. For the video and audio renderers it records the
     * renderer index and the current override, and it flattens every track of every group into an
     * index list and a name list. Each index is the track's position within its group, and the
     * group index kept is the last one visited. Example: one video group of 3 tracks gives
     * trackListVideoIndex [0, 1, 2] and groupVideoIndex 0.
     */
    private void qualityControl() {
        if (player == null){
            videoInformationList = null;
            audioInformationList = null;
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // With no mapped info, the name lists are nulled, and videoInformationDialog then does not
        // show.
        if (mappedTrackInfo == null){
            videoInformationList = null;
            audioInformationList = null;
            return;
        }
        trackListAudioIndex = new ArrayList<>();
        trackListVideoIndex = new ArrayList<>();
        videoInformationList = new ArrayList<>();
        audioInformationList = new ArrayList<>();
        trackNameProvider = new DefaultTrackNameProvider(getResources());
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length == 0) {
                continue;
                }
            int trackType = player.getRendererType(i);
            switch (trackType) {
                case C.TRACK_TYPE_VIDEO:
                    rendererVideoIndex = i;
                    videoOverride = trackSelector.getParameters().getSelectionOverride(i, trackGroups);
                    for (int s = 0; s < trackGroups.length; s++) {
                        TrackGroup trackGroup = trackGroups.get(s);
                        for (int j = 0; j < trackGroup.length; j++) {
                            groupVideoIndex = s;
                            trackListVideoIndex.add(j);
                            videoInformationList.add(trackNameProvider.getTrackName(trackGroup.getFormat(j)));
                        }
                    }
                    break;
                case C.TRACK_TYPE_AUDIO:
                    rendererAudioIndex = i;
                    audioOverride = trackSelector.getParameters().getSelectionOverride(i, trackGroups);
                    for (int s = 0; s < trackGroups.length; s++) {
                        TrackGroup trackGroup = trackGroups.get(s);
                        for (int j = 0; j < trackGroup.length; j++) {
                            groupAudioIndex = s;
                            trackListAudioIndex.add(j);
                            audioInformationList.add(trackNameProvider.getTrackName(trackGroup.getFormat(j)));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // With more than one audio track, the basicAudioTrack choice is forced again on each state
        // change.
        if (trackListAudioIndex.size() > 1) {
            audioOverride = new DefaultTrackSelector.SelectionOverride(groupAudioIndex, trackListAudioIndex.get(basicAudioTrack));
            setAudioTrack();
        }

        // The quality picker appears only with two or more video tracks. Entry 0 is AUTO, and
        // entry i maps to trackListVideoIndex.get(i-1).
        if (trackListVideoIndex.size() > 1) {
            listQuality.setVisibility(View.VISIBLE);
            buttonQuality.setVisibility(View.VISIBLE);
            final String[] data_spinner = new String[trackListVideoIndex.size() + 1];
            for (int i = 0; i < trackListVideoIndex.size() + 1; i++) {
                if (i == 0) {
                    data_spinner[0] = " AUTO";
                } else {
                    try {
                        // Keeps the text before the first comma, then the part after "×", and
                        // appends "p". Example: a name "1280 × 720, 2.50 Mbps" becomes " 720p". A
                        // name without "×" throws, and the full name is used.
                        data_spinner[i] = videoInformationList.get(i - 1).split(",")[0].split("×")[1] + "p";
                    } catch (Exception exception) {
                        data_spinner[i] = videoInformationList.get(i - 1);
                    }
                }
            }

            // Reapplies a fixed quality choice after a rebuild; AUTO leaves the selector's current
            // override alone.
            if (basicQualityPosition != 0) {
                videoOverride = new DefaultTrackSelector.SelectionOverride(groupVideoIndex, trackListVideoIndex.get(basicQualityPosition - 1));
                setVideoQuality();
            }

            String displaySize = getString(R.string.screenVideo) + data_spinner[basicQualityPosition];
            buttonQuality.setText(displaySize);
            buttonQuality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click toggles the list and rebuilds all its items, so the labels always
                    // match the latest data_spinner.
                    if(listQuality.getVisibility() == View.VISIBLE){
                        listQuality.setVisibility(View.GONE);
                    }else {
                        listQuality.setVisibility(View.VISIBLE);
                    }
                    listQuality.removeAllViews();
                    for (int i = 0; i < data_spinner.length; i++) {
                        final TextView btn = (TextView) getLayoutInflater().inflate(R.layout.text_view_quality, null);
                        btn.setTextColor(getResources().getColor(R.color.colorWhite));
                        btn.setText(data_spinner[i]);
                        btn.setTag(i);
                        // Ids 1992+i let each item be placed BELOW the one before it by id; item 0
                        // has no rule and sits at the top. The tag holds the entry index.
                        btn.setId(i + 1992);
                        btn.setBackgroundColor(getResources().getColor(R.color.colorFullAlpha));

                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Entry 0 clears the override so adaptive selection resumes; any
                                // other entry fixes that track. The choice is kept in
                                // basicQualityPosition so qualityControl reapplies it.
                                int asc_pos = (int) btn.getTag();
                                basicQualityPosition = asc_pos;
                                if (asc_pos != 0) {
                                    videoOverride = new DefaultTrackSelector.SelectionOverride(groupVideoIndex, trackListVideoIndex.get(asc_pos - 1));
                                    setVideoQuality();
                                } else {
                                    videoOverride = null;
                                    setVideoQuality();
                                }
                                listQuality.setVisibility(View.GONE);
                            }
                        });

                        if (i > 0) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.BELOW, (i - 1 + 1992));
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            btn.setLayoutParams(params);
                        }

                        listQuality.addView(btn);
                    }
                    }
            });
        } else {
            qualityViewIsGone();
        }
    }

    /**
     * Cycles through the audio tracks and wraps: with 3 tracks, index 2 goes to 0.
     */
    private void changeAudioTrack() {
        basicAudioTrack =  basicAudioTrack + 1;
        if(basicAudioTrack >= trackListAudioIndex.size()){
            basicAudioTrack = 0;
        }
        audioOverride = new DefaultTrackSelector.SelectionOverride(groupAudioIndex, trackListAudioIndex.get(basicAudioTrack));
        setAudioTrack();
    }

    /**
     * The dialog is shown only when videoInformationList is non-null, and the ListView is then
     * sized to its rows so it fits inside the dialog.
     */
    private void videoInformationDialog() {
        final Dialog dialogInf = new Dialog(context);
        dialogInf.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInf.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogInf.setContentView(R.layout.dialog_information);
        TextView informationName = dialogInf.findViewById(R.id.informationName);
        informationName.setText(R.string.video_information_name);
        ListView listView = dialogInf.findViewById(R.id.informationList);
        if(videoInformationList != null) {
            listView.setAdapter(new ListInformationVideoAdapter(context, getLayoutInflater(), videoInformationList));
            dialogInf.show();
        }
        Button btnClose = dialogInf.findViewById(R.id.informationClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInf.dismiss();
            }
        });
        StaticMethods.setListViewHeightBasedOnChildren(listView);
    }

    private void qualityViewIsGone() {
        listQuality.setVisibility(View.GONE);
        buttonQuality.setVisibility(View.GONE);
    }

    /**
     * Needs a live trackSelector with mapped info. It builds on the current parameters, so the
     * other renderers' settings are kept, and it sets or clears only the video renderer's
     * override.
     */
    private void setVideoQuality() {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererVideoIndex);
            parametersBuilder.setRendererDisabled(rendererVideoIndex, false);
            if (videoOverride != null) {
                parametersBuilder.setSelectionOverride(rendererVideoIndex, trackGroups, videoOverride);
            } else {
                parametersBuilder.clearSelectionOverrides(rendererVideoIndex);
            }
            trackSelector.setParameters(parametersBuilder);
    }

    /**
     * Same as setVideoQuality, for the audio renderer and audioOverride.
     */
    private void setAudioTrack() {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererAudioIndex);
            parametersBuilder.setRendererDisabled(rendererAudioIndex, false);
            if (audioOverride != null) {
                parametersBuilder.setSelectionOverride(rendererAudioIndex, trackGroups, audioOverride);
            } else {
                parametersBuilder.clearSelectionOverrides(rendererAudioIndex);
            }
            trackSelector.setParameters(parametersBuilder);
    }


    /**
     * Once the controller is no longer visible, the quality list is closed along with it.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility != View.VISIBLE)
            setGoneVisibilityAll();
    }

    public void setFullScreenMode() {
        // On KitKat and later, IMMERSIVE_STICKY hides the status and navigation bars, and a swipe
        // brings them back only for a while.
        int hidevalue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(hidevalue);
    }

    private void setGoneVisibilityAll() {
        listQuality.setVisibility(View.GONE);
    }

    /**
     * This only sets the gate; playback starts at the next onStart, onResume or
     * upDateVideoInformation call.
     */
    public void setOnPlayVideo(boolean b) {
        stopPlayer = b;
    }

    /**
     * Saves play-when-ready for the next build and nulls player and trackSelector, so
     * qualityControl returns early until a new player exists.
     */
    public void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop; at or below it, from onResume to
        // onPause, matching the release calls further down.
        if (Util.SDK_INT > 23 && stopPlayer) {
            initializePlayer();
            if (mPlayerView != null) {
                mPlayerView.onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also covers a newer device whose player is still null at resume, for example because
        // stopPlayer was false during onStart.
        if ((Util.SDK_INT <= 23 || player == null) && stopPlayer) {
            initializePlayer();
            if (mPlayerView != null) {
                mPlayerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            if (mPlayerView != null) {
                mPlayerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            if (mPlayerView != null) {
                mPlayerView.onPause();
            }
            releasePlayer();
        }
    }

    private void cleanHWAdd(){
        height_add = 0;
        width_add = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen dimensions change with the configuration, so the crop mode goes back to the
        // base FIT layout.
        cropPosition = 0;
        setBaseCropVideo();

    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 if the lookup gives
     * no resource id.
     */
    public int getStatusBarHeight()
    {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * onSwapRight and onSwapLeft receive the URL and name of the channel at the new pos;
     * delChannelFav receives an index and addChannelFav a Channel.
     */
    public interface PlayerInterface{
        void onVideoClose();
        void setOnCloseVideo();
        void setOnMaxControl();
        void onSwapRight(String url, String name);
        void onSwapLeft(String url, String name);
        void onPressBackButton();
        void addChannelFav(Channel channel);
        void delChannelFav(int pos);
    }

    /**
     * Writes the shared static state through this, resets the quality choice and the retry flag,
     * rebuilds the player only when stopPlayer is set, then requests the orientation. A null name
     * shows an empty title, because the empty string is assigned to the parameter used for the
     * text.
     */
    public void upDateVideoInformation(String player_url, String name, List<Channel> channelList, int pos, boolean isFavOrNot, int orientation){
        this.player_url = player_url;
        this.name = name;
        this.channelList = channelList;
        this.pos = pos;
        this.isFavOrNot = isFavOrNot;
        basicQualityPosition = 0;
        retried_error = false;
        if(name == null){
            name = "";
        }
        if(programInformation != null){
            programInformation.setText(name.toUpperCase());
        }
        if(context == null){
            context = getContext();
        }
        if(player != null){
            if (mPlayerView != null) {
                mPlayerView.onPause();
            }
            // Release must come before initializePlayer, which creates a new player without
            // touching the old one.
            releasePlayer();
            if(stopPlayer) {
                initializePlayer();
            }
        }else{
            if(stopPlayer) {
                initializePlayer();
            }
        }
        setStartOrientation(orientation);
    }

    /**
     * Keeps the same channel selected after the list changes by finding its new index with equals;
     * if it is absent, pos keeps its old value. The current pos must be valid in the old list.
     */
    public void upDateVideoInformation(List<Channel> channelList){
        Channel temp_ch = this.channelList.get(pos);
        for(int i = 0; i < channelList.size(); i++){
            if(channelList.get(i).equals(temp_ch)){
                pos = i;
                break;
            }
        }
        this.channelList = channelList;
    }

    /**
     * Stores the orientation for setUnFullVideoOrientation; anything other than landscape is
     * treated as portrait.
     */
    public void setStartOrientation(int orientation){
        memory_orientation = orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullVideoOrientationLand();
        }else{
            setFullVideoOrientationPort();
        }
    }

    /**
     * Same rebuild as the longer overload, but channelList, pos and the favourite flag are left as
     * they are.
     */
    public void upDateVideoInformation(String player_url, String name, int orientation){
        this.player_url = player_url;
        this.name = name;
        basicQualityPosition = 0;
        retried_error = false;
        if(name == null){
            name = "";
        }
        if(programInformation != null){
            programInformation.setText(name.toUpperCase());
        }
        if(context == null){
            context = getContext();
        }
        if(player != null){
            if (mPlayerView != null) {
                mPlayerView.onPause();
            }
            releasePlayer();
            if(stopPlayer) {
                initializePlayer();
            }
        }else{
            if(stopPlayer) {
                initializePlayer();
            }
        }
        setStartOrientation(orientation);
    }

    /**
     * isFavOrNot says whether channelList is the favourites list; a delete passes the index pos,
     * and an add passes the Channel object.
     */
    private void addOrDelFavChannel(){
        if(isFavOrNot) {
            if(channelList.size() > 0) {
                playerInterface.delChannelFav(pos);
            }
        }else{
            playerInterface.addChannelFav(channelList.get(pos));
        }
    }

    /**
     * After a favourite at pos is removed, the channel now at that index plays; if pos was the
     * last index, pos-1 plays instead, and if neither index exists the host closes the video.
     * Example: with 2 channels left and pos 2, pos-1 = 1 is opened through onSwapLeft.
     */
    public void delChannel(int pos, boolean isFav){
        if(isFav) {

            int new_pos = pos - 1;
            try {
                if (pos >= 0 & pos < channelList.size()) {
                    FragmentPlayer.pos = pos;
                    playerInterface.onSwapRight(channelList.get(FragmentPlayer.pos).getChannelUrl(), channelList.get(FragmentPlayer.pos).getChannelName());
                    playerControlView.show();
                } else if (new_pos >= 0 & new_pos < channelList.size()) {
                    FragmentPlayer.pos = new_pos;
                    playerInterface.onSwapLeft(channelList.get(FragmentPlayer.pos).getChannelUrl(), channelList.get(FragmentPlayer.pos).getChannelName());
                    playerControlView.show();
                } else {
                    playerInterface.onVideoClose();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setInvisibleControl(){
        playerControlView.hide();
    }

    /**
     * Sets block_flag, which redirects taps on the video to setOnMaxControl.
     */
    public void setBlockClick(boolean block_flag){
        this.block_flag = block_flag;
    }

    /**
     * orientaion_player tracks the last requested full-screen orientation, so each press switches
     * to the other one.
     */
    private void changeOrientation(){
        if(orientaion_player){
            setFullVideoOrientationPort();
        }else{
            setFullVideoOrientationLand();
        }

    }

    /**
     * Full-screen window flags with SENSOR_LANDSCAPE, which allows either landscape direction.
     */
    public void setFullVideoOrientationLand(){
        orientaion_player = true;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Full-screen window flags with SENSOR_PORTRAIT, which allows either portrait direction.
     */
    public void setFullVideoOrientationPort(){
        orientaion_player = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * Leaves full screen and requests the screen orientation of memory_orientation, the
     * configuration orientation last passed to setStartOrientation.
     */
    public void setUnFullVideoOrientation(){
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().setRequestedOrientation(memory_orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    /**
     * Every control listener calls playerInterface without a null check, so the host must set it
     * before the user can interact.
     */
    public void setOnSwapInterface(PlayerInterface playerInterface){
        this.playerInterface = playerInterface;
    }

}
