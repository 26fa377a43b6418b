/*
 * Supplies a two-page pager holding an all-channels fragment and a favourites fragment, both
 * created once in the constructor and returned on every getItem call. The adapter registers itself
 * as the listener of both fragments and forwards their events outward: playlist setup goes to the
 * SetUpFragmentPlaylist listener, while video opening, list changes, deletions, title refreshes
 * and menu clicks go to the InterfaceViewPagerMain listener. Host calls such as favourites
 * updates, deletions and panel height pass straight down to the matching fragment.
 */
package alnerix.ru.justplayer.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Fragments.FragmentAll;
import alnerix.ru.justplayer.Fragments.FragmentFav;
import alnerix.ru.justplayer.R;
import alnerix.ru.justplayer.Static.StaticMethods;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter implements FragmentAll.SetUpFragmentPlaylist,
        FragmentFav.FavInterfaceControl {

    private Context context;
    private FragmentAll fragmentAll;
    private FragmentFav fragmentFav;
    /**
     * Tab titles: index 0 is fixed, and index 1 holds either the stored current id or the default
     * favourites label and is rewritten by changeTitle.
     */
    private String[] titles;
    private SetUpFragmentPlaylist setUpFragmentPlaylist;
    private InterfaceViewPagerMain interfaceViewPagerMain;

    public ViewPagerAdapter(Context mContext, FragmentManager fm) {
        super(fm);
        context = mContext;
        titles = new String[2];
        titles[0] = context.getResources().getString(R.string.title_all);
        // A null id falls back to the favourites string, and any non-null id becomes the second
        // tab's title as it is.
        String id = StaticMethods.loadCurrentId(context);
        if (id == null) {
            titles[1] = context.getResources().getString(R.string.title_fav);
        } else {
            titles[1] = id;
        }

        // Fragments are built after the titles are set, with this adapter passed to them as
        // listener, so their callbacks reach the forwarding methods below.
        createFragments();
    }

    public void addFavChannel(String channelUrl, String channelName){
        fragmentFav.addFavChannel(channelUrl, channelName, null);
    }

    /**
     * The same bottom padding goes to both pages so their content clears the panel equally.
     */
    public void setHeightPanel(int paddingBottom) {
        fragmentAll.setHeightPanel(paddingBottom);
        fragmentFav.setHeightPanel(paddingBottom);
    }


    private void createFragments() {
        fragmentAll = FragmentAll.createFragmentAll();
        fragmentAll.registerSetUpFragmentPlaylist(this);
        fragmentFav = FragmentFav.createFragmentFav();
        fragmentFav.setOpenVideoClick(this);
    }

    public void delChannel(int position) {
        fragmentFav.delChannel(position);
    }

    public void needToUpdate(){
        if(fragmentFav != null){
            fragmentFav.needToUpdate();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the all-channels page, and any other position, even one out of range,
        // gives the favourites page.
        if (position == 0)
            return fragmentAll;
        else
            return fragmentFav;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions other than 0 and 1 throw ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public void onSetUpFragmentPlaylist(int position) {
        // There is no null check here, so setOnSetUpFragmentPlaylist must be called before the
        // all-channels page reports a playlist.
        setUpFragmentPlaylist.onSetUpPlaylist(position);
    }

    public void setOnSetUpFragmentPlaylist(SetUpFragmentPlaylist setUpFragmentPlaylist) {
        this.setUpFragmentPlaylist = setUpFragmentPlaylist;
    }

    public void updateFavList(List<Channel> channelList, String favTitle) {
        fragmentFav.updateFavList(channelList, favTitle);
    }

    @Override
    public void onOpenVideoClick(String urlSelectedChannel, String titleSelectedChannel, List<Channel> channelList, int channelPosition) {
        interfaceViewPagerMain.onOpenVideoClick(urlSelectedChannel, titleSelectedChannel,channelList, channelPosition);
    }

    @Override
    public void changeTitle(String title) {
        // A null title restores the default favourites label.
        if (title != null) {
            titles[1] = title;
        } else {
            titles[1] = context.getResources().getString(R.string.title_fav);
        }
        // The host is asked to refresh so the pager redraws the changed tab title; this listener
        // is not null-checked here, so it must be set before any title change.
        interfaceViewPagerMain.updateAdapter();
    }

    @Override
    public void upDateChannelList(List<Channel> channelAll) {
        interfaceViewPagerMain.upDateChannelList(channelAll);
    }

    @Override
    public void delChannelF(int position) {
        interfaceViewPagerMain.delChannelF(position);
    }

    @Override
    public void onMenuItemClick(int idChannel) {
        // Menu clicks are dropped silently while no listener is set.
        if(interfaceViewPagerMain != null){
            interfaceViewPagerMain.onMenuItemClick(idChannel);
        }
    }

    /**
     * This single listener receives every InterfaceViewPagerMain event, not only video opening.
     */
    public void setOnOpenVideoClick(InterfaceViewPagerMain interfaceViewPagerMain) {
        this.interfaceViewPagerMain = interfaceViewPagerMain;
    }

    public interface InterfaceViewPagerMain {

        void onOpenVideoClick(String urlSelectedChannel, String titleSelectedChannel, List<Channel> channelList, int channelPosition);

        void updateAdapter();

        void upDateChannelList(List<Channel> channelAll);

        void delChannelF(int idChannel);

        void onMenuItemClick(int idChannel);
    }

    public interface SetUpFragmentPlaylist {
        void onSetUpPlaylist(int idPlaylist);
    }

}
