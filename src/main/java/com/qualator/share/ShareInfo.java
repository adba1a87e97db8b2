/*
 * Mutable holder for one share request, filled by callers and read field by field by the sharers.
 * The QQ channels need a title and an http(s) jumpUrl.
 */
package com.qualator.share;

import android.graphics.Bitmap;

public class ShareInfo {
    public String description;
    public String id;
    public String imagePath;
    public String imageUrl;
    public String jumpUrl;
    public String miniProgramPath;
    public String reqId;
    public String title;
    public String type;
    public Bitmap image = null;
    public Bitmap thumbImage = null;

    @Override
    public String toString() {
        // Used in AbsSharer's debug log; null fields print as 'null'.
        return "ShareInfo{id='" + this.id + "', type='" + this.type + "', reqId='" + this.reqId + "', title='" + this.title + "', description='" + this.description + "', jumpUrl='" + this.jumpUrl + "', image=" + this.image + ", thumbImage=" + this.thumbImage + ", imageUrl='" + this.imageUrl + "', imagePath='" + this.imagePath + "', miniProgramPath='" + this.miniProgramPath + "'}";
    }
}
