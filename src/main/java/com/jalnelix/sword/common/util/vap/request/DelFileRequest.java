/*
 * Carries one boxed id, which stays null unless it is assigned.
 */
package com.jalnelix.sword.common.util.vap.request;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class DelFileRequest implements Serializable{
    public Long id;
}
