/*
 * Builds a string property map from the exited page record and the entered page name.
 */
package com.jalnelix.android.lib.ut;

import com.jalnelix.android.lib.ut.bean.EventRecord;

import java.util.HashMap;

public interface PageSwitchListener {

    HashMap<String, String> buildProperties(EventRecord exitPage, String enterPage);

}
