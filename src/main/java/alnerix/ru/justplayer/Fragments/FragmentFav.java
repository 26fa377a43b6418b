/*
 * Shows the favourites channel list and keeps the screen, the host and storage in step. The list
 * is either the default list in MY_PREFERENCES or a saved playlist picked by id_fav. onCreateView
 * reads the current id and starts TaskLoadFav to read the channels off the UI thread; its
 * onPostExecute builds the StandalonePlaylistAdapter and registers this fragment for the adapter's
 * remove and edit callbacks. Deletes, moves and drag reordering change the adapter list, tell the
 * FavInterfaceControl host and write the list back through StaticMethods, then re-read storage to
 * show or hide the empty-list help panel. Edits update only storage and the adapter.
 */
package alnerix.ru.justplayer.Fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import alnerix.ru.justplayer.Adapters.ListInformationPlaylist;
import alnerix.ru.justplayer.Adapters.MenuAdapter;
import alnerix.ru.justplayer.Adapters.StandalonePlaylistAdapter;
import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.R;
import alnerix.ru.justplayer.Static.StaticMethods;

import java.util.ArrayList;
import java.util.List;

import static alnerix.ru.justplayer.Static.StaticValues.MY_PREFERENCES;
import static android.content.Context.MODE_PRIVATE;

public class FragmentFav extends Fragment implements StandalonePlaylistAdapter.RemoveInterface,
                                                     StandalonePlaylistAdapter.RedChannel {

    /**
     * Created only in setUpPlaylistAdapter once the load task has finished, so every public method
     * that touches it needs that load to be done first.
     */
    private StandalonePlaylistAdapter playlistAdapter;
    private ListView listPlayListsFav;
    private Context context;
    /**
     * Set by setOpenVideoClick. Only the four toolbar buttons check it for null; row taps,
     * deletes, moves, reordering and updateFavList call it directly, so the host must register
     * before the list is used.
     */
    private FavInterfaceControl favInterfaceControl;
    /**
     * Help panel shown instead of the list when the current list is null or empty.
     */
    private LinearLayout container_help;
    private View view;
    /**
     * Null means the default favourites list kept in MY_PREFERENCES. Any other value selects a
     * saved playlist by that id. Every load and save below branches on this.
     */
    private String id_fav = null;
    /**
     * Drag-reorder state. height_list and height_element are measured at long-press,
     * memory_position is the row being dragged, and height_bar is the host's panel height supplied
     * through setHeightPanel.
     */
    private int height_list, height_element, height_bar, memory_position;
    /**
     * Last pointer y seen during a drag. The value -1 means no ACTION_DRAG_LOCATION arrived, and
     * the drop is then ignored; it is reset to -1 after every drop.
     */
    private int mem_y = -1;

    /**
     * Callbacks to the host: open a channel for playback with its whole list and index, mirror a
     * deletion or a reordering, forward a toolbar menu code, and set the title to the playlist id.
     */
    public interface FavInterfaceControl {
        void onOpenVideoClick(String url, String name, List<Channel> channels, int position);
        void delChannelF(int postion);
        void upDateChannelList(List<Channel> channels);
        void onMenuItemClick(int value);
        void changeTitle(String title);
    }

    public static FragmentFav createFragmentFav(){
        return new FragmentFav() ;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fav,container,false);

        context = getContext();

        // Restores which list was open last, so the load task reads the same list that
        // checkFavChannels and the save calls use.
        id_fav = StaticMethods.loadCurrentId(context);

        listPlayListsFav = view.findViewById(R.id.listPlayListsFav);

        container_help = view.findViewById(R.id.container_help);

        ImageView new_playlist = view.findViewById(R.id.new_playlist);
        // The four toolbar buttons only forward codes 0 to 3 (new, save, load, add channel) to the
        // host; the host decides what each code does.
        new_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favInterfaceControl != null) {
                    favInterfaceControl.onMenuItemClick(0);
                }
            }
        });
        ImageView save_playlist = view.findViewById(R.id.save_playlist);
        save_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favInterfaceControl != null) {
                    favInterfaceControl.onMenuItemClick(1);
                }
            }
        });
        ImageView load_playlist = view.findViewById(R.id.load_playlist);
        load_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favInterfaceControl != null) {
                    favInterfaceControl.onMenuItemClick(2);
                }
            }
        });
        ImageView add_channel = view.findViewById(R.id.add_channel);
        add_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favInterfaceControl != null) {
                    favInterfaceControl.onMenuItemClick(3);
                }
            }
        });

        // Reads the list off the UI thread. Until onPostExecute runs, playlistAdapter stays null
        // and the ListView has no adapter.
        TaskLoadFav task_load_fav = new TaskLoadFav();
        task_load_fav.execute(id_fav);

        // Kept so the Snackbars in the dialogs have a view to attach to after onCreateView
        // returns.
        this.view = view;

        // Drag listeners are attached now, before any adapter exists; they read the adapter only
        // once a long-press starts.
        sortFunction();

        return view;
    }

    /**
     * Called from onPostExecute with the loaded list, which may be null. The help panel is set
     * first, then a new adapter replaces any earlier one.
     */
    private void setUpPlaylistAdapter(List<Channel> channels){

        channelsVisibleControl(channels);

        playlistAdapter = new StandalonePlaylistAdapter(context, channels, getLayoutInflater(),true);
        listPlayListsFav.setAdapter(playlistAdapter);
        listPlayListsFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the adapter's full list and the tapped index, so the host can step
                // through neighbouring channels.
                Channel channel = playlistAdapter.getItem(position);
                favInterfaceControl.onOpenVideoClick(channel.getChannelUrl(), channel.getChannelName(),
                                                     playlistAdapter.getChannels(), position);
            }
        });

        // Must run after the adapter is created, because the remove and edit callbacks are
        // registered on that new instance.
        setUpCallBacks();
    }

    private void setUpCallBacks(){
        playlistAdapter.setOnRemoveInterface(this);
        playlistAdapter.setOnRedChannel(this);
    }

    /**
     * Null and empty lists are treated the same: the help panel is shown. Any non-empty list hides
     * it.
     */
    private void channelsVisibleControl(List<Channel> favChannels){
        if (favChannels == null) {
            container_help.setVisibility(View.VISIBLE);
        } else if (favChannels.size() == 0){
            container_help.setVisibility(View.VISIBLE);
        } else {
            container_help.setVisibility(View.GONE);
        }
    }

    /**
     * Height of the host's bar in pixels. It is subtracted from the screen height when the drop
     * position is worked out near the end of the list.
     */
    public void setHeightPanel(int height) {

        height_bar = height;

    }

    /**
     * Long-press starts a drag of the row. The list's drag listener auto-scrolls near the screen
     * edges and, on drop, moves the dragged channel to the row under the last pointer position.
     */
    private void sortFunction() {

        listPlayListsFav.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                        // Measures every row, not only the visible ones, so the average row height
                        // holds for rows scrolled off screen.
                        height_list = calculateHeight(listPlayListsFav);
                        // Uses the average row height. For example, 10 rows measuring 980 px in
                        // total give 98 px per row. The count is at least 1 here because a row was
                        // long-pressed.
                        height_element = height_list / listPlayListsFav.getAdapter().getCount();
                        memory_position = position;

                        // The clip data is only a placeholder the drag API requires; the drop
                        // logic uses memory_position and mem_y instead.
                        ClipData data       = ClipData.newPlainText("label", "text");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                        // startDragAndDrop exists from API 24 (N); older devices use the
                        // deprecated startDrag with the same arguments.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            view.startDragAndDrop(data,shadowBuilder,null,0);
                        } else {
                            view.startDrag(data,shadowBuilder,null,0);
                        }
                        return true;
                    }
                }
        );


        listPlayListsFav.setOnDragListener(
                new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        switch (event.getAction()){
                            // scroll the list while dragging near the top or bottom edge
                            case DragEvent.ACTION_DRAG_LOCATION:{
                                // The pointer y is compared with the full display height. On a
                                // 2000 px screen, y above 1500 scrolls one row down and y at or
                                // below 500 scrolls one row up.
                                int current_y = (int) event.getY();
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int height = displayMetrics.heightPixels;
                                // Scrolling is posted to the list's queue rather than done inside
                                // the drag callback. It is re-posted on every location event while
                                // the pointer stays in the edge band.
                                if (current_y > height * 3 / 4){
                                    listPlayListsFav.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    listPlayListsFav.smoothScrollToPosition(
                                                            listPlayListsFav.getLastVisiblePosition() + 1);
                                                }
                                            }
                                    );
                                } else if (current_y <= height / 4){
                                    listPlayListsFav.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    listPlayListsFav.smoothScrollToPosition(
                                                            listPlayListsFav.getFirstVisiblePosition() - 1);
                                                }
                                            }
                                    );
                                }
                                // Only the latest y is kept; the drop row is computed from it once
                                // the drag ends.
                                mem_y = current_y;
                                return true;
                            }
                            // move the dragged channel to the row under the last pointer position
                            case DragEvent.ACTION_DRAG_ENDED:{
                                // Visible range and last index decide which branch applies: the
                                // last row is either off screen or already visible.
                                int start_postion = listPlayListsFav.getFirstVisiblePosition();
                                int end_postion = listPlayListsFav.getLastVisiblePosition();
                                int last_position = playlistAdapter.getCount() - 1;
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                int new_postion;
                                // Last row not visible. The target is the first visible row plus
                                // whole rows under mem_y. For example, with start 5, mem_y 250 and
                                // 98 px rows, 5 + 2 = 7. A target past the last visible row is
                                // dropped.
                                if ((end_postion != last_position) && (mem_y != -1)){
                                    listPlayListsFav.smoothScrollToPosition(start_postion);
                                    new_postion = start_postion + mem_y / height_element;
                                    if ((new_postion != memory_position) && (new_postion <= end_postion)){
                                        swapListElements(memory_position,new_postion);
                                    }
                                } else if (mem_y != -1){
                                    listPlayListsFav.smoothScrollToPosition(end_postion);
                                    new_postion = start_postion + mem_y / height_element;
                                    // Last row visible. max_postion counts how many rows fit in
                                    // the screen minus status bar and host bar. When the last
                                    // visible index exceeds it, the target is pushed down one row.
                                    // For example, (1920 - 48 - 144) / 96 = 18; with end 20, the
                                    // target becomes new + 1.
                                    int max_postion = (displayMetrics.heightPixels - getStatusBarHeight() - height_bar) /
                                            height_element;
                                    if (max_postion < end_postion){
                                        ++new_postion;
                                    }
                                    if ((new_postion != memory_position) && (new_postion <= end_postion)){
                                        swapListElements(memory_position,new_postion);
                                    }
                                }
                                // Reset so that a later drag that sends no location event does not
                                // reuse this y.
                                mem_y = -1;
                                return true;
                            }
                        }
                        // Returning true for all other events keeps the list receiving the rest of
                        // the drag.
                        return true;
                    }
                }
        );

    }

    /**
     * Moves one element rather than swapping two: the element at from_position is taken out and
     * reinserted at to_position, and the rest keep their order. For example, with [A,B,C,D], a
     * move from 1 to 3 gives [A,C,D,B] and a move from 3 to 1 gives [A,D,B,C].
     */
    private void swapListElements(int from_position, int to_position){

        List<Channel> channels = playlistAdapter.getChannels();
        List<Channel> result = new ArrayList<>();

        // Moving down: copy rows up to to_position while skipping the moved one, append it, then
        // copy the tail.
        if (from_position <= to_position) {
            for (int i = 0; i <= to_position; ++i) {
                if (i != from_position) {
                    result.add(channels.get(i));
                }
            }
            result.add(channels.get(from_position));
            for (int i = to_position + 1; i < channels.size(); ++i) {
                result.add(channels.get(i));
            }
        } else {
            // Moving up: copy rows before to_position, insert the moved one, then copy the rest
            // while skipping its old slot.
            for (int i = 0; i < to_position; ++i) {
                result.add(channels.get(i));
            }
            result.add(channels.get(from_position));
            for (int i = to_position; i < channels.size(); ++i) {
                if (i != from_position){
                    result.add(channels.get(i));
                }
            }
        }

        // The reordered list goes to the adapter, the host and storage in turn. Storage is the
        // default list when id_fav is null and the named playlist otherwise.
        playlistAdapter.setChannelList(result);
        favInterfaceControl.upDateChannelList(result);
        if (id_fav != null){
            StaticMethods.saveFavPlaylistUpd(context, result,id_fav);
        } else {
            StaticMethods.saveChannelFav(context,result);
        }
        playlistAdapter.notifyDataSetChanged();

        // The help panel is refreshed from storage, not from the adapter.
        checkFavChannels();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 px if the resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds a fresh view for each row, measures it unconstrained and adds one divider per row.
     * For example, 10 rows of 96 px with 2 px dividers give 980.
     */
    private int calculateHeight(ListView listView) {
        int listViewHeight = 0;
        for (int i = 0; i < listView.getCount(); ++i) {
            View listItem  = listView.getAdapter().getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listViewHeight += listItem.getMeasuredHeight();
        }
        listViewHeight += (listView.getDividerHeight() * listView.getCount());
        return listViewHeight;
    }

    /**
     * Reloads the current list from storage into the existing adapter, for example after the host
     * changes it. Does nothing before the first load has built the adapter.
     */
    public void needToUpdate(){
        if (playlistAdapter != null){
            if (id_fav == null){
                SharedPreferences preferences = context.getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
                List<Channel> channels = StaticMethods.loadChannelFav(preferences);
                playlistAdapter.upDateList(channels);
                playlistAdapter.notifyDataSetChanged();
                checkFavChannels();
            } else {
                List<Channel> channels = StaticMethods.loadingFavListFromId(context, id_fav);
                playlistAdapter.upDateList(channels);
                playlistAdapter.notifyDataSetChanged();
                checkFavChannels();
            }
        }
    }

    /**
     * Adds to the adapter and to the stored favourites list. Needs the adapter to exist, so it
     * must be called after the initial load.
     */
    public void addFavChannel(String url, String name, String logo){
        playlistAdapter.addChannel(name, url, null, logo);
        playlistAdapter.notifyDataSetChanged();
        StaticMethods.addChannelFav(context, url, name, null, logo);
        checkFavChannels();
    }

    /**
     * Changes only the adapter's list through delChannelList; storage, redraw and the help panel
     * are left as they are.
     */
    public void delChannel(int position){

        playlistAdapter.delChannelList(position);
        
    }


    /**
     * Adapter callback for deleting a row. It asks for confirmation first, so nothing changes when
     * the user picks no.
     */
    @Override
    public void onRemoved(final int position) {

        final Dialog delDialog = new Dialog(context);
        delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        delDialog.setContentView(R.layout.dialog_del_playlist);

        TextView title = delDialog.findViewById(R.id.dialog_del_playlist_title);
        title.setText(R.string.dialog_del_delete_channel);

        Button yes = delDialog.findViewById(R.id.dialog_del_playlist_button_yes);
        Button no = delDialog.findViewById(R.id.dialog_del_playlist_button_no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the same index from the adapter, the host and storage in that order,
                // then rechecks the help panel from storage.
                playlistAdapter.delChannel(position);
                playlistAdapter.notifyDataSetChanged();
                favInterfaceControl.delChannelF(position);
                StaticMethods.delChannelFav(context, position, id_fav);
                checkFavChannels();
                delDialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.dismiss();
            }
        });

        delDialog.show();

    }

    /**
     * Decides help-panel visibility by re-reading whichever list id_fav selects, so the check
     * reflects what was saved.
     */
    private void checkFavChannels(){
        if (id_fav == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
            channelsVisibleControl(StaticMethods.loadChannelFav(sharedPreferences));
        } else {
            channelsVisibleControl(StaticMethods.loadingFavListFromId(context, id_fav));
        }
    }

    /**
     * Registers the host callbacks; it must be called before the list is used (see
     * favInterfaceControl).
     */
    public void setOpenVideoClick(FavInterfaceControl control){
        this.favInterfaceControl = control;
    }

    /**
     * Adapter callback for a row's edit button. It opens a three-item menu: 0 edits the channel, 1
     * moves it and 2 clones it to another playlist.
     */
    @Override
    public void onRedChannel(final int position) {

        final Dialog dialogMenu = new Dialog(context);
        dialogMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogMenu.setContentView(R.layout.dialog_menu);

        ListView listView = dialogMenu.findViewById(R.id.menuList);
        String[] menu_favorite = new String[3];
        menu_favorite[0] = getString(R.string.menu_text_edit);
        menu_favorite[1] = getString(R.string.menu_text_move);
        menu_favorite[2] = getString(R.string.menu_text_clone);

        MenuAdapter adapter = new MenuAdapter(getLayoutInflater(), menu_favorite, null);
        listView.setAdapter(adapter);

        Button close = dialogMenu.findViewById(R.id.menuClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMenu.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which_item_menu, long id) {
                if (which_item_menu == 0){
                    redChannel(position);
                } else if (which_item_menu == 1){
                    cloneChannel(true, position);
                }
                else if (which_item_menu == 2){
                    cloneChannel(false, position);
                }
                dialogMenu.dismiss();
            }

        });

        // Sizes the menu ListView to its items before the dialog is shown.
        StaticMethods.setListViewHeightBasedOnChildren(listView);

        dialogMenu.show();

    }

    /**
     * Opens a dialog prefilled with the stored name and url of the row. position must be a valid
     * index in the stored list, which is re-read here rather than taken from the adapter.
     */
    private void redChannel(final int position){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_add_playlist);

        TextView title = dialog.findViewById(R.id.dialog_add_playlist_title);

        LinearLayout two_line_input = dialog.findViewById(R.id.line_edittext);
        two_line_input.setVisibility(View.VISIBLE);

        title.setText(R.string.dialog_red_playlist_favorite_title);

        List<Channel> channels;

        if (id_fav == null){
            SharedPreferences sharedPreferences = context.getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
            channels = StaticMethods.loadChannelFav(sharedPreferences);
        } else{
            channels = StaticMethods.loadingFavListFromId(context, id_fav);
        }

        // Final copy so the click handler can change and save this same list.
        final List<Channel> channels_red = channels;

        final EditText editText_url = dialog.findViewById(R.id.dialog_add_playlist_editplaylist_url);
        editText_url.setText(channels_red.get(position).getChannelUrl());
        editText_url.setHint(R.string.edit_text_help_url_channel);
        final EditText editText_name = dialog.findViewById(R.id.dialog_add_playlist_editplaylist_name);
        editText_name.setText(channels_red.get(position).getChannelName());
        editText_name.setHint(R.string.edit_text_help_channel);

        ImageView clearName = dialog.findViewById(R.id.clearName);
        ImageView clearUrl = dialog.findViewById(R.id.clearUrl);

        clearName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_name.setText("");
            }
        });

        clearUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_url.setText("");
            }
        });

        Button okButton = dialog.findViewById(R.id.dialog_add_playlist_button);
        okButton.setText(R.string.menu_text_edit);
        Button cancelButton = dialog.findViewById(R.id.dialog_add_playlist_button_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url_text;
                String name_text;
                url_text = editText_url.getText().toString();
                name_text = editText_name.getText().toString();
                // The url is checked before the name, so an empty url shows only the url message.
                // An empty field keeps the dialog open.
                if (url_text.length() == 0) {
                    Snackbar.make(view, getString(R.string.null_url), Snackbar.LENGTH_LONG).show();
                } else if (name_text.length() == 0) {
                    Snackbar.make(view, getString(R.string.null_name), Snackbar.LENGTH_LONG).show();
                } else {
                    // Changes the loaded channel, saves the whole list to the slot id_fav selects,
                    // then updates the adapter row to match.
                    channels_red.get(position).setChannelName(name_text);
                    channels_red.get(position).setChannelUrl(url_text);
                    if (id_fav == null){
                        StaticMethods.saveChannelFav(context,channels_red);
                    }
                    else{
                        StaticMethods.saveFavPlaylistUpd(context, channels_red, id_fav);
                    }
                    playlistAdapter.updateChannel(name_text, url_text, position);
                    playlistAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Copies the row's channel into another saved playlist that the user picks. With move true, it
     * also deletes the channel from the current list in the adapter, host and storage, as
     * onRemoved does.
     */
    private void cloneChannel(final boolean move, final int position){

        List<String> list_fav = StaticMethods.loadPlaylistNames(context.getSharedPreferences(MY_PREFERENCES,
                                                                                      MODE_PRIVATE));

        // No stored playlists, or only one, leaves nowhere to copy to, so only a message is shown.
        if (list_fav != null){

            if (list_fav.size() > 1){

                final Dialog dialogChoice = new Dialog(context);
                dialogChoice.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogChoice.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogChoice.setContentView(R.layout.dialog_menu);

                ListView listView = dialogChoice.findViewById(R.id.menuList);

                TextView menuName = dialogChoice.findViewById(R.id.menuName);

                if (move){
                    menuName.setText(R.string.dialog_menu_move_playlist);
                }
                else{
                    menuName.setText(R.string.dialog_menu_clone_playlist);
                }


                ListInformationPlaylist adapter = new ListInformationPlaylist(context,
                        getLayoutInflater(),
                        list_fav);
                listView.setAdapter(adapter);

                Button close = dialogChoice.findViewById(R.id.menuClose);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogChoice.dismiss();
                    }
                });

                // The channel is taken from this list read before the dialog opens, using the same
                // position the menu was opened for.
                final List<Channel> channels = StaticMethods.loadingFavListFromId(context, id_fav);
                final List<String> list = list_fav;

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which_item_menu, long id) {

                        // Copy first, then delete, so the channel is already in the target
                        // playlist before it leaves the current one.
                        if (move) {
                            StaticMethods.addChannelFavFromId(context, channels.get(position), list.get(which_item_menu));
                            Snackbar.make(FragmentFav.this.view, getString(R.string.msg_move_from_current_playlist)
                                                          + list.get(which_item_menu), Snackbar.LENGTH_LONG).show();
                            playlistAdapter.delChannel(position);
                            playlistAdapter.notifyDataSetChanged();
                            favInterfaceControl.delChannelF(position);
                            StaticMethods.delChannelFav(context, position, id_fav);
                            checkFavChannels();
                        } else {
                            StaticMethods.addChannelFavFromId(context, channels.get(position), list.get(which_item_menu));
                            Snackbar.make(FragmentFav.this.view, getString(R.string.msg_add_from_current_playlist)
                                                                + list.get(which_item_menu), Snackbar.LENGTH_LONG).show();
                        }
                        dialogChoice.dismiss();

                    }
                });

                StaticMethods.setListViewHeightBasedOnChildren(listView);

                dialogChoice.show();
            } else {
                // The one-playlist messages below are the same as in the null case.
                if (move) {
                    Snackbar.make(FragmentFav.this.view, getString(R.string.msg_move_one_playlist), Snackbar.LENGTH_LONG).show();
                }else{
                    Snackbar.make(FragmentFav.this.view, getString(R.string.msg_clone_one_playlist), Snackbar.LENGTH_LONG).show();
                }
            }
        } else {
            // Same messages as for a single playlist.
            if (move) {
                Snackbar.make(FragmentFav.this.view, getString(R.string.msg_move_one_playlist), Snackbar.LENGTH_LONG).show();
            }else{
                Snackbar.make(FragmentFav.this.view, getString(R.string.msg_clone_one_playlist), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Switches the fragment to another list. It sets id_fav, stores it as the current id, sends
     * the id to the host as the title and replaces the adapter data. Needs the adapter and host to
     * be set.
     */
    public void updateFavList(List<Channel> channels, String id){
        id_fav = id;
        channelsVisibleControl(channels);
        StaticMethods.saveCurrentId(context,id);
        favInterfaceControl.changeTitle(id);
        playlistAdapter.upDateList(channels);
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the starting list in the background and hands it to setUpPlaylistAdapter on the UI
     * thread.
     */
    private class TaskLoadFav extends AsyncTask<String, Void, List<Channel>>{

        @Override
        protected List<Channel> doInBackground(String... params) {
            List<Channel> channels;
            // A null argument selects the default favourites in MY_PREFERENCES. Otherwise the
            // id_fav field, the same value that was passed in, selects the saved playlist.
            if (params[0] == null){
                channels = StaticMethods.loadChannelFav(
                        context.getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE));
            } else{
                channels = StaticMethods.loadingFavListFromId(context,id_fav);
            }
            return channels;
        }

        @Override
        protected void onPostExecute(List<Channel> result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so building the adapter and touching views here is allowed.
            setUpPlaylistAdapter(result);
        }

    }

}
