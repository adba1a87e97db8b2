/*
 * Runtime annotation on service interface methods that gives the call's scope, name and version;
 * async true sends the call through RpcProxyFactory.dispatch.
 */
package com.jalnelix.vap.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;


@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RpcMethod 
{
	String scope();
	
	String name();
	
	String version();

	boolean async() default false;

	@Deprecated
	int timeout() default 10000;
}
