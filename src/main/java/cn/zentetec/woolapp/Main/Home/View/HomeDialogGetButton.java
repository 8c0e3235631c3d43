/*
 * Shows a claim button that stays disabled while it counts down in whole seconds, then shows its
 * title and becomes enabled again. startCountdown starts a java.util.Timer whose task posts a
 * message every second to a Handler. The Handler is bound to the thread that built the view, so
 * the label updates run there. Each tick shows remainingMillis/1000 followed by disableText, hides
 * the icon and subtracts 1000. Once the value goes negative, the button is restored unless the
 * busy callback reports work in progress, and both timers are cancelled either way.
 */
package cn.zentetec.woolapp.Main.Home.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class HomeDialogGetButton extends ConstraintLayout {

    private ImageView iconView;
    private TextView label;

    private long duration = 3000; //时长 ms
    /**
     * Reset to duration by startCountdown and decreased by 1000 per tick, so a duration that is
     * not a multiple of 1000 shows truncated seconds.
     */
    private long remainingMillis;
    private String disableText = "秒后点我领取"; //不可用时的字符文本
    private String title = "点我领取"; //可用时的标题

    private Timer timer;
    private TimerTask timerTask;

    public interface CountdownCallback {
        boolean isBusy();
    }

    private CountdownCallback busyCallback; //处理中标志

    /**
     * Decides the icon's visibility only in the idle and restored states; every countdown tick
     * hides the icon regardless.
     */
    boolean videoHidden = false;

    public HomeDialogGetButton(Context context) {
        this(context, null);
    }

    public HomeDialogGetButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public HomeDialogGetButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        View.inflate(context, R.layout.cm_button_homenew, this);

        label = findViewById(R.id.cm_btn_hm_text);
        iconView = findViewById(R.id.cm_btn_hm_img);

        iconView.setVisibility(videoHidden ? View.GONE : View.VISIBLE);

        // Runs inside the constructor, before any setter can be called, so it always uses the
        // default 3000 ms and the default disableText.
        String disableString = (duration / 1000) + disableText;
        label.setText(disableString);
        label.setEnabled(false);
    }

    /**
     * Trace with duration 3000: the ticks show 3, 2, 1 and 0 while remainingMillis goes 2000,
     * 1000, 0 and -1000. On the fourth tick the value is negative, so the title is restored and
     * the timers stop.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                iconView.setVisibility(GONE);

                String disable = (remainingMillis / 1000) + disableText;
                label.setText(disable);
                remainingMillis = remainingMillis - 1000;

                if (remainingMillis < 0) {

                    boolean stopped = (busyCallback != null) ? !busyCallback.isBusy() : true; //无回调或回调未处理中时恢复可用

                    // When the callback reports busy, the label keeps its last countdown text and
                    // the view stays disabled; since the timers are cancelled anyway, only a new
                    // startCountdown changes it.
                    if (stopped) {
                        //恢复可用状态
                        label.setText(title);
                        iconView.setVisibility(videoHidden ? GONE : VISIBLE);
                        setEnabled(true);
                    }

                    //取消计时
                    cancelTimers();
                }
            } catch (Exception ex) {
                LogUtil.logError(ex.toString());
            }
        }
    };

    /**
     * Both references are nulled because a cancelled Timer cannot be scheduled again;
     * startCountdown always builds fresh ones.
     */
    private void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Call after the setters, since duration and disableText are read from the fields at start and
     * on every tick.
     */
    public void startCountdown() {
        remainingMillis = duration;
        this.setEnabled(false);

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // A zero delay makes the first tick, showing the full seconds, arrive at once; after that
        // a tick follows every second.
        timer.schedule(timerTask, 0, 1000);
    }

    public void setDisableText(String disable) {
        disableText = disable;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Despite its name, this only stores the busy check that is consulted once, when the countdown
     * runs out.
     */
    public void setOnClickHomeDialogGetButton(CountdownCallback busyCallback) {
        this.busyCallback = busyCallback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Takes effect on the icon at once and also on the next restore when a countdown ends.
     */
    public void setVideoHidden(boolean videoHidden) {
        this.videoHidden = videoHidden;
        if (iconView != null)
            iconView.setVisibility(this.videoHidden ? GONE : VISIBLE);
    }
}
