/*
 * File names with a "_server" suffix, one per environment; they match the HttpDnsSPFileName names
 * except for the suffix, so each environment's files stay separate.
 */
package com.qualator.httpdns.env;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface HttpDnsServerSPFileName {
    String PRE = "httpdns_pre_server";
    String DAILY = "httpdns_daily_server";
    String ONLINE = "httpdns_release_server";
}
