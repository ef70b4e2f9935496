/*
 * Loads the posts that belong to a list of users and saves a single post, both asynchronously
 * through callbacks.
 */
package com.lanvenix.Logic.Services.Interface;

import com.lanvenix.Logic.Callback.CallBack;

import java.util.ArrayList;
import java.util.List;

public interface IPostService {
    void getAllPosts(ArrayList<IUser> users, CallBack<List<IPost>> completionHandler);
    void sendPost(IPost post, CallBack<Boolean> completionHandler);
}
