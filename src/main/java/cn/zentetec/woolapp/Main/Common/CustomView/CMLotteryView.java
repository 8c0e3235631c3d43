/*
 * Runs an eight-cell lottery wheel: a highlight mask steps through maskimageview1 to
 * maskimageview8 on a timer and finally lands on a requested cell. The caller answers
 * onDrawRequested by calling start(), which schedules tick() every 100 ms on a Timer thread. A
 * later stopAt(position) switches tick() into a countdown of moves that ends on that cell and
 * reports onSpinFinished. tick() and stopAt() share stepIndex, currentPosition and spinningUp
 * under the view's lock, while every view change is posted to parentActivity's UI thread, so
 * setParentActivity must be called before start for anything to show. Cell images come from
 * setImageList, and the button background follows setTitleStatus.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.zentetec.woolapp.R;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CMLotteryView extends ConstraintLayout {

    /**
     * Milliseconds to wait before the next move while speeding up, indexed by stepIndex; past the
     * end tick() uses 100 ms, so every spin-up move is 100 ms apart.
     */
    private static final int[] accelerateDelays = {100};
    /**
     * Wait before the next move while slowing, indexed by the moves still left: with 7 left the
     * wait is 200 ms and with 1 left it is 800 ms, so the highlight slows as it nears the target.
     */
    private static final int[] decelerateDelays = {900, 800, 700, 600, 500, 400, 300, 200};
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True from start() until stopAt(); decides whether tick() counts stepIndex up or down.
     */
    private boolean spinningUp;
    private boolean running;//是否正在转动
    /**
     * Counts up during spin-up; after stopAt it is the number of moves still to make, and the spin
     * ends on the tick that brings it to 0.
     */
    private int stepIndex;
    /**
     * Milliseconds before the next move; tick() subtracts 100 per call and moves only once it is 0
     * or below, so a value of 800 means eight ticks, or 800 ms.
     */
    private int delayCountdown;
    /**
     * Cell now highlighted, 1 to 8, or 0 before the first move of a spin.
     */
    private int currentPosition;
    private int targetPosition;
    public ArrayList<String> imageList;
    public Activity parentActivity;
    private LotteryListener listener;
    private Button startButton;
    private CMLotteryView.TitleStatus titleStatus;

    public CMLotteryView(Context context) {
        this(context, null);
    }

    public CMLotteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMLotteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_lotteryview, this);
        initViews();
    }

    /**
     * Keeps positions on the 1 to 8 ring: 9 wraps to 1 and 0 or less wraps to 8, so repeated +1
     * steps from 7 go 8, 1, 2.
     */
    private int wrapIndex(int next) {
        if (next >= 9) {
            next = 1;
        } else if (next <= 0) {
            next = 8;
        }
        return next;
    }

    /**
     * Resolves the ids maskimageview<old> and maskimageview<next> by reflection on R.id, then
     * hides the old mask and shows the new one. An index outside 1 to 8, such as 0 before the
     * first move, is skipped, and a failed lookup is only logged.
     */
    private void switchMask(int old, int next) {
        try {
            if (old > 0 && old < 9) {
                Field field = R.id.class.getField("maskimageview" + old);
                ImageView old_maskimageview = findViewById(field.getInt(null));
                old_maskimageview.setVisibility(INVISIBLE);
            }
            if (next > 0 && next < 9) {
                Field field = R.id.class.getField("maskimageview" + next);
                ImageView next_maskimageview = findViewById(field.getInt(null));
                next_maskimageview.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread every 100 ms. When the countdown has run out, it picks the next
     * wait for the current phase and then moves the highlight one cell. On the slow-down tick that
     * brings stepIndex to 0, it cancels the timer and posts onSpinFinished but still makes that
     * last move, which is the one that lands on the target.
     */
    private synchronized void tick() {
        try {
            if (delayCountdown <= 0) {
                if (spinningUp) {
                    stepIndex++;
                    if (stepIndex < accelerateDelays.length) {
                        delayCountdown = accelerateDelays[stepIndex];
                    } else {
                        delayCountdown = 100;
                    }
                } else {
                    stepIndex--;
                    if (stepIndex <= 0) {
                        // Cancelling from inside the running task stops later runs; the rest of
                        // this call still executes.
                        timer.cancel();
                        timer = null;
                        timerTask = null;
                        running = false;
                        if (listener != null && parentActivity != null) {
                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSpinFinished();
                                }
                            });
                        }
                    } else if (stepIndex < decelerateDelays.length) {
                        delayCountdown = decelerateDelays[stepIndex];
                    } else {
                        delayCountdown = 100;
                    }
                }
                // Captured in locals because the Runnable runs later on the UI thread, after
                // currentPosition has already been advanced below.
                int old = currentPosition;
                int next = wrapIndex(currentPosition + 1);
                if (parentActivity != null) {
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switchMask(old, next);
                        }
                    });
                }
                currentPosition = next;
            }
            // Runs on every tick, moving ticks included, so a wait of 100 set above drops straight
            // to 0 and the next tick moves again.
            delayCountdown -= 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the view idle and shows the can-draw button background; called from initViews.
     */
    private void resetState() {
        running = false;
        setTitleStatus(TitleStatus.CanDraw);
    }

    /**
     * Does nothing unless exactly eight URLs are set. URL i is loaded through Glide into
     * imageview<i+1>, and each cell's mask is hidden, so the grid starts with no highlight.
     */
    private void loadImages() {
        try {
            if (imageList == null || imageList.size() != 8) {
                return;
            }
            for (int i = 0; i < imageList.size(); i++) {
                Field field = R.id.class.getField("imageview" + (i + 1));
                ImageView imageview = findViewById(field.getInt(null));
                String strurl = imageList.get(i);
                Glide.with(this).load(strurl).into(imageview);
                field = R.id.class.getField("maskimageview" + (i + 1));
                imageview = findViewById(field.getInt(null));
                imageview.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null titleStatus throws inside the switch and is only logged, leaving the background
     * unchanged.
     */
    private void updateButtonBackground() {
        try {
            switch (titleStatus) {
                case CanDraw:
                    startButton.setBackgroundResource(R.mipmap.luckdraw_lottery_button_02);
                    break;
                case CannotDraw:
                    startButton.setBackgroundResource(R.mipmap.luckdraw_lottery_button_01);
                    break;
                case Drawed:
                    startButton.setBackgroundResource(R.mipmap.luckdraw_lottery_button_03);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The start button only reports onDrawRequested and starts nothing itself, so the listener
     * decides whether to call start().
     */
    private void initViews() {
        startButton = findViewById(R.id.startbtn);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onDrawRequested();
                }
            }
        });
        resetState();
    }

    /**
     * Hides all eight masks by id and clears targetPosition; a running spin keeps going and will
     * show masks again.
     */
    public void hideAllMasks() {
        try {
            targetPosition = 0;
            for(int i = 0; i < 8; i++) {
                Field field = R.id.class.getField("maskimageview" + (i + 1));
                ImageView imageview = findViewById(field.getInt(null));
                imageview.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to slow-down and sets how many moves remain so the last one lands on position. (8 -
     * currentPosition) % 8 moves reach cell 8, position more moves reach the target, and 8 extra
     * give a full lap for the slow-down waits. Example: at cell 3 with position 5, stepIndex is 5
     * + 5 + 8 = 18, and 3 + 18 = 21 wraps to 5. Ignored when no spin is running; position is
     * expected in 1 to 8.
     */
    public synchronized void stopAt(int position) {
        try {
            if(!running) {
                return;
            }
            targetPosition = position;
            spinningUp = false;
            final int decelerateSteps = decelerateDelays.length;
            final int spinDistance = (8 - currentPosition) % 8;
            stepIndex = targetPosition + spinDistance + decelerateSteps;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the spin to cell 0 in the spin-up phase and starts a Timer whose first tick runs at
     * once. A second call while running is ignored, and if scheduling throws, running is cleared
     * so start can be tried again.
     */
    public void start() {
        try {
            if (running) {
                return;
            }
            // -1 so that the first tick's increment lands on index 0 of accelerateDelays;
            // delayCountdown 0 makes that first tick move straight away.
            stepIndex = -1;
            delayCountdown = 0;
            currentPosition = 0;
            spinningUp = true;
            running = true;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    tick();
                }
            };
            timer.schedule(timerTask, 0, 100);
        } catch (Exception e) {
            e.printStackTrace();
            running = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A list row scrolled away comes back and must still stop on the prize, so only a screen
        // that is going away ends the spin.
        if (parentActivity != null && !parentActivity.isFinishing() && !parentActivity.isDestroyed()) {
            return;
        }
        // Held under the view lock, so a tick already in progress completes before the timer is
        // dropped.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                timerTask = null;
            }
            running = false;
        }
    }

    /**
     * Replacing the list reloads the images at once; a list of any size other than eight is stored
     * but not shown.
     */
    public void setImageList(ArrayList<String> list) {
        imageList = list;
        loadImages();
    }

    public void setListener(LotteryListener listener1) {
        listener = listener1;
    }

    public void setParentActivity(Activity parent) {
        parentActivity = parent;
    }

    /**
     * Stores the status and redraws the button background immediately.
     */
    public void setTitleStatus(CMLotteryView.TitleStatus titleStatus) {
        this.titleStatus = titleStatus;
        updateButtonBackground();
    }

    /**
     * onDrawRequested comes from the start-button click; onSpinFinished is posted to the UI thread
     * once a stopped spin has made its last move.
     */
    public interface LotteryListener {
        void onDrawRequested();
        void onSpinFinished();
    }

    /**
     * Button states; updateButtonBackground gives each its own background, and getValue returns
     * the number stored with it.
     */
    public enum TitleStatus {
        CannotDraw(0),//不能抽奖
        CanDraw(1),//可以抽奖
        Drawed(2);//已经抽奖

        private int value;

        TitleStatus(int value1) {
            value = value1;
        }

        public int getValue() {
            return value;
        }
    }
}
