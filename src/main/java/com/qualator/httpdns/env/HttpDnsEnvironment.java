/*
 * Integer codes for selecting the HttpDns environment, with NOT_USE (-1) outside the positive
 * DAILY, PRE and ONLINE range.
 */
package com.qualator.httpdns.env;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface HttpDnsEnvironment {
    int DAILY = 1;
    int PRE = 2;
    int ONLINE = 3;
    int NOT_USE = -1;
}
