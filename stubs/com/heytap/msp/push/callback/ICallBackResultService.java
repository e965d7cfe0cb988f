/*
 * Stand-in for the OPPO push SDK's result callback.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int code, String registrationId, String extra, String reserved);

    void onUnRegister(int code, String extra, String reserved);

    void onSetPushTime(int code, String reserved);

    void onError(int code, String message, String extra, String reserved);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}
