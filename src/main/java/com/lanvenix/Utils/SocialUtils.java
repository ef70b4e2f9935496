package com.lanvenix.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SocialUtils {

    /**
     * A chooser of the apps that can share plain text.
     */
    public static Intent getShareIntent(Activity activity, String subject, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(shareIntent, subject);
    }

    public static Intent getFacebookIntent(Context context, String pageId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId));
    }

    public static Intent getTwitterIntent(Context context, String name) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + name));
    }

    /**
     * The app's page in the store app, or null when no installed app can open it.
     */
    public static Intent getRateAppIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return null;
        }
        return intent;
    }
}
