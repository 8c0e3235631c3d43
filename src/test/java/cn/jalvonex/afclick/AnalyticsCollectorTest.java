/*
 * Runs AFClick's reporting end to end under Robolectric against the test server. One tracked event
 * and a session end, caused by the activity going to the background and back, must reach the
 * collector, and the local cache file must be cleared. A second test decodes a MessagePack answer
 * through AnalyticsReporter.decodeResponse. count reads the records the server collected.
 */
package cn.jalvonex.afclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.msgpack.MessagePack;
import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.zentetec.woolapp.AppTestSupport;
import server.CollectorApi;

/** Events and a session end, tracked through AFClick as WoolApplication registered it, reach the collector. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsCollectorTest extends AppTestSupport {

    @Test
    public void eventsAndSessionEndReachCollector() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "SendData.txt");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        AFClick.trackEvent("1");
        screen.pause().stop();            // background: the session ends, its record goes only to the cache file
        screen.start();                   // foreground: a new session, then the cached records are sent

        // All three must hold at once: both record types arrived and the cache file was deleted.
        idleUntil("records sent", () -> count(7) > 0 && count(5) > 0 && !cache.exists());
        // At least once: concurrent sends may repeat the cached records.
        assertTrue(count(7) >= 1);
        assertTrue(count(5) >= 1);
        assertTrue(count(2) >= 1);
        assertTrue("cache cleared on c:200", !cache.exists());
        // The first batch received must carry appid 90010 in its app block and an oaid key,
        // whatever its value, in its device block.
        JSONObject batch = CollectorApi.batches(server.state()).get(0);
        assertEquals(90010, batch.getJSONObject("app").getInt("appid"));
        assertTrue(batch.getJSONObject("device").has("oaid"));
    }

    @Test
    public void packedAnswerWithAListDecodes() throws Exception {
        Value answer = ValueFactory.createMapValue(new Value[]{
                ValueFactory.createRawValue("c"), ValueFactory.createIntegerValue(200),
                ValueFactory.createRawValue("d"), ValueFactory.createArrayValue(new Value[]{
                        ValueFactory.createIntegerValue(1), ValueFactory.createIntegerValue(2)})});
        // The packed map {c: 200, d: [1, 2]} must come back with c as an int and d as a JSON array
        // of two items.
        JSONObject decoded = AnalyticsReporter.decodeResponse(new MessagePack().write(answer));
        assertEquals(200, decoded.optInt("c"));
        assertEquals(2, decoded.getJSONArray("d").length());
    }

    private static int count(int type) {
        List<JSONObject> records = CollectorApi.records(server.state());
        int n = 0;
        for (JSONObject r : records) {
            // Only type 7 records are filtered by eid, so only the event tracked as "1" counts
            // among them.
            if (r.optInt("type") == type && (type != 7 || r.optLong("eid") == 1)) {
                n++;
            }
        }
        return n;
    }
}
