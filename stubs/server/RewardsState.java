package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The rewards area's part of the stand-in server: the lucky draw's prizes and draws (its tasks
 * are the tasks area's, see {@link #DRAW_TASK_JUMPS}), the daily
 * sign-up pools, the shop's goods and orders, and the video tab's reward box. Coins move only
 * through {@link User#addCoins(long, String)}, which records each change for paymentList.
 */
public class RewardsState {

    /** One cell of the draw wheel. type 1 pays coins, type 2 cash in 分. */
    public static class Prize {
        public final long id;
        public final int type;
        public final int amount;
        public final int weight;

        Prize(long id, int type, int amount, int weight) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.weight = weight;
        }
    }

    /** A sign-up pool of one day: who joined, what they paid, who has taken their share. */
    public static class Pool {
        public final Map<String, Long> paid = new LinkedHashMap<>();
        public final List<String> received = new ArrayList<>();

        public long total() {
            long sum = 0;
            for (long p : paid.values()) {
                sum += p;
            }
            return sum;
        }

        /** Each joiner's equal share of the pool. */
        public long share() {
            return paid.isEmpty() ? 0 : total() / paid.size();
        }
    }

    public static class Goods {
        public final int id;
        public final String title;
        public final long amount;
        public final long ymcost;
        /** Seconds; 0 = on sale at any time. */
        public final long begintime;
        public int stock;

        Goods(int id, String title, long amount, long ymcost, long begintime, int stock) {
            this.id = id;
            this.title = title;
            this.amount = amount;
            this.ymcost = ymcost;
            this.begintime = begintime;
            this.stock = stock;
        }
    }

    /** An exchange order; status 0 preparing, 1 sent, 2 to be collected, 3 signed, 4 closed. */
    public static class Order {
        public final long id;
        public final String uid;
        public final Goods goods;
        public final long time;
        public int status;
        public String name;
        public String phone;
        public String addr;
        public String postinfo1 = "";
        public String postinfo2 = "";
        public String desc = "";

        Order(long id, String uid, Goods goods, long time) {
            this.id = id;
            this.uid = uid;
            this.goods = goods;
            this.time = time;
        }
    }

    /** Per user: today's draw and the video box. */
    public static class UserRewards {
        public LocalDate day;
        public boolean drawn;
        public Prize lastPrize;
        /** Cash won on the wheel, in 分. */
        public long cashFen;
        public long videoSeconds;
        public int videoRewards;
    }

    // the wheel: eight cells, in wheel order
    public final List<Prize> prizes = new ArrayList<>();
    /** The draw page lists the day's tasks that open these screens (video, sign-up, shop); all must be done. */
    public static final int[] DRAW_TASK_JUMPS = {11, 4, 25};
    public int needCompleteNum = DRAW_TASK_JUMPS.length;
    public final Random random = new Random();

    // daily sign-up prices
    public long noviceCost = 10;
    public long regularCost = 100;
    public final Map<LocalDate, Pool> pools = new HashMap<>();

    // shop
    public final List<Goods> goods = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    private long nextOrderId = 1;

    // video box: a reward each videoSecondLimit seconds watched, videoDailyLimit times a day
    public int videoSecondLimit = 30;
    public int videoDailyLimit = 10;
    public long videoReward = 20;

    private final Map<String, UserRewards> users = new HashMap<>();

    public RewardsState(State state) {
        int[][] wheel = {{1, 10, 30}, {1, 50, 20}, {2, 30, 5}, {1, 100, 10}, {1, 20, 25}, {2, 100, 2}, {1, 200, 5}, {1, 500, 3}};
        for (int i = 0; i < wheel.length; i++) {
            prizes.add(new Prize(101 + i, wheel[i][0], wheel[i][1], wheel[i][2]));
        }
        long tomorrow10 = LocalDate.now().plusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        goods.add(new Goods(1, "抽纸一提", 1990, 50000, 0, 100));
        goods.add(new Goods(2, "移动电源", 9900, 300000, tomorrow10, 10));
        goods.add(new Goods(3, "保温杯", 4900, 100000, 0, 0));
    }

    public static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static long dayStart(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The user's rewards state, with today's draw and video box started afresh each day. */
    public UserRewards of(User user, long now) {
        UserRewards r = users.computeIfAbsent(user.uid, k -> new UserRewards());
        LocalDate today = day(now);
        if (!today.equals(r.day)) {
            r.day = today;
            r.drawn = false;
            r.lastPrize = null;
            r.videoSeconds = 0;
            r.videoRewards = 0;
        }
        return r;
    }

    /** A prize picked by weight. */
    public Prize pickPrize() {
        int sum = 0;
        for (Prize p : prizes) {
            sum += p.weight;
        }
        int roll = random.nextInt(sum);
        for (Prize p : prizes) {
            roll -= p.weight;
            if (roll < 0) {
                return p;
            }
        }
        return prizes.get(prizes.size() - 1);
    }

    public Pool pool(LocalDate day) {
        return pools.computeIfAbsent(day, k -> new Pool());
    }

    public Goods goods(int id) {
        for (Goods g : goods) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    public Order newOrder(User user, Goods g, long now) {
        Order o = new Order(nextOrderId++, user.uid, g, now);
        orders.add(o);
        return o;
    }
}
