/*
 * Shows a list of strings as numbered rows in the list_inf_dialog layout. Each row has a number
 * line, built from the track_name string and the row position, above the string itself.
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

public class ListInformationVideoAdapter extends BaseAdapter {
    private List<String> infList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set once from the list's size in the constructor, so getCount does not follow later changes
     * to the list.
     */
    private int countList;

    public ListInformationVideoAdapter(Context context, LayoutInflater layoutInflater, List<String> list) {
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        VideoHolder videoHolder;
        // Holder lookups happen only when a row is first inflated.
        if (convertView == null) {
            videoHolder = new VideoHolder();

            convertView = inflater.inflate(R.layout.list_inf_dialog, viewGroup, false);
            videoHolder.trackInf = convertView.findViewById(R.id.trackInf);
            videoHolder.trackNum = convertView.findViewById(R.id.trackNum);

            convertView.setTag(videoHolder);
        } else {
            videoHolder = (VideoHolder) convertView.getTag();
        }

        // The number is the raw zero-based position after a space and the numero sign, so the
        // first row reads as the track_name text followed by " №0".
        String numTrack = context.getResources().getString(R.string.track_name) + " \u2116" + position;
        videoHolder.trackNum.setText(numTrack);
        videoHolder.trackInf.setText(infList.get(position));


        return convertView;
    }

    private class VideoHolder {
        TextView trackNum;
        TextView trackInf;
    }
}
