/*
 * Body of feedback.query: the page wanted, and the snapshot time used after the first page.
 */
package com.jalnelix.android.feedback.vap.model;

import com.jalnelix.vap.android.BaseRequest;

public class QueryFeedbackRequest extends BaseRequest {
    public int pageNumber;
    /**
     * The server time of the first page, so later pages come from the same snapshot.
     */
    public String time;
}
