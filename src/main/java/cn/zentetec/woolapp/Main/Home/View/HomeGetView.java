/*
 * Runs a grid of eleven red-packet views whose win, lose or pending status is drawn at random to
 * match reward counts supplied from outside. The first setRewardState inflates one of two layouts
 * and binds every packet to an index key. The states map holds "0", "1" or "2" per index, and
 * refreshPackets copies it onto the packets after every setRewardState. A tap on a packet calls
 * the listener and remembers that packet as pending. A later setRewardState whose counts differ by
 * exactly one in the matching direction marks that packet "1" instead of reshuffling.
 * setReadyPacketsTime needs setRewardState to have run first; before that the map is null and the
 * call only logs.
 */
package cn.zentetec.woolapp.Main.Home.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import cn.zentetec.woolapp.R;
import cn.zentetec.woolapp.device.LogUtil;
import cn.zentetec.woolapp.ui.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HomeGetView extends FrameLayout {

    public interface OnGetListener {
        void onGetFinished();
    }

    View rootView;
    Context context;

    List<HomeRedPacket> packets; //所有红包
    /**
     * Keys are "0" to "10", the same as each packet's position in packets, which refreshPackets
     * and setReadyPacketsTime rely on when they parse the key back to an index.
     */
    Map<String, String> states; 	 //红包状态, 取值 "0" "1" "2"

    /**
     * winCount and loseCount are the numbers of "1" and "2" entries after the last shuffle,
     * adjusted by the pending-packet match. totalCount is 0 until initMaxCount runs on the first
     * setRewardState.
     */
    private int loseCount, winCount, totalCount, maxSelected;

    private OnGetListener listener;

    HomeRedPacket pendingPacket; //选中待开启的红包

    public HomeGetView(Context context) {
        this(context, null);
    }

    public HomeGetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public HomeGetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    /**
     * Must equal the number of packets added in initPackets, because shuffleRewards indexes states
     * from 0 to totalCount-1.
     */
    private void initMaxCount() {
        totalCount = 11;
    }

    /**
     * 随机获取领取结果
     *
     * @param winCount     获取多少次成功
     * @param loseCount    领取多少次失败
     */
    private void shuffleRewards(int winCount, int loseCount) {
        // The clamps keep the sum within totalCount, with the second argument taking priority. For
        // example, with 11 slots, shuffleRewards(16, 4) keeps 4 for "2" and cuts 16 down to 7 for
        // "1".
        if (winCount < 0) winCount = 0;
        try {
            if (loseCount < 0) loseCount = 0;

            if (loseCount > totalCount) loseCount = totalCount;

            if (winCount > totalCount) winCount = totalCount;

            if (winCount + loseCount > totalCount)
                winCount = totalCount - loseCount;

            int maxCount = totalCount;

            // Every slot is reset to "0" first, so a reshuffle discards earlier results, including
            // any pending packet already marked "1".
            for (int i = 0; i < maxCount; i++) {
                String s = String.valueOf(i);
                states.put(s, "0");
            }

            Random rand = new Random();

            //失败与成功共用的剩余重试次数
            int retryCount = 3;

            int LoseCountCache = loseCount;
            int WinCountCache = winCount;

            // Each pass draws one random index and tries it for a "2" and then for a "1". A draw
            // that lands on a filled slot spends one of three shared retries. Once they run out,
            // the next collision takes the first "0" slot in index order. The clamped sum never
            // exceeds the slot count, so a free slot always exists while a count is nonzero.
            while (!(winCount == 0 && loseCount == 0)) {
                int index = rand.nextInt(maxCount);
                String key = String.valueOf(index);
                if (loseCount != 0) {
                    if (states.get(key).contentEquals("0")) {
                        states.put(key, "2");
                        retryCount = 3;
                        loseCount--;
                    } else {
                        if (retryCount == 0) {
                            //重试用尽, 取第一个未分配的
                            for (int i = 0; i < maxCount; i++) {
                                String s = String.valueOf(i);
                                if (states.get(s).contentEquals("0")) {
                                    states.put(s, "2");
                                    loseCount--;
                                    retryCount = 3;
                                    break;
                                }
                            }
                        } else {
                            retryCount--;
                        }
                    }
                }

                if (winCount != 0) {
                    if (states.get(key).contentEquals("0")) {
                        states.put(key, "1");
                        retryCount = 3;
                        winCount--;
                    } else {
                        if (retryCount == 0) {
                            //重试用尽, 取第一个未分配的
                            for (int i = 0; i < maxCount; i++) {
                                String s = String.valueOf(i);
                                if (states.get(s).contentEquals("0")) {
                                    states.put(s, "1");
                                    winCount--;
                                    retryCount = 3;
                                    break;
                                }
                            }
                        } else {
                            retryCount--;
                        }
                    }
                }
            }

            // The saved clamped counts are stored, since the loop has counted the working copies
            // down to zero.
            this.loseCount = LoseCountCache;
            this.winCount = WinCountCache;
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    /**
     * Only records the selection when a listener is set. The callback runs before pendingPacket is
     * replaced, so a setRewardState made from inside it still sees the previous selection.
     */
    private void selectPacket(HomeRedPacket packet) {
        if (listener != null) {
            listener.onGetFinished();
            pendingPacket = null;

            pendingPacket = packet;
        }
    }

    /**
     * Maps "1" to packet state 2, "2" to packet state 3 and anything else to packet state 1.
     */
    private void refreshPackets() {
        for (String key : states.keySet()) {
            if (states.get(key).contentEquals("1")) {
                packets.get(Integer.parseInt(key)).setState(2);
            } else if (states.get(key).contentEquals("2")) {
                packets.get(Integer.parseInt(key)).setState(3);
            } else {
                packets.get(Integer.parseInt(key)).setState(1);
            }
        }
    }

    /**
     * A total above 11 caps maxSelected but is passed on uncapped, and a total below 1 becomes 5.
     * When both left and wins are below 1, wins becomes maxSelected. For example, (0, 0, 0)
     * becomes shuffleRewards(0, 5): five "2" slots and no "1".
     */
    private void updateRewardLayout(int wins, int total, int left) {
        if (total > totalCount) {
            this.maxSelected = totalCount;
        } else {
            if (total < 1)
                total = 5;

            this.maxSelected = total;
        }

        if (left < 1 && wins < 1)
            wins = maxSelected;

        // The first argument fills "1" slots and the second fills "2" slots, so "2" receives wins
        // and "1" receives total minus wins; with (2, 5, 3) that is three "1" and two "2".
        shuffleRewards(total - wins, wins);
    }

    /**
     * Must run after inflation. Packets are added in id order 1 to 11 and keyed "0" to "10", so
     * list position and map key always agree.
     */
    private void initPackets() {
        packets = new ArrayList<>();
        states = new HashMap<>();

        HomeRedPacket redPacket1 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_1);
        packets.add(redPacket1);
        states.put("0", "0");
        redPacket1.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket1);
            }
        });

        HomeRedPacket redPacket2 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_2);
        packets.add(redPacket2);
        states.put("1", "0");
        redPacket2.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket2);
            }
        });

        HomeRedPacket redPacket3 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_3);
        packets.add(redPacket3);
        states.put("2", "0");
        redPacket3.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket3);
            }
        });

        HomeRedPacket redPacket4 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_4);
        packets.add(redPacket4);
        states.put("3", "0");
        redPacket4.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket4);
            }
        });

        HomeRedPacket redPacket5 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_5);
        packets.add(redPacket5);
        states.put("4", "0");
        redPacket5.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket5);
            }
        });

        HomeRedPacket redPacket6 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_6);
        packets.add(redPacket6);
        states.put("5", "0");
        redPacket6.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket6);
            }
        });

        HomeRedPacket redPacket7 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_7);
        packets.add(redPacket7);
        states.put("6", "0");
        redPacket7.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket7);
            }
        });

        HomeRedPacket redPacket8 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_8);
        packets.add(redPacket8);
        states.put("7", "0");
        redPacket8.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket8);
            }
        });

        HomeRedPacket redPacket9 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_9);
        packets.add(redPacket9);
        states.put("8", "0");
        redPacket9.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket9);
            }
        });

        HomeRedPacket redPacket10 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_10);
        packets.add(redPacket10);
        states.put("9", "0");
        redPacket10.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket10);
            }
        });

        HomeRedPacket redPacket11 = (HomeRedPacket) this.findViewById(R.id.ly_hm_re_red_packet_11);
        packets.add(redPacket11);
        states.put("10", "0");
        redPacket11.setOnClickGetRedPacketListener(new HomeRedPacket.OnClickGetRedPacketListener() {
            @Override
            public void onGetRedPacketClick(View v) {
                selectPacket(redPacket11);
            }
        });
    }

    /**
     * The first call does the one-time setup. Later calls either apply a pending selection,
     * reshuffle when the counts changed, or leave the states alone, and every call then refreshes
     * the packets.
     */
    public void setRewardState(int wins, int total, int left) {
        if (rootView == null) {
            //高度不足时使用紧凑布局
            boolean dialog = this.getMeasuredHeight() < DensityUtils.dpToPx(context, 300.0F);
            rootView = View.inflate(context, !dialog ? R.layout.layout_home_get : R.layout.layout_home_get_fit, this);

            initMaxCount();
            initPackets();
        }

        try {
            // Example: with winCount 3 and loseCount 2, setRewardState(1, 5, ...) matches because
            // 2-1 equals 1 and 3+1 equals 5-1. The pending packet becomes "1" and the fields
            // become 4 and 1.
            if (this.pendingPacket != null &&
                    (loseCount - 1 == wins) &&
                    (winCount + 1 == (total - wins))
            ) {
                //领取结果匹配

                int index = packets.indexOf(this.pendingPacket);
                String key = String.valueOf(index);

                states.put(key, "1");

                loseCount--;
                winCount++;

                this.pendingPacket = null;
            } else {
                // When the counts already match and there is no qualifying pending packet, the
                // current states are kept, and any pending packet stays stored.
                if (loseCount != wins ||
                        winCount != (total - wins)
                ) {
                    updateRewardLayout(wins, total, left);
                }
            }
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }

        // Outside the try block, so it still runs after a logged failure in the update above.
        refreshPackets();
    }

    public void setReadyPacketsTime(String time) {
        try {
            // Only packets whose state is "1" receive the time; the others keep whatever time they
            // had.
            for (String key : states.keySet()) {
                if (states.get(key).contentEquals("1")) {
                    packets.get(Integer.parseInt(key)).setRedPacketTime(time);
                }
            }
        } catch (Exception ex) {
            LogUtil.logError(ex.toString());
        }
    }

    /**
     * Without a listener, packet taps neither notify anyone nor set pendingPacket.
     */
    public void setOnClickGetListener(OnGetListener listener) {
        this.listener = listener;
    }
}
