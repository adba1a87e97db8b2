/*
 * Resolver host names, one for each of DAILY, PRE and ONLINE; the SOURCE retention means this
 * annotation type is not kept in compiled classes.
 */
package com.qualator.httpdns.env;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface HttpDnsHost {
    String DAILY = "resolver-dev.example";
    String PRE = "resolver-staging.example";
    String ONLINE = "resolver.example";
}
