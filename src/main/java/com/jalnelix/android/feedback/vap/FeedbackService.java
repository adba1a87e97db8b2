/*
 * Gateway calls for the feedback conversation, each answering asynchronously through a
 * ResponseCallback. The annotation names the remote method in the "feedback" scope.
 */
package com.jalnelix.android.feedback.vap;

import com.jalnelix.android.feedback.vap.model.CreateFeedbackRequest;
import com.jalnelix.android.feedback.vap.model.CreateFeedbackResponse;
import com.jalnelix.android.feedback.vap.model.QueryFeedbackRequest;
import com.jalnelix.android.feedback.vap.model.QueryFeedbackResponse;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

/**
 * The feedback conversation on the gateway: one page of it, a new message, the unread count.
 */
public interface FeedbackService {

    /**
     * For paging, send the first response's serverTime as time on later pages, and keep asking
     * while nextPage is true.
     */
    @RpcMethod(scope = "feedback", name = "feedback.query", version = "1.0")
    void queryFeedback(QueryFeedbackRequest request, ResponseCallback<QueryFeedbackResponse> callback);

    @RpcMethod(scope = "feedback", name = "feedback.create", version = "1.0")
    void createFeedback(CreateFeedbackRequest request, ResponseCallback<CreateFeedbackResponse> callback);

    /**
     * Takes no request object; the count comes back as an Integer.
     */
    @RpcMethod(scope = "feedback", name = "feedback.unreadCount", version = "1.0")
    void queryUnreadCount(ResponseCallback<Integer> callback);
}
