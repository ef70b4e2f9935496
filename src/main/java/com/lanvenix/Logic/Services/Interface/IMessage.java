/*
 * Contract for a chat message: participants, text, type, sticker name, media URLs and read state.
 * It also has updateMessage, which fills the message from a reply draft, and getUserData, which
 * returns the backing storage object.
 */
package com.lanvenix.Logic.Services.Interface;

import com.lanvenix.Logic.Callback.CallBack;

import java.util.Date;

public interface IMessage {
    String getObjectId();
    IUser getSender();
    IUser getReceiver();
    String getText();
    Date getDateCreation();
    boolean isUnread();

    IMessageType getMessageType();
    String getStickerName();


    void setImageUrl(String imageUrl);
    String getImageUrl();

    String getVideoUrl();
    String getVideoPreviewUrl();



    void updateMessage(IMessageReply from, CallBack<Boolean> completionHandler);

    Object getUserData();
}
