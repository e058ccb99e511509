/*
 * Keeps one shared instance that subscribes the device to Firebase Cloud Messaging topics and
 * unsubscribes it, logging the outcome of each request.
 */
package com.braradex.braradex.webtv.util;

import com.framework.utilityframe.log.log;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Subscribes the device to push-message topics (such as "live_tv") and unsubscribes it.
 */
public class TopicSubscriber {

    private static final String TAG = "TopicSubscriber";
    private static TopicSubscriber instance;

    private TopicSubscriber() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TopicSubscriber getInstance() {
        if (instance == null) {
            instance = new TopicSubscriber();
        }
        return instance;
    }

    /**
     * Returns before the subscription completes; the result is only logged, and a failure is
     * neither retried nor reported to the caller.
     */
    public void subscribeTo(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(task -> log.i(TAG, "subscribe " + topic + ": " + task.isSuccessful()));
    }

    public void unsubscribeFrom(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(task -> log.i(TAG, "unsubscribe " + topic + ": " + task.isSuccessful()));
    }
}
