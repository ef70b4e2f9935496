/*
 * Drives MessageActivity against the backend, one reply kind per test. openChat seeds two users
 * who are friends and a "hi" message from the friend, logs in, taps the first feed row and builds
 * MessageActivity from the intent that tap started. Tests then press the MessageFragment's buttons
 * and read the result back: sent waits until the loading overlay is gone and exactly one message
 * from me with the given type exists, and waitForPush scans push status rows for the expected
 * alert. answer supplies the result for whatever activity the last click started for a result,
 * such as the camera or gallery.
 */
package com.lanvenix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.UI.Activities.MainActivity;
import com.lanvenix.UI.Activities.MessageActivity;
import com.lanvenix.UI.Fragments.MessageDetails.DrawReplyFragment;
import com.lanvenix.UI.Fragments.MessageDetails.MessageFragment;
import com.lanvenix.UI.Views.LoadingView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replies from MessageActivity, opened from the feed on a friend who sent "hi". Real graphics: the
 * draw screen reads its background's alpha, and the sent pictures are read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplyTest extends ScreenTesting {
    /**
     * Set by openChat: my username and both objectIds; each test must call openChat first.
     */
    private String me, meId, friendId;
    private MainActivity main;
    /**
     * Kept so a test can pause and resume MessageActivity mid-send.
     */
    private ActivityController<MessageActivity> screen;
    private MessageActivity activity;
    /**
     * The MessageFragment's root view, found once, so later replies use the same fragment's
     * buttons.
     */
    private View page;


    @Test
    public void textReplyUpdatesTheMessagePushesAndRefreshesTheFeed() throws Exception {
        openChat();
        tap(page.findViewById(R.id.layout_content));
        ((TextView) page.findViewById(R.id.edit_text)).setText("see you at 8");
        page.findViewById(R.id.button_send).performClick();

        JSONObject row = sent(1);
        assertEquals("see you at 8", row.getString("Text"));
        assertTrue(row.getBoolean("Unread"));
        assertEquals(friendId, row.getJSONObject("ToUser").getString("objectId"));
        // No row from the friend remains while sent found one from me, so the seeded message was
        // updated rather than a new one added.
        assertEquals(0, query("Message", where("FromUser", pointer(friendId))).length());
        waitForPush("New reply from " + me + ": see you at 8");
        assertEquals("see you at 8", ((TextView) page.findViewById(R.id.messageTextView)).getText().toString());
        // Now my message: my picture (4 px wide) moves to the friend's slot, as the screen shows mine.
        waitFor(() -> ((ImageView) page.findViewById(R.id.friendImageView)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) page.findViewById(R.id.friendImageView)).getDrawable()).getBitmap().getWidth() == 4);
        // The feed's first row shows the reply only after the feed reloads.
        waitFor(() -> ((TextView) feedRows().getChildAt(0).findViewById(R.id.messageTextView)).getText().toString()
                .equals("see you at 8"));
    }

    @Test
    public void replyThatFinishesWhileTheScreenIsAwayIsClearedAndItsOverlayGoes() throws Exception {
        openChat();
        tap(page.findViewById(R.id.layout_content));
        ((TextView) page.findViewById(R.id.edit_text)).setText("later");
        page.findViewById(R.id.button_send).performClick();
        // Paused straight after the click; sent still finds the row, so the save completes while
        // the screen is away.
        screen.pause();
        assertEquals("later", sent(1).getString("Text"));

        screen.resume();
        page.findViewById(R.id.button_camera).performClick();
        // The camera answers with a Bitmap in the "data" extra.
        answer(activity, new Intent().putExtra("data", picture(Color.GREEN)));
        // Advances the looper clock so work the result posted with a delay runs before send is
        // clicked.
        idleFor(200);
        page.findViewById(R.id.button_send).performClick();
        // The earlier text was cleared after the paused send, so this row has no Text.
        assertFalse("the photo reply carries no earlier text", sent(3).has("Text"));
    }

    @Test
    public void galleryAndCameraPhotosAreSentAsPhotoReplies() throws Exception {
        openChat();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The gallery result's uri serves the blue PNG through the content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        page.findViewById(R.id.button_gallery).performClick();
        answer(activity, new Intent().setData(uri));
        idleFor(200);
        page.findViewById(R.id.button_send).performClick();
        JSONObject row = sent(3);
        assertEquals(Color.BLUE, image(row, "ImageFile").getPixel(0, 0));
        // The seeded message had Text "hi"; a photo reply drops it.
        assertFalse("the reply replaces the text", row.has("Text"));

        page.findViewById(R.id.button_camera).performClick();
        answer(activity, new Intent().putExtra("data", picture(Color.GREEN)));
        idleFor(200);
        page.findViewById(R.id.button_send).performClick();
        assertEquals(Color.GREEN, image(sent(3), "ImageFile").getPixel(0, 0));
        waitForPush(me + " sent you a photo reply");
    }

    @Test
    public void recordedVideoIsSentAtOnceWithItsPreview() throws Exception {
        openChat();
        Uri uri = Uri.parse("content://media/external/video/media/3");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        // The retriever returns the red picture for this uri, which the app uploads as the
        // preview.
        ShadowMediaMetadataRetriever.addFrame(activity, uri, 1, picture(Color.RED));
        page.findViewById(R.id.button_video).performClick();
        // No send click: the video result alone sends the reply.
        answer(activity, new Intent().setData(uri));

        JSONObject row = sent(6);
        assertTrue(row.getJSONObject("VideoFile").getString("name").endsWith("video.mp4"));
        assertEquals("the video's frame", Color.RED, image(row, "VideoPreviewFile").getPixel(0, 0));
        waitForPush(me + " sent you a video reply");

        // A text reply afterwards carries only its text: the video went with the reply before.
        tap(page.findViewById(R.id.layout_content));
        ((TextView) page.findViewById(R.id.edit_text)).setText("nice");
        page.findViewById(R.id.button_send).performClick();
        row = sent(1);
        assertEquals("nice", row.getString("Text"));
        // The row no longer carries the video's preview.
        assertFalse(row.has("VideoPreviewFile"));
    }

    @Test
    public void drawingIsSentAsAnImageAloneOrOverAPicture() throws Exception {
        openChat();
        View draw = openDrawing();
        draw.findViewById(R.id.button_red).performClick();
        View canvas = draw.findViewById(R.id.draw_view);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 60, 0));
        // A stroke from (10, 10) to (60, 60); its midpoint is 10 + 25 = 35 on both axes, the pixel
        // checked below.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 60, 0));
        draw.findViewById(R.id.button_send).performClick();
        assertEquals("the red stroke", 0xFFDF4E4E, image(sent(5), "ImageFile").getPixel(35, 35));
        waitForPush(me + " drew you a reply");

        draw = openDrawing();
        draw.findViewById(R.id.button_camera).performClick();
        answer(activity, new Intent().putExtra("data", picture(Color.GREEN)));
        draw.findViewById(R.id.button_send).performClick();
        // The 4×4 camera picture fills pixel (1, 1), which the empty drawing does not cover.
        assertEquals("the picture under the drawing", Color.GREEN, image(sent(4), "ImageFile").getPixel(1, 1));
    }

    private View openDrawing() {
        page.findViewById(R.id.button_draw).performClick();
        // Idling lets the fragment transaction commit before its view is read.
        idle();
        return fragment(DrawReplyFragment.class).getView();
    }

    @Test
    public void pssstPushesToTheFriendsChannel() throws Exception {
        openChat();
        page.findViewById(R.id.pssst_container).performClick();
        assertEquals("the confirmation fades in from the tap", View.VISIBLE,
                page.findViewById(R.id.psst_main_layout).getVisibility());
        waitForPush(me + " pssst!'ed you");
    }

    /** Two users, friends as the app stores them (ids in "Friends"); the friend wrote "hi". */
    private void openChat() throws Exception {
        me = newName();
        meId = createUser(me);
        friendId = createUser(newName());
        JSONObject avatar = upload(png());
        // The master key writes the friend's id into "Friends" and the uploaded PNG as my avatar.
        rest("PUT", "/users/" + meId, new JSONObject().put("Friends", new JSONArray().put(friendId)).put("avatar", avatar));
        // The friend's message to me, already read, that the chat opens on.
        rest("POST", "/classes/Message", new JSONObject().put("FromUser", pointer(friendId)).put("ToUser", pointer(meId))
                .put("Text", "hi").put("MessageType", 1).put("Unread", false)
                .put("DateCreation", new JSONObject().put("__type", "Date").put("iso", "2024-05-01T10:00:00.000Z")));
        logIn(me);
        main = start(MainActivity.class);
        // The feed must hold two rows before the first can be tapped.
        waitFor(() -> feedRows().getChildCount() == 2);
        tap(feedRows().getChildAt(0));
        // Takes the intent the tap started; Robolectric does not launch it, so it is built here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume.
        screen = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        activity = screen.get();
        idle();
        page = fragment(MessageFragment.class).getView();
        assertEquals("hi", ((TextView) page.findViewById(R.id.messageTextView)).getText().toString());
    }

    private ViewGroup feedRows() {
        // The list's first child holds the row views; tests index into it.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.feedListView)).getChildAt(0);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of the type; throws if none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The one message between the two users, once it is from me with this MessageType and the
     * screen's "Sharing your reply" overlay is gone.
     */
    private JSONObject sent(int type) throws Exception {
        JSONObject w = where("FromUser", pointer(meId)).put("MessageType", type);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The overlay is the decor view's last child while the send runs; both conditions must
        // hold together.
        waitFor(() -> !(decor.getChildAt(decor.getChildCount() - 1) instanceof LoadingView)
                && query("Message", w).length() == 1);
        return query("Message", w).getJSONObject(0);
    }

    private void waitForPush(String alert) {
        waitFor(() -> {
            // Push status rows whose query text contains "user" followed by the friend's id; any
            // row whose payload alert matches ends the wait.
            JSONArray rows = query("_PushStatus", where("query", new JSONObject().put("$regex", "user" + friendId)));
            for (int i = 0; i < rows.length(); i++) {
                if (new JSONObject(rows.getJSONObject(i).getString("payload")).optString("alert").equals(alert)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The result of the activity that the last click started for a result. */
    private static void answer(Activity activity, Intent data) {
        // Consumes the pending request, so each click that starts an activity for a result takes
        // one answer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivered as RESULT_OK; the idle afterwards lets the app's handler run.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    private static JSONObject pointer(String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id);
    }

    private static Bitmap picture(int color) {
        // 4 px wide, the width the first test checks on my avatar.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so each pixel reads back blue.
        picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The picture in the message's file under the key, as the backend serves it. */
    private static Bitmap image(JSONObject row, String key) throws Exception {
        // Fetches the file from the url the backend stored in the row.
        try (InputStream in = new URL(row.getJSONObject(key).getString("url")).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down then up 50 ms later at (5, 5), delivered as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
