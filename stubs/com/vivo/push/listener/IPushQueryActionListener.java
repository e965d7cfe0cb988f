/*
 * Stand-in for the vivo push SDK's query listener.
 */
package com.vivo.push.listener;

public interface IPushQueryActionListener {

    void onSuccess(String value);

    void onFail(Integer code);
}
