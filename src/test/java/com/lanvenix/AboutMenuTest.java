/*
 * Drives MainActivity under Robolectric through the side menu and the About screen, checking which
 * fragment fills the main container, what the text pages show and which intents each About button
 * starts. Every test calls home() directly or through about(); home() creates and logs in a new
 * user, starts MainActivity and stores the activity and username in fields that menu(), screen()
 * and assertPage() then read. Started intents are taken from the activity's Robolectric shadow
 * with getNextStartedActivity, which consumes them one at a time, so each click is checked before
 * the next click starts another activity.
 */
package com.lanvenix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanvenix.UI.Activities.MainActivity;
import com.lanvenix.UI.Fragments.AboutFragment;
import com.lanvenix.UI.Fragments.AccountFragment;
import com.lanvenix.UI.Fragments.HomeFragment;
import com.lanvenix.UI.Fragments.TextContentFragment;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutMenuTest extends ScreenTesting {

    /**
     * Set by home(); every helper reads it, so home() or about() must run before any of them.
     */
    private MainActivity activity;
    /**
     * Name of the user created in home(); the invite test expects it at the end of the shared
     * text.
     */
    private String me;

    @Test
    public void aboutPagesShowTheirAssetTexts() throws Exception {
        about();
        click(activity, R.id.privacyPolicy);
        assertPage("Privacy Policy", "ReplyPrivacyPolicy.txt");
        // Cancel on the text page returns to the About screen, so the second page is opened from
        // the same screen.
        click(activity, R.id.button_cancel);
        assertTrue(screen() instanceof AboutFragment);
        click(activity, R.id.termsOfService);
        assertPage("Terms of Service", "ReplyTermsOfService.txt");
    }

    @Test
    public void contactFacebookAndTwitterOpenTheirIntents() {
        about();
        click(activity, R.id.contactUs);
        // Contact Us starts a chooser that wraps the mail intent; the address is the mail URI's
        // scheme-specific part, the text after its scheme.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("team@chatapp.example", mail.getData().getSchemeSpecificPart());

        click(activity, R.id.facebook);
        // Each social button starts an activity whose data string is the profile URL built from
        // the fragment's id constant.
        assertEquals("https://www.facebook.com/" + AboutFragment.FACEBOOK_ID, shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.twitter);
        assertEquals("https://twitter.com/" + AboutFragment.TWITTER_ID, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateWithoutAStoreShowsTheErrorDialog() {
        about();
        // Without a store to answer the rating request, the app shows its error dialog and
        // getNextStartedActivity then has nothing to return.
        click(activity, R.id.rateApp);
        assertEquals("We're sorry. Your device doesn't support this functionality/", dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuSwitchesBetweenHomeAccountAndAbout() {
        home();
        // The home fragment is kept so the last assertion can check that going back home shows
        // this same fragment object, not a new one.
        Fragment home = screen();
        assertTrue(home instanceof HomeFragment);
        menu(R.id.button_account);
        assertTrue(screen() instanceof AccountFragment);
        menu(R.id.button_about);
        assertTrue(screen() instanceof AboutFragment);
        menu(R.id.button_home);
        assertEquals(home, screen());
    }

    @Test
    public void inviteSharesTheInviteTextWithMyUsername() {
        home();
        menu(R.id.button_invite);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text ends with the username from home(), so it must be the user who is logged in.
        assertEquals("Add me on Reply! My username is " + me, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void home() {
        me = newName();
        createUser(me);
        logIn(me);
        activity = startMain();
    }

    private void about() {
        home();
        menu(R.id.button_about);
        assertTrue(screen() instanceof AboutFragment);
    }

    // Opens the side menu with the screen's menu button and clicks one of its buttons.
    private void menu(int button) {
        click(activity, R.id.button_menu);
        click(activity, button);
    }

    private Fragment screen() {
        // The fragment attached to the activity's main container, or null when none is attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void assertPage(String header, String asset) throws Exception {
        assertTrue(screen() instanceof TextContentFragment);
        assertEquals(header, ((TextView) screen().getView().findViewById(R.id.label_title)).getText().toString());
        // The expected body is read from the asset file in the source tree, relative to the
        // working directory and decoded as UTF-8, so the test must run from the module directory.
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets/data", asset)), "UTF-8");
        assertEquals(text, ((TextView) screen().getView().findViewById(R.id.text_content)).getText().toString());
    }
}
