/*
 * ItemImage variant that also carries a Long id, which it appends to the Parcel after the four
 * inherited fields.
 */
package com.jalnelix.sword.host.business.album.model;

import android.net.Uri;
import android.os.Parcel;

public class RemoteItemImage extends ItemImage {
    public Long id;

    public RemoteItemImage(Long id, Uri uri, String url, String desc, String path) {
        super(uri, url, desc, path);
        this.id = id;
    }

    public RemoteItemImage(Parcel in) {
        super(in);
        // readValue pairs with writeValue below, which lets a null id survive the round trip.
        id = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(id);
    }

    /**
     * A separate CREATOR makes unparcelling yield RemoteItemImage rather than the parent type.
     */
    public static final Creator<RemoteItemImage> CREATOR = new Creator<RemoteItemImage>() {
        @Override
        public RemoteItemImage createFromParcel(Parcel in) {
            return new RemoteItemImage(in);
        }

        @Override
        public RemoteItemImage[] newArray(int size) {
            return new RemoteItemImage[size];
        }
    };
}
