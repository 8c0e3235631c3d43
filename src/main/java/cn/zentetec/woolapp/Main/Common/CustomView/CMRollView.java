/*
 * Cycles a list of title-and-items entries through a ViewSwitcher, sliding each in from below.
 * setupDataList copies the entries and calls showNextItem, which fills the hidden child with the
 * current entry and switches to it. It then schedules itself again through RollHandler after
 * delayTime milliseconds. Each call clears pending messages first, so restarting never stacks two
 * cycles, and RollHandler holds the view only through a weak reference.
 */
package cn.zentetec.woolapp.Main.Common.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CMRollView extends ViewSwitcher {

    /**
     * Owned list; setupDataList replaces its contents rather than the list itself.
     */
    private List<RollItem> rollItems;
    private RollHandler handler;
    /**
     * Highlight color passed to TextUtil.buildClickableText; starts as the colorTaskNum resource.
     */
    int frogColor;
    /**
     * Index of the entry to show next; kept across setupDataList calls and wrapped to 0 when it
     * passes the end.
     */
    private int currentIndex = 0;
    /**
     * Milliseconds between entries.
     */
    private int delayTime = 2000;
    /**
     * When true, a single entry is re-shown every delayTime; when false, a single entry is shown
     * once and the cycle stops.
     */
    private boolean oneRoll = false;
    TextView titleView;
    Context context;

    public CMRollView(Context context) {
        super(context);
        init(context);
    }

    public CMRollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        frogColor = ColorUtil.getColor2(getContext(), R.color.colorTaskNum);
        rollItems = new ArrayList<>();
        handler = new RollHandler(this);
        setInAnimation(context, R.anim.push_up_in);
        setOutAnimation(context, R.anim.push_up_out);
        // The factory must be set before any entry is shown, because setupItemData takes its
        // TextView from getNextView().
        setupFactory();
    }

    /**
     * One entry: a title plus the item strings that TextUtil.buildClickableText combines with the
     * highlight color.
     */
    public static class RollItem {
        String title;
        List<String> items;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setItems(List<String> items1) {
            items = items1;
        }

        public List<String> getItems() {
            return items;
        }
    }

    /**
     * Delivers the delayed message that advances to the next entry; if the view has already been
     * collected, the message is dropped.
     */
    private static class RollHandler extends Handler {

        private WeakReference weakReference;

        public RollHandler(CMRollView homeRollView) {
            weakReference = new WeakReference(homeRollView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                CMRollView homeRollView = (CMRollView) weakReference.get();
                if (homeRollView != null) {
                    homeRollView.showNextItem();
                }
            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }
    }

    /**
     * With three entries the order shown is 0, 1, 2, 0, and so on: the index is wrapped before it
     * is read and incremented after, and each call queues one message.
     */
    private void showNextItem() {

        if (rollItems.size() <= 0) {
            return;
        }

        if (currentIndex >= rollItems.size()) {
            currentIndex = 0;
        }

        // Clears any queued advance so that a call from setupDataList during a pending cycle
        // leaves only the message queued below.
        handler.removeCallbacksAndMessages(null);

        RollItem rollItem = rollItems.get(currentIndex);
        setupItemData(rollItem);

        // 未设置单条循环且只有一条数据时不循环
        if (!oneRoll && 1 == rollItems.size()) {
            return;
        }

        currentIndex++;
        handler.sendEmptyMessageDelayed(0, delayTime);
    }

    /**
     * Writes into the hidden child; showNext then plays the in and out animations to bring it
     * forward.
     */
    private void setupItemData(RollItem rollItem) {
        titleView = getNextView().findViewById(R.id.ll_hm_roll_title);
        titleView.setText(buildSpannable(rollItem.getTitle(), rollItem.getItems(), getFrogColor()));
        showNext();
    }

    /**
     * If building the text throws, an empty spannable is shown instead of failing the switch.
     */
    protected SpannableStringBuilder buildSpannable(String title, List<String> items, int frogCoolor) {
        SpannableStringBuilder builder;
        try {
            builder = TextUtil.buildClickableText(title, items, frogCoolor);
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
            builder = TextUtil.buildSpannableText("", (List<String>) null);
        }
        return builder;
    }

    /**
     * Inflated with no parent, hence the lint suppression; ViewSwitcher attaches each view the
     * factory returns.
     */
    @SuppressLint("InflateParams")
    protected void setupFactory() {
        // 设置ViewSwitcher的factory
        setFactory(() -> LayoutInflater.from(context).inflate(R.layout.list_item_home_roll, null));
    }

    /**
     * Shows the current entry at once and starts the timed cycle.
     */
    public void startRoll() {
        showNextItem();
    }

    /**
     * Takes effect from the next scheduled message; one already queued keeps its old delay.
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setFrogColor(int frogColor) {
        this.frogColor = frogColor;
    }

    public int getFrogColor() {
        return this.frogColor;
    }

    public void setOneRoll(boolean oneRoll) {
        this.oneRoll = oneRoll;
    }

    /**
     * Null or empty input is ignored, and the current entries keep cycling.
     */
    public void setupDataList(List<RollItem> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        try {
            rollItems.clear();
            rollItems.addAll(dataList);
            startRoll();
        } catch (Exception e) {
            LogUtil.logError(e.getMessage());
        }

    }
}
