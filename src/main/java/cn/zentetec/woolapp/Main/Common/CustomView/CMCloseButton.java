/*
 * A button that, once startCountdown is called, disables itself and shows the remaining whole
 * seconds. When time runs out it clears its text and enables itself again. A Timer thread fires
 * every second and posts an empty message to a Handler on the main thread. The Handler updates the
 * text and the remaining time and stops the timer at the end. The total length defaults to 5000 ms
 * and can be set in seconds through the first styled attribute.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CMCloseButton extends AppCompatButton {
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Total countdown length in milliseconds. startCountdown copies it into remainingMillis.
     */
    private long countdownMillis = 5000;//一共多少毫秒
    /**
     * Remaining time. It is changed only by the Handler, on the main thread.
     */
    private long remainingMillis;// 还剩多少毫秒

    public CMCloseButton(Context context) {
        this(context, null);
    }

    public CMCloseButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public CMCloseButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyledAttributes(context, attrs);
    }
    /**
     * Only styleable index 0 is used. Its text has to be an integer number of seconds, which sets
     * both the duration and the first label.
     */
    private void applyAttribute(int attribute, TypedArray typedArray) {
        // attribute 0 holds the countdown seconds, also shown as title
        if (attribute == 0)
        {
            String val = (String) typedArray.getText(attribute);
            // For example, a value of "3" gives 3000 ms.
            countdownMillis = (Integer.parseInt(val)) * 1000;
            setTitleText(val);
        }
    }
    private void obtainStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CMCloseButton);
        int num = a.getIndexCount();
        for (int i = 0; i < num; i++) {
            // getIndexCount covers only the attributes actually set in XML, so an unset attribute
            // keeps the 5000 ms default.
            applyAttribute(a.getIndex(i),a);
        }
        a.recycle();
    }
    /**
     * Handler built on the constructing thread, so every text change happens on the UI thread and
     * not on the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 重写在主线程接收子线程消息
            try{
            // With 5000 ms the ticks show 5, 4, 3, 2, 1 and then 0. On that last tick
            // remainingMillis drops to -1000, so the text is cleared right away and the button is
            // enabled about five seconds after it started.
            long s = (remainingMillis / 1000);//s
            String ps = String.valueOf(s);
            setText(ps);
            remainingMillis = remainingMillis - 1000;
            if (remainingMillis<0)
            {
                setText("");
                setEnabled(true);
                stopTimer();
            }}catch (Exception ex)
            {
                LogUtil.logError( ex.toString());
            }
        }
    };
    /**
     * Cancels both the task and the timer and nulls them, so the Timer thread stops and calling
     * this twice does no harm.
     */
    private 	void stopTimer() {
        // 下面是暂停的代码
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    public 	void startCountdown() {
        // Calling this again restarts the count from the full length.
        remainingMillis = countdownMillis;//只负责用于倒计时，启动后再次调用，会被重置
        setEnabled(false);
        timer = new Timer();
        timerTask = new TimerTask() { // 通过Timer来通知handler执行UI的更改
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // No initial delay, so the first number appears at once, then once every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    public void setTitleText(CharSequence text) {
        // An empty or null title falls back to "3".
        String defaultText = "3";
        CharSequence titleText = TextUtils.isEmpty(text) ? defaultText : text;
        setText(titleText);
    }

}
