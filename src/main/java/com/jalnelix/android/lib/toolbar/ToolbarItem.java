/*
 * A toolbar entry, identified by an integer id and shown with a display title.
 */
package com.jalnelix.android.lib.toolbar;

public interface ToolbarItem {

    int getId();

    String getTitle();
}
