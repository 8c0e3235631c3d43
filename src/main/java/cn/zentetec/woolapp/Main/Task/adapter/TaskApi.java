/*
 * Reports task completions to the server and records which tasks have already been reported for
 * each user. A report is a chain of requests: queryTask asks for a receive id, claimAfterQuery
 * passes that id (when present) to claimReward, and claimReward sends the report and passes the
 * result to the caller's callback and then to the shared static listener. queryReward adds a
 * reward request once the report succeeds. reportIfAllowed adds guards in front of the chain and
 * records success in a per-user flag map kept in PersistentCache.
 */
package cn.zentetec.woolapp.Main.Task.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.zentetec.woolapp.Manager.ActivityAdManager;
import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.api.ApiRequest;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.device.PersistentCache;
import cn.zentetec.woolapp.net.ApiClient;
import cn.zentetec.woolapp.net.ApiResponseHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskApi {

    /**
     * A single static listener serves all reports, and setListener replaces any earlier one. Only
     * claimReward notifies it, so a failed receive-id query never reaches it.
     */
    private static TaskReportListener listener;//上报回调

    /**
     * Maps "key_<userId>_<taskId>" to "1" and is persisted under "Task_Cache_Key". isReported
     * reloads it from PersistentCache on every call, and saveReport writes it back.
     */
    private static HashMap cache;

    public static void setListener(TaskReportListener listener) {
        TaskApi.listener = listener;
    }

    public static void reportTask(CharSequence taskId) {
        claimAfterQuery(taskId, null);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one. The delay is in milliseconds.
     */
    public static void reportTaskDelayed(CharSequence taskId, ApiResponseHandler.Callback callback, long delayed) {
        Handler handler = new Handler();
        handler.postDelayed(() -> claimAfterQuery(taskId, callback), delayed);
    }

    static void markTaskReported(String taskId) {
        saveReport(taskId);
    }

    /**
     * Adds the flag to whatever map the static field holds. In reportIfAllowed, isReported has
     * already reloaded that map from the store, so the stored entries are written back with the
     * new one. If the field is still null, a fresh empty map is saved. Failures are only logged.
     */
    private static void saveReport(String taskId) {
        try {
            if (cache == null) {
                cache = new HashMap();
            }
            // same per-user key that isReported() looks up
            String key = "key_" + UserInfoManager.getInstance().getUserId() + "_" + taskId;
            cache.put(key, "1");
            PersistentCache.getInstance().put("Task_Cache_Key", cache);
            PersistentCache.getInstance().save();
        } catch (Exception e) {
            LogUtil.logError("TaskApiReport.saveReport():error");
        }
    }

    /**
     * On success the caller's callback receives the reward request's response, not the report's. A
     * query failure or a report failure is passed through unchanged.
     */
    public static void queryReward(CharSequence taskId, ApiResponseHandler.Callback callback) {
        claimAfterQuery(taskId, new ApiResponseHandler.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                HashMap params = new HashMap();
                params.put("taskid", taskId.toString());
                ApiClient.getInstance().request(ApiRequest.receiveTaskReward(params), callback);
            }

            @Override
            public void onFailure(JSONObject jsonObject, int code, String msg, Exception exception) {
                if (callback != null) {
                    callback.onFailure(jsonObject, code, msg, exception);
                }
            }
        });
    }

    /**
     * When "receiveid" is missing, optString returns an empty string, and claimReward then leaves
     * the id out. A null response or any exception still sends the report, just without a receive
     * id.
     */
    public static void claimAfterQuery(CharSequence taskId, ApiResponseHandler.Callback callback) {
        queryTask(taskId.toString(), new ApiResponseHandler.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String receiveId = null;
                    if (jsonObject != null) {
                        receiveId = jsonObject.optString("receiveid");
                        claimReward(taskId, receiveId, callback);
                    } else {
                        claimReward(taskId, receiveId, callback);
                    }
                } catch (Exception e) {
                    LogUtil.logError(e.getMessage());
                    claimReward(taskId, null, callback);
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject, int code, String msg, Exception exception) {
                if (callback != null) {
                    callback.onFailure(jsonObject, code, msg, exception);
                }
            }
        });
    }

    /**
     * The caller's callback runs first and the listener second, for both success and failure.
     */
    public static void claimReward(CharSequence taskId, String receiveId, ApiResponseHandler.Callback callback) {
        HashMap params = new HashMap();
        params.put("taskid", taskId.toString());
        if (!TextUtils.isEmpty(receiveId)) {
            params.put("receiveid", receiveId);
        }

        ApiClient.getInstance().request(ApiRequest.taskReport(params), new ApiResponseHandler.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
                if (listener != null) {
                    listener.onReportSuccess(taskId.toString());
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject, int code, String msg, Exception exception) {
                if (callback != null) {
                    callback.onFailure(jsonObject, code, msg, exception);
                }
                if (listener != null) {
                    listener.onReportFailure(taskId.toString());
                }
            }
        });
    }

    public static void queryTask(String taskId, ApiResponseHandler.Callback callback) {
        HashMap params = new HashMap();
        params.put("taskid", taskId);

        ApiClient.getInstance().request(ApiRequest.getTaskReceiveId(params), callback);
    }

    /**
     * Reports task "8" only when ActivityAdManager's isSecondShown is true for this context.
     * reportTaskNine does the same for task "9" using isFirstShown.
     */
    public static void reportTaskEight(Context context, ApiResponseHandler.Callback callback) {
        if (!ActivityAdManager.getInstance().isSecondShown(context)) {
            return;
        }

        reportIfAllowed("8", callback);
    }

    public static void reportTaskNine(Context context, ApiResponseHandler.Callback callback) {

        if (!ActivityAdManager.getInstance().isFirstShown(context)) {
            return;
        }

        reportIfAllowed("9", callback);
    }

    /**
     * Reports only tasks that TaskManager marks completed and that are not yet flagged for the
     * current user. The flag is saved only after a successful report, so a failed report is tried
     * again on the next call.
     */
    private static void reportIfAllowed(String taskId, ApiResponseHandler.Callback callback) {
        if (!TaskManager.getInstance().isTaskCompleted(taskId)) {
            return;
        }

        if (isReported(taskId)) {
            return;
        }

        claimAfterQuery(taskId, new ApiResponseHandler.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                markTaskReported(taskId);
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject, int code, String msg, Exception exception) {
                if (callback != null) {
                    callback.onFailure(jsonObject, code, msg, exception);
                }
            }
        });
    }

    /**
     * Returns true only when the stored value for this user and task contains "1". Any exception,
     * such as a failed cast of the stored object, yields false, which counts as not reported.
     */
    private static boolean isReported(String taskId) {
        boolean rs = false;
        try {
            cache = (HashMap) PersistentCache.getInstance().get("Task_Cache_Key");
            if (cache == null) {
                cache = new HashMap();
            }
            String key = "key_" + UserInfoManager.getInstance().getUserId() + "_" + taskId;
            if (cache.containsKey(key)) {
                String strFlag = (String) cache.get(key);
                if (strFlag != null && !TextUtils.isEmpty(strFlag)) {
                    rs = strFlag.contains("1");
                }
            }

        } catch (Exception e) {
            ;
        }
        return rs;
    }

    public interface TaskReportListener {
        void onReportFailure(String taskId);

        void onReportSuccess(String taskId);
    }
}
