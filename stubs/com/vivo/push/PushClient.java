/*
 * Stand-in for the vivo push SDK's client and its push server. Push is supported when the
 * device's push service package "com.vivo.pushservice" is installed; it turns on only once
 * initialized with privacy agreed, and the reg id is computed from the package name.
 */
package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.push.listener.IPushQueryActionListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {

    private static final int NOT_AGREED = 101;
    private static final int NOT_ON = 102;

    private static PushClient instance;

    private final Context context;
    private PushConfig config;
    private boolean on;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PushClient(application);
        }
        return instance;
    }

    public boolean isSupport() {
        try {
            context.getPackageManager().getPackageInfo("com.vivo.pushservice", 0);
            return true;
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    public void initialize(PushConfig config) {
        this.config = config;
    }

    public void turnOnPush(IPushActionListener listener) {
        on = config != null && config.isAgreePrivacyStatement();
        listener.onStateChanged(on ? 0 : NOT_AGREED);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (!on) {
            listener.onFail(NOT_ON);
            return;
        }
        listener.onSuccess(UUID.nameUUIDFromBytes(
                ("vivo/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8)).toString());
    }
}
