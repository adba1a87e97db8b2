/*
 * Callback pair: a selection that receives a string, and a no-argument extra action.
 */
package com.fenvolin.jsbridge.dialog;

public interface WebViewLongClickListener {
    void onItemSelected(String imageUrl);
    void onExtraAction();
}
