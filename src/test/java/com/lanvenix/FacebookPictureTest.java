/*
 * Checks Facebook linking from the Account screen, the Facebook friends list opened from the menu,
 * and replacing the profile picture from the gallery. GraphRequest.setFriendIds sets the Facebook
 * ids that the friend lookup answers with in these tests; noFacebookFriends resets them to an
 * empty list after each test. Linking is checked both on the Account row's label and in
 * authData.facebook on the user fetched with rest. openMenu and tapFacebookRow log a given user in
 * and start a new MainActivity, so one test can act as several users in turn.
 */
package com.lanvenix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.lanvenix.UI.Activities.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook link and friends, and changing your picture. */
public class FacebookPictureTest extends ScreenTesting {


    @After
    public void noFacebookFriends() {
        // Clearing the friend ids after each test keeps one test's answer from reaching the next
        // test.
        GraphRequest.setFriendIds(Collections.<String>emptyList());
    }

    @Test
    public void accountFacebookRowLinksAndUnlinks() throws Exception {
        String me = newName();
        String id = createUser(me);
        MainActivity main = openMenu(me);
        click(main, R.id.button_account);
        TextView state = (TextView) main.findViewById(R.id.textView_facebook_state);
        assertEquals("Not connected", state.getText().toString());

        click(main, R.id.facebook_layout);
        // Linking finishes asynchronously, so the test waits for the label before reading the
        // stored user.
        waitFor(() -> "Connected".equals(state.getText().toString()));
        assertTrue(rest("GET", "/users/" + id, null).getJSONObject("authData").has("facebook"));

        click(main, R.id.facebook_layout);
        waitFor(() -> "Not connected".equals(state.getText().toString()));
        JSONObject user = rest("GET", "/users/" + id, null);
        // Unlinking may remove authData entirely or only its facebook key; either passes.
        assertFalse(user.has("authData") && user.getJSONObject("authData").has("facebook"));
    }

    @Test
    public void facebookFriendsAreTheUsersLinkedToTheAnsweredIds() throws Exception {
        String first = newName(), second = newName(), me = newName();
        String firstId = createUser(first), secondId = createUser(second);
        createUser(me);
        assertEquals("Connected", tapFacebookRow(first));
        assertEquals("Connected", tapFacebookRow(second));
        // The first user's Facebook id is read back from authData so the friend answer below names
        // exactly that user.
        String firstFacebookId = rest("GET", "/users/" + firstId, null).getJSONObject("authData")
                .getJSONObject("facebook").getString("id");
        // Linking also stores a FacebookID field on the user.
        assertTrue(rest("GET", "/users/" + secondId, null).has("FacebookID"));
        // The answer holds the first user's id plus an id no user here is linked to, so only first
        // should be listed and second, though linked, is left out.
        GraphRequest.setFriendIds(Arrays.asList(firstFacebookId, "1"));

        MainActivity main = openMenu(me);
        click(main, R.id.button_facebook);
        ListView list = (ListView) main.findViewById(R.id.listView_search);
        settle();
        // Exactly one row: the unknown id adds nothing and second's id is not in the answer.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(first, name(list));

        // Once first unlinks, the same answered id matches no user, so the list built next is
        // empty.
        assertEquals("Not connected", tapFacebookRow(first));
        main = openMenu(me);
        list = (ListView) main.findViewById(R.id.listView_search);
        click(main, R.id.button_facebook);
        settle();
        assertEquals(0, list.getAdapter().getCount());

        // The feed ends with a Facebook row; it opens the menu on the friends of the moment.
        GraphRequest.setFriendIds(Collections.<String>emptyList());
        // The feed list's first child holds the rows, and its last child is the Facebook row.
        ViewGroup feed = (ViewGroup) ((ViewGroup) main.findViewById(R.id.feedListView)).getChildAt(0);
        feed.getChildAt(feed.getChildCount() - 1).performClick();
        settle();
        // Clicking the Facebook row rebuilds the same list with the now-empty friend ids, leaving
        // it empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void galleryPictureIsCroppedShownAndSavedAsAvatar() throws Exception {
        String me = newName();
        String id = createUser(me);
        MainActivity main = openMenu(me);
        assertEquals(me, ((TextView) main.findViewById(R.id.username)).getText().toString());

        click(main, R.id.image_user);
        // Tapping the picture starts an activity for result; its intent is answered below the way
        // a gallery app would.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 200 PNG is served for the content URI, so the app decodes a real image that is
        // not square.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(main.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image_user)).getDrawable()).getBitmap();
        // The shown bitmap is 140 by 140, so the 300 by 200 source was cut to a square and scaled.
        assertEquals(140, shown.getWidth());
        assertEquals(140, shown.getHeight());
        // The avatar is uploaded after the image is shown; the test waits for the field, then
        // downloads the saved file from its URL and checks that it is also 140 square.
        waitFor(() -> rest("GET", "/users/" + id, null).has("avatar"));
        BufferedImage saved = ImageIO.read(new URL(rest("GET", "/users/" + id, null).getJSONObject("avatar").getString("url")));
        assertEquals(140, saved.getWidth());
        assertEquals(140, saved.getHeight());
    }

    /** Logs in, starts the main screen and opens the menu. */
    private static MainActivity openMenu(String me) {
        logIn(me);
        MainActivity main = startMain();
        click(main, R.id.button_menu);
        return main;
    }

    /** Logs the user in, opens Account and taps its Facebook row; answers the row's new state. */
    private static String tapFacebookRow(String name) {
        MainActivity main = openMenu(name);
        click(main, R.id.button_account);
        TextView state = (TextView) main.findViewById(R.id.textView_facebook_state);
        String before = state.getText().toString();
        click(main, R.id.facebook_layout);
        // Waiting for any change of label lets the helper report either direction, linking or
        // unlinking.
        waitFor(() -> !before.equals(state.getText().toString()));
        return state.getText().toString();
    }

    private static String name(ListView list) {
        // Builds the adapter's first row view directly to read the name, whatever the ListView has
        // laid out so far.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.friendTextView)).getText().toString();
    }
}
