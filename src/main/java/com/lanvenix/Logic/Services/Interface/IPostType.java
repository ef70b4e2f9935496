/*
 * Wraps an integer code that identifies the kind of post.
 */
package com.lanvenix.Logic.Services.Interface;

public interface IPostType {
    int getType();
}
