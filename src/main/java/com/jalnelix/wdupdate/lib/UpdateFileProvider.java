/*
 * Subclasses FileProvider without changes, giving a distinct provider class name to declare.
 */
package com.jalnelix.wdupdate.lib;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
