package com.jalnelix.android.lib.keyboard.util;

import com.jalnelix.android.lib.keyboard.R;

public class EmojiIcons {

    // Sorts the 0x0FFF0000 bits of the flags into four ranges.
    public static int classifyFlags(int flags) {
        // Bits outside 0x0FFF0000 are masked off first, so the top four bits never change the
        // result. Example: 0x00057A3C masks to 0x00050000, which is at least 0x00030000 and below
        // 0x00080000, giving 2. Exactly 0x00080000 gives 3, 0x00090000 gives 4, and anything below
        // 0x00030000 gives 1.
        int flagDepth = flags & 0x0FFF0000;
        int flagType;
        if (flagDepth < 0x00030000) {
            flagType = 1;
        } else if (flagDepth < 0x00080000) {
            flagType = 2;
        } else if (flagDepth == 0x00080000) {
            flagType = 3;
        } else {
            flagType = 4;
        }
        return flagType;
    }


    /**
     * Always asks for the unselected variant, which is the light drawable for the emoji
     * categories.
     */
    public static int iconFor(String batch) {
        return iconFor(batch, false);
    }

    /**
     * Returns -1 for an unknown batch. A null batch throws NullPointerException from the string
     * switch. The custom list icon ignores the selection.
     */
    public static int iconFor(String batch, boolean selected) {
        // Stays -1 when no case matches. Labels must equal the whole string exactly, scheme
        // included.
        int icon = -1;
        switch (batch) {
            // A selected tab gets the dark drawable and an unselected one the light drawable;
            // every emoji case below follows the same rule.
            case "reserve://emoji/history":
                icon = (selected
                        ?
                        R.drawable.emoji_type_history_dark
                        :
                        R.drawable.emoji_type_history_light);
                break;
            case "reserve://emoji/face":
                icon = (selected
                        ?
                        R.drawable.emoji_type_face_dark
                        :
                        R.drawable.emoji_type_face_light);
                break;
            case "reserve://emoji/nature":
                icon = (selected
                        ?
                        R.drawable.emoji_type_nature_dark
                        :
                        R.drawable.emoji_type_nature_light);
                break;
            case "reserve://emoji/food":
                icon = (selected
                        ?
                        R.drawable.emoji_type_food_dark
                        :
                        R.drawable.emoji_type_food_light);
                break;
            case "reserve://emoji/gift":
                icon = (selected
                        ?
                        R.drawable.emoji_type_gift_dark
                        :
                        R.drawable.emoji_type_gift_light);
                break;
            case "reserve://emoji/sport":
                icon = (selected
                        ?
                        R.drawable.emoji_type_sport_dark
                        :
                        R.drawable.emoji_type_sport_light);
                break;
            case "reserve://emoji/travel":
                icon = (selected
                        ?
                        R.drawable.emoji_type_travel_dark
                        :
                        R.drawable.emoji_type_travel_light);
                break;
            case "reserve://emoji/flag":
                icon = (selected
                        ?
                        R.drawable.emoji_type_flag_dark
                        :
                        R.drawable.emoji_type_flag_light);
                break;
            case "reserve://emoji/tool":
                icon = (selected
                        ?
                        R.drawable.emoji_type_tool_dark
                        :
                        R.drawable.emoji_type_tool_light);
                break;
            case "reserve://emoji/symbol":
                icon = (selected
                        ?
                        R.drawable.emoji_type_symbol_dark
                        :
                        R.drawable.emoji_type_symbol_light);
                break;
            case "reserve://list/custom":
                icon = R.drawable.keyboard_list_custom;
                break;
            default:
                break;
        }
        return icon;
    }

}
