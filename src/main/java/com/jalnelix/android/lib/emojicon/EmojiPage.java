package com.jalnelix.android.lib.emojicon;

import com.jalnelix.android.lib.emojicon.emoji.Emoji;

/**
 * One pager page. type picks the grid's content source, emojis is used only for type 0,
 * useSystemDefault goes to the grid's cells, and iconRes is the tab drawable.
 */
public class EmojiPage {

    private int type;
    private Emoji[] emojis;
    private boolean useSystemDefault;
    private int iconRes;

    public EmojiPage(int type, Emoji[] emojis, boolean useSystemDefault, int iconRes) {
        this.type = type;
        this.emojis = emojis;
        this.useSystemDefault = useSystemDefault;
        this.iconRes = iconRes;
    }

    public int getType() {
        return type;
    }

    public boolean isUseSystemDefault() {
        return useSystemDefault;
    }

    public Emoji[] getEmojis() {
        return emojis;
    }

    public int getIconRes() {
        return iconRes;
    }
}
