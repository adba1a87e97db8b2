/*
 * Wraps the text of one emoji as an immutable value that is compared and hashed by that text, and
 * maps a type number to one of the shared emoji tables.
 */
package com.jalnelix.android.lib.emojicon.emoji;

/**
 * One emoji: the text it commits. Types 2 to 4 are the tables of this package; other types have no
 * table.
 */
public class Emoji {

    private final String emoji;

    private Emoji(String emoji) {
        this.emoji = emoji;
    }

    public static Emoji fromCodePoint(int codePoint) {
        // A code point above 0xFFFF becomes a two-char surrogate pair; an invalid code point makes
        // Character.toChars throw IllegalArgumentException.
        return new Emoji(new String(Character.toChars(codePoint)));
    }

    public static Emoji fromChar(char ch) {
        return new Emoji(Character.toString(ch));
    }

    public static Emoji fromChars(String chars) {
        return new Emoji(chars);
    }

    /**
     * Returns the table fields themselves rather than copies, so a change made by one caller is
     * seen by all; callers must check for the null result.
     */
    public static Emoji[] getEmojis(int type) {
        switch (type) {
            case 2:
                return ExpressionEmojis.expressionEmojis;
            case 3:
                return PeopleEmojis.peopleEmojis;
            case 4:
                return NatureEmojis.natureEmojis;
            default:
                return null;
        }
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same text are equal and hash alike, so fromChar('x') and
        // fromChars("x") match in sets and maps.
        return o instanceof Emoji && emoji.equals(((Emoji) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
