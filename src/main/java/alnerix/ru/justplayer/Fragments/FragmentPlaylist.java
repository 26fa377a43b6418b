/*
 * Shows one saved playlist as tabbed pages. createFragmentPlaylist records the playlist id, and
 * onCreateView loads that id's grouped channel map from storage and hands it to
 * ViewPagePlaylistAdapter. The adapter's item clicks and add-to-favourite events are relayed to
 * the ControlInterface set with setOnItemPlaylistClick.
 */
package alnerix.ru.justplayer.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alnerix.ru.justplayer.Adapters.ViewPagePlaylistAdapter;
import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.R;
import alnerix.ru.justplayer.Static.StaticMethods;

import java.util.List;

public class FragmentPlaylist extends Fragment implements ViewPagePlaylistAdapter.ControlInterface{

    private TabLayout                  tabLayout;
    private ViewPager                  viewPager;
    private Context                    context;
    private ViewPagePlaylistAdapter    viewPagePlaylistAdapter;
    private ControlInterface           controlInterface;

    /**
     * Static, so all instances share it: the id from the most recent createFragmentPlaylist call
     * is the one any later onCreateView loads.
     */
    private static String id_loading;

    public static FragmentPlaylist createFragmentPlaylist(String id_loading){
        FragmentPlaylist.id_loading = id_loading;
        FragmentPlaylist fragmentPlaylist = new FragmentPlaylist();
        return fragmentPlaylist;
    }

    public FragmentPlaylist(){
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);

        viewPager       = view.findViewById(R.id.viewpager);
        tabLayout       = view.findViewById(R.id.sliding_tabs);
        context         = getContext();
        setUpViewPager();
        return view;
    }

    private void setUpViewPager(){
        // loadPlayListFromId returns null when no map is stored under the id, and that null
        // reaches the adapter as is.
        viewPagePlaylistAdapter = new ViewPagePlaylistAdapter(context, getChildFragmentManager(), StaticMethods.loadPlayListFromId(context, id_loading));
        viewPagePlaylistAdapter.setOnOpenVideoClick(this);
        viewPager.setAdapter(viewPagePlaylistAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Implemented by the host to receive playlist item clicks and channels to add to favourites.
     */
    public interface ControlInterface{
        void onItemPlaylistClick(String url, String name, List<Channel> channels, int pos);
        void addChannelFav(Channel channel);
    }

    @Override
    public void onOpenVideoClick(String url, String name, List<Channel> channels, int pos) {
        // There is no null check here or in onAddedChannelFav, so setOnItemPlaylistClick must be
        // called before the adapter reports a click or a favourite.
        controlInterface.onItemPlaylistClick(url, name, channels, pos);
    }

    @Override
    public void onAddedChannelFav(Channel channel) {
        controlInterface.addChannelFav(channel);
    }

    public void setOnItemPlaylistClick(ControlInterface controlInterface){
        this.controlInterface = controlInterface;
    }
}
