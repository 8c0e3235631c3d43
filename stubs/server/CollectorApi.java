package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.type.Value;

/**
 * The analytics collector that cn.jalvonex.afclick reports to: GET /status answers
 * {"appfactoryStatus":200}; POST /cli/record takes a batch (MessagePack, or JSON with ?json=1,
 * AES-128/ECB/PKCS5 under the protocol key, then Base64), keeps it and answers {"c":200}, or
 * {"c":400} when the body can't be decoded.
 */
public final class CollectorApi {

    /** The key both ends of the report protocol use. */
    private static final String KEY = "YOUR_AES_KEY_16B";

    static void register(Routes routes) {
        routes.raw("/status", req -> new JSONObject().put("appfactoryStatus", 200).toString());
        routes.raw("/cli/record", req -> {
            JSONObject batch;
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                byte[] data = cipher.doFinal(Base64.getDecoder().decode(req.bodyText().trim()));
                batch = "1".equals(req.param("json"))
                        ? new JSONObject(new String(data, StandardCharsets.UTF_8))
                        : (JSONObject) toJson(new MessagePack().read(data));
            } catch (Exception e) {
                return new JSONObject().put("c", 400).toString();
            }
            List<JSONObject> batches = batches(req.state());
            synchronized (batches) {
                batches.add(batch);
            }
            return new JSONObject().put("c", 200).toString();
        });
    }

    /** The batches kept so far, oldest first (the list is the state's: lock it to read). */
    public static List<JSONObject> batches(State state) {
        return state.area(Batches.class, Batches::new);
    }

    /** Every record of every batch kept so far, oldest first. */
    public static List<JSONObject> records(State state) {
        List<JSONObject> batches = batches(state);
        List<JSONObject> records = new ArrayList<>();
        synchronized (batches) {
            for (JSONObject batch : batches) {
                JSONArray list = batch.optJSONArray("records");
                for (int i = 0; list != null && i < list.length(); i++) {
                    records.add(list.optJSONObject(i));
                }
            }
        }
        return records;
    }

    static final class Batches extends ArrayList<JSONObject> {
    }

    private static Object toJson(Value v) throws Exception {
        if (v.isMapValue()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<Value, Value> e : v.asMapValue().entrySet()) {
                Value key = e.getKey();
                object.put(key.isRawValue() ? key.asRawValue().getString() : key.toString(), toJson(e.getValue()));
            }
            return object;
        } else if (v.isArrayValue()) {
            JSONArray array = new JSONArray();
            for (Value item : v.asArrayValue()) {
                array.put(toJson(item));
            }
            return array;
        } else if (v.isRawValue()) {
            return v.asRawValue().getString();
        } else if (v.isIntegerValue()) {
            return v.asIntegerValue().getLong();
        } else if (v.isFloatValue()) {
            return v.asFloatValue().getDouble();
        } else if (v.isBooleanValue()) {
            return v.asBooleanValue().getBoolean();
        }
        return JSONObject.NULL;
    }
}
