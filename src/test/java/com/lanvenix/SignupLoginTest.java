/*
 * Drives the launch, sign-up and log-in screens under Robolectric and checks each outcome on the
 * backend through the query and rest helpers and through ParseUser's current user. Each test works
 * with a fresh name from newName. confirm presses the positive button of the newest alert dialog
 * and then drains the main looper, so the dialog's handler has run before the next check. The
 * password-reset test reads the mail log, follows the mailed link with HttpURLConnection and posts
 * the page's form the way a browser would.
 */
package com.lanvenix;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.lanvenix.UI.Activities.LaunchActivity;
import com.lanvenix.UI.Activities.MainActivity;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, terms, log in, forgot password, saved session, log out. */
public class SignupLoginTest extends ScreenTesting {
    /**
     * The mail log path comes from the MAIL_FILE environment variable when it is set. Otherwise
     * the relative path here is used, and it resolves against the working directory.
     */
    private static final String MAIL_FILE = System.getenv().getOrDefault("MAIL_FILE", "stubs/backend/data/mail.log");

    @Test
    public void signUpNeedsEqualPasswordsThenRegistersLogsInAndOpensMain() throws Exception {
        LaunchActivity a = start(LaunchActivity.class);
        click(a, R.id.button_signup);
        String name = newName();
        type(a, R.id.username, name);
        type(a, R.id.email, name + "@example.com");
        type(a, R.id.password, PASSWORD);
        type(a, R.id.confirm_password, PASSWORD + "x");
        click(a, R.id.button_signup);
        assertDialog("Password and Confirm Password should be equal.");
        // The mismatch must stop sign-up before anything reaches the server, so no _User row with
        // this name may exist.
        assertEquals(0, query("_User", where("username", name)).length());

        // Only the confirmation is retyped; the other fields keep their text, so the second tap
        // signs up with equal passwords.
        type(a, R.id.confirm_password, PASSWORD);
        click(a, R.id.button_signup);
        // The screen must move on to MainActivity and the server must hold the given email. The
        // current user must also be this user, which shows that sign-up logged in as well.
        assertEquals(MainActivity.class.getName(), startedActivity(a));
        assertEquals(name + "@example.com", query("_User", where("username", name)).getJSONObject(0).getString("email"));
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void termsButtonShowsTheTermsAsset() throws Exception {
        LaunchActivity a = start(LaunchActivity.class);
        click(a, R.id.button_signup);
        click(a, R.id.button_terms);
        // The expected text is read from the asset's source file relative to the working
        // directory. Both sides are trimmed, so surrounding whitespace does not count.
        String terms = new String(Files.readAllBytes(Paths.get("src/main/assets/data/ReplyTermsOfService.txt")), "UTF-8");
        assertEquals(terms.trim(), ((TextView) a.findViewById(R.id.text_content)).getText().toString().trim());
    }

    @Test
    public void logInShowsServerErrorThenOpensMainAndSubscribesUserChannel() {
        String name = newName();
        String id = createUser(name);
        LaunchActivity a = start(LaunchActivity.class);
        click(a, R.id.button_login);
        type(a, R.id.username, name);
        type(a, R.id.password, "wrong12");
        click(a, R.id.button_login);
        assertDialog("Invalid username/password.");

        type(a, R.id.password, PASSWORD);
        click(a, R.id.button_login);
        assertEquals(MainActivity.class.getName(), startedActivity(a));
        // Polls because the subscription may land after the screen change. The channel is matched
        // with its quotes, so for objectId Abc1 it matches "userAbc1" exactly and not "userAbc12".
        waitFor(() -> channels().contains("\"user" + id + "\""));
    }

    @Test
    public void forgotPasswordNeedsUsernameThenMailsAWorkingResetLink() throws Exception {
        String name = newName();
        createUser(name);
        LaunchActivity a = start(LaunchActivity.class);
        click(a, R.id.button_login);
        type(a, R.id.password, "x"); // the button shows once a password is typed
        // Advances the main looper's clock by one second, so tasks posted with a delay after
        // typing run before the button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(a, R.id.button_forgot_password);
        // The tap first asks for confirmation; only then is the empty username reported.
        confirm();
        assertDialog("Username is empty");

        type(a, R.id.username, name);
        click(a, R.id.button_forgot_password);
        confirm();
        assertDialog("The letter was sent to your email");
        // A one-element array lets the polling lambda store the link, because a lambda can capture
        // only effectively final locals.
        String[] link = new String[1];
        waitFor(() -> {
            for (String line : Files.readAllLines(Paths.get(MAIL_FILE))) {
                JSONObject mail = new JSONObject(line);
                if (mail.getString("to").equals(name + "@example.com")) {
                    // Each log line is one JSON mail. With (?s) the greedy leading .* spans lines,
                    // so the capture starts at the last "http" in the text. A later mail to the
                    // same address overwrites an earlier one.
                    link[0] = mail.getString("text").replaceAll("(?s).*(http\\S+).*", "$1");
                }
            }
            return link[0] != null;
        });
        // The link's page holds the form that the browser would post.
        Matcher form = Pattern.compile("action='([^']*)'[\\s\\S]*name=\"token\"[^>]*value=\"([^\"]*)\"")
                .matcher(http(link[0], null));
        // The pattern takes the single-quoted form action and then the value of the token input
        // after it. find must succeed for both groups to exist.
        assertTrue(form.find());
        // The action arrives HTML-escaped, so &#x2F; is turned back into a slash before it is used
        // as a URL. The post sets the password to newpass1.
        http(form.group(1).replace("&#x2F;", "/"), "token=" + form.group(2) + "&new_password=newpass1");
        // A REST login with the new password must return a session token, which shows the reset
        // took effect.
        assertTrue(rest("GET", "/login?username=" + name + "&password=newpass1", null).has("sessionToken"));
    }

    @Test
    public void savedSessionGoesStraightToMain() {
        String name = newName();
        createUser(name);
        logIn(name);
        // With a saved session, starting LaunchActivity must go on to MainActivity without any
        // input.
        assertEquals(MainActivity.class.getName(), startedActivity(start(LaunchActivity.class)));
    }

    @Test
    public void logOutEndsSessionUnsubscribesAndReturnsToLaunch() {
        String name = newName();
        String id = createUser(name);
        logIn(name);
        // The channel must be present first; otherwise the final wait for its removal would pass
        // at once.
        waitFor(() -> channels().contains("\"user" + id + "\""));
        // The token is read before logging out, while there is still a current user.
        String token = ParseUser.getCurrentUser().getSessionToken();
        MainActivity a = start(MainActivity.class);
        click(a, R.id.button_menu);
        click(a, R.id.button_logout);
        confirm();
        assertEquals(LaunchActivity.class.getName(), startedActivity(a));
        assertNull(ParseUser.getCurrentUser());
        // The server's _Session row for that token must be gone, not only the local user.
        assertEquals(0, query("_Session", where("sessionToken", token)).length());
        waitFor(() -> !channels().contains("\"user" + id + "\""));
    }

    /** This installation's channels on the backend, as JSON text. */
    private static String channels() {
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        // optJSONObject(0) gives null when there is no row, and String.valueOf turns that into
        // "null", so the contains checks fail instead of throwing.
        return String.valueOf(query("_Installation", where("installationId", id)).optJSONObject(0));
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends GET when form is null and otherwise POSTs form as a URL-encoded body; the response
     * body is returned in both cases.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // Bodies of status codes 400 and up are on the error stream, so those pages are read
        // instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
