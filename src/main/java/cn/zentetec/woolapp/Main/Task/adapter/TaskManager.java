/*
 * Coordinates the app's task list. A lazily created singleton fetches the list from the server,
 * holds it in taskData, and tracks per-task cooldowns in progressCache under the key "key_" plus
 * the task id; these cooldowns are reapplied after every reload. Static helpers turn a numeric
 * jumpTo code into an action: starting an activity, hiding a page ad, opening an external link, or
 * playing a reward video whose reward is claimed through TaskApi when the task supports reporting.
 * The static isBusy flag stops a second video from starting until the running one closes.
 * Completion reports come back through the listener registered in the constructor, which starts
 * the matching task's cooldown.
 */
package cn.zentetec.woolapp.Main.Task.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.zentetec.woolapp.APP.AppConstants;
import cn.zentetec.woolapp.Main.ADAbout.WLADActivity;
import cn.zentetec.woolapp.Main.ADAbout.WLADSplashActivity;
import cn.zentetec.woolapp.Main.DailyMark.DailyMarkActivity;
import cn.zentetec.woolapp.Main.Dialog.IconDialog;
import cn.zentetec.woolapp.Main.LuckDraw.LuckDrawActivity;
import cn.zentetec.woolapp.Main.Purchase.Home.PurchaseRecordHomeActivity;
import cn.zentetec.woolapp.Main.Task.InviteCodeActivity;
import cn.zentetec.woolapp.Main.Task.InviteFriendActivity;
import cn.zentetec.woolapp.Main.Task.TaskHigh.TaskHighListActivity;
import cn.zentetec.woolapp.Main.Task.model.TaskList;
import cn.zentetec.woolapp.Main.User.Bind.UserChangePhoneNumActivity;
import cn.zentetec.woolapp.Main.User.Withdraw.WithdrawActivity;
import cn.zentetec.woolapp.Main.Web.WebActivity;
import cn.zentetec.woolapp.MainActivity;
import cn.zentetec.woolapp.Manager.ActivityAdManager;
import cn.zentetec.woolapp.Manager.AdConfigManager;
import cn.zentetec.woolapp.Manager.AppConfig;
import cn.zentetec.woolapp.Manager.NoOpRewardVideo;
import cn.zentetec.woolapp.Manager.RewardVideoManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.Manager.VideoAdManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.AppLauncher;
import cn.zentetec.woolapp.device.EventHub;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.dialog.NewUserDialog;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;
import cn.zentetec.woolapp.ui.ProgressHud;
import cn.zentetec.woolapp.ui.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskManager {

    /**
     * Declared volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a partly constructed instance.
     */
    private static volatile TaskManager instance = null;

    /**
     * Result of loadTasks. onSuccess receives taskData after saved cooldowns have been reapplied.
     * onFailure forwards the network failure arguments unchanged.
     */
    public interface TaskLoadCallback {
        void onSuccess(TaskList taskList);
        void onFailure(JSONObject jsonObject, int code, String message, Exception exception);
    }

    /**
     * Single observer that completeTask notifies after it starts a cooldown, so a screen can
     * redraw the item's countdown.
     */
    public interface TaskDataListener {
        void onTaskDataUpdated(TaskList taskList);
    }

    /**
     * Last parsed task list. It stays null until the first successful load with a non-null
     * response, and each later such load replaces it.
     */
    TaskList taskData;
    /**
     * Passed into each new TaskList when a response is parsed, so a change here only affects lists
     * parsed after setDataSource is called.
     */
    AdConfigManager.AdItem dataSource;
    private TaskDataListener dataListener;

    /**
     * The report listener is registered first and the list is requested straight away without a
     * callback, so the first getInstance call also triggers a network fetch.
     */
    private TaskManager(){
        TaskApi.setListener(new TaskApi.TaskReportListener() {
            @Override
            public void onReportFailure(String taskId) {

            }

            @Override
            public void onReportSuccess(String taskId) {
                // A report for the id held in pendingTaskId only consumes that marker and starts
                // no cooldown; any other id is marked done. Example: pendingTaskId "42" and a
                // report for "42" set the marker to null, and a later report for "42" then goes
                // through markTaskDone.
                if(pendingTaskId != null && !TextUtils.isEmpty(pendingTaskId) &&
                        taskId.contentEquals(pendingTaskId)) {
                    pendingTaskId = null;
                }else{
                    markTaskDone(taskId);
                }
            }
        });

        loadTasks(null);
    }

    /**
     * Double-checked lazy creation: the unsynchronized check avoids locking once the instance
     * exists, and the second check inside the lock stops two threads from both constructing it.
     * The lock object is the UserInfoManager class.
     */
    public static TaskManager getInstance(){
        if(instance == null){
            synchronized (UserInfoManager.class){
                if(instance == null){
                    instance = new TaskManager();
                }
            }
        }

        return instance;
    }

    /**
     * Static guard shared by playRewardAd and playRewardVideo. It is set before a video is
     * requested and cleared in onVideoClose, and playRewardVideo also clears it when loading
     * fails. While it is true, new video requests return silently.
     */
    static boolean isBusy = false;

    /**
     * Set only for splash-ad tasks in startTask, so that the next success report for that id is
     * absorbed instead of starting a cooldown.
     */
    String pendingTaskId = null;
    /**
     * Maps "key_" plus a task id to the remaining cooldown seconds, stored as a decimal string.
     * completeTask treats a positive value as already done, and restoreSavedProgress copies the
     * values back onto freshly parsed items.
     */
    Map<String,String> progressCache = new HashMap<>();

    /**
     * Maps a jumpTo code to the activity that handles it. Codes not listed, such as 7, 8, 11, 12,
     * 21, 22, 31, 1001 and 1002, return null, and startTask treats null as a non-activity action.
     * Example: 17 gives WLADSplashActivity, while 12 gives null and is played as a reward video.
     */
    public static Class getActivityClass(int jumpTo){
        Class clazz = null;
        switch (jumpTo){
            case 1:{
                clazz = InviteFriendActivity.class;
            }break;
            case 2:{
                clazz = InviteCodeActivity.class;
            }break;
            case 4:{
                clazz = DailyMarkActivity.class;
            }break;
            case 9:{
                clazz = WithdrawActivity.class;
            }break;
            case 15:{
                clazz = TaskHighListActivity.class;
            }break;
            case 25:{
                clazz = PurchaseRecordHomeActivity.class;
            }break;
            case 30:{
                clazz = LuckDrawActivity.class;
            }break;
            case 3:
            case 5:
            case 10:{
                clazz = MainActivity.class;
            }break;
            case 13:
            case 14:
            case 20:
            case 23:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:{
                clazz = WLADActivity.class;
            }break;
            case 16:
            case 17:
            case 18:
            case 19:{
                clazz = WLADSplashActivity.class;
            }break;
            case 999:
            case 1000:{
                clazz = WebActivity.class;
            }break;
            case 6:{
                clazz = UserChangePhoneNumActivity.class;
            }break;
        }

        return clazz;
    }

    /**
     * taskEnabled is refreshed from isFirstTaskDone and videoMode from isGiftAvailable after each
     * successful load. showTaskDialog without redirect proceeds only while videoMode is true.
     */
    private boolean taskEnabled = true;
    private boolean videoMode = false;

    /**
     * Only one listener is held, so registering a new one replaces the previous one.
     */
    public void setTaskDataListener(TaskDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Clears the listener only when the same instance is passed, so an old screen removing itself
     * cannot drop a listener registered later by another screen.
     */
    public void removeTaskDataListener(TaskDataListener dataListener) {
        if (this.dataListener == dataListener) {
            this.dataListener = null;
        }
    }

    public TaskList getTaskData() {
        return taskData;
    }

    /**
     * On success with a null body the previous taskData is kept. Cooldowns are restored and the
     * callback fired inside one try, so an exception there is logged and the callback's onSuccess
     * is skipped. The mode flags are then updated in a separate try so they still run. On failure
     * only the callback hears about it.
     */
    public void loadTasks(TaskLoadCallback cb){
        ApiClient.getInstance2().get2(ApiRequest.getTaskList(), new ApiResponseHandler.Callback2() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject != null){
                    taskData = new TaskList(jsonObject, dataSource);
                }

                //解析页面数据
                try {
                    // Cooldowns are restored before the callback so that callers receive items
                    // whose countdowns are already running.
                    applyTaskData(taskData);
                    if(cb != null){
                        cb.onSuccess(taskData);
                    }
                }catch (Exception e){
                    LogUtil.logError(e.getMessage());
                }

                //若是界面开关关闭，则置开关状态
                try{
                    // setTaskEnabled also publishes a refresh event, so every successful load that
                    // reaches this point triggers one.
                    boolean giftAvailable = taskData.isGiftAvailable();
                    setVideoMode(giftAvailable);
                    boolean firstTaskDone = taskData.isFirstTaskDone();
                    setTaskEnabled(firstTaskDone);
                }catch (Exception e){
                    LogUtil.logError(e.getMessage());
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject, int code, String msg, Exception e) {
                if(cb != null){
                    cb.onFailure(jsonObject, code, msg, e);
                }
            }
        });
    }

    /**
     * Only the daily items are touched: cached cooldowns are copied onto them.
     */
    public void applyTaskData(TaskList taskList){
        restoreSavedProgress(taskList.getDailyItems());
    }

    public void setDataSource(AdConfigManager.AdItem dataSource) {
        this.dataSource = dataSource;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public void setPendingTaskId(String pendingTaskId) {
        this.pendingTaskId = pendingTaskId;
    }

    /**
     * Publishes notifRefresh with a null payload on every call, even when the value has not
     * changed.
     */
    public void setTaskEnabled(boolean enabled){
        taskEnabled = enabled;

        EventHub.getInstance().publish(AppConstants.notifRefresh, null);
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public boolean isTaskEnabled() {
        return taskEnabled;
    }

    /**
     * Looks up "key_" plus the id in the current list's reward states. It returns false for an
     * empty id, no loaded list, a missing key, a null value, or any exception during the lookup.
     */
    public boolean isTaskCompleted(String taskId) {
        try {
            if (!TextUtils.isEmpty(taskId) && getTaskData() != null) {
                Map<String, Boolean> rewardStates = getTaskData().getRewardStates();
                String key = "key_" + taskId;
                if (rewardStates != null && rewardStates.containsKey(key)) {
                    Boolean returnBoolean = rewardStates.get(key);
                    if (returnBoolean != null)
                        return returnBoolean;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * A cycle of 0 makes completeTask fall back to the item's own cycle time.
     */
    public void markTaskDone(String id) {
        completeTask(id,0);
    }

    /**
     * The first step checks whether a positive cooldown is already cached for the id and, if so,
     * returns without doing anything. The second step finds the daily TaskItem with a matching
     * numeric id. The third step stores and starts a cooldown of the given cycle, or of the item's
     * cycle when none is given, and notifies the listener.
     */
    public void completeTask(String id, long cycle) {
        if(progressCache == null) progressCache = new HashMap<>();

        String key = "key_" + id;

        //若之前已经完成，则直接返回
        boolean done = false;
        try{
            String cachedCooldown = progressCache.get(key);
            long cooldownSeconds = 0;
            if(cachedCooldown != null && !TextUtils.isEmpty(cachedCooldown)){
                // A cached value that is not numeric, or is outside int range, throws here; the
                // exception is logged and the task is treated as not done.
                cooldownSeconds = Integer.parseInt(cachedCooldown);
            }

            done = (cooldownSeconds > 0);
        }catch (Exception e){
            LogUtil.logError(e.getMessage());
        }

        if(done){
            return;
        }

        // With no loaded list or no daily items, the call does nothing.
        if(getTaskData() != null && !getTaskData().getDailyItems().isEmpty()){
            TaskList.TaskItem taskItem = null;

            try{
                // A non-numeric id throws before the loop runs, leaving taskItem null so the
                // method returns. If several items share the id, the last match in the list wins.
                int taskId = Integer.parseInt(id);

                for (int i = 0,size = getTaskData().getDailyItems().size(); i < size; i++) {
                    try{
                        TaskList.ListItem listItem = (TaskList.ListItem) getTaskData().getDailyItems().get(i);
                        if(listItem instanceof TaskList.TaskItem) {
                            if(((TaskList.TaskItem) listItem).getTaskId() == taskId){
                                taskItem = (TaskList.TaskItem)listItem;
                            }
                        }
                    }catch (Exception e){
                        LogUtil.logError(e.getMessage());
                    }
                }
            }catch (Exception e){
                LogUtil.logError(e.getMessage());
            }

            if(taskItem == null){
                return;
            }

            try{
                // Example: markTaskDone("7") on an item whose cycle time is 300 stores "300" under
                // "key_7", sets the ready state, starts a 300-second cooldown and notifies the
                // listener. If the resulting cycle is 0 or negative, nothing is stored and no
                // listener is called.
                if(cycle <= 0) {
                    cycle = taskItem.getCycleTime();
                }

                if(cycle > 0){
                    progressCache.put(key,""+cycle);
                    taskItem.updateReadyState(cycle);
                    taskItem.startCooldown(cycle);

                    if(dataListener != null){
                        dataListener.onTaskDataUpdated(getTaskData());
                    }
                }
            }catch (Exception e){
                LogUtil.logError(e.getMessage());
            }
        }
    }

    public void updateProgress(TaskList.TaskItem item, long secondsLeft) {
        try{
            String key = "key_" + item.getTaskId();
            // A positive remaining time updates the item and the cache. Zero or a negative value
            // resets the item and removes the key, so a later completeTask for the same id runs
            // again instead of returning early.
            if(secondsLeft > 0){
                item.updateReadyState(secondsLeft);

                progressCache.put(key,""+secondsLeft);
            }else{
                item.updateReadyState(0);

                progressCache.remove(key);
            }
        }catch (Exception e){
            LogUtil.logError(e.getMessage());
        }
    }

    /**
     * Returns early when there are no items or nothing is cached. Each TaskItem with a cached
     * value of at least 1 gets its ready state set and its cooldown restarted from that value.
     * That value is the last one written by completeTask or updateProgress.
     */
    public void restoreSavedProgress(List items) {
        if(items == null || items.isEmpty()){
            return;
        }

        if(this.progressCache == null || progressCache.isEmpty()){
            return;
        }

        for (int i = 0, size = items.size(); i < size; i++) {
            try{
                // An element that is not a ListItem throws a ClassCastException here; it is logged
                // and the loop moves on to the next element.
                TaskList.ListItem listItem = (TaskList.ListItem)items.get(i);

                if(listItem instanceof TaskList.TaskItem) {
                    TaskList.TaskItem item = ((TaskList.TaskItem) listItem);
                    String key = "key_" + item.getTaskId();

                    String cachedCooldown = progressCache.get(key);
                    if(cachedCooldown != null && !TextUtils.isEmpty(cachedCooldown)){
                        long cooldownSeconds = Integer.parseInt(cachedCooldown);
                        if(cooldownSeconds >= 1){
                            item.updateReadyState(cooldownSeconds);
                            item.startCooldown(cooldownSeconds);
                        }
                    }
                }
            }catch (Exception e){
                LogUtil.logError(e.getMessage());
            }
        }
    }

    /**
     * Goes through the non-redirect path, so the dialog is skipped while the user manager is busy
     * or video mode is off.
     */
    public static void openTask(AppCompatActivity activity){
        showTaskDialog(activity, false);
    }

    /**
     * Navigation only: no task id, no reporting, a showTime of 10, not finished, and no callback.
     */
    public static void openTaskOfType(final AppCompatActivity activity, final int jumpTo){
        startTask(activity, jumpTo, null,false, null, null, 10, false, null);
    }

    /**
     * Dispatches on getActivityClass. A null class means codes 7 and 8 close the page ad, codes
     * 11, 12, 21, 22 and 31 play a reward video, and codes 1001 and 1002 open something external;
     * other null codes take no action in this branch. After either branch, every call publishes a
     * tab-selection event, and code 5 also opens the guide dialog.
     */
    public static void startTask(final AppCompatActivity activity, final int jumpTo,
                                 String taskId, boolean needReport, String adId,
                                 String adUrl, int showTime, boolean finish,
                                 ApiResponseHandler.Callback2 cb){
        final Class clsActivity = TaskManager.getActivityClass(jumpTo);
        if(clsActivity == null) {
            if(jumpTo == 7 || jumpTo == 8) {
                //隐藏页面广告
                ActivityAdManager.getInstance().closeAd(activity);
            }else if (jumpTo == 11 || jumpTo == 12 || jumpTo == 21
                    || jumpTo == 22 || jumpTo == 31) {
                //开始聚合视频任务

                playAdVideo(activity, taskId, jumpTo, needReport, cb);
            }else if(1001 == jumpTo) {
                // When AppLauncher reports that the target named by adId can be launched, only a
                // delayed report is scheduled. Otherwise adUrl is opened and no report is made.
                boolean canLaunch = AppLauncher.canLaunch(activity, adId);

                //是否打开广告存放应用
                if (canLaunch) {
                    //一直等到打开页面后，方进行激励回传
                    if (needReport) {
                        // The report is sent after 2000 ms rather than at once, matching the
                        // surrounding comment about waiting until the page has opened.
                        TaskApi.reportTaskDelayed(taskId, cb, 2000);
                    }
                } else {
                    AppLauncher.openLink(activity, adUrl);
                }
            }else  if (1002 == jumpTo) {
                    if (AppLauncher.canOpenLink(activity, adId)) {
                        if (needReport) {
                            TaskApi.reportTaskDelayed(taskId, cb, 2000);
                        }
                    } else {
                        AppLauncher.openLink(activity, adUrl);
                    }
                }
        }else{
            // The web page receives adId as its url and showTime as maxCount, along with the
            // reporting and finished flags.
            if(clsActivity.equals(WebActivity.class)){
                Intent intent = new Intent(activity, clsActivity);
                intent.putExtra("taskId", taskId);
                intent.putExtra("url", adId);
                intent.putExtra("maxCount", showTime);
                intent.putExtra("supportReport", needReport);
                intent.putExtra("isTaskFinish", finish);
                activity.startActivity(intent);
            }else if(clsActivity.equals(PurchaseRecordHomeActivity.class)){
                Intent intent = new Intent(activity, clsActivity);
                intent.putExtra("taskId", taskId);
                intent.putExtra("supportReport", needReport);
                activity.startActivity(intent);
            }else if(clsActivity.equals(WLADActivity.class) ||
                    clsActivity.equals(WLADSplashActivity.class)){
                Intent intent = new Intent(activity, clsActivity);
                intent.putExtra("taskId", taskId);
                intent.putExtra("jumpTo", jumpTo);
                intent.putExtra("supportReport", needReport);

                // Splash tasks record the id as pending, so the constructor's report listener
                // absorbs the next success report for it without starting a cooldown. The intent
                // is also flagged with cycleTask.
                if(clsActivity.equals(WLADSplashActivity.class)){
                    TaskManager.getInstance().setPendingTaskId(taskId);

                    intent.putExtra("cycleTask", true);
                }

                activity.startActivity(intent);
            }else{
                //判断该内容页是否已存在
                if(clsActivity.equals(MainActivity.class)){
                    //本地外层标签页，直接跳转对应的标签页
                    if(!activity.getClass().equals(clsActivity)){
                        // This starts only when the current activity is not already a
                        // MainActivity. CLEAR_TOP brings an existing MainActivity back to the top
                        // and removes the activities above it. markTaskDone still runs afterwards
                        // when no activity is started.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("taskId", taskId);
                        intent.putExtra("supportReport", needReport);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                }else{
                    // Other mapped activities, such as invites, daily mark, withdraw, the task
                    // list, lucky draw and phone change, receive only the task id and the
                    // reporting flag.
                    Intent intent = new Intent(activity, clsActivity);
                    intent.putExtra("taskId", taskId);
                    intent.putExtra("supportReport", needReport);
                    activity.startActivity(intent);
                }

                //一直等到打开页面后，方进行激励回传
                TaskManager.getInstance().markTaskDone(taskId);
            }
        }

        // Published for every code, including those where getTabIndex returns -1, so receivers
        // have to ignore indexes they do not handle.
        int index = getTabIndex(jumpTo);
        Map map = new HashMap();
        map.put("tab",String.valueOf(index));
        EventHub.getInstance().publish(AppConstants.notifSelectTab, map);


        //若为跳转到激励任务
        if(jumpTo == 5){
            // Code 5 first selects tab 1 and then forces the guide dialog, skipping its busy and
            // video-mode checks.
            TaskManager.showTaskDialog(activity, true);
        }
    }

    /**
     * Unpacks an item: the numeric id as a string, url as adId, downloadUrl as adUrl, and a status
     * of 3 as the finished flag.
     */
    public static void startTaskItem(AppCompatActivity activity, TaskList.TaskItem item,
                                     ApiResponseHandler.Callback2 cb){
        startTask(activity, item.getJumpTo(), String.valueOf(item.getTaskId()), item.isSupportReport(),
                item.getUrl(), item.getDownloadUrl(), item.getShowTime(), item.getStatus() == 3,
                cb);
    }

    /**
     * With reporting on, the task is first queried to obtain a receive id, which claimReward needs
     * later. A null response shows a toast and plays nothing, and a query failure is forwarded to
     * cb. Without reporting, the video plays directly with a null receive id.
     */
    private static void playAdVideo(final Activity activity, final String taskId,
                                    final int jumpTo, boolean isSupportReport, final ApiResponseHandler.Callback2 cb){
        try{
            if(isSupportReport){
                //进行任务查询
                TaskApi.queryTask(taskId, new ApiResponseHandler.Callback2() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try{
                            if(json != null){
                                // optString gives an empty string when the field is missing, so
                                // the video still plays with an empty receive id.
                                String receiveId = json.optString("receiveid");
                                playRewardAd(activity, taskId, jumpTo, isSupportReport, receiveId, cb);
                            }else{
                                ToastUtils.showTextToast(activity,"视频加载中，请稍后尝试");
                            }

                        }catch (Exception e){
                            LogUtil.logError(e.getMessage());

                            ToastUtils.showTextToast(activity,"视频加载中，请稍后尝试");
                        }
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject, int code, String msg, Exception e) {
                        if(cb != null){
                            cb.onFailure(jsonObject, code, msg, e);
                        }
                    }
                });
            }else{
                playRewardAd(activity, taskId, jumpTo, isSupportReport, null, cb);
            }
        }catch (Exception e){
            LogUtil.logError("TaskManager.playAdVideo():error");
        }
    }

    private static void playRewardAd(final Activity activity, final String taskId, final int jumpTo,
                                     final boolean isSupportReport, final String receiveId,
                                     final ApiResponseHandler.Callback2 cb){
        // A second request while a video is in progress returns without any message or callback.
        if(isBusy){
            return ;
        }

        isBusy = true;

        String mAdId;
        boolean clickAward = false;
        boolean cacheLoaded = false;
        // jumpTo chooses the ad id and two modes. Codes 11 and 22 show a cached advert, while the
        // others load the ad first. Codes 21, 22 and 31 pay on the first click instead of on
        // close. Example: 22 uses hexIdWLower, plays from cache, and pays on click.
        if(11 == jumpTo){
            mAdId = AppConstants.hexIdWLower;
            cacheLoaded = true;
        }else if(12 == jumpTo){
            mAdId = AppConstants.hexIdXLower;
        }else if(21 == jumpTo){
            mAdId = AppConstants.hexIdXLower;
            clickAward = true;
        }else if(22 == jumpTo){
            mAdId = AppConstants.hexIdWLower;
            cacheLoaded = true;
            clickAward = true;
        }else if(31 == jumpTo){
            mAdId = AppConstants.hexIdYLower;
            clickAward = true;
        }else {
            mAdId = null;
        }

        // These are one-element arrays because the anonymous callbacks can only capture
        // effectively final locals but must update them. rewarded and requesting together stop a
        // second claim while one is in flight or after one has succeeded. For playing and verify,
        // -1 means the SDK has not reported yet.
        final boolean[] rewarded = new boolean[]{false};
        final boolean[] requesting = new boolean[]{false};
        final int[] playing = new int[]{-1};
        final int[] verify = new int[]{-1};
        // The reward type is read once, so a configuration change during playback does not alter
        // how this video is judged.
        final AppConfig.WLRewardType rewardType = AppConfig.getInstance().getRewardType();

        if(cacheLoaded){
            final boolean finalClickAward = clickAward;
            final ProgressHud progress_view = new ProgressHud(activity);
            progress_view.show();

            // Shows an advert that is already cached. The progress indicator is dismissed when
            // playback starts.
            VideoAdManager.showCachedAdvert(mAdId, activity, new VideoAdManager.VideoAdCallback() {
                @Override
                public void onVideoStart() {
                    progress_view.dismiss();
                }

                @Override
                public void onVideoBeClick() {
                    // Click-paid videos claim on the first qualifying click only. The request runs
                    // through TaskApi when reporting is supported; otherwise the reward is simply
                    // marked locally and cb receives a null body.
                    if(finalClickAward &&
                            !rewarded[0] &&
                            !requesting[0]){
                        requesting[0] = true;
                        if(isSupportReport){
                            TaskApi.claimReward(taskId, receiveId, new ApiResponseHandler.Callback2() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    requesting[0] = false;
                                    rewarded[0] = true;
                                    if(cb != null) {
                                        cb.onSuccess(json);
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject jsonObject, int code, String msg, Exception e) {
                                    requesting[0] = false;
                                    if(cb != null){
                                        cb.onFailure(jsonObject, code, msg, e);
                                    }
                                }
                            });
                        }else{
                            //本地变量修改
                            requesting[0] = false;
                            rewarded[0] = true;

                            if(cb != null){
                                cb.onSuccess(null);
                            }
                        }
                    }
                }

                @Override
                public void onVideoClose() {
                    // Cleared on every close, whatever the outcome, so the next task can start a
                    // video.
                    isBusy = false;

                    boolean checkPointGot = false;
                    // In RewardVerify mode a verification result decides if one arrived.
                    // Otherwise, or if none arrived, the play-finish result decides. Example:
                    // RewardVerify, verify still -1 and playing 1 means success; verify 0 means
                    // failure even if playing is 1.
                    if((AppConfig.WLRewardType.RewardVerify == rewardType) && (verify[0] != -1)){
                        checkPointGot = verify[0] == 1;
                    }else{
                        checkPointGot = playing[0] == 1;
                    }

                    if(checkPointGot) {
                        // Only close-paid videos claim here, because click-paid ones were already
                        // handled in onVideoBeClick.
                        if(!finalClickAward) {
                            //需要进行检测
                            if (!rewarded[0] && !requesting[0]) {
                                requesting[0] = true;

                                if (isSupportReport) {
                                    TaskApi.claimReward(taskId, receiveId, new ApiResponseHandler.Callback2() {
                                        @Override
                                        public void onSuccess(JSONObject json) {
                                            requesting[0] = false;
                                            rewarded[0] = true;
                                            if (cb != null) {
                                                cb.onSuccess(json);
                                            }
                                        }

                                        @Override
                                        public void onFailure(JSONObject jsonObject, int code, String msg, Exception e) {
                                            requesting[0] = false;
                                            if (cb != null) {
                                                cb.onFailure(jsonObject, code, msg, e);
                                            }
                                        }
                                    });
                                } else {
                                    //本地变量修改
                                    requesting[0] = false;
                                    rewarded[0] = true;

                                    if(cb != null){
                                        cb.onSuccess(null);
                                    }
                                }
                            }
                        }
                    }else{
                        // The toast also appears for click-paid videos whose playback was not
                        // confirmed, even if their reward was already claimed.
                        ToastUtils.showTextToast(activity,"视频加载中，请稍后尝试");
                    }
                }

                @Override
                public void onVideoPlayFinish(boolean isFinished) {
                    // A value of 1 records full playback and 0 an early stop; onVideoClose reads
                    // this value.
                    playing[0] = isFinished?1:0;
                }

                @Override
                public void onVideoRewardVerify(boolean isVerify) {
                    // Recorded separately from playback so that RewardVerify mode can prefer it in
                    // onVideoClose.
                    verify[0] = isVerify?1:0;
                }
            });
        }else{
            final boolean finalClickAward = clickAward;
            final ProgressHud progress_view = new ProgressHud(activity);
            progress_view.show();

            // Same reward logic as the cached branch, except that the ad is loaded before it is
            // shown.
            VideoAdManager.loadThenShow(mAdId, activity, new VideoAdManager.VideoAdCallback() {
                @Override
                public void onVideoStart() {
                    progress_view.dismiss();
                }

                @Override
                public void onVideoBeClick() {
                    if(finalClickAward &&
                            !rewarded[0] &&
                            !requesting[0]){
                        requesting[0] = true;
                        if(isSupportReport){
                            TaskApi.claimReward(taskId, receiveId, new ApiResponseHandler.Callback2() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    requesting[0] = false;
                                    rewarded[0] = true;
                                    if(cb != null) {
                                        cb.onSuccess(json);
                                    }
                                }

                                @Override
                                public void onFailure(JSONObject jsonObject, int code, String msg, Exception e) {
                                    requesting[0] = false;
                                    if(cb != null){
                                        cb.onFailure(jsonObject, code, msg, e);
                                    }
                                }
                            });
                        }else{
                            //本地变量修改
                            requesting[0] = false;
                            rewarded[0] = true;

                            if(cb != null){
                                cb.onSuccess(null);
                            }
                        }
                    }
                }

                @Override
                public void onVideoClose() {
                    // The busy flag is cleared here, just as in the cached branch, before the
                    // reward decision is made.
                    isBusy = false;

                    boolean playFinish = false;
                    // The same rule as the cached branch: a verification result takes priority in
                    // RewardVerify mode, and otherwise full playback decides.
                    if((AppConfig.WLRewardType.RewardVerify == rewardType) && (verify[0] != -1)){
                        playFinish = verify[0] == 1;
                    }else{
                        playFinish = playing[0] == 1;
                    }

                    // On confirmation, only close-paid videos claim, guarded against double
                    // claims. Unconfirmed playback shows a retry toast.
                    if(playFinish) {
                        //需要进行检测
                        if(!finalClickAward) {
                            //需要进行检测
                            if (!rewarded[0] && !requesting[0]) {
                                requesting[0] = true;

                                if (isSupportReport) {
                                    TaskApi.claimReward(taskId, receiveId, new ApiResponseHandler.Callback2() {
                                        @Override
                                        public void onSuccess(JSONObject json) {
                                            requesting[0] = false;
                                            rewarded[0] = true;
                                            if (cb != null) {
                                                cb.onSuccess(json);
                                            }
                                        }

                                        @Override
                                        public void onFailure(JSONObject jsonObject, int code, String msg, Exception e) {
                                            requesting[0] = false;
                                            if (cb != null) {
                                                cb.onFailure(jsonObject, code, msg, e);
                                            }
                                        }
                                    });
                                } else {
                                    //本地变量修改
                                    requesting[0] = false;
                                    rewarded[0] = true;

                                    if(cb != null){
                                        cb.onSuccess(null);
                                    }
                                }
                            }
                        }
                    }else{
                        ToastUtils.showTextToast(activity,"视频加载中，请稍后重试");
                    }
                }

                @Override
                public void onVideoPlayFinish(boolean isFinished) {
                    playing[0] = isFinished?1:0;
                }

                @Override
                public void onVideoRewardVerify(boolean isVerify) {
                    verify[0] = isVerify?1:0;
                }
            });
        }
    }

    /**
     * 弹出新手任务指导面板
     * */
    public static void showTaskDialog(final AppCompatActivity activity, boolean needRedirect){
        // A null activity returns before any busy flag is touched.
        if(activity == null){
            return;
        }

        // Without redirect, the dialog is skipped while the user manager is busy or while video
        // mode is off. With redirect it is always shown.
        if(!needRedirect){
            if(UserInfoManager.getInstance().isBusy()){
                return;
            }

            if(!TaskManager.getInstance().isVideoMode()){
                return;
            }
        }

        // The user manager's busy flag is set before the dialog appears, so later non-redirect
        // calls return early while it stays set.
        UserInfoManager.getInstance().setBusy(true);

        NewUserDialog.showDialog(activity.getSupportFragmentManager(),(new NewUserDialog.NewUserDialogListener(){

            @Override
            public void onConfirm() {
                // Confirming plays the reward video for item "6"; that id is what queryReward
                // later sends.
                playRewardVideo(activity, "6");
            }

            @Override
            public void onAgreementClick(int type) {
                //跳转协议
                Intent intent = new Intent(activity,WebActivity.class);
                // Type 0 opens the privacy page and type 1 the service page. Any other type starts
                // WebActivity without a url extra.
                if(type == 0) {
                    intent.putExtra("url", AppConstants.privacyUrl);
                }else if (1 == type){
                    intent.putExtra("url", AppConstants.serviceUrl);
                }

                activity.startActivity(intent);
            }
        }));
    }

    /**
     * Tab index for codes that land in MainActivity: 3 and 5 map to 1, and 10 maps to 3. Every
     * other code returns -1.
     */
    public static int getTabIndex(int jumpTo){
        int index;
        switch (jumpTo){
            case 3:
            case 5:{
                index = 1;
            }break;
            case 10: {
                index = 3;
            }break;
            default:{
                index = -1;
            }break;
        }

        return index;
    }

    private static void playRewardVideo(final AppCompatActivity activity, final String itemId){
        if(activity == null){
            return;
        }

        //判断是否正在打开中
        if(isBusy){
            // Shares isBusy with playRewardAd, so this video cannot start while a task video is
            // playing, and the reverse also holds.
            return ;
        }

        isBusy = true;

        // -1 marks a callback that has not fired yet. onVideoClose uses it to choose between the
        // verify result and the playback result.
        final int[] showed = new int[]{-1};
        final int[] rewarded = new int[]{-1};
        final AppConfig.WLRewardType rewardType = AppConfig.getInstance().getRewardType();

        // The user manager is marked busy again here, so it stays busy even when this method is
        // reached without the dialog.
        UserInfoManager.getInstance().setBusy(true);

        final ProgressHud progress_view = new ProgressHud(activity);
        progress_view.show();

        RewardVideoManager.requestVideo(activity, new RewardVideoManager.RewardVideoCallback() {
            @Override
            public void onVideoLoading() {
                ToastUtils.showTextToast(activity,"视频加载中，请稍候...");
            }

            @Override
            public void onVideoLoadResult(boolean isSucc) {
                progress_view.dismiss();

                // A failed load clears isBusy so the user can try again, and shows a failure
                // toast.
                if(!isSucc) {
                    TaskManager.isBusy = false;
                    ToastUtils.showTextToast(activity,"领取失败，请稍后重试");
                }
            }

            @Override
            public void onVideoClick() {
                // The click event is only passed to NoOpRewardVideo.ignoreCallback; clicking
                // grants nothing here.
                NoOpRewardVideo.ignoreCallback(this);
            }

            @Override
            public void onVideoPlayFinish(boolean isFinished) {
                showed[0] = isFinished?1:0;
            }

            @Override
            public void onVideoRewardVerify(boolean isRewarded) {
                rewarded[0] = isRewarded?1:0;
            }

            @Override
            public void onVideoClose() {
                TaskManager.isBusy = false;

                boolean succ = false;
                // Same decision as playRewardAd: a verification result wins in RewardVerify mode,
                // and otherwise full playback is required.
                if((AppConfig.WLRewardType.RewardVerify == rewardType) && (rewarded[0] != -1)){
                    succ = rewarded[0] == 1;
                }else{
                    succ = showed[0] == 1;
                }

                if(succ){
                    // On success the server is asked for the reward for itemId. A null body shows
                    // the failure toast.
                    TaskApi.queryReward(itemId, new ApiResponseHandler.Callback2() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            if(json == null){
                                ToastUtils.showTextToast(activity,"领取失败，请稍后重试");
                                return;
                            }
                            // optLong returns 0 when rewardcoin is missing, so the user's coins
                            // and the coin toast then show an addition of 0.
                            long coinNum = json.optLong("rewardcoin");

                            UserInfoManager.getInstance().addYmCoin(coinNum);

                            ToastUtils.showCoinToast(activity, coinNum);
                        }

                        @Override
                        public void onFailure(JSONObject jsonObject, int code, String msg, Exception e) {
                            // If the reward query fails, an icon dialog explains where to claim
                            // the reward, and its button switches to another tab.
                            IconDialog.showWithClickListener(
                                    activity.getSupportFragmentManager(),
                                    R.mipmap.logo_coin,
                                    "领取失败","请至“做任务-新手任务”中领取",
                                    "去领取",
                                    null,
                                    new IconDialog.ClickListener() {
                                        @Override
                                        public void onButtonClick(int returnCode) {
                                            // Publishes the same notifSelectTab event as
                                            // startTask, with the tab given as the string "2".
                                            Map map = new HashMap();
                                            map.put("tab","2");
                                            EventHub.getInstance().publish(AppConstants.notifSelectTab, map);
                                        }
                                    });
                        }
                    });
                }else{
                    ToastUtils.showTextToast(activity,"领取失败，请稍后重试");
                }
            }
        });
    }
}
