package com.lanvenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Logic.Services.Parse.ParseServiceFactory;
import com.lanvenix.UI.Activities.MainActivity;
import com.parse.Parse;

import bolts.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the app runs under Robolectric against the Parse backend that
 * stubs/backend/server.sh starts; this reads the backend over REST and runs the main looper until
 * the Parse SDK's callbacks have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTesting {
    protected static final String SERVER = "http://localhost:1337/parse";
    protected static final String PASSWORD = "secret1";

    @Before
    public void playSounds() {
        // Robolectric's MediaPlayer plays only media it is told about; the app's sounds play empty.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void forgetProcess() throws Exception {
        // Nothing the test started may land in the next one.
        settle();
        // Robolectric keeps static state from test to test; each test starts a new process.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        Field shared = DataManager.class.getDeclaredField("shared");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the app has no backend work in flight: nothing due on the main
     * looper, and the Parse SDK's and Picasso's threads idle, for 300 ms in a row.
     */
    protected static void settle() {
        long[] quietSince = {System.currentTimeMillis()};
        waitFor(() -> {
            if (busy()) {
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] >= 300;
        });
    }

    private static boolean busy() throws Exception {
        // Parse's local database runs on one thread: what it was given ends before this no-op.
        ((ExecutorService) staticField("com.parse.ParseSQLiteDatabase", "dbExecutor")).submit(() -> { })
                .get(20, TimeUnit.SECONDS);
        Object picasso = staticField("com.squareup.picasso.Picasso", "singleton");
        Object[] pools = {Task.BACKGROUND_EXECUTOR, staticField("com.parse.ParseRequest", "NETWORK_EXECUTOR"),
                staticField("com.parse.ParseExecutors", "scheduledExecutor"),
                picasso == null ? null : field(field(picasso, "dispatcher"), "service")};
        for (Object pool : pools) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
            if (executor != null && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())) {
                return true;
            }
        }
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    private static Object staticField(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    protected static String newName() {
        return "user" + Long.toString(System.nanoTime(), 36);
    }

    /** A backend request with the master key; the answer's JSON. */
    protected static JSONObject rest(String method, String path, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", ParseServiceFactory.APP_KEY);
            c.setRequestProperty("X-Parse-Master-Key", "masterKey");
            c.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads a PNG file with the master key; answers the file reference. */
    protected static JSONObject upload(byte[] png) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/files/s.png").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", ParseServiceFactory.APP_KEY);
        c.setRequestProperty("X-Parse-Master-Key", "masterKey");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        c.getOutputStream().write(png);
        return new JSONObject(new Scanner(c.getInputStream()).useDelimiter("\\A").next()).put("__type", "File");
    }

    /** The rows of a class that match a where clause, read with the master key. */
    protected static JSONArray query(String className, JSONObject where) {
        try {
            return rest("GET", "/classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                    .getJSONArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static JSONObject where(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs up a user on the backend (not through the app) and answers its objectId. */
    protected static String createUser(String name) {
        try {
            return rest("POST", "/users", new JSONObject().put("username", name).put("password", PASSWORD)
                    .put("email", name + "@example.com")).getString("objectId");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the app in as the user, through the DataManager as LoginFragment does. */
    protected static IUser logIn(String name) {
        final IUser[] user = new IUser[1];
        DataManager.defaultManager().login(name, PASSWORD, new CallBack<IUser>() {
            @Override
            public void onSuccess(IUser result) {
                user[0] = result;
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Starts the main screen and waits for the home feed's first load, as a user would. */
    protected static MainActivity startMain() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.feedListView).isShown());
        return main;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view is shown", view != null && view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the dialog shown last, once one is shown. */
    protected static String dialogMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The class name of the activity that the given one started, once it has started one. */
    protected static String startedActivity(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits until the dialog shown last says the message (fails with the message it says). */
    protected static void assertDialog(String message) {
        try {
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(dialogMessage()));
        } catch (AssertionError e) {
            assertEquals(message, ShadowAlertDialog.getLatestAlertDialog() == null ? null : dialogMessage());
        }
    }
}
