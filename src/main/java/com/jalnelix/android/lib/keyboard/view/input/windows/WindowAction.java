/*
 * Declares a single callback for closing a window.
 */
package com.jalnelix.android.lib.keyboard.view.input.windows;

public interface WindowAction {
    void closeWindow();
}
