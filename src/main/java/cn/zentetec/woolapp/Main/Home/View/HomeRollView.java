/*
 * Rotates winner messages in a ViewSwitcher, showing one line at a time with a push-up animation.
 * setupDataList copies the items and starts the cycle. showNextItem writes the current item into
 * the hidden child, switches to it, and schedules itself again through RollHandler after
 * delayTime. The handler holds the view only through a weak reference, so a pending message does
 * nothing once the view has been collected. A single item is shown once and not repeated unless
 * oneRoll is set.
 */
package cn.zentetec.woolapp.Main.Home.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.redpacket.RedPacketTaskInfo;
import cn.zentetec.woolapp.util.ColorUtil;
import cn.zentetec.woolapp.util.TextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// 首页 轮播view
public class HomeRollView extends ViewSwitcher{


    private RollHandler handler;
    private List<RedPacketTaskInfo.WinnerItem> items;
    /**
     * The index of the next item to show. showNextItem wraps it back to 0 when it runs past the
     * end.
     */
    private int currentIndex = 0;
    // 轮播中每条消息显示间隔 2000ms
    private int delayTime = 2000;
    /**
     * When true, a one-item list keeps re-showing its item every delayTime instead of stopping
     * after the first display.
     */
    private boolean oneRoll = false;
    Context context;
    TextView titleView;

    private static class RollHandler extends Handler{
        private WeakReference viewRef ;

        public RollHandler(HomeRollView view) {
            super();
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                HomeRollView view = (HomeRollView)viewRef.get();
                if(view != null){
                    view.showNextItem();
                }
            }catch (Exception e){
                LogUtil.logError(e.toString());
            }

        }
    }

    public HomeRollView(Context context) {
        super(context);
        init(context);
    }

    public HomeRollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Masks the name to its first character, three asterisks and its last character, so "alice"
     * becomes "a***e". The amount is parsed as a long, formatted by TextUtil.formatYuan and
     * followed by the yuan character. Both parts are highlighted in the task color. An empty or
     * null name, or a non-numeric amount, throws and yields empty text.
     */
    private SpannableStringBuilder buildRollText(String username, String value){
        try{
            String userText = TextUtil.repeat("*", 3);
            String importantText = username.substring(0, 1) + userText;
            if(!TextUtils.isEmpty(username)){
                String tmp = username.substring(username.length() - 1, username.length());
                importantText += tmp;
            }

            String amountText = TextUtil.formatYuan(Long.parseLong(value)) + "元";

            String fullText =  "恭喜 "+ importantText + " 成功领取 " + amountText;
            List<String> texts = new ArrayList<>();
            texts.add(importantText);
            texts.add(amountText);
            return TextUtil.buildClickableText(fullText, texts, ColorUtil.getColor2(getContext(), R.color.colorTaskNum));
        }catch (Exception e){
            LogUtil.logError(e.toString());
        }
        return TextUtil.buildSpannableText("",  (List<String>)null);
    }

    private void init(Context context){
        this.context = context;
        items = new ArrayList<>();
        // The handler takes the looper of the thread that constructs this view, so showNextItem
        // runs on that thread.
        handler = new RollHandler(this);
        // 设置切换时的动画
        setInAnimation(context, R.anim.push_up_in);
        setOutAnimation(context, R.anim.push_up_out);
        // 设置ViewFactory，用于创建利用ViewSwitcher来切换内容的具体View
        setupFactory();
    }

    private void setupFactory() {
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                // ViewSwitcher calls this to create its two children, each inflated from the roll
                // item layout.
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_home_roll, null);
                return view;
            }
        });
    }

    private void showNextItem() {
        if(items.size() <= 0){
            return;
        }
        // The list can be replaced with a shorter one, so the index is wrapped here before it is
        // used.
        if(currentIndex >= items.size()){
            currentIndex = 0;
        }
        // remove all old messages
        handler.removeCallbacksAndMessages(null);
        // show next
        RedPacketTaskInfo.WinnerItem item = items.get(currentIndex);
        setupItemData(item);
        // should not roll anymore
        if(!oneRoll && 1 == items.size()){
            return;
        }
        // prepare next roll text
        currentIndex++;
        // send message delayed
        handler.sendEmptyMessageDelayed(0, delayTime);
    }

    private void setupItemData(RedPacketTaskInfo.WinnerItem item){
        // getNextView returns the child that is currently hidden, so the text is written before
        // showNext animates that child in.
        titleView = (TextView) getNextView().findViewById(R.id.ll_hm_roll_title);
        titleView.setText(buildRollText(item.getNickname(), item.getAmount()));

        showNext();
    }

    public void roll(){
        showNextItem();
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setOneRoll(boolean oneRoll) {
        this.oneRoll = oneRoll;
    }

    /**
     * A null or empty list is ignored and the previous items keep rolling. Otherwise the items are
     * copied and rolling restarts at once from the current index, which wraps if it is now past
     * the end.
     */
    public void setupDataList(List<RedPacketTaskInfo.WinnerItem> items) {
        try{
            if(items == null || items.size() == 0){
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            roll();
        }catch (Exception e){
            LogUtil.logError(e.toString());
        }
    }
}
