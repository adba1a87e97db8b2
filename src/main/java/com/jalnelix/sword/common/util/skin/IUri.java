/*
 * Contract for values described by scheme, host, path and parameter map, plus their combined URI
 * string.
 */
package com.jalnelix.sword.common.util.skin;

import java.io.Serializable;
import java.util.Map;

/**
 * <pre>
 * 统一资源标识符(uniform resource identifier) 接口
 * </pre>
 *
 */
public interface IUri extends Serializable {

    String getScheme();

    String getHost();

    String getPath();

    Map<String, Object> getParams();

    String getUri();
}
