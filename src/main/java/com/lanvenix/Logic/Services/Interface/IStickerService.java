/*
 * Asynchronous sticker lookups, each delivered through a CallBack. They return every album, the
 * stickers of one album folder, one sticker by file name, and the image bitmap for a given
 * sticker.
 */
package com.lanvenix.Logic.Services.Interface;

import android.graphics.Bitmap;

import com.lanvenix.Logic.Callback.CallBack;

import java.util.List;

public interface IStickerService {
    void getStickerAlbums(CallBack<List<IStickerAlbum>> completionHandler);
    void getStickers(String albumFolderName, CallBack<List<ISticker>> completionHandler);
    void getSticker(String fileName, CallBack<ISticker> completionHandler);
    void getImageBitmap(ISticker sticker, CallBack<Bitmap> completionHandler);
}
