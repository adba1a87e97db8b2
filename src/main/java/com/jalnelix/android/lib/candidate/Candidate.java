/*
 * Read-only view of one candidate: its position, its text, and flags for how it was produced.
 */
package com.jalnelix.android.lib.candidate;

/**
 * One entry of a candidate list: the text and where it came from.
 */
public interface Candidate {

    int getIndex();

    boolean isCorrect();

    boolean isPrefixAssociation();

    boolean isHandWrite();

    boolean isKeyboardWrite();

    String getContent();
}
