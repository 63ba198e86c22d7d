// Stand-in for Firebase messaging's message: what a push delivers, built by whoever delivers it.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }
    }

    private final String from;
    private final String messageId;
    private final String messageType;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, String messageId, Map<String, String> data, Notification notification) {
        this.from = from;
        this.messageId = messageId;
        // Derived here from whether a notification part is given; Firebase's getMessageType
        // instead reports the delivery type carried in the message.
        this.messageType = (notification != null) ? "notification" : "data";
        this.data = (data != null) ? new HashMap<String, String>(data) : new HashMap<String, String>();
        this.notification = notification;
    }

    public String getFrom() { return from; }

    public String getMessageId() { return messageId; }

    public String getMessageType() { return messageType; }

    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }
}
