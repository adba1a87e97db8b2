/*
 * Carries a single url string as its only field.
 */
package com.jalnelix.sword.common.util.vap.request;

import java.io.Serializable;

public class LinkLongToShortRequest implements Serializable {
    public String url;

}
