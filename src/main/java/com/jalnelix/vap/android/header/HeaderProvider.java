package com.jalnelix.vap.android.header;

import com.jalnelix.vap.android.hook.ResponseHook;

/**
 * Extra headers for the calls of one API.
 */
public interface HeaderProvider extends ResponseHook {
}
