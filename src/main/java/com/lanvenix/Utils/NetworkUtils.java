/*
 * Checks for a network connection before an action and, when there is none, tells the user in a
 * dialog.
 */
package com.lanvenix.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when a network connection is up; otherwise tells the user so in a dialog and returns
     * false.
     */
    public static boolean checkAndShowConnectionAvailability(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so that is checked first.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        // The dialog's OK button only dismisses it; the method returns false at once without
        // waiting.
        new AlertDialog.Builder(activity)
                .setTitle("No connection")
                .setMessage("There is no internet connection. Please check your connection and try again.")
                .setPositiveButton("OK", null)
                .show();
        return false;
    }
}
