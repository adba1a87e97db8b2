/*
 * Scans part of a Spannable one code point at a time. For each code point that has a drawable
 * resource in the app package, it attaches an EmojiSpan covering exactly that code point's chars.
 * Existing spans are never removed, and chars with no matching drawable are left alone.
 */
package com.jalnelix.android.lib.emojicon;

import android.content.Context;
import android.text.Spannable;

/**
 * Puts an EmojiSpan over each emoji of the text that has a drawable named emoji_&lt;hex code
 * point&gt;; without one, or with useSystemDefault, the system font draws it.
 */
public class FastOrderStore {

    public static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize,
                                 int index, int length, boolean useSystemDefault) {
        if (useSystemDefault) {
            return;
        }
        // A negative length, or one that runs past the text, means up to the end; e.g. index 5 and
        // length 10 on a 12-char text give end 12.
        int end = length < 0 || index + length > text.length() ? text.length() : index + length;
        for (int i = index; i < end; ) {
            int codePoint = Character.codePointAt(text, i);
            int count = Character.charCount(codePoint);
            // The name uses lowercase hex with no padding, so code point 0x263A looks up drawable
            // emoji_263a; getIdentifier returns 0 when no such resource exists.
            int icon = context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint),
                    "drawable", context.getPackageName());
            if (icon != 0) {
                text.setSpan(new EmojiSpan(context, icon, emojiSize, alignment, textSize), i, i + count,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Stepping by charCount passes over both halves of a surrogate pair, so a span never
            // starts in the middle of one.
            i += count;
        }
    }
}
