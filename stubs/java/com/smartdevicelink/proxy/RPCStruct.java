/*
 * Stand-in for the SmartDeviceLink Android library (sdl_android, 4.2/4.3 API), which no package
 * registry serves. The car head unit is a device; this small replacement lets the project's car
 * code run here. Written from the project's own calls only.
 */
package com.smartdevicelink.proxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of named values exchanged with the head unit. The typed setters and getters of each
 * subclass store into and read from one map, in the order they were set, so a test reads back
 * exactly what the app set. Setting null removes the value. A list is copied when set, so a request
 * keeps the entries it had when the app filled it even if the app later reuses its own list.
 */
public class RPCStruct {

    private final Map<String, Object> store = new LinkedHashMap<>();

    public Object getParameters(String key) {
        return store.get(key);
    }

    public void setParameters(String key, Object value) {
        if (value == null) {
            store.remove(key);
        } else if (value instanceof List) {
            store.put(key, new ArrayList<>((List<?>) value));
        } else {
            store.put(key, value);
        }
    }

    /**
     * The values as JSON: nested structs become objects, lists arrays, enums their toString().
     */
    public JSONObject serializeJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : store.entrySet()) {
            json.put(entry.getKey(), toJson(entry.getValue()));
        }
        return json;
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof RPCStruct) {
            return ((RPCStruct) value).serializeJSON();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value instanceof Enum) {
            return value.toString();
        }
        return value;
    }
}
