// Stand-in for Parse's Facebook bridge com.parse.ParseFacebookUtils (Facebook sign-in is not
// rebuilt here): "signing in" makes a stand-in Facebook identity at once (id derived from the
// user's objectId, fresh token), and linking/unlinking store or remove it as the user's
// authData.facebook on the Parse server through the Parse SDK itself.
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import bolts.Continuation;
import bolts.Task;

public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private ParseFacebookUtils() {
    }

    /**
     * Registers the "facebook" auth type with ParseUser. Restoring authData makes it the current
     * access token again; null authData (log out) clears it.
     */
    public static void initialize(Context context) {
        FacebookSdk.sdkInitialize(context);
        try {
            ParseUser.registerAuthenticationCallback(AUTH_TYPE, new AuthenticationCallback() {
                @Override
                public boolean onRestore(Map<String, String> authData) {
                    if (authData == null) {
                        AccessToken.setCurrentAccessToken(null);
                        return true;
                    }
                    try {
                        Date expires = dateFormat().parse(authData.get("expiration_date"));
                        AccessToken.setCurrentAccessToken(
                                new AccessToken(authData.get("access_token"), authData.get("id"), expires));
                        return true;
                    } catch (java.text.ParseException e) {
                        return false;
                    }
                }
            });
        } catch (IllegalStateException alreadyRegistered) {
            // A second initialize in the same process (ParseUser keeps the first registration).
        }
    }

    /** No Facebook login activity is started by the stand-in, so no result is ever its own. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }

    public static Task<Void> linkWithReadPermissionsInBackground(ParseUser user, Activity activity,
            Collection<String> permissions, SaveCallback callback) {
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(),
                String.valueOf(1000000000L + (user.getObjectId().hashCode() & 0x7fffffffL)),
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
        AccessToken.setCurrentAccessToken(accessToken);

        Map<String, String> authData = new HashMap<String, String>();
        authData.put("id", accessToken.getUserId());
        authData.put("access_token", accessToken.getToken());
        authData.put("expiration_date", dateFormat().format(accessToken.getExpires()));
        return callbackOnMainThread(user.linkWithInBackground(AUTH_TYPE, authData), callback);
    }

    public static Task<Void> unlinkInBackground(ParseUser user, SaveCallback callback) {
        return callbackOnMainThread(user.unlinkFromInBackground(AUTH_TYPE), callback);
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Hands the task's outcome to callback (if any) on the UI thread: null or the ParseException. */
    private static Task<Void> callbackOnMainThread(Task<Void> task, final SaveCallback callback) {
        if (callback == null) {
            return task;
        }
        return task.continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                Exception error = task.getError();
                if (error == null || error instanceof ParseException) {
                    callback.done((ParseException) error);
                } else {
                    callback.done(new ParseException(error));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
