/*
 * Lets a fragment supply its page identifier.
 */
package com.jalnelix.android.lib.lifecycle.app;

/**
 * 带页面标识（spm）的 Fragment；spm 为空时以类名作页面名
 */
public interface SPMFragment {
    String getSpm();
}
