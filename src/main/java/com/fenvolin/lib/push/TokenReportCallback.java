package com.fenvolin.lib.push;

import com.qualator.framework.annotation.Export;

import java.util.List;
import java.util.Map;

/**
 * Called with each channel's push token, the report info and the request parameters.
 */
@Export
public interface TokenReportCallback {

    void onReport(List<PushFailure> tokens, TokenReportInfo reportInfo, Map<String, String> params);

}
