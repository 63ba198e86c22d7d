// Stand-in for Firebase messaging's topic subscriptions (a hosted service, not rebuilt): the
// subscribed topics are remembered in this process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<String>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || topic.isEmpty())
            return Tasks.forException(new IllegalArgumentException("topic vuoto"));
        synchronized (topics) {
            topics.add(topic);
        }
        // The task returns already complete; Firebase's completes only once its servers confirm
        // the subscription.
        return Tasks.forResult(null);
    }

    public Set<String> getTopics() {
        synchronized (topics) {
            return new LinkedHashSet<String>(topics);
        }
    }
}
