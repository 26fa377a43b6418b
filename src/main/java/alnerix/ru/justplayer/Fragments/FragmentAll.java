/*
 * Shows the saved playlists in a list and lets the user add one from a URL, edit its name and URL,
 * refresh it, delete it, and reorder rows by long-press drag. On view creation, an AsyncTask reads
 * the stored list from shared preferences. Only after that load does it build the adapter and
 * register this fragment as the adapter's change, delete, refresh and edit listener, so handlers
 * that touch the adapter depend on that load having finished. Downloads go through one
 * DownloadedPlaylistFromURL whose callbacks parse the text, save the list through StaticMethods
 * and mirror the change in the adapter. Drag state lives in fields shared by the long-click and
 * drag listeners.
 */
package alnerix.ru.justplayer.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import alnerix.ru.justplayer.Adapters.AllPlayListsAdapter;
import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Data.Playlist;
import alnerix.ru.justplayer.Download.DownloadedPlaylistFromURL;
import alnerix.ru.justplayer.R;
import alnerix.ru.justplayer.Static.StaticMethods;
import alnerix.ru.justplayer.Static.TimeClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static alnerix.ru.justplayer.Static.StaticValues.MY_PREFERENCES;

/**
 * фрагмент содержит список с плейлистами
 * при открытии всех плейлистов
 */

public class FragmentAll extends Fragment implements DownloadedPlaylistFromURL.CallBackDownloaded, AllPlayListsAdapter.PlaylistAdapterInformationChanged, AllPlayListsAdapter.RedClickListener, AllPlayListsAdapter.DelClickListener, AllPlayListsAdapter.RefClickListener {

    /**
     * Receiver of row taps; it has to be registered through registerSetUpFragmentPlaylist before
     * the first tap, because setUpFragmentPlaylist calls it directly.
     */
    private SetUpFragmentPlaylist setUpFragmentPlaylist;
    /**
     * Set to the host activity in onCreateView; the download callbacks cast it to Activity to
     * reach runOnUiThread.
     */
    private Context mContext;

    /**
     * Root view kept as the anchor for every Snackbar this fragment shows.
     */
    private View view;
    private ListView listPlayListsAll;
    /**
     * Stays null until TaskLoadPlaylist.onPostExecute creates it.
     */
    private AllPlayListsAdapter allPlayListsAdapter;
    private FloatingActionButton addButton;
    private ProgressBar progressBar;

    /**
     * Height in pixels supplied by the host through setHeightPanel; subtracted from the screen
     * height when estimating how many rows fit. Zero until set.
     */
    private int height_bar;

    //создаю экведемпляр фрагмента
    public static FragmentAll createFragmentAll() {
        return new FragmentAll();
    }

    /**
     * Help container, shown only when there are no saved playlists.
     */
    private LinearLayout container_help;

    /**
     * интерфейс для вызова фрагмента плейлиста
     */
    public interface SetUpFragmentPlaylist {
        void onSetUpFragmentPlaylist(int position);
    }

    /**
     * метод вызова интерфейса
     * @param position - позиция элемента
     */
    private void setUpFragmentPlaylist(int position) {
        setUpFragmentPlaylist.onSetUpFragmentPlaylist(position);
    }

    /**
     * регистрация интерфейса
     * @param setUpFragmentPlaylist - интерфейс
     */
    public void registerSetUpFragmentPlaylist(SetUpFragmentPlaylist setUpFragmentPlaylist) {
        this.setUpFragmentPlaylist = setUpFragmentPlaylist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all, container, false);
        // Must be set before TaskLoadPlaylist runs, since doInBackground reads preferences through
        // this context.
        mContext = getActivity();
        // Group label passed to parsePlaylist by both formPlaylist and updatePlaylist.
        null_name = getString(R.string.group_null_name);

        // One downloader per created view; this fragment receives all four of its success and
        // failure callbacks.
        downloadedPlaylistFromURL = new DownloadedPlaylistFromURL();
        downloadedPlaylistFromURL.setOnCallBackDownloaded(this);
        //subscribing to a notification about the download playlist

        progressBar = rootView.findViewById(R.id.progressBar);
        addButton = rootView.findViewById(R.id.add_button);
        listPlayListsAll = rootView.findViewById(R.id.listPlayListsAll);
        container_help = rootView.findViewById(R.id.container_help);
        //найти и привязать все View всего фрагмента

        new TaskLoadPlaylist().execute();
        //запуск загрузки плейлистов

        listPlayListsAll.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row index doubles as the playlist index in the adapter and in stored
                        // preferences, because swapListElements keeps both in the same order.
                        setUpFragmentPlaylist(position);
                    }
                }
        );
        //установить реакцию на клик по строке в ListView

        addButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createDownloadDialog();
                    }
                }
        );
        //установить реакцию на клик по кнопке

            this.view = rootView;

        // Installs the reorder listeners; the long-click part reads the list adapter, which exists
        // only after TaskLoadPlaylist has finished.
        sortFunction();

        return rootView;
    }

    /**
     * Called only from onPostExecute, right after the adapter is created; before that, adapter
     * events have no receiver.
     */
    private void setUpCallBacks() {
        allPlayListsAdapter.setOnPlaylistAdapterInformationChanged(this);
        allPlayListsAdapter.registerDelClickListener(this);
        allPlayListsAdapter.registerRedClickListener(this);
        allPlayListsAdapter.registerRefClickListener(this);
    }

    public void setHeightPanel(int height_bar) {
        this.height_bar = height_bar;
    }

    /**
     * Reordering works in two steps. A long press records the dragged row and an average row
     * height. Drag location events auto-scroll the list and remember the last pointer y. On drag
     * end, that y is turned into a target row, and swapListElements moves the row there.
     */
    private void sortFunction() {

        listPlayListsAll.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {

                        // Average row height equals total measured height divided by row count;
                        // for example, 5 rows totalling 600 px including dividers give 120 px per
                        // row, so rows are assumed to be of similar height.
                        height_list = calculateHeight(listPlayListsAll);
                        height_element = height_list / listPlayListsAll.getAdapter().getCount();
                        memory_position = position;
                        // The clip content is only a placeholder; the moved row is identified by
                        // memory_position, not by the drag data.
                        ClipData dataToTransfer = ClipData.newPlainText("label", "text");
                        View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(view);

                        // startDragAndDrop is used on API levels above M; older levels fall back
                        // to startDrag with the same arguments.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            view.startDragAndDrop(dataToTransfer,
                                    dragShadowBuilder,
                                    null,
                                    0
                            );
                        }
                        else {
                            view.startDrag(dataToTransfer,
                                    dragShadowBuilder,
                                    null,
                                    0
                            );
                        }

                        // Returning true consumes the long press, so the ordinary item click does
                        // not also fire.
                        return true;
                    }
                }
        );

        listPlayListsAll.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {

                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_LOCATION:

                        // Auto-scroll zones are the top and bottom quarters of the display height;
                        // with a 1920 px display, y above 1440 scrolls one row past the last
                        // visible row, and y at or below 480 scrolls one row before the first.
                        int displayHeight = getResources().getDisplayMetrics().heightPixels;

                        int currentY = (int) event.getY();

                        if (currentY > displayHeight * 3 / 4) {
                            // Scrolling is posted to the list's message queue instead of being run
                            // inside the drag callback.
                            listPlayListsAll.post(new Runnable() {
                                @Override
                                public void run() {
                                    int nextPosition = listPlayListsAll.getLastVisiblePosition() + 1;
                                    listPlayListsAll.smoothScrollToPosition(nextPosition);
                                }
                            });
                        }
                        else if (currentY <= displayHeight / 4) {
                            listPlayListsAll.post(new Runnable() {
                                @Override
                                public void run() {
                                    int prevPosition = listPlayListsAll.getFirstVisiblePosition() - 1;
                                    listPlayListsAll.smoothScrollToPosition(prevPosition);
                                }
                            });
                        }

                        // The ended event carries no usable drop position, so the last location
                        // seen over the list is remembered for it.
                        mem_y = currentY;

                        break;
                    case DragEvent.ACTION_DRAG_ENDED:

                        // A value of -1 means no location event arrived since the last drop, so
                        // there is no position to move the row to.
                        if (mem_y == -1) break;

                        int first_visible_position = listPlayListsAll.getFirstVisiblePosition();
                        int last_visible_position = listPlayListsAll.getLastVisiblePosition();
                        // Space left for rows is the screen height minus the status bar and the
                        // host panel; for example, 1920 - 72 - 168 = 1680 px, and with 120 px rows
                        // last_possible_position is 14.
                        int available_height = (getResources().getDisplayMetrics().heightPixels - getStatusBarHeight() - height_bar);
                        int last_possible_position = available_height / height_element;
                        int last_list_position = allPlayListsAdapter.getCount() - 1;

                        // When the list does not show its final row, the target is the first
                        // visible row plus whole rows under the pointer; for example, first
                        // visible 3, mem_y 250 and row height 120 give 3 + 2 = 5.
                        if (last_visible_position != last_list_position) {

                            listPlayListsAll.smoothScrollToPosition(first_visible_position);
                            int target_position = first_visible_position + (mem_y / height_element);

                            // A move happens only when the target differs from the start row and
                            // is not beyond the last visible row; both sides of the & are always
                            // evaluated.
                            if (target_position != memory_position & target_position <= last_visible_position) {

                                swapListElements(memory_position, target_position);

                            }
                        }
                        else {
                            // When the final row is visible, the same target is computed, then
                            // shifted by one row whenever fewer rows fit on screen than the last
                            // visible index; for example, 14 fitting rows with last visible row 20
                            // turn target 5 into 6.
                            listPlayListsAll.smoothScrollToPosition(last_visible_position);

                            int target_position = first_visible_position + (mem_y / height_element);
                            if (last_possible_position < last_visible_position)
                                target_position += 1;

                            if (target_position != memory_position & target_position <= last_visible_position) {
                                swapListElements(memory_position, target_position);
                            }

                        }

                        // Reset so that a later drag with no location events over the list changes
                        // nothing.
                        mem_y = -1;

                        break;
                }

                // Returning true for every action, including the drag start, keeps this listener
                // receiving the later location and end events of the drag.
                return true;

            }
        });
    }

    /**
     * метод перемещает элемент плейлиста на новую позицию
     * @param from_position - текущая позиция
     * @param to_position - новая позиция
     */
    private void swapListElements(int from_position, int to_position) {

        // Moves the row instead of exchanging two rows: it rebuilds the list with the element
        // taken out and reinserted. For example, [A,B,C,D] moved from 1 to 3 gives A,C,D then B,
        // which is [A,C,D,B]; moved from 3 to 1 gives A, then D, then B,C, which is [A,D,B,C].
        List<Playlist> playlists = allPlayListsAdapter.getPlaylists();
        List<Playlist> listRezult = new ArrayList<>();

        if (from_position <= to_position) {

            for (int i = 0; i <= to_position; i++) {
                if (i != from_position) {
                    listRezult.add(playlists.get(i));
                }
            }

            listRezult.add(playlists.get(from_position));

            for (int i = to_position + 1; i < playlists.size(); i++) {
                listRezult.add(playlists.get(i));
            }

        }
        else {

            for (int i = 0; i < to_position; i++) {
                listRezult.add(playlists.get(i));
            }

            listRezult.add(playlists.get(from_position));

            for (int i = to_position; i < playlists.size(); i++) {
                if (i != from_position) {
                    listRezult.add(playlists.get(i));
                }
            }

        }

        // The adapter, the stored list and the view are updated together, so the new order
        // survives a restart and positions stay aligned for the delete and refresh handlers.
        allPlayListsAdapter.setPlaylists(listRezult);
        StaticMethods.savePlayLists(mContext, listRezult);
        allPlayListsAdapter.notifyDataSetChanged();

    }

    /**
     * Reads the platform status_bar_height dimension by name; returns 0 when that resource is not
     * found.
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
     * Row index where the current drag started, set by the long-click listener.
     */
    private int memory_position;
    /**
     * Last pointer y over the list during a drag, or -1 when there is none.
     */
    private int mem_y = -1;
    private int height_list;

    /**
     * Builds every row fresh with getView(i, null, list), measures it without constraints and adds
     * one divider height per row; the cost grows with the number of playlists on each long press.
     */
    private int calculateHeight(ListView list){

        int listHeight = 0;

        for (int i = 0; i < list.getCount(); i++) {

            View element = list.getAdapter().getView(i, null, list);

            element.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            listHeight += element.getMeasuredHeight();
        }
        return listHeight + (list.getDividerHeight() * list.getCount());
    }
    /**
     * Average row height from the last long press; the drop logic divides by it.
     */
    private int height_element;

    /**
     * Name and URL typed into the add dialog are kept here, so the next dialog opened from the
     * same fragment instance starts with them again, even after a cancel.
     */
    private String memory_name = "";
    private String memory_url = "";
    /**
     * метод создает и запускает диалоговое окно загрузки нового плейлиста
     */
    private void createDownloadDialog() {

        // Builds the add dialog: it prefills the URL, tracks typing into the memory fields, and on
        // confirm starts the download whose result arrives in onCallBackDownloadedSuccess or
        // onCallBackDownloadedUnSuccess.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_add_playlist);

        final EditText editText_url = dialog.findViewById(R.id.dialog_add_playlist_editplaylist_url);
        final EditText editText_name = dialog.findViewById(R.id.dialog_add_playlist_editplaylist_name);

        ImageView clearName = dialog.findViewById(R.id.clearName);
        ImageView clearUrl = dialog.findViewById(R.id.clearUrl);

        clearName.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editText_name.setText("");
                    }
                }
        );

        clearUrl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editText_url.setText("");
                    }
                }
        );

        LinearLayout container = dialog.findViewById(R.id.line_edittext);
        container.setVisibility(View.VISIBLE);

        if (mContext != null) {
            // This local variable hides the field. A non-empty URL stored through StaticMethods
            // wins and is cleared after one use; otherwise the last URL typed in this fragment is
            // shown.
            String memory_url = StaticMethods.getMemoryUrl(mContext);

            if (memory_url.length() > 0) {
                editText_url.setText(memory_url);
                StaticMethods.setMemoryUrl(mContext, "");

            }
            else editText_url.setText(this.memory_url);
        } else editText_url.setText(this.memory_url);

        editText_url.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Updated on every change, so the typed URL is kept even when the dialog
                        // is cancelled.
                        memory_url = editText_url.getText().toString();

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );

        editText_name.setText(memory_name);

        editText_name.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same as the URL: the typed name survives closing the dialog.
                        memory_name = editText_name.getText().toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );

        Button dialog_add_playlist_button = dialog.findViewById(R.id.dialog_add_playlist_button);
        Button dialog_add_playlist_button_cancel = dialog.findViewById(R.id.dialog_add_playlist_button_cancel);

        dialog_add_playlist_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final String url = editText_url.getText().toString();

                        final String name = editText_name.getText().toString();

                        // The target must be set before loadingRequestPlaylist; the progress bar
                        // shown here is hidden again by the success and failure paths.
                        downloadedPlaylistFromURL.setTarget(url, name);
                        progressBar.setVisibility(View.VISIBLE);
                        downloadedPlaylistFromURL.loadingRequestPlaylist();
                        dialog.dismiss();

                    }
                }
        );

        dialog_add_playlist_button_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );

        dialog.show();

    }

    @Override
    public void onCallBackDownloadedSuccess(String result, String url, String name) {

        // The new playlist is parsed and saved, or a parse error is shown, all in formPlaylist.
        formPlaylist(result, url, name);

    }

    @Override
    public void onCallBackUpdatedSuccess(String result, String url, String name, String idPlaylist, int position) {

        // Position and id are the ones passed to setTarget in onRefClickListener. The stored list
        // is reloaded, the entry's name, URL and update date are replaced and saved, and the
        // adapter is updated with the same values.
        List<Playlist> playlists = StaticMethods.getPlaylists(mContext.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE));

        playlists.get(position).setPlaylistName(name);
        playlists.get(position).setUrlPlaylist(url);
        // The update date is formatted with the pattern from the update_pattern string resource.
        String lastUpdate = TimeClass.getCurrentDate(getString(R.string.update_pattern));
        playlists.get(position).setLastUpdate(lastUpdate);

        StaticMethods.savePlayLists(mContext, playlists);

        allPlayListsAdapter.upDatePlaylist(name, url, position, lastUpdate);

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Interface work runs through runOnUiThread, whichever thread delivers this
                // callback.
                Snackbar.make(view, getString(R.string.complete_update_playlist), Snackbar.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                allPlayListsAdapter.notifyDataSetChanged();

            }
        });

        // Channels are re-parsed only after the metadata is saved, so a parse failure still leaves
        // the new name, URL and date in place while the old channels stay stored.
        updatePlaylist(result, url, name, idPlaylist);

    }

    @Override
    public void onCallBackDownloadedUnSuccess() {

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Download failure: a message is shown and the progress bar is hidden; nothing is
                // saved.
                Snackbar.make(view, getString(R.string.sorry_downloaded), Snackbar.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onCallBackUpdatedUnSuccess() {

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same reaction for a failed refresh; the stored entry is left unchanged.
                Snackbar.make(view, getString(R.string.sorry_downloaded), Snackbar.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    private String null_name;
    private DownloadedPlaylistFromURL downloadedPlaylistFromURL;

    /**
     * Parses the downloaded text. On an exception, it shows a parse message and playlistMap stays
     * null, so nothing is saved and the progress bar is hidden by that message's runnable. On
     * success, it creates an id from the name, inserts the entry at the front of the stored list,
     * saves the channels under that id and tells the adapter.
     */
    private void formPlaylist(String result, String url, String name) {
        HashMap<String, List<Channel>> playlistMap = null;
        try {
            playlistMap = StaticMethods.parsePlaylist(result, null_name);
        } catch (Exception e) {
            Log.e("log", String.valueOf(e.getMessage()));
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(view, getString(R.string.sorry_parse), Snackbar.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        if (playlistMap != null) {

            String identificatorPlaylist = StaticMethods.generateId(name);

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
            List<Playlist> playlists;
            playlists = StaticMethods.getPlaylists(sharedPreferences);
            String lastUpdate = TimeClass.getCurrentDate(getString(R.string.update_pattern));
            // A null stored list is handled by starting a new one, so the first playlist ever
            // added also lands at index 0.
            if (playlists != null) {
                playlists.add(0, new Playlist(name, url, identificatorPlaylist, lastUpdate));
            } else {
                playlists = new ArrayList<>();
                playlists.add(0, new Playlist(name, url, identificatorPlaylist, lastUpdate));
            }

            StaticMethods.savePlayLists(mContext, playlists);
            // Channels are stored separately from the list entry and linked to it by
            // identificatorPlaylist.
            StaticMethods.saveLastPlaylist(mContext,playlistMap, identificatorPlaylist);

            allPlayListsAdapter.addPlaylist(name, url, identificatorPlaylist);

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success path only; the failure path hides the bar itself.
                    progressBar.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Replaces the stored channels of an existing playlist id. A parse exception is ignored, which
     * keeps the previous channels and shows no message.
     */
    private void updatePlaylist(String result, String url, String name, String idPlaylist) {

        HashMap<String, List<Channel>> playlistMap = null;
        try {
            playlistMap = StaticMethods.parsePlaylist(result, null_name);
        } catch (Exception e) {

        }
        // Saves only when parsing produced a map.
        if (playlistMap != null)
            StaticMethods.saveLastPlaylist(mContext, playlistMap, idPlaylist);
    }

    @Override
    public void onPlaylistAdapterInformationChanged(final boolean needScrollToTop) {

            // Posted to the list, so the refresh runs on its UI thread even when the adapter
            // reports from elsewhere.
            listPlayListsAll.post(new Runnable() {
                @Override
                public void run() {
                    allPlayListsAdapter.notifyDataSetChanged();
                    if (needScrollToTop)
                        listPlayListsAll.smoothScrollToPosition(0);

                    // The help panel is rechecked against stored preferences, not against the
                    // adapter's contents.
                    checkPlaylistAvailable();

                }
            });


    }

    /**
     * Shows the help panel when the stored list is null or empty, and hides it otherwise; the same
     * rule appears in onPostExecute.
     */
    private void checkPlaylistAvailable() {
        List<Playlist> playlists = StaticMethods.getPlaylists(mContext.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE));

        if (playlists == null) {
            container_help.setVisibility(View.VISIBLE);
        }
        else if (playlists.size() == 0)
            container_help.setVisibility(View.VISIBLE);
        else container_help.setVisibility(View.GONE);
    }

    /**
     * After confirmation, the row is removed from the adapter and from storage at the same index;
     * both must hold the same order for the right entry to go.
     */
    @Override
    public void onDelClickListener(final int position) {

        final Dialog delDialog = new Dialog(mContext);
        delDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        delDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        delDialog.setContentView(R.layout.dialog_del_playlist);

        Button dialog_del_playlist_button_yes = delDialog.findViewById(R.id.dialog_del_playlist_button_yes);
        Button dialog_del_playlist_button_no = delDialog.findViewById(R.id.dialog_del_playlist_button_no);

        dialog_del_playlist_button_yes.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        allPlayListsAdapter.delPlaylist(position);
                        StaticMethods.delPlaylistFromPosition(mContext, position);
                        delDialog.dismiss();
                    }
                }
        );

        dialog_del_playlist_button_no.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        delDialog.dismiss();
                    }
                }
        );

        delDialog.show();

    }

    @Override
    public void onRefClickListener(final int position) {

        final Dialog refDialog = new Dialog(mContext);
        refDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        refDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The delete dialog layout is reused for refresh, with only the title text changed.
        refDialog.setContentView(R.layout.dialog_del_playlist);

        TextView title = refDialog.findViewById(R.id.dialog_del_playlist_title);
        title.setText(getString(R.string.dialog_del_playlist_update));

        Button dialog_del_playlist_button_yes = refDialog.findViewById(R.id.dialog_del_playlist_button_yes);
        Button dialog_del_playlist_button_no = refDialog.findViewById(R.id.dialog_del_playlist_button_no);

        dialog_del_playlist_button_yes.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Name, URL and id are read from storage by row index at confirm time,
                        // relying on storage and adapter being in the same order.
                        List<Playlist> playlists = StaticMethods.getPlaylists(mContext.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE));
                        String url = playlists.get(position).getUrlPlaylist();
                        String name = playlists.get(position).getPlaylistName();
                        String idPlaylist = playlists.get(position).getIdPlaylist();

                        progressBar.setVisibility(View.VISIBLE);
                        // The four-argument target makes the downloader answer through
                        // onCallBackUpdatedSuccess with this position.
                        downloadedPlaylistFromURL.setTarget(url, name, idPlaylist, position);
                        downloadedPlaylistFromURL.updateRequestPlaylist();

                        refDialog.dismiss();

                    }
                }
        );

        dialog_del_playlist_button_no.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refDialog.dismiss();
                    }
                }
        );

        refDialog.show();

    }

    /**
     * Opens the add-playlist layout filled with the stored name and URL. Confirming saves the
     * edited values and updates the adapter without downloading anything, so the update date and
     * the stored channels stay as they were.
     */
    @Override
    public void onRedClickListener(final int position) {

        List<Playlist> playlists = StaticMethods.getPlaylists(mContext.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE));

        final Dialog refDialog = new Dialog(mContext);
        refDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        refDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        refDialog.setContentView(R.layout.dialog_add_playlist);

        TextView title = refDialog.findViewById(R.id.dialog_add_playlist_title);
        // Title and button text are swapped so the shared add layout reads as an edit dialog.
        title.setText(R.string.dialog_update_playlist_title);

        LinearLayout container = refDialog.findViewById(R.id.line_edittext);
        container.setVisibility(View.VISIBLE);

        final EditText editText_url = refDialog.findViewById(R.id.dialog_add_playlist_editplaylist_url);
        editText_url.setText(playlists.get(position).getUrlPlaylist());

        final EditText editText_name = refDialog.findViewById(R.id.dialog_add_playlist_editplaylist_name);
        editText_name.setText(playlists.get(position).getPlaylistName());

        ImageView clearName = refDialog.findViewById(R.id.clearName);
        ImageView clearUrl = refDialog.findViewById(R.id.clearUrl);

        clearName.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editText_name.setText("");
                    }
                }
        );

        clearUrl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editText_url.setText("");
                    }
                }
        );

        Button dialog_add_playlist_button = refDialog.findViewById(R.id.dialog_add_playlist_button);
        dialog_add_playlist_button.setText(R.string.button_text_update);
        Button dialog_add_playlist_button_cancel = refDialog.findViewById(R.id.dialog_add_playlist_button_cancel);

        dialog_add_playlist_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The list is read again at confirm time, changed at the position, and
                        // saved back as a whole.
                        List<Playlist> playlists = StaticMethods.getPlaylists(mContext.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE));

                        String url = editText_url.getText().toString();
                        String name = editText_name.getText().toString();

                        playlists.get(position).setPlaylistName(name);
                        playlists.get(position).setUrlPlaylist(url);

                        StaticMethods.savePlayLists(mContext, playlists);

                        allPlayListsAdapter.upDatePlaylist(name, url, position);

                        // The adapter was already updated, so this only redraws the rows.
                        allPlayListsAdapter.notifyDataSetChanged();
                        refDialog.dismiss();

                    }
                }
        );

        dialog_add_playlist_button_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refDialog.dismiss();
                    }
                }
        );

        refDialog.show();

    }

    /**
     * фоновая загрузка списка плейлистов
     * получает плейлисты в методе doInBackground
     * переводит результат в адаптер
     */
    private class TaskLoadPlaylist extends AsyncTask<Void, Void, List<Playlist>> {

        /**
         * Shows the progress bar and hides the help panel until the stored list has been read.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            container_help.setVisibility(View.GONE);
        }

        @Override
        protected List<Playlist> doInBackground(Void... voids) {

            // Preferences are read on the background thread, away from the main thread.
            List<Playlist> playlists = StaticMethods.getPlaylists(mContext.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE));

            return playlists;
        }

        @Override
        protected void onPostExecute(List<Playlist> playlists) {
            super.onPostExecute(playlists);

            // Null and empty results both show the help panel.
            if (playlists == null) {
                container_help.setVisibility(View.VISIBLE);
            }
            else if (playlists.size() == 0)
                container_help.setVisibility(View.VISIBLE);
            else container_help.setVisibility(View.GONE);

            // The adapter is created even for a null result, and callbacks are registered right
            // after, so adapter events are handled from this point on.
            allPlayListsAdapter = new AllPlayListsAdapter(mContext, playlists);
            listPlayListsAll.setAdapter(allPlayListsAdapter);
            setUpCallBacks();
            progressBar.setVisibility(View.GONE);
        }
    }

}
