/*
 * Receives the outcome of a remote call typed by T, and carries type information describing T as a
 * Class, TypeToken, TypeReference or reflective Type. Each of these is null unless a constructor
 * sets it. RpcProxyFactory passes the callback to RpcInvoker.getResultType when it builds a
 * request.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.lib.adaptee.TypeToken;
import com.jalnelix.vap.android.error.VapError;

import java.lang.reflect.Type;

public abstract class ResponseCallback<T> 
{
	private Class<T> clazz;

	private TypeToken<T> typeToken;

	private TypeReference<T> typeReference;

	private Type type;
	
	public final Class<T> getClazz() {
		return clazz;
	}

	public final TypeToken<T> getTypeToken() {
		return typeToken;
	}

	@Deprecated
	public TypeReference<T> getTypeReference()
	{
		return this.typeReference;
	}

	public Type getType()
	{
		return this.type;
	}
	
	
	public ResponseCallback(){}
	
	public ResponseCallback(Class<T> clazz) 
	{
		this.clazz = clazz;
	}


	public ResponseCallback(Class<T> clazz, TypeToken<T> typeToken, TypeReference<T> typeReference, Type type) {
		this.clazz = clazz;
		this.typeToken = typeToken;
		this.typeReference = typeReference;
		this.type = type;
	}

	public abstract void onSuccess(VapError vapError,T result);

	public abstract void onFailure(VapError vapError,Status status);
}
