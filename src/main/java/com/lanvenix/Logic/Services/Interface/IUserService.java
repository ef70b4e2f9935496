package com.lanvenix.Logic.Services.Interface;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanvenix.Logic.Callback.CallBack;

import java.util.List;

public interface IUserService {
    boolean isLinkedWithFacebookAccount();
    void getUserFriends(CallBack<List<IUser>> completionHandler);
    void setUserFriends(List<IUser> users, CallBack<List<IUser>> completionHandler);

    /**
     * Returns directly, unlike most calls here, which report through a CallBack.
     */
    IUser getCurrentUser();
    void setCurrentUser(IUser user);

    /**
     * Needs an Activity, as do the Facebook linking calls below.
     */
    void getFacebookUsers(Activity activity, CallBack<List<IUser>> completionHandler);
    void getUsers(String strId, CallBack<List<IUser>> completionHandler);

    void linkWithFacebookAccount(Activity fromView, CallBack<Boolean> completionHandler);
    void unLinkWithFacebookAccount(CallBack<Boolean> completionHandler);
    void linkInBackground(Activity view);

    void refresh(CallBack<IUser> completionHandler);
    void register(String username, String email, String password, CallBack<Boolean> completionHandler);
    void login(String email, String password, CallBack<IUser> completionHandler);
    void logout(CallBack<Boolean> completionHandler);
    void resetPassword(String email, CallBack<Boolean> completionHandle);

    /**
     * Overloaded: this one changes name and email, the next one the reminder and sound flags,
     * which are boxed Booleans.
     */
    void update(String username, String email, CallBack<Boolean> completionHandler);
    void update(Boolean isReminderEnabled, Boolean isSoundEnabled, CallBack<Boolean> completionHandler);
    void updateImage(Bitmap image, CallBack<IUser> completionHandler);

    void deleteAccount(CallBack<Boolean> completionHandler);
}
