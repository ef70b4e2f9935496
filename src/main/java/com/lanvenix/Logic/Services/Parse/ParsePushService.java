/*
 * Subscribes, unsubscribes and targets pushes through per-user Parse channels. Every method names
 * the channel as "user" followed by the user's Parse object id, so a user with id "abc123" listens
 * on, and is reached through, "userabc123". subscribe and unSubscribe take the user's ParseUser
 * and report the result through the CallBack. sendPush queries the installations on the target's
 * channel and sends the given parameters as the push payload.
 */
package com.lanvenix.Logic.Services.Parse;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Entities.Error;
import com.lanvenix.Logic.Services.Interface.IPushService;
import com.lanvenix.Logic.Services.Interface.IUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ParsePushService implements IPushService
{

    @Override
    public void subscribe(Object userData, final CallBack<Boolean> callBack)
    {
        // The userData argument must be a ParseUser; a null user skips the subscription and no
        // callback runs.
        ParseUser user = (ParseUser)userData;
        if (user != null)
        {
            ParsePush.subscribeInBackground("user" + user.getObjectId(), new SaveCallback() {

                @Override
                public void done(ParseException e) {
                  // Success and failure reach callBack only when one was given; both outcomes are
                  // also logged under the same tag.
                  if (e == null) {
                      if (callBack != null)
                      {
                          callBack.onSuccess(true);
                      }

                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                  } else {
                      if (callBack != null)
                      {
                          callBack.onFail(new Error(e));
                      }

                    Log.e("com.parse.push", "failed to subscribe for push", e);
                  }
                }
            });
        }
    }

    @Override
    public void unSubscribe(Object userData, final CallBack<Boolean> callBack) {

        ParseUser user = (ParseUser)userData;
        ParsePush.unsubscribeInBackground("user" + user.getObjectId(), new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if(callBack != null)
                {
                    if(e == null)
                    {
                        callBack.onSuccess(true);
                    } else {
                        callBack.onFail(new Error(e));
                    }
                }
            }
        });
    }

    @Override
    public void sendPush(IUser toUser, HashMap<String,Object> params)
    {
        //Push properties
        ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
        ArrayList<String> channels = new ArrayList<String>();
        // Targets only installations on the recipient's own channel, the same name subscribe
        // registers.
        channels.add("user" + toUser.getObjectId());
        query.whereContainedIn("channels", channels);

        // Each params entry becomes a top-level key of the JSON push data.
        JSONObject obj = new JSONObject( params );
        ParsePush push = new ParsePush();
        push.setQuery(query);
        push.setData(obj);
        // The send result is not passed back, and sendPush returns before the push is delivered.
        push.sendInBackground(new SendCallback() {
            @Override
            public void done(ParseException e) {
            }
        });
    }
}
