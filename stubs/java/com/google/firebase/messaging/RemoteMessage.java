// Stand-in for Firebase messaging's message: a data message built on the device from a map, to
// be handed to a FirebaseMessagingService.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Data messages carry no notification part.
     */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        private Notification() {
        }
    }
}
