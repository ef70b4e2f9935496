/*
 * Subscribes or unsubscribes a user for push notifications, reporting through callbacks, and sends
 * one user a push that carries a key-value map.
 */
package com.lanvenix.Logic.Services.Interface;

import com.lanvenix.Logic.Callback.CallBack;

import java.util.HashMap;

public interface IPushService {
    void subscribe(Object forUser, CallBack<Boolean> completionHandler);
    void unSubscribe(Object forUser, CallBack<Boolean> completionHandler);

    void sendPush(IUser toUser, HashMap<String, Object> map);
}
