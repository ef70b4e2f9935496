/*
 * Tests the message screen's sticker picker against the backend. Each test sets up its data over
 * REST: befriend makes me and a friend, addAlbum posts Stickers rows whose ids go into albums for
 * cleanup, and addSticker posts into the per-prefix class Stickers_<prefix>. Images are generated
 * 30x20 PNGs. openMessage logs in, taps the first feed row and builds the message screen from the
 * intent that tap starts. Most checks poll with waitFor, because the results reach the screen only
 * after the taps return.
 */
package com.lanvenix;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvenix.UI.Activities.MainActivity;
import com.lanvenix.UI.Activities.MessageActivity;
import com.lanvenix.UI.Views.LoadingView;
import com.lanvenix.Utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sticker albums, download, sticker reply; a received sticker shows. */
public class StickerTest extends ScreenTesting {
    // Sticker names lose their digits to give the album folder, so the prefix has none.
    private final String prefix = newName().replaceAll("\\d", "");
    /**
     * Object ids of the album rows this test posted, for removeAlbums; sticker rows in
     * Stickers_<prefix> are not deleted.
     */
    private final List<String> albums = new ArrayList<>();


    @After
    public void removeAlbums() {
        for (String id : albums) {
            // Deleting by id leaves other albums in the shared Stickers class untouched.
            rest("DELETE", "/classes/Stickers/" + id, null);
        }
    }

    @Test
    public void albumIsDownloadedOpenedAndItsStickerSentAsReply() throws Exception {
        String me = newName();
        String[] ids = befriend(me);
        // This album is added first but has the higher Order (5 against 4). The list showing Cats
        // above it therefore proves the rows are sorted by Order and not by insertion.
        addAlbum("Later " + prefix, 5, "zz" + prefix, 3);
        addAlbum("Cats " + prefix, 4, prefix, 2);
        // Only stickers 1 and 2 exist under this prefix, which matches the Cats album's
        // NumberOfStickers of 2.
        addSticker(1);
        addSticker(2);
        Activity screen = openMessage(me);

        click(screen, R.id.button_sticker);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && row(list, "Later " + prefix) >= 0);
        int cats = row(list, "Cats " + prefix);
        assertTrue("albums in Order", cats < row(list, "Later " + prefix));
        // Before download, the badge shows the album's sticker count.
        assertEquals("2", badge(list, cats).getText().toString());

        list.performItemClick(null, cats, 0);
        assertEquals("Do you want to download Cats " + prefix + " stickers?", dialogMessage());
        LoadingView loading = download(screen);
        assertEquals("Downloading Cats " + prefix, ((TextView) loading.findViewById(R.id.label_title)).getText().toString());
        // The loading view is read after it has left the window, so these are its final title and
        // full progress of 100.
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progressBar)).getProgress());
        assertNotNull(FileUtils.getStickerPathByName(screen, prefix + "1"));
        assertNotNull(FileUtils.getStickerPathByName(screen, prefix + "2"));
        // Once the album is downloaded, the badge's container is hidden.
        assertEquals(View.GONE, ((View) badge(list, cats).getParent()).getVisibility());

        // A second tap on the downloaded album opens its grid instead of asking.
        list.performItemClick(null, cats, 0);
        RecyclerView[] grid = new RecyclerView[1];
        // The grid is looked up inside the poll because it exists only after the tap. The wait
        // holds until both cells are laid out.
        waitFor(() -> (grid[0] = (RecyclerView) screen.findViewById(R.id.gridView)) != null && grid[0].getChildCount() == 2);
        assertNotNull(((BitmapDrawable) ((ImageView) grid[0].getChildAt(1).findViewById(R.id.stickerImageView)).getDrawable()).getBitmap());
        // Tapping the second cell sends sticker prefix+"2" to the friend.
        grid[0].getChildAt(1).performClick();

        waitFor(() -> query("Message", where("StickerName", prefix + "2")).length() == 1);
        JSONObject message = query("Message", where("StickerName", prefix + "2")).getJSONObject(0);
        assertEquals(2, message.getInt("MessageType"));
        assertEquals(ids[1], message.getJSONObject("ToUser").getString("objectId"));
        assertShowsSticker(screen);
    }

    @Test
    public void downloadThatCannotFetchAStickerEndsItsLoading() throws Exception {
        String me = newName();
        befriend(me);
        addAlbum("Gone " + prefix, 6, prefix, 1);
        // The sticker row points at a file name that was never uploaded, so fetching it fails.
        rest("POST", "/classes/Stickers_" + prefix, new JSONObject().put("fileName", prefix + 1)
                .put("sticker", new JSONObject().put("__type", "File").put("name", "missing.png")));
        Activity screen = openMessage(me);

        click(screen, R.id.button_sticker);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && row(list, "Gone " + prefix) >= 0);
        list.performItemClick(null, row(list, "Gone " + prefix), 0);
        // The SDK tries a failed download four times more, from 1 s apart; here from 10 ms.
        Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
        // setAccessible lets the reflective call run even if the class or method is not public.
        retryDelay.setAccessible(true);
        retryDelay.invoke(null, 10L);
        try {
            download(screen);
        } finally {
            // The delay is a static SDK setting, so it is set back to 1000 ms even if download
            // throws; this keeps later tests at the normal spacing.
            retryDelay.invoke(null, 1000L);
        }
        // download returning shows that the loading view left the window; the failed fetch must
        // also leave no file for the sticker.
        assertEquals(null, FileUtils.getStickerPathByName(screen, prefix + "1"));
    }

    /** Confirms the download dialog; answers the loading view once it is gone again. */
    private static LoadingView download(Activity screen) {
        dialogMessage();
        // The listener must be in place before the confirm tap so that the view added for the
        // download is caught. The array holds it for the lambda.
        LoadingView[] loading = new LoadingView[1];
        ((ViewGroup) screen.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                // Any child added to the decor view is taken to be the loading view.
                loading[0] = (LoadingView) child;
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the view has been added and then removed, which marks the end of the
        // download.
        waitFor(() -> loading[0] != null && loading[0].getParent() == null);
        return loading[0];
    }

    @Test
    public void receivedStickerIsFetchedWhenNotOnTheDevice() throws Exception {
        String me = newName();
        String[] ids = befriend(me);
        addSticker(1);
        // A message from the friend to me names sticker prefix+"1", which is not on the device, so
        // opening the screen must fetch it.
        rest("POST", "/classes/Message", new JSONObject().put("FromUser", pointer(ids[1])).put("ToUser", pointer(ids[0]))
                .put("StickerName", prefix + "1").put("MessageType", 2).put("Unread", true)
                .put("DateCreation", new JSONObject().put("__type", "Date").put("iso", "2024-01-01T00:00:00.000Z")));
        Activity screen = openMessage(me);

        // Fetched, saved to the device, and shown from the saved file.
        waitFor(() -> FileUtils.getStickerPathByName(screen, prefix + "1") != null);
        assertShowsSticker(screen);
    }

    private static void assertShowsSticker(Activity screen) {
        ImageView image = (ImageView) screen.findViewById(R.id.messageImageView);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // A width of 30 matches the uploaded 30x20 PNG.
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** Signs me and a friend of mine up; answers both ids. */
    private static String[] befriend(String me) throws Exception {
        String[] ids = {createUser(me), createUser(newName())};
        // The friendship is stored one way only: just my user's Friends array gets the friend's
        // id.
        rest("PUT", "/users/" + ids[0], new JSONObject().put("Friends", new JSONArray().put(ids[1])));
        return ids;
    }

    /** Logs in, taps the first feed row and opens the message screen it starts. */
    private static Activity openMessage(String me) {
        logIn(me);
        MainActivity main = start(MainActivity.class);
        // The feed list's first child holds the rows; two are awaited before tapping.
        ViewGroup feed = (ViewGroup) ((ViewGroup) main.findViewById(R.id.feedListView)).getChildAt(0);
        waitFor(() -> feed.getChildCount() == 2);
        long t = SystemClock.uptimeMillis();
        // A down and an up event 20 ms apart at (5,5) inside the row reach the row's own touch
        // handling as a tap.
        feed.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        feed.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        // Robolectric does not launch started activities, so MessageActivity is built and set up
        // from the intent MainActivity started.
        return Robolectric.buildActivity(MessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void addAlbum(String name, int order, String albumPrefix, int count) throws Exception {
        // Only the returned objectId is kept, for cleanup.
        albums.add(rest("POST", "/classes/Stickers", new JSONObject().put("AlbumName", name).put("Order", order)
                .put("Prefix", albumPrefix).put("NumberOfStickers", count).put("PreviewImage", upload()))
                .getString("objectId"));
    }

    private void addSticker(int number) throws Exception {
        // The fileName is the prefix plus the number, for example prefix+"2", in the class named
        // after this test's prefix.
        rest("POST", "/classes/Stickers_" + prefix, new JSONObject().put("fileName", prefix + number).put("sticker", upload()));
    }

    private static JSONObject pointer(String id) throws Exception {
        // A Parse REST pointer to a _User row.
        return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id);
    }

    /** Uploads a 30x20 PNG; answers the file reference. */
    private static JSONObject upload() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB image, 30 wide and 20 high, written as PNG bytes.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        return upload(png.toByteArray());
    }

    private static int row(ListView list, String album) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built fresh from the adapter, without a recycled view, and
            // matched on its album name; -1 means no row has that name.
            if (album.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.albumNameTextView)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static TextView badge(ListView list, int row) {
        // Builds the row's view fresh, so it reflects the adapter's current data.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.countsTextView);
    }
}
