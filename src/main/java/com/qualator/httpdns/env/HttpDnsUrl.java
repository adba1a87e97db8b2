/*
 * Full URLs of the multi_resolve endpoint, one per environment; each is a plain HTTP address of a
 * numeric host rather than a name from HttpDnsHost.
 */
package com.qualator.httpdns.env;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface HttpDnsUrl {
    String PRE = "http://10.2.105.164/dns/multi_resolve";
    String DAILY = "http://10.1.100.207/dns/multi_resolve";
    String ONLINE = "http://203.0.113.107/dns/multi_resolve";
}
