package com.lanvenix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.UI.Activities.MainActivity;
import com.lanvenix.UI.Activities.MessageActivity;
import com.lanvenix.UI.Fragments.PostFeedFragment;
import com.lanvenix.UI.Fragments.WritePostFragment;
import com.lanvenix.UI.Views.LoadingView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostTest extends ScreenTesting {

    private String me, meId, friend, friendId, videoUrl;
    private MainActivity activity;

    @Before
    public void playSounds() {
        // Robolectric's MediaPlayer plays only sources it is told about: let it play the app's.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void textPostReplacesMyPostAndClosesTheModal() throws Exception {
        users();
        rest("POST", "/classes/Posts", post(meId, "old").put("postKind", 2).put("likes", new JSONArray().put("x")));
        WritePostFragment write = writePost();
        waitFor(() -> write.getPost().getObjectId() != null);
        ((TextView) write.getView().findViewById(R.id.edit_text)).setText("hello world");
        JSONObject post = send(write);

        assertEquals("hello world", post.getString("text"));
        assertEquals(1, post.getInt("postKind"));
        assertFalse(post.has("likes"));
    }

    @Test
    public void photoPostFromTheCamera() throws Exception {
        users();
        WritePostFragment write = writePost();
        result(write, R.id.button_camera, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        JSONObject post = send(write);

        assertEquals(2, post.getInt("postKind"));
        assertTrue(post.getJSONObject("image").getString("name").endsWith("PostPreview.png"));
    }

    @Test
    public void videoPostUploadsTheVideoWithItsPreview() throws Exception {
        users();
        WritePostFragment write = writePost();
        Uri video = Uri.parse("content://media/video/7");
        shadowOf(activity.getContentResolver()).registerInputStream(video, new ByteArrayInputStream("movie".getBytes()));
        // MediaUtils asks for the frame without a time, which Robolectric looks up at time 1.
        ShadowMediaMetadataRetriever.addFrame(activity, video, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        result(write, R.id.button_video, new Intent().setData(video));
        JSONObject post = send(write);

        assertEquals(3, post.getInt("postKind"));
        assertTrue(post.getJSONObject("video").getString("name").endsWith("PosVideo.mp4"));
        assertTrue(post.has("image"));
    }

    @Test
    public void sendsNothingWithoutTextOrPicture() throws Exception {
        users();
        WritePostFragment write = writePost();
        write.getView().findViewById(R.id.button_send).performClick();
        Thread.sleep(1500);
        waitFor(() -> true);

        assertEquals(0, query("Posts", where("owner", pointer(meId))).length());
        assertNotNull(find(WritePostFragment.class));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            assertFalse(decor.getChildAt(i) instanceof LoadingView);
        }
    }

    @Test
    public void homeAndFeedShowFriendsAndOwnPostsNewestFirst() throws Exception {
        ViewGroup pager = friendsPost();
        assertEquals(List.of(friend, me), authors(pager));
        assertEquals("theirs", text(page(pager, friend), R.id.messageTextView));
        assertEquals("1d ago | 2 OMG!'s", text(page(pager, friend), R.id.timeTextView));

        click(activity, R.id.button_feed);
        waitFor(() -> find(PostFeedFragment.class) != null);
        ViewGroup feed = (ViewGroup) find(PostFeedFragment.class).getView().findViewById(R.id.post_viewpager);
        waitFor(() -> feed.getChildCount() == 2);
        assertEquals(List.of(friend, me), authors(feed));
        assertEquals("2d ago", text(page(feed, me), R.id.timeTextView));
    }

    @Test
    public void likeAddsMyIdToTheFriendsPost() throws Exception {
        page(friendsPost(), friend).findViewById(R.id.button_like).performClick();

        waitFor(() -> query("Posts", where("owner", pointer(friendId))).getJSONObject(0).getJSONArray("likes").length() == 3);
        assertEquals(meId, query("Posts", where("owner", pointer(friendId))).getJSONObject(0).getJSONArray("likes").getString(2));
        waitFor(() -> text(page(pager(), friend), R.id.timeTextView).endsWith(" | 3 OMG!'s")
                && text(page(pager(), friend), R.id.button_like).equals("OMG!"));
    }

    @Test
    public void replyOpensTheAuthorsMessages() {
        page(friendsPost(), friend).findViewById(R.id.button_reply).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        int index = started.getIntExtra("currentItemIndex", -1);
        assertEquals(friendId, DataManager.defaultManager().getFeedItems().get(index).getUser().getObjectId());
    }

    @Test
    public void playStartsTheVideosUrl() {
        ViewGroup pager = friendsPost();
        assertFalse(page(pager, me).findViewById(R.id.playButton).isShown());
        page(pager, friend).findViewById(R.id.playButton).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(videoUrl, started.getDataString());
    }

    private void users() {
        me = newName();
        meId = createUser(me);
        friend = newName();
        friendId = createUser(friend);
    }

    // My friend (ids in "Friends", as the app keeps them) wrote a post with a video and two likes
    // after mine.
    private ViewGroup friendsPost() {
        try {
            users();
            rest("PUT", "/users/" + meId, new JSONObject().put("Friends", new JSONArray().put(friendId)));
            rest("POST", "/classes/Posts", post(meId, "mine").put("dateCreation", daysAgo(2)));
            JSONObject file = rest("POST", "/files/clip.mp4", new JSONObject()).put("__type", "File");
            videoUrl = file.getString("url");
            rest("POST", "/classes/Posts", post(friendId, "theirs").put("dateCreation", daysAgo(1))
                    .put("likes", new JSONArray().put("a").put("b")).put("video", file));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        logIn(me);
        activity = start(MainActivity.class);
        waitFor(() -> pager().getChildCount() == 2);
        return pager();
    }

    private WritePostFragment writePost() {
        logIn(me);
        activity = start(MainActivity.class);
        click(activity, R.id.button_write_post);
        waitFor(() -> find(WritePostFragment.class) != null);
        return find(WritePostFragment.class);
    }

    // Clicks a media button and answers its request as the camera or gallery app would.
    private void result(WritePostFragment write, int button, Intent data) {
        write.getView().findViewById(button).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    // Sends and waits for the modal to close, which it does once the post is saved; my post.
    private JSONObject send(WritePostFragment write) throws Exception {
        write.getView().findViewById(R.id.button_send).performClick();
        waitFor(() -> find(WritePostFragment.class) == null);
        JSONArray posts = query("Posts", where("owner", pointer(meId)));
        assertEquals(1, posts.length());
        return posts.getJSONObject(0);
    }

    private ViewGroup pager() {
        return (ViewGroup) activity.findViewById(R.id.post_viewpager);
    }

    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    // The pages' authors in pager order (pages are laid out left to right, or top to bottom).
    private static List<String> authors(ViewGroup pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        pages.sort((a, b) -> a.getLeft() + a.getTop() - b.getLeft() - b.getTop());
        List<String> names = new ArrayList<>();
        pages.forEach(v -> names.add(text(v, R.id.friendTextView)));
        return names;
    }

    private static View page(ViewGroup pager, String author) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (author.equals(text(pager.getChildAt(i), R.id.friendTextView))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + author);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static JSONObject pointer(String userId) {
        try {
            return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject post(String ownerId, String text) throws Exception {
        return new JSONObject().put("owner", pointer(ownerId)).put("text", text).put("postKind", 1);
    }

    private static JSONObject daysAgo(int days) throws Exception {
        String iso = Instant.now().minus(days * 24 + 1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString();
        return new JSONObject().put("__type", "Date").put("iso", iso);
    }
}
