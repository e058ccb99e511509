package com.braradex.braradex.webtv;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver that PES boxes ask the user to enable.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
