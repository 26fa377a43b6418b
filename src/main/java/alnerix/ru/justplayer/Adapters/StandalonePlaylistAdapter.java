/*
 * Binds a list of Channel objects to rows with a name, a URL and two icons, and the boolean passed
 * to the constructor decides what the icons show and do. With true, rows show the
 * redactor_playlist and del_playlist images, the del image calls RemoveInterface.onRemoved and the
 * other image calls RedChannel.onRedChannel. With false, rows show icon_play and m3u_channel_add,
 * the add image calls AddInterface.onAdded and the other icon does nothing. The list-changing
 * methods edit or replace the list without refreshing the view, so the caller must call
 * notifyDataSetChanged.
 */
package alnerix.ru.justplayer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.R;

import java.util.ArrayList;
import java.util.List;

public class StandalonePlaylistAdapter extends BaseAdapter {
    private List<Channel> channelList;
    private LayoutInflater layoutInflater;
    private Context context;
    private RemoveInterface removeInterface;
    private AddInterface addInterface;
    /**
     * Fixed at construction; no setter switches the mode.
     */
    private boolean flag;
    /**
     * Holds the holder of the row bound last; every getView call reassigns it.
     */
    private ViewHolder childHolder;
    private RedChannel redChannel;

    public StandalonePlaylistAdapter(Context mContext, List<Channel> mListChannel,
                                     LayoutInflater mLayoutInflater, boolean mFlag) {
        channelList = mListChannel;
        layoutInflater = mLayoutInflater;
        context = mContext;
        flag = mFlag;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, which lets the adapter be built before data exists.
        if (channelList != null) {
            return channelList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Channel getItem(int i) {
        return channelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Ids are positions, which change when channels are added or removed, so they are reported as
     * unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.playlist_holder_child, viewGroup, false);

            childHolder = new ViewHolder();
            childHolder.channelName = convertView.findViewById(R.id.channelName);
            childHolder.channelUrl = convertView.findViewById(R.id.channelUrl);
            childHolder.addDelImage = convertView.findViewById(R.id.channelAddDell);
            childHolder.redImage = convertView.findViewById(R.id.channelNum);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolder) convertView.getTag();
        }

        Channel channel = channelList.get(position);

        childHolder.channelName.setText(channel.getChannelName());
        childHolder.channelUrl.setText(channel.getChannelUrl());

        // Both listeners are rebound on every bind, so a recycled row reports its current position
        // and follows the adapter's mode.
        childHolder.addDelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag) {
                    removeInterface.onRemoved(position);
                } else {
                    addInterface.onAdded(position);
                }
            }
        });
        childHolder.redImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In false mode a click on this icon is ignored.
                if (flag) {
                    redChannel.onRedChannel(position);
                }
            }
        });
        if (flag) {
            childHolder.redImage.setImageResource(R.drawable.redactor_playlist);
            childHolder.addDelImage.setImageResource(R.drawable.del_playlist);
        } else {
            childHolder.redImage.setImageResource(R.drawable.icon_play);
            childHolder.addDelImage.setImageResource(R.drawable.m3u_channel_add);
        }

        return convertView;
    }

    public List<Channel> getChannels() {
        return channelList;
    }

    public void updateChannel(String channelName, String url, int pos) {
        channelList.get(pos).setChannelUrl(url);
        channelList.get(pos).setChannelName(channelName);
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    public interface RemoveInterface {
        void onRemoved(int r);
    }

    public interface AddInterface {
        void onAdded(int r);
    }

    public interface RedChannel {
        void onRedChannel(int r);
    }

    /**
     * Same effect as setChannelList: the list is replaced by the one given.
     */
    public void upDateList(List<Channel> list) {
        channelList = list;
    }

    public void delChannel(int r) {
        channelList.remove(r);
    }

    /**
     * Appends at the end, creating the list first if it is null.
     */
    public void addChannel(String name, String url, String group, String epg) {
        if (channelList == null) channelList = new ArrayList<>();
        channelList.add(new Channel(name, url, group, epg));
    }

    /**
     * Leaves the list untouched and only reports the position to RemoveInterface, the same call
     * the del image makes in true mode.
     */
    public void delChannelList(int r) {
        removeInterface.onRemoved(r);
    }

    private static class ViewHolder {
        private TextView channelName;
        private TextView channelUrl;
        private ImageView addDelImage;
        private ImageView redImage;
    }

    public void setOnRemoveInterface(RemoveInterface removeInterface) {
        this.removeInterface = removeInterface;
    }

    public void setOnAddInterface(AddInterface addInterface) {
        this.addInterface = addInterface;
    }

    public void setOnRedChannel(RedChannel redChannel) {
        this.redChannel = redChannel;
    }
}
