/*
 * Sets up app-wide state when the process starts. It binds the DataManager singleton to a
 * ParseServiceFactory, initializes the Facebook SDK, and then points the four default typeface
 * slots at bundled font assets.
 */
package com.lanvenix.Application;

import com.facebook.FacebookSdk;
import com.lanvenix.Logic.DataManager.DataManager;
import com.lanvenix.Logic.Services.Parse.ParseServiceFactory;
import com.lanvenix.Utils.TypefaceUtils;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // This runs first because DataManager reaches its services only through the bound factory,
        // and this call is also what creates the DataManager and its refresh timer.
        DataManager.defaultManager().bind(new ParseServiceFactory(this));
        FacebookSdk.sdkInitialize(getApplicationContext());

        setupFonts();
    }

    private void setupFonts() {
        TypefaceUtils.setDefaultFont(this, "DEFAULT", "fonts/OpenSans-Light.ttf");
        TypefaceUtils.setDefaultFont(this, "SANS_SERIF", "fonts/OpenSans-Light.ttf");

        TypefaceUtils.setDefaultFont(this, "MONOSPACE", "fonts/OpenSans-Regular.ttf");
        TypefaceUtils.setDefaultFont(this, "SERIF", "fonts/OpenSans-Bold.ttf");
    }
}
