/*
 * Converts maps, collections and MessagePack values into org.json objects by recursion. toJson
 * walks a map's entries, and toJsonValue turns each key and value into a JSON-ready value, calling
 * back into toJson for nested maps.
 */
package cn.jalvonex.afclick.support;

import org.json.JSONArray;
import org.json.JSONObject;
import org.msgpack.type.Value;

import java.util.Collection;
import java.util.Map;

/**
 * Turns the request maps and the maps that MessagePack reads into org.json objects.
 */
public class JsonConverter {

    public static JSONObject toJson(Map map) {
        JSONObject object = new JSONObject();
        try {
            for (Object entry : map.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                // Keys also go through toJsonValue, so a MessagePack string key becomes its text.
                // A put that throws, such as one with a NaN double, stops the loop, and the object
                // built so far is returned.
                object.put(String.valueOf(toJsonValue(e.getKey())), toJsonValue(e.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof Value) {
            Value v = (Value) value;
            if (v.isNilValue()) {
                // JSONObject.NULL is used rather than null, because put with a null value removes
                // the key.
                return JSONObject.NULL;
            } else if (v.isBooleanValue()) {
                return v.asBooleanValue().getBoolean();
            } else if (v.isIntegerValue()) {
                return v.asIntegerValue().getLong();
            } else if (v.isFloatValue()) {
                return v.asFloatValue().getDouble();
            } else if (v.isRawValue()) {
                return v.asRawValue().getString();
            } else if (v.isArrayValue()) {
                JSONArray array = new JSONArray();
                for (Value item : v.asArrayValue()) {
                    array.put(toJsonValue(item));
                }
                return array;
            } else if (v.isMapValue()) {
                // A MessagePack map is passed to toJson as a Map whose keys are Values.
                return toJson(v.asMapValue());
            }
            return v.toString();
        }
        if (value instanceof Map) {
            return toJson((Map) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Strings, numbers and booleans pass through unchanged, and null becomes JSONObject.NULL.
        return value == null ? JSONObject.NULL : value;
    }
}
