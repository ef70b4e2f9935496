/*
 * Builds the key-value payloads for push notifications about new replies and pssst pings. The
 * reply text comes from MESSAGES, looked up by the message type's integer, with the sender's name
 * placed before the phrase. Both builders add the same alert, badge, friend name and sound keys,
 * and the ping adds two boolean flags.
 */
package com.lanvenix.Utils;

import com.lanvenix.Logic.Services.Interface.IMessage;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Logic.Services.Parse.MessageType;

import java.util.HashMap;
import java.util.Map;

public class PushUtils {
    /**
     * Keyed by MessageType constants. Both draw types share one phrase, and only the Undefined
     * entry is a prefix rather than a suffix.
     */
    static final Map<Integer,String> MESSAGES = new HashMap<Integer,String>() {{
        put(MessageType.Undefined, "New reply from ");
        put(MessageType.Photo, " sent you a photo reply");
        put(MessageType.Sticker, " sent you a sticker reply");
        put(MessageType.DrawWithFile, " drew you a reply");
        put(MessageType.DrawWithoutFile, " drew you a reply");
        put(MessageType.Video, " sent you a video reply");
    }};

    public static HashMap<String, Object> buildPushData(IMessage message) {
        IUser sender = message.getSender();
        // Undefined, or a type missing from the map, falls back to "New reply from <name>: <text>". A Photo from
        // Bob gives "Bob sent you a photo reply".
        String messageText = MESSAGES.get(message.getMessageType().getType());
        if (messageText != null && message.getMessageType().getType() != MessageType.Undefined) {
            messageText = sender.getUserName() + messageText;
        } else {
            messageText = MESSAGES.get(MessageType.Undefined) + sender.getUserName() + ": " + message.getText();
        }

        // Both values are fixed here, so every reply payload has a badge of 1 and includes the
        // sound key.
        Boolean notificationSoundEnabled = true;
        Integer badgeCount = 1;

        HashMap<String, Object> pushNotification = new HashMap<>();
        pushNotification.put("alert", messageText);
        pushNotification.put("badge", badgeCount);
        pushNotification.put("kFriendName", sender.getUserName());
        if (notificationSoundEnabled) {
            pushNotification.put("sound", "complete.caf");
        }

        return pushNotification;
    }


    /**
     * The alert is the user's name followed by a fixed phrase, and no message data is used.
     */
    public static HashMap<String, Object> buildPssstPushData(IUser user) {
        String messageText = user.getUserName() + " pssst!'ed you";

        Boolean notificationSoundEnabled = true;
        Integer badgeCount = 1;

        HashMap<String, Object> pushNotification = new HashMap<>();
        pushNotification.put("alert", messageText);
        pushNotification.put("badge", badgeCount);
        pushNotification.put("kFriendName", user.getUserName());
        // These two flags mark the payload as a ping; the reply payload never carries them.
        pushNotification.put("kPSSStedFriend", true);
        pushNotification.put("SimpleTextPushNotification", true);
        if (notificationSoundEnabled) {
            pushNotification.put("sound", "complete.caf");
        }

        return pushNotification;
    }

}
