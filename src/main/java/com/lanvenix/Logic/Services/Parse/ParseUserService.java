/*
 * Handles accounts on top of Parse users: login, session refresh, sign-up, password reset,
 * settings and avatar updates, deletion, friend lists, user search and Facebook linking.
 * currentUser caches the signed-in IUser, and login and refresh replace it. The friend, search and
 * avatar methods read their ParseUser from its user data, so login, refresh or setCurrentUser must
 * have set it first. Other methods act on ParseUser.getCurrentUser directly. Every remote call
 * runs in the background and reports through a CallBack, and the user-list queries share
 * performUserQuery, which wraps each ParseUser in a User.
 */
package com.lanvenix.Logic.Services.Parse;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Entities.Error;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Logic.Services.Interface.IUserService;
import com.lanvenix.Utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ParseUserService implements IUserService
{
    /**
     * Cached signed-in user; null until login, refresh or setCurrentUser sets it.
     */
    private IUser currentUser;

    @Override
    public IUser getCurrentUser()
    {
        return currentUser;
    }

    @Override
    public void setCurrentUser(IUser user)
    {
        currentUser = user;
    }

    @Override
    public void login(String login, String password, final CallBack<IUser> callBack)
    {
        ParseUser.logInInBackground(login, password, new LogInCallback()
        {
            @Override
            public void done(ParseUser user, ParseException e)
            {
                if (e == null)
                {
                    // The cache is replaced before callBack runs, so getCurrentUser already
                    // returns the new user inside onSuccess.
                    currentUser = new User(user);

                    if (callBack != null)
                    {
                        callBack.onSuccess(currentUser);
                    }
                } else
                {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(e));
                    }
                }
            }
        });
    }

    @Override
    public void refresh(final CallBack<IUser> callBack)
    {
        // refresh starts from the user Parse keeps on the device; when there is none it fails at
        // once with a null error.
        ParseUser user = ParseUser.getCurrentUser();

        if (user != null)
        {
            // Becoming the stored session token reloads the user from the server, and the reloaded
            // user replaces currentUser. A failure is reported as onFail(null), without the
            // ParseException.
            ParseUser.becomeInBackground(user.getSessionToken(), new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {

                    if (user != null) {
                        currentUser = new User(user);
                        callBack.onSuccess(currentUser);
                    } else {
                        callBack.onFail(null);
                    }
                }
            });
        }
        else
        {
            callBack.onFail(null);
        }
    }


    @Override
    public void update(String email,String password, final CallBack<Boolean> callBack)
    {
        // Acts on Parse's current user; null arguments leave that field unchanged, so update(null,
        // "secret", cb) changes only the password.
        ParseUser user = ParseUser.getCurrentUser();

        if(email != null)
            user.setEmail(email);

        if(password != null)
            user.setPassword(password);

        user.saveInBackground(new SaveCallback()
        {
            @Override
            public void done(ParseException e)
            {
                if (e == null)
                {
                    callBack.onSuccess(true);
                }
                else
                {
                    callBack.onFail(new Error(e));
                }
            }
        });
    }

    @Override
    public void update(Boolean isSoundEnabled, Boolean isReminderEnabled, final CallBack<Boolean> callBack)
    {
        ParseUser user = ParseUser.getCurrentUser();

        // Settings are stored inverted: isSoundEnabled true writes "isSoundOff" false, and null
        // leaves the stored flag as it is.
        if(isSoundEnabled != null)
            user.put("isSoundOff", !isSoundEnabled);

        if(isReminderEnabled != null)
            user.put("isReminderOff", !isReminderEnabled);

        user.saveInBackground(new SaveCallback()
        {
            @Override
            public void done(ParseException e)
            {
                // A failed save is reported as it is. Otherwise the user is reloaded so the cached
                // currentUser reflects the stored flags, and callBack is signalled from refresh's
                // success path.
                if (e != null)
                {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(e));
                    }
                    return;
                }
                refresh(new CallBack<IUser>() {
                    @Override
                    public void onSuccess(IUser data) {
                        if (callBack != null)
                        {
                            callBack.onSuccess(true);
                        }
                    }
                });

            }

        });
    }

    @Override
    public void register(String login, String password, String email, final CallBack<Boolean> callBack)
    {
        // Builds a new ParseUser from the given values; sign-up only reports success or failure
        // and does not set currentUser.
        ParseUser user = new ParseUser();
        user.setUsername(login);
        user.setPassword(password);
        user.setEmail(email);
        user.signUpInBackground(new SignUpCallback()
        {
            public void done(ParseException e)
            {
                if (e == null)
                {
                    if (callBack != null)
                    {
                        callBack.onSuccess(true);
                    }
                } else
                {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(e));
                    }
                }
            }
        });
    }

    @Override
    public void resetPassword(String username, final CallBack<Boolean> callBack)
    {
        // Password reset takes two steps: find the user by exact username, then request a reset
        // mail to that user's stored email. A failed lookup, including one with no matching user,
        // reports the lookup error and skips the second step.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", username);
        query.getFirstInBackground(new GetCallback<ParseUser>()
        {
            @Override
            public void done(ParseUser user, ParseException e)
            {
                if (e == null)
                {
                    ParseUser.requestPasswordResetInBackground(user.getEmail(),
                            new RequestPasswordResetCallback()
                            {
                                public void done(ParseException e) {
                                    if (e == null) {
                                        if (callBack != null) {
                                            callBack.onSuccess(true);
                                        }
                                    } else {
                                        if (callBack != null) {
                                            callBack.onFail(new Error(e));
                                        }
                                    }
                                }
                            });
                } else
                {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(e));
                    }
                }
            }
        });
    }

    @Override
    public void logout(CallBack<Boolean> callBack)
    {
        // Logging out is synchronous, so success is reported at once; the cached currentUser keeps
        // its previous value.
        ParseUser.logOut();
        callBack.onSuccess(true);
    }

    @Override
    public void deleteAccount(final CallBack<Boolean> callBack)
    {
        // Deletes Parse's current user, not the cached currentUser.
        ParseUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null)
                {
                    callBack.onSuccess(true);
                }
                else
                {
                    callBack.onFail(new Error(e));
                }
            }
        });
    }

    @Override
    public void setUserFriends(final List<IUser> friends, final CallBack<List<IUser>> callBack)
    {
        // Writes the friends' object ids and their count on the cached user: for three friends,
        // "Friends" holds three ids and "totalFriendsCount" is 3. On success the same list that
        // was passed in is handed back.
        ParseUser user = (ParseUser) currentUser.getUserData();
        ArrayList<String> friendIds = getUserIds(friends);
        user.put("Friends", friendIds);
        user.put("totalFriendsCount", friendIds.size());
        user.saveInBackground(new SaveCallback()
        {
            @Override
            public void done(ParseException e) {
                if (e == null)
                {
                    callBack.onSuccess(friends);
                }
                else
                {
                    callBack.onFail(new Error(e));
                }
            }
        });
    }

    @Override
    public void getUserFriends(final CallBack<List<IUser>> callBack)
    {
        // When there is no cached user, or it has no "Friends" list, no query runs and callBack is
        // not called.
        if(currentUser != null) {
            ParseUser user = (ParseUser) currentUser.getUserData();
            List<Object> friends = user.getList("Friends");

            if (friends != null) {
                ParseQuery<ParseUser> query = ParseUser.getQuery();
                // Matches the stored friend ids while leaving out the user's own id.
                query.whereNotEqualTo("objectId", user.getObjectId());
                query.whereContainedIn("objectId", friends);

                performUserQuery(query, callBack);
            }
        }
    }

    @Override
    public void getUsers(String keyword, final CallBack<List<IUser>> callBack)
    {
        ParseUser user = (ParseUser) currentUser.getUserData();

        ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
        userQuery.whereNotEqualTo("objectId", user.getObjectId());
        // Search is a username prefix match on the lowercased keyword, so "Ann" matches usernames
        // starting with "ann". The searching user is excluded, and at most 500 rows return.
        userQuery.whereStartsWith("username", keyword.toLowerCase());
        userQuery.setLimit(500);

        performUserQuery(userQuery, callBack);
    }

    @Override
    public void updateImage(Bitmap bitmap, final CallBack<IUser> callBack)
    {
        // The bitmap becomes a ParseFile named "avatar.png", stored under "avatar"; success hands
        // back a new User around the saved ParseUser.
        final ParseFile file = new ParseFile("avatar.png", MediaUtils.getBytes(bitmap));
        final ParseUser user = (ParseUser) currentUser.getUserData();
        user.put("avatar", file);
        user.saveInBackground(new SaveCallback()
        {
            @Override
            public void done(ParseException e)
            {
                if (e == null)
                {
                    if (callBack != null)
                    {
                        callBack.onSuccess(new User(user));
                    }
                } else
                {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(e));
                    }
                }
            }
        });
    }

    @Override
    public void linkWithFacebookAccount(Activity context, final CallBack<Boolean> callBack)
    {
        // Links Parse's current user with Facebook, asking for the user_friends read permission
        // that the friends request in getFacebookUsers relies on.
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("user_friends");
        ParseFacebookUtils.linkWithReadPermissionsInBackground(ParseUser.getCurrentUser(),
                context,
                permissions,
                new SaveCallback()
                {
                    @Override
                    public void done(ParseException e)
                    {
                        if (e == null)
                        {
                            if (callBack != null)
                            {
                                callBack.onSuccess(true);
                            }
                        }
                        else
                        {
                            if (callBack != null)
                            {
                                callBack.onFail(new Error(e));
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void linkInBackground(Activity context)
    {
        // Performs the same link as linkWithFacebookAccount, but with no callback and only when a
        // Parse user is signed in.
        ParseUser user = ParseUser.getCurrentUser();

        if (user != null)
        {
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("user_friends");
            ParseFacebookUtils.linkWithReadPermissionsInBackground(user, context, permissions, null);
        }
    }

    @Override
    public void unLinkWithFacebookAccount(final CallBack<Boolean> callBack)
    {
        ParseFacebookUtils.unlinkInBackground(ParseUser.getCurrentUser(),
                new SaveCallback()
                {
                    @Override
                    public void done(ParseException e)
                    {
                        if (e == null)
                        {
                            if (callBack != null)
                            {
                                callBack.onSuccess(true);
                            }
                        }
                        else
                        {
                            if (callBack != null)
                            {
                                callBack.onFail(new Error(e));
                            }
                        }
                    }
                }
        );
    }

    @Override
    public boolean isLinkedWithFacebookAccount()
    {
        // Checks Parse's current user, not the cached currentUser.
        return ParseFacebookUtils.isLinked(ParseUser.getCurrentUser());
    }

    @Override
    public void getFacebookUsers(final Activity activity, final CallBack<List<IUser>> callback)
    {
        // The friends request runs only after linking succeeds and uses the current Facebook
        // access token; only onSuccess is overridden here.
        linkWithFacebookAccount(activity, new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray friends, GraphResponse response)
                            {
                                try
                                {
                                    ArrayList<String> facebookFriendsIds = new ArrayList<String>();
                                    // A null friends array raises NullPointerException here, which
                                    // the catch below reports through onFail.
                                    for (int i = 0; i < friends.length(); i++)
                                    {
                                        String fbFriendID = (String) friends.getJSONObject(i).get("id");
                                        facebookFriendsIds.add(fbFriendID);
                                    }

                                    ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
                                    // Parse users are matched on their stored "FacebookID" against
                                    // the collected Facebook friend ids.
                                    userQuery.whereContainedIn("FacebookID", facebookFriendsIds);

                                    performUserQuery(userQuery, callback);

                                } catch (NullPointerException e)
                                {
                                    callback.onFail(new Error(e));
                                } catch (JSONException exception)
                                {
                                    callback.onFail(new Error(exception));
                                }
                            }
                        }
                );
                request.executeAsync();
            }
        });
    }

    /**
     * Shared by the user-list methods: it runs the query and wraps each result in a User. Both
     * done overloads decide success by the error argument being null.
     */
    private void performUserQuery(ParseQuery query, final CallBack<List<IUser>> callBack)
    {
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List list, ParseException e)
            {
                if (e == null) {
                    if (callBack != null) {
                        callBack.onSuccess(createUsers(list));
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFail(new Error(e));
                    }
                }
            }

            @Override
            public void done(Object o, Throwable throwable)
            {
                if (throwable == null) {
                    if (callBack != null) {
                        callBack.onSuccess(createUsers((List<ParseUser>) o));
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFail(new Error(throwable));
                    }
                }
            }
        });
    }

    /**
     * Collects object ids in the same order as the given users; an empty list gives an empty id
     * list and a count of 0.
     */
    private ArrayList<String> getUserIds(List<IUser> users)
    {
        ArrayList<String> userIds = new ArrayList<>();
        for(IUser friend: users)
        {
            userIds.add(friend.getObjectId());
        }

        return userIds;
    }

    /**
     * Wraps each ParseUser in a User, keeping query order.
     */
    private ArrayList<IUser> createUsers(List<ParseUser> objects)
    {
        ArrayList<IUser> result = new ArrayList<>();
        for(ParseUser object : objects)
        {
            User user = new User(object);
            result.add(user);
        }

        return result;
    }
}
