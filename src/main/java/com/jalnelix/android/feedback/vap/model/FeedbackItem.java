/*
 * One message as the gateway sends it, plus a display time filled in on the client.
 */
package com.jalnelix.android.feedback.vap.model;

/**
 * One message of the conversation. roleType 1 is the service side, 0 the seller.
 */
public class FeedbackItem {
    public long feedbackId;
    public long replyId;
    /**
     * FeedbackAdapter puts 1 on the left and every other value on the right.
     */
    public int roleType;
    public String content;
    /**
     * Milliseconds since the epoch.
     */
    public long createTime;

    /**
     * Set by FeedbackHelper for display.
     */
    public transient String timeText;
}
