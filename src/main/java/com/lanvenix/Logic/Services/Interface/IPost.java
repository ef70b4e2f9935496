/*
 * Contract for a feed post: text, media URLs, type, author, creation date and like counts. It also
 * has update, which changes the post's content, and updateLikes, which takes a user id.
 */
package com.lanvenix.Logic.Services.Interface;

import android.graphics.Bitmap;

import com.lanvenix.Logic.Callback.CallBack;

import java.util.Date;

public interface IPost {
    String getObjectId();
    String getText();
    String getImageUrl();
    String getVideoUrl();
    IPostType getType();
    IUser getUser();
    Date getDateCreation();
    int getLikesCount();
    Integer getLikesCount(String userId);

    void update(IUser fromUser, String text, Bitmap image, byte[] videoData, CallBack<Boolean> completionHandler);
    void updateLikes(String userId);

    Object getUserData();
}
