/*
 * Body of feedback.create: the message text and a replyId.
 */
package com.jalnelix.android.feedback.vap.model;

import com.jalnelix.vap.android.BaseRequest;

public class CreateFeedbackRequest extends BaseRequest {
    public String content;
    public long replyId;
}
