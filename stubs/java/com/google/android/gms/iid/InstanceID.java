// Stand-in for com.google.android.gms.iid.InstanceID (play-services-iid, which no registry serves).
// Only the members the app calls. The instance id is a random id kept in SharedPreferences; the
// token is built from it and is not a real Google token (the app only stores it and sends it to
// its own server as the device's registration id).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_ID = "id";

    private static InstanceID instance;

    private final String id;

    private InstanceID(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String storedId = preferences.getString(KEY_ID, null);
        if (storedId == null) {
            storedId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, storedId).apply();
        }
        id = storedId;
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    /**
     * The same instance, sender and scope always give the same token.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
