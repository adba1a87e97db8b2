/*
 * Handles a tap on the text-replace popup's content: it dismisses the service's other-view popups
 * through the tip, then asks the owning keyboard to dismiss its text-replace view.
 */
package com.jalnelix.sword.keyboard.business.keyboard;

import com.jalnelix.sword.keyboard.business.keyboard.candidate.textreplace.WDIMETextReplaceView;

class TextReplaceContentClickListener implements WDIMETextReplaceView.ContentClickListener {

    final TextReplaceTip tip;

    TextReplaceContentClickListener(TextReplaceTip tip) {
        this.tip = tip;
    }

    @Override
    public void onContentClick() {
        // Calls onCleared directly rather than dispatchValue(null), so the tip's attach flag and
        // any pending value are left as they were.
        tip.onCleared();
        tip.owner.dismissTextReplaceView();
    }
}
