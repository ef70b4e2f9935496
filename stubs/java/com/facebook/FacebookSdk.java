// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (a sign-in service that is not rebuilt
// here): remembers the application context the app initializes it with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
