/*
 * A single access point that hands out the user, message, post, sticker and push services.
 */
package com.lanvenix.Logic.Services.Interface;

public interface IServiceFactory {
    IUserService getUserService();
    IMessageService getMessageService();
    IPostService getPostService();
    IStickerService getStickerService();
    IPushService getPushService();
}
