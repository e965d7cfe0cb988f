/*
 * Stand-in for the OPPO push SDK and its push server. Push is supported when the device's push
 * service package "com.heytap.mcs" is installed; the registration id is computed from the app
 * key, secret and package name.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.pm.PackageManager;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HeytapPushManager {

    private HeytapPushManager() {
    }

    public static boolean isSupportPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.heytap.mcs", 0);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret,
                                ICallBackResultService callback) {
        String registrationId = UUID.nameUUIDFromBytes(
                (appKey + "/" + appSecret + "/" + context.getPackageName())
                        .getBytes(StandardCharsets.UTF_8)).toString();
        callback.onRegister(0, registrationId, null, null);
    }

    /** The device's own notification switch dialog; there is no such dialog here. */
    public static void requestNotificationPermission() {
    }
}
