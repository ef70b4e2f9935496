/*
 * Wraps a Parse sticker album row as an IStickerAlbum, copying its name, order, prefix, sticker
 * count, preview shape flag and preview image URL into fields once at construction. The getters
 * return those copies, so later changes to the row are not seen.
 */
package com.lanvenix.Logic.Services.Parse;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.lanvenix.Logic.Services.Interface.IStickerAlbum;

public class StickerAlbum implements IStickerAlbum {

    private String objectId;
    private String albumName;
    private int order;
    private String prefix;
    private int numberOfStickers;
    private boolean isSquarePreview;
    private String imageUrl;
    private Object userData;

    public StickerAlbum(ParseObject object) {
        objectId = object.getObjectId();
        albumName = object.getString("AlbumName");
        // Parse's getInt gives 0 for a missing field, so an album without Order or
        // NumberOfStickers reads 0.
        order = object.getInt("Order");
        prefix = object.getString("Prefix");
        numberOfStickers = object.getInt("NumberOfStickers");
        // A missing flag reads false, so albums default to a non-square preview.
        isSquarePreview = object.getBoolean("isSquarePreview");
        ParseFile parseFile = (ParseFile)object.get("PreviewImage");
        if(parseFile != null) {
            // imageUrl stays null when the row has no PreviewImage file.
            imageUrl = parseFile.getUrl();
        }
        userData = object;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getAlbumName() {
        return albumName;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public int getNumberOfStickers() {
        return numberOfStickers;
    }

    @Override
    public boolean isSquarePreview() {
        return isSquarePreview;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }
}
