/*
 * Exercises MainActivity's Account screen: the sound and reminder switches, password change,
 * e-mail change and account deletion. Each test makes a new user and reaches the screen through
 * openAccount, drives the UI with click and type, then checks both what the screen shows and the
 * stored user row read back through query or rest, so each UI action is verified together with its
 * backend effect. waitFor holds the test until an asynchronous change is visible before the
 * backend is inspected.
 */
package com.lanvenix;

import android.widget.TextView;

import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.UI.Activities.LaunchActivity;
import com.lanvenix.UI.Activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Account screen's switches, change password, change e-mail, delete account. */
public class AccountTest extends ScreenTesting {

    @Test
    public void soundAndReminderSwitchesFlipLabelsAndBackendFlags() throws Exception {
        String name = newName();
        MainActivity a = openAccount(name);
        TextView sound = (TextView) a.findViewById(R.id.sound_value_textView);
        TextView reminder = (TextView) a.findViewById(R.id.reminder_value_textView);
        assertEquals("On", sound.getText().toString());
        assertEquals("On", reminder.getText().toString());

        click(a, R.id.sound_layout);
        assertEquals("Off", sound.getText().toString());
        // The label changes at once; the test waits for DataManager's flag to change before
        // reading the stored row, so the saved value is read only after the change shows there.
        waitFor(() -> !DataManager.isSoundEnabled());
        assertTrue(user(name).getBoolean("isSoundOff"));

        click(a, R.id.reminder_layout);
        assertEquals("Off", reminder.getText().toString());
        waitFor(() -> !DataManager.isReminderEnabled());
        assertTrue(user(name).getBoolean("isReminderOff"));

        // Turning sound back on clears only isSoundOff while isReminderOff stays true, showing
        // that the two flags are stored separately.
        click(a, R.id.sound_layout);
        assertEquals("On", sound.getText().toString());
        waitFor(DataManager::isSoundEnabled);
        assertFalse(user(name).getBoolean("isSoundOff"));
        assertTrue(user(name).getBoolean("isReminderOff"));
    }

    @Test
    public void changePasswordRechecksCurrentThenOnlyNewOneLogsIn() {
        String name = newName();
        MainActivity a = openAccount(name);
        click(a, R.id.change_password);
        type(a, R.id.currentPassword, "wrong12");
        type(a, R.id.newPassword, "newpass1");
        type(a, R.id.confirmNewPassword, "newpass1");
        click(a, R.id.button_change);
        assertDialog("Incorrect current password!");
        // After the rejected attempt the old password still gets a session token from the backend,
        // so nothing changed.
        assertTrue(logsIn(name, PASSWORD));

        // Only the current-password field is retyped; the new and confirm fields keep their
        // earlier text, so the second attempt succeeds.
        type(a, R.id.currentPassword, PASSWORD);
        click(a, R.id.button_change);
        assertDialog("Password was changed successfully");
        // After the change the old password no longer logs in and the new one does.
        assertFalse(logsIn(name, PASSWORD));
        assertTrue(logsIn(name, "newpass1"));
    }

    @Test
    public void changeEmailNeedsEqualEmailsThenChangesItOnBackend() throws Exception {
        String name = newName();
        MainActivity a = openAccount(name);
        click(a, R.id.change_email);
        type(a, R.id.password, PASSWORD);
        type(a, R.id.newEmail, name + "@example.org");
        type(a, R.id.confirmNewEmail, name + "@example.net");
        click(a, R.id.button_change);
        assertDialog("Email and Confirm Email should be equal.");

        // Only the confirm field is corrected; password and new e-mail keep their text from the
        // failed attempt.
        type(a, R.id.confirmNewEmail, name + "@example.org");
        click(a, R.id.button_change);
        assertDialog("Email was changed successfully");
        assertEquals(name + "@example.org", user(name).getString("email"));
    }

    @Test
    public void deleteAccountRechecksPasswordThenRemovesUserWithMessagesAndPosts() throws Exception {
        // I wrote to my friend, who also has a message from someone else; that one wrote to me
        // too, and I wrote a post.
        String name = newName(), friend = newName(), other = newName();
        MainActivity a = openAccount(name);
        // The account's objectId comes from its stored row; the friend and the other user are
        // created after the Account screen is already open.
        String id = user(name).getString("objectId"), friendId = createUser(friend), otherId = createUser(other);
        // The friend's Friends list holds both me and other; the messages are one, two and three
        // minutes old, so the friend's feed has a fixed order.
        FeedTest.friends(friendId, id, otherId);
        FeedTest.message(id, friendId, "from me", 60000);
        FeedTest.message(otherId, friendId, "from other", 120000);
        FeedTest.message(otherId, id, "to me", 180000);
        rest("POST", "/classes/Posts", new JSONObject().put("owner", FeedTest.pointer(id)).put("text", "mine"));
        // Deletion takes two steps, the delete row and then a confirm button, before the password
        // form appears.
        click(a, R.id.deleteAccount);
        click(a, R.id.button_confirm_delete);
        type(a, R.id.confirm_password, "wrong12");
        click(a, R.id.button_delete);
        assertDialog("Incorrect password!");
        // A wrong password leaves exactly one user row with this name.
        assertEquals(1, query("_User", where("username", name)).length());

        type(a, R.id.confirm_password, PASSWORD);
        click(a, R.id.button_delete);
        // A successful delete sends the app back to LaunchActivity, after which the user, every
        // message from or to them and their posts are gone.
        assertEquals(LaunchActivity.class.getName(), startedActivity(a));
        assertEquals(0, query("_User", where("username", name)).length());
        assertEquals(0, query("Message", where("FromUser", FeedTest.pointer(id))).length());
        assertEquals(0, query("Message", where("ToUser", FeedTest.pointer(id))).length());
        assertEquals(0, query("Posts", where("owner", FeedTest.pointer(id))).length());

        // My friend's feed still loads, with the rest of their rows.
        logIn(friend);
        MainActivity friendsMain = startMain();
        // The friend's feed holds only other's message and then the Facebook row; the deleted user
        // has no row even though their id was in the friend's Friends list.
        waitFor(() -> FeedTest.rows(friendsMain).equals(Arrays.asList(other + ":from other", "facebook")));
    }

    /** A new user, logged in, on MainActivity's Account screen reached through the menu. */
    private static MainActivity openAccount(String name) {
        // The user is created and logged in before MainActivity starts, so the Account screen
        // opens for this user.
        createUser(name);
        logIn(name);
        MainActivity a = startMain();
        click(a, R.id.button_menu);
        click(a, R.id.button_account);
        return a;
    }

    private static JSONObject user(String name) throws Exception {
        return query("_User", where("username", name)).getJSONObject(0);
    }

    private static boolean logsIn(String name, String password) {
        // Logging in counts as successful exactly when the backend's login response has a
        // sessionToken.
        return rest("GET", "/login?username=" + name + "&password=" + password, null).has("sessionToken");
    }
}
