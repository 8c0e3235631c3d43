/*
 * Shows up to four red-packet tasks as a row of four slots, each with an icon, progress bar, coin
 * label, reward text and a claim button, plus a summary line. setupData stores the list, resets
 * the slots and fills them from right to left: with n the list size capped at 4, slot 4 takes the
 * item at index n-1, and slots 3, 2 and 1 take n-2, n-3 and n-4 where those exist. It then picks
 * one task for the summary line, which setupValueData writes. A click on a claim button goes
 * through onItemClick, which maps the slot back to the same list index and passes that task's id
 * to the registered HomeProgressListener.
 */
package cn.zentetec.woolapp.Main.Home.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.redpacket.RedPacketTaskInfo;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class HomeProgressView extends ConstraintLayout {
    ImageView icon1, icon2, icon3, icon4;
    ImageView coinIcon;
    TextView valueText;
    ProgressBar progress1, progress2, progress3, progress4;
    LinearLayout coinLayout1, coinLayout2, coinLayout3, coinLayout4;
    TextView text1, text2, text3, text4;
    GifImageView button1, button2, button3, button4;
    /**
     * The last list passed to setupData, held by reference. onItemClick reads it, so a click
     * before setupData runs throws inside the try and is only logged.
     */
    List<RedPacketTaskInfo.RedTask> dataList;

    public interface HomeProgressListener {
        void onItemClick(int taskId);
    }

    private HomeProgressListener homeProgressListener;

    public void setHomeProgressListener(HomeProgressListener listener) {
        this.homeProgressListener = listener;
    }

    public HomeProgressView(Context context) {
        this(context, null);
    }

    public HomeProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public HomeProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Returns the slots to the one-item layout. Only slot 4's icon, progress bar, coin label and
     * text stay visible, and every claim button is hidden until updateItemView shows one for a
     * finished, unclaimed task.
     */
    private void resetViews() {
        icon1.setVisibility(INVISIBLE);
        icon2.setVisibility(INVISIBLE);
        icon3.setVisibility(INVISIBLE);
        icon4.setVisibility(VISIBLE);
        progress1.setVisibility(GONE);
        progress2.setVisibility(GONE);
        progress3.setVisibility(GONE);
        progress4.setVisibility(VISIBLE);
        coinLayout1.setVisibility(GONE);
        coinLayout2.setVisibility(GONE);
        coinLayout3.setVisibility(GONE);
        coinLayout4.setVisibility(VISIBLE);
        text1.setVisibility(GONE);
        text2.setVisibility(GONE);
        text3.setVisibility(GONE);
        text4.setVisibility(VISIBLE);
        button1.setVisibility(GONE);
        button2.setVisibility(GONE);
        button3.setVisibility(GONE);
        button4.setVisibility(GONE);
    }

    /**
     * Inflates the layout into this view first. findViews must run before bindClickListeners and
     * resetViews, because both use the views it finds.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.view_home_progress, this);
        findViews();
        bindClickListeners();
        resetViews();
    }

    /**
     * Fills the bar with the share of the pending reward already earned: (pendingReward -
     * remainRedNum) / pendingReward as a percentage. For example, pending 10 and remaining 3 gives
     * 70, and a position above 0 adds 4 more points, giving 74, capped at 100. A task with nothing
     * remaining shows 100.
     */
    private void updateProgress(RedPacketTaskInfo.RedTask task, ProgressBar progressBar, int position) {
        try {
            if (task == null) {
                return;
            }
            int progress = 100;
            if (task.getRemainRedNum() > 0) {
                progress = (int) Math.max(
                        ((task.getPendingReward() * 1.0 - task.getRemainRedNum() * 1.0) / (task.getPendingReward() * 1.0)) * 100, 0);
                progress = Math.min(position > 0 ? progress + 4 : progress, 100);
            }
            progressBar.setProgress(progress);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Styles one slot for its task. While red packets remain, the reward shows in the task color
     * with the normal coin icon. A finished, unclaimed task also shows its claim button. A
     * finished, claimed task turns gray, gets the alternate coin icon and has no button. Returns
     * whether red packets remain, which setupData uses to choose the summary task; any exception
     * returns false.
     */
    private boolean updateItemView(RedPacketTaskInfo.RedTask task, TextView textView, ImageView iconView, GifImageView button) {
        try {
            textView.setText(task.getYmReward() + "");
            int textColor;
            if (task.getRemainRedNum() < 1) {
                if (!task.isReceived()) {
                    iconView.setBackgroundResource(R.mipmap.task_list_coin);
                    button.setVisibility(VISIBLE);
                    textColor = getResources().getColor(R.color.colorTaskNum);
                } else {
                    iconView.setBackgroundResource(R.mipmap.task_list_coin_02);
                    button.setVisibility(GONE);
                    textColor = getResources().getColor(R.color.colorHomeProgressTextGray);
                }
            } else {
                iconView.setBackgroundResource(R.mipmap.task_list_coin);
                button.setVisibility(GONE);
                textColor = getResources().getColor(R.color.colorTaskNum);
            }
            textView.setTextColor(textColor);
            return task.getRemainRedNum() > 0;
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
        return false;
    }

    private void bindClickListeners() {
        // The buttons pass reversed indexes so onItemClick can subtract them from the capped size.
        // button4 passes 1 and resolves to index n-1, which is slot 4's item; button1 passes 4 and
        // resolves to index n-4.
        button1.setOnClickListener(v -> onItemClick(4));
        button2.setOnClickListener(v -> onItemClick(3));
        button3.setOnClickListener(v -> onItemClick(2));
        button4.setOnClickListener(v -> onItemClick(1));
    }

    private void findViews() {
        valueText = findViewById(R.id.ff_hm_pg_value);
        coinIcon = findViewById(R.id.ff_hm_pg_coin);
        icon1 = findViewById(R.id.ff_hm_pg_icon1);
        icon2 = findViewById(R.id.ff_hm_pg_icon2);
        icon3 = findViewById(R.id.ff_hm_pg_icon3);
        icon4 = findViewById(R.id.ff_hm_pg_icon4);
        progress1 = findViewById(R.id.ff_hm_pg_progress1);
        progress2 = findViewById(R.id.ff_hm_pg_progress2);
        progress3 = findViewById(R.id.ff_hm_pg_progress3);
        progress4 = findViewById(R.id.ff_hm_pg_progress4);
        coinLayout1 = findViewById(R.id.ff_hm_pg_coin1);
        coinLayout2 = findViewById(R.id.ff_hm_pg_coin2);
        coinLayout3 = findViewById(R.id.ff_hm_pg_coin3);
        coinLayout4 = findViewById(R.id.ff_hm_pg_coin4);
        text1 = findViewById(R.id.ff_hm_pg_text1);
        text2 = findViewById(R.id.ff_hm_pg_text2);
        text3 = findViewById(R.id.ff_hm_pg_text3);
        text4 = findViewById(R.id.ff_hm_pg_text4);
        button1 = findViewById(R.id.ff_hm_pg_btn1);
        button2 = findViewById(R.id.ff_hm_pg_btn2);
        button3 = findViewById(R.id.ff_hm_pg_btn3);
        button4 = findViewById(R.id.ff_hm_pg_btn4);
    }

    /**
     * With no task, or none remaining, shows the all-collected message and hides the coin icon.
     * Otherwise it builds the "collect N more to get R" sentence with the count and the reward
     * highlighted in the task color. Any failure falls back to the all-collected message.
     */
    private void setupValueData(RedPacketTaskInfo.RedTask task) {
        try {
            if (task == null || 0 == task.getRemainRedNum()) {
                valueText.setText("恭喜！今日红包已全部领取");
                coinIcon.setVisibility(GONE);
            } else {
                String redNumText = task.getRemainRedNum() + "";
                String rewardText = task.getYmReward() + "";
                String fullText = "再领取" + redNumText + "个红包可获得" + rewardText;
                List<String> textsToHighlight = new ArrayList<>();
                textsToHighlight.add(redNumText);
                textsToHighlight.add(rewardText);
                int textColor = getResources().getColor(R.color.colorTaskNum);

                SpannableStringBuilder spannableString = TextUtil.buildClickableText(fullText, textsToHighlight, textColor);
                valueText.setText(spannableString);
                coinIcon.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
            valueText.setText("恭喜！今日红包已全部领取");
            coinIcon.setVisibility(GONE);
        }
    }

    /**
     * Converts a slot index to a list index as min(size, 4) minus index. For example, with 3
     * tasks, button3 passes 2 and gives index 1, while button1 passes 4 and gives -1, which the
     * range check drops. Nothing is reported when no listener is set.
     */
    public void onItemClick(int index) {
        try {
            if (homeProgressListener != null) {
                int size = dataList.size();
                size = dataList.size() > 4 ? 4 : size;
                int dataIndex = size - index;
                if (dataIndex >= 0 && dataIndex < dataList.size()) {
                    RedPacketTaskInfo.RedTask task = dataList.get(dataIndex);
                    homeProgressListener.onItemClick((int) task.getTaskId());
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * A null or empty list hides the whole view. Otherwise the view is shown again and reset, so
     * slots left visible by a longer earlier list are hidden before the new ones are made visible.
     */
    public void setupData(List<RedPacketTaskInfo.RedTask> list) {
        try {
            this.dataList = list;
            if (this.dataList == null || this.dataList.size() < 1) {
                setVisibility(GONE);
                return;
            }
            int size = this.dataList.size();
            size = this.dataList.size() > 4 ? 4 : size;
            setVisibility(VISIBLE);
            resetViews();

            // Starts as the slot 4 task. Each later slot whose task still has red packets replaces
            // it, and slot 1 is checked last. The summary therefore ends on the lowest-index shown
            // task with packets remaining, or on the slot 4 task if none have any.
            RedPacketTaskInfo.RedTask t = null;    // task need to notify user
            if (this.dataList.size() > 0) {
                t = this.dataList.get(size - 1);
                updateItemView(t, text4, icon4, button4);
                updateProgress(t, progress4, size - 1);
            }
            // The checks use the full list size, but the indexes use the capped size, so a list
            // longer than four shows only its first four items.
            if (this.dataList.size() > 1) {
                progress3.setVisibility(VISIBLE);
                icon3.setVisibility(VISIBLE);
                coinLayout3.setVisibility(VISIBLE);
                text3.setVisibility(VISIBLE);
                RedPacketTaskInfo.RedTask tmp = this.dataList.get(size - 2);
                updateProgress(tmp, progress3, size - 2);
                if (updateItemView(tmp, text3, icon3, button3)) {
                    t = tmp;
                }
            }
            if (this.dataList.size() > 2) {
                progress2.setVisibility(VISIBLE);
                icon2.setVisibility(VISIBLE);
                coinLayout2.setVisibility(VISIBLE);
                text2.setVisibility(VISIBLE);
                RedPacketTaskInfo.RedTask tmp = this.dataList.get(size - 3);
                updateProgress(tmp, progress2, size - 3);
                if (updateItemView(tmp, text2, icon2, button2)) {
                    t = tmp;
                }
            }
            if (this.dataList.size() > 3) {
                progress1.setVisibility(VISIBLE);
                icon1.setVisibility(VISIBLE);
                coinLayout1.setVisibility(VISIBLE);
                text1.setVisibility(VISIBLE);
                RedPacketTaskInfo.RedTask tmp = this.dataList.get(size - 4);
                updateProgress(tmp, progress1, size - 4);
                if (updateItemView(tmp, text1, icon1, button1)) {
                    t = tmp;
                }
            }

            setupValueData(t);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
            // Any failure while filling the slots hides the whole view instead of leaving a
            // half-filled row.
            setVisibility(GONE);
        }
    }
}
