/*
 * Hosts a five-tab bottom bar whose pages are child fragments stacked in one container and
 * switched by hide and show transactions. onCreateView builds everything once, adds all five
 * pages, registers three EventHub observers and selects tab 1. Later tab changes come from clicks
 * through onTabClicked or from a select-tab notification, and both end in showTab. currentTab is
 * the shared state: showTab writes it and onResume replays it. The ad configuration decides
 * whether tabs 2 and 3 and the banner are visible, and showTab only reveals a page whose tab item
 * is visible.
 */
package cn.zentetec.woolapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.jalvonex.yunjusdk.ad.YJBannerAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.APP.WoolApplication;
import cn.zentetec.woolapp.Main.Accounts.Home.AccountsFragment;
import cn.zentetec.woolapp.Main.Task.TaskListFragment;
import cn.zentetec.woolapp.Main.Task.adapter.TaskManager;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.Manager.RewardVideoManager;
import cn.zentetec.woolapp.Manager.VideoAdManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.dialog.HomeFragment;
import cn.zentetec.woolapp.my.MyFragment;
import cn.zentetec.woolapp.video.fragment.VideoFragment;
import cn.zentetec.woolapp.video.reward.VideoRewardManager;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MainTabFragment extends Fragment {

    /**
     * Inflated once and reused: onCreateView returns it unchanged on later calls, so child pages
     * and observers are not set up twice. onDestroy clears it.
     */
    private View rootView;

    // Child pages, shown as fragments
    protected HomeFragment homeFragment;
    protected TaskListFragment taskFragment;
    /**
     * shopFragment holds a VideoFragment and walletFragment a MyFragment; tab 3 shows the first
     * and tab 4 the second.
     */
    protected VideoFragment shopFragment;
    protected MyFragment walletFragment;
    protected AccountsFragment accountsFragment;

    // Bottom tabs
    protected int currentTab;

    /**
     * Tab items 1 to 5 match the indices used by showTab, setTabState and onTabClicked.
     */
    protected RelativeLayout tabItem1;
    protected RelativeLayout tabItem2;
    protected RelativeLayout tabItem3;
    protected RelativeLayout tabItem4;
    protected RelativeLayout tabItem5;
    protected ImageView tabIcon1;
    protected ImageView tabMark1;
    protected TextView tabText1;
    protected ImageView tabIcon2;
    protected ImageView tabMark2;
    protected TextView tabText2;
    protected ImageView tabIcon3;
    protected ImageView tabMark3;
    protected TextView tabText3;
    protected ImageView tabIcon4;
    protected TextView tabText4;
    protected ImageView tabIcon5;
    protected TextView tabText5;

    /**
     * Queues a hide for every page already created, so the caller's transaction can then show
     * exactly one. The null checks cover calls made before initViews has created the pages.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }

        if (taskFragment != null) {
            transaction.hide(taskFragment);
        }

        if (shopFragment != null) {
            transaction.hide(shopFragment);
        }

        if (walletFragment != null) {
            transaction.hide(walletFragment);
        }

        if (accountsFragment != null) {
            transaction.hide(accountsFragment);
        }
    }

    // Show or hide tabs and the banner according to the ad configuration
    private void refreshAdVisibility() {
        // Any exception is logged and skips the remaining steps, so later items keep their
        // previous visibility.
        try {

            // Tab 2, which shows the task page, is visible only while ads are disabled. The
            // select-tab observer applies the same rule.
            if (!AdConfigManager.getInstance().isAdEnabled()) {
                tabItem2.setVisibility(View.VISIBLE);
            }
            else {
                tabItem2.setVisibility(View.GONE);
            }

            // Entry ad005 controls the bottom banner. It is shown and loaded only when the entry
            // exists and its show flag is above zero; a missing entry hides it.
            AdConfigManager.AdItem ad = AdConfigManager.getInstance().findAd("ad005");
            if (ad != null && ad.getIsShow() > 0) {
                bannerAd.setVisibility(View.VISIBLE);
                bannerAd.loadAdvertSource(AppConstants.bannerAdId);            // load the banner ad
            }
            else {
                bannerAd.setVisibility(View.GONE);
            }

            // Entry ad019 controls whether tab 3 is visible. Hiding it also makes showTab(3) leave
            // every page hidden.
            ad = AdConfigManager.getInstance().findAd("ad019");
            if (ad != null && ad.getIsShow() > 0) {
                tabItem3.setVisibility(View.VISIBLE);
            }
            else {
                tabItem3.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            LogUtil.logError(ex.getMessage());
        }
    }

    // Refresh the marks on the bottom tabs
    protected void refreshTabMarks() {
        // Each flag is the negation of its source: mark 1 shows while the home page has no pending
        // refresh, mark 2 while tasks are not enabled, and mark 3 while video rewards are not
        // blocked. homeFragment must already exist, which is why onCreateView calls this after
        // initViews.
        boolean redEnable = !homeFragment.isPendingRefresh();
        boolean taskEnable = !TaskManager.getInstance().isTaskEnabled();
        boolean adEnable = !VideoRewardManager.getInstance().isBlocked();

        if (redEnable)
            tabMark1.setVisibility(View.VISIBLE);
        else  tabMark1.setVisibility(View.GONE);

        if (taskEnable)
            tabMark2.setVisibility(View.VISIBLE);
        else tabMark2.setVisibility(View.GONE);

        if (adEnable)
            tabMark3.setVisibility(View.VISIBLE);
        else tabMark3.setVisibility(View.GONE);
    }

    /**
     * Index 1 to 5 picks the tab. The _01 image and select colour mark it selected; the _02 image
     * and normal colour mark it unselected. Any other index changes nothing.
     */
    protected void setTabState(int index, boolean select){
        switch (index) {
            case 1:
                if (!select) {
                    tabIcon1.setImageResource(R.mipmap.tabbar_01_02);
                    tabText1.setTextColor(getResources().getColor(R.color.tabbartextnormal));
                }
                else {
                    tabIcon1.setImageResource(R.mipmap.tabbar_01_01);
                    tabText1.setTextColor(getResources().getColor(R.color.tabbartextselect));
                }
                break;
            case 2:
                if (!select) {
                    tabIcon2.setImageResource(R.mipmap.tabbar_02_02);
                    tabText2.setTextColor(getResources().getColor(R.color.tabbartextnormal));
                }
                else {
                    tabIcon2.setImageResource(R.mipmap.tabbar_02_01);
                    tabText2.setTextColor(getResources().getColor(R.color.tabbartextselect));
                }
                break;
            case 3:
                if (!select) {
                    tabIcon3.setImageResource(R.mipmap.tabbar_03_02);
                    tabText3.setTextColor(getResources().getColor(R.color.tabbartextnormal));
                }
                else {
                    tabIcon3.setImageResource(R.mipmap.tabbar_03_01);
                    tabText3.setTextColor(getResources().getColor(R.color.tabbartextselect));
                }
                break;
            case 4:
                if (!select) {
                    tabIcon4.setImageResource(R.mipmap.tabbar_04_02);
                    tabText4.setTextColor(getResources().getColor(R.color.tabbartextnormal));
                }
                else {
                    tabIcon4.setImageResource(R.mipmap.tabbar_04_01);
                    tabText4.setTextColor(getResources().getColor(R.color.tabbartextselect));
                }
                break;
            case 5:
                if (!select) {
                    tabIcon5.setImageResource(R.mipmap.tabbar_05_02);
                    tabText5.setTextColor(getResources().getColor(R.color.tabbartextnormal));
                }
                else {
                    tabIcon5.setImageResource(R.mipmap.tabbar_05_01);
                    tabText5.setTextColor(getResources().getColor(R.color.tabbartextselect));
                }
                break;
        }
    }

    /**
     * Must run before showTab, refreshTabMarks and refreshAdVisibility, which read the fields it
     * fills.
     */
    protected  void initViews(View view){

        // Fragment
        FrameLayout layoutFragment = (FrameLayout) view.findViewById(R.id.fragment_container);

        bannerContainer = (FrameLayout) view.findViewById(R.id.yjbannerad);

        // Add the child pages
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // All five pages go into the same container in one transaction. They stack, and showTab
        // decides which one is visible by hiding the rest.
        homeFragment = new HomeFragment();
        transaction.add(R.id.fragment_container, homeFragment);

        taskFragment = new TaskListFragment();
        transaction.add(R.id.fragment_container, taskFragment);

        shopFragment = new VideoFragment();
        transaction.add(R.id.fragment_container, shopFragment);

        walletFragment = new MyFragment();
        transaction.add(R.id.fragment_container, walletFragment);

        accountsFragment = new AccountsFragment();
        transaction.add(R.id.fragment_container, accountsFragment);

        // final need to commit!!!
        transaction.commit();

        tabItem1 = (RelativeLayout) view.findViewById(R.id.tabbar_item_01);
        tabIcon1 = (ImageView) view.findViewById(R.id.tabbar_img_01);
        tabMark1 = (ImageView) view.findViewById(R.id.tabbar_mark_01);
        tabText1 = (TextView) view.findViewById(R.id.tabbar_text_01);
        // Every tab item routes its click to onTabClicked, which tells tabs apart by comparing the
        // clicked view with these fields.
        tabItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v);
            }
        });

        tabItem2 = (RelativeLayout)  view.findViewById(R.id.tabbar_item_02);
        tabIcon2 = (ImageView) view.findViewById(R.id.tabbar_img_02);
        tabMark2 = (ImageView) view.findViewById(R.id.tabbar_mark_02);
        tabText2 = (TextView) view.findViewById(R.id.tabbar_text_02);
        tabItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v);
            }
        });

        tabItem3 = (RelativeLayout) view.findViewById(R.id.tabbar_item_03);
        tabIcon3 = (ImageView) view.findViewById(R.id.tabbar_img_03);
        tabMark3 = (ImageView) view.findViewById(R.id.tabbar_mark_03);
        tabText3 = (TextView) view.findViewById(R.id.tabbar_text_03);
        tabItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v);
            }
        });

        // Tabs 4 and 5 have no mark view, so refreshTabMarks only touches tabs 1 to 3.
        tabItem4 = (RelativeLayout) view.findViewById(R.id.tabbar_item_04);
        tabIcon4 = (ImageView) view.findViewById(R.id.tabbar_img_04);
        tabText4 = (TextView) view.findViewById(R.id.tabbar_text_04);
        tabItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v);
            }
        });

        tabItem5 = (RelativeLayout) view.findViewById(R.id.tabbar_item_05);
        tabIcon5 = (ImageView) view.findViewById(R.id.tabbar_img_05);
        tabText5 = (TextView) view.findViewById(R.id.tabbar_text_05);
        tabItem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v);
            }
        });

        // Bottom banner ad
        bannerAd = (YJBannerAdvertView) view.findViewById(R.id.mainBannerView);
        bannerAd.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_320x50); // banner size
        bannerAd.setAutoRefresh(true);
    }

   /**
    * The three observers are kept in fields so onDestroy can remove the same instances. An
    * exception while registering is logged and leaves any later observers unregistered.
    */
   protected void registerObservers(){
        try {
            // Ad configuration changed
            adConfigObserver = new Observer(){
                @Override
                public void update(Observable observable, Object o) {
                    refreshAdVisibility();
                }
            };
            // The ad-config key is a literal here, and onDestroy removes it with the same literal;
            // the two must stay equal.
            EventHub.getInstance().addObserver("NotificationAdConfigChanged", adConfigObserver);

            // Tab marks need refreshing
            adRefreshObserver = new Observer(){
                @Override
                public void update(Observable observable, Object o) {
                    refreshTabMarks();
                }
            };
            EventHub.getInstance().addObserver(AppConstants.notifAdRefresh, adRefreshObserver);

            // Switch tab
            tabSwitchObserver = new Observer(){
                @Override
                public void update(Observable observable, Object o) {
                    // 100 is outside the accepted range of 1 to 5, so a payload with no item under
                    // EventHub.keyValue ends without switching.
                    int tab = 100;
                    try {
                        // The payload is expected to map EventHub.keyValue to a string map. A
                        // wrong shape or a non-numeric tab throws and is only logged. Example:
                        // with ads disabled, tab "2" and taskId "7" set requested position 7 and
                        // show tab 2.
                        HashMap<Object, HashMap<String,String>> values = (HashMap<Object, HashMap<String,String>>)o;
                        HashMap<String, String> item = values.get(EventHub.keyValue);

                        if ( item != null){
                            String strTab = item.get("tab");
                            tab = Integer.parseInt(strTab);
                        }

                        if (tab >0 && tab < 6){
                            // the task tab is hidden while ads are enabled
                            if (AdConfigManager.getInstance().isAdEnabled() && tab == 2){
                                return;
                            }

                            // Only tab 2 reads taskId. For other tabs, or when taskId is missing
                            // or unparsable, -1 is passed to the task page.
                            int position = -1;
                            if (tab == 2){
                                try {
                                    String strPosition = item.get("taskId");
                                    if (strPosition != null)
                                        position = Integer.parseInt(strPosition);
                                } catch (Exception ex) {
                                    LogUtil.logError(ex.getMessage());
                                }
                            }

                            taskFragment.setRequestedPosition(position);
                            // force is false, so a request for the tab already shown still
                            // reapplies it.
                            showTab(tab, false);
                            return;
                        }
                    }
                    catch (Exception ex){
                        LogUtil.logError(ex.getMessage());
                    }
                }
            };
            EventHub.getInstance().addObserver(AppConstants.notifSelectTab, tabSwitchObserver);
        }
        catch (Exception ex){
            LogUtil.logError(ex.getMessage());
        }
    }

    /**
     * Programmatic selection. Unlike a click it passes force false, so reselecting the current tab
     * is not skipped.
     */
    protected  void selectTab(int selectedTab){
        showTab(selectedTab, false);
    }

    protected void showTab(int tabIndex, boolean force){

        // Only click calls pass force true, so this early return applies to clicks alone.
        if (tabIndex == currentTab && force)        // a click on the current tab does nothing
            return;

        // 0 and values above 5 pass this check. They clear every tab's selected state and hide all
        // pages, since no branch below matches them.
        if (tabIndex < 0)
            return;

        try {
            // Update the tab states
            this.currentTab = tabIndex;
            for (int i = 1; i < 6; i++) {
                boolean show = (tabIndex == i)? true : false;
                setTabState(i, show);
            }

            // Show the matching page
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            hideFragments(transaction);

            if (tabIndex == 1) {
                // Each page is shown only if its tab item is visible; otherwise every page stays
                // hidden. The banner container shows for tabs 1, 2 and 4 and is removed for tabs 3
                // and 5.
                if (tabItem1.getVisibility() == View.VISIBLE) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    transaction.show(homeFragment);
                }
            }
            else if (tabIndex == 2) {
                if (tabItem2.getVisibility() == View.VISIBLE) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    transaction.show(taskFragment);
                }
            }
            else if (tabIndex == 3) {
                if (tabItem3.getVisibility() == View.VISIBLE) {
                    bannerContainer.setVisibility(View.GONE);
                    transaction.show(shopFragment);
                }
            }
            else if (tabIndex == 4) {
                if (tabItem4.getVisibility() == View.VISIBLE) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    transaction.show(walletFragment);
                }
            }
            else if (tabIndex == 5) {
                if (tabItem5.getVisibility() == View.VISIBLE) {
                    bannerContainer.setVisibility(View.GONE);
                    transaction.show(accountsFragment);
                }
            }

            // Committed even when no page was shown, so the hides still take effect.
            transaction.commit();
        } catch (Exception ex) {
            LogUtil.logError(ex.getMessage());
        }
    }

    // Tab click handler
    public void onTabClicked(View view){

        // Runs on every click before the tab is worked out, including clicks on views that match
        // no tab.
        WoolApplication.getInstance().checkInviteClipboard(WoolApplication.getInstance());

        int tabIndex = 0;
        if (view == tabItem1)
        {
            tabIndex = 1;
            // Tab 1 returns after its own showTab call, which has the same effect as the shared
            // call below.
            showTab(tabIndex, true);
            return;

        } else if (view == tabItem2)
        {
            tabIndex = 2;

            // Tab 2 first starts loading the video advert and the reward video, but only while the
            // fragment is attached to an activity. The tab itself is then shown by the shared
            // call.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                VideoAdManager.loadAdvert(AppConstants.hexIdWLower, activity);
                RewardVideoManager.loadVideo(activity);
            }
        }
        else if (view == tabItem3)
        {
            tabIndex = 3;
        } else if (view == tabItem4)
        {
            tabIndex = 4;
        }
        else if (view == tabItem5){
            tabIndex = 5;
        }
        else return;

        // force true makes a click on the tab already shown do nothing.
        showTab(tabIndex, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A later call returns the cached view without re-adding pages or re-registering
        // observers.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_main, container,
                    false);

            // Reset to 0, which matches no tab, until selectTab(1) sets it.
            currentTab = 0;

            initViews(rootView);

            // Order matters here. Views and pages must exist before an observer can fire and
            // before refreshTabMarks reads homeFragment. selectTab(1) runs before
            // refreshAdVisibility, so the first page is chosen while tabs 2 and 3 still have the
            // layout's own visibility.
            registerObservers();
            selectTab(1);               // start on the first tab
            refreshTabMarks();
            refreshAdVisibility();
        }
        return rootView;
    }

    /**
     * Both are filled in initViews. showTab toggles bannerContainer per tab, and the ad005 entry
     * decides bannerAd.
     */
    protected FrameLayout bannerContainer = null;
    protected YJBannerAdvertView bannerAd = null;

    // Tab marks need refreshing
    protected Observer adRefreshObserver;

    // Switch tab
    protected Observer tabSwitchObserver;

    // Ad configuration changed
    protected Observer adConfigObserver;

    /**
     * Removes each observer under the key it was added with and drops the cached view.
     * super.onDestroy runs inside the try, after the removals.
     */
    @Override
    public void onDestroy() {

        try {
            rootView = null;
            EventHub.getInstance().removeObserver("NotificationAdConfigChanged", adConfigObserver);
            adConfigObserver = null;

            EventHub.getInstance().removeObserver(AppConstants.notifAdRefresh, adRefreshObserver);
            adRefreshObserver = null;

            EventHub.getInstance().removeObserver(AppConstants.notifSelectTab, tabSwitchObserver);
            tabSwitchObserver = null;
            super.onDestroy();

        } catch (Exception ex){
            LogUtil.logError(ex.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the current tab with force false, so the page and tab states are reapplied each
        // time the fragment resumes.
        showTab(this.currentTab, false);
    }
}
