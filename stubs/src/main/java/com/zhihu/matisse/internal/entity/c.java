/* Stand-in for Matisse's item transform, by its shortened name (see Matisse). */
package com.zhihu.matisse.internal.entity;

import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public interface c {
    ArrayList<? extends Parcelable> a(List<Item> list);

    ArrayList<? extends Parcelable> a(Uri uri, String path, String name, String size);
}
