/*
 * Wraps a ParseUser as an IUser, copying name, email, settings flags and avatar URL once at
 * construction and keeping the ParseUser as userData, which Post.update stores as a post's owner.
 */
package com.lanvenix.Logic.Services.Parse;

import com.parse.ParseFile;
import com.parse.ParseUser;
import com.lanvenix.Logic.Services.Interface.IUser;

public class User implements IUser {

    private String objectId;
    private String userName;
    private String email;
    /**
     * Boxed so a User built with the no-argument constructor returns null rather than false.
     */
    private Boolean isSoundEnabled;
    private Boolean isReminderEnabled;
    private String imageUrl;
    private Object userData;

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public Boolean getIsSoundEnabled() {
        return isSoundEnabled;
    }

    @Override
    public Boolean getIsReminderEnabled() {
        return isReminderEnabled;
    }

    @Override
    public Object getUserData() {
        return userData;
    }

    public User() {}

    public User(ParseUser parseUser) {
        objectId = parseUser.getObjectId();
        userName = parseUser.getUsername();
        email = parseUser.getEmail();
        // The row stores "off" flags, so the value is inverted: a missing isSoundOff reads false
        // and gives sound enabled true.
        isSoundEnabled = !parseUser.getBoolean("isSoundOff");
        isReminderEnabled = !parseUser.getBoolean("isReminderOff");
        ParseFile parseFile = (ParseFile) parseUser.get("avatar");
        if(parseFile != null) {
            imageUrl = parseFile.getUrl();
        }
        userData = parseUser;
    }
}
