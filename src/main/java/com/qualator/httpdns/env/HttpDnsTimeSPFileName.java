/*
 * File names with a "_time" suffix, one per environment, built the same way as the
 * HttpDnsSPFileName names so every environment keeps its own separate file.
 */
package com.qualator.httpdns.env;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface HttpDnsTimeSPFileName {
    String PRE = "httpdns_pre_time";
    String DAILY = "httpdns_daily_time";
    String ONLINE = "httpdns_release_time";
}
