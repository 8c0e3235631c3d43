package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rewards area's calls: lucky draw (getDrawInfo, luckDraw), daily sign-up (getDailymarkInfo,
 * dailymarkReceive, dailymarkInvolve), coin ledger (paymentList), shop (exchangeList,
 * exchangeRecordList, exchange, myExchangeList, orderModify) and the video box
 * (getVideoboxProgress, videoReport).
 */
final class RewardsApi {

    static RewardsState rewards(Req req) {
        return req.state().area(RewardsState.class, () -> new RewardsState(req.state()));
    }

    static void register(Routes routes) {
        // ---- lucky draw ----
        routes.on("getDrawInfo", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            RewardsState.UserRewards r = s.of(user, req.state().now());
            TasksState t = TasksState.of(req.state());
            JSONArray tasks = new JSONArray();
            for (TasksState.Task task : drawTasks(t)) {
                tasks.put(t.taskJson(user, task));
            }
            int completed = completedDrawTasks(t, user);
            // status is read as an ordinal: 0 cannot draw yet, 1 can draw, 2 drawn today
            int status = r.drawn ? 2 : completed >= s.needCompleteNum ? 1 : 0;
            JSONArray prizes = new JSONArray();
            for (RewardsState.Prize p : s.prizes) {
                prizes.put(new JSONObject().put("prize_id", p.id).put("type", p.type)
                        .put("icon", req.state().baseUrl() + "web/prize/" + p.id + ".png"));
            }
            return new JSONObject().put("status", status)
                    .put("need_complete_num", s.needCompleteNum).put("completed_num", completed)
                    .put("task_list", tasks).put("prize_list", prizes);
        });

        routes.on("luckDraw", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            RewardsState.UserRewards r = s.of(user, req.state().now());
            if (r.drawn) {
                throw new ApiError(5004, "今日已抽奖，明天再来");
            }
            if (completedDrawTasks(TasksState.of(req.state()), user) < s.needCompleteNum) {
                throw new ApiError(5003, "今日任务未完成");
            }
            RewardsState.Prize prize = s.pickPrize();
            r.drawn = true;
            r.lastPrize = prize;
            if (prize.type == 1) {
                user.addCoins(prize.amount, "幸运抽奖");
            } else {
                r.cashFen += prize.amount;
            }
            TasksState.completeByJump(req.state(), user, 30);
            return new JSONObject().put("prize_id", prize.id).put("type", prize.type).put("amount", prize.amount);
        });

        // ---- daily sign-up: join today's pool, take an equal share of it tomorrow ----
        routes.on("getDailymarkInfo", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            long now = req.state().now();
            LocalDate today = RewardsState.day(now);
            RewardsState.Pool pool = s.pool(today);
            int status;
            if (waitingShare(s, user, today) > 0) {
                status = 1;
            } else if (pool.paid.containsKey(user.uid)) {
                status = 3;
            } else {
                status = 2;
            }
            JSONArray near = new JSONArray();
            for (int back = 1; back <= 3; back++) {
                LocalDate day = today.minusDays(back);
                RewardsState.Pool p = s.pools.get(day);
                near.put(new JSONObject().put("day", RewardsState.dayStart(day)).put("rewardcoin", p == null ? 0 : p.share()));
            }
            return new JSONObject().put("allamount", String.valueOf(pool.total()))
                    .put("novice_ymcoin", s.noviceCost).put("ymcoin", s.regularCost)
                    .put("is_involved_mark", user.involvedMark ? 1 : 0)
                    .put("status", status).put("near", near);
        });

        routes.on("dailymarkReceive", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            LocalDate yesterday = RewardsState.day(req.state().now()).minusDays(1);
            long share = waitingShare(s, user, RewardsState.day(req.state().now()));
            if (share <= 0) {
                throw new ApiError(4101, "暂无可领取的奖励");
            }
            s.pool(yesterday).received.add(user.uid);
            user.addCoins(share, "每日报名瓜分奖励");
            return new JSONObject().put("rewardcoin", share).put("ymcoin", user.ymcoin);
        });

        routes.on("dailymarkInvolve", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            RewardsState.Pool pool = s.pool(RewardsState.day(req.state().now()));
            if (pool.paid.containsKey(user.uid)) {
                throw new ApiError(4102, "今日已报名");
            }
            long cost = user.involvedMark ? s.regularCost : s.noviceCost;
            if (req.longParam("costcoin", -1) != cost) {
                throw new ApiError(4103, "报名费用已变化，请刷新后再试");
            }
            if (user.ymcoin < cost) {
                throw new ApiError(4104, "羊毛不足", new JSONObject().put("lackcoin", cost - user.ymcoin));
            }
            user.addCoins(-cost, "报名瓜分每日奖池");
            pool.paid.put(user.uid, cost);
            user.involvedMark = true;
            TasksState.completeByJump(req.state(), user, 4);
            return new JSONObject().put("ymcoin", user.ymcoin);
        });

        // ---- coin ledger: every change the server made to the user's coins, newest first ----
        routes.on("paymentList", req -> {
            User user = req.user();
            long lastid = req.longParam("lastid", 0);
            long size = Math.max(1, Math.min(100, req.longParam("size", 20)));
            JSONArray list = new JSONArray();
            List<User.CoinRecord> records = user.coinRecords;
            for (int i = records.size() - 1; i >= 0 && list.length() < size; i--) {
                User.CoinRecord c = records.get(i);
                if (lastid > 0 && c.id >= lastid) {
                    continue;
                }
                list.put(new JSONObject().put("orderno", String.valueOf(c.id))
                        .put("change_type", c.amount >= 0 ? 1 : 2).put("amount", Math.abs(c.amount))
                        .put("desc", c.desc).put("recordtime", c.time));
            }
            return new JSONObject().put("list", list);
        });

        // ---- shop ----
        routes.on("exchangeList", req -> {
            req.user();
            RewardsState s = rewards(req);
            long now = req.state().now();
            JSONArray list = new JSONArray();
            for (RewardsState.Goods g : s.goods) {
                // 1 sold out (badge), 2 on sale at any time, 0 on sale from begintime
                int status = g.stock <= 0 ? 1 : g.begintime == 0 ? 2 : 0;
                list.put(new JSONObject().put("goods_id", g.id).put("title", g.title)
                        .put("icon", req.state().baseUrl() + "web/goods/" + g.id + ".png")
                        .put("amount", g.amount).put("ymcost", g.ymcost)
                        .put("remainsecond", Math.max(0, g.begintime - now))
                        .put("status", status).put("begintime", g.begintime));
            }
            return new JSONObject().put("list", list);
        });

        routes.on("exchangeRecordList", req -> {
            req.user();
            RewardsState s = rewards(req);
            JSONArray list = new JSONArray();
            for (int i = s.orders.size() - 1; i >= 0 && list.length() < 20; i--) {
                RewardsState.Order o = s.orders.get(i);
                list.put(new JSONObject().put("title", o.goods.title).put("contact_name", o.name).put("exchangetime", o.time));
            }
            return new JSONObject().put("list", list);
        });

        routes.on("exchange", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            checkContact(req);
            RewardsState.Goods g = s.goods((int) req.longParam("goods_id", -1));
            if (g == null) {
                throw new ApiError(4013, "商品已下架");
            }
            long now = req.state().now();
            if (g.begintime > now) {
                throw new ApiError(4012, "兑换还未开始");
            }
            if (g.stock <= 0) {
                throw new ApiError(4011, "商品已售罄");
            }
            if (user.ymcoin < g.ymcost) {
                throw new ApiError(4008, "账户余额不足");
            }
            user.addCoins(-g.ymcost, "兑换商品：" + g.title);
            g.stock--;
            RewardsState.Order o = s.newOrder(user, g, now);
            o.name = req.param("name").trim();
            o.phone = req.param("phone").trim();
            o.addr = req.param("addr").trim();
            return new JSONObject().put("order_id", o.id).put("ymcoin", user.ymcoin);
        });

        routes.on("myExchangeList", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            long lastid = req.longParam("lastid", 0);
            long size = Math.max(1, Math.min(100, req.longParam("size", 10)));
            JSONArray list = new JSONArray();
            for (int i = s.orders.size() - 1; i >= 0 && list.length() < size; i--) {
                RewardsState.Order o = s.orders.get(i);
                if (!o.uid.equals(user.uid) || (lastid > 0 && o.id >= lastid)) {
                    continue;
                }
                list.put(new JSONObject().put("order_id", o.id)
                        .put("icon", req.state().baseUrl() + "web/goods/" + o.goods.id + ".png")
                        .put("title", o.goods.title).put("exchangetime", o.time).put("ymcost", o.goods.ymcost)
                        .put("status", o.status).put("postinfo1", o.postinfo1).put("postinfo2", o.postinfo2)
                        .put("contact_name", o.name).put("contact_phone", o.phone).put("contact_addr", o.addr)
                        .put("desc", o.desc));
            }
            return new JSONObject().put("list", list);
        });

        routes.on("orderModify", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            long id = req.longParam("order_id", -1);
            RewardsState.Order order = null;
            for (RewardsState.Order o : s.orders) {
                if (o.id == id && o.uid.equals(user.uid)) {
                    order = o;
                }
            }
            if (order == null) {
                throw new ApiError(4016, "订单不存在");
            }
            if (order.status != 0) {
                throw new ApiError(4017, "订单状态已改变");
            }
            checkContact(req);
            order.name = req.param("name").trim();
            order.phone = req.param("phone").trim();
            order.addr = req.param("addr").trim();
            return new JSONObject();
        });

        // ---- video box: a reward for each videoSecondLimit seconds watched, a few times a day ----
        routes.on("getVideoboxProgress", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            RewardsState.UserRewards r = s.of(user, req.state().now());
            return videoBox(s, r, new JSONObject());
        });

        routes.on("videoReport", req -> {
            User user = req.user();
            RewardsState s = rewards(req);
            RewardsState.UserRewards r = s.of(user, req.state().now());
            if (r.videoRewards >= s.videoDailyLimit) {
                throw new ApiError(3034, "领取次数已超限");
            }
            long sec = Math.max(0, req.longParam("sec", 0));
            r.videoSeconds += sec;
            long reward = 0;
            if (r.videoSeconds >= s.videoSecondLimit) {
                // one reward per report; time beyond the box carries into the next
                r.videoSeconds = Math.min(r.videoSeconds - s.videoSecondLimit, s.videoSecondLimit - 1);
                r.videoRewards++;
                reward = s.videoReward;
                user.addCoins(reward, "看视频奖励");
                TasksState.completeByJump(req.state(), user, 10);
            }
            return videoBox(s, r, new JSONObject().put("rewardcoin", reward));
        });
    }

    /** The draw page's tasks: the first daily task of the catalogue for each of its screens. */
    static List<TasksState.Task> drawTasks(TasksState t) {
        List<TasksState.Task> list = new ArrayList<>();
        for (int jump : RewardsState.DRAW_TASK_JUMPS) {
            for (TasksState.Task task : t.tasks.values()) {
                if (!task.novice && task.jumpto == jump) {
                    list.add(task);
                    break;
                }
            }
        }
        return list;
    }

    /** How many of the draw page's tasks had a reward claimed today. */
    static int completedDrawTasks(TasksState t, User user) {
        int n = 0;
        for (TasksState.Task task : drawTasks(t)) {
            if (t.progress(user, task).received > 0) {
                n++;
            }
        }
        return n;
    }

    /** The share of yesterday's pool the user joined and has not taken yet, else 0. */
    static long waitingShare(RewardsState s, User user, LocalDate today) {
        RewardsState.Pool p = s.pools.get(today.minusDays(1));
        if (p == null || !p.paid.containsKey(user.uid) || p.received.contains(user.uid)) {
            return 0;
        }
        return p.share();
    }

    static void checkContact(Req req) throws ApiError {
        if (req.param("name").trim().isEmpty()) {
            throw new ApiError(4004, "请填写收货人姓名");
        }
        if (!req.param("phone").trim().matches("1\\d{10}")) {
            throw new ApiError(4005, "请填写正确的收货人电话");
        }
        if (req.param("addr").trim().isEmpty()) {
            throw new ApiError(4006, "请填写收货地址");
        }
    }

    static JSONObject videoBox(RewardsState s, RewardsState.UserRewards r, JSONObject json) throws Exception {
        return json.put("remain_count", s.videoDailyLimit - r.videoRewards)
                .put("secondlimit", s.videoSecondLimit)
                .put("rate", (int) (r.videoSeconds * 100 / s.videoSecondLimit));
    }
}
