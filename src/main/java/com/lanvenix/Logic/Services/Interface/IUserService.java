/*
 * Account operations covering current-user access, friend lists, user search, account linking,
 * registration, login, logout, password reset, profile and preference updates, image upload and
 * account deletion. Four methods give no callback: isLinkedWithFacebookAccount and getCurrentUser
 * return their value directly, while setCurrentUser and linkInBackground return nothing. Every
 * other method reports its outcome through a CallBack.
 */
package com.lanvenix.Logic.Services.Interface;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanvenix.Logic.Callback.CallBack;

import java.util.List;

public interface IUserService {
    boolean isLinkedWithFacebookAccount();
    void getUserFriends(CallBack<List<IUser>> completionHandler);
    void setUserFriends(List<IUser> users, CallBack<List<IUser>> completionHandler);

    IUser getCurrentUser();
    void setCurrentUser(IUser user);

    void getFacebookUsers(Activity activity, CallBack<List<IUser>> completionHandler);
    void getUsers(String keyword, CallBack<List<IUser>> completionHandler);

    void linkWithFacebookAccount(Activity activity, CallBack<Boolean> completionHandler);
    void unLinkWithFacebookAccount(CallBack<Boolean> completionHandler);
    void linkInBackground(Activity activity);

    /**
     * The refreshed user is delivered through the callback instead of being returned.
     */
    void refresh(CallBack<IUser> completionHandler);
    void register(String username, String password, String email, CallBack<Boolean> completionHandler);
    void login(String username, String password, CallBack<IUser> completionHandler);
    void logout(CallBack<Boolean> completionHandler);
    void resetPassword(String username, CallBack<Boolean> completionHandler);

    /**
     * Overloaded: this one changes email and password, the next one the sound and reminder flags,
     * which are boxed Booleans.
     */
    void update(String email, String password, CallBack<Boolean> completionHandler);
    void update(Boolean isSoundEnabled, Boolean isReminderEnabled, CallBack<Boolean> completionHandler);
    /**
     * Unlike the two update overloads, which report a Boolean, this reports the resulting IUser.
     */
    void updateImage(Bitmap image, CallBack<IUser> completionHandler);

    void deleteAccount(CallBack<Boolean> completionHandler);
}
