/*
 * Base activity that registers each instance with a shared ActivityStack and can show a timed
 * countdown overlay for a task. On the first onResume it reads taskId, supportReport, maxCount and
 * isTaskFinish from the launching Intent. If reporting is enabled, maxCount is positive and the
 * task is not finished, it shows a CMCountBar. When the countdown finishes, reportTask claims the
 * task through TaskApi. The claim runs only after the countdown is done and only while no earlier
 * claim has succeeded or is pending. onDestroy calls reportTask again, so a finished countdown
 * still gets a claim attempt if the first one failed.
 */
package cn.zentetec.woolapp.Main.Common.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.Common.CustomView.CMCountBar;
import cn.zentetec.woolapp.Main.Task.adapter.TaskApi;
import cn.zentetec.woolapp.Manager.ActivityStack;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.DensityUtils;

import org.json.JSONObject;

public class WLBaseActivity extends AppCompatActivity {

    /**
     * Blocks a second claim from starting while one is already waiting for its callback.
     */
    private boolean reportInProgress = false;
    /**
     * Set once a claim succeeds. After that, later calls to reportTask do nothing.
     */
    private boolean reportSucceeded = false;
    private ActivityStack manager;

    public WLBaseActivity() {
        this.manager = ActivityStack.getInstance(this);
    }

    /**
     * Every guard has to pass in order: reporting enabled, countdown finished, no success yet, no
     * request pending and a non-empty taskId. The pending flag is cleared on either callback, so a
     * failed claim can be retried by a later call.
     */
    private void reportTask()
    {
        try {
            if (!supportReport)return;
            if (!countDone)return;
            if (reportSucceeded)return;
            if (reportInProgress) return;
            reportInProgress = true;
            // getStringExtra returns null when the extra is absent, and isEmpty treats that the
            // same as an empty id.
            if (TextUtils.isEmpty(taskId)) {
                reportInProgress = false;
                return;
            }
            TaskApi.claimAfterQuery(taskId, new ApiResponseHandler.Callback2() {
                @Override
                public void onSuccess(JSONObject response) {
                    reportSucceeded = true;
                    reportInProgress = false;

                }
                @Override
                public void onFailure(JSONObject errorResponse, int code, String message, Exception e) {
                    reportInProgress = false;
                }
            });
        }catch (Exception ex)
                {
                    LogUtil.logError("WLBaseActivity.reportTask():error");
                }
    }
    private void readIntentExtras()
    {
        try {
            // countDone starts out true, so only a shown count bar holds reporting back. onResume
            // sets it to false before showing the bar.
            countDone = true;
            taskId = "-1";
            Intent intent = getIntent();
            taskId = intent.getStringExtra("taskId");
            supportReport = intent.getBooleanExtra("supportReport", false);
            // The countdown length is in seconds, and CMCountBar turns it into milliseconds. It
            // defaults to 10 when the extra is missing.
            maxCount = intent.getIntExtra("maxCount", 10);
            taskFinished = intent.getBooleanExtra("isTaskFinish", false);
        }catch (Exception ex){LogUtil.logError("WLBaseActivity-readIntentExtras():error");}
    }
    public void initManager() {
        manager.finishAll();
    }
    /**
     * initialized makes sure the extras are read and the count bar is shown only once per
     * instance, even though onResume runs many times.
     */
    boolean initialized, supportReport, taskFinished;
    private int maxCount;
    private String taskId;
    private boolean countDone;
    CMCountBar countBar;
    /**
     * Lays a full-screen RelativeLayout over the existing content. It holds a 35dp countdown ring
     * pinned to the bottom end corner, 10dp from the end edge and 170dp up from the bottom.
     */
    public void showCountBar()
    {
        int size = DensityUtils.dpToPx(this, 35f);
        final RelativeLayout rl = new RelativeLayout(this);
        ViewGroup.LayoutParams rlParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addContentView(rl, rlParams);
        RelativeLayout.LayoutParams countBarParams = new RelativeLayout.LayoutParams(size, size);
        countBarParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        countBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        countBarParams.rightMargin = DensityUtils.dpToPx(this, 10f);
        countBarParams.bottomMargin = DensityUtils.dpToPx(this, 170f);
        countBar = new CMCountBar(this);
        // Must be set before startCount, because the animation duration is fixed when the count
        // starts.
        countBar.setTimeInterval(maxCount);
        countBar.setOnCountListener(new CMCountBar.CountFinishListener()
        {
            @Override
            public void onFinish() {
                // Hides the whole overlay, marks the countdown as done and then tries the claim
                // straight away.
                rl.setVisibility(View.GONE);
                countDone = true;
                reportTask();
            }
        });
        // The count starts before the view is attached. The ring draws once layout gives it its
        // bounds.
        countBar.startCount();
        rl.addView(countBar, countBarParams);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.manager.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the bar clears its finish listener and cancels its animation, so the listener
        // cannot fire after destroy.
        this.manager.remove(this);
        if (countBar != null)
            countBar.release();
        // Retries the claim on exit when the countdown already finished but no claim has succeeded
        // yet.
        reportTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.initialized)
        {
            readIntentExtras();
            // The overlay is shown only when reporting is enabled, a positive duration is given
            // and the task is not already finished. Otherwise countDone stays true.
            if (supportReport && (maxCount> 0) && !taskFinished)
            {
                countDone=false;
                showCountBar();
            }
            initialized = true;
        }
    }
}
