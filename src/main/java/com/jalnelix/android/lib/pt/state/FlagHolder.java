/*
 * Holds one mutable boolean flag as a public field.
 */
package com.jalnelix.android.lib.pt.state;

public class FlagHolder {

    public boolean enabled;
}
