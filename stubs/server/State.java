package server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Everything the stand-in server knows. reset() replaces it with a new one. */
public class State {
    public final int port;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> uidByTel = new HashMap<>();
    /** WeChat identity (unionid, else openid) to uid. */
    public final Map<String, String> uidByWx = new HashMap<>();
    /** Verification codes handed out and not yet used, by phone number. */
    public final Map<String, String> codes = new HashMap<>();
    /** When a WeChat identity was unbound (seconds); it may make no new account for WX_LOCK_DAYS. */
    public final Map<String, Long> wxUnboundAt = new HashMap<>();
    public static final int WX_LOCK_DAYS = 30;

    /** The "app" object of getAppConfig. */
    public final JSONObject appConfig;
    /** The "adconfig" array of getAdConfig. */
    public final JSONArray adConfig;

    private final Map<Class<?>, Object> areas = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 100001;

    State(int port) {
        this.port = port;
        try {
            appConfig = new JSONObject()
                    .put("app_version", "1.0.0")
                    .put("downloadurl", baseUrl() + "web/download.html")
                    .put("protocol_version", "1.0.0")
                    .put("coin_validtime", 30)
                    .put("video_reward_type", 1);
            adConfig = new JSONArray();
            for (int i = 1; i <= 36; i++) {
                String id = String.format("ad%03d", i);
                adConfig.put(new JSONObject().put("id", id)
                        .put("picurl", baseUrl() + "web/ad/" + id + ".png")
                        .put("isshow", 1)
                        .put("jumpto", jumpTo(id)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Task screens the ad slots open (TaskManager.startTask codes); 0 opens nothing. */
    private static int jumpTo(String id) {
        switch (id) {
            case "ad002": return 30;  // lucky draw
            case "ad003": return 4;   // daily sign-up
            case "ad036": return 1;   // invite friends
            case "ad004": return 25;  // shop
            case "ad022": return 15;  // high tasks
            case "ad011": return 1;
            case "ad012": return 2;   // invite code
            case "ad013": return 4;
            case "ad014": return 9;   // withdraw
            case "ad015": return 15;
            case "ad016": return 25;
            case "ad017": return 30;
            case "ad018": return 3;   // home tab
            default: return 0;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public User newUser() {
        String uid = String.valueOf(nextUid++);
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(letters.charAt(random.nextInt(letters.length())));
            }
            code = sb.toString();
        } while (userByInviteCode(code) != null);
        User user = new User(uid, Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()), code, now());
        users.put(uid, user);
        return user;
    }

    public User userByTel(String tel) {
        String uid = uidByTel.get(tel);
        return uid == null ? null : users.get(uid);
    }

    public User userByInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    /** An area's own state object, made on first use and dropped by reset(). */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(Class<T> type, Supplier<T> maker) {
        return (T) areas.computeIfAbsent(type, k -> maker.get());
    }
}
