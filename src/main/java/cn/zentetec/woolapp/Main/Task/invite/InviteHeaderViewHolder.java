/*
 * Drives the header of the invite screen. setInfo copies an InviteData into the code, count,
 * reward and yesterday text views, and enables claiming only when there is a reward to claim.
 * Button taps go to an optional InviteHeaderListener; the copy button first puts the invite code
 * on the clipboard and shows a toast, then calls onInviteClick. toggleBanner folds and unfolds a
 * second banner by animating its height between 1 pixel and a height worked out from its width on
 * first use. setInfo should run before the copy or claim buttons are tapped, since their handlers
 * read info.
 */
package cn.zentetec.woolapp.Main.Task.invite;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Task.adapter.InviteAdapter.InviteData;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.system.PermissionUtils;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import pl.droidsonroids.gif.GifImageView;

public class InviteHeaderViewHolder extends RecyclerView.ViewHolder {


    InviteData info;
    Button bannerButton, claimButton;
    FrameLayout bannerLayout;
    ImageView bannerImageView;
    TextView inviteCodeView, value1View, value2View, value3View, yesterdayView;
    GifImageView inviteButton;
    Context context;
    ValueAnimator animator;
    /**
     * True while the second banner is unfolded; it starts false, so the first toggle expands it.
     */
    boolean expanded;
    /**
     * Zero until the first toggle, which computes it from the measured banner width and caches it.
     */
    int expandedHeight;

    private InviteHeaderListener listener;

    public InviteHeaderViewHolder(View view) {
        super(view);
        context = view.getContext();
        bindViews(view);
        bindListeners(view);
        expanded = false;
    }

    private void bindListeners(View view) {
        view.findViewById(R.id.ll_if_btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = InviteHeaderViewHolder.this.info.getInviteCode();
                PermissionUtils.copyToClipboard(context, code);
                ToastUtils.showTextToast(context, "邀请码复制成功");

                if (InviteHeaderViewHolder.this.listener != null) {
                    InviteHeaderViewHolder.this.listener.onInviteClick();
                }
            }
        });

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InviteHeaderViewHolder.this.listener != null) {
                    // Sends the reward amount from the latest setInfo; setInfo enables this button
                    // only when that amount is above zero.
                    InviteHeaderViewHolder.this.listener.onClaimClick(info.getRewardCoin());
                }
            }
        });

        bannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteHeaderViewHolder.this.toggleBanner();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InviteHeaderViewHolder.this.listener != null) {
                    InviteHeaderViewHolder.this.listener.onInviteClick();
                }
            }
        });
    }

    private void bindViews(View view) {
        inviteCodeView = view.findViewById(R.id.ll_if_text_invite_code);
        value1View = view.findViewById(R.id.ll_if_text_value1);
        value2View = view.findViewById(R.id.ll_if_text_value2);
        value3View = view.findViewById(R.id.ll_if_text_value3);
        yesterdayView = view.findViewById(R.id.ll_if_text_total_yesterday);
        claimButton = view.findViewById(R.id.ll_if_btn_get);
        bannerButton = view.findViewById(R.id.ll_if_banner_1_btn);
        bannerLayout = view.findViewById(R.id.ll_if_banner_2);
        bannerImageView = view.findViewById(R.id.ll_if_bannerimage_2);
        inviteButton = view.findViewById(R.id.ll_if_button_invite);
    }

    private void toggleBanner(){
        // Computed on first toggle because the width is known only after layout; a 680 px wide
        // banner gives 680 * 94 / 340 = 188 px, and integer division drops any fraction.
        if (expandedHeight == 0) {
            int w = bannerLayout.getMeasuredWidth();
            // 横幅图片按 340:94 的宽高比计算展开高度
            expandedHeight = w * 94 / 340;
            // Gives the image its full height up front, independent of the container height that
            // the animator changes.
            bannerImageView.setLayoutParams(new FrameLayout.LayoutParams(w, expandedHeight));
        }


        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerLayout.getLayoutParams();

        if (expanded) {
            animator = ValueAnimator.ofInt(expandedHeight, 1);
            // The target height is written before the animation starts; the update listener then
            // overwrites it every frame and ends on the same value.
            layoutParams.height = 1;
            bannerButton.setText("");
        } else {
            animator = ValueAnimator.ofInt( 1, expandedHeight);
            layoutParams.height = expandedHeight;
            bannerButton.setText("");
        }
        // Flipped before the animation runs, so the flag describes the target state rather than
        // the current height.
        expanded = !expanded;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the live layout params and requests
                // layout so the parent measures the banner again.
                int h = (Integer)animation.getAnimatedValue();
                bannerLayout.getLayoutParams().height = h;
                bannerLayout.requestLayout();
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    public void setInfo(InviteData info) {
        this.info = info;
        try {
            inviteCodeView.setText("我的邀请码：" + info.getInviteCode());
            value1View.setText(info.getInviteCount() + "");
            value2View.setText(TextUtil.formatCount(info.getProducedReward()) + "");
            value3View.setText(TextUtil.formatCount(info.getRemainReward()) + "");
            yesterdayView.setText(info.getRewardCoin() + "");
            claimButton.setEnabled(info.getRewardCoin() > 0);
        } catch (Exception e) {
            Log.e("View-inviteFriendHeader", "setInfo");
        }
    }

    public void setListener(InviteHeaderListener listener) {
        this.listener = listener;
    }

    public interface InviteHeaderListener {
        void onClaimClick(long value);
        void onInviteClick();
    }
}
