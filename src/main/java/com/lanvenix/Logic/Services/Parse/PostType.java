/*
 * Holds one post kind number, stored in a post row's postKind field: Undefined 0, Text 1, Photo 2,
 * Video 3.
 */
package com.lanvenix.Logic.Services.Parse;

import com.lanvenix.Logic.Services.Interface.IPostType;

public class PostType implements IPostType {

    public static int Undefined = 0;
    public static int Text = 1;
    public static int Photo = 2;
    public static int Video = 3;

    private int type;

    public PostType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }
}
