/*
 * Hosts the main tabbed screen: a ViewPager driven by ViewPagerAdapter, a TabLayout bound to it
 * and a navigation icon. Events flow upward: the adapter calls back into this fragment through its
 * two listener interfaces, and the fragment relays each call to the InterfaceMain host set with
 * setInterfaceMain. Commands flow downward: the host calls addFavChannel, delChannel, needToUpdate
 * and updateFavList, which go straight to the adapter. Those calls therefore work only after
 * onCreateView has built the adapter.
 */
package alnerix.ru.justplayer.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import alnerix.ru.justplayer.Adapters.ViewPagerAdapter;
import alnerix.ru.justplayer.Data.Channel;
import alnerix.ru.justplayer.R;

import java.util.List;

public class FragmentMain extends Fragment implements ViewPagerAdapter.SetUpFragmentPlaylist, ViewPagerAdapter.InterfaceViewPagerMain {

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager            viewPager;
    private TabLayout            tabLayout;
    private ImageView navigationMain;

    public static FragmentMain createFragmentMain(){
        FragmentMain fragmentMain = new FragmentMain();
        return fragmentMain;
    }

    /**
     * Implemented by the hosting screen. Five of these methods receive the same calls the adapter
     * makes on this fragment, while onNavigationMenuClick and changePage come from this fragment's
     * own views.
     */
    public interface InterfaceMain{
        void onMenuItemClick(int click_pos);
        void onNavigationMenuClick();
        void onSetUpPlaylist(int size);
        void changePage(int position);
        void onOpenVideoClick(String link, String name, List<Channel> channels, int pos);
        void upDateChannelList(List<Channel> channels);
        void delChannelF(int pos);
    }

    private InterfaceMain interfaceMain;
    public void setInterfaceMain(InterfaceMain interfaceMain){
        this.interfaceMain = interfaceMain;
    }

    public FragmentMain(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        viewPager      = view.findViewById(R.id.viewpager);
        tabLayout      = view.findViewById(R.id.sliding_tabs);
        navigationMain = view.findViewById(R.id.navigation_main);

        // The null check drops clicks that arrive before a host is attached.
        navigationMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interfaceMain != null){
                    interfaceMain.onNavigationMenuClick();
                }
            }
        });

        setUpViewPager();
        return view;
    }

    private void setUpViewPager(){
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPagerAdapter = new ViewPagerAdapter(getActivity(), getChildFragmentManager());
        // This fragment registers itself for both adapter callback interfaces, so every adapter
        // event passes through the overrides below.
        viewPagerAdapter.setOnSetUpFragmentPlaylist(this);
        viewPagerAdapter.setOnOpenVideoClick(this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection is reported; scroll progress and scroll state changes are
                // ignored.
                if (interfaceMain != null){
                    interfaceMain.changePage(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // post defers the read until the tab strip has been laid out, since getHeight would still
        // return 0 here. For example, a height of 48 with 4 px padding top and bottom hands 56 to
        // the adapter.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                int h1 = tabLayout.getHeight();
                int h2 = tabLayout.getPaddingBottom();
                int h3 = tabLayout.getPaddingTop();


                viewPagerAdapter.setHeightPanel( h1 + h2 + h3 );
            }
        });
    }

    /**
     * Precondition: onCreateView must have run, since viewPagerAdapter stays null until
     * setUpViewPager.
     */
    public void addFavChannel(String url, String name){
        viewPagerAdapter.addFavChannel(url, name);
    }

    public void delChannel(int pos){
        viewPagerAdapter.delChannel(pos);
    }

    public void needToUpdate(){
        viewPagerAdapter.needToUpdate();
    }

    @Override
    public void onSetUpPlaylist(int size) {
        if (interfaceMain != null){
            interfaceMain.onSetUpPlaylist(size);
        }
    }

    @Override
    public void onOpenVideoClick(String link, String name, List<Channel> channels, int pos) {
        if (interfaceMain != null){
            interfaceMain.onOpenVideoClick(link, name, channels, pos);
        }
    }

    @Override
    public void upDateChannelList(List<Channel> channels) {
        // Unlike the guarded forwards, this one and delChannelF call the host directly, so
        // setInterfaceMain must come before the adapter can fire them.
        interfaceMain.upDateChannelList(channels);
    }

    @Override
    public void updateAdapter() {
        // notifyDataSetChanged makes the ViewPager ask the adapter again for its page count and
        // items.
        viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void delChannelF(int pos) {
        interfaceMain.delChannelF(pos);
    }

    @Override
    public void onMenuItemClick(int click_pos) {
        if (interfaceMain != null){
            interfaceMain.onMenuItemClick(click_pos);
        }
    }

    public void updateFavList(List<Channel> channels, String id){
        viewPagerAdapter.updateFavList(channels, id);
    }
}
