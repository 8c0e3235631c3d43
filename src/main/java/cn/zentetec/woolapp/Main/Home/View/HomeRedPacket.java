/*
 * A home-screen red-packet widget driven by an integer passed to setState. Depending on that value
 * it shows a claim button, shows a waiting layout with an animated background and a time label, or
 * hides itself. Clicks on the claim button are forwarded to the registered
 * OnClickGetRedPacketListener.
 */
package cn.zentetec.woolapp.Main.Home.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;

// 首页 红包
public class HomeRedPacket extends RelativeLayout{

    public interface OnClickGetRedPacketListener{
        void onGetRedPacketClick(View view);
    }

    private RelativeLayout readyLayout;
    private ImageView readyBackground;
    private TextView readyTime;
    private Button getButton;

    /**
     * The last value passed to setState. It stays 0 until setState is called, and getState returns
     * it even when that value hid the widget.
     */
    private int state;

    private OnClickGetRedPacketListener clickListener;
    public HomeRedPacket(Context context) {
        this(context, null);
    }

    public HomeRedPacket(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public HomeRedPacket(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the layout with this view as the parent before bindViews looks up the children.
        View.inflate(context, R.layout.list_item_home_redpacket, this);

        bindViews();
    }

    private void bindViews(){
        readyLayout = (RelativeLayout)findViewById(R.id.ly_hm_re_ready);
        readyBackground = (ImageView)findViewById(R.id.ly_hm_re_ready_background);
        readyTime = (TextView)findViewById(R.id.ly_hm_re_ready_time);

        getButton = (Button)findViewById(R.id.ly_hm_re_get);
        getButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    // The listener always receives null rather than the clicked view.
                    clickListener.onGetRedPacketClick(null);
                }
            }
        });
    }

    public int getState() {
        return state;
    }

    public void setOnClickGetRedPacketListener(OnClickGetRedPacketListener listener){
        this.clickListener = listener;
    }

    /**
     * Sets the time label inside the waiting layout, which is visible only in state 2.
     */
    public void setRedPacketTime(String time){
        readyTime.setText(time);
    }

    public void setState(int state) {
        this.state = state;
        // 3: get button shown, 2: ready layout with animation shown, other: hidden
        if(this.state == 3){
            setVisibility(VISIBLE);
            getButton.setVisibility(VISIBLE);
            readyLayout.setVisibility(GONE);
        }else if(this.state == 2){
            setVisibility(VISIBLE);
            getButton.setVisibility(GONE);
            readyLayout.setVisibility(VISIBLE);

            // The background drawable must be an AnimationDrawable or the cast throws. The
            // animation is started on every call with state 2.
            AnimationDrawable anim = (AnimationDrawable)readyBackground.getDrawable();
            anim.start();
        }else{
            setVisibility(GONE);
        }
    }
}
