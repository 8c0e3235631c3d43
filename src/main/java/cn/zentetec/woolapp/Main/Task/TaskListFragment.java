/*
 * Shows the task list in a pull-to-refresh RecyclerView and claims rewards for single items.
 * loadTasks fetches the list through TaskManager, hands it to the adapter, scrolls to any
 * requested task and passes the list's flags back to TaskManager. The same list can also arrive
 * through a TaskDataListener, which is registered once with the view and removed in onDestroy. A
 * target set by setRequestedPosition is used once on the next list that arrives. scrollToPosition
 * handles a target above the screen, on the screen or below it, and the last case is finished by
 * the scroll listener once scrolling stops.
 */
package cn.zentetec.woolapp.Main.Task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Task.adapter.TaskAdapter;
import cn.zentetec.woolapp.Main.Task.adapter.TaskApi;
import cn.zentetec.woolapp.Main.Task.adapter.TaskManager;
import cn.zentetec.woolapp.Main.Task.model.TaskList;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskListFragment extends Fragment {

    RecyclerView recyclerView;
    TaskAdapter adapter;
    RefreshLayout refreshLayout;
    View rootView;

    /**
     * The stored value is passed to findPositionByTaskId, so it is matched against task ids, and
     * the matching row is what gets scrolled to.
     */
    private int requestedPosition = -1;  // 跳转请求标记，-1表示无请求
    private int scrollTargetPosition;    // 滚动到指定的位置
    private boolean pendingScroll;       // 是否需要在滚动停止后再次定位
    /**
     * Kept so that onDestroy removes the same instance it registered.
     */
    private TaskManager.TaskDataListener taskDataListener;

    /**
     * Runs on every resume. Ad "ad022" becomes TaskManager's data source only while its show flag
     * is above 0; otherwise the source is set to null.
     */
    private void loadAdInfo() {
        try {
            AdConfigManager.AdItem adItem = AdConfigManager.getInstance().findAd("ad022");
            if (adItem != null && adItem.getIsShow() > 0) {
                TaskManager.getInstance().setDataSource(adItem);
            } else {
                // The cast gives the null argument the AdItem parameter type.
                TaskManager.getInstance().setDataSource(((AdConfigManager.AdItem) null));
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    private void bindViews(View parent) {
        // SmartRefreshLayout
        refreshLayout = (RefreshLayout) parent.findViewById(R.id.ff_tk_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // A pull reloads the list, and both callbacks of loadTasks end the refresh
                // animation.
                loadTasks();
            }
        });

        // RecyclerView
        recyclerView = parent.findViewById(R.id.ff_tk_recyclerview);

        // LayoutManager
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // Adapter
        adapter = new TaskAdapter();
        adapter.setListener(new TaskAdapter.TaskListener() {

            @Override
            public void onInviteClick(TaskList.TaskSummaryHeader header) {
                // The header's count is passed on as the task type to open.
                TaskManager.openTaskOfType((AppCompatActivity) getActivity(), header.getCount());
            }

            @Override
            public void onTaskClick(TaskList.TaskItem task) {
                TaskManager.startTaskItem((AppCompatActivity) getActivity(), task, new ApiResponseHandler.Callback2() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // After a task has started, the list is reloaded so that it shows the
                        // task's new state.
                        loadTasks();
                    }

                    @Override
                    public void onFailure(JSONObject errorObject, int errCode, String msg, Exception e) {

                    }
                });
            }

            @Override
            public void onTaskClickAt(TaskList.TaskItem task, int index) {
                // The adapter index is passed along so that the reply can update that one row in
                // place.
                claimReward(String.valueOf(task.getTaskId()), index);
            }
        });

        recyclerView.setAdapter(adapter);

        // OnScrollListener（支持定位）
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once a far jump's scroll has stopped, the target is retried, which by then
                // should fall in the visible branch. The flag is cleared first so the retry's own
                // scroll cannot retry again.
                if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pendingScroll = false;
                    scrollToPosition(scrollTargetPosition);
                }
            }
        });
    }

    /**
     * Sends both reports with null callbacks, and skips them while the fragment is hidden.
     */
    private void refreshOverlays() {

        if (isHidden()) { return; }

        TaskApi.reportTaskEight(getContext(), null);
        TaskApi.reportTaskNine(getContext(), null);
    }

    private void loadTasks() {
        TaskManager.getInstance().loadTasks(new TaskManager.TaskLoadCallback() {
            @Override
            public void onSuccess(TaskList taskList) {
                try {
                    if (taskList != null) {
                        adapter.setTaskData(taskList);

                        // Runs after the adapter has the new data, so the requested task's row
                        // exists before the scroll is tried.
                        scrollToRequested(taskList);

                        // The list's flags are copied back into TaskManager's shared state on each
                        // successful load.
                        TaskManager.getInstance().setTaskEnabled(taskList.isFirstTaskDone());

                        // 更新是否有效
                        TaskManager.getInstance().setVideoMode(taskList.isGiftAvailable());

                    } else {
                        ToastUtils.showTextToast(getContext(), "任务列表获取失败");
                    }
                } catch (Exception e) {
                    LogUtil.logError(e.toString());
                    ToastUtils.showTextToast(getContext(), "任务列表获取失败");
                }

                // This runs after every onSuccess outcome, including a null list and a caught
                // exception, as the onFailure path does too.
                refreshLayout.finishRefresh(100);
            }

            @Override
            public void onFailure(JSONObject errorObject, int errCode, String msg, Exception e) {
                ToastUtils.showTextToast(getContext(), msg);

                refreshLayout.finishRefresh(100);
            }
        });

        // Fires right after the request is sent, without waiting for the list.
        refreshOverlays();
    }

    /**
     * 滚动到指定任务位置（支持跨屏）
     */
    private void scrollToPosition(int position) {
        // A negative position, such as when no task matched, is ignored.
        if (recyclerView == null || position < 0) { return; }
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no child laid out there are no visible positions to compare against, so nothing
            // happens.
            if (layoutManager == null || layoutManager.getChildAt(0) == null) { return; }

            int curPos = layoutManager.findFirstVisibleItemPosition();
            int endPos = layoutManager.findLastVisibleItemPosition();

            // A target at or above the first visible row, including a first row that is partly
            // hidden, is simply smooth-scrolled into view.
            if (position <= curPos) {
                // 在可见区域之上，直接平滑滚动
                recyclerView.smoothScrollToPosition(position);

            } else if (position <= endPos) {

                // 已显示，滚动到有效位置
                int relativePos = position - curPos;
                // Child views are indexed from the first visible row. For example, with row 3
                // first and target 5, child 2 is used; if its top is at 240 px, scrolling by 240
                // moves it to the top.
                View child = recyclerView.getChildAt(relativePos);
                int top = child.getTop();

                recyclerView.smoothScrollBy(0, top);

            } else  {
                // 未显示，先平滑滚动，滚动停止后再次定位
                recyclerView.smoothScrollToPosition(position);
                // smoothScrollToPosition only brings a far row into view. The flag and target let
                // the idle callback run this method again so that the row gets aligned to the top
                // by the visible branch.
                pendingScroll = true;
                scrollTargetPosition = position;
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    /**
     * 当任务列表加载完成后调用
     */
    public void scrollToRequested(TaskList taskList) {
        try {
            int position = taskList.findPositionByTaskId(requestedPosition);
            // Cleared before scrolling so that each request is used once, even if the lookup or
            // the scroll fails.
            requestedPosition = -1;

            scrollToPosition(position);

        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    /**
     * Claims the reward for one task behind a progress HUD that is dismissed on every outcome.
     */
    protected void claimReward(String taskId, final int position) {
        ProgressHud hud = new ProgressHud(getActivity());
        hud.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("taskid", taskId);

        ApiClient.getInstance2().get2(ApiRequest.receiveTaskReward(map), new ApiResponseHandler.Callback2() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    if (jsonObject != null) {
                        adapter.updateTask(jsonObject, position);

                        // optLong gives 0 when "rewardcoin" is missing, so the wallet is then
                        // increased by 0 and the coin toast shows 0.
                        long reward = jsonObject.optLong("rewardcoin");

                        // 钱包+
                        UserInfoManager.getInstance().addYmCoin(reward);

                        // 显示奖励
                        ToastUtils.showCoinToast(getContext(), reward);

                    } else {
                        ToastUtils.showTextToast(getContext(), "领取奖励失败");
                    }
                } catch (Exception e) {
                    ToastUtils.showTextToast(getContext(), "领取奖励失败");
                }

                hud.dismiss();
            }

            @Override
            public void onFailure(JSONObject errorObject, int errCode, String msg, Exception e) {
                ToastUtils.showTextToast(getContext(), msg);
                hud.dismiss();
            }
        });
    }

    /**
     * 设置外部请求跳转的目标，列表加载后定位
     */
    public void setRequestedPosition(int position) {
        // Only stored here; it takes effect on the next loadTasks result or pushed data update.
        this.requestedPosition = position;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is built once per fragment instance. Later calls return the cached view without
        // binding, loading or registering again.
        if (rootView == null) {

            View view = inflater.inflate(R.layout.fragment_task, container, false);
            rootView = view;

            bindViews(view);

            loadTasks();

            taskDataListener = new TaskManager.TaskDataListener() {
                @Override
                public void onTaskDataUpdated(final TaskList data) {
                    // Pushed updates are dropped while the fragment is hidden; showing it again
                    // calls loadTasks anyway.
                    if (adapter != null && !isHidden()) {
                        adapter.setTaskData(data);

                        // 检查并滚到指定位置
                        scrollToRequested(data);
                    }
                }
            };
            TaskManager.getInstance().setTaskDataListener(taskDataListener);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A newer fragment may have registered already; only this fragment's own listener goes.
        TaskManager.getInstance().removeTaskDataListener(taskDataListener);

        adapter.stopRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Each time the fragment is shown again, the list is reloaded, which also sends the
        // overlay reports.
        if (!hidden) { loadTasks(); }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshOverlays();

        // The ad source is refreshed on every resume, not only when the view is first made.
        loadAdInfo();
    }
}
