/*
 * Serializable type whose only member is a constant false flag.
 */
package com.qualator.tinker.update;

import java.io.Serializable;

public class PatchVerify implements Serializable {
    public static final boolean success = false;
}
