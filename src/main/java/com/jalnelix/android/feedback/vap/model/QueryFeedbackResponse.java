/*
 * One page from feedback.query: its messages, whether more exist, and the server time.
 */
package com.jalnelix.android.feedback.vap.model;

import java.util.List;

public class QueryFeedbackResponse {
    public List<FeedbackItem> items;
    public boolean nextPage;
    public String serverTime;
}
