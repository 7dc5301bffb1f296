/*
 * Gives model classes a JSON view of themselves and a depth-first search for the first value
 * stored under a key. The object is serialised with Gson and parsed into org.json types; findByKey
 * then recurses through nested objects and arrays.
 */
package com.belbetia.google_api.model;

import com.google.gson.Gson;
import com.belbetia.logger.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModel {

    public Object findByKey(String key, Object object) {
        // A null object starts the search at this model's own JSON; values that are neither
        // objects nor arrays end that branch with null.
        if (object == null || object instanceof JSONObject)
            return findFromJSONObject(key, object == null ? getAsJSONObject() : (JSONObject) object);
        else if (object instanceof JSONArray)
            return findFromJSONArray(key, (JSONArray) object);
        else
            return null;
    }

    public String getAsJsonString() {
        return new Gson().toJson(this);
    }

    public JSONObject getAsJSONObject() {
        try {
            return new JSONObject(getAsJsonString());
        } catch (JSONException e) {
            Log.d(e.getMessage());
            // Returns null after logging when Gson's output cannot be parsed.
            return null;
        }
    }

    private Object findFromJSONObject(String key, JSONObject object) {
        Object fetched = null;
        try {
            // A direct key at this level is returned before any child is searched. Example:
            // searching "b" in {"b":1,"a":{"b":2}} returns 1.
            if (object.has(key))
                fetched = object.get(key);
        } catch (JSONException e) {
            Log.d(e.getMessage());
        }
        if (fetched == null) {
            // Otherwise children are searched in keys() order and the first non-null hit is
            // returned.
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String objectKey = iterator.next();
                try {
                    fetched = findByKey(key, object.get(objectKey));
                    if (fetched != null)
                        return fetched;
                } catch (JSONException e) {
                    Log.d(e.getMessage());
                }
            }
        }
        return fetched;
    }

    private Object findFromJSONArray(String key, JSONArray array) {
        Object fetched = null;
        if (array.length() > 0) {
            // Elements are searched in index order; an exception on one element is logged and the
            // loop moves on.
            for (int i = 0; i < array.length(); i++) {
                try {
                    fetched = findByKey(key, array.get(i));
                    if (fetched != null)
                        return fetched;
                } catch (Exception e) {
                    Log.d(e.getMessage());
                }
            }
        }
        return fetched;
    }
}
