/*
 * Hosts one screen that stacks four fragments in separate containers: a main list, a playlist, a
 * video player and a web page, and receives their callbacks through the listener interfaces it
 * implements. The single player fragment is created up front and reused; opening, minimising and
 * closing a video only swap its container between full-size, a bottom-right 16:9 mini box and
 * zero-size layout params. Boolean flags record which of these states is active, and onBackPressed
 * reads them to decide what one back press undoes. Favourite playlists are created, saved, loaded,
 * renamed and deleted through custom dialogs that persist through StaticMethods and
 * SharedPreferences, then push the chosen list into FragmentMain.
 */
package alnerix.ru.justplayer.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alnerix.ru.justplayer.Adapters.FavListAdapters;
import alnerix.ru.justplayer.Adapters.ListInformationPlaylist;
import alnerix.ru.justplayer.Adapters.MenuAdapter;
import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Data.Playlist;
import alnerix.ru.justplayer.Fragments.FragmentMain;
import alnerix.ru.justplayer.Fragments.FragmentPlayer;
import alnerix.ru.justplayer.Fragments.FragmentPlaylist;
import alnerix.ru.justplayer.Fragments.FragmentWeb;
import alnerix.ru.justplayer.R;
import alnerix.ru.justplayer.Static.StaticMethods;

import java.util.ArrayList;
import java.util.List;

import static alnerix.ru.justplayer.Static.StaticValues.MY_PREFERENCES;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        FragmentMain.InterfaceMain, FragmentPlaylist.ControlInterface, FragmentPlayer.PlayerInterface,
        FragmentWeb.FragmentWebInterface {
    /**
     * fragmentPlayer is built once in preLoadVideoFragment and then reused for every video;
     * fragmentWeb stays null until the web item is first chosen in the drawer.
     */
    private FragmentMain fragmentMain;
    private FragmentPlaylist fragmentPlaylist;
    private FragmentPlayer fragmentPlayer;
    private FragmentWeb fragmentWeb;
    /**
     * True while a playlist is shown in playlistFragmentContainer; onBackPressed uses it to choose
     * between closing the video and hiding the playlist.
     */
    private boolean isPlaylistFragmentAvailable = false;
    /**
     * True from setUpVideoFunction until closedVideo, so it marks a video as open whether
     * full-size or minimised.
     */
    private boolean isPlayerFragmentAvailable = false;
    /**
     * Set once preLoadVideoFragment has scheduled the player fragment; together with the other
     * player flags it gates minimising on back.
     */
    private boolean isPlayerFragmentComplete = false;
    private boolean full_video_flag = false;
    /**
     * True only while the player sits in the mini layout; set by minimizateVideoFunction and
     * cleared by maxVideoFunction.
     */
    private boolean video_flag_min = false;
    /**
     * Computed on a background thread in calculateMinLayout, so it stays null until that thread
     * has run.
     */
    private RelativeLayout.LayoutParams playerMinLayout;
    private RelativeLayout.LayoutParams playerMaxLayout;
    private RelativeLayout.LayoutParams playerZeroLayout;
    private RelativeLayout playerFragmentContainer;
    private RelativeLayout playlistFragmentContainer;
    private RelativeLayout main_container;
    private RelativeLayout playlistFindContainer;
    private RelativeLayout layout_admob;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Name and URL of the stream loaded in the player; empty strings mean nothing is loaded.
     * setUpVideoFunction compares against them to avoid reloading the same stream.
     */
    private String mem_name = "";
    private String mem_url = "";
    private int currentNumberPage = 1;
    /**
     * Text typed into the add-channel dialog, kept by its TextWatchers so a cancelled dialog
     * reopens with the same input.
     */
    private String memoryUrl = "";
    private String memoryName = "";

    /**
     * The containers are looked up before calculateMinLayout and preLoadVideoFragment because both
     * set layout params on playerFragmentContainer. FLAG_KEEP_SCREEN_ON stops the screen from
     * sleeping while this activity is shown. Every fragment is built and wired here anew, so none
     * is restored from savedInstanceState when Android recreates the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        playlistFindContainer = findViewById(R.id.playlistFindContainer);

        navigationView = findViewById(R.id.nav_view);
        // Passing null stops NavigationView from tinting the menu icons, so they keep their own
        // colours.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        layout_admob = findViewById(R.id.layout_admob);
        main_container = findViewById(R.id.main_container);
        playlistFragmentContainer = findViewById(R.id.playlistFragmentContainer);
        playerFragmentContainer = findViewById(R.id.playerFragmentContainer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Full and zero layouts are fixed here; only the mini layout depends on screen size.
        playerMaxLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A 0x0 container keeps the player fragment attached and its view alive while nothing is
        // shown.
        playerZeroLayout = new RelativeLayout.LayoutParams(0, 0);
        // Starts a thread that fills playerMinLayout; onCreate does not wait for it.
        calculateMinLayout();
        setUpFragmentMain();
        // Creates the player fragment now so later video requests only feed it a URL instead of
        // running a fragment transaction.
        preLoadVideoFragment();
        setAdMob();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
        initializeInterstitial();
    }

    /**
     * The web fragment is created and committed only on first use; later calls just show its
     * container again, so page history is kept between visits.
     */
    private void setUpFragmentWeb() {
        if (fragmentWeb == null) {
            fragmentWeb = FragmentWeb.createFragmentWeb();
            fragmentWeb.setFragmentWebInterface(this);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.playlistFindContainer, fragmentWeb);
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved, at the cost of it being dropped on a restore.
            fragmentTransaction.commitAllowingStateLoss();
            playlistFindContainer.setVisibility(View.VISIBLE);
        } else {
            playlistFindContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initializeInterstitial() {

    }

    /**
     * Only makes the ad container visible; the back and close paths call it to bring the container
     * back after a video.
     */
    private void setAdMob() {
        layout_admob.setVisibility(View.VISIBLE);
    }

    private void stopAd() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets every player flag and the stored stream only when no player fragment exists; with
        // the player built in onCreate this branch is skipped on a normal resume.
        if (fragmentPlayer == null) {
            playerFragmentContainer.setLayoutParams(playerZeroLayout);
            playerFragmentContainer.setVisibility(View.GONE);
            isPlaylistFragmentAvailable = false;
            isPlayerFragmentAvailable = false;
            isPlayerFragmentComplete = false;
            full_video_flag = false;
            video_flag_min = false;
            mem_name = "";
            mem_url = "";
        }
    }

    /**
     * Creates a fresh FragmentMain each time and registers this activity as its callback before
     * the commit.
     */
    private void setUpFragmentMain() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentMain = FragmentMain.createFragmentMain();
        fragmentMain.setInterfaceMain(this);
        fragmentTransaction.replace(R.id.listFragmentContainer, fragmentMain);
        fragmentTransaction.commit();
    }

    @Override
    public void onSetUpPlaylist(int numberPosition) {
        isPlaylistFragmentAvailable = true;
        SharedPreferences myPreferences = getApplicationContext().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        List<Playlist> playlists = StaticMethods.getPlaylists(myPreferences);
        setUpFragmentPlaylist(playlists.get(numberPosition).getIdPlaylist());
        playlistFragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOpenVideoClick(String url, String name, List<Channel> channels, int currentChannel) {
        setUpVideoFunction(url, name, channels, currentChannel, true);
    }

    /**
     * Each call replaces the previous playlist fragment with a new instance for playlistId.
     */
    private void setUpFragmentPlaylist(String playlistId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentPlaylist = FragmentPlaylist.createFragmentPlaylist(playlistId);
        fragmentPlaylist.setOnItemPlaylistClick(this);
        fragmentTransaction.replace(R.id.playlistFragmentContainer, fragmentPlaylist);
        fragmentTransaction.commit();
    }


    @Override
    public void onItemPlaylistClick(String url, String name, List<Channel> channelLists, int numberPosition) {
        setUpVideoFunction(url, name, channelLists, numberPosition, false);
    }

    /**
     * Used by the swipe callbacks to switch the stream in the already open player; unlike the
     * five-argument overload it passes no channel list and leaves the layout alone unless
     * full_video_flag is set.
     */
    private void setUpVideoFunction(String url, String name) {
        mem_url = url;
        mem_name = name;
        if (full_video_flag) {
            maxVideoFunction();
            playerFragmentContainer.setVisibility(View.VISIBLE);
        }
        fragmentPlayer.setOnPlayVideo(true);
        fragmentPlayer.upDateVideoInformation(url, name, getResources().getConfiguration().orientation);
        showInterstitial();
    }

    /**
     * The fragment starts with empty name and URL, index 0, false and a null list, and is told to
     * report swipes to this activity.
     */
    private void preLoadVideoFragment() {
        isPlayerFragmentAvailable = false;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentPlayer = FragmentPlayer.createFragmentPlayer("", "", 0, false, null);
        fragmentPlayer.setOnSwapInterface(this);
        fragmentTransaction.replace(R.id.playerFragmentContainer, fragmentPlayer);
        // Set before commit, which only schedules the transaction, so the flag can be true before
        // the fragment is attached.
        isPlayerFragmentComplete = true;
        fragmentTransaction.commit();
        playerFragmentContainer.setLayoutParams(playerZeroLayout);
    }

    /**
     * Opening the stream that is already loaded only maximises the player, for example tapping the
     * same channel while it plays in the mini box; any other stream is stored in mem_url and
     * mem_name and loaded with its channel list.
     */
    private void setUpVideoFunction(String url, String name, List<Channel> channel, int currentChannel, boolean setUpPlaylist) {
        isPlayerFragmentAvailable = true;
        // The non-short-circuit & still needs both name and URL to match; an empty stored pair
        // never matches a real stream.
        if (mem_name.equals(name) & mem_url.equals(url)) {
            maxVideoFunction();
        } else {
            mem_url = url;
            mem_name = name;
            maxVideoFunction();
            playerFragmentContainer.setVisibility(View.VISIBLE);
            fragmentPlayer.setOnPlayVideo(true);
            fragmentPlayer.upDateVideoInformation(url, name, channel, currentChannel, setUpPlaylist, getResources().getConfiguration().orientation);

        }
        showInterstitial();
        // These final steps run on both paths, so the player is always told to play and set
        // full-size after this call.
        fragmentPlayer.setOnPlayVideo(true);
        playerFragmentContainer.setLayoutParams(playerMaxLayout);
    }

    /**
     * Back presses are handled in priority order: close the drawer, go back in the web page or
     * hide it, then step down the player and playlist states. With a full video over an open
     * playlist, the first press minimises the player, the second hides the playlist
     * (video_flag_min is now true and a playlist is open), the third closes the video, and the
     * fourth reaches super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (playlistFindContainer.getVisibility() == View.VISIBLE) {
            // A true result means the web view went back one page, so the press is consumed and
            // the web container stays visible.
            if (goBackWebView()) {
                return;
            } else {
                if (playlistFindContainer.getVisibility() == View.VISIBLE) {
                    playlistFindContainer.setVisibility(View.GONE);
                } else {
                    onBackPressed();
                }
            }
        } else {
            // While the player reports its controls as blocked, back presses are ignored entirely.
            if (fragmentPlayer != null && fragmentPlayer.getBlockControls()) {
                return;
            }
            if (!video_flag_min & isPlayerFragmentComplete & isPlayerFragmentAvailable) {
                // SYSTEM_UI_FLAG_VISIBLE brings back the status and navigation bars before the
                // player leaves full-size.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                minimizateVideoFunction();
                fragmentPlayer.setUnFullVideoOrientation();
            } else if (isPlayerFragmentAvailable & !isPlaylistFragmentAvailable) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                closedVideo();
                fragmentPlayer.setUnFullVideoOrientation();
            } else if (isPlaylistFragmentAvailable) {
                playlistFragmentContainer.setVisibility(View.GONE);
                isPlaylistFragmentAvailable = false;
            } else {
                super.onBackPressed();
            }
            // Runs after any of the branches above, including super.onBackPressed, so the ad
            // container is visible again after each handled press.
            if (layout_admob.getVisibility() != View.VISIBLE) {
                setAdMob();
            }
        }
    }

    /**
     * Returns true only when the web fragment exists and its page can go back, after asking it to
     * step back once.
     */
    public boolean goBackWebView() {
        if (fragmentWeb != null) {
            if (fragmentWeb.getWebViewIsCanBack()) {
                fragmentWeb.setClickBack();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Moves the player into the mini layout, shows its close button, passes true to setBlockClick
     * and hides its on-screen controls.
     */
    private void minimizateVideoFunction() {
        video_flag_min = true;
        setAdMob();
        playerFragmentContainer.setLayoutParams(playerMinLayout);
        fragmentPlayer.setVisibilityCloseButton(true);
        fragmentPlayer.setBlockClick(true);
        fragmentPlayer.setInvisibleControl();
    }

    /**
     * The current orientation is handed to the player before the layout grows to MATCH_PARENT; the
     * ad hook is called and the minimised flag is cleared.
     */
    private void maxVideoFunction() {
        fragmentPlayer.setFullScreenMode();
        fragmentPlayer.setStartOrientation(getResources().getConfiguration().orientation);
        stopAd();
        video_flag_min = false;
        playerFragmentContainer.setLayoutParams(playerMaxLayout);
        fragmentPlayer.setVisibilityCloseButton(false);
        fragmentPlayer.setBlockClick(false);
    }

    /**
     * Collapses the player container to zero size and resets the close button and block-click
     * setting that minimising changed.
     */
    private void videoFunctionBack() {
        if (layout_admob.getVisibility() != View.VISIBLE) {
            setAdMob();
        }
        playerFragmentContainer.setLayoutParams(playerZeroLayout);
        fragmentPlayer.setVisibilityCloseButton(false);
        fragmentPlayer.setBlockClick(false);
    }


    /**
     * The mini player keeps a 16:9 ratio. In portrait it is half the screen width: 1080x1920 gives
     * 540 wide and 540*9/16 = 303.75, cut to 303 high. In landscape it is a third of the screen
     * height: 1920x1080 gives 360 high and 360*16/9 = 640 wide.
     */
    private void calculateMinLayout() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                WindowManager wm = getWindowManager();
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                // getMetrics reports the display size in pixels for the current orientation, so
                // the choice between the branches follows how the device is held when onCreate
                // runs.
                display.getMetrics(metrics);
                int height = metrics.heightPixels;
                int width = metrics.widthPixels;
                if (height > width) {
                    float playerWidth = ((float) width / 2);
                    playerMinLayout = new RelativeLayout.LayoutParams((int) playerWidth,
                            (int) ((playerWidth * 9) / 16));
                } else {
                    float playerWidth = ((float) height / 3);
                    playerMinLayout = new RelativeLayout.LayoutParams((int) ((playerWidth * 16) / 9), (int) playerWidth);
                }
                // The ALIGN_PARENT_* rules pin the mini player to the bottom right corner.
                playerMinLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                playerMinLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // ALIGN_PARENT_END exists only from API 17; older devices rely on
                // ALIGN_PARENT_RIGHT alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    playerMinLayout.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                }
            }
        });
        thread.start();
    }

    /**
     * Clearing mem_name and mem_url means the next request for the same stream loads it again
     * instead of only maximising. The fragment itself stays attached; only its player is released
     * and its container hidden.
     */
    private void destroyVideoFragment() {
        mem_name = "";
        mem_url = "";
        fragmentPlayer.releasePlayer();
        fragmentPlayer.setOnPlayVideo(false);
        playerFragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void changePage(int currentNumberPage) {
        // Stores the page number reported by FragmentMain.
        this.currentNumberPage = currentNumberPage;
    }

    @Override
    public void upDateChannelList(List<Channel> channel) {
        // Channel list changes are forwarded to the player only while a video is open.
        if (isPlayerFragmentAvailable) {
            if (fragmentPlayer != null) {
                fragmentPlayer.upDateVideoInformation(channel);
            }
        }
    }


    @Override
    public void delChannelF(int position) {
        // The player gets the deleted position plus whether a video is open.
        if (fragmentPlayer != null) {
            fragmentPlayer.delChannel(position, isPlayerFragmentAvailable);
        }
    }

    @Override
    public void onMenuItemClick(int numberPosition) {
        switch (numberPosition) {
            case 0:
                newFileDialog();
                break;
            case 1:
                saveFileDialog();
                break;
            case 2:
                readFileDialog();
                break;
            case 3:
                addFavChannelClick();
                break;
        }
    }

    @Override
    public void setOnMaxControl() {
        maxVideoFunction();
    }

    @Override
    public void setOnCloseVideo() {
        closedVideo();
    }

    @Override
    public void addChannelFav(Channel channel) {
        // A null current id means the favourites list is open, so the channel goes straight there.
        // With a named playlist current, a chooser is shown only when more than one playlist name
        // is saved; otherwise the channel is added directly and the snackbar names the current
        // playlist.
        String playlistName = StaticMethods.loadCurrentId(getApplicationContext());
        if (playlistName == null) {
            setChannelFavFromList(channel);
            String text = getString(R.string.msg_add_from_current_playlist) + " " + getString(R.string.title_fav) + " " + getString(R.string.title_playlist);
            Snackbar.make(main_container, text, Snackbar.LENGTH_LONG).show();
        } else {
            SharedPreferences myPreferences = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
            List<String> names = StaticMethods.loadPlaylistNames(myPreferences);
            if (names == null) {
                setChannelFavFromList(channel);
                String text = getString(R.string.msg_add_from_current_playlist) + " " + playlistName + " " + getString(R.string.title_playlist);
                Snackbar.make(main_container, text, Snackbar.LENGTH_LONG).show();
            } else if (names.size() > 1) {
                createFavDialog(names, channel);
            } else {
                setChannelFavFromList(channel);
                String text = getString(R.string.msg_add_from_current_playlist) + " " + playlistName + " " + getString(R.string.title_playlist);
                Snackbar.make(main_container, text, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The picked name is passed to StaticMethods.addChannelFavFromId, then FragmentMain is told to
     * refresh before the dialog closes.
     */
    private void createFavDialog(final List<String> names, final Channel currentChannel) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_menu);
        TextView textView = dialog.findViewById(R.id.menuName);
        textView.setText(R.string.dialog_menu_check_playlist);
        ListView listView = dialog.findViewById(R.id.menuList);
        // The dialog list shows the saved playlist names, so the click position indexes names
        // directly.
        ListInformationPlaylist listInformationPlaylist = new ListInformationPlaylist(getApplicationContext(), getLayoutInflater(), names);
        listView.setAdapter(listInformationPlaylist);
        Button button = dialog.findViewById(R.id.menuClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                StaticMethods.addChannelFavFromId(getApplicationContext(), currentChannel, names.get(position));
                String text = getString(R.string.msg_add_from_current_playlist) + " " + names.get(position) + " " + getString(R.string.title_playlist);
                Snackbar.make(main_container, text, Snackbar.LENGTH_LONG).show();
                fragmentMain.needToUpdate();
                dialog.dismiss();
            }
        });
        StaticMethods.setListViewHeightBasedOnChildren(listView);
        dialog.show();
    }

    private void setChannelFavFromList(Channel currentChannel) {
        // The channel is stored through its URL, name, group and icon, and FragmentMain is asked
        // to refresh so the new entry appears.
        StaticMethods.addChannelFav(getApplicationContext(), currentChannel.getChannelUrl(), currentChannel.getChannelName(), currentChannel.getChannelGroup(), currentChannel.getChannelIcon());
        fragmentMain.needToUpdate();
    }


    @Override
    public void delChannelFav(int position) {
        // Deletion in the player is forwarded to FragmentMain by position.
        fragmentMain.delChannel(position);
    }

    @Override
    public void onVideoClose() {
        closedVideo();
    }

    @Override
    public void onPressBackButton() {
        onBackPressed();
    }

    /**
     * The container is collapsed before the player is released and hidden; with no player fragment
     * nothing happens and the open flag is left as it was.
     */
    private void closedVideo() {
        if (fragmentPlayer != null) {
            videoFunctionBack();
            destroyVideoFragment();
            isPlayerFragmentAvailable = false;
        }

    }

    private void showDialogImageOptions() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_menu);
        ListView list = dialog.findViewById(R.id.menuList);
        String[] categoriesFileText = {getString(R.string.menu_text_new),
                getString(R.string.menu_text_save_as),
                getString(R.string.menu_text_load),
                getString(R.string.menu_text_add_channel)
        };
        Integer[] categoriesIcons = {R.drawable.m3u_new,
                R.drawable.m3u_save,
                R.drawable.m3u_change,
                R.drawable.m3u_add
        };
        list.setAdapter(new MenuAdapter(getLayoutInflater(), categoriesFileText, categoriesIcons));
        Button bt_dialog_close = dialog.findViewById(R.id.menuClose);
        bt_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {
                    newFileDialog();
                } else if (position == 1) {
                    saveFileDialog();
                } else if (position == 2) {
                    readFileDialog();
                } else if (position == 3) {
                    addFavChannelClick();
                }
                dialog.dismiss();
            }
        });
        StaticMethods.setListViewHeightBasedOnChildren(list);
        dialog.show();

    }

    /**
     * Saves the given channels as a new named playlist. A name that checkPlaylistNameAvailable
     * rejects is passed through generateId to derive another, so saving never stops on a taken
     * name.
     */
    private void enterNameFavList(final List<Channel> channelList) {
        final Dialog asDialog = new Dialog(this);
        asDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        asDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        asDialog.setContentView(R.layout.dialog_add_playlist);
        TextView textTitle = asDialog.findViewById(R.id.dialog_add_playlist_title);
        textTitle.setText(R.string.enter_name_playlist);
        final EditText editTextUrl = asDialog.findViewById(R.id.dialog_add_playlist_editplaylist_url);
        editTextUrl.setHint(R.string.enter_name_playlist_help);
        EditText editTextName = asDialog.findViewById(R.id.dialog_add_playlist_editplaylist_name);
        editTextName.setVisibility(View.GONE);
        ImageView iv_clear_name = asDialog.findViewById(R.id.clearName);
        iv_clear_name.setVisibility(View.GONE);
        Button button = asDialog.findViewById(R.id.dialog_add_playlist_button);
        button.setText(R.string.button_text_save);
        Button button_cancel = asDialog.findViewById(R.id.dialog_add_playlist_button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextUrl.getText().toString();
                // An empty name keeps the dialog open and only shows a snackbar.
                if (name.length() > 0) {
                    if (!StaticMethods.checkPlaylistNameAvailable(getApplicationContext(), name)) {
                        name = StaticMethods.generateId(name);
                    }
                    StaticMethods.saveFavPlaylist(getApplicationContext(), channelList, name);
                    // Loading the saved playlist right away makes it the list shown in
                    // FragmentMain and closes any running video.
                    loadFavPlaylist(name);
                    asDialog.dismiss();
                } else {
                    Snackbar.make(main_container, getString(R.string.sorry_playlist_fav_name_null), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asDialog.dismiss();
            }
        });

        asDialog.show();
    }

    /**
     * Same flow as enterNameFavList but stores an empty channel list, creating a new blank
     * playlist.
     */
    private void createNewFileDialog() {
        final Dialog asDialog = new Dialog(this);
        asDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        asDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        asDialog.setContentView(R.layout.dialog_add_playlist);
        TextView textTitle = asDialog.findViewById(R.id.dialog_add_playlist_title);
        textTitle.setText(R.string.enter_name_playlist);
        final EditText editTextUrl = asDialog.findViewById(R.id.dialog_add_playlist_editplaylist_url);
        editTextUrl.setHint(R.string.enter_name_playlist_help);
        EditText editTextName = asDialog.findViewById(R.id.dialog_add_playlist_editplaylist_name);
        editTextName.setVisibility(View.GONE);
        ImageView iv_clear_name = asDialog.findViewById(R.id.clearName);
        iv_clear_name.setVisibility(View.GONE);
        Button button = asDialog.findViewById(R.id.dialog_add_playlist_button);
        button.setText(R.string.button_text_new);
        Button button_cancel = asDialog.findViewById(R.id.dialog_add_playlist_button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextUrl.getText().toString();
                if (name.length() > 0) {
                    if (!StaticMethods.checkPlaylistNameAvailable(getApplicationContext(), name)) {
                        name = StaticMethods.generateId(name);
                    }
                    ArrayList<Channel> channelsList = new ArrayList<>();
                    StaticMethods.saveFavPlaylist(getApplicationContext(), channelsList, name);
                    loadFavPlaylist(name);
                    asDialog.dismiss();
                } else {
                    Snackbar.make(main_container, getString(R.string.sorry_playlist_fav_name_null), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asDialog.dismiss();
            }
        });

        asDialog.show();
    }

    /**
     * A new playlist may be started when a named playlist is current or when favourites are null
     * or empty; with no current playlist and a non-empty favourites list, only an error snackbar
     * is shown.
     */
    private void newFileDialog() {
        String currentPlaylistName = StaticMethods.loadCurrentId(getApplicationContext());
        List<Channel> channelsList = StaticMethods.loadChannelFav(getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE));
        if (currentPlaylistName != null) {
            createNewFileDialog();
        } else if (channelsList == null) {
            createNewFileDialog();
        } else if (channelsList.size() == 0) {
            createNewFileDialog();
        } else {
            createSnackbarNewFileDialogError();
        }

    }

    private void createSnackbarNewFileDialogError() {
        Snackbar.make(main_container, getString(R.string.text_playlist_fav_information_without_save), Snackbar.LENGTH_LONG).show();
    }


    /**
     * The channels to save come from favourites when no playlist is current, otherwise from the
     * current named playlist; a null or empty list ends with a snackbar instead of the name
     * dialog.
     */
    private void saveFileDialog() {
        SharedPreferences mPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        String currentPlaylistName = StaticMethods.loadCurrentId(getApplicationContext());
        List<Channel> channelFavList;
        if (currentPlaylistName == null) {
            channelFavList = StaticMethods.loadChannelFav(mPref);
        } else {
            channelFavList = StaticMethods.loadingFavListFromId(getApplicationContext(), currentPlaylistName);
        }
        if (channelFavList != null) {
            if (channelFavList.size() != 0) {
                enterNameFavList(channelFavList);
            } else {
                Snackbar.make(main_container, getString(R.string.sorry_channels_is_empty), Snackbar.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(main_container, getString(R.string.sorry_channels_is_empty), Snackbar.LENGTH_LONG).show();
        }
    }


    /**
     * Only a null name list shows the empty-playlist snackbar; a non-null but empty list still
     * opens the chooser.
     */
    private void readFileDialog() {
        SharedPreferences mPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        final List<String> namesOfFav = StaticMethods.loadPlaylistNames(mPref);
        if (namesOfFav != null) {
            final Dialog asDialog = new Dialog(this);
            asDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            asDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            asDialog.setContentView(R.layout.dialog_menu);
            TextView menuName = asDialog.findViewById(R.id.menuName);
            menuName.setText(R.string.dialog_menu_check_playlist);
            final ListView listFavs = asDialog.findViewById(R.id.menuList);
            final FavListAdapters listAdapter = new FavListAdapters(getLayoutInflater(), namesOfFav);
            listAdapter.addPlaylistInterface(new FavListAdapters.PlaylistInterface() {
                @Override
                public void onPlaylistDelete(final int position) {
                    final Dialog delDialog = new Dialog(MainActivity.this);
                    delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    delDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    delDialog.setContentView(R.layout.dialog_del_playlist);
                    TextView title = delDialog.findViewById(R.id.dialog_del_playlist_title);
                    title.setText(R.string.dialog_del_delete_playlist);
                    Button button_yes = delDialog.findViewById(R.id.dialog_del_playlist_button_yes);
                    Button button_no = delDialog.findViewById(R.id.dialog_del_playlist_button_no);

                    button_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // After a delete the chooser opens the playlist above the removed one.
                            // Deleting position 2 of 4 leaves 3, so position 1 loads; deleting
                            // position 0 of 3 gives nextPos -1, which fails the first test, so
                            // position 0, the former second entry, loads.
                            if (delFavPlaylist(position)) {
                                //del on Adapter
                                listAdapter.delChannel(position);
                                //Set current
                                int nextPos = position - 1;
                                // The count is read after the adapter removed the entry, so it is
                                // the number of playlists left.
                                int nextPosCount = listAdapter.getCount();
                                if (nextPosCount == 0) {
                                    //После удаления не осталось плейлистов
                                    //Скрываем дайлог обратно. Закрываем плейлист,и удаляем все кроме фаворитов.
                                    StaticMethods.saveCurrentId(MainActivity.this, null);
                                    StaticMethods.saveChannelFav(MainActivity.this, null);
                                    fragmentMain.updateFavList(null, null);
                                    asDialog.dismiss();
                                } else if ((nextPos >= 0) & (nextPos < nextPosCount)) {
                                    //Открываем плейлист выше от удаленного
                                    loadFavPlaylist(nextPos);
                                } else if (position >= 0 & position < nextPosCount) {
                                    //Если первый и был удален,то открываем следующий.
                                    loadFavPlaylist(position);
                                }
                                // The list height is recomputed because the dialog list lost a
                                // row.
                                Snackbar.make(main_container, getString(R.string.deleted_complete), Snackbar.LENGTH_LONG).show();
                                StaticMethods.setListViewHeightBasedOnChildren(listFavs);
                            }
                            // The confirmation dialog closes whether or not the delete succeeded;
                            // the chooser stays open unless no playlists are left.
                            delDialog.dismiss();
                        }
                    });

                    button_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            delDialog.dismiss();
                        }
                    });
                    delDialog.show();
                }

                @Override
                public void onPlaylistRed(int position) {
                    // The chooser closes because the rename dialog may reload the list and change
                    // names.
                    createRedNameListDialog(namesOfFav.get(position), position);
                    asDialog.dismiss();
                }

                @Override
                public void onNeedUpdate() {
                    listAdapter.notifyDataSetChanged();
                }
            });
            listFavs.setAdapter(listAdapter);
            Button bt_dialog_close = asDialog.findViewById(R.id.menuClose);
            bt_dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    asDialog.dismiss();
                }
            });
            listFavs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Tapping a name loads that playlist by position, which also closes any open
                    // video.
                    loadFavPlaylist(position);
                    asDialog.dismiss();
                }
            });
            StaticMethods.setListViewHeightBasedOnChildren(listFavs);
            asDialog.show();
        } else {
            Snackbar.make(main_container, getString(R.string.sorry_playlist_is_empty), Snackbar.LENGTH_LONG).show();
        }
    }


    /**
     * Renames the playlist stored under currentIdPlaylist; the new name must pass
     * checkPlaylistNameAvailable or a snackbar is shown and nothing changes.
     */
    private void createRedNameListDialog(final String currentIdPlaylist, final int position) {
        final Dialog asDialog = new Dialog(this);
        asDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        asDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        asDialog.setContentView(R.layout.dialog_add_playlist);
        TextView textTitle = asDialog.findViewById(R.id.dialog_add_playlist_title);
        textTitle.setText(R.string.edit_name_playlist);
        ImageView iv_clear_name = asDialog.findViewById(R.id.clearName);
        iv_clear_name.setVisibility(View.GONE);
        final EditText editTextUrl = asDialog.findViewById(R.id.dialog_add_playlist_editplaylist_url);
        editTextUrl.setHint(R.string.enter_name_playlist_help);
        editTextUrl.setText(currentIdPlaylist);
        EditText editTextName = asDialog.findViewById(R.id.dialog_add_playlist_editplaylist_name);
        editTextName.setVisibility(View.GONE);
        ImageView iv_clear_url = asDialog.findViewById(R.id.clearUrl);
        iv_clear_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextUrl.setText("");
            }
        });
        Button button = asDialog.findViewById(R.id.dialog_add_playlist_button);
        button.setText(R.string.button_text_save);
        Button button_cancel = asDialog.findViewById(R.id.dialog_add_playlist_button_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String changingName = editTextUrl.getText().toString();
                if (changingName.length() > 0) {
                    if (StaticMethods.checkPlaylistNameAvailable(getApplicationContext(), changingName)) {
                        SharedPreferences mPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
                        List<String> savingNames = StaticMethods.loadPlaylistNames(mPref);
                        String currentPlaylist = StaticMethods.loadCurrentId(getApplicationContext());
                        List<String> changeNames = new ArrayList<>();
                        // Rebuilds the name list in the same order with only the matching entry
                        // replaced, so every playlist keeps its position.
                        for (int i = 0; i < savingNames.size(); i++) {
                            if (savingNames.get(i).equals(currentIdPlaylist)) {
                                changeNames.add(changingName);
                            } else {
                                changeNames.add(savingNames.get(i));
                            }
                        }
                        // Channels are read under the old id before delFavPlaylist removes it,
                        // then saved again under the new name; reversing these steps would read an
                        // already deleted playlist.
                        List<Channel> channels = StaticMethods.loadingFavListFromId(getApplicationContext(), currentIdPlaylist);
                        StaticMethods.upDatePlaylistNames(getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE), changeNames);
                        StaticMethods.delFavPlaylist(getApplicationContext(), currentIdPlaylist);
                        StaticMethods.saveFavPlaylistUpd(getApplicationContext(), channels, changingName);
                        // no current playlist means the favourites list is open
                        if (currentPlaylist != null && currentPlaylist.equals(currentIdPlaylist)) {
                            StaticMethods.saveCurrentId(getApplicationContext(), changingName);
                            // Because positions did not change, reloading at the same position
                            // shows the renamed playlist and saves its new id as current.
                            loadFavPlaylist(position);
                        }
                        asDialog.dismiss();
                    } else {
                        Snackbar.make(main_container, getString(R.string.sorry_playlist_fav_name), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(main_container, getString(R.string.sorry_playlist_fav_name_null), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asDialog.dismiss();
            }
        });

        asDialog.show();
    }


    /**
     * Maps the list position to a stored id, hands the loaded channels and the id to FragmentMain,
     * then closes any open video.
     */
    private void loadFavPlaylist(int position) {
        String loadId = StaticMethods.getFavListFromPosition(getApplicationContext(), position);
        fragmentMain.updateFavList(StaticMethods.loadingFavListFromId(getApplicationContext(), loadId), loadId);
        closedVideo();
    }

    /**
     * Same as the position overload but takes the stored id directly.
     */
    private void loadFavPlaylist(String loadId) {
        fragmentMain.updateFavList(StaticMethods.loadingFavListFromId(getApplicationContext(), loadId), loadId);
        closedVideo();
    }


    private boolean delFavPlaylist(int position) {
        // Returns whether StaticMethods removed the playlist at that position; the delete dialog
        // updates its list only on true.
        return StaticMethods.delOnPlaylistFav(MainActivity.this, position);
    }


    @Override
    public void onSwapRight(String url, String name) {
        setUpVideoFunction(url, name);
    }

    @Override
    public void onSwapLeft(String url, String name) {
        setUpVideoFunction(url, name);
    }


    /**
     * The fields start with the last typed text from memoryUrl and memoryName, and the
     * TextWatchers update those fields on every change, so text survives cancelling the dialog.
     */
    private void addFavChannelClick() {
        final Dialog AsDialog = new Dialog(MainActivity.this);
        AsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AsDialog.setContentView(R.layout.dialog_add_playlist);
        LinearLayout linearLayout = AsDialog.findViewById(R.id.line_edittext);
        linearLayout.setVisibility(View.VISIBLE);
        EditText editTextUrl = AsDialog.findViewById(R.id.dialog_add_playlist_editplaylist_url);
        editTextUrl.setText(memoryUrl);
        editTextUrl.setHint(R.string.edit_text_help_url_channel);
        EditText editTextName = AsDialog.findViewById(R.id.dialog_add_playlist_editplaylist_name);
        editTextName.setText(memoryName);
        editTextName.setHint(R.string.edit_text_help_channel);

        ImageView clearEditTextName = AsDialog.findViewById(R.id.clearName);
        ImageView clearEditTextUrl = AsDialog.findViewById(R.id.clearUrl);

        clearEditTextName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextName.setText("");
            }
        });

        clearEditTextUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextUrl.setText("");
            }
        });
        TextView playlistName = AsDialog.findViewById(R.id.dialog_add_playlist_title);
        playlistName.setText(getResources().getString(R.string.dialog_add_playlist_favorite_title));
        Button button = AsDialog.findViewById(R.id.dialog_add_playlist_button);
        button.setText(getResources().getString(R.string.button_text_add));
        Button button_cancel = AsDialog.findViewById(R.id.dialog_add_playlist_button_cancel);
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                memoryName = editTextName.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        editTextUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                memoryUrl = editTextUrl.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String channelUrl = editTextUrl.getText().toString();
                String channelName = editTextName.getText().toString();
                // Both name and URL must be non-empty; otherwise the dialog stays open with an
                // error snackbar and nothing is added.
                boolean checkName = channelName.length() != 0;
                boolean checkUrl = channelUrl.length() != 0;
                if (checkName & checkUrl) {
                    // The new channel is added through FragmentMain, which owns the displayed
                    // list.
                    fragmentMain.addFavChannel(channelUrl, channelName);
                    AsDialog.dismiss();
                } else {
                    Snackbar.make(main_container, getString(R.string.error_msg_to_add_channel), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsDialog.dismiss();
            }
        });

        AsDialog.show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Opening the web page reuses the existing fragment if any; the main page item only hides
        // the web container.
        if (id == R.id.menu_find_m3u) {
            setUpFragmentWeb();
        } else if (id == R.id.menu_main_page) {
            if (playlistFindContainer.getVisibility() == View.VISIBLE) {
                // INVISIBLE rather than GONE still counts as hidden for onBackPressed, which
                // checks for VISIBLE only.
                playlistFindContainer.setVisibility(View.INVISIBLE);
            }
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected; the drawer is closed for every item.
        return true;
    }

    @Override
    public void onNavigationMenuClick() {
        // Called from FragmentMain to open the navigation drawer.
        drawerLayout.openDrawer(navigationView);
    }

    private void showInterstitial() {

    }

}
