/*
 * Asynchronous message operations, each reporting through a CallBack. They load a user's messages,
 * save or delete a single message, and add or remove the self-addressed test message within a
 * given list.
 */
package com.lanvenix.Logic.Services.Interface;

import com.lanvenix.Logic.Callback.CallBack;

import java.util.List;

public interface IMessageService {
    void getUserMessages(Object forUser, CallBack<List<IMessage>> completionHandler);
    void sendMessage(IMessage message, CallBack<Boolean> completionHandler);
    void removeMessage(IMessage message, CallBack<Boolean> completionHandler);
    void removeTestMessage(List<IMessage> messages, IUser forUser, CallBack<IMessage> completionHandler);
    void sendTestMessage(List<IMessage> messages, IUser forUser, CallBack<IMessage> completionHandler);
}
