package com.lanvenix.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.lanvenix.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap, picture and video helpers. Remote pictures are loaded with Picasso; a null url leaves
 * the placeholder (if any) in the view.
 */
public class MediaUtils {

    /**
     * The bitmap as PNG file bytes.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, Callback callback) {
        Picasso.with(context).load(url).placeholder(placeholder).into(imageView, callback);
    }

    /**
     * A user without a picture, or whose picture fails to load, shows the default thumbnail.
     */
    public static void loadUserImage(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url)
                .placeholder(R.drawable.user_thumbnail)
                .error(R.drawable.user_thumbnail)
                .into(imageView);
    }

    /**
     * A box blur: a horizontal pass and then a vertical pass, each averaging every channel over
     * 2 * radius + 1 pixels (edge pixels are repeated past the borders). Returns a new bitmap.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        blurLines(pixels, buffer, height, width, width, 1, radius);
        blurLines(buffer, pixels, width, height, 1, width, radius);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each of lineCount lines of length pixels. A line starts at line * lineStride and
     * its pixels are step apart.
     */
    private static void blurLines(int[] in, int[] out, int lineCount, int length, int lineStride, int step, int radius) {
        int size = 2 * radius + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStride;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[start + clamp(i, length) * step];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);

                // Slide the window one pixel on: drop its first pixel, take in the next one.
                int removed = in[start + clamp(i - radius, length) * step];
                int added = in[start + clamp(i + radius + 1, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                b += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }

    /**
     * Scales the bitmap to cover width x height and cuts off the centred part of that size.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * A gallery result carries the picture's content Uri; a camera result without an output file
     * carries the picture itself in the "data" extra. Returns null if the picture can't be read.
     */
    public static Bitmap getImageBitmap(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return (Bitmap) data.getExtras().get("data");
        }
        try {
            InputStream stream = activity.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The recorded video's file bytes, read from the result's Uri. Returns null if it can't be
     * read.
     */
    public static byte[] getVideoData(Activity activity, Intent data) {
        try {
            InputStream stream = activity.getContentResolver().openInputStream(data.getData());
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = stream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toByteArray();
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A frame of the recorded video, or null when none can be extracted.
     */
    public static Bitmap getVideoPreviewBitmap(Activity activity, Intent data) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(activity, data.getData());
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Intent playVideoIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        return intent;
    }

    /**
     * Draws the view (background and children) into a new bitmap of the view's size.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
