/*
 * Wraps a Parse sticker row as an ISticker, keeping the row as userData and the album folder name
 * passed in by the caller. imageUrl stays null when the row has no sticker file.
 */
package com.lanvenix.Logic.Services.Parse;

import android.graphics.Bitmap;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.lanvenix.Logic.Services.Interface.ISticker;

public class Sticker implements ISticker {

    private String objectId;
    private String name;
    private String imageUrl;
    private String albumFolderName;
    private Object userData;
    /**
     * Not read from the row; stays null until a caller supplies a bitmap through setThumbnail.
     */
    private Bitmap thumbnail;

    public Sticker(ParseObject object, String albumFolderName) {
        objectId = object.getObjectId();
        // The row's fileName field has no extension; getFileName adds ".png".
        name = object.getString("fileName");
        this.albumFolderName = albumFolderName;
        ParseFile parseFile = (ParseFile)object.get("sticker");
        if(parseFile != null) {
            this.imageUrl = parseFile.getUrl();
        }
        this.userData = object;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getAlbumFolderName() {
        return albumFolderName;
    }

    @Override
    public Object getUserData() {
        return userData;
    }

    @Override
    public void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
    }

    @Override
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    public String getFileName() { return name + ".png"; }
}
