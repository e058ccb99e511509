// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): topic subscriptions kept on the device, no Firebase server is contacted.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Records topic subscriptions in a process-wide set, readable through {@link #getSubscribedTopics()}.
 * A topic name must match {@code [a-zA-Z0-9-_.~%]{1,900}}; otherwise the returned task fails with an
 * IllegalArgumentException and the set is unchanged. Returned tasks are already complete.
 */
public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9_.~%\\-]{1,900}");
    private static final Set<String> SUBSCRIBED = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return change(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return change(topic, false);
    }

    /** A copy of the topics subscribed to now, in subscription order. */
    public static Set<String> getSubscribedTopics() {
        synchronized (SUBSCRIBED) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(SUBSCRIBED));
        }
    }

    /** Forgets every subscription (for tests sharing one process). */
    public static void clearSubscribedTopics() {
        synchronized (SUBSCRIBED) {
            SUBSCRIBED.clear();
        }
    }

    private static Task<Void> change(String topic, boolean subscribe) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            source.setException(new IllegalArgumentException("Invalid topic name: " + topic));
            return source.getTask();
        }
        synchronized (SUBSCRIBED) {
            if (subscribe) {
                SUBSCRIBED.add(topic);
            } else {
                SUBSCRIBED.remove(topic);
            }
        }
        source.setResult(null);
        return source.getTask();
    }
}
