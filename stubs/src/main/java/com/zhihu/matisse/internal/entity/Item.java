/* Stand-in for Matisse's picked Item (see Matisse): g is the display name, f the size in bytes. */
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    public Uri uri;
    public String g;
    public String f;
}
