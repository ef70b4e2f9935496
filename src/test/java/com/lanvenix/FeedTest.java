/*
 * Tests the home feed, the message screen, swipe-down deletion and the user search by seeding
 * users, friendships and messages straight into the backend, then starting MainActivity and
 * reading its views. The package-visible helpers pointer, friends, friendsOf, message and rows are
 * also called from AccountTest and FacebookPictureTest, so their stored shapes must stay the ones
 * the app writes. rows turns the whole feed into "name:text" strings, so each assertion on it
 * checks order and content at once. Gestures come from touch, which dispatches a down, moves and
 * an up at x 50 with the given y values, 40 ms apart.
 */
package com.lanvenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.UI.Activities.MainActivity;
import com.lanvenix.UI.Activities.MessageActivity;
import com.lanvenix.UI.Fragments.MessageDetails.MessageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home feed, opening a message, removing a message or friend, and the user search. */
public class FeedTest extends ScreenTesting {

    @Test
    public void feedShowsMessagesNewestFirstThenFriendsWithoutMessageThenFacebook() throws Exception {
        String me = newName(), old = newName(), recent = newName(), quiet = newName();
        String meId = createUser(me), oldId = createUser(old), recentId = createUser(recent), quietId = createUser(quiet);
        // Only my Friends list is written; the other three users have none.
        friends(meId, oldId, recentId, quietId);
        message(oldId, meId, "old one", 3600000);
        message(meId, recentId, "new one", 60000);
        logIn(me);
        MainActivity main = start(MainActivity.class);

        waitFor(() -> rows(main).equals(Arrays.asList(recent + ":new one", old + ":old one", quiet + ":", "facebook")));
    }

    @Test
    public void newUserWithNoFriendsSeesTheTestMessageToThemself() throws Exception {
        String me = newName();
        String meId = createUser(me);
        logIn(me);
        MainActivity main = start(MainActivity.class);

        // A user with no friends gets a welcome message; the backend query confirms that exactly
        // one was stored, sent by the user to themself.
        String text = "Open & tap on the screen to send yourself a reply & experience how it works!";
        waitFor(() -> rows(main).equals(Arrays.asList(me + ":" + text, "facebook")));
        JSONArray sent = query("Message", where("ToUser", pointer(meId)));
        assertEquals(1, sent.length());
        assertEquals(meId, sent.getJSONObject(0).getJSONObject("FromUser").getString("objectId"));
    }

    @Test
    public void tappingARowOpensThatMessageWithSenderAndTime() throws Exception {
        String me = newName(), friend = newName(), other = newName();
        String meId = createUser(me), friendId = createUser(friend), otherId = createUser(other);
        friends(meId, friendId, otherId);
        // The friend's message is two hours old and my reply to other one minute old, so the rows
        // are other, friend and Facebook, putting friend at position 1.
        message(friendId, meId, "hello there", 2 * 3600000);
        message(meId, otherId, "my reply", 60000);
        logIn(me);
        // Built with a controller rather than start, so the test can destroy the activity later
        // and count listeners.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        waitFor(() -> rows(main).size() == 3);

        tap(row(main, friend));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's position, 1, is passed so MessageActivity opens at that item.
        assertEquals(1, next.getIntExtra("currentItemIndex", -1));
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, next).setup();
        MessageActivity message = screen.get();

        View shown = null, mine = null;
        // The MessageFragment with the user-visible hint is the opened message; any other
        // MessageFragment is taken as my message to other.
        for (Fragment f : message.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment && f.getUserVisibleHint()) {
                shown = f.getView();
            } else if (f instanceof MessageFragment) {
                mine = f.getView();
            }
        }
        assertEquals("hello there", text(shown, R.id.messageTextView));
        assertEquals(friend, text(shown, R.id.friendTextView));
        // A message two hours old is labelled replied 2h ago.
        assertEquals("replied 2h ago", text(shown, R.id.timeTextView));
        assertEquals("my reply", text(mine, R.id.messageTextView));
        assertEquals("You", text(mine, R.id.friendTextView));

        // Closed screens no longer listen for data updates.
        screen.pause().stop().destroy();
        // Destroying MessageActivity leaves one listener on DataManager, and destroying
        // MainActivity leaves none, so each screen unregisters on destroy.
        assertEquals(1, updateListeners());
        home.pause().stop().destroy();
        assertEquals(0, updateListeners());
    }

    private static int updateListeners() throws Exception {
        // Reads the private listeners field of the default DataManager through the reflective
        // helper field.
        return ((List<?>) field(DataManager.defaultManager(), "listeners")).size();
    }

    @Test
    public void swipingDownAMessageRowAndConfirmingDeletesIt() throws Exception {
        String me = newName(), friend = newName();
        String meId = createUser(me), friendId = createUser(friend);
        friends(meId, friendId);
        String id = message(friendId, meId, "bye", 60000);
        logIn(me);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> rows(main).size() == 2);

        swipeDown(row(main, friend));
        assertEquals("Are you sure you want to delete messages with  " + friend + "?", confirm());

        // Deleting the messages keeps the friendship, so friend stays in the feed as a row with
        // empty text, and the message row is gone from the backend.
        waitFor(() -> rows(main).equals(Arrays.asList(friend + ":", "facebook")));
        assertEquals(0, query("Message", where("objectId", id)).length());
    }

    @Test
    public void swipingDownAFriendRowAndConfirmingUnfriends() throws Exception {
        String me = newName(), friend = newName(), other = newName();
        String meId = createUser(me), friendId = createUser(friend), otherId = createUser(other);
        friends(meId, friendId, otherId);
        logIn(me);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> rows(main).size() == 3);

        swipeDown(row(main, friend));
        assertEquals("Are you sure you want to unfriend " + friend + "?", confirm());

        waitFor(() -> rows(main).equals(Arrays.asList(other + ":", "facebook")));
        // Only other remains in my stored Friends list.
        assertEquals(Arrays.asList(otherId), friendsOf(meId));
    }

    @Test
    public void searchShowsMatchesInBoldAndATapTogglesFriendship() throws Exception {
        String me = newName(), prefix = newName();
        String meId = createUser(me);
        // Both users share a new prefix, so a search for it should match exactly these two, with
        // the one ending in a listed first.
        String targetId = createUser(prefix + "a");
        createUser(prefix + "b");
        logIn(me);
        MainActivity main = startMain();
        SearchView search = (SearchView) main.findViewById(R.id.search_view);
        ListView list = (ListView) main.findViewById(R.id.listView_search);
        ListAdapter adapter = list.getAdapter();

        search.setQuery(prefix, false);
        waitFor(() -> adapter.getCount() == 2);
        View row = adapter.getView(0, null, list);
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.friendTextView)).getText();
        assertEquals(prefix + "a", name.toString());
        // The bold span covers exactly as many characters as the prefix, the part of the name that
        // matched the query.
        StyleSpan bold = name.getSpans(0, name.length(), StyleSpan.class)[0];
        assertEquals(prefix.length(), name.getSpanEnd(bold) - name.getSpanStart(bold));
        // follow_user marks someone who is not yet a friend and added_user a friend.
        assertEquals(R.drawable.follow_user, icon(row));

        // Each tap saves the friends and then reloads them; the icon follows the reloaded list.
        list.performItemClick(row, 0, 0);
        settle();
        assertEquals(Arrays.asList(targetId), friendsOf(meId));
        // A new row view is built after the reload, so the icon reflects the reloaded friend list.
        assertEquals(R.drawable.added_user, icon(adapter.getView(0, null, list)));
        list.performItemClick(row, 0, 0);
        settle();
        assertEquals(Arrays.asList(), friendsOf(meId));
        assertEquals(R.drawable.follow_user, icon(adapter.getView(0, null, list)));

        // A query of only the prefix's first character leaves the adapter empty right after
        // setQuery, without waiting.
        search.setQuery(prefix.substring(0, 1), false);
        assertEquals(0, adapter.getCount());
    }

    static JSONObject pointer(String id) throws Exception {
        // Pointer JSON to a _User row, the shape in which FromUser, ToUser and owner are stored
        // and queried.
        return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id);
    }

    /** Stores the user's Friends as ParseUserService.setUserFriends does. */
    static void friends(String id, String... friends) throws Exception {
        // Overwrites Friends with the given ids and keeps totalFriendsCount equal to their number;
        // calling it with no friends stores an empty list and a count of 0.
        rest("PUT", "/users/" + id, new JSONObject().put("Friends", new JSONArray(Arrays.asList(friends)))
                .put("totalFriendsCount", friends.length));
    }

    static List<String> friendsOf(String id) throws Exception {
        // A user with no Friends field yields an empty list rather than null.
        JSONArray list = rest("GET", "/users/" + id, null).optJSONArray("Friends");
        List<String> ids = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            ids.add(list.getString(i));
        }
        return ids;
    }

    /** A text message as Message.updateMessage stores it, created age milliseconds ago. */
    static String message(String from, String to, String text, long age) throws Exception {
        // DateCreation is a Date set age milliseconds before now; for example 3600000 makes the
        // message one hour old.
        JSONObject date = new JSONObject().put("__type", "Date").put("iso", Instant.now().minusMillis(age).toString());
        return rest("POST", "/classes/Message", new JSONObject().put("FromUser", pointer(from)).put("ToUser", pointer(to))
                .put("Text", text).put("MessageType", 1).put("Unread", true).put("DateCreation", date)).getString("objectId");
    }

    private static ViewGroup feed(Activity activity) {
        // The rows live in the first child of feedListView, not directly in it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.feedListView)).getChildAt(0);
    }

    /** Each feed row as "name:text", the Facebook row as "facebook". */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < feed(activity).getChildCount(); i++) {
            View row = feed(activity).getChildAt(i);
            // Only the Facebook row has no friendTextView, which is how it is told apart.
            rows.add(row.findViewById(R.id.friendTextView) == null ? "facebook"
                    : text(row, R.id.friendTextView) + ":" + text(row, R.id.messageTextView));
        }
        return rows;
    }

    private static View row(Activity activity, String name) {
        for (int i = 0; i < feed(activity).getChildCount(); i++) {
            View row = feed(activity).getChildAt(i);
            if (row.findViewById(R.id.friendTextView) != null && name.equals(text(row, R.id.friendTextView))) {
                return row;
            }
        }
        // Fails the test when no row shows that name.
        throw new AssertionError("no row " + name);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View userRow) {
        // The drawable resource the follow button's background was created from.
        return shadowOf(userRow.findViewById(R.id.friendFollowButton).getBackground()).getCreatedFromResId();
    }

    private static void touch(View view, float... ys) {
        // Every event shares the down time t; event i is stamped 40 ms later per step and is
        // ACTION_DOWN first, ACTION_UP last and ACTION_MOVE in between, so swipeDown sends a down
        // at y 50, moves at 150 and 300 and an up at 400 over 120 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, action, 50, ys[i], 0));
        }
    }

    private static void tap(View row) {
        // A down and an up at the same point 40 ms apart reads as a tap.
        touch(row, 50, 50);
    }

    private static void swipeDown(View row) {
        touch(row, 50, 150, 300, 400);
    }

    /** The latest dialog's message, after pressing its confirm button. */
    private static String confirm() {
        // The message is read before the click, since pressing the positive button closes the
        // dialog.
        String text = dialogMessage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }
}
