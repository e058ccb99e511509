// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): the crash service cannot be reached from this machine.
package com.google.firebase.crashlytics;

/** Keeps the collection switch; no crash report is ever sent. */
public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }
}
