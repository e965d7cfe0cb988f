/*
 * Stand-in for the Xiaomi push SDK's receiver. A broadcast with the action RECEIVE_MESSAGE carries
 * either a command result under "command_message" or a message under "key_message"; a message
 * with passThrough 1 is pass-through, otherwise the boolean extra "clicked" tells a tap from an
 * arrival.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command =
                intent.getSerializableExtra("command_message", MiPushCommandMessage.class);
        if (command != null) {
            onReceiveRegisterResult(context, command);
            return;
        }
        MiPushMessage message = intent.getSerializableExtra("key_message", MiPushMessage.class);
        if (message == null) {
            return;
        }
        if (message.getPassThrough() == 1) {
            onReceivePassThroughMessage(context, message);
        } else if (intent.getBooleanExtra("clicked", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onNotificationMessageArrived(context, message);
        }
    }

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
