/*
 * Reads text assets, and stores and loads sticker images under a ReplyStickers folder in external
 * storage. A sticker path is the storage root, then ReplyStickers, then an album folder, then the
 * file name. Writers create the two folder levels in order before saving a PNG, and readers decode
 * with a sample size so large images load at about 120 by 120 pixels. Failures are caught and then
 * logged or ignored, so callers get an empty string, a null path, a zero count or a missing file
 * instead of an exception.
 */
package com.lanvenix.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanvenix.Logic.Services.Interface.ISticker;
import com.lanvenix.Logic.Services.Interface.IStickerAlbum;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    private static final String STICKERS_FOLDER = "ReplyStickers";

    /**
     * Returns the asset's lines, each followed by a newline, so a non-empty result always ends
     * with one. If opening or reading fails, whatever was read so far is returned, which may be an
     * empty string.
     */
    public static String getAssetContent(Context context, String fileName) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        StringBuilder returnString = new StringBuilder();
        try {
            inputStream = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_UNKNOWN);
            inputStreamReader = new InputStreamReader( inputStream );
            bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                returnString.append(line);
                returnString.append('\n');
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if ( inputStreamReader != null )
                    inputStreamReader.close();

                if (inputStream != null)
                    inputStream.close();

                if (bufferedReader != null)
                    bufferedReader.close();
            }
            catch (Exception e) {
                e.getMessage();
            }
        }

        return returnString.toString();
    }

    /**
     * The album folder is the name with every digit removed, so "cat12" resolves to
     * .../ReplyStickers/cat/cat12.png. Null is returned when that file does not exist.
     */
    public static String getStickerPathByName(Context context, String fileName){
        String filePath = getStoragePath(context) + File.separator + STICKERS_FOLDER +
                File.separator + getStickerFolderByName(fileName)
                + File.separator + fileName + ".png";
        File file = new File(filePath);
        if (!file.exists())
            filePath = null;
        return filePath;
    }

    public static Bitmap getStickerBitmap(Context context, ISticker sticker) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image dimensions into options and allocates no pixels. The
        // second pass decodes using the sample size computed from those dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getStickerPath(context, sticker), options);
        options.inSampleSize = calculateInSampleSize(options, 120, 120);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(getStickerPath(context, sticker), options);
    }

    public static String getStickerPath(Context context, ISticker sticker){
        String pathToStickersDir = getStoragePath(context) + File.separator + STICKERS_FOLDER;
        String pathToStickerThemeDir = pathToStickersDir + File.separator + sticker.getAlbumFolderName();

        return pathToStickerThemeDir + File.separator + sticker.getFileName();
    }

    public static void createDirectory(String path){
        File file = new File(path);
        if (!file.exists())
            file.mkdir();
    }

    public static int getStickerAlbumImagesCount(Context applicationContext, IStickerAlbum stickerAlbum){
        String pathToStickersDir = getStoragePath(applicationContext) + File.separator + STICKERS_FOLDER;
        String pathToStickerThemeDir = pathToStickersDir + File.separator + stickerAlbum.getPrefix();
        File file = new File(pathToStickerThemeDir);
        if (file != null){
            // listFiles returns null when the path is not a readable directory, and that case
            // gives a count of zero.
            File[] files = file.listFiles();
            if (files != null)
                return files.length;
        }
        return 0;
    }

    public static void createImageFile(Context applicationContext, Bitmap bitmap, ISticker sticker) {
        String pathToStickersDir = getStoragePath(applicationContext) + File.separator + STICKERS_FOLDER;
        String pathToStickerThemeDir = pathToStickersDir + File.separator + sticker.getAlbumFolderName();

        // mkdir creates only a single level, so the parent folder must be created before the album
        // folder.
        createDirectory(pathToStickersDir);
        createDirectory(pathToStickerThemeDir);

        File file = new File(pathToStickerThemeDir+ File.separator + sticker.getFileName());
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so compress ignores the quality value of 80.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStoragePath(Context context){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getStickerFolderByName(String name){
        return name.replaceAll("\\d","");
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // For a 1000x800 image and a 120x120 target, the halves are 500 and 400. The loop doubles
        // to 2 (250, 200), then to 4 (125, 100), and stops because 100 is not above 120, giving 4.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Largest power of two that keeps both halved sides above the requested size
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
