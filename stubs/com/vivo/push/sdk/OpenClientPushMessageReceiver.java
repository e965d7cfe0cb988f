/*
 * Stand-in for the vivo push SDK's receiver. A broadcast with the action RECEIVE carries either a
 * reg id under "reg_id" or a message under "message"; the boolean extra "clicked" tells a tap
 * from a foreground arrival.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String RECEIVE = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("reg_id")) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
            return;
        }
        UPSNotificationMessage message =
                intent.getSerializableExtra("message", UPSNotificationMessage.class);
        if (intent.getBooleanExtra("clicked", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onForegroundMessageArrived(message);
        }
    }

    public abstract void onForegroundMessageArrived(UPSNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);
}
