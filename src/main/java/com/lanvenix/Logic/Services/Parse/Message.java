/*
 * A Parse-backed chat message that keeps plain Java copies of its fields next to the ParseObject
 * it mirrors. It is either read from a stored ParseObject, which sets every field and keeps that
 * object, or built empty and then filled by updateMessage from an IMessageReply. updateMessage
 * first writes the header (participants, date, unread flag) and then the content into the same
 * ParseObject, which getUserData creates on first use. Saving that object is left to the caller,
 * as ParseMessageService.sendMessage does.
 */
package com.lanvenix.Logic.Services.Parse;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Services.Interface.IMessage;
import com.lanvenix.Logic.Services.Interface.IMessageReply;
import com.lanvenix.Logic.Services.Interface.IMessageType;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Utils.DateUtils;
import com.lanvenix.Utils.MediaUtils;

import java.util.Date;

public class Message implements IMessage {
    /**
     * The Parse object id. It stays null for a message built with the no-argument constructor,
     * since only the ParseObject constructor sets it.
     */
    private String objectId;
    private IUser fromUser;
    private IUser toUser;
    private String text;
    private IMessageType messageType;
    private String stickerName;
    private String imageUrl;
    private String videoUrl, videoPreviewUrl;
    private Date dateCreation;
    private boolean unread;

    /**
     * The backing ParseObject. Every write in updateHeader and updateContent goes here, and
     * getUserData creates it lazily.
     */
    private Object userData;

    //INTERFACE IMPLEMENTATION
    //PUBLIC PROPERTIES
    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public IUser getSender() {
        return fromUser;
    }

    @Override
    public IUser getReceiver() {
        return toUser;
    }

    @Override
    public Object getUserData() {
        // Creating the object on first access gives a message built with the no-argument
        // constructor a fresh Message object to stage into, so this getter never returns null.
        if (this.userData == null) {
            this.userData = ParseObject.create("Message");
        }
        return userData;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public IMessageType getMessageType() {
        return messageType;
    }

    @Override
    public boolean isUnread() {
        return unread;
    }

    @Override
    public String getStickerName() {
        return this.stickerName;
    }

    @Override
    public Date getDateCreation() {
        return this.dateCreation;
    }

    @Override
    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String getVideoPreviewUrl() {
        return videoPreviewUrl;
    }



    //CONSTRUCTORS

    public Message(ParseObject object) {
        this.objectId = object.getObjectId();
        this.text = object.getString("Text");
        // The casts require FromUser and ToUser to hold ParseUser pointers. getUserMessages
        // includes both pointers so that their data arrives with the message.
        this.fromUser = new User((ParseUser) object.getParseObject("FromUser"));
        this.toUser = new User((ParseUser) object.getParseObject("ToUser"));
        this.stickerName = object.getString("StickerName");
        // The stored integer is wrapped as it is. A missing key reads as 0 through getInt, which
        // matches MessageType.Undefined.
        this.messageType = new MessageType(object.getInt("MessageType"));
        this.dateCreation = object.getDate("DateCreation");
        this.unread = object.getBoolean("Unread");

        // Each URL is null when its key is absent or holds no file, so a message with only text
        // ends up with all three null.
        this.imageUrl = getAssetUrl("ImageFile", object);
        this.videoUrl = getAssetUrl("VideoFile", object);
        this.videoPreviewUrl = getAssetUrl("VideoPreviewFile", object);

        // Keeping the source object means later updates, saves and deletes act on the stored row
        // instead of on a new one.
        this.userData = object;
    }

    /**
     * An empty message that updateMessage fills; its ParseObject is created on the first
     * getUserData call.
     */
    public Message() {
    }

    @Override
    public void updateMessage(IMessageReply from, CallBack<Boolean> completionHandler) {
        // The header is written first because updateContent can call the handler synchronously,
        // for example with text. A caller that saves in that callback, as sendTestMessage does,
        // then already sees sender, receiver and date on the object.
        updateHeader(from);
        updateContent(from, completionHandler);
    }
    //PRIVATE METHODS

    private void updateHeader(IMessageReply from) {
        // Every update overwrites the participants from the reply, resets unread to true and sets
        // the date to the current time.
        fromUser = from.getSender();
        toUser = from.getReceiver();
        dateCreation = DateUtils.now();
        unread = true;

        ParseObject messageObject = (ParseObject) this.getUserData();
        // Stores each user's own getUserData object as the pointer value. A null receiver or
        // sender throws a NullPointerException here.
        messageObject.put("ToUser", this.getReceiver().getUserData());
        messageObject.put("FromUser", this.getSender().getUserData());
        messageObject.put("Unread", this.isUnread());
        messageObject.put("DateCreation", this.getDateCreation());

        this.userData = messageObject;
    }

    private void updateContent(final IMessageReply from, final CallBack<Boolean> completionHandler) {
        final ParseObject messageObject = (ParseObject) this.getUserData();

        // Clearing first drops earlier content. For example, a message switched from a photo to
        // text keeps no stale ImageFile or StickerName on the object.
        clearContent(messageObject);

        // The content branches are checked in turn and are not exclusive. When more than one
        // content field is set, the MessageType written by the last matching branch is the one
        // stored.
        if (from.getText() != null) {
            messageObject.put("Text", from.getText());
            text = from.getText();
            // Text fixes its own type (1), whereas the image, sticker and video branches take the
            // type from the reply, so the caller must set it there.
            messageType = new MessageType(MessageType.Text);
            messageObject.put("MessageType", messageType.getType());

            // Success is reported before anything is saved; the content is only staged on the
            // object at this point.
            completionHandler.onSuccess(true);
        }
        if (from.getImageBitmap() != null) {
            // MediaUtils encodes the bitmap to bytes, which are attached under ImageFile. The type
            // comes from the reply, such as Photo or one of the Draw codes.
            ParseFile imageFile = new ParseFile("image.png", MediaUtils.getBytes(from.getImageBitmap()));
            messageObject.put("ImageFile", imageFile);
            imageUrl = imageFile.getUrl();
            messageType = from.getType();
            messageObject.put("MessageType", messageType.getType());
            completionHandler.onSuccess(true);
        }
        if (from.getStickerName() != null) {
            // Only the sticker's name is stored, together with the type taken from the reply.
            messageObject.put("StickerName", from.getStickerName());
            stickerName = from.getStickerName();
            messageType = from.getType();
            messageObject.put("MessageType", messageType.getType());
            completionHandler.onSuccess(true);
        }
        // The preview file is attached at once. The video file is saved first and attached only in
        // its callback, so the handler for video runs later; a failed upload goes to onFail.
        if (from.getVideoData() != null) {
            ParseFile previewFile = new ParseFile("videoPreview.png", MediaUtils.getBytes(from.getVideoPreview()));
            messageObject.put("VideoPreviewFile", previewFile);
            videoPreviewUrl = previewFile.getUrl();

            final ParseFile videoFile = new ParseFile("video.mp4", from.getVideoData());
            videoFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // On failure the object keeps the preview file but gets no VideoFile, and
                    // messageType stays as it was.
                    if (e != null) {
                        completionHandler.onFail(new com.lanvenix.Logic.Entities.Error(e));
                        return;
                    }
                    // Because the file is attached only after its upload succeeds, the object
                    // never points at a video that failed to upload.
                    messageObject.put("VideoFile", videoFile);
                    videoUrl = videoFile.getUrl();
                    messageType = from.getType();
                    messageObject.put("MessageType", messageType.getType());
                    completionHandler.onSuccess(true);
                }
            });
        }
        this.userData = messageObject;
    }


    /**
     * Removes every content key from the object and nulls the matching fields. The type and the
     * header fields are left for the caller to set.
     */
    private void clearContent(ParseObject object) {
        object.remove("Text");
        object.remove("ImageFile");
        object.remove("VideoFile");
        object.remove("VideoPreviewFile");
        object.remove("StickerName");

        text = null;
        imageUrl = null;
        videoUrl = null;
        videoPreviewUrl = null;
        stickerName = null;
    }

    /**
     * Returns the URL of the file stored under the key. When the key is missing or its value is
     * not a file, it returns null; containsKey is checked first, so absent keys never reach
     * getParseFile.
     */
    private String getAssetUrl(String key, ParseObject object) {
        if (object.containsKey(key)) {
            ParseFile file = object.getParseFile(key);
            if (file != null) {
                return file.getUrl();
            }

        }

        return null;
    }
}
