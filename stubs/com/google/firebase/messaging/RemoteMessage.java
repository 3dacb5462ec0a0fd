// Stand-in for Firebase Messaging's RemoteMessage: sender, data payload and an optional notification.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase's public constructor takes a Bundle; this stub instead takes the sender, data map,
 * title and body directly.
 */
public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** title and body both null: a data-only message. */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() { return from; }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }
    }
}
