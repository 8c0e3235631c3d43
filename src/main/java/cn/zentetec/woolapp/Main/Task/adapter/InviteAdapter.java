/*
 * Shows an invite-friends screen as a RecyclerView list built from one JSON object. setData wraps
 * the JSON in InviteData, which flattens it into an ordered item list. The list starts with a
 * header, then has one friend row per entry of invite_list. It closes with a footer when friends
 * exist, or an ad row when there are none. Each item's type number picks both the holder created
 * in onCreateViewHolder and the branch taken in onBindViewHolder. Taps in the header and ad rows
 * are forwarded to the single InviteListener.
 */
package cn.zentetec.woolapp.Main.Task.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zentetec.woolapp.Manager.UserInfoManager;
import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.Main.Task.invite.AdViewHolder;
import cn.zentetec.woolapp.Main.Task.invite.EmptyViewHolder;
import cn.zentetec.woolapp.Main.Task.invite.InviteCellViewHolder;
import cn.zentetec.woolapp.Main.Task.invite.InviteHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteAdapter extends RecyclerView.Adapter {
    /**
     * Rebuilt on every setData call; it is never null after construction, because the constructor
     * calls setData(null).
     */
    InviteData data;
    private InviteListener listener;

    /**
     * Starting from setData(null) gives a header plus an ad row before any server data arrives,
     * with the invite code taken from UserInfoManager.
     */
    public InviteAdapter() {
        setData(null);
    }

    public void setListener(InviteListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every row. Passing null resets to the header-plus-ad
     * layout.
     */
    public void setData(JSONObject json) {
        this.data = new InviteData(json);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Any failure while reading the list size is reported as zero rows instead of throwing.
        try {
            return data.getItems().size();
        }catch (Exception e){
            return 0;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for the header, 1 for the footer, 2 for a friend row and 3 for the ad row.
        // Each number must match a branch of onCreateViewHolder.
        return ((InviteItem) data.items.get(position)).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A holder whose class doesn't fit the item type throws ClassCastException. The catch logs
        // it and the row stays unbound.
        try {
            InviteItem inviteItem = (InviteItem) data.items.get(position);
            if (inviteItem.getType() == 0) {
                InviteHeaderViewHolder headerHolder = (InviteHeaderViewHolder) holder;
                // The header gets the whole InviteData, so it can show the invite code and reward
                // totals rather than a single item.
                headerHolder.setInfo(data);
                // A new listener is set on each bind. It reads the adapter's listener field at tap
                // time, so a later setListener still takes effect.
                headerHolder.setListener(new InviteHeaderViewHolder.InviteHeaderListener() {
                    @Override
                    public void onInviteClick() {
                        if (listener != null) {
                            listener.onInvite();
                        }
                    }

                    @Override
                    public void onClaimClick(long reward) {
                        if (listener != null) {
                            listener.onReward(reward);
                        }
                    }
                });
            }

            // Type 0 matches none of these branches, so header rows get only the binding above.
            if (1 == inviteItem.getType()) {
                EmptyViewHolder footerHolder = (EmptyViewHolder) holder;
                footerHolder.bind(inviteItem);

            }else if(3 == inviteItem.getType()){
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.bind(inviteItem);
                // A tap on the ad row goes to onInvite, the same callback as the header's invite
                // button.
                adHolder.setListener(() -> {
                    if (listener != null) {
                        listener.onInvite();
                    }
                });
            }else if(2 == inviteItem.getType()){
                InviteCellViewHolder cellViewHolder = (InviteCellViewHolder) holder;
                cellViewHolder.bind((InviteFriendItem) data.items.get(position));
            }
        }catch (Exception e){
            LogUtil.logError(e.getMessage());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType == 0){
            return new InviteHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invitefriend_header, parent, false));
        }else if(1 == viewType){
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invitefriend_footer, parent, false));
        }else if(3 == viewType){
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invitefriend_ad, parent, false));
        }else if(2 == viewType){
            return new InviteCellViewHolder(parent.getContext(), LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invitefriend_cell, parent, false));
        }

        // Only types 0 to 3 get a holder; InviteData creates no other type.
        return null;
    }

    /**
     * Base list entry that holds only its view type. Header, footer and ad rows use it directly.
     */
    public static class InviteItem {
        int type;

        InviteItem(int _type) {
            type = _type;
        }

        public int getType() {
            return type;
        }
    }

    public static class InviteFriendItem extends InviteItem {
        JSONObject friendJson;
        String iconUrl;
        String nickname;
        String ymcoin;
        /**
         * Where the row sits in the friend list: 0 for first, 1 for last, 2 for any row in
         * between. A single friend gets 0, because the first-index check runs before the
         * last-index check.
         */
        int position;

        InviteFriendItem(JSONObject _friendJson, int _pos) {
            super(2);
            position = _pos;

            // A null array entry still yields a friend row, with its text fields left null.
            if(_friendJson == null){
                return;
            }

            try {
                friendJson = _friendJson;
                friendJson.optString("uid");
                nickname = friendJson.optString("nickname");
                ymcoin = friendJson.optString("ymcoin");
                iconUrl = friendJson.optString("iconurl");

            } catch (Exception e) {
                LogUtil.logError(e.getMessage());
            }
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public int getPosition() {
            return position;
        }

        public String getYmcoin() {
            return ymcoin;
        }
    }

    /**
     * Parses the invite JSON once, in the constructor. The fields and rows stay fixed afterwards.
     */
    public static class InviteData {

        String inviteCode;
        long rewardCoin;
        long inviteCount;
        long producedReward;
        long remainReward;

        /**
         * Holds InviteItem and InviteFriendItem objects in display order. The header is always at
         * index 0.
         */
        ArrayList items = new ArrayList<InviteItem>();

        JSONObject json;

        InviteData(JSONObject _json) {
            items.add(new InviteItem(0));

            if (_json == null) {
                // With no JSON, the invite code comes from the stored user info and every count is
                // zero.
                inviteCode = UserInfoManager.getInstance().getInviteCode();
                rewardCoin = 0L;
                inviteCount = 0L;
                producedReward = 0L;
                remainReward = 0L;

            } else {
                json = _json;

                try {
                    inviteCode = json.optString("invite_code");

                    rewardCoin = json.optLong("reward_coin");
                    inviteCount = json.optLong("invitecount");
                    producedReward = json.optLong("producedreward");
                    remainReward = json.optLong("remainreward");

                    // A missing or empty invite_list adds no friend rows.
                    JSONArray inviteArray = json.optJSONArray("invite_list");
                    if (inviteArray != null && inviteArray.length() > 0) {
                        for (int i = 0; i < inviteArray.length(); i++) {
                            JSONObject item = inviteArray.optJSONObject(i);
                            // For three friends, the positions come out 0, 2, 1; for one friend,
                            // only 0.
                            int position = 2;
                            if (i == 0) {
                                position = 0;
                            } else if (inviteArray.length() - 1 == i) {
                                position = 1;
                            }

                            items.add(new InviteFriendItem(item, position));
                        }
                    }

                } catch (Exception e) {
                    // An exception part way through keeps the fields and rows already parsed.
                    LogUtil.logError(e.getMessage());
                }

            }

            // items already holds the header, so a size above 1 means at least one friend row was
            // added. For example, two friends give header, two rows and footer (4 items); no
            // friends give header and ad.
            if(items.size() > 1) {
                items.add(new InviteItem(1));
            }else{
                items.add(new InviteItem(3));
            }

        }

        public String getInviteCode() {
            return inviteCode;
        }

        public long getInviteCount() {
            return inviteCount;
        }

        public List getItems() {
            return items;
        }

        public long getProducedReward() {
            return producedReward;
        }

        public long getRemainReward() {
            return remainReward;
        }

        public long getRewardCoin() {
            return rewardCoin;
        }

    }

    /**
     * Both callbacks fire only from taps in bound rows.
     */
    public interface InviteListener {
        void onInvite();

        void onReward(long coin);
    }
}
