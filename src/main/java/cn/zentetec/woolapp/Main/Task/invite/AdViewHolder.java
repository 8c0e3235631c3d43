/*
 * Holds the ad image cell of the invite list and forwards taps on that image to an optional
 * AdClickListener. Taps do nothing until setListener supplies one, and bind leaves the view as
 * inflated.
 */
package cn.zentetec.woolapp.Main.Task.invite;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Task.adapter.InviteAdapter.InviteItem;
import cn.zentetec.woolapp.R;

public class AdViewHolder extends RecyclerView.ViewHolder {

    ImageView adImage;
    /**
     * Read at tap time, so a listener set after construction still receives clicks.
     */
    private AdClickListener listener;


    public AdViewHolder(View itemView) {
        super(itemView);
        adImage = itemView.findViewById(R.id.ll_if_ad_img);
        adImage.setOnClickListener(v -> {
            if (listener != null)
                listener.onClick();
        });
    }

    public void bind(InviteItem item) {

    }

    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    public interface AdClickListener{
        void onClick();
    }
}
