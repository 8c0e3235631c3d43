/*
 * Runs a third-party splash ad as one step of a task and reports how it ended. onCreate reads the
 * task id, jumpTo, cycleTask and supportReport from the intent. The first onResume shows a
 * progress HUD; when reporting is on and no receive id is held yet, it first queries the task for
 * one, then loads the ad. jumpTo picks the ad slot and whether a click is required. The ad
 * callbacks, onStop and a process-foreground check then lead either to completeTask, which claims
 * the reward when reporting is on, or to finishTask. completeTask checks the finished and
 * submitting flags, so only the first path that reaches it submits a claim.
 */
package cn.zentetec.woolapp.Main.ADAbout;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jalvonex.yunjusdk.ad.OnSplashAdvertListener;
import cn.jalvonex.yunjusdk.ad.YJSplashAdvertView;
import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.Task.adapter.TaskApi;
import cn.zentetec.woolapp.Main.Task.adapter.TaskManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.DensityUtils;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;

import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class WLADSplashActivity extends AppCompatActivity {


    /**
     * Set from the return value of YJSplashAdvertView.show and null before that. The hand tip is
     * added into this view, and onDestroy detaches and destroys it.
     */
    YJSplashAdvertView splashAdView;

    protected String taskId;

    /**
     * Taken from the "receiveid" field of the task query, or already present. claimReward needs it
     * whenever supportReport is on.
     */
    private String receiveId;

    /**
     * When true, finishTask also reports the outcome to TaskManager.
     */
    private boolean cycleTask;

    /**
     * When false, no task query runs and completeTask succeeds without any network call.
     */
    boolean supportReport;

    /**
     * True while a claim request is in flight. adClick and AdDismiss end the task quietly only
     * when this is false, so a running claim is not cut short.
     */
    boolean submitting = false;

    /**
     * Set by finishTask; from then on completeTask returns at once.
     */
    boolean finished = false;

    /**
     * Also serves as a first-resume marker: it stays null until prepareAd runs.
     */
    ProgressHud loadingDialog;

    /**
     * Values 16 to 19 choose the slot and the click rule. Any other value leaves the slot id empty
     * and needs no click.
     */
    protected int jumpTo;

    RelativeLayout adContent;

    /**
     * Set by adClick. It stops onStop from failing the task while the ad opens another screen, and
     * it stops AdDismiss from reporting a missing click.
     */
    boolean adClicked = false;

    /**
     * Recomputed by every loadSplashAd call from jumpTo.
     */
    boolean clickRequired = true;

    /**
     * Built lazily by showHandTip and kept invisible until the ad reports that it is showing.
     */
    RelativeLayout handTipLayout;


    /**
     * 完成任务
     */
    private void finishTask(boolean success, String tips) {
        // Callbacks that end quietly pass null, which shows no toast.
        if (tips != null && !TextUtils.isEmpty(tips)) {
            ToastUtils.showTextToast(getBaseContext(), tips);
        }
        finished = true;
        if (cycleTask) {
            // Passes 0 to TaskManager on success and 10 on failure.
            TaskManager.getInstance().completeTask(taskId, success ? 0L : 10L);
        }
        finish();
    }

    /**
     * Runs from the first onResume only: a later return to this screen finds the ad flow running.
     */
    private void prepareAd() {
        // Assigning the HUD here is what keeps onResume from calling prepareAd again.
        loadingDialog = new ProgressHud(this);
        loadingDialog.showNow();
        //-- 广告任务判断
        if (!supportReport) {
            loadSplashAd();
            return;
        }
        // A receive id that is already held skips the task query.
        if (receiveId != null && !TextUtils.isEmpty(receiveId)) {
            loadSplashAd();
            return;
        }
        TaskApi.queryTask(taskId, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (data != null) {
                        // optString gives an empty string when the key is absent. The ad still
                        // loads, and completeTask later stops at its empty-receiveId check.
                        receiveId = data.optString("receiveid");
                        loadSplashAd();
                    } else {
                        finishTask(false, "请求失败，请稍后再试");
                    }
                } catch (Exception exception) {
                    LogUtil.logError(exception.getMessage());
                    finishTask(false, "请求失败，请稍后再试");
                }
            }

            @Override
            public void onError(JSONObject data, int statusCode, String message, Exception exception) {
                // The server message becomes the toast; finishTask shows nothing when it is empty.
                finishTask(false, message);
            }
        });
    }

    private void loadSplashAd() {
        try {
            // Hides a tip left over from an earlier load before the click rule is recomputed.
            if (handTipLayout != null) {
                handTipLayout.setVisibility(View.GONE);
            }
            String spendId = "";
            // For example, jumpTo 18 uses slot hexIdI and needs a click, while jumpTo 16 uses the
            // same slot and needs none; 19 and 17 pair the same way with hexIdH.
            if (18 == jumpTo) {
                spendId = AppConstants.hexIdI;
                clickRequired = true;
            } else if (19 == jumpTo) {
                spendId = AppConstants.hexIdH;
                clickRequired = true;
            } else if (16 == jumpTo) {
                spendId = AppConstants.hexIdI;
                clickRequired = false;
            } else if (17 == jumpTo) {
                spendId = AppConstants.hexIdH;
                clickRequired = false;
            } else {
                clickRequired = false;
            }
            // The launch_bottom image is wrapped in a full-width ImageView and passed to the SDK
            // call along with the adContent container.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.launch_bottom);
            ImageView imageView = new ImageView(getBaseContext());
            imageView.setImageBitmap(bitmap);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            splashAdView = YJSplashAdvertView.show(spendId, this, adContent, null, imageView, new OnSplashAdvertListener() {
                @Override
                public void adLoadSuccess() {

                }

                @Override
                public void adLoadFailed(int code, String message) {
                    finishTask(false, "请求失败，请稍后再试");
                }

                @Override
                public void adShowSuccess() {
                    // The HUD closes only once the ad is on screen, and only then does a
                    // click-required ad make the tip visible.
                    loadingDialog.dismiss();
                    if (clickRequired && handTipLayout != null) {
                        handTipLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void adClick() {
                    // Recorded before branching, so that onStop and AdDismiss can see that a click
                    // happened.
                    adClicked = true;
                    if (clickRequired) {
                        completeTask();
                    } else {
                        // When no click is required, a click ends the task as failed, unless a
                        // claim is already running.
                        if (!submitting) {
                            finishTask(false, null);
                        }
                    }
                }

                @Override
                public void AdDismiss() {
                    // When a click is required, a dismiss after a click returns without action
                    // because adClick already called completeTask. A dismiss without a click fails
                    // with a "no click detected" tip.
                    if (clickRequired) {
                        if (adClicked) {
                            return;
                        }
                        finishTask(false, "未检测到点击");
                        return;
                    }
                    //-- 如果是在界面内展示广告，关闭之后检测完成，如果打开了其他界面展示广告，需要进一步判断
                    if (isAppInForeground()) {
                        completeTask();
                    } else {
                        if (!submitting) {
                            finishTask(false, null);
                        }
                    }
                }
            });
            // A null view from show means the ad could not be placed, and the task fails at once.
            if (splashAdView == null) {
                finishTask(false, "请求失败，请稍后再试");
            } else {
                if (clickRequired) {
                    // Must follow a successful show, because showHandTip adds its layout into
                    // splashAdView.
                    showHandTip();
                }
            }
        } catch (Exception exception) {
            LogUtil.logError("");
            loadingDialog.dismiss();
            finishTask(false, "请求失败，请稍后再试");
        }
    }

    private void showHandTip() {
        // Keeps repeated loads from adding a second tip layout.
        if (handTipLayout != null) {
            return;
        }
        handTipLayout = new RelativeLayout(getApplicationContext());
        GifImageView gifImageView = new GifImageView(getApplicationContext());
        gifImageView.setImageResource(R.mipmap.ad_hand_tap);
        RelativeLayout.LayoutParams handParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        handParams.addRule(RelativeLayout.ALIGN_END);
        handParams.leftMargin = DensityUtils.dpToPx(getApplicationContext(), 20.0F);
        handTipLayout.addView(gifImageView, handParams);

        ImageView tipImageView = new ImageView(getApplicationContext());
        tipImageView.setImageResource(R.mipmap.ad_hand_tip1);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.ALIGN_END);
        tipParams.topMargin = DensityUtils.dpToPx(getApplicationContext(), 60.0F);
        handTipLayout.addView(tipImageView, tipParams);

        // Anchors the tip to the parent's end and bottom, with a 160 dp bottom margin.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomMargin = DensityUtils.dpToPx(getBaseContext(), 160.0F);
        // Starts invisible; adShowSuccess reveals it.
        handTipLayout.setVisibility(View.INVISIBLE);
        splashAdView.addView(handTipLayout, layoutParams);
    }


    private void completeTask() {
        // A task already finished by any other path is not claimed again.
        if (finished) {
            return;
        }
        //-- 避免多次提交
        if (submitting) {
            return;
        }
        submitting = true;
        //-- 不需要检测列表任务，点击后就可以领取
        if (!supportReport) {
            // Without reporting, the click or dismiss itself counts as completion.
            finishTask(true, "任务完成");
            return;
        }
        //-- 参数判断
        if (taskId == null || TextUtils.isEmpty(taskId)) {
            finishTask(true, "任务失败，请稍后重试");
            return;
        }
        //-- 由于receiveId是先查询再加载，所以这个地方一定会有
        if (receiveId == null || TextUtils.isEmpty(receiveId)) {
            finishTask(true, "任务失败，请稍后重试");
            return;
        }
        //-- 提交监测
        TaskApi.claimReward(taskId, receiveId, new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject data) {
                // Cleared before finishTask, so the flag never stays set after the request
                // returns.
                submitting = false;
                finishTask(true, "任务完成");
            }

            @Override
            public void onError(JSONObject data, int statusCode, String message, Exception exception) {
                submitting = false;
                finishTask(false, TextUtils.isEmpty(message) ? "任务加载失败，请稍后重试！" : message);
            }
        });
    }

    /**
     * Scans the running processes for one named like this package with foreground importance. A
     * null process list or any exception gives false.
     */
    public boolean isAppInForeground() {
        try {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String currentPackageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(currentPackageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception exception) {
            LogUtil.logError(exception.getMessage());
        }
        return false;
    }


    /**
     * Left empty so the system back action cannot leave the ad early; onKeyDown also swallows the
     * back key.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskad_splash);
        adContent = findViewById(R.id.aa_ad_content);
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // With no extras, every field keeps its default: taskId null, jumpTo 0 (empty slot, no
            // click needed), supportReport false.
            if (bundle == null) {
                return;
            }
            taskId = bundle.getString("taskId");
            jumpTo = bundle.getInt("jumpTo");
            cycleTask = bundle.getBoolean("cycleTask");
            // Read from the intent with a default of false, so a missing extra turns reporting
            // off.
            supportReport = intent.getBooleanExtra("supportReport", false);
        } catch (Exception exception) {
            LogUtil.logError(exception.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Detaches the view from its parent before destroying it, and only when it is still
            // attached.
            if (splashAdView != null && splashAdView.getParent() != null) {
                ((ViewGroup) splashAdView.getParent()).removeView(splashAdView);
                splashAdView.destroy();
                splashAdView = null;
            }
        } catch (Exception exception) {
            LogUtil.logError(exception.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super drops the back key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null only before the first prepareAd, so a later resume, such as returning from an ad's
        // landing screen, does not reload the ad.
        if (loadingDialog == null) {
            prepareAd();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user leaves without clicking, for example with the home button, the app is no
        // longer in the foreground and the task fails quietly. After a click, stopping is expected
        // because the ad may open another screen.
        if (adClicked) {
            return;
        }
        if (isAppInForeground()) {
            return;
        }
        finishTask(false, null);
    }
}
