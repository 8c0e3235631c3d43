/*
 * Callback that receives the view holder on which an action happened.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemActionCallback {
    void onItemAction(RecyclerView.ViewHolder viewHolder);
}
