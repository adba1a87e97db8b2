/*
 * File name constants, one per environment, following the same DAILY, PRE and ONLINE split as
 * HttpDnsEnvironment; ONLINE takes the "release" suffix.
 */
package com.qualator.httpdns.env;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface HttpDnsSPFileName {
    String PRE = "httpdns_pre";
    String DAILY = "httpdns_daily";
    String ONLINE = "httpdns_release";
}
