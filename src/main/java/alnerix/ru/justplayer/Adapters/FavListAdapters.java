/*
 * Shows a list of names, one per row with a text and two icons, and passes icon clicks to one
 * PlaylistInterface as the row position. delChannel removes a name and then asks the same
 * interface to refresh through onNeedUpdate. The interface is called without a null check, so
 * addPlaylistInterface must come before any click or delChannel.
 */
package alnerix.ru.justplayer.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alnerix.ru.justplayer.R;

import java.util.List;

public class FavListAdapters extends BaseAdapter {
    private List<String> names;
    private LayoutInflater inflater;
    /**
     * One object receives all three callbacks: delete, red and need-update.
     */
    private PlaylistInterface playlistInterface;

    /**
     * The list is kept by reference, so delChannel removes from the caller's list too.
     */
    public FavListAdapters(LayoutInflater inflater, List<String> names) {
        this.names = names;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_items_fav_load, viewGroup, false);
            holder.item_red = convertView.findViewById(R.id.imgFavRead);
            holder.item_del = convertView.findViewById(R.id.imgFavDel);
            holder.item_text = convertView.findViewById(R.id.textFavName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Click handlers are rebound on each bind so that a recycled row reports its current
        // position.
        holder.item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistInterface.onPlaylistDelete(position);
            }
        });
        holder.item_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistInterface.onPlaylistRed(position);
            }
        });
        holder.item_text.setText(names.get(position));

        return convertView;
    }

    private class ViewHolder {
        private ImageView item_red;
        private ImageView item_del;
        private TextView item_text;
    }

    public interface PlaylistInterface {
        void onNeedUpdate();

        void onPlaylistDelete(int r);

        void onPlaylistRed(int r);
    }

    public void addPlaylistInterface(PlaylistInterface playlistInterface) {
        this.playlistInterface = playlistInterface;
    }

    /**
     * Later names move down one position. The adapter does not refresh itself and leaves that to
     * onNeedUpdate.
     */
    public void delChannel(int r) {
        names.remove(r);
        playlistInterface.onNeedUpdate();
    }
}
