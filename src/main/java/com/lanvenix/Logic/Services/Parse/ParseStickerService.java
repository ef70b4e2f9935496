/*
 * Loads sticker albums, sticker lists, single stickers and sticker images from Parse classes.
 * Albums come from the "Stickers" class. The stickers of an album live in a class chosen from the
 * folder name by getStickersTableName, which uses a fixed lookup map and otherwise falls back to
 * "Stickers_" plus the folder. Query results are wrapped into StickerAlbum and Sticker objects,
 * and a sticker's ParseObject is later read by getImageBitmap to fetch its image file. Results and
 * errors reach the caller only through the CallBack.
 */
package com.lanvenix.Logic.Services.Parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Entities.Error;
import com.lanvenix.Logic.Services.Interface.ISticker;
import com.lanvenix.Logic.Services.Interface.IStickerAlbum;
import com.lanvenix.Logic.Services.Interface.IStickerService;
import com.lanvenix.Utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParseStickerService implements IStickerService
{
    @Override
    public void getStickerAlbums(final CallBack<List<IStickerAlbum>> callBack)
    {
        // Albums are returned in ascending "Order" value.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Stickers");
        query.orderByAscending("Order");
        query.findInBackground(new FindCallback() {
            // Both done overloads of FindCallback are implemented; this one decides success by the
            // ParseException being null.
            @Override
            public void done(List list, ParseException e) {
                if (e == null) {
                    if (callBack != null)
                    {
                        callBack.onSuccess(createStickerAlbums(list));
                    }
                } else {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(e));
                    }
                }
            }

            // This overload decides success by a non-null result, which it casts to a list of
            // ParseObject.
            @Override
            public void done(Object o, Throwable throwable) {
                if (o != null)
                {
                    if (callBack != null)
                    {
                        callBack.onSuccess(createStickerAlbums((List<ParseObject>)o));
                    }
                }
                else
                {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(throwable));
                    }
                }
            }
        });

    }

    @Override
    public void getStickers(final String stickerFolder, final CallBack<List<ISticker>> callBack)
    {
        String tableName = getStickersTableName(stickerFolder);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
        // Stickers of a folder come back oldest first.
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback() {
            @Override
            public void done(List list, ParseException e) {
                if (e == null) {
                    if (callBack != null)
                    {
                        // Each Sticker is built with the requested folder name alongside its
                        // ParseObject.
                        callBack.onSuccess(createStickers(list, stickerFolder));
                    }
                } else {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(e));
                    }
                }
            }

            @Override
            public void done(Object o, Throwable throwable) {
                if (o != null)
                {
                    if (callBack != null)
                    {
                        callBack.onSuccess(createStickers((List<ParseObject>) o, stickerFolder));
                    }
                }
                else
                {
                    if (callBack != null)
                    {
                        callBack.onFail(new Error(throwable));
                    }
                }
            }
        });

    }

    /**
     * Resolves the Parse class for a folder: a mapped key wins, and anything else becomes
     * "Stickers_" plus the folder. For example, "keep_calm" gives "Stickers_keepCalm", while an
     * unmapped "animals" gives "Stickers_animals"; a null folder gives "Stickers_null", since
     * HashMap.get(null) returns null here.
     */
    private String getStickersTableName(String folderName)
    {
        HashMap<String, String> tableNames = getTableNamesMap();
        String tableName = tableNames.get(folderName);
        if(tableName == null)
            tableName =  "Stickers_" + folderName;

        return tableName;
    }

    @Override
    public void getImageBitmap(ISticker sticker,final CallBack<Bitmap> callback)
    {
        // The sticker's user data must be a ParseObject holding a ParseFile under "sticker"; the
        // file is downloaded in the background.
        ParseFile thumbnail = (ParseFile) ((ParseObject) sticker.getUserData()).get("sticker");

        thumbnail.getDataInBackground(new GetDataCallback()
        {
            public void done(byte[] data, ParseException e)
            {
                if (e == null)
                {
                    // The whole downloaded byte array is decoded into one Bitmap.
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    callback.onSuccess(bmp);
                }
                else
                {
                    callback.onFail(new Error(e));
                }
            }
        });
    }

    @Override
    public void getSticker(String filename, final CallBack<ISticker> callback)
    {
        // The folder, and from it the Parse class, is derived from the file name, so the same
        // table lookup as getStickers applies.
        final String stickersGroupName = FileUtils.getStickerFolderByName(filename);
        String tableName = getStickersTableName(stickersGroupName);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(tableName);
        query.whereEqualTo("fileName", filename);
        // When several rows share the file name, the oldest one is returned; when none match,
        // Parse's getFirst reports a not-found ParseException, which ends in onFail.
        query.orderByAscending("createdAt");
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e)
            {
                if (e == null)
                {
                    callback.onSuccess(new Sticker(object, stickersGroupName));
                }
                else
                {
                    callback.onFail(new Error(e));
                }
            }
        });

    }

    /**
     * Builds a new map on each call; keys are folder names and values are Parse class names.
     */
    private static HashMap<String, String> getTableNamesMap()
    {
        HashMap<String, String>  tableNames = new HashMap<>();
        tableNames.put("t", "Stickers_texts");
        tableNames.put("keep_calm", "Stickers_keepCalm");
        tableNames.put("m", "Stickers_MangaBoy");
        tableNames.put("mg", "Stickers_MangaGirl");
        tableNames.put("q", "Stickers_Quotes");
        tableNames.put("sp", "Stickers_Spanish");
        tableNames.put("gl", "Stickers_Greenlandic");
        tableNames.put("dk", "Stickers_Danish");
        return tableNames;
    }

    /**
     * Wraps each ParseObject in a StickerAlbum, keeping query order; an empty list gives an empty
     * result.
     */
    private ArrayList<IStickerAlbum> createStickerAlbums(List<ParseObject> objects)
    {
        ArrayList<IStickerAlbum> result = new ArrayList<>();
        for(ParseObject object : objects)
        {
            StickerAlbum album = new StickerAlbum(object);
            result.add(album);
        }

        return result;
    }

    private ArrayList<ISticker> createStickers(List<ParseObject> objects, String stickerGroup)
    {
        ArrayList<ISticker> result = new ArrayList<>();
        for(ParseObject object : objects)
        {
            Sticker sticker = new Sticker(object, stickerGroup);
            result.add(sticker);
        }

        return result;
    }
}
