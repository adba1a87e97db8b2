/*
 * Shows one clipboard item in a panel that slides in and out with cosine easing, driven by a
 * ProgressTracker. Passing an item makes the view visible, sets its text and animates progress
 * toward 1. Passing null drops progress straight to 0. Tapping the panel animates it back to 0.
 * Each computeScroll steps the tracker, which calls applyValue. There the progress becomes a
 * scroll offset and an alpha, and once progress rests at 0 the view turns invisible and its text
 * is cleared.
 */
package com.jalnelix.sword.keyboard.business.usefulword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.reply.model.PinyinWord;
import com.jalnelix.uikit.predraw.ProgressTracker;

/**
 * 剪贴板
 */

public class WDIMEClipboardDetailView extends RelativeLayout
    implements ProgressTracker.ProgressUpdater {

    private ProgressTracker dragHelper;
    private TextView contentText;

    public WDIMEClipboardDetailView(Context context) {
        super(context);
        init();
    }

    public WDIMEClipboardDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WDIMEClipboardDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_clipboard_detail, this);
        contentText = (TextView) findViewById(R.id.ime_clipboard_detail);
        dragHelper = new ProgressTracker(this, this);
        // Applies the tracker's current progress at once, so the view starts in the position and
        // visibility that match it.
        dragHelper.applyProgress();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dragHelper.setTarget(0.0f);
            }
        });
    }

    /**
     * 设置剪贴板数据
     */
    public void setClipboardItem(PinyinWord clipboardItem) {
        if (null == clipboardItem) {
            // A null item jumps to progress 0 instead of animating, so the view is hidden and
            // cleared through applyValue.
            dragHelper.setProgress(0.0f);
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            dragHelper.setTarget(1.0f);
            contentText.setText(clipboardItem.getWord());
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the animation by one step each time the framework computes scrolling while
        // drawing.
        dragHelper.step();
    }

    /**
     * Fixed step per millisecond: moving from 0 to 1 takes 250 ms.
     */
    @Override
    public float computeStep(float currentValue, float targetValue) {
        return 0.004F;
    }

    @Override
    public void applyValue(View target, float progress) {
        // Hiding and clearing the text happen only when progress and target are both 0, so a panel
        // that is still sliding out keeps its text until it stops.
        if (dragHelper.getProgress() == dragHelper.getTarget()
                && dragHelper.getProgress() == 0.0f) {
            if (getVisibility() != INVISIBLE) {
                setVisibility(INVISIBLE);
            }
            contentText.setText("");
        }
        // The panel is fully transparent only at exactly 0; at every other progress it is opaque.
        setAlpha(progress == 0.0f ? 0.0f : 1.0f);
        //余弦缓动，按进度上下滑动
        float normalProgress = (float) (Math.cos((progress + 1.0f) * Math.PI) / 2.0) + 0.5f;
        // The eased value is cos((p+1)π)/2 + 0.5. At p=0 it is 0, so the scroll is the full height
        // and the panel is out of view. At p=0.5 it is 0.5, a scroll of half the height. At p=1 it
        // is 1, a scroll of 0, and the panel is fully shown.
        float y = (1 - normalProgress) * getHeight();
        scrollTo(0, (int) y);
    }

}
