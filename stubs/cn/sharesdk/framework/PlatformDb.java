// Stand-in for ShareSDK's PlatformDb: the account a platform is signed in with (empty until signed in).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public String get(String key) { return values.get(key); }

    public String getUserId() { return values.get("openid"); }

    public String getUserName() { return values.get("nickname"); }

    void put(Map<String, String> account) { values.putAll(account); }

    void clear() { values.clear(); }
}
