package server;

import org.json.JSONObject;

/** Account and configuration calls: verify, login, getUserInfo, setUserInfo, getAppConfig, getAdConfig. */
final class CoreApi {

    static void register(Routes routes) {
        // t: 1 login, 2 bind/change phone, 3 WeChat change. The code is "sent" by printing it.
        routes.on("verify", req -> {
            String tel = req.param("tel");
            if (tel.isEmpty() && !req.param("uid").isEmpty()) {
                tel = req.user().tel;  // no number given: the code goes to the user's bound phone
            }
            checkPhone(tel);
            String code = req.state().randomDigits(6);
            req.state().codes.put(tel, code);
            System.out.println("StubServer: verification code for " + tel + " is " + code);
            return null;
        });

        routes.on("login", req -> {
            State s = req.state();
            User user;
            if ("1".equals(req.param("way"))) {
                String tel = req.param("tel");
                checkPhone(tel);
                useCode(s, tel, req.param("verify"));
                user = s.userByTel(tel);
                if (user == null) {
                    user = s.newUser();
                    user.tel = tel;
                    user.nickname = "用户" + tel.substring(7);
                    s.uidByTel.put(tel, user.uid);
                }
            } else if ("2".equals(req.param("way"))) {
                String key = wxKey(req);
                String uid = s.uidByWx.get(key);
                user = uid == null ? null : s.users.get(uid);
                if (user == null) {
                    checkWxLock(s, key, "天后才可创建新账号");
                    user = s.newUser();
                    user.openid = req.param("openid");
                    user.unionid = req.param("unionid");
                    user.wxname = req.param("wxname");
                    user.nickname = user.wxname;
                    s.uidByWx.put(key, user.uid);
                }
            } else {
                throw new ApiError(1002, "参数错误");
            }
            JSONObject json = user.toJson();
            user.newUser = false;
            return json;
        });

        routes.on("getUserInfo", req -> req.user().toJson());

        routes.on("setUserInfo", req -> {
            User user = req.user();
            JSONObject body = req.body.length > 0 ? req.bodyObject() : new JSONObject(req.params);
            if (body.has("nickname")) {
                String nickname = body.optString("nickname").trim();
                if (nickname.isEmpty()) {
                    throw new ApiError(1003, "昵称不能为空");
                }
                user.nickname = nickname;
            }
            if (body.has("iconurl")) {
                user.iconurl = body.optString("iconurl");
            }
            return user.toJson();
        });

        routes.on("getAppConfig", req -> new JSONObject().put("app", req.state().appConfig));

        routes.on("getAdConfig", req -> new JSONObject().put("adconfig", req.state().adConfig));
    }

    static void checkPhone(String tel) throws ApiError {
        if (!tel.matches("1\\d{10}")) {
            throw new ApiError(3001, "请输入正确的手机号");
        }
    }

    /** The code handed out for tel; it is used up by a match. */
    static void useCode(State s, String tel, String code) throws ApiError {
        String sent = s.codes.get(tel);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError(3002, "验证码错误");
        }
        s.codes.remove(tel);
    }

    /** The WeChat identity: unionid, else openid. */
    static String wxKey(Req req) throws ApiError {
        String key = req.param("unionid").isEmpty() ? req.param("openid") : req.param("unionid");
        if (key.isEmpty()) {
            throw new ApiError(1002, "参数错误");
        }
        return key;
    }

    /** A WeChat identity unbound less than WX_LOCK_DAYS ago gets errno 3038 with remaindays. */
    static void checkWxLock(State s, String key, String what) throws Exception {
        Long at = s.wxUnboundAt.get(key);
        if (at == null) {
            return;
        }
        long remain = State.WX_LOCK_DAYS - (s.now() - at) / 86400;
        if (remain > 0) {
            throw new ApiError(3038, "被解绑的微信号需" + remain + what, new JSONObject().put("remaindays", remain));
        }
    }
}
