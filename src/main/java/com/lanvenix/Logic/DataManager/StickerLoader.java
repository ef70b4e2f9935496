/*
 * Downloads a list of stickers one at a time and saves each image to a file, reporting percent
 * progress after each one. checkAndLoadNextSticker calls itself from the completion of each
 * download, so stickers load in list order. Each request starts only after the previous file has
 * been written.
 */
package com.lanvenix.Logic.DataManager;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Entities.Error;
import com.lanvenix.Logic.Services.Interface.ISticker;
import com.lanvenix.Logic.Services.Interface.IStickerService;
import com.lanvenix.Utils.FileUtils;

import java.util.List;

public class StickerLoader {
    private IStickerService stickerService;
    /**
     * Checked before each sticker; the owner clears it before a run and may set it during one.
     */
    private boolean cancel;

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public StickerLoader(IStickerService stickerService) {
        this.stickerService = stickerService;
    }

    public void checkAndLoadNextSticker(final Context context, final int index, final List<ISticker> stickers, final CallBack<List<ISticker>> callback) {
        // A cancel reports failure at the next step; files saved so far stay on disk.
        if (cancel) {
            callback.onFail(new Error(-1, "Loading cancelled by user"));
        } else if (index < stickers.size()) {
            final ISticker sticker = stickers.get(index);
            loadStickerImage(sticker, context, new CallBack<ISticker>() {
                @Override
                public void onSuccess(ISticker result) {
                    // Integer percent after this sticker. With 3 stickers, index 0 gives 1*100/3 =
                    // 33 and index 2 gives 100.
                    callback.onProgress((index + 1) * 100 / stickers.size());
                    checkAndLoadNextSticker(context, index + 1, stickers, callback);
                }

                @Override
                public void onFail(Error error) {
                    callback.onFail(error);
                }
            });
        } else {
            // Reached once index passes the last sticker; the caller gets back the same list it
            // passed in.
            callback.onSuccess(stickers);
        }
    }

    private void loadStickerImage(final ISticker sticker, final Context context, final CallBack<ISticker> callback) {
        stickerService.getImageBitmap(sticker, new CallBack<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The file is written before success is reported, so the next download starts only
                // after this one is stored.
                FileUtils.createImageFile(context, bitmap, sticker);
                callback.onSuccess(sticker);
            }

            @Override
            public void onFail(Error error) {
                callback.onFail(error);
            }
        });
    }
}
