/*
 * A mutable draft of an outgoing message. Sender and receiver are read-only, while type, text,
 * image, sticker name, video bytes and preview can be set; clear resets the content.
 */
package com.lanvenix.Logic.Services.Interface;

import android.graphics.Bitmap;

public interface IMessageReply {
    IUser getSender();
    IUser getReceiver();
    IMessageType getType();
    void setType(IMessageType value);

    String getText();
    void setText(String value);

    Bitmap getImageBitmap();
    void setImageBitmap(Bitmap bitmap);
    String getStickerName();
    void setStickerName(String value);

    byte[] getVideoData();
    void setVideoData(byte[] value);
    void setVideoPreview(Bitmap bitmap);
    Bitmap getVideoPreview();


    void clear();
}
