/*
 * Runtime annotation on a service interface; RpcProxyFactory reads it and passes it to RpcInvoker
 * for non-async calls.
 */
package com.jalnelix.vap.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;


@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RpcService 
{
	public String value();
	
}
