/*
 * Collects analytics records as maps in an in-memory list and hands them to AnalyticsReporter
 * through drainRecords. Each record has an integer "type" and a "time" in seconds. Timed events
 * stay as open nodes in beginEvents until endEvent turns them into a record with a duration.
 * endSession closes every open timed event and parks it in backupEvents, and resumeSession reopens
 * the parked events and queues a send; sessionActive is true from an endSession until the next
 * resumeSession.
 */
package cn.jalvonex.afclick;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import cn.jalvonex.afclick.util.LocalCache;
import cn.jalvonex.afclick.util.StringUtils;

/**
 * 事件追踪
 */
public class EventTracker {
    private volatile static EventTracker instance;
    private boolean sessionActive;
    private Date sessionStart;
    private ArrayList<HashMap> beginEvents;
    private ArrayList<HashMap> records;
    private ArrayList<HashMap> backupEvents;
    private DecimalFormat durationFormat;

    private EventTracker() {
        this.beginEvents = new ArrayList<HashMap>();
        this.records = new ArrayList<HashMap>();
        this.backupEvents = new ArrayList<HashMap>();
        // The pattern ".00" keeps two decimals, so 1.234 seconds formats as "1.23".
        durationFormat = new DecimalFormat(".00");
    }

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once if the session has already ended, so a second endSession before
     * resumeSession adds no second record.
     */
    public void endSession() {
        if (sessionActive) {
            return;
        }
        // With no recorded start, the start falls back to now and the duration comes out near
        // zero.
        if (sessionStart == null) {
            this.sessionStart = new Date();
        }
        sessionActive = true;
        if (beginEvents.size() > 0) {
            // Iterates a clone because endEvent removes nodes from beginEvents; the same node maps
            // then go into backupEvents for resumeSession to reopen.
            ArrayList<HashMap> copy = (ArrayList<HashMap>) beginEvents.clone();
            Iterator<HashMap> iterator = copy.iterator();
            while (iterator.hasNext()) {
                HashMap item = iterator.next();
                endEvent((String) item.get("eventID"), (String) item.get("primarykey"), null);
            }
            this.backupEvents.addAll(copy);
        }

        // Milliseconds are turned into seconds: a 90,500 ms session is formatted as "90.50" before
        // it is parsed into "duration".
        long duration = (new Date().getTime() - sessionStart.getTime());

        HashMap map = new HashMap();

        map.put("type", 5);
        map.put("time", sessionStart.getTime() / 1000);
        map.put("duration", StringUtils.parseDecimal(durationFormat.format((double) duration / 1000.0)));

        records.add(map);

        // Cleared so that the next session's start comes from resumeSession.
        sessionStart = null;
        AnalyticsReporter.getInstance().persistRecords();
    }

    public void resumeSession() {
        this.sessionStart = new Date();
        this.sessionActive = false;
        if (backupEvents.size() > 0) {
            // Each parked event restarts its clock here, so time between endSession and
            // resumeSession is not counted in its duration.
            for (Object object : backupEvents) {
                if (object instanceof HashMap) {
                    ((HashMap) object).put("begindate", new Date().getTime());
                }
            }
            this.beginEvents.addAll(backupEvents);
            backupEvents.clear();
        }

        addResumeRecord();

        // The send runs on a new thread after a one-second sleep, so the caller does not wait for
        // it; failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    AnalyticsReporter.getInstance().send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void addActiveAccount(String userId) {
        // Stores the user ID on the reporter before queuing the type 4 record.
        AnalyticsReporter.getInstance().setUserId(userId);
        HashMap map = new HashMap();

        map.put("type", 4);
        map.put("time", new Date().getTime() / 1000);

        records.add(map);
    }

    public void addNewAccount(String userId) {
        AnalyticsReporter.getInstance().setUserId(userId);
        HashMap map = new HashMap();

        map.put("type", 3);
        map.put("time", new Date().getTime() / 1000);

        records.add(map);
    }

    public void addEvent(String eventId, HashMap propertyMap) {
        HashMap map = new HashMap();

        map.put("type", 7);
        if (eventId != null) {
            map.put("eid", StringUtils.formatId(eventId));
        }

        if (propertyMap != null) {
            map.put("ext", propertyMap);
        }
        map.put("time", new Date().getTime() / 1000);

        records.add(map);
    }

    /**
     * 开始具有一定运行时间的事件
     */
    public void beginEvent(String eventID, String primarykey, HashMap properties) {
        HashMap node = new HashMap();

        // Open events are matched by this combined key: eventID "play" with primarykey "v1" gives
        // "play-v1".
        String longKey = String.format("%s-%s", eventID, primarykey);


        node.put("key", longKey);

        node.put("eventID", eventID);
        node.put("primarykey", primarykey);

        if (properties != null) {
            node.put("addition", properties);
        }


        /// 一条key 只存在一条事件
        ArrayList<HashMap> copiedRecords = (ArrayList<HashMap>) this.beginEvents.clone();
        // An open event with the same key is ended first, which emits its record, so at most one
        // node per key stays open; the clone keeps the loop valid while endEvent removes from
        // beginEvents.
        Iterator<HashMap> it = copiedRecords.iterator();
        while (it.hasNext()) {
            HashMap openEvent = it.next();
            if (openEvent != null && openEvent.get("key").equals(longKey)) {
                endEvent(eventID, primarykey, null);
            }
        }

        node.put("begindate", new Date().getTime());

        this.beginEvents.add(node);

    }

    /**
     * 结束具有一定运行时间的事件
     */
    public void endEvent(String eventID, String primaryKey, HashMap properties) {
        String longKey = String.format("%s-%s", eventID, primaryKey);

        // Searches from the newest node backwards and stops at the first key match; an unknown key
        // does nothing.
        int index = beginEvents.size() - 1;
        HashMap node = null;
        while (index >= 0) {
            HashMap html = beginEvents.get(index);
            if (((String) html.get("key")).equals(longKey)) {
                node = html;
                break;
            }
            index--;
        }

        if (node != null) {
            this.beginEvents.remove(node);

            HashMap eventItem = new HashMap();
            HashMap extend = new HashMap();

            eventItem.put("type", 8);

            long beginDate = (Long) node.get("begindate");
            HashMap nodeAddition = (HashMap) node.get("addition");
            // Begin-time properties are copied first, so end-time properties with the same key
            // overwrite them.
            if (nodeAddition != null && nodeAddition.size() > 0) {
                extend.putAll(nodeAddition);
            }
            if (properties != null && properties.size() > 0) {
                extend.putAll(properties);
            }
            if (extend.size() > 0) {
                eventItem.put("ext", extend);
            }
            if (eventID != null) {
                //  pid
                eventItem.put("pid", StringUtils.formatId(eventID));
            }

            long duration = 0;
            // A node started 2,500 ms ago gives a duration of 2500 and "2.50"; time is written
            // only when begindate is positive, and duration only when the elapsed time is
            // positive.
            if (beginDate > 0) {
                duration = (new Date().getTime() - beginDate);
                eventItem.put("time", beginDate / 1000);
            }
            if (duration > 0) {
                eventItem.put("duration", StringUtils.parseDecimal(durationFormat.format((double) duration / 1000.0)));
            }
            records.add(eventItem);
        }
    }

    /**
     * 取出所有的 records 并清空
     */
    public ArrayList drainRecords() {
        // Returns a copy and empties the list, so each record is handed out once.
        ArrayList items = (ArrayList) records.clone();
        this.records.clear();
        return items;
    }

    /**
     * Session 恢复记录
     */
    public void addResumeRecord() {
        HashMap map = new HashMap();

        map.put("type", 2);
        map.put("time", new Date().getTime() / 1000);

        records.add(map);
    }


    /**
     * 上报用户是否为新用户
     */
    public void recordNewUser() {

        // The marker stored below stops any later type 1 record for as long as LocalCache keeps
        // it.
        if ((String) LocalCache.getInstance().get("NEW_USER_CACHE_KEY") != null) {
            return;
        }
        HashMap map = new HashMap();

        map.put("type", 1);
        map.put("time", new Date().getTime() / 1000);

        records.add(map);
        LocalCache.getInstance().put("NEW_USER_CACHE_KEY", "new");
        LocalCache.getInstance().save();
    }


}
