/*
 * Handles the "more" tap on a text-replace popup: it closes the popup, passes the stored keyword
 * to the owner's result tip so a result view opens for it, and records an analytics click.
 */
package com.jalnelix.sword.keyboard.business.keyboard;

import android.view.View;

import com.jalnelix.sword.common.util.analytics.AnalyticsManager;

class TextReplaceMoreClickListener implements View.OnClickListener {

    final TextReplaceTip tip;
    final String text;

    TextReplaceMoreClickListener(TextReplaceTip tip, String text) {
        this.tip = tip;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        tip.onCleared();
        tip.owner.dismissTextReplaceView();
        // Runs after both dismissals. The string is the keyword TextReplaceTip gave this listener,
        // not the replacement result. If the owner view is detached, the result view waits until
        // it reattaches.
        tip.owner.textReplaceResultTipValue.dispatchValue(text);
        AnalyticsManager.trackClick("text_replace_more");
    }
}
