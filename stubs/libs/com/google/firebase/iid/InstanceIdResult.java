// Stand-in for Firebase instance id (com.google.firebase.iid): the result of getInstanceId().
package com.google.firebase.iid;

/** Holds the device's instance token. */
public interface InstanceIdResult {
    String getToken();
}
