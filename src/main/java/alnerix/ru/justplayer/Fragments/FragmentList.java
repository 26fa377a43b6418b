/*
 * Shows a read-only channel list passed in through fragment arguments. Tapping a row asks the host
 * to play that channel within the whole list, and the adapter's add button reports the channel to
 * the host through onAddedChannelFav. The host must register through setOnOpenVideoClick before
 * rows are tapped.
 */
package alnerix.ru.justplayer.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import alnerix.ru.justplayer.Adapters.StandalonePlaylistAdapter;
import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Data.ListOfChannel;
import alnerix.ru.justplayer.R;

import java.util.List;

public class FragmentList extends Fragment implements StandalonePlaylistAdapter.AddInterface {

    private ControlInterface controlInterface;
    private ListView channelList;
    private StandalonePlaylistAdapter playlistAdapter;
    /**
     * Taken from the "list" argument in onCreate; the adapter is built on this same list, so
     * onAdded's index maps straight into it.
     */
    private List<Channel> channels;
    private Context context;

    public interface ControlInterface {
        void onOpenVideoClick(String path, String channel_name, List<Channel> channels, int position);
        void onAddedChannelFav(Channel channel);
    }

    public static FragmentList createFragmentList(){
        return new FragmentList() ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding a ListOfChannel stored as Serializable under the key "list";
        // createFragmentList sets no arguments itself.
        Bundle args = getArguments();
        ListOfChannel listOfChannel = (ListOfChannel)args.getSerializable("list");
        channels = listOfChannel.getChannelList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list,container,false);

        channelList = view.findViewById(R.id.channelList);
        // Created with false as the last argument, where FragmentFav passes true.
        playlistAdapter = new StandalonePlaylistAdapter(getActivity(),channels,getLayoutInflater(),false);
        // Registers this fragment for the adapter's add callback, which onAdded handles.
        playlistAdapter.setOnAddInterface(this);
        channelList.setAdapter(playlistAdapter);
        context = getContext();

        channelList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String url = playlistAdapter.getItem(position).getChannelUrl();
                        String name = playlistAdapter.getItem(position).getChannelName();
                        // Passes the whole list and index so the host can move between channels.
                        controlInterface.onOpenVideoClick(url,name,playlistAdapter.getChannels(),position);
                    }
                }
        );

        return view;
    }

    public void setOnOpenVideoClick(ControlInterface controlInterface){
        this.controlInterface = controlInterface;
    }

    /**
     * Looks the index up in this fragment's channel list and forwards that channel to the host to
     * add to favourites.
     */
    @Override
    public void onAdded(int position) {
        Channel channel = channels.get(position);
        controlInterface.onAddedChannelFav(channel);
    }
}
