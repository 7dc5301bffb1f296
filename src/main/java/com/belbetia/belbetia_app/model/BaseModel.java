package com.belbetia.belbetia_app.model;

import com.google.gson.Gson;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.utils.AppHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The basic model does just extend some basic functionality like converting it
 * from or to the corresponding JSON values.
 */
@SuppressWarnings("unused")
abstract public class BaseModel {
    /**
     * Depth-first search for the first value stored under key. A null aValue starts the search
     * from this model's own JSON. Scalar values return null, so the recursion stops at leaves.
     */
    public Object findByKey(String key, Object aValue) {
        if (aValue == null || aValue instanceof JSONObject) {
            return findFromJSONObject(key, aValue != null ? (JSONObject) aValue : getAsJSONObject());
        } else if (aValue instanceof JSONArray) {
            return findFromJSONArray(key, (JSONArray) aValue);
        }

        return null;
    }

    /**
     * Converts the current model object into a JSON string representation.
     *
     * @return String
     */
    public String getAsJsonString() {
        // Uses a fresh Gson instance on each call and serializes this object's fields.
        return new Gson().toJson(this);
    }

    /**
     * Converts the current model object into a JSON object representation that can
     * be used directly for API calls.
     *
     * @return JSONObject
     */
    public JSONObject getAsJSONObject() {
        // Stays null if the Gson output cannot be parsed. The exception is only logged.
        JSONObject result = null;

        try {
            result = new JSONObject(getAsJsonString());
        } catch (JSONException e) {
            Log.d(e.getMessage());
        }

        return result;
    }

    /**
     * Returns the value for the given key or null if the key isn't present.
     *
     * @return Object | null
     */
    private Object findFromJSONObject(String aKey, JSONObject aValue) {
        Object result = null;

        // A direct hit wins over nested ones. A JSON null counts as found, because get returns
        // JSONObject.NULL rather than null.
        if (aValue.has(aKey)) {
            try {
                result = aValue.get(aKey);
            } catch (JSONException e) {
                Log.d(e.getMessage());
            }
        }

        // Otherwise recurse into every child. Which nested match comes first follows keys() order,
        // and JSONObject does not define that order.
        if (result == null) {
            Iterator keys = aValue.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();

                try {
                    result = findByKey(aKey, aValue.get(key));

                    if (result != null) {
                        break;
                    }
                } catch (JSONException e) {
                    Log.d(e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Returns the value for the given key or null if the key isn't present.
     *
     * @return Object | null
     */
    private Object findFromJSONArray(String aKey, JSONArray aValue) {
        Object result = null;

        // Elements are searched in index order, and the first non-null result ends the loop. An
        // empty array returns null.
        if (aValue.length() > 0) {
            for (int x = 0; x < aValue.length(); x++) {
                try {
                    result = findByKey(aKey, aValue.get(x));

                    if (result != null) {
                        break;
                    }
                } catch (Exception e) {
                    Log.d(e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Clones the given model. Using the cloneMe(), means the cloned instance
     * gets the same data copied over.
     *
     * @return T
     */
    public <T> T cloneMe() {
        // Unchecked cast. T is inferred at the call site, so a mismatched target type throws
        // ClassCastException there.
        return (T) AppHelper.clone(this);
    }
}
