/*
 * Shows one high-reward task's detail screen, runs the countdown to its deadline, collects proof
 * of completion and sends the task for review. onCreate reads the task from the "data" extra,
 * binds the views, wires the listeners and calls fillDetail, which fills the header and the flow
 * page and starts the countdown. A Timer posts one message per second to tickHandler, which works
 * out the time left from deadlineMillis and redraws the bottom hint. Those two time fields are
 * also read by checkExpired, so the submit check depends on the countdown having run. After the
 * activity has paused, each resume fetches the task again by tid and restarts the countdown from
 * the server's remaining seconds.
 */
package cn.zentetec.woolapp.Main.Task.TaskHigh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.Main.Common.CustomView.CMToolbar;
import cn.zentetec.woolapp.Main.Dialog.AlertDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.PhotoBrowser.PhotoBrowserActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.Model.MTaskHighInfo;
import cn.zentetec.woolapp.Main.Task.TaskHigh.View.TaskHighDetailNeedValueImagesView;
import cn.zentetec.woolapp.Main.Task.TaskHigh.View.TaskHighDetailNeedValueView;
import cn.zentetec.woolapp.Main.Task.TaskHigh.image.ImageJsBridge;
import cn.zentetec.woolapp.Main.Task.TaskHigh.image.ImagePageClient;
import cn.zentetec.woolapp.Manager.ActivityAdManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.AppLauncher;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.system.PermissionUtils;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TaskHighDetailActivity extends AppCompatActivity {

    CMToolbar toolbar;
    ImageView topImage;
    TextView titleView;
    TextView linkView;
    TextView rewardView;
    TextView descView;
    ScrollView scrollView;
    LinearLayout contentLayout;
    WebView flowWebView;
    TaskHighDetailNeedValueView needValueView;
    TextView bottomText;
    Button submitButton;

    /**
     * Comes first from the intent extra and is replaced by loadDetail; formatRemaining writes the
     * remaining seconds back into it on every tick.
     */
    MTaskHighInfo taskInfo;

    /**
     * Only one timer and task pair is live at a time, because startCountdown always calls
     * stopCountdown before making a new pair.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    /**
     * Both are epoch milliseconds. They are set by startCountdown and refreshed by each tick, and
     * checkExpired compares them, so they stay 0 until a countdown has started.
     */
    private long nowMillis;
    private long deadlineMillis;

    /**
     * Set only in onPause, so the first onResume after onCreate does not reload; only a return
     * from the background does.
     */
    private boolean paused;

    /**
     * Turns a millisecond gap into whole seconds, stores them on the task and formats them. Java
     * division truncates toward zero, so 90500 ms gives 90, and -500 ms gives 0 while -1500 ms
     * gives -1.
     */
    private String formatRemaining(long diffMillis) {

        long seconds = diffMillis / 1000;
        taskInfo.setRemainSecond((int) seconds);

        return TextUtil.formatMinutesSeconds(seconds);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which here is the
     * main thread. This lets the Timer's background thread trigger view updates safely.
     */
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                nowMillis = (new Date()).getTime();

                // Time left is always measured against the fixed deadline, not counted down, so
                // late or missed timer ticks cannot make the display drift.
                long diff = deadlineMillis - nowMillis;
                showDeadlineHint(formatRemaining(diff));

                // The hint is drawn once more before stopping, so the last text shown comes from
                // the first negative gap.
                if (diff < 0) { stopCountdown(); }

            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }
    };

    /**
     * Fetches the task again by tid behind a progress HUD that is dismissed on both success and
     * failure.
     */
    private void loadDetail(final String tid) {

        final ProgressHud hud = new ProgressHud(this);
        hud.show();

        HashMap map = new HashMap() {{
            put("tid", tid);
        }};

        ApiClient.getInstance2().get2(ApiRequest.getHtaskInfo(map), new ApiResponseHandler.Callback2() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                if (jsonObject != null) {
                    try {
                        // A null body keeps the old task. From the fresh data only the countdown
                        // is restarted; the other views keep what fillDetail put there.
                        taskInfo = new MTaskHighInfo(jsonObject);

                        startCountdown(taskInfo.getRemainSecond());

                    } catch (Exception e) {
                        LogUtil.logError(e.getMessage());
                    }
                }

                hud.dismiss();
            }

            @Override
            public void onFailure(JSONObject errorObject, int errCode, String msg, Exception e) {
                hud.dismiss();
            }
        });
    }

    /**
     * Posts the proof data for review. On success it shows a toast and closes the screen, and on
     * failure it shows the server message.
     */
    final void submitTask(Map<String, String> params, Map data) {
        ApiClient.getInstance2().postMap(ApiRequest.htaskComplete(params, data), data, new ApiResponseHandler.Callback2() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                ToastUtils.showTextToast(getBaseContext(), "提交成功，请耐心等待审核~");
                finish();
            }

            @Override
            public void onFailure(JSONObject errorObject, int errCode, String msg, Exception e) {
                ToastUtils.showTextToast(getBaseContext(), msg);

                // Only this error code closes the screen; with any other failure the user stays
                // and can retry.
                if (errCode == 1015) { finish(); }
            }
        });
    }

    /**
     * Zero means there is no limit to show, so it returns without touching any running timer. A
     * negative value still proceeds and gives a deadline that has already passed.
     */
    private void startCountdown(long remain) {

        if (remain == 0) { return; }

        try {
            // Cancels any earlier timer so that two timers never post ticks at once, for example
            // when loadDetail restarts the countdown.
            stopCountdown();

            Date date = new Date();

            // 计算截止时间
            deadlineMillis = date.getTime() + (remain * 1000);
            nowMillis = date.getTime();

            // 第一次显示
            showDeadlineHint(formatRemaining(deadlineMillis - nowMillis));

            // With a delay of 0 and a period of 1000 ms, the first tick fires at once and then
            // once a second. Each tick only sends an empty message, so all the work stays on the
            // main thread.
            countdownTimer = new Timer();
            countdownTask = new TimerTask() {
                @Override
                public void run() {

                    tickHandler.sendEmptyMessage(1);
                }
            };

            countdownTimer.schedule(countdownTask, 0, 1000);

        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * The time string is passed both inside the sentence and as the only entry of the list, with
     * the task-number colour, so that TextUtil can style that part.
     */
    private void showDeadlineHint(String deadTime) {
        try {
            List<String> arrs = new ArrayList<>();
            arrs.add(deadTime);

            String text = "请在" + deadTime + "内完成并提交审核，过期则视为放弃任务，无法再次领取";
            bottomText.setText(TextUtil.buildClickableText(text, arrs, ColorUtil.getColor2(getBaseContext(), R.color.colorTaskNum)));

        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Works out a list and a start image from whatever is given, then opens the photo browser with
     * both under the keys "urls" and "url". For example, urls [a, b] with an empty url opens a
     * with the list [a, b].
     */
    private void previewImages(ArrayList<String> urls, String url) {

        try {
            // Nothing to show when there is neither a list nor a single url.
            if ((urls == null || urls.isEmpty()) && TextUtils.isEmpty(url)) { return; }

            // An empty start url falls back to the first list entry.
            if (TextUtils.isEmpty(url) && urls != null && !urls.isEmpty()) { url = urls.get(0); }
            // A single url with no list becomes a one-item list, so the browser always gets a list
            // that is not empty.
            if (urls == null || urls.isEmpty()) { urls = new ArrayList<>(); urls.add(url); }
            Intent intent = new Intent(this, PhotoBrowserActivity.class);

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("urls", urls);
            bundle.putString("url", url);

            intent.putExtras(bundle);
            startActivity(intent);

        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Returns true when the caller must not exit, because the user has filled in proof and a
     * discard dialog is now shown; choosing 是 then finishes the activity.
     */
    private boolean confirmExit() {
        try {
            Map params = needValueView.getCompleteInfo();

            // An empty proof map, or one that holds only the "error" key, means nothing has been
            // filled in, so exiting goes ahead without asking.
            if (params.keySet().size() < 1) { return false; }
            if (params.keySet().size() == 1 && params.containsKey("error")) { return false; }

            AlertDialogFragment.showAlert(getSupportFragmentManager(), "温馨提示", "退出后会丢失已填写证明，是否放弃已填写的完成证明", "否", "是", new AlertDialogFragment.AlertActionListener(){
                @Override
                public void onCancel() {
                }

                @Override
                public void onSubmit() {
                    finish();
                }
            });

        } catch (Exception e) { }

        // Also reached after an exception is swallowed, so a failure in getCompleteInfo still
        // blocks the exit, without any dialog.
        return true;
    }

    /**
     * Reports the task as expired when less than 1 ms is left. It uses the times from the last
     * tick rather than the current clock, and before any countdown both are 0, which counts as
     * expired. When it returns true, an icon dialog closes the screen.
     */
    private boolean checkExpired() {

        if (deadlineMillis - nowMillis < 1) {

            IconDialog.showWithClickListener(getSupportFragmentManager(), 0, "任务已超时，无法提交", "", "确定", "", new IconDialog.ClickListener(){
                @Override
                public void onButtonClick(int index) {
                    finish();
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Request code 16 is the one onActivityResult matches to hand the chosen image to the proof
     * view.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 16);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillDetail() {

        // Without a task there is nothing to show, and no countdown starts, so checkExpired will
        // later report the task as expired.
        if (taskInfo == null) {
            ToastUtils.showTextToast(getBaseContext(), "详情页加载失败，请稍后重试");
            return;
        }

        try {
            com.bumptech.glide.Glide.with(getBaseContext()).load(taskInfo.getIconUrl()).into(topImage);

            titleView.setText(taskInfo.getTitle());
            linkView.setText(taskInfo.getPageUrl());

            String price = "+" + TextUtil.formatCount(taskInfo.getYmReward());
            rewardView.setText(price);
            descView.setText(taskInfo.getDesc());

            // 任务流程
            flowWebView.getSettings().setJavaScriptEnabled(true);
            // JavaScript is turned on so that the flow page can call the bridge named
            // "imageListener", which opens the tapped images through previewImages.
            flowWebView.loadUrl(taskInfo.getTaskFlow());
            flowWebView.addJavascriptInterface(new ImageJsBridge((array, url) -> previewImages(array, url)), "imageListener");
            flowWebView.setWebViewClient(new ImagePageClient());

            // 完成证明
            needValueView.setTaskHighNeedItem(taskInfo);

            // 任务限制时间
            startCountdown(taskInfo.getRemainSecond());

        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Cancels the task and then the timer, and nulls both, so calling it twice is harmless. It
     * runs on restart, at expiry and in onDestroy.
     */
    private void stopCountdown() {

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    protected void setListeners() {

        toolbar.setToolbarListener(new CMToolbar.ToolbarListener() {
            @Override
            public boolean onLeftItemClick() {
                // Passes confirmExit's verdict back to the toolbar, so that leaving can be blocked
                // while a discard dialog is showing.
                return confirmExit();
            }

            @Override
            public boolean onLeft2ItemClick() {
                return false;
            }

            @Override
            public void onRightItemClick() {

            }
        });

        // Reads taskInfo when clicked, so the link follows a task replaced by loadDetail.
        linkView.setOnClickListener(v -> AppLauncher.openUrl(getBaseContext(), taskInfo.getPageUrl()));

        // 上传图片
        needValueView.setPicListListener(new TaskHighDetailNeedValueImagesView.ImagesViewListener() {
            @Override
            public void onAddClicked() {
                try {
                    // Request code 32 is matched in onRequestPermissionsResult, which opens the
                    // picker once permission is granted.
                    if (PermissionUtils.hasStoragePermissions(TaskHighDetailActivity.this)) { pickImage(); } else { PermissionUtils.requestStoragePermissions(TaskHighDetailActivity.this, 32); }
                } catch (Exception e) {
                    LogUtil.logError(e.getMessage());
                }
            }

            @Override
            public void onPicClicked(String url, ImageView imageView) {
                if (TextUtils.isEmpty(url)) { return; }

                ArrayList<String> urls = new ArrayList<>();
                urls.add(url);

                previewImages(urls, url);
            }
        });

        // 提交审核
        submitButton.setOnClickListener(v -> {

            // An expired task cannot be submitted, and in that case the dialog from checkExpired
            // takes over.
            if (checkExpired()) { return; }

            try {
                Map params = new HashMap();
                params.put("tid", String.valueOf(taskInfo.getTid()));
                Map errors = needValueView.getCompleteInfo();

                if (! TextUtils.isEmpty((String) errors.get("error"))) {
                    // Scrolls to the bottom, where the proof view is. For example, content 2400 px
                    // tall in a 1600 px scroll view gives 800; content shorter than the view would
                    // give a negative number, which is clamped to 0.
                    int pos = contentLayout.getMeasuredHeight() - scrollView.getHeight();
                    if (pos < 0) { pos = 0; }

                    scrollView.scrollTo(0, pos);
                    ToastUtils.showTextToast(getBaseContext(), "请填写完成证明~");
                    return;
                }

                String msg = "提交审核后无法修改或再次领取任务，是否提交";

                // Here this refers to the activity, since a lambda does not make its own this. The
                // tid map and the proof map both go to the dialog listener, which acts on 是.
                AlertDialogFragment.showAlert(getSupportFragmentManager(), msg, "", "否", "是", new DetailDialogListener(this, params, errors));

            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        });
    }

    protected void findViews() {
        toolbar = findViewById(R.id.aa_thd_toolbar);
        topImage = findViewById(R.id.aa_thd_top_img);
        titleView = findViewById(R.id.aa_thd_top_title);
        linkView = findViewById(R.id.aa_thd_top_value1);
        rewardView = findViewById(R.id.aa_thd_top_value3);
        descView = findViewById(R.id.aa_thd_top_desc);
        scrollView = findViewById(R.id.aa_thd_scrollview);
        contentLayout = findViewById(R.id.aa_thd_scroll_content);
        flowWebView = findViewById(R.id.aa_thd_webView);
        needValueView = findViewById(R.id.aa_thd_needValueView);
        bottomText = findViewById(R.id.aa_thd_bottom_text);
        submitButton = findViewById(R.id.aa_thd_bottom_btn_submit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's request code with a returned intent is handled, and an intent without
        // a URI is ignored.
        if (16 == requestCode && data != null) {

            try {
                if (data.getData() != null) {
                    Uri selectedImage = data.getData();
                    needValueView.setupImageUri(selectedImage);
                }
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 返回按键
        if (confirmExit()) { return; }

        // Reached only when nothing has been filled in; otherwise the dialog decides whether to
        // finish.
        super.onBackPressed();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态标记
        paused = false;

        // 设置布局
        setContentView(R.layout.activity_taskhigh_detail);

        // 数据
        taskInfo = (MTaskHighInfo) getIntent().getSerializableExtra("data");

        // 控件
        findViews();
        setListeners();

        // 填充
        fillDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopCountdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through confirmExit. When it takes over the exit, the event is not
        // passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && confirmExit()) { return false; }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks that the activity went to the background so that the next onResume fetches fresh
        // data.
        paused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 32) {
            // Anything other than a grant of the first permission shows the dialog asking the user
            // to turn access on.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { pickImage(); }
            else {
                AlertDialogFragment.showAlert(getSupportFragmentManager(), "任务提交需要访问您设备上的照片、媒体内容和文件，是否去开启", "", "否", "去开启", new AlertDialogFragment.AlertActionListener(){
                    @Override
                    public void onCancel() { }

                    @Override
                    public void onSubmit() { ActivityAdManager.getInstance().closeAd(TaskHighDetailActivity.this); }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // taskInfo must not be null here, because its tid is read to reload the task.
        if (paused) {
            loadDetail(String.valueOf(taskInfo.getTid()));
            paused = false;
        }
    }
}
