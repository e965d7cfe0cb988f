/*
 * Stand-in for Huawei's HMS instance id and its push server: the token is computed from the app
 * id, scope and package name.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        return UUID.nameUUIDFromBytes((appId + "/" + scope + "/" + context.getPackageName())
                .getBytes(StandardCharsets.UTF_8)).toString();
    }
}
