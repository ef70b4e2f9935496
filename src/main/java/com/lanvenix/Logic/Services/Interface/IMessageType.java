/*
 * Wraps an integer code that identifies the kind of message.
 */
package com.lanvenix.Logic.Services.Interface;

public interface IMessageType {
    int getType();
}
