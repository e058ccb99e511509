// Stand-in for Firebase instance id (com.google.firebase.iid): the token is made on the device, no Firebase server is contacted.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

/**
 * The instance token is a random UUID made the first time it is asked for and kept for the life of
 * the process. {@link #getInstanceId()} returns an already completed task (listeners still run on
 * the main Looper).
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String value = token();
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        source.setResult(() -> value);
        return source.getTask();
    }

    private static synchronized String token() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
