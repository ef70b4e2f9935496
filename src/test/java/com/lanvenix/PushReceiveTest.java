/*
 * Checks that Parse push intents and a timer on the main looper make the DataManager reload the
 * logged-in user's data, counted by an update listener. logInAndCountUpdates creates a user,
 * passes its id to FeedTest.friends, logs in and registers the listener. The first test broadcasts
 * a received push, then an opened one, and checks the tone, the notification and one reload for
 * each. The second test advances the main looper's clock to find when the timer reloads.
 */
package com.lanvenix;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.lanvenix.Logic.DataManager.DataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Received pushes and the periodic timer reload the logged-in user's data. */
public class PushReceiveTest extends ScreenTesting {
    /**
     * A one-element array so the listener lambda can increment it. JUnit makes a new instance for
     * each test, so the count starts at 0.
     */
    private final int[] updates = new int[1];

    /**
     * Must run before any push or clock advance, or reloads go uncounted.
     */
    private void logInAndCountUpdates() throws Exception {
        String me = newName();
        FeedTest.friends(createUser(me));
        logIn(me);
        DataManager.defaultManager().addUpdateDataListener(() -> updates[0]++);
    }

    @Test
    public void receivedPushRefreshesDataAndPlaysTheToneAndOpenedPushRefreshes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the app creates, so the tone's player can be inspected after
        // the push.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        logInAndCountUpdates();

        // The JSON carried in the "com.parse.Data" extra; its "alert" becomes the notification
        // text asserted below.
        String data = "{\"alert\":\"New reply from ann: hi\",\"kFriendName\":\"ann\"}";
        // setPackage limits the broadcast to the app's own receivers.
        context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("com.parse.Data", data));
        // Waits because the reload finishes asynchronously; one push gives exactly one update.
        waitFor(() -> updates[0] == 1);
        assertEquals(1, players.size());
        assertEquals(R.raw.tone, shadowOf(players.get(0)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals("New reply from ann: hi",
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        // The tone's player is released once the tone has played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // An opened push with the same data must trigger a second reload, raising the count to 2.
        context.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(context.getPackageName())
                .putExtra("com.parse.Data", data));
        waitFor(() -> updates[0] == 2);
    }

    @Test
    public void timerReloadsFirstAfterFiveMinutesThenEachMinute() throws Exception {
        logInAndCountUpdates();

        // 299 s of looper time; the real second of sleep lets any reload already running on other
        // threads post back before idle() and the check, so 0 means none started early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, updates[0]);
        // One more second reaches 300 s, five minutes, where the first reload must fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> updates[0] == 1);
        // The next reload follows 60 s after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> updates[0] == 2);
    }
}
