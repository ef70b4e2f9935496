package com.lanvenix.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypefaceUtils {

    /**
     * Replaces one of Typeface's static defaults (DEFAULT, SANS_SERIF, MONOSPACE or SERIF) with the
     * font at assetPath, so views that use that default draw with the asset font.
     */
    public static void setDefaultFont(Context context, String typefaceName, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        try {
            Field field = Typeface.class.getDeclaredField(typefaceName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
