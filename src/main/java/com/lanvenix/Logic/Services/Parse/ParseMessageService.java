/*
 * Implements message storage on Parse's Message class. getUserMessages loads every message the
 * user sent or received, while sendMessage and removeMessage save or delete the ParseObject a
 * message keeps as its user data. The test-message methods search a caller-supplied list for a
 * message the user sent to themselves. sendTestMessage builds and saves one only when none exists,
 * and removeTestMessage deletes the one found and drops it from the list; both report null when
 * there is nothing to do.
 */
package com.lanvenix.Logic.Services.Parse;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Services.Interface.IMessage;
import com.lanvenix.Logic.Services.Interface.IMessageService;
import com.lanvenix.Logic.Services.Interface.IUser;

import java.util.ArrayList;
import java.util.List;

public class ParseMessageService implements IMessageService {
    //INTERFACE IMPLEMENTATION
    @Override
    public void getUserMessages(Object forUser, final CallBack<List<IMessage>> completionHandler) {
        // The argument must be a ParseUser, because it is matched against the FromUser and ToUser
        // pointers.
        ParseUser user = (ParseUser) forUser;

        ArrayList<ParseQuery<ParseObject>> queries = new ArrayList<>();

        queries.add(ParseQuery.getQuery("Message")
                .whereEqualTo("FromUser", user));
        queries.add(ParseQuery.getQuery("Message")
                .whereEqualTo("ToUser", user));

        // Combining the two queries with or returns every message where the user is sender or
        // receiver. A self-addressed message matches both queries but is returned once.
        ParseQuery<ParseObject> query = ParseQuery.or(queries);
        // Including both pointers fetches the user objects with each message; the Message
        // constructor then wraps them as User.
        query.include("FromUser");
        query.include("ToUser");
        // Messages come oldest first, sorted by the server's updatedAt rather than by the stored
        // DateCreation.
        query.orderByAscending("updatedAt");

        // Both done overloads are implemented and lead to the same outcome, so the result is
        // handled whichever one the library calls.
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List objects, ParseException e) {
                if (e == null) {
                    // This method accepts a null completionHandler; the other methods in this
                    // class call theirs without a check.
                    if (completionHandler != null) {
                        completionHandler.onSuccess(createMessages(objects));
                    }
                } else {
                    if (completionHandler != null) {
                        completionHandler.onFail(new com.lanvenix.Logic.Entities.Error(e));
                    }
                }
            }

            @Override
            public void done(Object objects, Throwable exception) {
                // This overload treats a null result as failure without looking at the throwable,
                // so an empty but non-null list still counts as success.
                if (objects == null) {
                    if (completionHandler != null) {
                        completionHandler.onFail(new com.lanvenix.Logic.Entities.Error(exception));
                    }
                } else {
                    if (completionHandler != null) {
                        completionHandler.onSuccess(createMessages((List<ParseObject>) objects));
                    }
                }
            }
        });
    }

    @Override
    public void sendMessage(IMessage message, final CallBack<Boolean> completionHandler) {
        // The message must already hold its ParseObject, staged by Message.updateMessage as
        // sendTestMessage does. Saving it stores the header and content in one request.
        final ParseObject parseMessageObject = (ParseObject) message.getUserData();

        parseMessageObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    completionHandler.onSuccess(true);
                } else {
                    completionHandler.onFail(new com.lanvenix.Logic.Entities.Error(e));
                }
            }
        });
    }

    @Override
    public void removeMessage(IMessage message, final CallBack<Boolean> completionHandler) {
        final ParseObject parseMessageObject = (ParseObject) message.getUserData();

        // Deletes the ParseObject the message wraps. The callback gets true on success, or the
        // Parse error on failure.
        parseMessageObject.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    completionHandler.onSuccess(true);
                } else {
                    completionHandler.onFail(new com.lanvenix.Logic.Entities.Error(e));
                }
            }
        });
    }

    @Override
    public void removeTestMessage(final List<IMessage> messages, IUser forUser, final CallBack<IMessage> completionHandler) {
        // The search runs over the given list, not the server, so the list must hold the messages
        // already loaded for this user.
        final IMessage message = findTestMessage(messages, forUser);
        if (message != null) {
            removeMessage(message, new CallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // The local list changes only after the server delete succeeds, so on failure
                    // it still holds the message.
                    messages.remove(message);
                    completionHandler.onSuccess(message);
                }

                @Override
                public void onFail(com.lanvenix.Logic.Entities.Error error) {
                    completionHandler.onFail(error);
                }
            });
        } else {
            // Having nothing to remove still counts as success and is reported with a null
            // message.
            completionHandler.onSuccess(null);
        }
    }

    @Override
    public void sendTestMessage(List<IMessage> messages, IUser forUser, final CallBack<IMessage> completionHandler) {
        final IMessage message = findTestMessage(messages, forUser);

        if (message == null) {
            // Sender and receiver are both forUser, which is what findTestMessage matches on.
            MessageReply reply = new MessageReply(forUser, forUser);
            reply.setText("Open & tap on the screen to send yourself a reply & experience how it works!");
            final Message testMessage = new Message();
            // With text content, updateMessage calls onSuccess synchronously, so the save starts
            // straight away with the staged object.
            testMessage.updateMessage(reply, new CallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    sendMessage(testMessage, new CallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            // The new message is handed back but not added to messages, unlike
                            // removeTestMessage, which does change the list.
                            completionHandler.onSuccess(testMessage);
                        }

                        @Override
                        public void onFail(com.lanvenix.Logic.Entities.Error error) {
                            completionHandler.onFail(error);
                        }
                    });
                }
            });
        } else {
            // When a test message already exists, nothing is sent, and success carries null.
            completionHandler.onSuccess(null);
        }
    }

    //PRIVATE METHODS
    private IMessage findTestMessage(List<IMessage> messages, IUser forUser) {
        // Returns the first message whose sender and receiver ids both equal forUser's id,
        // ignoring case. It returns null when none matches, including for an empty list; every
        // message needs a non-null sender, receiver and ids.
        IMessage message = null;
        for (IMessage item : messages) {
            if (item.getSender().getObjectId().equalsIgnoreCase(forUser.getObjectId()) &&
                    item.getReceiver().getObjectId().equalsIgnoreCase(forUser.getObjectId())) {
                message = item;
                break;
            }
        }
        return message;
    }

    private ArrayList<IMessage> createMessages(List<ParseObject> parseMessages) {
        ArrayList<IMessage> messages = new ArrayList<>();
        // Each ParseObject is wrapped in query order, so the result keeps the ascending updatedAt
        // sort.
        for (ParseObject parseObject : parseMessages) {
            messages.add(new Message(parseObject));
        }
        return messages;
    }
}
