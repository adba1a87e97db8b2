/*
 * A text view that runs non-empty text through FastOrderStore.addEmojis before display. The emoji
 * size, alignment, text range and system-default flag come from XML attributes or stay at their
 * defaults.
 */
package com.jalnelix.android.lib.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends AppCompatTextView {

    private int emojiconSize;
    private int baseTextSize;
    private int alignment;
    private int textStart = 0;
    private int textLength = -1;
    private boolean useSystemDefault = false;

    public EmojiTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Both sizes start from the current text size; only the emoji size can be overridden by an
        // attribute.
        baseTextSize = (int) getTextSize();
        if (attrs == null) {
            emojiconSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emoji);
            emojiconSize = (int) a.getDimension(R.styleable.Emoji_icon_size, getTextSize());
            alignment = a.getInt(R.styleable.Emoji_icon_alignment, 1);
            textStart = a.getInteger(R.styleable.Emoji_icon_textStart, 0);
            textLength = a.getInteger(R.styleable.Emoji_icon_textLength, -1);
            useSystemDefault = a.getBoolean(R.styleable.Emoji_icon_useSystemDefault, false);
            a.recycle();
        }
        // The superclass constructor can set text before these fields hold their final values, so
        // the current text is run through the override again.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            // Only non-empty text is copied into a builder; null or empty text goes straight to
            // the superclass.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            text = builder;
            FastOrderStore.addEmojis(getContext(), builder, emojiconSize, alignment, baseTextSize, textStart,
                    textLength, useSystemDefault);
        }
        super.setText(text, type);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // super.setText(CharSequence) routes to the overridden two-argument setText, so the text
        // is rebuilt at the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
