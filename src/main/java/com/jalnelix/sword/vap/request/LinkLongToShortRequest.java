/*
 * Wraps a single long url string as a serializable request.
 */
package com.jalnelix.sword.vap.request;

import java.io.Serializable;

public class LinkLongToShortRequest implements Serializable{

    public String url;
}
