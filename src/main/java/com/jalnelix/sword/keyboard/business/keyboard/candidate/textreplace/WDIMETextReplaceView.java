/*
 * Small tip popup offering one replacement text, with a more button when further results exist.
 * The constructor builds the shadowed card, sizes it by line count and sets a possibly shortened
 * label, keeping the full text for output. A tap outputs the trimmed full text, notifies the
 * optional listener, records a click and calls dismissOther on the service. The same dismissOther
 * call also runs by itself five seconds after the view attaches. applyValue animates the card in
 * with an eased scale, slide and fade.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.textreplace;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.PopupService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.keyboard.candidate.clipboardtip.ClipboardTipTextView;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;

public class WDIMETextReplaceView extends PopupService.PopupView {
    private View tipView;
    private ClipboardTipTextView contentText;
    private View moreButton;
    private ContentClickListener clickListener;
    private AutoHideHandler hideHandler;
    /**
     * The untruncated text. The label may show a shortened copy, but taps output this one,
     * trimmed.
     */
    private String fullContent;

    public WDIMETextReplaceView(Context context, String content, boolean hasMore) {
        super(context);
        initTipView(context);
        updateContent(content, hasMore);

        // Created after content setup and first used when the view attaches. Handler() binds to
        // the constructing thread's looper, so construction must happen on a looper thread.
        hideHandler = new AutoHideHandler();
    }

    private void initTipView(Context context) {


        tipView = new TextReplaceTipShadowView(context);
        tipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or whitespace-only content outputs nothing, but the listener, tracking and
                // dismissal still run.
                String content = fullContent == null ? "" : fullContent.trim();
                if (!TextUtils.isEmpty(content)) {
                    KeyboardOutput.outputText(content);
                }
                if (clickListener != null) {
                    clickListener.onContentClick();
                }
                AnalyticsManager.trackClick("send_text_replace");
                // getInstance() is not null-checked here, unlike in the auto-hide handler.
                WDIMEService.getInstance().dismissOther(true);
            }
        });
        this.addView(tipView);
        // Both lookups search the tip layout just added as a child; moreButton is found through
        // this view.
        contentText = (ClipboardTipTextView) tipView.findViewById(R.id.btn_useful_word_tip_content);
        moreButton = findViewById(R.id.btn_useful_word_tip_more);
    }

    private void updateContent(String content, boolean hasMore) {
        if (contentText != null) {

            // Sizing runs before the text is set, so contentText.getLineCount() reflects the
            // previous layout, and is 0 before the first one.
            updateLayout(content, hasMore);

            fullContent = content;
            String text = content;

            //当文字较多的时候，在文字尾部增加...
            if(hasMore && text.length() > 13){
                text = text.substring(0,13) + "...";
            }

            contentText.setText(text);
        }
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        moreButton.setOnClickListener(listener);
    }

    public void setContentClickListener(ContentClickListener listener) {
        this.clickListener = listener;
    }

    private void updateLayout(String content, boolean hasMore) {
        int maxLine = 1;
        if (!hasMore) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(AndroidUtils.spToPx(getContext(), 11f));

            // With one result, text narrower than 108dp at 11sp takes one line, and wider text
            // takes two.
            if (textPaint.measureText(content) < AndroidUtils.dipToPx(getContext(), 108f)) {
                maxLine = 1;
            }else{
               maxLine = 2;
            }
            // The more button is hidden when there is only one result.
            moreButton.setVisibility(View.GONE);
        } else {
            // With more results the button shows and two lines are assumed regardless of text
            // width.
            moreButton.setVisibility(View.VISIBLE);
            maxLine = 2;
        }
        // A laid-out line count takes precedence over the estimate; 0 means no layout yet.
        int lines = contentText.getLineCount() == 0 ? maxLine : contentText.getLineCount();
        // The card is 150dp wide, 60dp tall for two lines and 50dp otherwise, and pinned to the
        // parent's right edge.
        int width = (int) (150 * getContext().getResources().getDisplayMetrics().density);
        int height;
        if (lines == 2) {
            height = AndroidUtils.dipToPx(getContext(), 60);
        } else {
            height = AndroidUtils.dipToPx(getContext(), 50);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        tipView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The 5-second auto-hide starts on attach and is cancelled on detach, so leaving the
        // window before it fires removes the pending message.
        hideHandler.scheduleHide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideHandler.cancelHide();
    }

    @Override
    public float computeStep(float progress, float target) {
        return 1f / 300f;
    }

    @Override
    public void applyValue(View reference, float value) {
        // v eases from 0 to 1 along a cosine curve: value 0 gives 0, 0.5 gives 0.5, and 1 gives 1.
        // At v 0 the card is at 0.618 scale, shifted a third of its size right and down, and
        // transparent. At v 1 it is at rest and opaque.
        float v = (float) (Math.cos((value + 1) * Math.PI) / 2) + 0.5f;
        tipView.setTranslationX(tipView.getWidth() * (1 - v) / 3);
        tipView.setTranslationY(tipView.getHeight() * (1 - v) / 3);
        tipView.setScaleX((1 - v) * 0.618f + v);
        tipView.setScaleY((1 - v) * 0.618f + v);
        tipView.setAlpha(v);
        tipView.invalidate();
    }

    private static class AutoHideHandler extends Handler {

        public AutoHideHandler() {
            super();
        }

        public void scheduleHide() {
            // Message 0 is the only one used, so cancelHide removes exactly this pending hide.
            sendEmptyMessageDelayed(0, 5000);
        }

        public void cancelHide() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Same dismissal a tap performs, skipped when there is no service instance.
            if (WDIMEService.getInstance() != null) {
                WDIMEService.getInstance().dismissOther(true);
            }
        }
    }

    /**
     * Called on a tap after the content is output, before tracking and dismissal.
     */
    public interface ContentClickListener {
        void onContentClick();
    }
}
