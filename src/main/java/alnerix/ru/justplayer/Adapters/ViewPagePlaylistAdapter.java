/*
 * Turns a map from group name to channel list into ViewPager pages, each a FragmentList built once
 * in the constructor. With more than one group, page 0 is titled title_all_channels and holds all
 * channels merged, followed by one page per map key in the key set's iteration order. With one
 * group there is a single page, with that same all-channels title, holding the group's channels.
 * Each fragment gets its channels as a ListOfChannel under the "list" argument and this adapter as
 * its click callback. The adapter passes those clicks on to its own ControlInterface, which must
 * be set before any click.
 */
package alnerix.ru.justplayer.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.Data.ListOfChannel;
import alnerix.ru.justplayer.Fragments.FragmentList;
import alnerix.ru.justplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

//Адаптер для закладок плейлиста
public class ViewPagePlaylistAdapter extends FragmentPagerAdapter implements FragmentList.ControlInterface {
    private HashMap<String, List<Channel>> channelHash;
    private List<FragmentList> fragmentLists;
    private String[] namesOfPages;
    private List<Channel> allChannels;
    /**
     * Holds the only key when the map has one group and stays null otherwise.
     */
    private String oneKey = null;
    private int countPages = 0;
    private Context context;
    private ControlInterface controlInterface;

    public ViewPagePlaylistAdapter(Context context, FragmentManager fm, HashMap<String, List<Channel>> channelHash) {
        super(fm);
        this.context = context;

        this.channelHash = channelHash;
        fragmentLists = new ArrayList<>();
        // A null or empty map leaves countPages at 0, so the pager has no pages and no fragments.
        if (channelHash != null && !channelHash.isEmpty()) {
            Set<String> keysSet = channelHash.keySet();
            String title = context.getResources().getString(R.string.title_all_channels);
            if (keysSet.size() > 1) {
                // Adds one extra page for the merged list; three groups give four pages, with keys
                // 0 to 2 named on pages 1 to 3.
                countPages = keysSet.size() + 1;
                namesOfPages = new String[countPages];
                String[] keys = keysSet.toArray(new String[keysSet.size()]);

                for (int i = 1; i < (countPages); i++) {
                    namesOfPages[i] = keys[i - 1];
                }
                setUpAllChannels(keys);
            } else {
                countPages = keysSet.size();
                namesOfPages = new String[1];
                String[] keys = keysSet.toArray(new String[keysSet.size()]);
                // The single page shows this group, but its title stays the all-channels text set
                // below.
                oneKey = keys[0];
            }
            namesOfPages[0] = title;
            createFragments();
        }
    }

    /**
     * The group named group_null_name comes first, then the other groups in key order with that
     * one skipped; keys [A, N, B], with N the null-group name, give N's channels, then A's, then
     * B's. Without such a group, all groups are added in key order.
     */
    private void setUpAllChannels(String[] keys) {
        allChannels = new ArrayList<>();
        String defendedName = context.getResources().getString(R.string.group_null_name);
        List<Channel> list = channelHash.get(defendedName);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                allChannels.add(list.get(i));
            }
            // countPages - 1 equals the number of keys, so this walks every key.
            for (int i = 0; i < (countPages - 1); i++) {
                if (!keys[i].equals(defendedName)) {
                    list = channelHash.get(keys[i]);
                    for (int j = 0; j < list.size(); j++) {
                        allChannels.add(list.get(j));
                    }
                }
            }
        } else {
            for (int i = 0; i < (countPages - 1); i++) {
                list = channelHash.get(keys[i]);
                for (int j = 0; j < list.size(); j++) {
                    allChannels.add(list.get(j));
                }
            }
        }
    }

    private void createFragments() {
        // Cleared first so the list holds only the fragments built in this call.
        fragmentLists.clear();
        if (countPages == 1) {
            FragmentList fragmentList = FragmentList.createFragmentList();

            Bundle args = new Bundle();
            args.putSerializable("list", new ListOfChannel(channelHash.get(oneKey)));
            fragmentList.setArguments(args);
            fragmentList.setOnOpenVideoClick(this);
            fragmentLists.add(fragmentList);
        } else {
            for (int i = 0; i < countPages; i++) {
                FragmentList fragmentList = FragmentList.createFragmentList();

                Bundle args = new Bundle();
                if (i == 0) {
                    args.putSerializable("list", new ListOfChannel(allChannels));
                } else {
                    // For pages after the first, the page name is the map key, so it looks up that
                    // group's list.
                    args.putSerializable("list", new ListOfChannel(channelHash.get(namesOfPages[i])));
                }
                fragmentList.setArguments(args);
                fragmentList.setOnOpenVideoClick(this);
                fragmentLists.add(fragmentList);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentLists.get(position);
    }

    @Override
    public int getCount() {
        return countPages;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title adds the channel count in parentheses; a group "News" with 12 channels reads
        // "News (12)", and page 0 counts the merged list.
        int count = 0;
        if (countPages == 1) {
            count = channelHash.get(oneKey).size();
        } else {
            if (position == 0) {
                count = allChannels.size();
            } else {
                count = channelHash.get(namesOfPages[position]).size();
            }
        }
        return namesOfPages[position] + " (" + count + ")";
    }

    @Override
    public void onOpenVideoClick(String url, String title, List<Channel> channels, int position) {
        // Both callbacks only forward to the outer ControlInterface.
        controlInterface.onOpenVideoClick(url, title, channels, position);
    }

    @Override
    public void onAddedChannelFav(Channel channel) {
        controlInterface.onAddedChannelFav(channel);
    }

    public void setOnOpenVideoClick(ControlInterface controlInterface) {
        this.controlInterface = controlInterface;
    }

    public interface ControlInterface {
        void onOpenVideoClick(String url, String title, List<Channel> channels, int position);

        void onAddedChannelFav(Channel channel);
    }
}
