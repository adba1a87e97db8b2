/*
 * Adds nothing to FileProvider; it only gives the bridge a provider class of its own.
 */
package com.fenvolin.jsbridge;

import android.support.v4.content.FileProvider;

public class WDJSBridgeFileProvider extends FileProvider {

}
