/*
 * Binds a list of Playlist objects to rows that show the name, the URL and a labelled last-update
 * text. Clicks on each row's three icons go to separately registered callbacks as the row
 * position. addPlaylist and delPlaylist change the list and then report through the
 * information-changed callback, passing whether the view should scroll to the top. The
 * upDatePlaylist overloads change entries in place and report nothing. The constructor casts its
 * Context to Activity to get the inflater, so it must receive an Activity, and each callback is
 * called without a null check, so it has to be registered before the matching click or change.
 */
package alnerix.ru.justplayer.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alnerix.ru.justplayer.Data.Playlist;
import alnerix.ru.justplayer.R;
import alnerix.ru.justplayer.Static.TimeClass;

import java.util.ArrayList;
import java.util.List;

//Адаптер для списка плейлистов
public class AllPlayListsAdapter extends BaseAdapter {
    private List<Playlist> playlists;
    private Context context;
    private LayoutInflater layoutInflater;
    private DelClickListener delClickListener;
    private RedClickListener redClickListener;
    private RefClickListener refClickListener;
    private PlaylistAdapterInformationChanged playlistAdapterInformationChanged;
    /**
     * Holds the holder of the row bound last; getView overwrites it on each call, so it carries no
     * state between calls.
     */
    private ViewHolder viewHolder;

    public AllPlayListsAdapter(Context context, List<Playlist> playlists) {
        // A Context that is not an Activity fails this cast with ClassCastException.
        layoutInflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        // A null list becomes an empty one, so getCount starts at 0 instead of failing.
        if (playlists == null)
            this.playlists = new ArrayList<>();
        else
            this.playlists = playlists;
    }

    /**
     * Returns the same list object the adapter reads, so changes made through it show on the next
     * refresh.
     */
    public List<Playlist> getPlaylists() {
        return playlists;
    }

    /**
     * Unlike the constructor, this stores a null as is, and nothing here refreshes the view; the
     * caller has to call notifyDataSetChanged.
     */
    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Playlist getItem(int i) {
        return playlists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids move when rows are added or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row already carries its holder in its tag, so only a new row is inflated and
        // has its views looked up.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_items_all_playlist, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.playlistName = view.findViewById(R.id.playlistName);
            viewHolder.playlistUrl = view.findViewById(R.id.playlistUrl);
            viewHolder.playlistLastUpdate = view.findViewById(R.id.playlistLastUpdate);
            viewHolder.image_ref = view.findViewById(R.id.image_ref);
            viewHolder.image_del = view.findViewById(R.id.image_del);
            viewHolder.image_red = view.findViewById(R.id.image_red);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.playlistName.setText(playlists.get(position).getPlaylistName());
        viewHolder.playlistUrl.setText(playlists.get(position).getUrlPlaylist());
        // A null date gets the last_update_undefended text after the label. Otherwise the stored
        // date follows the label, as the label plus a space plus the date string.
        String stringLastUpdate = playlists.get(position).getLastUpdate();
        if (stringLastUpdate != null) {
            stringLastUpdate = context.getResources().getString(R.string.last_update_label) + " " + stringLastUpdate;
            viewHolder.playlistLastUpdate.setText(stringLastUpdate);
        } else {
            stringLastUpdate = context.getResources().getString(R.string.last_update_label) + " " +
                    context.getResources().getString(R.string.last_update_undefended);
            viewHolder.playlistLastUpdate.setText(stringLastUpdate);
        }
        // Listeners are set on every bind because a recycled row would otherwise keep the position
        // of the row it showed before.
        viewHolder.image_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redClickListener.onRedClickListener(position);
            }
        });
        viewHolder.image_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refClickListener.onRefClickListener(position);
            }
        });
        viewHolder.image_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delClickListener.onDelClickListener(position);
            }
        });
        return view;
    }

    /**
     * Puts the new playlist at the top of the list. The current time, formatted with the
     * update_pattern string, goes in as the fourth Playlist argument. true tells the listener to
     * scroll to the top, where the new row is. The information-changed listener must be set before
     * this call.
     */
    public void addPlaylist(String listName, String listUrl, String lastUpdate) {
        String currentData = TimeClass.getCurrentDate(context.getResources().getString(R.string.update_pattern));
        playlists.add(0, new Playlist(listName, listUrl, lastUpdate, currentData));
        playlistAdapterInformationChanged.onPlaylistAdapterInformationChanged(true);
    }

    /**
     * Stores stringListId as the last-update value. Neither overload notifies the
     * information-changed listener, so the caller refreshes the view.
     */
    public void upDatePlaylist(String listName, String listUrl, int position, String stringListId) {
        playlists.get(position).setPlaylistName(listName);
        playlists.get(position).setUrlPlaylist(listUrl);
        playlists.get(position).setLastUpdate(stringListId);
    }

    public void upDatePlaylist(String listName, String listUrl, int position) {
        playlists.get(position).setPlaylistName(listName);
        playlists.get(position).setUrlPlaylist(listUrl);
    }

    /**
     * Later rows shift down by one position; false tells the listener not to scroll to the top.
     */
    public void delPlaylist (int position) {
        playlists.remove(position);
        playlistAdapterInformationChanged.onPlaylistAdapterInformationChanged(false);
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder {
        private TextView playlistName;
        private TextView playlistLastUpdate;
        private TextView playlistUrl;
        private ImageView image_del;
        private ImageView image_ref;
        private ImageView image_red;
    }

    public void registerDelClickListener(DelClickListener delClickListener) {
        this.delClickListener = delClickListener;
    }

    public interface DelClickListener {
        void onDelClickListener(int pos);
    }

    public void registerRefClickListener(RefClickListener refClickListener) {
        this.refClickListener = refClickListener;
    }

    public interface RefClickListener {
        void onRefClickListener(int pos);
    }

    public void registerRedClickListener(RedClickListener redClickListener) {
        this.redClickListener = redClickListener;
    }

    public interface RedClickListener {
        void onRedClickListener(int pos);
    }

    public interface PlaylistAdapterInformationChanged {
        void onPlaylistAdapterInformationChanged(boolean needScrollToTop);
    }

    public void setOnPlaylistAdapterInformationChanged(PlaylistAdapterInformationChanged
                                                                                 playlistAdapterInformationChanged){
        this.playlistAdapterInformationChanged = playlistAdapterInformationChanged;
    }
}
