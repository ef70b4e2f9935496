/*
 * Acts as an app-wide facade that sends user, message, post, push and sticker operations to the
 * services of a bound IServiceFactory, and keeps a cached friend list and a feed list in memory.
 * bind must be called before any service call, because each one goes through serviceFactory; bind
 * also creates the StickerLoader used for batch sticker downloads. updateData fetches friends,
 * then messages, handles the test message, rebuilds the feed and notifies registered
 * UpdateDataListener objects. It runs on a Handler timer and again after sends, posts and friend
 * changes. Callers get results through the CallBack objects they pass in.
 */
package com.lanvenix.Logic.DataManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Entities.Error;
import com.lanvenix.Logic.Entities.FeedItem;
import com.lanvenix.Logic.Listeners.UpdateDataListener;
import com.lanvenix.Logic.Services.Interface.IMessage;
import com.lanvenix.Logic.Services.Interface.IPost;
import com.lanvenix.Logic.Services.Interface.IServiceFactory;
import com.lanvenix.Logic.Services.Interface.ISticker;
import com.lanvenix.Logic.Services.Interface.IStickerAlbum;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Utils.FileUtils;
import com.lanvenix.Utils.PushUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataManager {

    /**
     * Data
     */
    private static DataManager shared = null;
    /**
     * Set only by bind; every service call below dereferences it.
     */
    private IServiceFactory serviceFactory;
    /**
     * Rebuilt on each bind; its cancel flag is shared by getAndLoadStickers and
     * cancelStickerLoading.
     */
    private StickerLoader stickerLoader;
    /**
     * Local friend cache, edited in place by updateData, addFriend and removeFriend.
     */
    private ArrayList<IUser> userFriends = new ArrayList<>();
    /**
     * Replaced with a new list on each updateData instead of being cleared.
     */
    private ArrayList<FeedItem> feedItems = new ArrayList<>();
    /**
     * Listeners are notified after the feed is rebuilt.
     */
    private ArrayList<UpdateDataListener> listeners = new ArrayList<>();

    // Periodic refresh: updates data for a logged-in user and reschedules itself every minute
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (getCurrentUser() != null) {
                updateData();
            }
            // The task reposts itself even when no user is logged in, so the timer keeps running
            // across logout and login.
            handler.postDelayed(refreshTask, 60000);
        }
    };

    /**
     * Initial Methods
     */
    public static DataManager defaultManager() {

        // Lazily creates the single instance on the first call; later calls return the same
        // object.
        if (shared == null) {
            shared = new DataManager();
        }

        return shared;
    }

    public static boolean isSoundEnabled() {
        // Reads the current user's setting directly, so a user must be logged in when this is
        // called.
        return DataManager.defaultManager().getCurrentUser().getIsSoundEnabled();
    }

    public static boolean isReminderEnabled() {
        return DataManager.defaultManager().getCurrentUser().getIsReminderEnabled();
    }

    /**
     * Field initializers, including handler, run before this body, so Sync can post. The first
     * refresh comes 300000 ms (five minutes) after construction; after that refreshTask reposts
     * itself every 60000 ms.
     */
    DataManager() {
        new Sync(refreshTask, 300000);
    }

    /**
     * A Handler built with no Looper argument binds to the creating thread's looper. The
     * DataManager must therefore first be created on a looper thread, as Application.onCreate
     * does, and the refresh runs on that thread.
     */
    public final Handler handler = new Handler();


    /**
     * Removes any pending post of r before posting it again after time ms, so building Sync twice
     * with the same Runnable leaves a single pending run. The object itself is not kept anywhere.
     */
    public class Sync {
        Runnable r;

        public Sync(Runnable r, long time) {
            this.r = r;
            handler.removeCallbacks(r);
            handler.postDelayed(r, time);
        }
    }

    /**
     * Listeners
     */
    public void addUpdateDataListener(UpdateDataListener listener) {
        // Duplicate registration is ignored, so each listener is notified once per update.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUpdateDataListener(UpdateDataListener listener) {
        listeners.remove(listener);
    }

    public void clearUpdateDataListener() {
        listeners.clear();
    }

    public ArrayList<IUser> getFriends() {
        // Returns the live cached list, not a copy.
        return userFriends;
    }

    public ArrayList<FeedItem> getFeedItems() {
        // updateData assigns a new list, so a reference taken before an update keeps the old
        // items.
        return feedItems;
    }


    public void refreshUserSession(final CallBack<IUser> callBack) {
        serviceFactory.getUserService().refresh(new CallBack<IUser>() {
            @Override
            public void onSuccess(IUser result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(Error error) {
                callBack.onFail(error);
            }
        });
    }

    /**
     * Calling this again replaces the factory and drops the old loader together with its cancel
     * flag.
     */
    public void bind(IServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
        this.stickerLoader = new StickerLoader(serviceFactory.getStickerService());
    }

    public void updateData() {
        if (getCurrentUser() != null) {
            // The steps are nested, so friends are stored before messages are fetched and the feed
            // is built from the fresh friend list. Only onSuccess is handled at each step, so a
            // failure anywhere ends the chain without notifying listeners.
            getUserFriends(new CallBack<List<IUser>>() {
                @Override
                public void onSuccess(final List<IUser> friends) {
                    userFriends.clear();
                    userFriends.addAll(friends);

                    getUserMessages(new CallBack<List<IMessage>>() {
                        @Override
                        public void onSuccess(final List<IMessage> messages) {
                            feedItems = new ArrayList<>();
                            // With no friends, a test message is requested and added to the
                            // message list if the service returns one. Otherwise removeTestMessage
                            // is called with the list, and its result is not used here.
                            if (friends.size() == 0) {
                                sendTestMessage(messages, new CallBack<IMessage>() {
                                    @Override
                                    public void onSuccess(IMessage result) {
                                        if (result != null) {
                                            messages.add(result);
                                        }

                                        fillFeedItems(messages, friends, new CallBack<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean result) {
                                                for (UpdateDataListener listener : listeners) {
                                                    listener.dataUpdateNotification();
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                removeTestMessage(messages, new CallBack<IMessage>() {
                                    @Override
                                    public void onSuccess(IMessage result) {
                                        fillFeedItems(messages, friends, new CallBack<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean result) {
                                                for (UpdateDataListener listener : listeners) {
                                                    listener.dataUpdateNotification();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs synchronously. Messages go in first so fillFriends can skip friends who already appear
     * through a message, and sorting comes last so both kinds of item are ordered together.
     */
    private void fillFeedItems(final List<IMessage> messages, final List<IUser> friends, CallBack<Boolean> callback) {
        fillMessages(messages);
        fillFriends(friends);
        sortFeedItems();

        callback.onSuccess(true);
    }

    /**
     * Adds a message-less item for each friend who has no item yet, matching objectId without
     * regard to case. Example: friends A and B with one message involving A give the items [msg-A,
     * B]. Every existing item must have a user.
     */
    private void fillFriends(List<IUser> friends) {
        for (IUser friend : friends) {
            boolean isIncluded = false;
            for (FeedItem item : feedItems) {
                if (item.getUser().getObjectId().equalsIgnoreCase(friend.getObjectId())) {
                    isIncluded = true;
                }
            }
            if (!isIncluded) {
                FeedItem feedItem = new FeedItem();
                feedItem.setUser(friend);
                feedItems.add(feedItem);
            }
        }
    }

    private void fillMessages(List<IMessage> messages) {
        for (final IMessage message : messages) {

            if (message.getStickerName() != null) {
                // This lookup is not awaited: the feed is built and listeners are notified without
                // waiting for it, so the image URL may be set on the message afterward.
                getSticker(message.getStickerName(), new CallBack<ISticker>() {
                    @Override
                    public void onSuccess(ISticker result) {
                        message.setImageUrl(result.getImageUrl());
                    }
                });
            }

            // Each message gets its own item, so three messages with one friend produce three
            // items.
            FeedItem feedItem = new FeedItem();
            feedItem.setMessage(message);

            IUser receiver = message.getReceiver();
            IUser sender = message.getSender();

            // The item shows the other party. If the current user is the receiver the sender is
            // shown; otherwise the receiver is shown, which covers messages the current user sent.
            if (getCurrentUser().getObjectId().equalsIgnoreCase(receiver.getObjectId())) {
                feedItem.setUser(sender);
            } else {
                feedItem.setUser(receiver);
            }
            feedItems.add(feedItem);
        }
    }

    private void sortFeedItems() {
        // Items with messages come first, newest first, because rhs is compared against lhs on
        // creation time. Friend-only items follow by user name without regard to case. Example:
        // messages at t=5 and t=9 plus friends "bob" and "Al" sort as t=9, t=5, Al, bob.
        Collections.sort(feedItems, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem lhs, FeedItem rhs) {
                int result;

                if (lhs.getMessage() != null && rhs.getMessage() != null) {
                    result = Long.compare(rhs.getMessage().getDateCreation().getTime(), lhs.getMessage().getDateCreation().getTime());
                } else if (lhs.getMessage() != null) {
                    result = -1;
                } else if (rhs.getMessage() != null) {
                    result = 1;
                } else {
                    result = lhs.getUser().getUserName().compareToIgnoreCase(rhs.getUser().getUserName());
                }
                return result;
            }
        });
    }

    public void login(String login, String password, final CallBack<IUser> callBack) {
        serviceFactory.getUserService().login(login, password, new CallBack<IUser>() {
            @Override
            public void onSuccess(IUser result) {
                // Subscribes for pushes with the logged-in user's data, passing no callback,
                // before the caller hears success.
                serviceFactory.getPushService().subscribe(result.getUserData(), null);
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(Error error) {
                callBack.onFail(error);
            }
        });
    }

    /**
     * Push unsubscribing runs only after the user service logs out. The current user is cleared and
     * the caller hears success whether unsubscribing succeeds or fails, and callBack may be null.
     */
    public void logout(final CallBack<Boolean> callBack) {
        // Only the user service's success is handled, so a failed logout calls nothing back.
        serviceFactory.getUserService().logout(new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {

                // getCurrentUser is read here, before setCurrentUser(null), so the unsubscribe
                // targets the user who is logging out.
                serviceFactory.getPushService().unSubscribe(getCurrentUser().getUserData(), new CallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        serviceFactory.getUserService().setCurrentUser(null);

                        if (callBack != null) {
                            callBack.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFail(Error error) {
                        serviceFactory.getUserService().setCurrentUser(null);

                        if (callBack != null) {
                            callBack.onSuccess(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * These account operations pass straight to the user service with the caller's callback.
     */
    public void register(String login, String password, String email, CallBack<Boolean> callBack) {
        serviceFactory.getUserService().register(login, password, email, callBack);
    }

    public void resetPassword(String username, CallBack<Boolean> callBack) {
        serviceFactory.getUserService().resetPassword(username, callBack);
    }

    public void updateUser(String email, String password, CallBack<Boolean> callBack) {
        serviceFactory.getUserService().update(email, password, callBack);
    }

    public void updateUserSettings(Boolean isSoundEnabled, Boolean isReminderEnabled, CallBack<Boolean> callBack) {
        // Takes the Boolean overload of update, unlike updateUser, which takes the String
        // overload.
        serviceFactory.getUserService().update(isSoundEnabled, isReminderEnabled, callBack);
    }

    public void linkWithFacebookAccount(Activity context, CallBack<Boolean> callBack) {
        serviceFactory.getUserService().linkWithFacebookAccount(context, callBack);
    }

    public boolean isLinkedWithFacebookAccount() {
        return serviceFactory.getUserService().isLinkedWithFacebookAccount();
    }

    public void unlinkWithFacebookAccount(CallBack<Boolean> callBack) {
        serviceFactory.getUserService().unLinkWithFacebookAccount(callBack);
    }

    public void getFacebookFriends(Activity activity, CallBack<List<IUser>> callBack) {
        serviceFactory.getUserService().getFacebookUsers(activity, callBack);
    }

    public void deleteAccount(CallBack<Boolean> callBack) {
        serviceFactory.getUserService().deleteAccount(callBack);
    }

    public void getUserFriends(CallBack<List<IUser>> callBack) {
        serviceFactory.getUserService().getUserFriends(callBack);
    }

    /**
     * Checks only the cached list from the last updateData or local add or remove, matching
     * objectId without regard to case.
     */
    public boolean isFriend(IUser person) {
        boolean result = false;

        for (IUser friend : userFriends) {
            if (friend.getObjectId().equalsIgnoreCase(person.getObjectId())) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void getUserMessages(CallBack<List<IMessage>> callBack) {
        // Requires a logged-in user, since the user's data is read directly.
        serviceFactory.getMessageService().getUserMessages(getCurrentUser().getUserData(), callBack);
    }

    public void sendMessage(final IMessage message, final CallBack<Boolean> callBack) {
        // Only success is handled. After the message service confirms, a push built from the
        // message goes to the receiver, the caller hears success, and then the feed is refreshed.
        serviceFactory.getMessageService().sendMessage(message, new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                serviceFactory.getPushService().sendPush(message.getReceiver(), PushUtils.buildPushData(message));
                callBack.onSuccess(result);

                updateData();
            }
        });
    }

    public void removeMessage(IMessage message, CallBack<Boolean> callBack) {
        serviceFactory.getMessageService().removeMessage(message, callBack);
    }

    public void sendTestMessage(List<IMessage> messages, CallBack<IMessage> callBack) {
        // Both outcomes are forwarded, which updateData relies on only for success.
        serviceFactory.getMessageService().sendTestMessage(messages, getCurrentUser(), new CallBack<IMessage>() {
            @Override
            public void onSuccess(IMessage result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFail(Error error) {
                callBack.onFail(error);
            }
        });
    }

    public void removeTestMessage(List<IMessage> messages, CallBack<IMessage> callBack) {
        serviceFactory.getMessageService().removeTestMessage(messages, getCurrentUser(), callBack);
    }

    public void getUsers(String text, CallBack<List<IUser>> callBack) {
        serviceFactory.getUserService().getUsers(text, callBack);
    }

    /**
     * Edits the local cache, uploads the full list, and returns the local list at once without
     * waiting for the server. Breaking right after remove stops iteration over the modified list,
     * which would otherwise throw ConcurrentModificationException.
     */
    public void removeFriend(IUser user, CallBack<List<IUser>> callback) {
        for (IUser friend : userFriends) {
            if (friend.getObjectId().equalsIgnoreCase(user.getObjectId())) {
                userFriends.remove(friend);
                break;
            }
        }

        synchronizeFriends();

        callback.onSuccess(userFriends);
    }

    /**
     * A user whose objectId is already cached, compared without regard to case, is not added
     * twice; the list is still uploaded and returned.
     */
    public void addFriend(IUser user, CallBack<List<IUser>> callback) {
        boolean isAdded = false;
        for (IUser friend : userFriends) {
            if (friend.getObjectId().equalsIgnoreCase(user.getObjectId())) {
                isAdded = true;
                break;
            }
        }

        if (!isAdded) {
            userFriends.add(user);
        }

        synchronizeFriends();

        callback.onSuccess(userFriends);
    }

    private void synchronizeFriends() {
        // Uploads the whole cached list. On success updateData fetches friends again and replaces
        // the cache with the service's version.
        serviceFactory.getUserService().setUserFriends(userFriends, new CallBack<List<IUser>>() {
            @Override
            public void onSuccess(List<IUser> result) {
                updateData();
            }
        });
    }

    public void updateImage(Bitmap image) {
        // The caller gets no callback and is not told when the upload finishes.
        serviceFactory.getUserService().updateImage(image, new CallBack<IUser>() {
            @Override
            public void onSuccess(IUser result) {
                super.onSuccess(result);
            }
        });
    }

    public void pssstFriend(IUser friend) {
        // Fire-and-forget push to friend, with data built from the current user.
        serviceFactory.getPushService().sendPush(friend, PushUtils.buildPssstPushData(getCurrentUser()));
    }

    public void getAllPosts(final CallBack<List<IPost>> callback) {
        // Reports error -1 without calling the service when no user is logged in. Otherwise it
        // queries posts for the cached friends plus the current user.
        if (getCurrentUser() == null) {
            callback.onFail(new Error(-1, "User not found."));
        } else {
            ArrayList<IUser> users = new ArrayList<>();
            users.addAll(getFriends());
            users.add(getCurrentUser());
            serviceFactory.getPostService().getAllPosts(users, callback);
        }
    }

    public void likePost(IPost post, CallBack<Boolean> callback) {
        // The post is changed locally through updateLikes with the current user's objectId, then
        // saved as a whole through the post service.
        post.updateLikes(getCurrentUser().getObjectId());

        serviceFactory.getPostService().sendPost(post, new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                callback.onSuccess(result);
                updateData();
            }
        });
    }

    public void sendPost(IPost post, CallBack<Boolean> callback) {
        // On success the caller is told first, then the feed is refreshed.
        serviceFactory.getPostService().sendPost(post, new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                callback.onSuccess(result);
                updateData();
            }
        });
    }

    public void getUserPost(final CallBack<IPost> callback) {
        ArrayList<IUser> users = new ArrayList<>();
        users.add(getCurrentUser());

        // Queries posts for the current user only and returns the first one. If the list is empty,
        // the callback is never called.
        serviceFactory.getPostService().getAllPosts(users, new CallBack<List<IPost>>() {
            @Override
            public void onSuccess(List<IPost> result) {
                if (result.size() > 0) {
                    callback.onSuccess(result.get(0));
                }
            }
        });
    }

    public void getStickerAlbums(CallBack<List<IStickerAlbum>> callback) {
        serviceFactory.getStickerService().getStickerAlbums(new CallBack<List<IStickerAlbum>>() {
            @Override
            public void onSuccess(List<IStickerAlbum> result) {
                callback.onSuccess(result);
            }
        });
    }

    public void getAndLoadStickers(final Context context, final String albumFolderName, final CallBack<List<ISticker>> callback) {
        // Clears the cancel flag before fetching, so an earlier cancel does not stop this run. A
        // null or empty sticker list reports emptyDataError instead of starting the loader at
        // index 0.
        stickerLoader.setCancel(false);
        serviceFactory.getStickerService().getStickers(albumFolderName, new CallBack<List<ISticker>>() {
            @Override
            public void onSuccess(final List<ISticker> result) {
                if (result != null && result.size() > 0) {
                    checkAndLoadNextSticker(context, 0, result, callback);
                } else {
                    callback.onFail(Error.emptyDataError());
                }
            }
        });
    }

    public void cancelStickerLoading() {
        // Seen by the loader before its next sticker; a download already in progress still
        // finishes and is saved.
        stickerLoader.setCancel(true);
    }

    public void getStickers(final Context context, final String albumFolderName, final CallBack<List<ISticker>> callback) {
        serviceFactory.getStickerService().getStickers(albumFolderName, new CallBack<List<ISticker>>() {
            @Override
            public void onSuccess(final List<ISticker> result) {

                // Sets each thumbnail from FileUtils.getStickerBitmap and requests no images from
                // the sticker service.
                for (ISticker sticker : result) {
                    sticker.setThumbnail(FileUtils.getStickerBitmap(context, sticker));
                }
                callback.onSuccess(result);
            }
        });
    }

    public void getStickerImage(final Context context, final String fileName, final CallBack<BitmapDrawable> callback) {
        // Uses the local file when FileUtils finds a path. Otherwise it fetches the sticker,
        // downloads and saves its image, and then reads the saved file.
        final String path = FileUtils.getStickerPathByName(context, fileName);
        if (path != null) {
            callback.onSuccess(new BitmapDrawable(context.getResources(), path));
        } else {
            serviceFactory.getStickerService().getSticker(fileName, new CallBack<ISticker>() {
                @Override
                public void onSuccess(ISticker result) {
                    loadStickerImage(result, context, new CallBack<ISticker>() {
                        @Override
                        public void onSuccess(ISticker result) {
                            // path was null before the download: read the file just saved.
                            callback.onSuccess(new BitmapDrawable(context.getResources(), FileUtils.getStickerPathByName(context, fileName)));
                        }
                    });
                }
            });
        }
    }

    private void getSticker(String fileName, final CallBack<ISticker> callback) {
        // Forwards only success; used by fillMessages to fill message image URLs.
        serviceFactory.getStickerService().getSticker(fileName, new CallBack<ISticker>() {
            @Override
            public void onSuccess(ISticker result) {
                callback.onSuccess(result);
            }
        });
    }

    private void checkAndLoadNextSticker(Context context, int index, List<ISticker> stickers, CallBack<List<ISticker>> callback) {
        // Delegates to the shared loader so cancelStickerLoading can stop the run.
        stickerLoader.checkAndLoadNextSticker(context, index,stickers, callback);
    }

    private void loadStickerImage(final ISticker sticker, final Context context, final CallBack<ISticker> callback) {
        // Writes the image file before reporting success, so getStickerImage can then find the
        // path. Only success is handled.
        serviceFactory.getStickerService().getImageBitmap(sticker, new CallBack<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                FileUtils.createImageFile(context, bitmap, sticker);
                callback.onSuccess(sticker);
            }
        });
    }

    public int getStickerAlbumImagesCount(Context context, IStickerAlbum stickerAlbum) {
        return FileUtils.getStickerAlbumImagesCount(context, stickerAlbum);
    }

    public boolean isStickerColored(String sticker) {
        // Plain substring tests: a name counts as colored if it contains any of the three
        // fragments anywhere, so "fm_01" and "keep_calm_2" both return true.
        return (sticker.contains("keep_calm") || sticker.contains("q") || sticker.contains("fm"));
    }

    public IUser getCurrentUser() {
        // Not cached: it is read from the user service on each call and may be null, as the checks
        // in refreshTask and updateData expect.
        return serviceFactory.getUserService().getCurrentUser();
    }
}
