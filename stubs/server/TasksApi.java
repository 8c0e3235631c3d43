package server;

import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task area calls of the stand-in server: the task list and its rewards and reports, high tasks,
 * invites and the home red packet. State in {@link TasksState}.
 */
final class TasksApi {

    static void register(Routes routes) {
        routes.on("getTaskList", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            JSONArray novice = new JSONArray();
            JSONArray daily = new JSONArray();
            for (TasksState.Task task : t.tasks.values()) {
                (task.novice ? novice : daily).put(t.taskJson(user, task));
            }
            long left = user.noviceEndat - s.now();
            return new JSONObject().put("novice_remain_day", left > 0 ? (left + 86399) / 86400 : 0)
                    .put("novicetask", novice).put("dailytask", daily);
        });

        routes.on("getTaskReceiveId", req -> {
            User user = req.user();
            TasksState t = TasksState.of(req.state());
            TasksState.Task task = t.task(req.param("taskid"));
            if (t.status(user, task) == 3) {
                throw new ApiError(4003, "任务已完成");
            }
            return new JSONObject().put("receiveid", t.newReceiveId(user, task));
        });

        // A receive id, when sent, must be one handed out for this task and is used up.
        routes.on("taskReport", req -> {
            User user = req.user();
            TasksState t = TasksState.of(req.state());
            TasksState.Task task = t.task(req.param("taskid"));
            String receiveId = req.param("receiveid");
            if (!receiveId.isEmpty() && !t.progress(user, task).receiveIds.remove(receiveId)) {
                throw new ApiError(4002, "任务凭证无效");
            }
            if (!t.complete(user, task)) {
                throw new ApiError(4003, "任务已完成");
            }
            return t.taskJson(user, task);
        });

        routes.on("receiveTaskReward", req -> {
            User user = req.user();
            TasksState t = TasksState.of(req.state());
            TasksState.Task task = t.task(req.param("taskid"));
            TasksState.Progress p = t.progress(user, task);
            if (p.valid < 1) {
                throw new ApiError(4004, "任务未完成");
            }
            p.valid--;
            p.received++;
            user.addCoins(task.ymreward, "任务奖励：" + task.title);
            return t.taskJson(user, task).put("rewardcoin", task.ymreward);
        });

        registerHighTasks(routes);
        registerInvites(routes);
        registerRedPacket(routes);
    }

    private static void registerHighTasks(Routes routes) {
        routes.on("getHtaskList", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            JSONArray list = new JSONArray();
            for (TasksState.HighTask h : t.highTasks.values()) {
                list.put(t.highJson(s, user, h, false));
            }
            return new JSONObject().put("list", list);
        });

        routes.on("getUserHtaskList", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            JSONArray list = new JSONArray();
            for (Long tid : t.pickedOf(user).keySet()) {
                list.put(t.highJson(s, user, t.highTasks.get(tid), false));
            }
            return new JSONObject().put("list", list);
        });

        routes.on("getHtaskPickup", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            TasksState.HighTask h = t.highTask(req.param("tid"));
            if (t.highStatus(s, user, h) != 1) {
                throw new ApiError(5002, "该任务暂不可领取");
            }
            h.remaincount--;
            TasksState.Picked p = new TasksState.Picked();
            p.deadline = s.now() + TasksState.HIGH_TASK_SECONDS;
            t.pickedOf(user).put(h.tid, p);
            return null;
        });

        routes.on("getHtaskInfo", req -> {
            State s = req.state();
            TasksState t = TasksState.of(s);
            return t.highJson(s, req.user(), t.highTask(req.param("tid")), true);
        });

        // The body is the JPEG; check is its MD5. The picture is kept under the URL handed back.
        routes.on("htaskUploadPic", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            TasksState.HighTask h = t.highTask(req.param("tid"));
            TasksState.Picked p = awaitingProof(s, t, user, h);
            if (req.body.length == 0 || !md5(req.body).equalsIgnoreCase(req.param("check"))) {
                throw new ApiError(5004, "图片校验失败");
            }
            return new JSONObject().put("url", t.keepPicture(p, req.body));
        });

        // The body holds the proof: name, tel, custom and piclist, as the task's needvalue asks.
        routes.on("htaskComplete", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            TasksState.HighTask h = t.highTask(req.param("tid"));
            TasksState.Picked p = awaitingProof(s, t, user, h);
            JSONObject proof = req.bodyObject();
            for (String key : h.need.keySet()) {
                if ("piclist".equals(key)) {
                    JSONArray pics = proof.optJSONArray(key);
                    if (pics == null || pics.length() == 0) {
                        throw new ApiError(5005, "请填写完成证明");
                    }
                    for (int i = 0; i < pics.length(); i++) {
                        if (!p.pictures.containsKey(pics.optString(i))) {
                            throw new ApiError(5006, "图片无效，请重新上传");
                        }
                    }
                } else if (proof.optString(key).trim().isEmpty()) {
                    throw new ApiError(5005, "请填写完成证明");
                }
            }
            p.submitted = true;
            p.proof = proof;
            TasksState.completeByJump(s, user, 15);
            return null;
        });
    }

    private static void registerInvites(Routes routes) {
        routes.on("getInviteInfo", req -> TasksState.of(req.state()).inviteJson(req.state(), req.user()));

        routes.on("receiveInviteReward", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            long coin = t.inviteClaimable.getOrDefault(user.uid, 0L);
            if (coin <= 0) {
                throw new ApiError(3103, "暂无可领取的奖励");
            }
            t.inviteClaimable.put(user.uid, 0L);
            user.addCoins(coin, "邀请好友奖励");
            return t.inviteJson(s, user);
        });

        // invite_code: the inviter's invite code or phone number. Binding gives the inviter a
        // reward to claim and completes the invite-code task.
        routes.on("invitedByUser", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            String code = req.param("invite_code").trim();
            User inviter = code.isEmpty() ? null : s.userByInviteCode(code);
            if (inviter == null && !code.isEmpty()) {
                inviter = s.userByTel(code);
            }
            if (inviter == null || inviter == user) {
                throw new ApiError(3101, "邀请码/手机号不正确");
            }
            if (!user.invitedByUid.isEmpty()) {
                throw new ApiError(3102, "已绑定过邀请人");
            }
            user.invitedByUid = inviter.uid;
            user.invitedTime = String.valueOf(s.now());
            t.inviteProduced.put(user.uid, TasksState.INVITE_REWARD);
            t.inviteClaimable.merge(inviter.uid, TasksState.INVITE_REWARD, Long::sum);
            TasksState.completeByJump(s, user, 2);
            return null;
        });
    }

    private static void registerRedPacket(Routes routes) {
        routes.on("getRedInfo", req -> TasksState.of(req.state()).redJson(req.state(), req.user(), true));

        // The packet's coins are credited at once; doubleid lets one reward video double them.
        routes.on("receiveRed", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            TasksState.Red r = t.red(s, user);
            if (r.opened >= TasksState.RED_COUNT_LIMIT) {
                throw new ApiError(6002, "今日已达红包领取上限");
            }
            if (r.valid < 1) {
                throw new ApiError(6001, "红包还未到领取时间");
            }
            r.valid--;
            r.opened++;
            long coin = 300 + 100 * ((r.opened - 1) % 5);
            user.addCoins(coin, "领取红包");
            String doubleId = "D" + user.uid + "-" + r.opened;
            r.doubles.put(doubleId, coin);
            for (int[] step : TasksState.RED_STEPS) {
                if (step[1] == r.opened) {
                    t.complete(user, t.tasks.get(step[0]));
                }
            }
            t.winners.add(0, new String[]{user.nickname.isEmpty() ? "用户" + user.uid : user.nickname, String.valueOf(coin / 100)});
            while (t.winners.size() > 10) {
                t.winners.remove(t.winners.size() - 1);
            }
            return t.redJson(s, user, false).put("rewardcoin", coin).put("doubleid", doubleId);
        });

        // rewardcoin is the extra coins, as much as the packet gave.
        routes.on("receiveRedDouble", req -> {
            User user = req.user();
            State s = req.state();
            TasksState.Red r = TasksState.of(s).red(s, user);
            Long coin = r.doubles.remove(req.param("doubleid"));
            if (coin == null) {
                throw new ApiError(6004, "翻倍已领取或已失效");
            }
            user.addCoins(coin, "红包翻倍");
            return new JSONObject().put("rewardcoin", coin);
        });

        routes.on("redVideoCd", req -> {
            User user = req.user();
            State s = req.state();
            TasksState t = TasksState.of(s);
            TasksState.Red r = t.red(s, user);
            if (r.valid >= TasksState.RED_COUNT_LIMIT - r.opened) {
                throw new ApiError(6003, "当前无需加速");
            }
            long now = s.now();
            long decr = Math.min(TasksState.RED_SPEED_UP, r.nextAt - now);
            r.nextAt -= decr;
            long left = r.nextAt - now;  // read before redJson, which moves nextAt on to the following packet
            return t.redJson(s, user, false).put("decr_time", decr).put("next_second", left);
        });
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The user's picked-up high task while it still waits for its proof; else 1015. */
    private static TasksState.Picked awaitingProof(State s, TasksState t, User user, TasksState.HighTask h) throws ApiError {
        TasksState.Picked p = t.picked(user, h.tid);
        if (p == null || t.highStatus(s, user, h) != 4) {
            throw new ApiError(1015, "任务已提交或已过期");
        }
        return p;
    }
}
