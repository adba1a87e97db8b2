/*
 * Parcelable value for one product image holding a remote url, a local Uri, a description and a
 * file path, so it can travel in Intents or Bundles. writeToParcel and the Parcel constructor must
 * keep the same field order (path, uri, url, desc), because a Parcel is read back by position.
 */
package com.jalnelix.sword.host.business.album.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品图片对象
 */
public class ItemImage implements Parcelable {
    public String url;

    public Uri uri;

    public String desc;
    public String path;

    public ItemImage(Uri uri, String url, String desc,String path) {
        this.uri = uri;
       this.path=path;
        this.url = url;
        this.desc = desc;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a subclass reads its own
     * fields after this returns.
     */
    public ItemImage(Parcel in) {
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        url = in.readString();
        desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, 0);
        dest.writeString(url);
        dest.writeString(desc);
    }

    public static final Creator<ItemImage> CREATOR = new Creator<ItemImage>() {
        @Override
        public ItemImage createFromParcel(Parcel in) {
            return new ItemImage(in);
        }

        @Override
        public ItemImage[] newArray(int size) {
            return new ItemImage[size];
        }
    };
}
