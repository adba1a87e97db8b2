/*
 * A PocketLayouts that only adds a Context constructor.
 */
package com.jalnelix.sword.keyboard.view.frame.layouts;

import android.content.Context;

public class WDIMELayouts extends PocketLayouts {
    public WDIMELayouts(Context context) {
        super(context);
    }
}
