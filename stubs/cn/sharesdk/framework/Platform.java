// Stand-in for ShareSDK's Platform: a sign-in/share platform. There is no app to hand over to: the
// platform's client app counts as installed and signed in with one account per client (made up once
// per process, shared by the platforms of the same client, e.g. WeChat friends and moments). Sign-in
// (showUser) and share answer through the PlatformActionListener on the main thread, after the call
// returns: sign-in with the account's openid, unionid and nickname, share with success.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;
    private static final Map<String, Map<String, String>> clientAccounts = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The signed-in account (openid, unionid, nickname), or null before sign-in. */
    private Map<String, String> signedIn;
    private PlatformActionListener listener;

    /** The client app whose account this platform signs in with. */
    protected abstract String getClient();

    /** Whether the platform's client app is installed; it always is here. */
    public boolean isClientValid() { return true; }

    /** Forgets the stored sign-in, so the next showUser signs in again. */
    public void removeAccount(boolean removeCookie) { signedIn = null; }

    /** True: sign in through a web page instead of the client app; both give the same account here. */
    public void SSOSetting(boolean disable) { }

    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    /** Signs in if needed and reports the account; {@code account} null means the signed-in user. */
    public void showUser(String account) {
        handler.post(() -> {
            if (signedIn == null) signedIn = clientAccount(getClient());
            HashMap<String, Object> res = new HashMap<>(signedIn);
            if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, res);
        });
    }

    public void share(ShareParams params) {
        handler.post(() -> {
            if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        });
    }

    private static synchronized Map<String, String> clientAccount(String client) {
        Map<String, String> account = clientAccounts.get(client);
        if (account == null) {
            account = new HashMap<>();
            String id = UUID.randomUUID().toString().replace("-", "");
            account.put("openid", "o" + id.substring(0, 27));
            account.put("unionid", "u" + id.substring(5, 32));
            account.put("nickname", client + "_" + id.substring(0, 6));
            clientAccounts.put(client, account);
        }
        return account;
    }

    public static class ShareParams {
        private final Map<String, Object> values = new HashMap<>();

        public void setTitle(String title) { values.put("title", title); }

        public void setTitleUrl(String url) { values.put("titleUrl", url); }

        public void setText(String text) { values.put("text", text); }

        public void setImageUrl(String url) { values.put("imageUrl", url); }

        public void setSite(String site) { values.put("site", site); }

        public void setSiteUrl(String url) { values.put("siteUrl", url); }

        public void setUrl(String url) { values.put("url", url); }

        public void setShareType(int type) { values.put("shareType", type); }
    }
}
