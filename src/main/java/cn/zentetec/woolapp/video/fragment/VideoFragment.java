/*
 * Hosts a short-video content page from the ad SDK in a child fragment and overlays a reward
 * progress widget on it. The page listener times each video from resume to pause and, on leaving,
 * reports the seconds to the server. The reply adds coins, sets the remaining reward count, and
 * sets a 0–100 completion rate that drives the wave view and one of two text rows. Reward state is
 * also pulled from the VideoRewardManager singleton when the view is first built and each time the
 * fragment is shown again. initViews must load the content page before adding its fragment.
 */
package cn.zentetec.woolapp.video.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.Video.Progress.VideoCircleProgressBar;
import cn.zentetec.woolapp.Main.Video.Progress.VideoWaveView;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.DeviceInfo;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.video.reward.VideoRewardManager;

import com.airbnb.lottie.LottieAnimationView;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoFragment extends Fragment {

    /**
     * Cached so that onCreateView inflates and initializes only once per fragment instance; later
     * calls hand back the same view tree.
     */
    private View rootView;
    /**
     * Created in loadContentPage; it must be non-null before setupPageListener and the child
     * fragment transaction run.
     */
    private KsContentPage contentPage;
    private FrameLayout progressLayout;
    private VideoCircleProgressBar circleProgressBar;
    private VideoWaveView waveView;
    private View lightBackground;
    private TextView awardText;
    private LottieAnimationView animationView;
    private LinearLayout textLayout1;
    private TextView progressText1;
    private TextView remainCountText1;
    private LinearLayout textLayout2;
    private TextView progressText2;
    private TextView remainCountText2;
    // 是否已允许使用蜂窝网络观看视频
    boolean cellularAllowed = false;
    // 页面恢复播放的时间
    private long pageEnterTime;
    // 看视频的时长
    private long watchDuration;
    // 奖励发放的剩余次数
    private int remainCount;
    // 已完成度
    private int rate;
    // 奖励进度控件是否隐藏
    private boolean hidden;
    // 为 true 时显示第二组进度文字，领取一次奖励后复位
    private boolean limitReached = false;

    /**
     * Per-item lifecycle: enter clears the duration, resume stamps the start time, each pause adds
     * the elapsed span, and leave reports the sum. A span still open when leave fires is not
     * added, because only onPagePause updates watchDuration.
     */
    private void setupPageListener() {
        contentPage.setPageListener(new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem contentItem) {
                watchDuration = 0;
                circleProgressBar.startAnimation();
                Log.i("VideoFragment", "position: " + contentItem.position + "页面Enter");
            }

            @Override
            public void onPageLeave(KsContentPage.ContentItem contentItem) {
                Log.i("VideoFragment", "position: " + contentItem.position + "页面Leave");
                circleProgressBar.stopAnimation();
                // A materialType of 2 is reported as type 2; every other value is reported as type
                // 1.
                int videoType = contentItem.materialType == 2 ? 2 : 1;
                // 上报观看时长
                reportVideoWatch(videoType, watchDuration, contentItem.id);
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem contentItem) {
                Log.i("VideoFragment", "position: " + contentItem.position + "页面Pause");
                circleProgressBar.pauseAnimation();
                long pauseTime = System.currentTimeMillis();
                if (pageEnterTime > 0) {
                    // Each pause adds the span since the latest resume, so all spans of the same
                    // item are summed. The guard skips the case where
                    // no resume has happened yet: pageEnterTime is still 0 and the difference
                    // would be the whole epoch time.
                    watchDuration += (pauseTime - pageEnterTime);
                }
            }

            @Override
            public void onPageResume(KsContentPage.ContentItem contentItem) {
                // Each resume overwrites the stamp, so the next pause measures only the span since
                // this resume.
                pageEnterTime = System.currentTimeMillis();
                circleProgressBar.resumeAnimation();
                Log.i("VideoFragment", "position: " + contentItem.position + "页面Resume");
            }
        });
    }

    /**
     * Returns early when the requested state is unchanged, so a change in limitReached alone does
     * not swap the text rows here; refreshProgress does that instead.
     */
    private void updateLayoutVisibility(boolean newHide) {
        if (hidden == newHide) return;
        hidden = newHide;
        if (hidden) {
            progressLayout.setVisibility(View.INVISIBLE);
            textLayout1.setVisibility(View.INVISIBLE);
            textLayout2.setVisibility(View.INVISIBLE);
            awardText.setVisibility(View.INVISIBLE);
            animationView.setVisibility(View.INVISIBLE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            // Only one text row is shown at a time: row 2 while limitReached is true, row 1
            // otherwise.
            if (limitReached) {
                textLayout1.setVisibility(View.INVISIBLE);
                textLayout2.setVisibility(View.VISIBLE);
            } else {
                textLayout1.setVisibility(View.VISIBLE);
                textLayout2.setVisibility(View.INVISIBLE);
            }
            awardText.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.VISIBLE);
        }
    }

    // 加载和监听广告页面
    private void loadContentPage() {
        // The SDK is initialized before the load manager is asked for a page, and the listener is
        // attached only after contentPage exists.
        KsAdSDK.init(getContext()
                , new SdkConfig.Builder()
                        .appId(AppConstants.appIdString)
                        .showNotification(true)
                        .build());

        KsScene contentScene = new KsScene.Builder(AppConstants.appIdLong).build();
        contentPage = KsAdSDK.getLoadManager().loadContentPage(contentScene);
        setupPageListener();
    }

    /**
     * The four keyframes fall at fractions 0, 1/3, 2/3 and 1 of the 2000 ms. The view rises 200 px
     * and grows to 1.5x, holds, then rises to -400 px while alpha drops to 0.
     */
    private void playRewardAnimation(View view) {
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(view
                , PropertyValuesHolder.ofFloat("translationY", 0, -200, -200, -400)
                , PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1.5f, 1.5f)
                , PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1.5f, 1.5f)
                , PropertyValuesHolder.ofFloat("alpha", 1f, 1f, 1f, 0f)
        );
        animation.setDuration(2000);
        animation.setRepeatCount(0);
        animation.start();
    }

    /**
     * Prompts only while this fragment is visible, the user has not accepted yet, and
     * getNetworkType returns something other than 1. Any exception, including a failed cast to
     * MainActivity, is logged and no dialog appears.
     */
    private void showCellularDialog() {
        try {
            if (!isHidden() && !cellularAllowed && DeviceInfo.getNetworkType(getActivity())!=1) {
                FragmentActivity activity = (MainActivity)getActivity();
                if(activity==null) return;
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if(fragmentManager==null) return;
                IconDialog.showWithClickListener(fragmentManager,
                        R.mipmap.dialog_icon_wifi
                        ,"温馨提示"
                        ,"您当前处于蜂窝网络，观看视频将会消耗较多流量，是否继续使用蜂窝网络观看视频？"
                        ,"是"
                        ,"否"
                        ,new IconDialog.ClickListener() {
                            @Override
                            public void onButtonClick(int pos) {
                                // Button 0 sets cellularAllowed for the life of this instance, so
                                // the prompt does not return. Any other button publishes
                                // notifSelectTab with tab "1" and leaves cellularAllowed false.
                                if(pos==0) {
                                    cellularAllowed = true;
                                } else {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("tab", "1");
                                    EventHub.getInstance().publish(AppConstants.notifSelectTab, map);
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    private void startRotateAnimation(View view) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "Rotation", 0f, 360f);
        rotate.setRepeatCount(ValueAnimator.INFINITE);
        // With REVERSE and INFINITE repeats, the view turns 0 to 360 degrees over 5 s, then back
        // over the next 5 s, without end.
        rotate.setRepeatMode(ValueAnimator.REVERSE);
        rotate.setDuration(5000);
        rotate.start();
    }


    /**
     * Sets limitReached to true so that text row 2 shows. It then copies count and rate from the
     * manager; for example, count 0 hides the widget. A later report clears the flag only if the
     * count drops.
     */
    private void refreshRewardState() {
        limitReached = true;
        remainCount = VideoRewardManager.getInstance().getRemainCount();
        rate = VideoRewardManager.getInstance().getRate();
        updateLayoutVisibility(VideoRewardManager.getInstance().getRemainCount()<=0);
        refreshProgress();
    }

    /**
     * Does nothing while the widget is hidden, so the texts can be stale when it reappears until
     * the next refresh. The rate is clamped to 0..100 before use: 135 becomes 100 (progress 1.0)
     * and 42 gives 0.42.
     */
    private void refreshProgress() {
        if(hidden) return;
        if(rate>=100) {
            rate = 100;
        } else if(rate<=0) {
            rate = 0;
        }
        double progress = ((double)rate)/100;
        waveView.setProgress(progress);
        // Both rows get the same values; only their visibility differs.
        progressText1.setText(rate+"%");
        progressText2.setText(rate+"%");
        remainCountText1.setText("还可领"+remainCount+"次");
        remainCountText2.setText("还可领"+remainCount+"次");
        if(limitReached) {
            textLayout1.setVisibility(View.INVISIBLE);
            textLayout2.setVisibility(View.VISIBLE);
        } else {
            textLayout1.setVisibility(View.VISIBLE);
            textLayout2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the type, whole seconds and item id, then applies the server reply to coins, count and
     * rate.
     */
    public void reportVideoWatch(int type, long watchTime, String id) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("video_type", String.valueOf(type));
            // Integer division truncates: 12750 ms is sent as "12".
            params.put("sec", String.valueOf(watchTime/1000));
            params.put("id", id);
            String url = ApiRequest.videoReport(params);
            ApiClient.getInstance2().get2(url, new ApiResponseHandler.Callback2() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    int rewardcoin = responseBody.optInt("rewardcoin");
                    // Every returned value is passed to addYmCoin. The floating "+N" animation
                    // plays only when the reward is above zero.
                    UserInfoManager.getInstance().addYmCoin(rewardcoin);
                    if(rewardcoin>0) {
                        awardText.setText("+"+rewardcoin);
                        playRewardAnimation(awardText);
                    }

                    int newRemainCount = responseBody.optInt("remain_count");
                    // A drop in the count (e.g. 5 to 4) while limitReached is true clears the
                    // flag, so text row 1 returns on the next refresh.
                    if(limitReached && remainCount > newRemainCount) {
                        limitReached = false;
                    }
                    remainCount = newRemainCount;
                    // The widget is hidden once the count is below 1. This count is kept locally
                    // and is not written back to the manager on success.
                    updateLayoutVisibility(remainCount < 1);

                    int newRate = responseBody.optInt("rate");
                    // A negative rate from the server leaves the previous rate unchanged; zero or
                    // a positive value replaces it and redraws.
                    if(newRate>0) {
                        rate = newRate;
                        refreshProgress();
                    } else if(newRate==0) {
                        rate = 0;
                        refreshProgress();
                    }
                    // Keeps the manager's rate in step so that the next refreshRewardState starts
                    // from this value.
                    VideoRewardManager.getInstance().setRate(rate);
                }
                @Override
                public void onFailure(JSONObject responseBody, int errCode, String errMessage, Exception ex) {
                    // On code 3034 the widget hides, and setting the manager's count to 0 also
                    // flips its blocked flag.
                    if(errCode==3034) {//领取次数已超限
                        updateLayoutVisibility(true);

                        VideoRewardManager.getInstance().setRemainCount(0);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    /**
     * Views are looked up after loadContentPage and before the transaction that adds contentPage's
     * fragment, which would fail if contentPage were still null.
     */
    protected void initViews(View view) {
        loadContentPage();

        progressLayout = view.findViewById(R.id.video_precesslayout);
        circleProgressBar = view.findViewById(R.id.animation_progress);
        circleProgressBar.setAnimationMaxDuration(10);
        waveView = view.findViewById(R.id.animation_wave);
        lightBackground = view.findViewById(R.id.wool_bg_light);
        awardText = view.findViewById(R.id.video_award_text);
        animationView = view.findViewById(R.id.animation_view);

        textLayout1 = view.findViewById(R.id.video_textlayout1);
        progressText1 = view.findViewById(R.id.video_progress_text1);
        remainCountText1 = view.findViewById(R.id.video_des_remaincounttext1);

        textLayout2 = view.findViewById(R.id.video_textlayout2);
        progressText2 = view.findViewById(R.id.video_progress_text2);
        remainCountText2 = view.findViewById(R.id.video_des_remaincounttext2);

        startRotateAnimation(lightBackground);

        FragmentManager childFragmentManager = getChildFragmentManager();
        // The SDK page is added as a child so its lifecycle follows this fragment.
        childFragmentManager.beginTransaction().add(R.id.fragment_video_container, contentPage.getFragment()).commit();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 生命周期
    ///////////////////////////////////////////////////////////////////////////

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and content page are built only on the first call; the reward refresh runs
        // whether the load succeeded or not.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_video, container, false);

            initViews(rootView);
            VideoRewardManager.getInstance().loadRewardInfo(new VideoRewardManager.RewardListener() {
                @Override
                public void onResult(boolean success) {
                    refreshRewardState();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The parameter shadows the hidden field and means fragment visibility. Work runs only
        // when the fragment becomes visible: rewards reload and the cellular prompt is checked.
        if(hidden) return;
        VideoRewardManager.getInstance().loadRewardInfo(new VideoRewardManager.RewardListener() {
            @Override
            public void onResult(boolean success) {
                refreshRewardState();
            }
        });
        showCellularDialog();
    }
}
