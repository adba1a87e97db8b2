/*
 * Turns a (keyword, (result, hasMore)) value from the owning keyboard into a text-replace popup.
 * Each value builds a new WDIMETextReplaceView that shows the result, wires both click listeners
 * back to this tip and its owner, and adds the view as an other view on the IME service. Clearing
 * dismisses the service's other views. Because this is an AttachAwareValue tied to a view, values
 * sent while that view is detached are held until it attaches.
 */
package com.jalnelix.sword.keyboard.business.keyboard;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;

import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.keyboard.candidate.textreplace.WDIMETextReplaceView;

class TextReplaceTip extends WDIMEKeyboardBaseView.AttachAwareValue<Pair<String, Pair<String, Boolean>>> {

    /**
     * The owning keyboard. The click listeners reach through it to dismiss the view and to
     * dispatch the keyword to its result tip.
     */
    final WDIMEKeyboardBaseView owner;

    TextReplaceTip(WDIMEKeyboardBaseView owner, View view) {
        super(view);
        this.owner = owner;
    }

    @Override
    protected void onValue(Pair<String, Pair<String, Boolean>> pairPair) {
        String keyword = pairPair.first;
        String result = pairPair.second.first;
        boolean hasMore = pairPair.second.second;
        Context context = owner.getContext().getApplicationContext();
        WDIMETextReplaceView textReplaceView = new WDIMETextReplaceView(context, result, hasMore);
        // The more listener gets the keyword, not the result, and later forwards it to the owner's
        // result tip.
        textReplaceView.setMoreClickListener(new TextReplaceMoreClickListener(this, keyword));
        textReplaceView.setContentClickListener(new TextReplaceContentClickListener(this));
        WDIMEService.getInstance().addOtherView(textReplaceView);
    }

    @Override
    protected void onCleared() {
        WDIMEService.getInstance().dismissOther(true);
    }

}
