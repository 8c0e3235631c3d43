/*
 * Button that runs a 60-second countdown when tapped, stays disabled during it, and then offers a
 * retry label. Clicks reach this class's onClick, which forwards to the caller's listener and then
 * starts the countdown unless autoCountDown is off. startCountDown drives a Timer thread that
 * posts one message a second to tickHandler, which updates the label on the thread that created
 * the button and ends the countdown.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import cn.zentetec.woolapp.device.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CMTimerButton extends AppCompatButton implements View.OnClickListener {

    private String textDefault = "获取验证码";//默认文字
    private String textDuration = "秒";
    private String textEnd = "再次获取";
    /**
     * Countdown length in milliseconds.
     */
    private long durationMillis = 60 * 1000;
    /**
     * Milliseconds still to show; tickHandler displays the value before subtracting 1000.
     */
    private long remainingMillis;
    private boolean autoCountDown = true;

    private View.OnClickListener clickListener;
    private Timer timer;
    private TimerTask timerTask;

    public CMTimerButton(Context context) {
        super(context);
        setOnClickListener(this);
        setText(textDefault);
    }

    public CMTimerButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setText(textDefault);
    }

    /**
     * The first message shows 60 followed by textDuration, and each later one shows a second less.
     * The message that shows 0 takes remainingMillis to -1000, so in that same call the label
     * becomes textEnd, the button is re-enabled and the timer cancelled, 60 seconds after the
     * start.
     */
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String text = String.valueOf(remainingMillis / 1000) + textDuration;
                setText(text);
                remainingMillis -= 1000;
                if (remainingMillis < 0) {
                    setEnabled(true);
                    setText(textEnd);
                    stopCountDown();
                }
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        }
    };

    /**
     * Null task or timer is skipped, so this can run before any countdown has started.
     */
    private void stopCountDown() {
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
     * Restarts from the full duration. The old timer and any queued tick are dropped first, so two
     * timers never update the label together, and the first tick fires at once.
     */
    public void startCountDown() {
        stopCountDown();
        tickHandler.removeMessages(1);
        remainingMillis = durationMillis;
        setEnabled(false);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tickHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * The caller's listener runs before the countdown starts, so it sees the button still enabled.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }

        if(autoCountDown) {
            startCountDown();
        }
    }

    /**
     * With false, callers start the countdown themselves through startCountDown.
     */
    public void setAutoCountDown(boolean autoCountDown) {
        this.autoCountDown = autoCountDown;
    }

    /**
     * Only this class is registered with the platform as the click listener; any other listener is
     * kept in clickListener and called from onClick, so the countdown still starts on every tap.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        if (l instanceof CMTimerButton) {
            super.setOnClickListener(l);
        } else {
            clickListener = l;
        }
    }

    public void setTextDefault(String textDefault) {
        this.textDefault = textDefault;
    }

    /**
     * Read on each tick, so a change shows from the next second.
     */
    public void setTextDuration(String textDuration) {
        this.textDuration = textDuration;
    }

    public void setTextEnd(String textEnd) {
        this.textEnd = textEnd;
    }
}
