package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The My tab's calls: account binding (bindAccount, unbindWx, exbindWx) and withdrawals
 * (getWithdrawConfig, withdrawWx, withdrawList). Codes come from CoreApi's verify.
 */
final class UserApi {

    /** One withdraw quota the server offers. */
    static final class Quota {
        final long wid;
        final int type;
        final long ymcoin;
        final long amount;
        final String title;
        final int needGuide;
        /** Offered once per user (the new-user quota). */
        final boolean once;

        Quota(long wid, int type, long ymcoin, long amount, String title, int needGuide, boolean once) {
            this.wid = wid;
            this.type = type;
            this.ymcoin = ymcoin;
            this.amount = amount;
            this.title = title;
            this.needGuide = needGuide;
            this.once = once;
        }
    }

    /** One withdrawal asked for by a user. */
    static final class Withdrawal {
        long id;
        long time;
        int type;
        long amount;
        long ymcoin;
        long wid;
        String status = "1";
    }

    /** The withdraw state: the quotas offered and every user's withdrawals. */
    static final class UserState {
        final List<Quota> quotas = new ArrayList<>();
        final Map<String, List<Withdrawal>> withdrawals = new HashMap<>();
        long nextId = 1;

        UserState() {
            // 10000 coins are one yuan; amounts are in cents.
            quotas.add(new Quota(1, 2, 3000, 30, "新人专享，仅可提现一次", 0, true));
            quotas.add(new Quota(2, 1, 10000, 100, "", 1, false));
            quotas.add(new Quota(3, 1, 50000, 500, "", 0, false));
            quotas.add(new Quota(4, 1, 200000, 2000, "", 0, false));
        }

        List<Withdrawal> of(String uid) {
            return withdrawals.computeIfAbsent(uid, k -> new ArrayList<>());
        }

        boolean offered(String uid, Quota q) {
            if (!q.once) {
                return true;
            }
            for (Withdrawal w : of(uid)) {
                if (w.wid == q.wid && !isFailed(w)) {
                    return false;
                }
            }
            return true;
        }
    }

    static boolean isFailed(Withdrawal w) {
        return "4".equals(w.status) || "6".equals(w.status);
    }

    static UserState state(Req req) {
        return req.state().area(UserState.class, UserState::new);
    }

    static void register(Routes routes) {
        // way 1: bind a phone (code of verify t=2); way 2: bind a WeChat account.
        routes.on("bindAccount", req -> {
            State s = req.state();
            User user = req.user();
            if ("1".equals(req.param("way"))) {
                String tel = req.param("tel");
                CoreApi.checkPhone(tel);
                User owner = s.userByTel(tel);
                if (owner != null && owner != user) {
                    throw new ApiError(3031, "该手机号已绑定其他账号");
                }
                CoreApi.useCode(s, tel, req.param("verify"));
                if (!user.tel.isEmpty()) {
                    s.uidByTel.remove(user.tel);
                }
                user.tel = tel;
                s.uidByTel.put(tel, user.uid);
            } else if ("2".equals(req.param("way"))) {
                if (!user.openid.isEmpty()) {
                    throw new ApiError(3032, "已绑定微信");
                }
                String key = CoreApi.wxKey(req);
                if (s.uidByWx.containsKey(key)) {
                    throw new ApiError(3033, "该微信已绑定其他账号");
                }
                CoreApi.checkWxLock(s, key, "天后才可绑定新账号");
                setWx(s, user, req);
            } else {
                throw new ApiError(1002, "参数错误");
            }
            return user.toJson();
        });

        // The code was sent to the user's bound phone.
        routes.on("unbindWx", req -> {
            State s = req.state();
            User user = req.user();
            if (user.openid.isEmpty()) {
                throw new ApiError(3034, "未绑定微信");
            }
            useUserCode(s, user, req);
            dropWx(s, user);
            return user.toJson();
        });

        // Moves the account to another WeChat; the code was sent to the user's bound phone.
        routes.on("exbindWx", req -> {
            State s = req.state();
            User user = req.user();
            String key = CoreApi.wxKey(req);
            String owner = s.uidByWx.get(key);
            if (owner != null && !owner.equals(user.uid)) {
                throw new ApiError(3033, "该微信已绑定其他账号");
            }
            if (owner != null) {
                throw new ApiError(3035, "已绑定该微信");
            }
            CoreApi.checkWxLock(s, key, "天后才可绑定新账号");
            useUserCode(s, user, req);
            if (!user.openid.isEmpty()) {
                dropWx(s, user);
            }
            setWx(s, user, req);
            return user.toJson();
        });

        routes.on("getWithdrawConfig", req -> {
            User user = req.user();
            UserState us = state(req);
            JSONArray config = new JSONArray();
            for (Quota q : us.quotas) {
                if (us.offered(user.uid, q)) {
                    config.put(new JSONObject().put("wid", q.wid).put("type", q.type).put("ymcoin", q.ymcoin)
                            .put("amount", q.amount).put("title", q.title).put("need_guide", q.needGuide)
                            .put("begintime", ""));
                }
            }
            return new JSONObject().put("config", config);
        });

        // Takes the quota's coins and keeps a withdrawal in process (status 1).
        routes.on("withdrawWx", req -> {
            User user = req.user();
            UserState us = state(req);
            Quota quota = null;
            for (Quota q : us.quotas) {
                if (q.wid == req.longParam("wid", -1) && us.offered(user.uid, q)) {
                    quota = q;
                }
            }
            if (quota == null || quota.ymcoin != req.longParam("costcoin", -1)
                    || quota.amount != req.longParam("amount", -1)) {
                throw new ApiError(7001, "提现额度不存在");
            }
            if (user.withdrawLimit) {
                throw new ApiError(7002, "系统检测到当前账号存在风险或作弊行为，暂时无法提现");
            }
            if (user.openid.isEmpty()) {
                throw new ApiError(7003, "请先绑定微信");
            }
            if (user.ymcoin < quota.ymcoin) {
                throw new ApiError(7004, "羊毛不足，无法提现");
            }
            user.addCoins(-quota.ymcoin, "微信提现");
            user.withdrawn = true;
            Withdrawal w = new Withdrawal();
            w.id = us.nextId++;
            w.time = req.state().now();
            w.type = 1;  // an asked-for withdrawal (2 is the lucky draw's automatic one)
            w.amount = quota.amount;
            w.ymcoin = quota.ymcoin;
            w.wid = quota.wid;
            us.of(user.uid).add(w);
            return new JSONObject().put("id", w.id).put("ymcoin", user.ymcoin);
        });

        // Newest first; allmoney sums the withdrawals that have not failed.
        routes.on("withdrawList", req -> {
            User user = req.user();
            List<Withdrawal> list = state(req).of(user.uid);
            JSONArray items = new JSONArray();
            long all = 0;
            for (int i = list.size() - 1; i >= 0; i--) {
                Withdrawal w = list.get(i);
                if (!isFailed(w)) {
                    all += w.amount;
                }
                items.put(new JSONObject().put("id", String.valueOf(w.id)).put("withdrawtime", String.valueOf(w.time))
                        .put("type", w.type).put("amount", String.valueOf(w.amount))
                        .put("ymcoin", String.valueOf(w.ymcoin)).put("status", w.status));
            }
            return new JSONObject().put("allmoney", all).put("withdrawlist", items);
        });
    }

    /** The code verify sent to the user's bound phone (a tel given must be that phone). */
    static void useUserCode(State s, User user, Req req) throws ApiError {
        if (user.tel.isEmpty()) {
            throw new ApiError(3036, "请先绑定手机号");
        }
        String tel = req.param("tel");
        if (!tel.isEmpty() && !tel.equals(user.tel)) {
            throw new ApiError(3037, "手机号不正确");
        }
        CoreApi.useCode(s, user.tel, req.param("verify"));
    }

    static void setWx(State s, User user, Req req) throws ApiError {
        user.openid = req.param("openid");
        user.unionid = req.param("unionid");
        user.wxname = req.param("wxname");
        s.uidByWx.put(CoreApi.wxKey(req), user.uid);
    }

    /** Unbinds the user's WeChat; that WeChat may make or bind no account for WX_LOCK_DAYS. */
    static void dropWx(State s, User user) {
        String key = user.unionid.isEmpty() ? user.openid : user.unionid;
        s.uidByWx.remove(key);
        s.wxUnboundAt.put(key, s.now());
        user.openid = "";
        user.unionid = "";
        user.wxname = "";
    }
}
