/*
 * Read-only description of a sticker album: its name, prefix, preview image, preview shape,
 * display order and sticker count.
 */
package com.lanvenix.Logic.Services.Interface;

public interface IStickerAlbum {
    String getObjectId();
    String getAlbumName();
    String getPrefix();
    String getImageUrl();
    boolean isSquarePreview();
    int getOrder();
    int getNumberOfStickers();
}
