/*
 * Drives RecyclerView drag and swipe through ItemTouchHelper and passes the results to an
 * ItemMoveListener. A long press starts a drag, and swiping is enabled. Grid layouts can drag in
 * four directions and never swipe; other layouts drag vertically and swipe horizontally. A drag
 * between holders of different view types is refused; otherwise both adapter positions go to
 * onItemMove. Holders that implement ItemStateCallback are told when a drag or swipe begins and
 * when the interaction ends.
 */
package cn.zentetec.woolapp.Main.Accounts.Category.Adapter.touch;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener moveListener;

    public TouchHelperCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder
            viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // onChildDraw lowers the alpha during a swipe, so it is restored to full opacity here
        // before the holder's clear state is reported.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof ItemStateCallback) {
            ItemStateCallback itemState = (ItemStateCallback) viewHolder;
            itemState.onClearState();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        final int swipeFlags;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
//Grid布局禁止滑动
            dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT |
                    ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false keeps an item from being dropped among rows of a different view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The listener's boolean result is ignored; true is always returned, so ItemTouchHelper
        // treats the move as done.
        moveListener.onItemMove(source.getAdapterPosition(),
                target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int
            actionState) {
        // Only the start of a drag or swipe is reported here; the return to idle reaches the
        // holder through clearView's onClearState.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemStateCallback) {
                ItemStateCallback callback = (ItemStateCallback) viewHolder;
                callback.onSelectedState();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls linearly with swipe distance. On a 400px-wide row, dX of -100 gives
            // alpha 1 - 100/400 = 0.75, and a full-width swipe reaches 0.
            float alpha = 1 - (Math.abs(dX) / viewHolder.
                    itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The listener gets the holder's current adapter position for the swiped row.
        moveListener.onItemSwiped(viewHolder.getAdapterPosition());
    }
}
