/*
 * Read-only user profile: name, id, email, image URL, boxed sound and reminder flags, and the
 * backing object.
 */
package com.lanvenix.Logic.Services.Interface;

public interface IUser {
    String getUserName();
    String getObjectId();
    String getEmail();
    String getImageUrl();

    Boolean getIsSoundEnabled();
    Boolean getIsReminderEnabled();


    Object getUserData();
}
