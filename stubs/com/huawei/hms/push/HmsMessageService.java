/*
 * Stand-in for Huawei's push service. A started intent carries either a new token under "token"
 * or a message's data map under "data".
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

public abstract class HmsMessageService extends Service {

    public static final String MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("token")) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && intent.hasExtra("data")) {
            onMessageReceived(new RemoteMessage(intent.getSerializableExtra("data", HashMap.class)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onMessageReceived(RemoteMessage message);

    public abstract void onNewToken(String token);
}
