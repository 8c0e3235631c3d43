/*
 * Shows the signed-in user's profile, coin balances and a grid of ad slots, and sends taps on its
 * rows to other screens. onCreateView inflates the layout once and keeps it in rootView, so view
 * lookup, click wiring, observer registration and the first profile fill happen only on the first
 * call, while a user-info refresh is requested on every call. Two EventHub observers redraw the
 * profile or the ad slots when their notifications fire, and onDestroy removes them again.
 * Becoming visible through onHiddenChanged redraws the profile, requests fresh data and redraws
 * the ads. Coin amounts are shown in yuan by dividing by 10000.
 */
package cn.zentetec.woolapp.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jalvonex.yunjusdk.ad.YJBannerAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Task.InviteFriendActivity;
import cn.zentetec.woolapp.Main.Transaction.TransactionActivity;
import cn.zentetec.woolapp.Main.User.Setting.SettingActivity;
import cn.zentetec.woolapp.Main.User.Withdraw.WithdrawActivity;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.image.transform.CircleCropTransformation;
import cn.zentetec.woolapp.system.PermissionUtils;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.ui.ToastUtils;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import pl.droidsonroids.gif.GifImageView;

/**
 * All view fields are filled by initViews, so every method that touches them depends on
 * onCreateView having run first.
 */
public class MyFragment extends Fragment {
    // 控件
    protected ImageView userImage;
    protected TextView userName;
    protected TextView inviteCode;
    protected Button copyButton;
    protected TextView coinView;
    protected TextView coinAssessmentView;
    protected TextView todayCoinView;
    protected TextView allCoinView;
    protected TextView coinTipsView;
    /**
     * Shown only while the coin-gain animation plays; the animation's end callback hides it again.
     */
    private GifImageView goldGifView;
    /**
     * Holds the same view as R.id.my_item_01, which also gets the tab-switch click listener;
     * updateAdViews hides it when ads are enabled.
     */
    protected RelativeLayout item01Layout;
    /**
     * Configured as a 320x50 banner and tied to config key ad010; hidden with GONE when that entry
     * is absent or switched off.
     */
    protected YJBannerAdvertView bannerAdView;
    /**
     * The eight icon slots are 70x70 and map one to one onto config keys ad011 to ad018 and ad ids
     * myIconAdId1 to myIconAdId8.
     */
    protected YJBannerAdvertView iconAdView1;
    protected YJBannerAdvertView iconAdView2;
    protected YJBannerAdvertView iconAdView3;
    protected YJBannerAdvertView iconAdView4;
    protected YJBannerAdvertView iconAdView5;
    protected YJBannerAdvertView iconAdView6;
    protected YJBannerAdvertView iconAdView7;
    protected YJBannerAdvertView iconAdView8;
    protected Button settingButton;


    // 观察者
    protected Observer userInfoObserver;
    protected Observer adConfigObserver;

    /**
     * Cached across onCreateView calls; while non-null, later calls return it without running
     * setup again.
     */
    private View rootView;

    // 是否正在播放金币动画
    private boolean goldAnimating = false;

    /**
     * Redraws only the ad slots; callers refresh the profile separately.
     */
    private void refreshAll() {
        updateAdViews();
    }

    /**
     * Reads every value from the UserInfoManager singleton on each call. Any exception stops the
     * remaining updates and is only logged, so the views further down can keep stale text.
     */
    private void updateUserInfo() {
        try {
            UserInfoManager userInfo = UserInfoManager.getInstance();

            // Glide.with(this) binds the image load to this fragment's lifecycle, and the
            // circle-crop transform turns the avatar round.
            Glide.with(this).load(userInfo.getIconUrl()).transform
                    (new CircleCropTransformation()).into(userImage);

            userName.setText(userInfo.getNickname());
            String inviteCodeText = "邀请码：" + String.valueOf(userInfo.getInviteCode());
            inviteCode.setText(inviteCodeText);
            
            coinView.setText(String.valueOf(userInfo.getYmCoin()));
            
            // total is the whole balance and cur is the gain over the base value. Example: balance
            // 12500 and base 12000 give cur 500, a "+500" tip, and 12500 / 10000.0 = 1.25,
            // formatted as "1.25".
            long total = userInfo.getYmCoin();
            long cur = userInfo.getYmCoin() - userInfo.getYmCoinBase();
            String yuan = String.format("%.2f", Double.valueOf(total / 10000.0));
            // The animation runs only for a positive gain while no other one is playing. A gain
            // that arrives during a running animation gets no animation of its own, but the text
            // fields below are still updated.
            if (cur > 0 && goldAnimating == false) {
                goldAnimating = true;
                goldGifView.setVisibility(View.VISIBLE);
                goldGifView.setImageResource(R.mipmap.my_coin_gold);

                String coins = "+" + cur;
                coinTipsView.setText(coins);
                coinTipsView.setVisibility(View.VISIBLE);
                // Moves the tip straight up by 18 dp, converted to pixels for the current screen,
                // over 1600 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -DensityUtils.dpToPx(getContext(), 18));
                translateAnimation.setStartTime(0);
                translateAnimation.setDuration(1600);

                // The two alpha steps are set as 0 to 2 over the first 800 ms and 2 to 0 starting
                // at 800 ms, which gives a fade-in and fade-out across the 1600 ms set.
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 2);
                alphaAnimation1.setDuration(800);
                alphaAnimation1.setStartTime(0);

                AlphaAnimation alphaAnimation2 = new AlphaAnimation(2, 0);
                alphaAnimation2.setDuration(800);
                alphaAnimation2.setStartTime(800);

                // Passing true makes every child animation share the set's DecelerateInterpolator.
                // setFillAfter keeps the final state after the set ends, and the end callback then
                // hides the views.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setFillAfter(true);
                animationSet.setDuration(1600);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation1);
                animationSet.addAnimation(alphaAnimation2);

                coinTipsView.startAnimation(animationSet);
                // The listener is attached after startAnimation. Only onAnimationEnd does any
                // work, so the empty start callback loses nothing.
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding both views and clearing goldAnimating lets the next positive gain
                        // animate again.
                        goldGifView.setVisibility(View.INVISIBLE);
                        coinTipsView.setVisibility(View.INVISIBLE);
                        goldAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            
            // The estimate uses the full balance, not the gain; for example, 12500 coins read
            // "约(1.25)元".
            String coinAssessment = "约(" + yuan + ")元";
            coinAssessmentView.setText(coinAssessment);
            todayCoinView.setText(String.valueOf(userInfo.getTodayYmCoin()));

            // Lifetime coins are shown with their yuan value in one string; for example, 30000
            // gives "30000 (约3.00元)".
            String allYuan = String.format("%.2f", Double.valueOf(userInfo.getYmCoinAll() / 10000.0));
            String allCoins = userInfo.getYmCoinAll() + " (约" + allYuan + "元)";
            allCoinView.setText(allCoins);

        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    /**
     * Wires the four menu rows. The first one publishes an event, and the other three each open an
     * activity.
     */
    private void setItemClickListeners(View view) {
        View.OnClickListener listener01 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instead of opening an activity, the first row publishes notifSelectTab on
                // EventHub with the payload {"tab": "2"}.
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                userInfo.put("tab", "2");
                EventHub.getInstance().publish(AppConstants.notifSelectTab, userInfo);
            }
        };
        view.findViewById(R.id.my_item_01).setOnClickListener(listener01);

        View.OnClickListener listener02 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WithdrawActivity.class));
            }
        };
        view.findViewById(R.id.my_item_02).setOnClickListener(listener02);

        View.OnClickListener listener03 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TransactionActivity.class));
            }
        };
        view.findViewById(R.id.my_item_03).setOnClickListener(listener03);

        View.OnClickListener listener04 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InviteFriendActivity.class));
            }
        };
        view.findViewById(R.id.my_item_04).setOnClickListener(listener04);
    }

    /**
     * Sets the ad area from the AdConfigManager singleton. With no ads at all, it only fills
     * placeholders and returns.
     */
    private void updateAdViews() {
        // This branch returns before the banner and item01Layout are touched, so those two views
        // keep whatever visibility they had before.
        if (AdConfigManager.getInstance().hasAds() == false) {
            iconAdView1.setVisibility(View.VISIBLE);
            iconAdView1.setBackgroundResource(R.mipmap.my_iconad_placehold);
            iconAdView2.setVisibility(View.VISIBLE);
            iconAdView2.setBackgroundResource(R.mipmap.my_iconad_placehold);
            iconAdView3.setVisibility(View.VISIBLE);
            iconAdView3.setBackgroundResource(R.mipmap.my_iconad_placehold);
            iconAdView4.setVisibility(View.VISIBLE);
            iconAdView4.setBackgroundResource(R.mipmap.my_iconad_placehold);
            iconAdView5.setVisibility(View.VISIBLE);
            iconAdView5.setBackgroundResource(R.mipmap.my_iconad_placehold);
            iconAdView6.setVisibility(View.VISIBLE);
            iconAdView6.setBackgroundResource(R.mipmap.my_iconad_placehold);
            iconAdView7.setVisibility(View.VISIBLE);
            iconAdView7.setBackgroundResource(R.mipmap.my_iconad_placehold);
            iconAdView8.setVisibility(View.VISIBLE);
            iconAdView8.setBackgroundResource(R.mipmap.my_iconad_placehold);
            return;
        } else {
            // Resource 0 clears the placeholder background before real ads load into the slots.
            iconAdView1.setBackgroundResource(0);
            iconAdView2.setBackgroundResource(0);
            iconAdView3.setBackgroundResource(0);
            iconAdView4.setBackgroundResource(0);
            iconAdView5.setBackgroundResource(0);
            iconAdView6.setBackgroundResource(0);
            iconAdView7.setBackgroundResource(0);
            iconAdView8.setBackgroundResource(0);
        }

        // Each slot follows the same rule: it loads its ad only when its config entry exists and
        // getIsShow() is above 0. The banner uses GONE so its space collapses, while the icon
        // slots below use INVISIBLE so the grid keeps its layout.
        AdConfigManager.AdItem adItemB = AdConfigManager.getInstance().findAd("ad010");
        if (adItemB != null && adItemB.getIsShow() > 0) {
            bannerAdView.setVisibility(View.VISIBLE);
            bannerAdView.loadAdvertSource(AppConstants.myBannerAdId);
        } else {
            bannerAdView.setVisibility(View.GONE);
        }

        AdConfigManager.AdItem adItemN = AdConfigManager.getInstance().findAd("ad011");
        if (adItemN != null && adItemN.getIsShow() > 0) {
            iconAdView1.setVisibility(View.VISIBLE);
            iconAdView1.loadAdvertSource(AppConstants.myIconAdId1);
        } else {
            iconAdView1.setVisibility(View.INVISIBLE);
        }

        AdConfigManager.AdItem adItemO = AdConfigManager.getInstance().findAd("ad012");
        if (adItemO != null && adItemO.getIsShow() > 0) {
            iconAdView2.setVisibility(View.VISIBLE);
            iconAdView2.loadAdvertSource(AppConstants.myIconAdId2);
        } else {
            iconAdView2.setVisibility(View.INVISIBLE);
        }

        AdConfigManager.AdItem adItemP = AdConfigManager.getInstance().findAd("ad013");
        if (adItemP != null && adItemP.getIsShow() > 0) {
            iconAdView3.setVisibility(View.VISIBLE);
            iconAdView3.loadAdvertSource(AppConstants.myIconAdId3);
        } else {
            iconAdView3.setVisibility(View.INVISIBLE);
        }

        AdConfigManager.AdItem adItemQ = AdConfigManager.getInstance().findAd("ad014");
        if (adItemQ != null && adItemQ.getIsShow() > 0) {
            iconAdView4.setVisibility(View.VISIBLE);
            iconAdView4.loadAdvertSource(AppConstants.myIconAdId4);
        } else {
            iconAdView4.setVisibility(View.INVISIBLE);
        }

        AdConfigManager.AdItem adItemR = AdConfigManager.getInstance().findAd("ad015");
        if (adItemR != null && adItemR.getIsShow() > 0) {
            iconAdView5.setVisibility(View.VISIBLE);
            iconAdView5.loadAdvertSource(AppConstants.myIconAdId5);
        } else {
            iconAdView5.setVisibility(View.INVISIBLE);
        }

        AdConfigManager.AdItem adItemS = AdConfigManager.getInstance().findAd("ad016");
        if (adItemS != null && adItemS.getIsShow() > 0) {
            iconAdView6.setVisibility(View.VISIBLE);
            iconAdView6.loadAdvertSource(AppConstants.myIconAdId6);
        } else {
            iconAdView6.setVisibility(View.INVISIBLE);
        }

        AdConfigManager.AdItem adItemT = AdConfigManager.getInstance().findAd("ad017");
        if (adItemT != null && adItemT.getIsShow() > 0) {
            iconAdView7.setVisibility(View.VISIBLE);
            iconAdView7.loadAdvertSource(AppConstants.myIconAdId7);
        } else {
            iconAdView7.setVisibility(View.INVISIBLE);
        }

        AdConfigManager.AdItem adItemU = AdConfigManager.getInstance().findAd("ad018");
        if (adItemU != null && adItemU.getIsShow() > 0) {
            iconAdView8.setVisibility(View.VISIBLE);
            iconAdView8.loadAdvertSource(AppConstants.myIconAdId8);
        } else {
            iconAdView8.setVisibility(View.INVISIBLE);
        }

        // isAdEnabled is checked separately from hasAds, and item01Layout is hidden when it
        // returns true.
        if (AdConfigManager.getInstance().isAdEnabled()) {
            item01Layout.setVisibility(View.GONE);
        } else {
            item01Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs once per cached rootView because onCreateView guards it. The notification names are the
     * literal strings that onDestroy must match when it removes the observers.
     */
    protected void registerObservers() {
        adConfigObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updateAdViews();
            }
        };
        EventHub.getInstance().addObserver("NotificationAdConfigChanged", adConfigObserver);

        userInfoObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updateUserInfo();
            }
        };
        EventHub.getInstance().addObserver("NotificationUserInfoChanged", userInfoObserver);
    }

    /**
     * Opens SettingActivity from the fragment's context; the view argument is not read.
     */
    public void openSettings(View view) {
        Intent intent=new Intent(getContext(),SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Must run before updateUserInfo or updateAdViews, since both call methods on the fields
     * assigned here.
     */
    protected void initViews(View view) {
        item01Layout = view.findViewById(R.id.my_item_01);
        settingButton=view.findViewById(R.id.my_settingbtn);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings(v);
            }
        });
        bannerAdView = view.findViewById(R.id.myBannerView);
        // Fixes the banner size at 320x50 before any ad source is loaded into it.
        bannerAdView.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_320x50);
        userImage = view.findViewById(R.id.my_userimage);
        userName = view.findViewById(R.id.my_username);
        inviteCode = view.findViewById(R.id.my_invitecode);
        copyButton = view.findViewById(R.id.my_copybtn);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the invite code straight from UserInfoManager, not the displayed text, so
                // the "邀请码：" prefix is not copied.
                PermissionUtils.copyToClipboard(getContext(), UserInfoManager.getInstance().getInviteCode());
                ToastUtils.showTextToast(getActivity(), "邀请码复制成功");
            }
        });
        coinView = view.findViewById(R.id.my_userinfo_coin);
        coinAssessmentView = view.findViewById(R.id.my_userinfo_coinassessment);
        todayCoinView = view.findViewById(R.id.my_userinfo_todaycoin);
        allCoinView = view.findViewById(R.id.my_userinfo_allcoin);
        coinTipsView = view.findViewById(R.id.my_user_info_tips);
        goldGifView = view.findViewById(R.id.ff_my_gold);

        // Every icon slot gets the 70x70 type here, before updateAdViews loads anything into it.
        iconAdView1 = view.findViewById(R.id.myiconad1);
        iconAdView1.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);

        iconAdView2 = view.findViewById(R.id.myiconad2);
        iconAdView2.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);

        iconAdView3 = view.findViewById(R.id.myiconad3);
        iconAdView3.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);

        iconAdView4 = view.findViewById(R.id.myiconad4);
        iconAdView4.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);

        iconAdView5 = view.findViewById(R.id.myiconad5);
        iconAdView5.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);

        iconAdView6 = view.findViewById(R.id.myiconad6);
        iconAdView6.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);

        iconAdView7 = view.findViewById(R.id.myiconad7);
        iconAdView7.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);

        iconAdView8 = view.findViewById(R.id.myiconad8);
        iconAdView8.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only while rootView is null. Later calls reuse the same view tree, listeners
        // and observers.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_my, container, false);
            initViews(rootView);
            setItemClickListeners(rootView);
            registerObservers();
            // Fills the profile from the values already in UserInfoManager. Ads are not drawn
            // here; they wait for the ad-config notification or onHiddenChanged.
            updateUserInfo();
        }
        // Requests fresh user info on every call, including those that reuse the cached rootView.
        UserInfoManager.getInstance().refreshUserInfo();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The observers are removed in onDestroy, not onDestroyView, which matches their one-time
        // registration alongside rootView.
        super.onDestroy();

        // Each observer is removed under the same name it was registered with, then its field is
        // cleared; any failure is only logged.
        try {
            EventHub.getInstance().removeObserver("NotificationAdConfigChanged", adConfigObserver);
            adConfigObserver = null;
            EventHub.getInstance().removeObserver("NotificationUserInfoChanged", userInfoObserver);
            userInfoObserver = null;
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only when the fragment becomes visible. It redraws from cached data right away,
        // then asks for fresh data and redraws the ads.
        if (hidden == false) {
            updateUserInfo();
            UserInfoManager.getInstance().refreshUserInfo();
            refreshAll();
        }
    }
}
