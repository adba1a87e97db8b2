/*
 * Wraps the optional Bundle of one dispatch; a single instance is shared by every callback.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.os.Bundle;

/**
 * 随状态一起通知的参数：OnCreate 时的 savedInstanceState、OnSaveInstanceState 时的 outState，其余为 null
 */
public class Parameter {
    public final Bundle bundle;

    public Parameter(Bundle bundle) {
        this.bundle = bundle;
    }
}
