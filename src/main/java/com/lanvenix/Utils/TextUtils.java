package com.lanvenix.Utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

public class TextUtils {

    /**
     * The text with the first occurrence of keyword, matched ignoring case, in bold. Without a
     * keyword the text is returned as it is.
     */
    public static CharSequence makeSectionOfTextBold(String text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (keyword == null || keyword.isEmpty()) {
            return builder;
        }
        int start = text.toLowerCase().indexOf(keyword.toLowerCase());
        if (start >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
