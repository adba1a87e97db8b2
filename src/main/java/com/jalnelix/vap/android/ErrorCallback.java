/*
 * Callback that receives a failed call's Status together with a message.
 */
package com.jalnelix.vap.android;


public interface ErrorCallback
{
	public void onError(Status status, String message);
}
