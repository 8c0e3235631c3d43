package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the task area (stands in for the app server's tasks, invites, high tasks and the
 * home red packet): the task catalogue and each user's progress, receive ids, invite rewards,
 * picked-up high tasks with their uploaded pictures, and the daily red packets. Other areas'
 * calls may complete a task through {@link #completeByJump}.
 */
public final class TasksState {

    /** One task of the catalogue; the fields are those the app's TaskList.TaskItem reads. */
    public static final class Task {
        public final int id;
        final boolean novice;
        final String title;
        final String desc;
        final long ymreward;
        public final int jumpto;
        final String url;
        final String downloadurl;
        final int rewardcount;
        final long cycletime;
        final boolean supportReport;

        Task(int id, boolean novice, String title, String desc, long ymreward, int jumpto, String url,
             String downloadurl, int rewardcount, long cycletime, boolean supportReport) {
            this.id = id;
            this.novice = novice;
            this.title = title;
            this.desc = desc;
            this.ymreward = ymreward;
            this.jumpto = jumpto;
            this.url = url;
            this.downloadurl = downloadurl;
            this.rewardcount = rewardcount;
            this.cycletime = cycletime;
            this.supportReport = supportReport;
        }
    }

    /** A user's counts on one task; daily tasks start again each day. */
    static final class Progress {
        String day;
        int received;
        int valid;
        final List<String> receiveIds = new ArrayList<>();
    }

    /** A high task ("高额任务") of the catalogue. */
    static final class HighTask {
        final long tid;
        final String title;
        final String desc;
        final long ymreward;
        int remaincount;
        final long begintime;
        final long endtime;
        /** needvalue: key to [label, hint]. */
        final Map<String, String[]> need = new LinkedHashMap<>();

        HighTask(long tid, String title, String desc, long ymreward, int remaincount, long begintime, long endtime) {
            this.tid = tid;
            this.title = title;
            this.desc = desc;
            this.ymreward = ymreward;
            this.remaincount = remaincount;
            this.begintime = begintime;
            this.endtime = endtime;
        }
    }

    /** A high task one user picked up. */
    static final class Picked {
        long deadline;
        boolean submitted;
        JSONObject proof;
        final Map<String, byte[]> pictures = new LinkedHashMap<>();
    }

    /** One user's red packets of the day. */
    static final class Red {
        String day;
        int opened;
        int valid;
        long nextAt;
        final Map<String, Long> doubles = new HashMap<>();
    }

    static final int RED_COUNT_LIMIT = 10;
    static final long RED_INTERVAL = 600;
    static final long RED_SPEED_UP = 300;
    static final long HIGH_TASK_SECONDS = 1800;
    static final long INVITE_REWARD = 1000;
    static final long INVITE_REWARD_LIMIT = 5000;
    /** Red packets to open for each reward step of the home progress view: task id, packets. */
    static final int[][] RED_STEPS = {{31, 3}, {32, 6}, {33, 10}};

    final Map<Integer, Task> tasks = new LinkedHashMap<>();
    final Map<String, Map<Integer, Progress>> progress = new HashMap<>();
    final Map<Long, HighTask> highTasks = new LinkedHashMap<>();
    final Map<String, Map<Long, Picked>> picked = new HashMap<>();
    /** Inviter uid to the reward not yet claimed. */
    final Map<String, Long> inviteClaimable = new HashMap<>();
    /** Invited uid to the reward it produced for its inviter. */
    final Map<String, Long> inviteProduced = new HashMap<>();
    final Map<String, Red> reds = new HashMap<>();
    /** Latest red packets opened by anyone: nickname and amount in cents. */
    final List<String[]> winners = new ArrayList<>();
    private int nextReceiveId = 1;
    private int nextPicture = 1;
    private final String base;

    TasksState(State s) {
        base = s.baseUrl();
        String web = base + "web/";
        task(6, true, "新手礼包", "看一段视频领取新手礼包", 500, 12, "", "", 1, 0, true);
        task(2, true, "填写邀请码", "填写好友的邀请码", 300, 2, "", "", 1, 0, false);
        task(3, true, "绑定手机号", "绑定手机号，账号更安全", 200, 6, "", "", 1, 0, false);
        task(8, true, "开启定位", "开启定位权限即可领取", 100, 8, "", "", 1, 0, true);
        task(9, true, "开启日历提醒", "开启日历权限，不错过每日奖励", 100, 7, "", "", 1, 0, true);
        task(10, false, "每日签到", "签到领羊毛", 100, 4, "", "", 1, 0, false);
        task(11, false, "邀请好友", "分享邀请链接给好友", 1000, 1, "", "", 3, 0, true);
        task(12, false, "看视频赚羊毛", "看完视频即可领取", 50, 11, "", "", 5, 60, true);
        task(13, false, "看视频点广告", "看视频并点击广告", 80, 21, "", "", 3, 60, true);
        task(14, false, "浏览广告", "点击页面中的广告", 60, 13, "", "", 3, 30, true);
        task(16, false, "开屏广告", "看完开屏广告", 60, 16, "", "", 3, 30, true);
        task(17, false, "浏览资讯", "浏览页面10秒", 50, 999, web + "news.html", "", 3, 0, true);
        task(18, false, "高额任务", "完成一个高额任务", 100, 15, "", "", 1, 0, false);
        task(19, false, "幸运抽奖", "参与一次幸运抽奖", 50, 30, "", "", 1, 0, false);
        task(20, false, "逛商城", "浏览兑换商城", 30, 25, "", "", 1, 0, true);
        task(21, false, "去提现", "完成一次提现", 50, 9, "", "", 1, 0, false);
        task(22, false, "打开应用", "打开合作应用", 80, 1001, "com.example.partner", web + "download.html", 1, 0, true);
        task(23, false, "打开活动页", "打开合作活动", 80, 1002, "woolpartner://open", web + "download.html", 1, 0, true);
        task(25, false, "看短视频", "在视频页看短视频", 50, 10, "", "", 1, 0, false);
        for (int[] step : RED_STEPS) {
            task(step[0], false, "领取" + step[1] + "个红包", "在首页领取" + step[1] + "个红包", step[0] == 31 ? 100 : step[0] == 32 ? 200 : 500,
                    3, "", "", 1, 0, false);
        }

        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        HighTask h = high(1, "下载注册体验", "下载应用并注册，提交注册信息和截图", 3000, 20, midnight, midnight + 86399);
        h.need.put("name", new String[]{"姓名", "请输入姓名"});
        h.need.put("tel", new String[]{"手机号", "请输入注册手机号"});
        h.need.put("piclist", new String[]{"注册截图"});
        h = high(2, "关注公众号", "关注公众号，提交微信昵称和截图", 1000, 50, midnight, midnight + 86399);
        h.need.put("custom", new String[]{"微信昵称", "请输入微信昵称"});
        h.need.put("piclist", new String[]{"关注截图"});
        h = high(3, "试玩游戏", "试玩游戏到第三关", 5000, 0, midnight, midnight + 86399);
        h.need.put("piclist", new String[]{"通关截图"});
        h = high(4, "晚间任务", "稍后开始", 2000, 10, s.now() + 3600, s.now() + 7200);
        h.need.put("custom", new String[]{"账号", "请输入账号"});
    }

    private void task(int id, boolean novice, String title, String desc, long reward, int jumpto, String url,
                      String downloadurl, int rewardcount, long cycletime, boolean supportReport) {
        tasks.put(id, new Task(id, novice, title, desc, reward, jumpto, url, downloadurl, rewardcount, cycletime, supportReport));
    }

    private HighTask high(long tid, String title, String desc, long reward, int remain, long begin, long end) {
        HighTask h = new HighTask(tid, title, desc, reward, remain, begin, end);
        highTasks.put(tid, h);
        return h;
    }

    /** The task area of the server state. */
    public static TasksState of(State s) {
        return s.area(TasksState.class, () -> new TasksState(s));
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static long secondsToMidnight(State s) {
        LocalDateTime next = LocalDate.now().plusDays(1).atStartOfDay();
        return next.atZone(ZoneId.systemDefault()).toEpochSecond() - s.now();
    }

    Task task(String id) throws ApiError {
        Task task = null;
        try {
            task = tasks.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (task == null) {
            throw new ApiError(4001, "任务不存在");
        }
        return task;
    }

    Progress progress(User user, Task task) {
        Progress p = progress.computeIfAbsent(user.uid, k -> new HashMap<>()).computeIfAbsent(task.id, k -> new Progress());
        if (!task.novice && !today().equals(p.day)) {
            p.received = 0;
            p.valid = 0;
            p.receiveIds.clear();
        }
        p.day = today();
        return p;
    }

    /** 1 to do, 2 reward to claim, 3 done. */
    int status(User user, Task task) {
        Progress p = progress(user, task);
        if (p.received >= task.rewardcount) {
            return 3;
        }
        return p.valid > 0 ? 2 : 1;
    }

    JSONObject taskJson(User user, Task task) throws JSONException {
        Progress p = progress(user, task);
        return new JSONObject().put("id", task.id).put("title", task.title).put("desc", task.desc).put("type", 1)
                .put("ymreward", task.ymreward).put("jumpto", task.jumpto).put("url", task.url)
                .put("status", status(user, task)).put("rewardcount", task.rewardcount)
                .put("receivedcount", p.received).put("validcount", p.valid).put("showtime", 10)
                .put("downloadurl", task.downloadurl).put("keepclick", 0).put("cycletime", task.cycletime)
                .put("support_report", task.supportReport ? 1 : 0);
    }

    /** A done task gets one more reward to claim, up to its reward count; false when it has all. */
    boolean complete(User user, Task task) {
        Progress p = progress(user, task);
        if (p.received + p.valid >= task.rewardcount) {
            return false;
        }
        p.valid++;
        return true;
    }

    /** Completes the user's tasks that open the screen of this jump code (for screens that report nothing themselves). */
    public static void completeByJump(State s, User user, int jumpto) {
        TasksState t = of(s);
        for (Task task : t.tasks.values()) {
            if (task.jumpto == jumpto && !task.supportReport) {
                t.complete(user, task);
            }
        }
    }

    String newReceiveId(User user, Task task) {
        String id = "R" + (nextReceiveId++);
        progress(user, task).receiveIds.add(id);
        return id;
    }

    // ---------------------------------------------------------------- high tasks

    HighTask highTask(String tid) throws ApiError {
        HighTask h = null;
        try {
            h = highTasks.get(Long.parseLong(tid.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (h == null) {
            throw new ApiError(5001, "任务不存在");
        }
        return h;
    }

    Picked picked(User user, long tid) {
        return picked.computeIfAbsent(user.uid, k -> new LinkedHashMap<>()).get(tid);
    }

    Map<Long, Picked> pickedOf(User user) {
        return picked.computeIfAbsent(user.uid, k -> new LinkedHashMap<>());
    }

    /** 1 can pick up, 2 not started, 3 none left, 4 in progress, 5 over, 6 under review, 8 expired. */
    int highStatus(State s, User user, HighTask h) {
        Picked p = picked(user, h.tid);
        long now = s.now();
        if (p != null) {
            return p.submitted ? 6 : (now < p.deadline ? 4 : 8);
        }
        if (now < h.begintime) {
            return 2;
        }
        if (now > h.endtime) {
            return 5;
        }
        return h.remaincount > 0 ? 1 : 3;
    }

    JSONObject highJson(State s, User user, HighTask h, boolean detail) throws JSONException {
        int status = highStatus(s, user, h);
        Picked p = picked(user, h.tid);
        JSONObject json = new JSONObject().put("tid", h.tid).put("hid", h.tid).put("title", h.title).put("desc", h.desc)
                .put("ymreward", h.ymreward).put("iconurl", base + "web/htask" + h.tid + ".png")
                .put("remaincount", h.remaincount).put("remainsecond", status == 4 ? p.deadline - s.now() : 0)
                .put("begintime", h.begintime).put("endtime", h.endtime).put("status", status);
        if (detail) {
            JSONObject need = new JSONObject();
            for (Map.Entry<String, String[]> e : h.need.entrySet()) {
                need.put(e.getKey(), new JSONArray(e.getValue()));
            }
            json.put("pageurl", base + "web/htask" + h.tid + ".html").put("type", 1)
                    .put("taskflow", base + "web/htask" + h.tid + "_flow.html").put("needvalue", need);
        }
        return json;
    }

    String keepPicture(Picked p, byte[] jpeg) {
        String url = base + "htask/pic/" + (nextPicture++) + ".jpg";
        p.pictures.put(url, jpeg);
        return url;
    }

    /** An uploaded picture by its path under the base URL (htask/pic/N.jpg), else null. */
    static byte[] picture(State s, String path) {
        synchronized (s) {
            TasksState t = of(s);
            for (Map<Long, Picked> user : t.picked.values()) {
                for (Picked p : user.values()) {
                    byte[] jpeg = p.pictures.get(t.base + path);
                    if (jpeg != null) {
                        return jpeg;
                    }
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- invites

    JSONObject inviteJson(State s, User user) throws JSONException {
        JSONArray list = new JSONArray();
        long produced = 0;
        for (User friend : s.users.values()) {
            if (user.uid.equals(friend.invitedByUid)) {
                long p = inviteProduced.getOrDefault(friend.uid, 0L);
                produced += p;
                list.put(new JSONObject().put("uid", friend.uid).put("nickname", friend.nickname)
                        .put("ymcoin", String.valueOf(p)).put("iconurl", friend.iconurl));
            }
        }
        return new JSONObject().put("invite_code", user.inviteCode)
                .put("reward_coin", inviteClaimable.getOrDefault(user.uid, 0L))
                .put("invitecount", list.length()).put("producedreward", produced)
                .put("remainreward", list.length() * INVITE_REWARD_LIMIT - produced)
                .put("invite_list", list);
    }

    // ---------------------------------------------------------------- red packets

    /**
     * The user's red packets now: a new one gets ready every RED_INTERVAL seconds while fewer
     * than the packets left today are ready.
     */
    Red red(State s, User user) {
        Red r = reds.computeIfAbsent(user.uid, k -> new Red());
        long now = s.now();
        if (!today().equals(r.day)) {
            r.day = today();
            r.opened = 0;
            r.valid = 1;
            r.nextAt = now + RED_INTERVAL;
            r.doubles.clear();
        }
        int remain = RED_COUNT_LIMIT - r.opened;
        while (r.valid < remain && now >= r.nextAt) {
            r.valid++;
            r.nextAt += RED_INTERVAL;
        }
        if (r.valid >= remain) {
            r.valid = remain;
            r.nextAt = now + RED_INTERVAL;
        }
        return r;
    }

    JSONObject redJson(State s, User user, boolean carousel) throws JSONException {
        Red r = red(s, user);
        int remain = RED_COUNT_LIMIT - r.opened;
        long next = r.valid >= remain ? secondsToMidnight(s) : r.nextAt - s.now();
        JSONArray steps = new JSONArray();
        for (int[] step : RED_STEPS) {
            Task task = tasks.get(step[0]);
            steps.put(new JSONObject().put("taskid", task.id).put("ymreward", task.ymreward)
                    .put("reward_red_num", step[1]).put("remain_red_num", Math.max(0, step[1] - r.opened))
                    .put("isreceived", progress(user, task).received > 0 ? 1 : 0));
        }
        JSONObject json = new JSONObject().put("valid", r.valid).put("countlimit", RED_COUNT_LIMIT)
                .put("remain", remain).put("next_second", next).put("red_task_list", steps);
        if (carousel) {
            JSONArray list = new JSONArray();
            for (String[] w : winners) {
                list.put(new JSONObject().put("nickname", w[0]).put("amount", w[1]));
            }
            json.put("carousel", list);
        }
        return json;
    }
}
