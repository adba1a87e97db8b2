/*
 * Discovers JavaScript-callable handler methods by reflection and offers helpers for parsing a
 * handler name from a message and formatting log output. Handler classes come from JsBridgeManager
 * keyed by handler name; initMethodMap scans each one into methodCache, a map from handler name to
 * a map from method name to Method, kept for later lookup.
 */
package com.fenvolin.jsbridge;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class BaseJsCallJava {

    /**
     * 只是解析到了方法，参数没有解析
     */
    protected ArrayMap<String, ArrayMap<String, Method>> methodCache = new ArrayMap<>();

    private JsBridgeManager jsBridgeConfig;

    BaseJsCallJava() {
        jsBridgeConfig = JsBridgeManager.getInstance();
    }

    /**
     * Can be called repeatedly: handler names already cached are skipped, so newly registered
     * handlers are picked up without rescanning old ones. Any exception ends the scan and is only
     * logged.
     */
    protected void initMethodMap() {
        try {
            Map<String, Class> handlerClasses = jsBridgeConfig.getHandlerClasses();
            if (handlerClasses.size() > 0) {
                Set<String> keys = handlerClasses.keySet();
                for (String key: keys) {
                    Class handlerClazz = handlerClasses.get(key);
                    if (!methodCache.containsKey(key)) {
                        methodCache.put(key, collectHandlerMethods(handlerClazz));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("BaseJsCallJava", "init js error:" + e.getMessage());
        }
    }

    /**
     * A method qualifies only if its modifiers are exactly public static, so public static final
     * or synchronized methods are skipped, and its parameters are exactly (WebView, JSONObject,
     * JsCallback), e.g. public static void share(WebView, JSONObject, JsCallback). Parameter types
     * are compared by identity, so subclasses of these types do not match.
     */
    protected ArrayMap<String, Method> collectHandlerMethods(Class clzz) {
        ArrayMap<String, Method> map = new ArrayMap<>();
        Method[] methods = clzz.getDeclaredMethods();
        for (Method method : methods) {

            // static and public
            int modifiers = method.getModifiers();
            if (modifiers != (Modifier.STATIC | Modifier.PUBLIC)) {
                continue;
            }

            // method name
            String methodName = method.getName();
            if (methodName == null) {
                continue;
            }

            Class[] parameters = method.getParameterTypes();
            // method filter
            if (parameters == null || parameters.length != 3) {
                continue;
            }
            boolean hasMissParam = false;
            // WebView js context
            if (parameters[0] != WebView.class) {
                hasMissParam = true;
            }
            // http request in hybrid
            if (parameters[1] != JSONObject.class) {
                hasMissParam = true;
            }
            // callback function
            if (parameters[2] != JsCallback.class) {
                hasMissParam = true;
            }
            if (hasMissParam) {
                continue;
            }

            map.put(methodName, method);
        }
        return map;
    }

    /**
     * Splits on colons and needs at least three pieces, then returns the part of the third piece
     * before its first slash, provided a non-empty part follows the slash; e.g. "a:b:Name/run"
     * gives "Name", while "a:b:Name", "a:b:Name/" or an empty url give null.
     */
    protected String parseHandlerName(String url) {
        String handlerName = null;
        if (!TextUtils.isEmpty(url)) {
            String[] urlSegs = url.split(":");
            if (urlSegs != null && urlSegs.length >= 3) {
                urlSegs = urlSegs[2].split("/");
                if (urlSegs != null && urlSegs.length > 1) {
                    handlerName = urlSegs[0];
                }
            }
        }
        return handlerName;
    }

    /**
     * A null argument becomes the text null; any other value uses its own string form.
     */
    protected String toLogString(Object args) {
        String logParam = "null";
        if (args == null) {
            logParam = "null";
        } else if (args instanceof String) {
            logParam = String.valueOf(args);
        } else if (args instanceof Integer || args instanceof Long
                || args instanceof Boolean || args instanceof Float
                || args instanceof Double) {
            logParam = String.valueOf(args);
        } else if (args instanceof JSONObject) {
            logParam = String.valueOf(args);
        } else {
            logParam = args.toString();
        }
        return logParam;
    }

}
