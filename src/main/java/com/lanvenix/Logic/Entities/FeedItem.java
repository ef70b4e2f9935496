/*
 * A mutable pair of one user and one message, set through the constructor or the setters. Nothing
 * checks either value for null, so the no-argument constructor leaves both null until they are
 * set.
 */
package com.lanvenix.Logic.Entities;

import com.lanvenix.Logic.Services.Interface.IMessage;
import com.lanvenix.Logic.Services.Interface.IUser;

public class FeedItem {
    private IUser user;
    private IMessage message;

    public IUser getUser() {
        return user;
    }

    public void setUser(IUser user) {
        this.user = user;
    }

    public IMessage getMessage() {
        return message;
    }

    public void setMessage(IMessage message) {
        this.message = message;
    }

    public FeedItem() {
    }

    public FeedItem(IUser user, IMessage message) {
        this.user = user;
        this.message = message;
    }
}
