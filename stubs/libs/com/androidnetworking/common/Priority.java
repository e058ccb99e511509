// Stand-in for Fast Android Networking (com.androidnetworking): request priority.
package com.androidnetworking.common;

/** How urgent a request is. This stand-in runs every request at once, so the value is only kept. */
public enum Priority {
    HIGH,
    IMMEDIATE
}
