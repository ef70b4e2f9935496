/*
 * Describes one sticker by id, album folder, file name, display name and image URL, and holds a
 * settable thumbnail bitmap.
 */
package com.lanvenix.Logic.Services.Interface;

import android.graphics.Bitmap;

public interface ISticker {
    String getObjectId();
    String getAlbumFolderName();
    String getFileName();
    String getName();
    String getImageUrl();

    Bitmap getThumbnail();
    void setThumbnail(Bitmap thumbnail);

    Object getUserData();
}
