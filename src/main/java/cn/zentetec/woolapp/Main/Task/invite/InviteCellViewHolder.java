/*
 * Shows one invited friend in the invite list. bindViews looks up the child views once from the
 * constructor, and bind fills them from an InviteFriendItem. The item's own position value, not
 * the adapter position, picks the row background and decides whether the divider shows. The
 * Context passed in serves both Glide image loading and drawable lookup.
 */
package cn.zentetec.woolapp.Main.Task.invite;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Task.adapter.InviteAdapter.InviteFriendItem;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.image.transform.CircleCropTransformation;

public class InviteCellViewHolder extends RecyclerView.ViewHolder {

    Context context;
    ConstraintLayout contentLayout;
    ImageView iconView, lineView;
    InviteFriendItem item;
    TextView nickNameView, valueView;

    public InviteCellViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        contentLayout = view.findViewById(R.id.ll_if_cell_content);
        iconView = view.findViewById(R.id.ll_if_cell_icon);
        nickNameView = view.findViewById(R.id.ll_if_cell_text_nike_name);
        valueView = view.findViewById(R.id.ll_if_cell_text_value);
        lineView = view.findViewById(R.id.ll_if_cell_line);
    }

    /**
     * Position 0 gets the top-rounded shape and position 1 the bottom-rounded one; any other value
     * uses the corner_6 shape.
     */
    public void setBackgroundByPosition (int position) {
        if (position == 0) {
            contentLayout.setBackground(context.getDrawable(R.drawable.shape_invite_friend_background_top));
        } else if (1 == position) {
            contentLayout.setBackground(context.getDrawable(R.drawable.shape_invite_friend_background_bottom));
        } else {
            contentLayout.setBackground(context.getDrawable(R.drawable.shape_background_corner_6));
        }
    }

    public void bind(InviteFriendItem item) {
        this.item = item;
        // If a call in this block throws, the avatar is reset to the default head image, and the
        // text views set after the failing call keep their previous text.
        try {
            com.bumptech.glide.Glide.with(context)
                    .load(item.getIconUrl())
                    .transform(new CircleCropTransformation())
                    .placeholder(R.mipmap.my_userhead_img)
                    .into(iconView);
            nickNameView.setText(this.item.getNickname());
            valueView.setText("已贡献奖励：" + this.item.getYmcoin()+ "");
        } catch (Exception e) {
            iconView.setImageResource(R.mipmap.my_userhead_img);
        }

        setBackgroundByPosition(this.item.getPosition());
        // Position 1 is treated as the last row, so only its divider is removed.
        setLineHidden(this.item.getPosition() == 1);

    }

    public void setLineHidden(boolean isHidden) {
        lineView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }
}
