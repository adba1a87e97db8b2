/*
 * Keeps static tables of hooks and interceptors for remote calls, keyed either by scope alone or
 * by the joined key scope/name/version. Hooks are filed through addResponseHook and looked up
 * through the find methods. Lookups prefer the scope-wide list and fall back to the specific key
 * only when that list is missing or empty. The global hook and interceptor fields are read through
 * their getters.
 */
package com.jalnelix.vap.android;

import com.jalnelix.vap.android.hook.ErrorHook;
import com.jalnelix.vap.android.hook.RequestHook;
import com.jalnelix.vap.android.hook.RequestInterceptor;
import com.jalnelix.vap.android.hook.ResponseHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallbackRegistry {
	private static ResponseHook globalResponseHook;
	private static ErrorHook globalErrorHook;
	private static RequestInterceptor globalInterceptor;
	/**
	 * Each map holds lists keyed either by a bare scope or by IoUtil.join("/", scope, name,
	 * version), such as "user" or "user/login/1.0".
	 */
	private static final Map<String, List<RequestHook>> requestHooks = new HashMap<String, List<RequestHook>>();
	private static final Map<String, List<ResponseHook>> responseHooks = new HashMap<String, List<ResponseHook>>();
	private static final Map<String, List<ErrorHook>> errorHooks = new HashMap<String, List<ErrorHook>>();
	private static final Map<String, List<RequestInterceptor>> interceptors = new HashMap<String, List<RequestInterceptor>>();
	public static final ResponseHook getGlobalResponseHook()
	{
	    return globalResponseHook;
	}
	public static final ErrorHook getGlobalErrorHook()
	{
	    return globalErrorHook;
	}
	public static final RequestInterceptor getGlobalInterceptor()
	{
	    return globalInterceptor;
	}
	/**
	 * A null scope returns null. A non-empty scope list wins outright, so a hook filed under
	 * "user" hides one filed under "user/login/1.0". The list returned is the stored one, not a
	 * copy, and may be null.
	 */
	public static final List<RequestHook> findRequestHooks(String scope, String name, String version)
	{
	    List<RequestHook> result = null;
	    if (scope == null) {
	      return result;
	}
	    result = requestHooks.get(scope);
	    if ((result == null) || (result.size() == 0)){
	        StringBuilder keyBuilder = IoUtil.join("/", new String[] { scope, name, version });
	        String key = keyBuilder.toString();
	        result = requestHooks.get(key);
	    }
	    return result;
	  }
	  public static final void addResponseHook(String scope, String name, String version, ResponseHook responseHook)
	  {
	    if ((responseHook == null) || (scope == null)){
	        return;
	    }
	    // The hook applies to the whole scope only when both name and version are null. If just
	    // one of them is null, join appends it as "null", for example "user/null/1.0".
	    if ((name == null) && (version == null))
	    {
	      List<ResponseHook> list = responseHooks.get(scope);
	      if (list == null){
	    list = new ArrayList<ResponseHook>();
	}
	      list.add(responseHook);
	      // Putting the list back matters only for a new list; an existing one was already changed
	      // in place.
	      responseHooks.put(scope, list);
	    }
	    else {
	      StringBuilder keyBuilder = IoUtil.join("/", new String[] { scope, name, version });
	      String key = keyBuilder.toString();
	      List<ResponseHook> list = responseHooks.get(key);
	      if (list == null){
	    list = new ArrayList<ResponseHook>();
	}
	      list.add(responseHook);
	      responseHooks.put(key, list);
	    }
	  }
	  /**
	   * Same lookup order as findRequestHooks, run against the response table.
	   */
	  public static final List<ResponseHook> findResponseHooks(String scope, String name, String version)
	  {
	    List<ResponseHook> result = null;
	    if (scope == null) {
	      return result;
	}
	    result = responseHooks.get(scope);
	    if ((result == null) || (result.size() == 0))
	    {
	      StringBuilder keyBuilder = IoUtil.join("/", new String[] { scope, name, version });
	      String key = keyBuilder.toString();
	      result = responseHooks.get(key);
	    }
	    return result;
	  }
	  public static final List<ErrorHook> findErrorHooks(String scope, String name, String version)
	  {
	    List<ErrorHook> result = null;
	    if (scope == null) {
	      return result;
	}
	    result = errorHooks.get(scope);
	    if ((result == null) || (result.size() == 0))
	    {
	      StringBuilder keyBuilder = IoUtil.join("/", new String[] { scope, name, version });
	      String key = keyBuilder.toString();
	      result = errorHooks.get(key);
	    }
	    return result;
	  }
	  public static final List<RequestInterceptor> findInterceptors(String scope, String name, String version)
	  {
	    List<RequestInterceptor> result = null;
	    if (scope == null) {
	      return result;
	}
	    result = interceptors.get(scope);
	    if ((result == null) || (result.size() == 0))
	    {
	      StringBuilder keyBuilder = IoUtil.join("/", new String[] { scope, name, version });
	      String key = keyBuilder.toString();
	      result = interceptors.get(key);
	    }
	    return result;
	  }
}
