/*
 * Shows a list of strings, one per row, in the name text of the list_items_menu layout; it has no
 * click handling and no way to change the data.
 */
package alnerix.ru.justplayer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alnerix.ru.justplayer.R;

import java.util.List;

public class ListInformationPlaylist extends BaseAdapter {
    private List<String> infList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set to the list's size at construction, so getCount ignores later changes to the list while
     * getItem and getView still read the list live.
     */
    private int countList;

    public ListInformationPlaylist(Context context, LayoutInflater layoutInflater, List<String> list) {
        inflater = layoutInflater;
        this.context = context;
        this.infList = list;
        countList = list.size();
    }

    @Override
    public int getCount() {
        return countList;
    }

    @Override
    public String getItem(int i) {
        return infList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        VideoHolder videoHolder;
        // A new row is inflated and its text view stored in the tag, and a recycled row reuses
        // that holder.
        if (convertView == null) {
            videoHolder = new VideoHolder();

            convertView = inflater.inflate(R.layout.list_items_menu, viewGroup, false);
            videoHolder.textMenuName = convertView.findViewById(R.id.textMenuName);

            convertView.setTag(videoHolder);
        } else {
            videoHolder = (VideoHolder) convertView.getTag();
        }

        videoHolder.textMenuName.setText(infList.get(position));


        return convertView;
    }

    private class VideoHolder {
        TextView textMenuName;
    }
}
