/*
 * Result of feedback.create: a result flag and a FeedbackItem.
 */
package com.jalnelix.android.feedback.vap.model;

public class CreateFeedbackResponse {
    public boolean result;
    public FeedbackItem feedbackDO;
}
