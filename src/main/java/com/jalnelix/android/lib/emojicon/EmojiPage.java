package com.jalnelix.android.lib.emojicon;

import com.jalnelix.android.lib.emojicon.emoji.Emoji;

/**
 * One pager page. type picks the grid's content source, emojis is used only for type 0, enabled
 * becomes useSystemDefault, and iconRes is the tab drawable.
 */
public class EmojiPage {

    private int type;
    private Emoji[] emojis;
    private boolean enabled;
    private int iconRes;

    public EmojiPage(int type, Emoji[] emojis, boolean enabled, int iconRes) {
        this.type = type;
        this.emojis = emojis;
        this.enabled = enabled;
        this.iconRes = iconRes;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Emoji[] getEmojis() {
        return emojis;
    }

    public int getIconRes() {
        return iconRes;
    }
}
