/*
 * Reads the task id, jump code and report flag from its intent. On the first resume it shows a
 * loading indicator, fetches the receive id when reporting, and adds the ad view chosen by the
 * jump code. A show success hides the indicator and reveals the hand hint. A click completes the
 * task, either at once or after the reward claim answers. Load and request failures close the
 * screen with a toast. The loaded, submitting and finished flags keep each step to one run.
 */
package cn.zentetec.woolapp.Main.ADAbout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.jalvonex.yunjusdk.ad.YJADCallBackListener;
import cn.jalvonex.yunjusdk.ad.YJBannerAdvertView;
import cn.jalvonex.yunjusdk.ad.YJBasicAdvertView;
import cn.jalvonex.yunjusdk.ad.YJInterstitialAdvertView;
import cn.jalvonex.yunjusdk.ad.YJStreamAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Task.adapter.TaskApi;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;

import org.json.JSONObject;

/**
 * Ad task screen for jumpTo 13, 14, 20 and 23-29. It shows one ad in the page (13 and 14 an
 * interstitial, 20, 23 and 24 a feed ad, 26-29 a banner); tapping the ad completes the task, which
 * is reported when the opener passed supportReport. Leaving without a tap reports nothing.
 */
public class WLADActivity extends AppCompatActivity implements YJADCallBackListener {

    protected String taskId;

    protected int jumpTo;

    boolean supportReport;

    private String receiveId;

    boolean submitting = false;

    boolean finished = false;

    boolean loaded = false;

    ProgressHud loadingDialog;

    FrameLayout adContent;

    View handTip;

    YJBasicAdvertView adView;

    private void finishTask(String tips) {
        // Nothing is shown when tips is null or empty; the screen still closes.
        if (tips != null && !TextUtils.isEmpty(tips)) {
            ToastUtils.showTextToast(getBaseContext(), tips);
        }
        // finished is set before finish, so a click that arrives while the screen closes does not
        // submit again.
        finished = true;
        finish();
    }

    /**
     * The ad view follows the jump code; 24 shows the feed ad with three pictures, 27 and 29 the
     * small banner.
     */
    private YJBasicAdvertView createAdView() {
        if (13 == jumpTo || 14 == jumpTo) {
            YJInterstitialAdvertView view = new YJInterstitialAdvertView(this);
            view.setInterstitialAdType(13 == jumpTo ? YJInterstitialAdvertView.InterstitialAdType.INTERSTITIAL_AD_TYPE_640X320
                    : YJInterstitialAdvertView.InterstitialAdType.INTERSTITIAL_AD_TYPE_600X500);
            return view;
        } else if (20 == jumpTo || 23 == jumpTo || 24 == jumpTo) {
            YJStreamAdvertView view = new YJStreamAdvertView(this);
            view.setShowType(24 == jumpTo ? YJStreamAdvertView.YJStreamShowType.IT_IMG_THREE
                    : YJStreamAdvertView.YJStreamShowType.IT_TITLE_FLOW_BOTTOM);
            return view;
        }
        // Every other code, including unknown ones and the default 0, gets a banner. Only the
        // banner gets the activity; the other views call loadAd with a null activity.
        YJBannerAdvertView view = new YJBannerAdvertView(this, null);
        view.setBannerAdType((27 == jumpTo || 29 == jumpTo) ? YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_70x70
                : YJBannerAdvertView.BannerAdType.Banner_AD_TYPE_320x50);
        view.setActivity(this);
        return view;
    }

    private String getAdId() {
        if (13 == jumpTo || 14 == jumpTo) {
            // These slot ids are non-final fields and stay null until they are assigned; they are
            // passed to loadAdvertSource as they are.
            return AppConstants.hexIdL;
        } else if (20 == jumpTo || 23 == jumpTo || 24 == jumpTo) {
            return AppConstants.hexIdJ;
        }
        return AppConstants.hexIdK;
    }

    /**
     * With reporting, the receive id is queried first, because the report needs it.
     */
    private void prepareAd() {
        // onResume runs on every return to the screen, and loaded keeps the query and the ad load
        // to the first resume.
        if (loaded) {
            return;
        }
        loaded = true;
        loadingDialog = new ProgressHud(this);
        loadingDialog.show();
        if (!supportReport) {
            loadAd();
            return;
        }
        TaskApi.queryTask(taskId, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    // optString gives an empty string when receiveid is absent, and the ad still
                    // loads.
                    receiveId = data.optString("receiveid");
                    loadAd();
                } else {
                    // A success without data is treated as a failure.
                    loadingDialog.dismiss();
                    finishTask("请求失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(JSONObject data, int statusCode, String message, Exception exception) {
                loadingDialog.dismiss();
                // An empty message closes the screen without a toast.
                finishTask(message);
            }
        });
    }

    private void loadAd() {
        try {
            adView = createAdView();
            adView.setYjADListener(this);
            adContent.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Exceptions while building or adding the view end in the catch. Failures inside
            // loadAdvertSource are reported to adLoadFailed instead.
            adView.loadAdvertSource(getAdId());
        } catch (Exception exception) {
            LogUtil.logError(exception.toString());
            loadingDialog.dismiss();
            finishTask("请求失败，请稍后再试");
        }
    }

    private void completeTask() {
        // This blocks a second click while a claim is pending or after the screen has started
        // closing.
        if (finished || submitting) {
            return;
        }
        submitting = true;
        if (!supportReport) {
            finishTask("任务完成");
            return;
        }
        // The claim sends the receive id fetched in prepareAd. Either answer closes the screen; a
        // failure shows the server message or a fallback text.
        TaskApi.claimReward(taskId, receiveId, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject data) {
                submitting = false;
                finishTask("任务完成");
            }

            @Override
            public void onFailure(JSONObject data, int statusCode, String message, Exception exception) {
                submitting = false;
                finishTask(TextUtils.isEmpty(message) ? "任务加载失败，请稍后重试！" : message);
            }
        });
    }

    @Override
    public void adShowSuccess() {
        // This is reached only for show code 100, so the indicator stays up when a show fails.
        loadingDialog.dismiss();
        handTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void adClick() {
        completeTask();
    }

    @Override
    public void adLoadSuccess() {

    }

    @Override
    public void adLoadFailed(int code, String message) {
        // Any load failure, whatever its code, closes the screen with the same text.
        loadingDialog.dismiss();
        finishTask("请求失败，请稍后再试");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskad);
        adContent = findViewById(R.id.aa_tad_content);
        handTip = findViewById(R.id.aa_tad_hand);
        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        jumpTo = intent.getIntExtra("jumpTo", 0);
        supportReport = intent.getBooleanExtra("supportReport", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume does the work; later ones return at once.
        prepareAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is still null when the screen closes before the ad loads, for example after a
        // failed query.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
