/*
 * Loads and saves feed posts in Parse's Posts class. getAllPosts turns the given users into their
 * ParseUser objects, fetches every post whose owner is one of them with the newest change first,
 * and wraps each post in a Post. sendPost saves the ParseObject a post carries as its user data
 * and reports the outcome as a Boolean.
 */
package com.lanvenix.Logic.Services.Parse;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Services.Interface.IPost;
import com.lanvenix.Logic.Services.Interface.IPostService;
import com.lanvenix.Logic.Services.Interface.IUser;

import java.util.ArrayList;
import java.util.List;

public class ParsePostService implements IPostService {
    @Override
    public void getAllPosts(ArrayList<IUser> users, final CallBack<List<IPost>> completionHandler) {
        ArrayList<ParseUser> parseUsers = new ArrayList<>();
        for (IUser user : users) {
            // Each user's data must be a ParseUser for this cast and for the whereContainedIn
            // match on owner.
            parseUsers.add((ParseUser) user.getUserData());
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Posts");
        query.whereContainedIn("owner", parseUsers);
        // Fetching owner together with each post lets the author be read without another request.
        query.include("owner");
        // Newest first, the reverse of the ascending order used for messages.
        query.orderByDescending("updatedAt");

        query.findInBackground(new FindCallback() {
            @Override
            public void done(List objects, ParseException e) {
                if (e == null) {
                    if (completionHandler != null) {
                        completionHandler.onSuccess(createPosts(objects));
                    }
                } else {
                    if (completionHandler != null) {
                        completionHandler.onFail(new com.lanvenix.Logic.Entities.Error(e));
                    }
                }
            }

            @Override
            public void done(Object objects, Throwable exception) {
                // A null result counts as failure, while any non-null list, even an empty one,
                // counts as success.
                if (objects == null) {
                    if (completionHandler != null) {
                        completionHandler.onFail(new com.lanvenix.Logic.Entities.Error(exception));
                    }
                } else {
                    if (completionHandler != null) {
                        completionHandler.onSuccess(createPosts((List<ParseObject>) objects));
                    }
                }
            }
        });
    }

    @Override
    public void sendPost(IPost post, final CallBack<Boolean> completionHandler) {
        final ParseObject postObject = (ParseObject) post.getUserData();

        postObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Failure is reported as onSuccess(false) rather than through onFail, so callers
                // must check the Boolean; the Parse error itself is not passed on.
                completionHandler.onSuccess((e == null));
            }
        });
    }

    //PRIVATE METHODS

    private ArrayList<IPost> createPosts(List<ParseObject> parsePosts) {
        // Posts are wrapped in query order, keeping the newest-first sort.
        ArrayList<IPost> posts = new ArrayList<>();
        for (ParseObject parseObject : parsePosts) {
            posts.add(new Post(parseObject));
        }
        return posts;
    }
}
