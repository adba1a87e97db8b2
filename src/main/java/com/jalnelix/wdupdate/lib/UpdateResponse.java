/*
 * Serializable holder for one update offer, with public fields and a few getters; it carries the
 * package's size, md5, url and display texts.
 */
package com.jalnelix.wdupdate.lib;

import java.io.Serializable;

/**
 * The update offer read from the config keys apk_update / apk_ab_update.
 * updateType: 0 none, 1 offered, 2 forced (downloaded in the update screen).
 */
public class UpdateResponse implements Serializable {
    public int code;
    /**
     * Only 0, 1 and 2 are described; the class itself does not check the value.
     */
    public int updateType;
    public String versionName;
    public String apkUrl;
    public long apkSize;
    public String md5;
    public String title;
    public String description;
    public String imgUrl;

    public int getUpdateType() {
        return updateType;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getMd5() {
        return md5;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
