/*
 * Drives the home tab: a Tencent map with the user's position, and a red-packet panel with a
 * countdown, a claim button and task shortcuts. When the map loads, requestLocation registers for
 * fixes. Each fix moves a marker and accuracy circle and sends a reverse-geocode request whose
 * nation, province and city go to AFClick. switchBottom fetches red-packet info through
 * requestRedInfo; initRewardData and updateRewardUi then start a one-second Timer whose ticks go
 * through countDownHandler until the end time passes, which reveals the claim view and fetches
 * again. A claim passes through ClaimCallback, DoubleDialogCallback and VideoAdCallback back into
 * doubleReward. The requesting and claiming flags block overlapping requests, and resumed with
 * pendingDialog defers closing the dialog until onResume.
 */
package cn.zentetec.woolapp.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.jalvonex.afclick.AFClick;
import cn.jalvonex.yunjusdk.ad.YJBannerAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.Home.View.HomeBottomView;
import cn.zentetec.woolapp.Main.Home.View.HomeGetView;
import cn.zentetec.woolapp.Main.Home.View.HomeProgressView;
import cn.zentetec.woolapp.Main.Home.View.HomeRollView;
import cn.zentetec.woolapp.Main.Task.adapter.TaskApi;
import cn.zentetec.woolapp.Main.Task.adapter.TaskManager;
import cn.zentetec.woolapp.Main.User.Withdraw.WithdrawActivity;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.Manager.ActivityAdManager;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.Manager.RewardVideoManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.StatusBarUtil;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;
import cn.zentetec.woolapp.redpacket.RedPacketTaskInfo;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.Circle;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements TencentLocationListener {
    private TencentMap mMap;
    /**
     * 提示文字
     */
    private TextView mTips;
    private MapView mMapView;

    /**
     * Created in initMap, registered in requestLocation and unregistered in onDestroy.
     */
    TencentLocationManager mLocationManager;
    TencentLocationRequest mLocationRequest;

    private View mView;
    YJBannerAdvertView mBanner;
    private TextView mTime;
    private Timer mCountDownTimer;
    private TimerTask mTimerTask;
    private SimpleDateFormat formatter;
    private ConstraintLayout mDefaultLayout;
    private RelativeLayout mAreaBottomLayout;
    private ConstraintLayout mCountDownLayout;
    private HomeGetView mGetView;
    private HomeProgressView mProgressView;
    private HomeRollView mRollView;
    private HomeBottomView mBottomView;
    private ImageView mAnimaView;
    /**
     * countDownEndTime is an epoch-millisecond target compared with new Date().getTime(); 0 means
     * no countdown has been set.
     */
    private long countDownEndTime = 0;
    private long newTime = 0;

    @SuppressLint("HandlerLeak")
    private Handler countDownHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            try {
                newTime = new Date().getTime();
                // Recomputed from the wall clock on every tick rather than decremented, so a late
                // or skipped tick does not drift the display.
                long leftTime = countDownEndTime - newTime;
                String tStr = formatTime(leftTime);
                setGrowTime(tStr);

                // The text is set before this check, so the last tick writes a negative duration.
                // The timer then stops, the claim view shows and the info is fetched again.
                if (leftTime < 0) {
                    cancelCountdownTimer();

                    showCoinView(true);
                    requestRedInfo();

                }

            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }

        }
    };

    /**
     * Treats the duration as a UTC time of day and prints minutes and seconds. For example, 125000
     * ms gives 02:05. Hours are dropped, so 3725000 ms also prints 02:05, and -1000 ms prints
     * 59:59.
     */
    private String formatTime(long time) {

        Date date = new Date(time);

        return String.valueOf(formatter.format(date));
    }

    ////////////////////////////////////////////////////////
    private View.OnClickListener clickViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap re-requests location, which also re-centres the map on the next fix.
            requestLocation();

        }
    };

    private View.OnClickListener clickCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityAdManager.getInstance().closeAd(getContext());
        }
    };

    private View.OnClickListener clickTaskListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Asks the main screen, via EventHub, to switch to tab 2. The progress-item click
            // sends the same map plus a taskId.
            map.put("tab", "2");
            EventHub.getInstance().publish(AppConstants.notifSelectTab, (Object) map);
        }
    };

    private void requestAddress(double latitude, double longitude) {

        try {
            // Coordinates are appended in Double's default text form; for example 39.9 and 116.4
            // give location=39.9,116.4.
            String url = getString(R.string.geocoder_url) + "?location=" + latitude + "," + longitude + "&key=YOUR_TENCENT_MAP_KEY";

            // A new client is built on each call, with 5-second connect, write and read limits and
            // no response cache.
            OkHttpClient client = new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .connectTimeout(5, TimeUnit.SECONDS) // 设置连接超时时间
                    .writeTimeout(5, TimeUnit.SECONDS) // 设置写入超时时间
                    .readTimeout(5, TimeUnit.SECONDS) // 设置读取超时时间
                    .retryOnConnectionFailure(true) // 设置自动重试
                    .cache(null)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call call = client.newCall(request);

            // enqueue returns at once and the callbacks run on OkHttp's worker thread, so the
            // AFClick call below happens off the main thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A missing body, non-JSON text or a read error all end in the catch and
                        // are logged.
                        byte[] array = response.body().bytes();
                        JSONObject respJson = new JSONObject(new String(array));
                        JSONObject result = respJson.optJSONObject("result");
                        if (result != null) {
                            JSONObject addressComponent = result.optJSONObject("address_component");
                            if (addressComponent != null) {

                                String nation = addressComponent.optString("nation");
                                String province = addressComponent.optString("province");
                                String city = addressComponent.optString("city");

                                // The double coordinates are narrowed to float to match AFClick's
                                // signature, which drops precision beyond about seven significant
                                // digits.
                                AFClick.setLocationInfo((float) latitude, (float) longitude, nation, province, city);
                            }
                        }

                    } catch (Exception e) {
                        LogUtil.logError(e.toString());
                    }
                }

            });

        } catch (Exception e) {
            LogUtil.logError(e.toString());

        }

    }

    ////////////////////////////////////////////////////////
    int rewardStatus = 0;
    int rewardIndex = 0;
    RedPacketTaskInfo rewardData;

    /**
     * Guards requestReward against a second claim while one is pending. ClaimCallback,
     * DoubleDialogCallback and the failure path set it back to false.
     */
    boolean requesting = false;

    private void requestReward() {
        if (requesting == true) return;

        // Set before the activity check, so the guard is in place before any request goes out.
        requesting = true;
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity == null) return;

        // The whole claim flow continues in ClaimCallback, which needs the activity to show
        // GetWoolDialog.
        ApiClient.getInstance2().get2(ApiRequest.receiveRed(), new ClaimCallback(this, activity));

    }

    private void requestRedInfo() {
        // Skipped while the tab is hidden; switchBottom fetches again when the tab is shown or
        // resumed.
        if (isHidden()) return;

        ApiClient.getInstance2().get2(ApiRequest.getRedInfo(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    // A reply builds a new reward model, which restarts the countdown and
                    // refreshes every panel.
                    initRewardData(json);
                } else {
                    ToastUtils.showTextToast(getContext(), "红包获取失败");
                }

            }

            @Override
            public void onFailure(JSONObject json, int code, String error, Exception e) {

                ToastUtils.showTextToast(getContext(), "红包获取失败");

            }

        });

    }

    /**
     * Credits the doubled amount. The total is the server's rewardcoin plus baseCoin. For
     * example, 50 + 50 credits and shows 100.
     */
    final void doubleReward(GetWoolDialog dialog, String doubleID, long baseCoin) {
        HashMap<String, String> map = new HashMap<>();
        map.put("doubleid", doubleID);

        ApiClient.getInstance2().get2(ApiRequest.receiveRedDouble(map), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                try {

                    // A null json throws here and is only logged, so nothing is credited and the
                    // dialog stays open.
                    long totalCoin = json.optLong("rewardcoin") + baseCoin;

                    UserInfoManager.getInstance().addYmCoin(totalCoin);
                    ToastUtils.showCoinToast(getActivity(), totalCoin);

                    // While the fragment is paused, the dialog is stored and onResume dismisses
                    // it. Otherwise it is closed right away.
                    if (resumed == false) {
                        pendingDialog = dialog;
                    } else {
                        dialog.dismiss();
                    }

                } catch (Exception e) {
                    LogUtil.logError(e.toString());
                }
            }

            @Override
            public void onFailure(JSONObject json, int code, String error, Exception e) {
                ToastUtils.showTextToast(getContext(), "红包翻倍失败，请稍后重试");
            }

        });

    }

    private void startCountdown(long endTime) {

        // 0 means the server gave no end time; any running timer is then left as it is.
        if (endTime == 0) return;

        try {
            // Stops any earlier timer first, so only one Timer ever posts ticks for this fragment.
            cancelCountdownTimer();

            countDownEndTime = endTime;
            newTime = new Date().getTime();

            long leftTime = countDownEndTime - newTime;
            String tStr = formatTime(leftTime);
            // Shows the remaining time at once, so the label is not stale for the first period.
            setGrowTime(tStr);

            mCountDownTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    countDownHandler.sendEmptyMessage(1);
                    return;

                }
            };

            // No initial delay and a 1000 ms period: the first tick follows right away, then one
            // per second.
            mCountDownTimer.schedule(mTimerTask, 0, 1000);

        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    private void cancelCountdownTimer() {

        // The task and the timer are both cancelled and nulled, so calling this twice, or before
        // any countdown, is harmless.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;

        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;

        }

    }

    private void updateRewardUi(RedPacketTaskInfo rewardData) {
        // Every step sits in one try. If rewardData is null or a view is missing, the remaining
        // steps are skipped and only a log line is written. The claim view shows when a packet is
        // already valid or the next one is under 3 seconds away; for example nextSecond 2 with
        // valid 0 still shows it.
        try {
            //倒计时时间
            startCountdown(rewardData.getEndTime());

            //是否马上开奖
            showCoinView(rewardData.getValid() > 0 || rewardData.getNextSecond() < 3);

            //信息
            StringBuilder sb = new StringBuilder();
            sb.append("今日还可领取");
            sb.append(rewardData.getRemain());
            sb.append("个红包");
            mTips.setText(sb.toString());

            // remain 0 marks a refresh as pending; remain 1 or more clears it. The event is
            // published on every update, even when the value is unchanged.
            setPendingRefresh(rewardData.getRemain() < 1);

            //加载任务数据
            mProgressView.setupData(rewardData.getTasks());

        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    private void initRewardData(JSONObject resp) {

        try {
            // Replaces the whole model. loadRewardJson and applySpeedUp later update this instance
            // in place.
            rewardData = new RedPacketTaskInfo(resp);
            updateRewardUi(rewardData);

            //加载今日已领取总数据
            mGetView.setRewardState(rewardData.getValid(), rewardData.getCountLimit(), rewardData.getRemain());

            // Only this path loads the carousel; loadRewardJson leaves the roll view as it was.
            mRollView.setupDataList(rewardData.getCarousel());
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    private void setGrowTime(String timeStr) {
        try {
            mTime.setText(timeStr);

            mGetView.setReadyPacketsTime(timeStr);

        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    void loadRewardJson(JSONObject resp) {

        try {
            // Requires a model built earlier by initRewardData. While rewardData is still null,
            // this throws and is only logged.
            rewardData.parse(resp);

            updateRewardUi(rewardData);


            //加载今日已领取总数据
            mGetView.setRewardState(rewardData.getValid(), rewardData.getCountLimit(), rewardData.getRemain());
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    ////////////////////////////////////////////////////////
    private void switchBottom() {

        // Until ActivityAdManager reports its second display as shown, the location-disabled
        // layout stays and no red-packet info is fetched. showCoinView also does nothing while the
        // area layout is GONE.
        if (ActivityAdManager.getInstance().isSecondShown(getActivity())) {
            mDefaultLayout.setVisibility(View.GONE);
            mAreaBottomLayout.setVisibility(View.VISIBLE);
            requestRedInfo();
        } else {

            ActivityAdManager.getInstance().showSecond(getActivity());
            mDefaultLayout.setVisibility(View.VISIBLE);
            mAreaBottomLayout.setVisibility(View.GONE);
        }

    }

    ////////////////////////////////////////////////////////
    final void requestSpeedUp() {

        ApiClient.getInstance2().get2(ApiRequest.redVideoCd(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json != null) {
                    try {
                        // The countdown is refreshed before the toast, so the new time is already
                        // on screen when the message appears.
                        applySpeedUp(json);

                        StringBuilder tb = new StringBuilder();
                        // decr_time is the time the server cut off; TextUtil turns it into Chinese
                        // minutes-and-seconds text.
                        tb.append("已加速").append(TextUtil.formatMinutesSecondsChinese(json.optLong("decr_time")));

                        ToastUtils.showTextToast(getContext(), tb.toString());

                    } catch (Exception e) {
                        LogUtil.logError(e.toString());
                    }
                } else {
                    ToastUtils.showTextToast(getContext(), "红包加速失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(JSONObject json, int code, String error, Exception e) {
                // On failure the server's own error text is shown as is.
                ToastUtils.showTextToast(getContext(), error);
            }

        });

    }

    boolean claiming = false;

    private void applySpeedUp(JSONObject resp) {
        try {
            // The model takes the new countdown fields from the reply; updateRewardUi then
            // restarts the timer toward the new end time.
            rewardData.refreshCountdown(resp);
            updateRewardUi(rewardData);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    /**
     * Switches between the countdown panel, with its running animation, and the claim panel, with
     * the animation stopped. The image's drawable must be an AnimationDrawable, or the cast throws
     * to the caller's catch.
     */
    private void showCoinView(boolean isCoinShow) {

        //异常则返回
        if (mAreaBottomLayout.getVisibility() == View.GONE) {
            return;
        }

        if (isCoinShow == true) {//当前是红包模式

            mCountDownLayout.setVisibility(View.GONE);
            mGetView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mAnimaView.getDrawable();
            animationDrawable.stop();
        } else {
            mCountDownLayout.setVisibility(View.VISIBLE);
            mGetView.setVisibility(View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mAnimaView.getDrawable();
            animationDrawable.start();
        }
    }

    private void requestLocation() {

        // Cleared so that the next successful fix zooms and centres the map again, even though the
        // marker already exists.
        isAcionSetLocation = false;
        // Registering again with the same listener is how each tap asks for a fresh fix; updates
        // keep coming at the request's one-hour interval.
        int error = mLocationManager.requestLocationUpdates(mLocationRequest, this);
        String info = "";

        switch (error) {
            case 0:
                info = "成功注册监听器";
                break;
            case 1:
                info = "设备缺少使用腾讯定位服务需要的基本条件";
                break;
            case 2:
                info = "manifest 中配置的 key 不正确";
                break;
            case 3:
                info = "自动加载libtencentloc.so失败";
                break;
            // Codes other than 0 to 3 return without logging.
            default:
                return;
        }
        Log.e("location", info);
    }

    private void initView(View view) {
        // The status-bar colour is set only while the fragment is attached to an activity.
        FragmentActivity act = this.getActivity();

        if (act != null) {
            StatusBarUtil.setStatusBarColor(this.getActivity(), ColorUtil.getColor2(getContext(), R.color.colorStatusDark));
        }

        // The map is set up first, so the location manager and request exist before the map-loaded
        // callback calls requestLocation.
        initMap(view);

        mTips = view.findViewById(R.id.ff_hm_content_tips);
        mBanner = view.findViewById(R.id.ff_hm_content_ad);

        mBanner.setBannerAdType(YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70);

        mDefaultLayout = view.findViewById(R.id.ff_hm_content_location_disable);
        mAreaBottomLayout = view.findViewById(R.id.ff_hm_content_location_enable);
        mGetView = view.findViewById(R.id.ff_hm_content_get);
        mCountDownLayout = view.findViewById(R.id.ff_hm_content_grow);
        mTime = view.findViewById(R.id.ff_hm_content_grow_time);
        mAnimaView = view.findViewById(R.id.ff_hm_content_grow_animation);
        mVideoButton = view.findViewById(R.id.ff_hm_content_grow_button_video);
        mProgressView = view.findViewById(R.id.ff_hm_content_progress);
        mRollView = view.findViewById(R.id.ff_hm_roll);
        // setOneRoll(true) is passed to the carousel before any data arrives from initRewardData.
        mRollView.setOneRoll(true);
        mBottomView = view.findViewById(R.id.ff_hm_content_bottom_content);

        // The location button re-requests a fix, the location-disabled layout's button closes the
        // activity ad, and the countdown panel's button opens the task tab.
        view.findViewById(R.id.ff_hm_content_btn_location).setOnClickListener(clickViewListener);
        view.findViewById(R.id.ff_hm_content_location_button).setOnClickListener(clickCloseListener);
        view.findViewById(R.id.ff_hm_content_grow_button).setOnClickListener(clickTaskListener);

        mGetView.setOnClickGetListener(new HomeGetView.OnGetListener() {
            @Override
            public void onGetFinished() {
                // rewardData must already be loaded; remain above 0 claims, and 0 or less shows
                // the daily-limit dialog instead.
                if (rewardData.getRemain() > 0) {
                    requestReward();
                } else {
                    MainActivity context = (MainActivity) getContext();

                    if (context != null) {
                        IconDialog.showWithClickListener(context.getSupportFragmentManager(), R.mipmap.dialog_icon_failure,
                                "今日已达红包领取上限", "去别处看看吧", "去领现金", "我知道了", new IconDialog.ClickListener() {
                                    @Override
                                    public void onButtonClick(int type) {
                                        // Button type 0 opens withdrawal; any other type only
                                        // closes the dialog.
                                        if (type == 0) {
                                            startActivity(new Intent(getActivity(), WithdrawActivity.class));
                                        }

                                    }
                                });
                    }

                }
            }
        });

        mProgressView.setHomeProgressListener(new HomeProgressView.HomeProgressListener() {
            @Override
            public void onItemClick(int taskId) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("tab", "2");
                map.put("taskId", String.valueOf(taskId));
                EventHub.getInstance().publish(AppConstants.notifSelectTab, (Object) map);
            }
        });

        mBottomView.setOnClickBottomADListener(new HomeBottomView.OnAdClickListener() {
            @Override
            public void onAdClick(int index) {
                // The tapped index is passed on as the task type to open.
                TaskManager.openTaskOfType((AppCompatActivity) HomeFragment.this.getActivity(), index);
            }
        });

        mVideoButton.setOnClickListener(view1 -> {
            // claiming stays true after this tap, so later taps return early until something sets
            // it back to false.
            if (this.claiming) return;

            this.claiming = true;

            this.rewardIndex = -1;
            this.rewardStatus = -1;
            // The reward indices are reset to -1 before the speed-up video is requested, and
            // SpeedUpCallback receives this fragment.
            RewardVideoManager.requestVideo(this.getActivity(), new SpeedUpCallback(this));
        });

    }

    ////////////////////////////////////////////////////////
    private Button mVideoButton;
    ////////////////////////////////////////////////////////

    private void refreshBannerAd() {

        // The banner shows only when config item ad001 exists and its isShow is above 0.
        AdConfigManager.AdItem adItem = AdConfigManager.getInstance().findAd("ad001");
        if (adItem != null && adItem.getIsShow() > 0) {
            mBanner.setVisibility(View.VISIBLE);
            mBanner.loadAdvertSource(AppConstants.homeBannerAdId);
        } else {
            // INVISIBLE rather than GONE keeps the banner's space, so the layout does not shift
            // when the config changes.
            mBanner.setVisibility(View.INVISIBLE);
        }

        //加载底部广告位
        mBottomView.loadAds();

    }

    ///////////////////////////////////////////////////////////

    private void initMap(View view) {

        try {
            mMapView = view.findViewById(R.id.ff_hm_map_view);

            mMap = mMapView.getMap();
            // The first location request waits until the map has loaded, so the first fix can
            // place a marker and move the camera.
            mMap.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    requestLocation();
                }
            });
            mLocationManager = TencentLocationManager.getInstance(getContext());
            mLocationRequest = TencentLocationRequest.create();
            // 1000 * 60 * 60 = 3600000 ms, one update per hour after registration.
            mLocationRequest.setInterval(1000 * 60 * 60);

        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    /**
     * Read by listeners of notifRefreshPending through isPendingRefresh, because the event carries
     * no payload.
     */
    private boolean pendingRefresh = false;

    public void setPendingRefresh(boolean isPending) {
        pendingRefresh = isPending;
        EventHub.getInstance().publish(AppConstants.notifRefreshPending, null);
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * Created and registered once in onCreateView, and removed in onDestroy under the same
     * notification name.
     */
    Observer adConfigObserver;
    /**
     * Tracks onResume and onPause so doubleReward knows whether it can dismiss the dialog now.
     */
    private boolean resumed = false;
    /**
     * Holds a dialog whose doubling finished while paused; onResume dismisses it once and clears
     * the field.
     */
    private GetWoolDialog pendingDialog = null;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer is stopped before queued messages are removed, so no new tick is posted after
        // the clear.
        cancelCountdownTimer();
        countDownHandler.removeCallbacksAndMessages(null);

        try {
            mMapView.onDestroy();
            // Unregisters this fragment, so no more fixes arrive after the map is destroyed.
            mLocationManager.removeUpdates(this);

            EventHub.getInstance().removeObserver("NotificationAdConfigChanged", adConfigObserver);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    @SuppressLint("SimpleDateFormat")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept, so a later onCreateView returns the same tree and skips setup
        // and observer registration.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_home, container, false);
            // The formatter is built before initView and before any countdown, because every tick
            // and startCountdown call formatTime.
            formatter = new SimpleDateFormat("mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            initView(mView);

            refreshBannerAd();

            adConfigObserver = new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    refreshBannerAd();
                }
            };

            // From here on, each ad-config change reloads the banner and the bottom ads.
            EventHub.getInstance().addObserver("NotificationAdConfigChanged", adConfigObserver);

        }

        return mView;

    }

    //////////////////////////////////////////

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Drops any pending reward-video request when the tab is hidden, so a late load cannot
            // play on another tab.
            RewardVideoManager.cancelRequest();
        } else {
            try {
                Handler handler = new Handler();
                // After 2 seconds a task may be opened, but only if the tab is still visible by
                // then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!HomeFragment.this.isHidden()) {
                            TaskManager.openTask((AppCompatActivity) HomeFragment.this.getActivity());
                        }
                    }
                }, 2000);

                // Showing the tab runs the same ad check and data fetch as onResume.
                switchBottom();
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }
    }
    //////////////////////////////////////////

    private Marker mLocationMarker;
    private Circle mAccuracyCircle;
    /**
     * False until a fix has moved the camera; requestLocation sets it back to false.
     */
    private boolean isAcionSetLocation = false;

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        try {
            if (error == 0) {
                // 定位成功
                LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());

                // The marker and circle are created on the first successful fix and then moved on
                // every later one.
                if (mLocationMarker == null) {//第一次标记
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(newLocation);
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_navigation));
                    markerOptions.anchor(0.5f, 0.5f); // 中心对齐
                    mLocationMarker = mMap.addMarker(markerOptions);
                }

                if (mAccuracyCircle == null) {//第一次范围标记
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(newLocation);
                    circleOptions.radius(location.getAccuracy());
                    // 0x44 alpha over pure blue gives a mostly transparent fill.
                    circleOptions.fillColor(0x440000FF); // 半透明蓝色
                    circleOptions.strokeWidth(0.0f);
                    mAccuracyCircle = mMap.addCircle(circleOptions);
                }

                // 更新位置
                mLocationMarker.setPosition(newLocation);
                mLocationMarker.setRotation(location.getBearing());

                mAccuracyCircle.setCenter(newLocation);
                mAccuracyCircle.setRadius(location.getAccuracy());

                // 首次定位时移动相机
                if (!isAcionSetLocation) {
                    // Only the first fix after each requestLocation moves the camera, so later
                    // fixes do not pull the map away from where the user panned.
                    mMap.setZoom(60);
                    mMap.setCenter(newLocation);
                }

                {
                    // Every successful fix sends a reverse-geocode request, including the first
                    // one.
                    requestAddress(location.getLatitude(), location.getLongitude());
                }

                isAcionSetLocation = true;
            } else {
                // 定位失败
                Log.e("location", "location failed:" + reason);
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        // Status codes 0 to 5 map to Chinese text; any other code logs an empty description.
        Log.v("location", "location status:" + name + ", " + desc + " " + ((status == 1) ? "模块开启" : (status == 0) ? "模块关闭" : (status == 2) ? "权限被禁止" : (status == 3) ? "GPS可用，代表GPS开关打开，且搜星定位成功" : (status == 4) ? "GPS不可用，可能 gps 权限被禁止或无法成功搜星" : (status == 5) ? "位置信息开关关闭，在android M系统中，此时禁止进行wifi扫描" : ""));
    }

    @Override
    public void onPause() {
        super.onPause();

        // From now on, doubleReward defers dismissing the dialog until the next onResume.
        resumed = false;

        try {
            mMapView.onPause();
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        try {

            // Dismisses the dialog that doubleReward stored while the fragment was paused.
            if (pendingDialog != null) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }

        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

        // Called before the try, so it runs even if the map or the layout switch throws.
        ActivityAdManager.getInstance().resetBusy();

        try {
            mMapView.onResume();
            // Runs on every resume, which fetches red-packet info again once the second ad has
            // been shown.
            switchBottom();

            // Tasks eight and nine are reported only when the home tab is in front.
            if (!isHidden()) {//切在前台
                TaskApi.reportTaskEight(getContext(), null);
                TaskApi.reportTaskNine(getContext(), null);
            }

        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }

        // Called outside the try, so it runs even when the block above fails.
        ActivityAdManager.getInstance().showFirst(getActivity());

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Map lifecycle calls are wrapped, so a failure to set up the map does not crash the
            // lifecycle callbacks.
            mMapView.onStop();
        } catch (
                Exception e) {
            LogUtil.logError(e.toString());
        }

    }

}
