/*
 * Starts LaunchActivity and checks the labels of its log-in and sign-up buttons. It then polls
 * until exactly one _Installation row on the configured backend carries the local installation id,
 * which shows the SDK reached that server.
 */
package com.lanvenix;

import android.widget.Button;

import com.lanvenix.UI.Activities.LaunchActivity;
import com.parse.ParseInstallation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends ScreenTesting {

    @Test
    public void launchScreenOffersLogInAndSignUpAgainstTheManifestsServer() {
        LaunchActivity activity = start(LaunchActivity.class);

        assertEquals("Log in", ((Button) activity.findViewById(R.id.button_login)).getText().toString());
        assertEquals("Sign up", ((Button) activity.findViewById(R.id.button_signup)).getText().toString());
        // Parse talks to the server that the manifest names: the installation lands there.
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        waitFor(() -> query("_Installation", where("installationId", id)).length() == 1);
    }
}
