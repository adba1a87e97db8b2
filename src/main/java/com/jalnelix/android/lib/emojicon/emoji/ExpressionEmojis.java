/*
 * Holds one fixed, shared table of expression emoji built once when the class loads, mixing single
 * Unicode code points, single-char symbols and bracketed text tokens, all wrapped as Emoji values
 * through its static factories.
 */
package com.jalnelix.android.lib.emojicon.emoji;

/**
 * Has no instance state; the class only serves as a holder for the static table.
 */
public class ExpressionEmojis {
    /**
     * Entries above 0xFFFF use fromCodePoint, because Java needs a surrogate pair of two chars for
     * them; symbols such as 0x2764 fit in one char and use fromChar; the bracketed tokens are
     * plain multi-character strings rather than Unicode emoji, so they go through fromChars. The
     * final modifier only fixes the array reference, so code that writes into a slot changes the
     * table for every reader.
     */
    public static final Emoji[] expressionEmojis = {
            Emoji.fromCodePoint(0x1F911),
            Emoji.fromCodePoint(0x1F913),
            Emoji.fromCodePoint(0x1F917),
            Emoji.fromCodePoint(0x1F644),
            Emoji.fromCodePoint(0x1F643),
            Emoji.fromCodePoint(0x1F910),
            Emoji.fromCodePoint(0x1F914),
            Emoji.fromChars("[嘿哈]"),
            Emoji.fromChars("[捂脸]"),
            Emoji.fromChars("[奸笑]"),
            Emoji.fromChars("[机智]"),
            Emoji.fromChars("[皱眉]"),
            Emoji.fromChars("[耶]"),
            Emoji.fromChars("[红包]"),
            Emoji.fromCodePoint(0x1F31A),
            Emoji.fromCodePoint(0x1F31D),
            Emoji.fromCodePoint(0x1F633),
            Emoji.fromCodePoint(0x1F60A),
            Emoji.fromCodePoint(0x1F618),
            Emoji.fromCodePoint(0x1F602),
            Emoji.fromCodePoint(0x1F62D),
            Emoji.fromCodePoint(0x1F631),
            Emoji.fromCodePoint(0x1F612),
            Emoji.fromCodePoint(0x1F60F),
            Emoji.fromCodePoint(0x1F621),
            Emoji.fromCodePoint(0x1F637),
            Emoji.fromCodePoint(0x1F60D),
            Emoji.fromCodePoint(0x1F61A),
            Emoji.fromCodePoint(0x1F60B),
            Emoji.fromCodePoint(0x1F61C),
            Emoji.fromCodePoint(0x1F632),
            Emoji.fromCodePoint(0x1F47F),
            Emoji.fromCodePoint(0x1F607),
            Emoji.fromCodePoint(0x1F478),
            Emoji.fromCodePoint(0x1F467),
            Emoji.fromCodePoint(0x1F64F),
            Emoji.fromCodePoint(0x1F596),
            Emoji.fromChar('\u270c'),
            Emoji.fromCodePoint(0x1F44C),
            Emoji.fromCodePoint(0x1F648),
            Emoji.fromCodePoint(0x1F47B),
            Emoji.fromCodePoint(0x1F4A9),
            Emoji.fromCodePoint(0x1F483),
            Emoji.fromCodePoint(0x1F46F),
            Emoji.fromCodePoint(0x1F485),
            Emoji.fromCodePoint(0x1F49D),
            Emoji.fromChar('\u2764'),
            Emoji.fromCodePoint(0x1F495),
            Emoji.fromCodePoint(0x1F484),
            Emoji.fromCodePoint(0x1F48B),
            Emoji.fromCodePoint(0x1F423),
            Emoji.fromCodePoint(0x1F451),
            Emoji.fromCodePoint(0x1F382),
            Emoji.fromCodePoint(0x1F37B),
            Emoji.fromChar('\u2728'),
            Emoji.fromCodePoint(0x1F4AB),
            Emoji.fromCodePoint(0x1F377),
            Emoji.fromCodePoint(0x1F380),
            Emoji.fromCodePoint(0x1F389),
            Emoji.fromCodePoint(0x1F388),
            Emoji.fromCodePoint(0x1F383),
            Emoji.fromCodePoint(0x1F4AF),
            Emoji.fromCodePoint(0x1F4A3)
    };
}
