package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A user account of the stand-in server. */
public class User {
    public final String uid;
    public String token;
    public String tel = "";
    public String nickname = "";
    public String iconurl = "";
    public String wxname = "";
    public String openid = "";
    public String unionid = "";
    public long ymcoin;
    public long ymcoinall;
    public long todayYmcoin;
    public String inviteCode;
    public String invitedByUid = "";
    public String invitedTime = "";
    public final long regtime;
    public long noviceEndat;
    public boolean involvedMark;
    public boolean withdrawn;
    public boolean withdrawLimit;
    public boolean cateInited;
    /** True until the first login after the account was made has been answered. */
    public boolean newUser = true;

    User(String uid, String token, String inviteCode, long now) {
        this.uid = uid;
        this.token = token;
        this.inviteCode = inviteCode;
        this.regtime = now;
        this.noviceEndat = now + 7 * 24 * 3600;
    }

    /** One change of the coins, as paymentList lists it. */
    public static class CoinRecord {
        public final long id;
        public final long amount;
        public final String desc;
        public final long time;

        CoinRecord(long id, long amount, String desc, long time) {
            this.id = id;
            this.amount = amount;
            this.desc = desc;
            this.time = time;
        }
    }

    /** Every change made to the coins, oldest first; ids count up from 1. */
    public final List<CoinRecord> coinRecords = new ArrayList<>();

    /** The one way coins change: adds (or takes) them, counts earnings into the totals and records the change under desc. */
    public void addCoins(long amount, String desc) {
        ymcoin += amount;
        if (amount > 0) {
            ymcoinall += amount;
            todayYmcoin += amount;
        }
        coinRecords.add(new CoinRecord(coinRecords.size() + 1, amount, desc, System.currentTimeMillis() / 1000));
    }

    /** The user object the app parses (UserInfoManager.parseUser). */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("uid", uid).put("token", token).put("tel", tel)
                .put("nickname", nickname).put("iconurl", iconurl)
                .put("wxname", wxname).put("openid", openid)
                .put("ymcoin", ymcoin).put("ymcoinall", ymcoinall).put("today_ymcoin", todayYmcoin)
                .put("invite_code", inviteCode).put("invited_by_uid", invitedByUid).put("invited_time", invitedTime)
                .put("regtime", String.valueOf(regtime)).put("novice_endat", String.valueOf(noviceEndat))
                .put("is_involved_mark", involvedMark ? 1 : 0).put("is_withdraw", withdrawn ? 1 : 0)
                .put("is_withdraw_limit", withdrawLimit ? 1 : 0).put("is_cate_inited", cateInited ? 1 : 0)
                .put("is_newuser", newUser);
    }
}
