/*
 * Tests writing posts in the WritePostFragment modal, and showing, liking, replying to and playing
 * posts in MainActivity's post pager and in PostFeedFragment, with posts seeded and checked
 * through the backend's Posts class. The fields carry state between helpers: users() sets the
 * names and ids, writePost() and friendsPost() start MainActivity and set activity, and every
 * other helper reads activity, so one of those two must run first. Camera, gallery and video
 * answers are fed in by result, which answers the activity's latest start-for-result request. In
 * the saved posts a text post has postKind 1, a photo 2 and a video 3.
 */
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
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostTest extends ScreenTesting {

    /**
     * Set by users(); writePost creates users only while me is still null.
     */
    private String me, meId, friend, friendId, videoUrl;
    private MainActivity activity;


    @Test
    public void textPostReplacesMyPostAndClosesTheModal() throws Exception {
        users();
        // An earlier post of kind 2 with one like is seeded, so the check after sending shows it
        // replaced: one post with the new text, kind 1 and no likes.
        rest("POST", "/classes/Posts", post(meId, "old").put("postKind", 2).put("likes", new JSONArray().put("x")));
        WritePostFragment write = writePost();
        // Waits until the fragment has loaded my existing post, seen through its objectId, before
        // typing.
        waitFor(() -> write.getPost().getObjectId() != null);
        ((TextView) write.getView().findViewById(R.id.edit_text)).setText("hello world");
        JSONObject post = send(write);

        assertEquals("hello world", post.getString("text"));
        assertEquals(1, post.getInt("postKind"));
        assertFalse(post.has("likes"));
    }

    @Test
    public void photoPostFromTheCameraDropsAVideoRecordedBefore() throws Exception {
        WritePostFragment write = writePost();
        recordVideo(write, "movie".getBytes());
        // The camera answer carries an 8 by 8 bitmap in the data extra, as a camera thumbnail
        // result does.
        result(write, R.id.button_camera, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        JSONObject post = send(write);

        // A photo taken after recording turns the post into kind 2 with an image and no video.
        assertEquals(2, post.getInt("postKind"));
        assertTrue(post.getJSONObject("image").getString("name").endsWith("PostPreview.png"));
        assertFalse(post.has("video"));
    }

    @Test
    public void videoPostUploadsTheVideoWithItsPreview() throws Exception {
        WritePostFragment write = writePost();
        recordVideo(write, "movie".getBytes());
        JSONObject post = send(write);

        assertEquals(3, post.getInt("postKind"));
        assertTrue(post.getJSONObject("video").getString("name").endsWith("PosVideo.mp4"));
        // A video post also carries an image, the preview frame registered in recordVideo.
        assertTrue(post.has("image"));
    }

    @Test
    public void videoTheBackendRefusesShowsTheErrorAndSavesNothing() throws Exception {
        WritePostFragment write = writePost();
        // Larger than the backend takes (20 MB).
        recordVideo(write, new byte[21 << 20]);
        write.getView().findViewById(R.id.button_send).performClick();

        // After the refusal an error dialog is shown, the loading overlay is no longer the top
        // view of the window, the modal stays open and no post is stored.
        assertTrue(dialogMessage().length() > 0);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof LoadingView);
        assertNotNull(modal());
        assertEquals(0, posts(meId).length());
    }

    private void recordVideo(WritePostFragment write, byte[] bytes) {
        Uri video = Uri.parse("content://media/video/7");
        shadowOf(activity.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(bytes));
        // MediaUtils asks for the frame without a time, which Robolectric looks up at time 1.
        ShadowMediaMetadataRetriever.addFrame(activity, video, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        result(write, R.id.button_video, new Intent().setData(video));
    }

    @Test
    public void sendsNothingWithoutTextOrPicture() throws Exception {
        WritePostFragment write = writePost();
        write.getView().findViewById(R.id.button_send).performClick();
        // There is no state change to wait on, so a fixed pause leaves time for a save that must
        // not happen before the checks run.
        Thread.sleep(1500);
        waitFor(() -> true);

        assertEquals(0, posts(meId).length());
        assertNotNull(modal());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof LoadingView);
    }

    @Test
    public void homeAndFeedShowFriendsAndOwnPostsNewestFirst() throws Exception {
        ViewGroup pager = friendsPost();
        // The friend's post, one day old, comes before mine, two days old.
        assertEquals(List.of(friend, me), authors(pager));
        assertEquals("theirs", text(page(pager, friend), R.id.messageTextView));
        // The time label shows the age and the like count; the two seeded likes give 2 OMG!'s.
        assertEquals("1d ago | 2 OMG!'s", text(page(pager, friend), R.id.timeTextView));
        // My own post hides its actions row.
        assertFalse(page(pager, me).findViewById(R.id.layout_actions).isShown());

        click(activity, R.id.button_feed);
        waitFor(() -> modal() instanceof PostFeedFragment);
        ViewGroup feed = (ViewGroup) modal().getView().findViewById(R.id.post_viewpager);
        waitFor(() -> feed.getChildCount() == 2);
        assertEquals(List.of(friend, me), authors(feed));
        // My post has no likes, so its label shows only the age.
        assertEquals("2d ago", text(page(feed, me), R.id.timeTextView));
    }

    @Test
    public void likeAddsMyIdToTheFriendsPost() throws Exception {
        page(friendsPost(), friend).findViewById(R.id.button_like).performClick();

        // The friend's post starts with likes a and b, so liking appends meId as the third entry.
        waitFor(() -> posts(friendId).getJSONObject(0).getJSONArray("likes").length() == 3);
        assertEquals(meId, posts(friendId).getJSONObject(0).getJSONArray("likes").getString(2));
        // pager() is looked up again inside the condition so each check reads the current pages.
        waitFor(() -> text(page(pager(), friend), R.id.timeTextView).endsWith(" | 3 OMG!'s")
                && text(page(pager(), friend), R.id.button_like).equals("OMG!"));
    }

    @Test
    public void replyOpensTheAuthorsMessages() throws Exception {
        page(friendsPost(), friend).findViewById(R.id.button_reply).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        int index = started.getIntExtra("currentItemIndex", -1);
        // The index passed to MessageActivity points at the feed item for the post's author.
        assertEquals(friendId, DataManager.defaultManager().getFeedItems().get(index).getUser().getObjectId());
    }

    @Test
    public void playStartsTheVideosUrl() throws Exception {
        ViewGroup pager = friendsPost();
        // My post has no video, so its play button is hidden.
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
    private ViewGroup friendsPost() throws Exception {
        users();
        // Friends holds ids, so the friend's post reaches my pager.
        rest("PUT", "/users/" + meId, new JSONObject().put("Friends", new JSONArray().put(friendId)));
        rest("POST", "/classes/Posts", post(meId, "mine").put("dateCreation", daysAgo(2)));
        // Uploads an empty file named clip.mp4; tagging the response with __type File makes the
        // value stored in the post's video field, and its url is what play must open.
        JSONObject file = rest("POST", "/files/clip.mp4", new JSONObject()).put("__type", "File");
        videoUrl = file.getString("url");
        rest("POST", "/classes/Posts", post(friendId, "theirs").put("dateCreation", daysAgo(1))
                .put("likes", new JSONArray().put("a").put("b")).put("video", file));
        logIn(me);
        activity = start(MainActivity.class);
        // Both posts must be pages before the pager is returned.
        waitFor(() -> pager().getChildCount() == 2);
        return pager();
    }

    private WritePostFragment writePost() {
        // Tests that call writePost without users() get new users here.
        if (me == null) {
            users();
        }
        logIn(me);
        activity = start(MainActivity.class);
        click(activity, R.id.button_write_post);
        waitFor(() -> modal() != null);
        return (WritePostFragment) modal();
    }

    // Clicks a media button and answers its request as the camera or gallery app would.
    private void result(WritePostFragment write, int button, Intent data) {
        write.getView().findViewById(button).performClick();
        // Answers the most recent start-for-result intent with RESULT_OK and the given data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    // Sends and waits for the modal to close, which it does once the post is saved; my post.
    private JSONObject send(WritePostFragment write) throws Exception {
        write.getView().findViewById(R.id.button_send).performClick();
        // The modal closing marks the end of the save; then exactly one post of mine must exist.
        waitFor(() -> modal() == null);
        JSONArray posts = posts(meId);
        assertEquals(1, posts.length());
        return posts.getJSONObject(0);
    }

    private ViewGroup pager() {
        return (ViewGroup) activity.findViewById(R.id.post_viewpager);
    }

    private Fragment modal() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.modal_container_view);
    }

    // The pages' authors in pager order (pages are laid out left to right, or top to bottom).
    private static List<String> authors(ViewGroup pager) {
        // Sorting by left plus top orders pages the same whether they are laid out across or down;
        // for example lefts 0 and 1080 with top 0 keep that order.
        return IntStream.range(0, pager.getChildCount()).mapToObj(pager::getChildAt)
                .sorted(Comparator.comparingInt(v -> v.getLeft() + v.getTop()))
                .map(v -> text(v, R.id.friendTextView)).collect(Collectors.toList());
    }

    private static View page(ViewGroup pager, String author) {
        return IntStream.range(0, pager.getChildCount()).mapToObj(pager::getChildAt)
                .filter(v -> author.equals(text(v, R.id.friendTextView))).findFirst().get();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static JSONArray posts(String ownerId) throws Exception {
        return query("Posts", where("owner", pointer(ownerId)));
    }

    private static JSONObject pointer(String userId) throws Exception {
        // where(...) gives a JSONObject already holding __type, which put then extends into the
        // same pointer shape as FeedTest.pointer.
        return where("__type", "Pointer").put("className", "_User").put("objectId", userId);
    }

    private static JSONObject post(String ownerId, String text) throws Exception {
        // Seeded posts are kind 1 unless the caller overrides postKind.
        return new JSONObject().put("owner", pointer(ownerId)).put("text", text).put("postKind", 1);
    }

    private static JSONObject daysAgo(int days) throws Exception {
        // One hour is added to the whole days, so 2 days becomes 49 hours ago and the age stays
        // past the day boundary, giving labels such as 2d ago; truncating to seconds yields a
        // plain ISO instant.
        String iso = Instant.now().minus(days * 24 + 1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString();
        return new JSONObject().put("__type", "Date").put("iso", iso);
    }
}
