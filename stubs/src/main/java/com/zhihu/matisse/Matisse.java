/*
 * Stand-in for Matisse (com.zhihu:matisse, the image picker; not served), by the shortened names the
 * app calls. The picker is the system's image chooser; the picked images come back through the
 * item transform the caller set.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** choose(mimeTypes, mediaTypeExclusive) */
    public SelectionCreator a(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * obtainResult: the images picked (the chooser's result intent), each made an Item and handed
     * to the transform of the last picker opened.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> List<T> a(Intent data) {
        List<Item> items = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                items.add(item(clip.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            items.add(item(data.getData()));
        }
        if (SelectionCreator.transform == null) {
            return (List<T>) (List<?>) items;
        }
        return (List<T>) SelectionCreator.transform.a(items);
    }

    private static Item item(Uri uri) {
        Item item = new Item();
        item.uri = uri;
        String path = PathUtils.getPath(SelectionCreator.context, uri);
        File file = path == null ? null : new File(path);
        item.g = file == null ? uri.getLastPathSegment() : file.getName();
        item.f = file == null ? "0" : String.valueOf(file.length());
        return item;
    }
}
