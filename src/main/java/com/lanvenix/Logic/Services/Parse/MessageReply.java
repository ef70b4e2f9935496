/*
 * A draft of an outgoing message. Its sender and receiver are fixed at construction, and its
 * content fields are set one by one and later read by Message.updateMessage. Message.updateContent
 * writes every content field that is non-null, so fields left over from an earlier message would
 * be written again unless clear is called first. clear empties every content field and sets the
 * type to Undefined, which lets one draft be reused for the next message between the same two
 * users.
 */
package com.lanvenix.Logic.Services.Parse;

import android.graphics.Bitmap;

import com.lanvenix.Logic.Services.Interface.IMessageReply;
import com.lanvenix.Logic.Services.Interface.IMessageType;
import com.lanvenix.Logic.Services.Interface.IUser;

public class MessageReply implements IMessageReply {
    private IUser fromUser;
    private IUser toUser;
    private String text;
    private String stickerName;
    private byte[] videoData;
    private Bitmap videoPreview;
    /**
     * This starts as null until setType or clear runs. Message.updateContent calls getType on it
     * for image, sticker and video content, so those kinds need a type set first.
     */
    private IMessageType type;
    private Bitmap imageBitmap;


    @Override
    public IUser getSender() {
        return this.fromUser;
    }

    @Override
    public IUser getReceiver() {
        return this.toUser;
    }

    @Override
    public IMessageType getType() {
        return this.type;
    }

    @Override
    public void setType(IMessageType value) {
        this.type = value;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public void setText(String value) {
        this.text = value;
    }

    @Override
    public Bitmap getImageBitmap() {
        return this.imageBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
    }

    @Override
    public String getStickerName() {
        return stickerName;
    }

    @Override
    public void setStickerName(String value) {
        stickerName = value;
    }

    @Override
    public byte[] getVideoData() {
        return videoData;
    }

    @Override
    public void setVideoData(byte[] value) {
        videoData = value;
    }

    @Override
    public void setVideoPreview(Bitmap bitmap) {
        videoPreview = bitmap;
    }

    @Override
    public Bitmap getVideoPreview() {
        return videoPreview;
    }

    @Override
    public void clear() {
        imageBitmap = null;
        text = null;
        stickerName = null;
        videoData = null;
        videoPreview = null;
        // The type becomes a new Undefined (0) object rather than null, so a cleared draft always
        // has a type object.
        type = new MessageType(MessageType.Undefined);
    }
    
    public MessageReply(IUser fromUser, IUser toUser) {
        this.fromUser = fromUser;
        this.toUser = toUser;
    }
}
