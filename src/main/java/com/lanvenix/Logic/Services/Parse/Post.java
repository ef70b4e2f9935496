/*
 * Wraps a Parse row of class Posts as an IPost. The ParseObject constructor copies the row's
 * fields into local fields and keeps the row as userData; the no-argument constructor leaves
 * userData empty until getUserData creates a new Posts row. update and updateLikes write onto that
 * same row and mirror the change in the local fields, but neither saves the row; update only
 * uploads image and video files and reports through its callback. Getters read the local copies,
 * so media URLs appear only once each upload finishes.
 */
package com.lanvenix.Logic.Services.Parse;

import android.graphics.Bitmap;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.lanvenix.Logic.Callback.CallBack;
import com.lanvenix.Logic.Services.Interface.IPost;
import com.lanvenix.Logic.Services.Interface.IPostType;
import com.lanvenix.Logic.Services.Interface.IUser;
import com.lanvenix.Utils.DateUtils;
import com.lanvenix.Utils.MediaUtils;

import java.util.ArrayList;
import java.util.Date;

public class Post implements IPost {

    private String objectId;
    private String imageUrl;
    private String videoUrl;
    private String text;
    private IUser user;
    private Date dateCreation;
    private ArrayList<String> likes;
    /**
     * The backing ParseObject that every write goes to; set by the ParseObject constructor or
     * created lazily by getUserData.
     */
    private Object userData;
    private IPostType postType;

    public Post() {}

    public Post(ParseObject object) {
        objectId = object.getObjectId();
        imageUrl = getAssetUrl("image", object);
        videoUrl = getAssetUrl("video", object);
        text = object.getString("text");
        dateCreation = object.getDate("dateCreation");
        user = new User((ParseUser) object.get("owner"));
        // The row's likes array holds one user id per like, so a missing array becomes an empty
        // list and the count reads 0.
        likes = (ArrayList<String>) object.get("likes");
        if(likes == null) {
            likes = new ArrayList<String>();
        }
        postType = new PostType(object.getInt("postKind"));
        userData = object;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public IUser getUser() {
        return user;
    }

    @Override
    public Date getDateCreation() {
        return dateCreation;
    }

    @Override
    public int getLikesCount() {
        return likes != null ? likes.size() : 0;
    }

    @Override
    public Object getUserData() {
        if(userData == null) {
            // Only a post built with the no-argument constructor reaches here; later calls get the
            // same object back.
            userData = ParseObject.create("Posts");
        }
        return userData;
    }

    @Override
    public IPostType getType() {
        return postType;
    }

    @Override
    public void update(IUser user, String text, Bitmap image, final byte[] video, final CallBack<Boolean> callBack) {
        ParseObject object = (ParseObject) getUserData();
        this.user = user;
        object.put("owner", user.getUserData());
        dateCreation = DateUtils.now();
        object.put("dateCreation", dateCreation);

        // Drops the old text, media and likes so an edit from a photo post to a text post leaves
        // no stale image behind.
        clearContent(object);
        if(text != null) {
            postType = new PostType(PostType.Text);
            object.put("text", text);
            this.text = text;
            if(image == null && video == null) {
                // The caller saves the row in this callback, so the kind must be in it already.
                object.put("postKind", postType.getType());
                callBack.onSuccess(true);
            }
        }
        // Encodes the bitmap through MediaUtils.getBytes and attaches the file before upload, so
        // the row refers to it even while the upload is running.
        if(image != null) {
            postType = new PostType(PostType.Photo);
            final ParseFile parseFile = new ParseFile("PostPreview.png", MediaUtils.getBytes(image));
            object.put("image", parseFile);
            if(video == null) {
                // With a video still to come, the kind is written later instead, as Video.
                object.put("postKind", postType.getType());
            }
            parseFile.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    // The file has its URL once uploaded; without a video, success is reported then.
                    imageUrl = parseFile.getUrl();
                    if(video == null && e == null) {
                        callBack.onSuccess(true);
                    } else if(video == null) {
                        callBack.onFail(new com.lanvenix.Logic.Entities.Error(e));
                    }
                }
            });
        }
        if(video != null) {
            postType = new PostType(PostType.Video);
            final ParseFile parseFile = new ParseFile("PosVideo.mp4", video);
            parseFile.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    videoUrl = parseFile.getUrl();
                    if(e == null) {
                        callBack.onSuccess(true);
                    } else {
                        callBack.onFail(new com.lanvenix.Logic.Entities.Error(e));
                    }
                }
            });
            object.put("video", parseFile);
        }
        // For a video, written after all branches so the stored kind matches the final content.
        object.put("postKind", postType.getType());
        userData = object;
    }

    @Override
    public void updateLikes(String userId) {
        ParseObject object = (ParseObject) getUserData();
        // likes is cleared by update()
        if(likes == null) {
            likes = new ArrayList<String>();
        }
        // Duplicates are kept, so a user who likes twice is counted twice by both count methods.
        likes.add(userId);
        // Puts the whole list back, since the row stores it as one array field.
        object.put("likes", likes);
        userData = object;
    }

    @Override
    public Integer getLikesCount(String userId) {
        int count = 0;
        if(likes == null) {
            return count;
        }
        for(String likeId : likes) {
            if(userId.equalsIgnoreCase(likeId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns null when the key is absent or holds no file, so a text post has null image and
     * video URLs.
     */
    private String getAssetUrl(String key, ParseObject object) {
        if(object.containsKey(key)) {
            ParseFile file = object.getParseFile(key);
            if(file != null) {
                return file.getUrl();
            }
        }
        return null;
    }

    private void clearContent(ParseObject object) {
        object.remove("text");
        object.remove("image");
        object.remove("video");
        object.remove("likes");

        text = null;
        imageUrl = null;
        videoUrl = null;
        likes = null;
    }
}
