/* Stand-in for Matisse's SelectionCreator, by its shortened setter names (see Matisse). */
package com.zhihu.matisse;

import android.content.Context;
import android.content.Intent;

import com.zhihu.matisse.a.a.a_2;
import com.zhihu.matisse.internal.entity.c;

import java.util.Set;

public final class SelectionCreator {

    static c transform;
    static Context context;

    private final Matisse matisse;
    private int maxSelectable = 1;
    private c itemTransform;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
    }

    /** theme */
    public SelectionCreator a(int themeId) {
        return this;
    }

    /** countable */
    public SelectionCreator a(boolean countable) {
        return this;
    }

    /** the transform that turns the picked items into the result list */
    public SelectionCreator a(c transform) {
        this.itemTransform = transform;
        return this;
    }

    /** originalEnable */
    public SelectionCreator b(boolean enable) {
        return this;
    }

    /** capture(enable, inGallery): no camera in this stand-in */
    public SelectionCreator a(boolean capture, boolean inGallery) {
        return this;
    }

    /** the capture file provider's authority */
    public SelectionCreator a(String authority) {
        return this;
    }

    /** maxSelectable */
    public SelectionCreator b(int max) {
        this.maxSelectable = max;
        return this;
    }

    /** restrictOrientation */
    public SelectionCreator c(int orientation) {
        return this;
    }

    /** thumbnailScale */
    public SelectionCreator a(float scale) {
        return this;
    }

    /** imageEngine */
    public SelectionCreator a(a_2 engine) {
        return this;
    }

    /** forResult: opens the image chooser for the request code. */
    public void d(int requestCode) {
        transform = itemTransform;
        context = matisse.activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Only whether more than one may be picked reaches the chooser; the count isn't capped, so
        // with a maximum of 3 ten images can still come back, unlike Matisse.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        matisse.activity.startActivityForResult(intent, requestCode);
    }
}
