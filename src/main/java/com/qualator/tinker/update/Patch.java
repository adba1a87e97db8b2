/*
 * Holds the metadata of one patch (app and OS versions, app id, platform, download URL, status,
 * MD5 and an integer version) and carries it between components either flattened into an Android
 * Parcel or through Java serialization; the Parcel route goes through CREATOR and the Parcel
 * constructor.
 */
package com.qualator.tinker.update;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Patch implements Parcelable, Serializable {
    public String appVersion;
    public String osVersion;
    public String appId;
    public String platform;
    public String url;
    public String status;
    public String md5;
    public int version;

    /**
     * A null status counts as not online, and the match ignores case, so "ONLINE" and "Online"
     * both count.
     */
    public boolean isOnLine() {
        return status != null && status.equalsIgnoreCase("online");
    }

    @Override
    public String toString() {
        return "TinkerPatch{" +
                "appVersion='" + appVersion + '\'' +
                "、 osVersion='" + osVersion + '\'' +
                "、 appId='" + appId + '\'' +
                "、 platform='" + platform + '\'' +
                "、 url='" + url + '\'' +
                "、 status='" + status + '\'' +
                "、 md5='" + md5 + '\'' +
                "、 version='" + version + '\'' +
                '}';
    }


    /**
     * A fixed ID, so Java serialization does not compute one from the class shape.
     */
    private static final long serialVersionUID = 7717473566704247414L;


    public Patch() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appVersion);
        dest.writeString(this.osVersion);
        dest.writeString(this.appId);
        dest.writeString(this.platform);
        dest.writeString(this.url);
        dest.writeString(this.status);
        dest.writeString(this.md5);
        dest.writeInt(this.version);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, seven strings then the int;
     * a Parcel is read positionally, so reordering either side shifts every value.
     */
    protected Patch(Parcel in) {
        this.appVersion = in.readString();
        this.osVersion = in.readString();
        this.appId = in.readString();
        this.platform = in.readString();
        this.url = in.readString();
        this.status = in.readString();
        this.md5 = in.readString();
        this.version = in.readInt();
    }

    public static final Creator<Patch> CREATOR = new Creator<Patch>() {
        @Override
        public Patch createFromParcel(Parcel source) {
            return new Patch(source);
        }

        @Override
        public Patch[] newArray(int size) {
            return new Patch[size];
        }
    };
}
