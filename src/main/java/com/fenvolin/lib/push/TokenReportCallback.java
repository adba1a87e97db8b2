package com.fenvolin.lib.push;

import com.qualator.framework.annotation.Export;

import java.util.List;
import java.util.Map;

/**
 * Called with per-channel failures, the report info and the request parameters.
 */
@Export
public interface TokenReportCallback {

    void onReport(List<PushFailure> failureList, TokenReportInfo reportInfo, Map<String, String> params);

}
