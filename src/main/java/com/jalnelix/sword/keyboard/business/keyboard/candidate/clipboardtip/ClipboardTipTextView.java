/*
 * A TextView that turns emoji in any non-empty text set on it into emoji spans sized to its text
 * size. It can also report whether the text it currently holds carries such spans.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.clipboardtip;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalnelix.android.lib.emojicon.EmojiSpan;
import com.jalnelix.android.lib.emojicon.FastOrderStore;

public class ClipboardTipTextView extends AppCompatTextView {
  public ClipboardTipTextView(Context context) {
    super(context);
  }

  public ClipboardTipTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ClipboardTipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    CharSequence displayText = text;
    try {
      // Null or empty text skips the conversion and is passed on unchanged.
      if (!TextUtils.isEmpty(text)) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        FastOrderStore.addEmojis(getContext(), ssb, (int) getTextSize(), 1, (int) getTextSize(), 0, -1, false);
        displayText = ssb;
      }
    } catch (Exception e) {
      // fall back to the plain text
    } finally {
      // Runs whether or not adding emojis threw, so the view always receives either the converted
      // or the original text.
      super.setText(displayText, type);
    }
  }

  public boolean hasEmojiSpans() {
    CharSequence text = getText();
    // Text stored as any type other than SpannedString returns false, even if it carries spans.
    if (text instanceof SpannedString) {
      SpannedString ss = (SpannedString) text;
      EmojiSpan[] spans = ss.getSpans(0, text.length(), EmojiSpan.class);
      return spans != null && spans.length > 0;
    }
    return false;
  }
}
