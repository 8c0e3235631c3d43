/*
 * Turns taps on four category cells of the account-book home header into a numeric type and passes
 * it to an optional listener. The constructor wires all four cells to this holder, and onClick
 * maps the tapped cell's id to a value from 1 to 4 before forwarding it.
 */
package cn.zentetec.woolapp.Main.Accounts.Home.View;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.R;

/**
 * 账簿首页-账目分类盒子
 */
public class AccCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    //事件
    private OnCategoryClickListener listener;

    public AccCategoryHolder(@NonNull View itemView) {
        super(itemView);
        itemView.findViewById(R.id.ll_ac_hm_ct1).setOnClickListener(this);
        itemView.findViewById(R.id.ll_ac_hm_ct2).setOnClickListener(this);
        itemView.findViewById(R.id.ll_ac_hm_ct3).setOnClickListener(this);
        itemView.findViewById(R.id.ll_ac_hm_ct4).setOnClickListener(this);
    }
    public void setListener(OnCategoryClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Stays 0 if the tapped view is none of the four cells, so a listener can receive 0 as
        // well as 1 to 4.
        int type = 0;
        if (view.getId() == R.id.ll_ac_hm_ct1) {
            type = 1;
        } else if (view.getId() == R.id.ll_ac_hm_ct2) {
            type = 2;
        } else if (view.getId() == R.id.ll_ac_hm_ct3) {
            type = 3;
        } else if (view.getId() == R.id.ll_ac_hm_ct4) {
            type = 4;
        }
        // With no listener set, the tap is dropped.
        if (listener != null) {
            listener.onCategorySelected(type);
        }
    }
    /**
     * 分类选项点击监听
     */
    public interface OnCategoryClickListener {
        /**
         * 分类选项被选中
         *
         * @param type 选项
         */
        void onCategorySelected(int type);
    }
}
