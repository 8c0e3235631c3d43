/*
 * Wraps an invite-list row view unchanged; bind accepts an item but alters nothing, so the row
 * keeps its inflated layout.
 */
package cn.zentetec.woolapp.Main.Task.invite;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Task.adapter.InviteAdapter.InviteItem;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View view) {
        super(view);
    }

    public void bind(InviteItem item) {

    }
}
