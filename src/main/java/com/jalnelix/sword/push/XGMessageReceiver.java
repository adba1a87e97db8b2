/*
 * Subclasses the XG BaseMessageReceiver unchanged, adding no members.
 */
package com.jalnelix.sword.push;

import com.fenvolin.lib.xgpush.BaseMessageReceiver;

public class XGMessageReceiver extends BaseMessageReceiver{
}
