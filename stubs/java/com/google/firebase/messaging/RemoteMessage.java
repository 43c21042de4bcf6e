// Stand-in for the Firebase RemoteMessage, since the Firebase SDK cannot be had or reach its servers here.
// Its data are the string forms of the delivering intent's extras, less the transport's own keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        Map<String, String> map = new LinkedHashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("message_type") || key.equals("collapse_key")) {
                    continue;
                }
                Object value = extras.get(key);
                if (value != null) {
                    // Non-string extras are kept through toString here, while the real
                    // RemoteMessage keeps only string values.
                    map.put(key, value.toString());
                }
            }
        }
        data = Collections.unmodifiableMap(map);
    }

    public Map<String, String> getData() {
        return data;
    }
}
