/*
 * Builds the parameter map sent with a non-async call, given that call's RpcMethod annotation.
 */
package com.jalnelix.vap.android;

import java.util.Map;

public abstract interface ParamInterceptor
{
	public abstract Map<String, Object> intercept(RpcMethod method);
}
