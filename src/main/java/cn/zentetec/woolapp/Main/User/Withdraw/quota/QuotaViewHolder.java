/*
 * Shows a horizontal, scrollable list of withdrawal quota options inside one row of an outer
 * RecyclerView. The constructor builds the inner list and its WithdrawQuotaAdapter. updateData and
 * setItemListener then pass data and the selection callback to that adapter. scrollToPosition
 * measures the visible children and smooth-scrolls so that a target entry near or past either
 * visible edge comes into view.
 */
package cn.zentetec.woolapp.Main.User.Withdraw.quota;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.Main.User.Withdraw.adapter.WithdrawQuotaAdapter;
import cn.zentetec.woolapp.device.LogUtil;

import java.util.List;

public class QuotaViewHolder extends RecyclerView.ViewHolder {

    RecyclerView recyclerView;
    WithdrawQuotaAdapter adapter;

    public QuotaViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * Gives the inner list a horizontal LinearLayoutManager and creates the adapter here, so the
     * adapter exists before updateData or setItemListener can reach it.
     */
    private void initView(View itemView) {
        recyclerView = itemView.findViewById(R.id.ll_wd_quota_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new WithdrawQuotaAdapter();
        //设置Adapter
        recyclerView.setAdapter(adapter);
    }

    /**
     * Works out a horizontal pixel distance from the current layout and smooth-scrolls by it. A
     * position strictly between the first and last visible items leaves the distance at 0. Any
     * exception is only logged.
     */
    public void scrollToPosition(int position) {
        if(recyclerView != null) {
            try {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                // Uses the first attached child's decorated width as the width of every item, so
                // the arithmetic below assumes equal-width items.
                View firstItemView = layoutManager.getChildAt(0);
                if(firstItemView == null) return;
                //获取item的宽度
                int itemWidth = layoutManager.getDecoratedMeasuredWidth(firstItemView);
                //第一个可视view,因为是横向的列表，所以获取最左边的view，左边的坐标值
                int firstItemLeft = layoutManager.getDecoratedLeft(firstItemView);
                //列表宽度
                int rvWidth = recyclerView.getMeasuredWidth();

                //第一个显示出来的item
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                //最后一个显示出来的item
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                int scrollXDistance = 0;
                // Example: itemWidth 200, firstItemLeft -50, first visible 2, target 1 gives
                // -(200*1.5 + 50) = -350, a scroll to the left.
                if (position <= firstItemPosition) {
                    //目标在第一个可见item及其左侧，向左滚动
                    scrollXDistance = (int) -(itemWidth * (firstItemPosition - position + 0.5) + Math.abs(firstItemLeft % itemWidth));
                } else if (position >= lastItemPosition) {
                    //目标在最后一个可见item及其右侧，向右滚动
                    int absLeft = (rvWidth - firstItemLeft) % itemWidth;
                    // Example: rvWidth 1000, firstItemLeft -50, itemWidth 200 gives absLeft 1050 %
                    // 200 = 50. With last visible 6 and target 7, this gives 200 - 50 + 1.5*200 =
                    // 450 to the right.
                    int moveItemCount = position - lastItemPosition;
                    scrollXDistance = (int) (itemWidth - absLeft + (moveItemCount + 0.5) * itemWidth);
                }
                recyclerView.smoothScrollBy(scrollXDistance, 0);

            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }
    }

    public void setItemListener(WithdrawQuotaAdapter.OnQuotaSelectedListener listener) {
        adapter.setListener(listener);
    }

    /**
     * cashType is passed to the adapter unchanged together with the raw list.
     */
    public void updateData(List data, int cashType) {
        adapter.setData(data, cashType);
    }
}
