/*
 * Builds one instance of each Parse-backed service and starts the Parse SDK in its constructor, so
 * the factory must be created before any service is used. The constructor enables the local
 * datastore, initializes Parse with the two keys, saves the current installation in the background
 * and then initializes Facebook support. Each getter hands out the same instance on every call.
 */
package com.lanvenix.Logic.Services.Parse;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.lanvenix.Logic.Services.Interface.IMessageService;
import com.lanvenix.Logic.Services.Interface.IPostService;
import com.lanvenix.Logic.Services.Interface.IPushService;
import com.lanvenix.Logic.Services.Interface.IServiceFactory;
import com.lanvenix.Logic.Services.Interface.IStickerService;
import com.lanvenix.Logic.Services.Interface.IUserService;

public class ParseServiceFactory implements IServiceFactory
{
    public static final String APP_KEY = "YOUR_PARSE_APPLICATION_ID";
    public static final String CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    private IUserService userService;
    private IMessageService messageService;
    private IPushService pushService;
    private IPostService postService;
    private IStickerService stickerService;

    public ParseServiceFactory(Context context)
    {
        userService = new ParseUserService();
        messageService = new ParseMessageService();
        pushService = new ParsePushService();
        postService = new ParsePostService();
        stickerService = new ParseStickerService();

        // The local datastore must be enabled before Parse.initialize, and
        // ParseFacebookUtils.initialize needs Parse already initialized, so this order has to
        // stay.
        Parse.enableLocalDatastore(context);
        Parse.initialize(context, APP_KEY, CLIENT_KEY);

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Saving stores this device's installation on Parse, which is what the installation query
        // in push sending matches against.
        installation.saveInBackground();

        // Initialize FB
        ParseFacebookUtils.initialize(context);
    }

    @Override
    public IUserService getUserService()
    {
        return userService;
    }

    @Override
    public IMessageService getMessageService()
    {
        return messageService;
    }

    @Override
    public IPushService getPushService()
    {
        return pushService;
    }

    @Override
    public IPostService getPostService()
    {
        return postService;
    }

    @Override
    public IStickerService getStickerService()
    {
        return stickerService;
    }
}
