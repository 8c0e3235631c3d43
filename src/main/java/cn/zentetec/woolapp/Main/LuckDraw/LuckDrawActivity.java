/*
 * Runs the lucky-draw screen: it loads the draw info and task list from the server into a
 * RecyclerView adapter, runs a draw when the adapter asks, and shows a dialog or toast for each
 * server result code. The adapter calls back through AdapterListener. The draw result is stored in
 * prizeResult and then read by onDrawRequested to build the reward dialog. Task rewards are
 * claimed per row, and each successful claim, dialog close or resume reloads the info. Scrolling
 * goes through scrollToPosition, which uses pendingScroll and pendingPosition to finish a scroll
 * to a row that starts off-screen.
 */
package cn.zentetec.woolapp.Main.LuckDraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Main.Common.Activity.WLBaseActivity;
import cn.zentetec.woolapp.Main.Dialog.AlertDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.CoinDialogFragment;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.LuckDraw.Model.LuckDrawInfo;
import cn.zentetec.woolapp.Main.LuckDraw.Model.LuckDrawResult;
import cn.zentetec.woolapp.Main.LuckDraw.adapter.LuckDrawAdapter;
import cn.zentetec.woolapp.Main.Task.adapter.TaskManager;
import cn.zentetec.woolapp.Main.Task.model.TaskList;
import cn.zentetec.woolapp.Main.User.Bind.UserAccountBindActivity;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;
import cn.zentetec.woolapp.util.TextUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LuckDrawActivity extends WLBaseActivity {

    RecyclerView recyclerView;

    LuckDrawAdapter adapter;

    LuckDrawInfo drawInfo;

    /**
     * Set only by handleDrawResult and cleared to null on every non-success path; onDrawRequested
     * reads it, so a draw must have finished first.
     */
    LuckDrawResult prizeResult;

    /**
     * A second alignment step owed after a smooth scroll to an off-screen row; the scroll listener
     * consumes it on the next scroll-state change.
     */
    boolean pendingScroll;
    int pendingPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luckdraw);

        initRecyclerView();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter runs a timer that must be stopped here; adapter is always set in onCreate,
        // so it is not null at this point.
        adapter.stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the screen refreshes after returning from the bind screen or
        // from a started task.
        reloadDrawInfo();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.aa_ld_listView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());

        recyclerView.setLayoutManager(layoutManager);

        adapter = new LuckDrawAdapter();
        adapter.setListener(new LuckDrawAdapter.AdapterListener() {

            @Override
            public void onDrawRequested() {
                String num = "";
                String unit = "";

                // Type 1 shows the amount as a plain count with the wool unit. Type 2 treats the
                // amount as fen and formats it through TextUtil.formatYuan with 元 appended. Any
                // other type, including the 0 a missing field gives, shows no dialog.
                if (1 == prizeResult.getType()) {
                    num = "" + prizeResult.getAmount();
                    unit = "羊毛";
                } else if (2 == prizeResult.getType()) {
                    int fen = prizeResult.getAmount();
                    String yuan = TextUtil.formatYuan(fen);
                    num = yuan + "元";
                    unit = "现金";
                } else {
                    return;
                }

                CoinDialogFragment.showCoin(getSupportFragmentManager(), R.mipmap.dialog_icon_success_luckdraw,
                    "恭喜获得奖励", num, unit, "确定", false,
                    new LuckDrawDialogListener(() -> {
                        onAgree();
                    }));
            }

            // Called when the reward dialog is confirmed: it refreshes the draw state and returns
            // the list to the top row.
            public void onAgree() {
                reloadDrawInfo();
                scrollToPositionSafely(0);
            }

            @Override
            public void onTaskClicked(TaskList.TaskItem task) {
                // Only a successful task start triggers a reload; failures are ignored here.
                TaskManager.startTaskItem(LuckDrawActivity.this, task, new ApiResponseHandler.Callback2() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        reloadDrawInfo();
                    }

                    @Override
                    public void onFailure(JSONObject json, int err_code, String err_message, Exception e) {

                    }
                });
            }

            @Override
            public void onTaskClickedAt(TaskList.TaskItem task, int position) {
                // The position is the adapter row, so the claim result can be applied to that
                // exact row after the request returns.
                claimTaskReward(String.valueOf(task.getTaskId()), position);
            }

            @Override
            public void onDrawResult(boolean success) {
                // On success the list scrolls to the top before the draw request is sent;
                // otherwise it scrolls to row 1.
                if (success) {
                    scrollToPositionSafely(0);
                    requestDraw();
                } else {
                    scrollToPositionSafely(1);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The flag is cleared before scrolling, so a single pending request is replayed at
                // most once; by now the target row is on screen and takes the in-view branch.
                if (pendingScroll) {
                    pendingScroll = false;
                    scrollToPosition(pendingPosition);
                }
            }
        });
    }

    /**
     * Maps the outcome onto handleDrawResult's codes: success passes 200, failure passes the
     * server's error code with whatever JSON came back.
     */
    private void requestDraw() {
        ApiClient.getInstance2().get2(ApiRequest.luckDraw(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                handleDrawResult(json, 200);
            }

            @Override
            public void onFailure(JSONObject json, int err_code, String err_message, Exception e) {
                handleDrawResult(json, err_code);
            }
        });
    }

    /**
     * 200 stores the new result and hands it to the adapter. 5001, 5002 and 5003 each clear the
     * result and open a different dialog. Any other code, or an exception thrown while handling,
     * clears the result and shows a generic failure toast.
     */
    private void handleDrawResult(JSONObject json, int err_code) {
        try {
            if (200 == err_code) {
                prizeResult = new LuckDrawResult(json);
                adapter.setResult(prizeResult);
            } else if (5001 == err_code) {
                // 风险用户
                adapter.setResult(null);
                prizeResult = null;
                // Closing this dialog reloads the draw info without scrolling.
                IconDialog.showWithClickListener(
                    getSupportFragmentManager(),
                    R.mipmap.dialog_icon_failure,
                    "抽奖失败",
                    "系统检测到当前账号存在风险或作弊行为，暂时无法提现",
                    "确定", "",
                    dialog -> {
                        reloadDrawInfo();
                    });

            } else if(5002 == err_code) {
                adapter.setResult(null);
                prizeResult = null;
                // Submitting opens UserAccountBindActivity; the reload happens later through
                // onResume when the user comes back.
                AlertDialogFragment.showAlert(
                    getSupportFragmentManager(),
                    "需要先绑定可提现的微信\n才能抽奖",
                    "",
                    "取消",
                    "去绑定",
                    new AlertDialogFragment.AlertActionListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onSubmit() {
                            Intent it = new Intent(LuckDrawActivity.this, UserAccountBindActivity.class);
                            startActivity(it);
                        }
                    });

            } else if (5003 == err_code) {
                adapter.setResult(null);
                prizeResult = null;
                IconDialog.showWithClickListener(
                    getSupportFragmentManager(),
                    R.mipmap.dialog_icon_failure,
                    "今日任务未完成",
                    "请刷新页面后再试",
                    "确定", "",
                    dialog -> {
                        // Passing true makes the reload scroll to row 1 once the new info is in
                        // the adapter.
                        loadDrawInfo(true);
                    });
            } else {
                ToastUtils.showTextToast(this, "抽奖失败，请稍后再试");
                adapter.setResult(null);
                prizeResult = null;
            }
        } catch (Exception e) {
            adapter.setResult(null);
            ToastUtils.showTextToast(this, "抽奖失败，请稍后再试");
            prizeResult = null;
        }
    }

    /**
     * isTask chooses whether a successful load also scrolls to row 1. A null success body is
     * dropped silently. Saved task progress is restored into the new task list before the adapter
     * sees it.
     */
    private void loadDrawInfo(boolean isTask) {
        ApiClient.getInstance2().get2(ApiRequest.getDrawInfo(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) return;

                try {
                    drawInfo = new LuckDrawInfo(json);
                    TaskManager.getInstance().restoreSavedProgress(drawInfo.getTaskList());

                    adapter.setInfo(drawInfo);
                    if (isTask) {
                        scrollToPositionSafely(1);
                    }
                } catch (Exception e) {
                    ToastUtils.showTextToast(LuckDrawActivity.this, "请求数据失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(JSONObject json, int err_code, String err_message, Exception e) {
                ToastUtils.showTextToast(LuckDrawActivity.this, err_message);
            }
        });
    }

    private void reloadDrawInfo() {
        loadDrawInfo(false);
    }

    /**
     * Brings a row to the top of the list in one of three ways. A row at or above the first
     * visible row uses smoothScrollToPosition. A visible row is scrolled by its own top offset;
     * for example, with rows 2–6 shown and a target of 4, the child at index 4−2=2 is used. A row
     * below the screen is first scrolled into view, then finished through pendingScroll.
     */
    private void scrollToPosition(final int position) {
        if (null == recyclerView) return;
        if (position < 0) return;

        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) return;

            View firstView = layoutManager.getChildAt(0);
            // No laid-out children means there is nothing to measure against, so the call does
            // nothing.
            if (firstView == null) return;

            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            if (position <= firstPosition) {
                recyclerView.smoothScrollToPosition(position);
            } else if (position <= lastVisibleItemPosition) {
                int view_position = (position - firstPosition);
                // Child indices count from the first visible row, not from adapter position 0, so
                // the offset is subtracted.
                View view = recyclerView.getChildAt(view_position);
                int top = view.getTop();
                recyclerView.smoothScrollBy(0, top);
            } else {
                recyclerView.smoothScrollToPosition(position);
                // smoothScrollToPosition only brings the row into view, so the position is kept
                // for the scroll listener to align to the top afterwards.
                pendingScroll = true;
                pendingPosition = position;
            }
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }

    /**
     * Shows a progress HUD while the reward request runs and dismisses it on every path. Success
     * updates the row, adds the coins to the user, shows a coin toast and reloads the info.
     */
    protected void claimTaskReward(String taskid, int position) {
        ProgressHud progressHud = new ProgressHud(this);
        progressHud.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("taskid", taskid);
        ApiClient.getInstance2().get2(ApiRequest.receiveTaskReward(params), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject json) {
                // The do/while(false) is a block that break can leave: a null body or any
                // exception falls through to the shared failure toast, and only the full success
                // path returns early.
                do {
                    if (null == json) break;
                    try {

                        // Applied before the coin amount is read, so an exception here means no
                        // coins are added for this response.
                        adapter.applyJsonResult(json, position);

                        // A missing rewardcoin field reads as 0, which is then added and shown as
                        // is.
                        long giveCoin = json.optLong("rewardcoin");

                        UserInfoManager.getInstance().addYmCoin(giveCoin);
                        ToastUtils.showCoinToast(LuckDrawActivity.this, giveCoin);

                        reloadDrawInfo();
                        progressHud.dismiss();
                        return;
                    } catch (Exception e) {
                    }
                } while (false);

                ToastUtils.showTextToast(LuckDrawActivity.this, "领取奖励失败");
                progressHud.dismiss();
            }

            @Override
            public void onFailure(JSONObject json, int errno, String errmsg, Exception exception) {
                ToastUtils.showTextToast(LuckDrawActivity.this, errmsg);
                progressHud.dismiss();
            }
        });
    }

    /**
     * Wraps scrollToPosition in a second try so callers never see an exception from scrolling.
     */
    public void scrollToPositionSafely(int position) {
        try {
            scrollToPosition(position);
        } catch (Exception e) {
            LogUtil.logError(e.toString());
        }
    }
}
