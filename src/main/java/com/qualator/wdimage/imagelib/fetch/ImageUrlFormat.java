/*
 * Plain holder for the parameters that UrlFormatter uses to rewrite network image URLs;
 * FetchRequest fills it from its builder. Fields default to 0, null or false, and no setter checks
 * its input.
 */
package com.qualator.wdimage.imagelib.fetch;

/**
 * <pre>
 *
 * 文件名: ImageUrlFormat
 * 描述: 图片地址格式化参数
 *
 */

public class ImageUrlFormat {



    /**
     * Also read by FetchRequest.getWidth and getHeight, so these sizes drive both URL rewriting
     * and the fetchers' ResizeOptions. A value of 0 means not set.
     */
    private int width;

    private int height;

    private int cp;

    private int sd;

    private int tagColor;

    private String tagText;

    private int zoom;

    /**
     * Through the builder, defaults to ImageComponent's image format.
     */
    private String imgFormat;

    private boolean urlFormat;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCp() {
        return cp;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public int getSd() {
        return sd;
    }

    public void setSd(int sd) {
        this.sd = sd;
    }

    public int getTagColor() {
        return tagColor;
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
    }

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public void setImgFormat(String imgFormat) {
        this.imgFormat = imgFormat;
    }

    @Deprecated
    public void setUrlFormat(boolean urlFormat){
        this.urlFormat = urlFormat;
    }

    @Override
    public String toString() {
        // Prints all nine fields. tagText and imgFormat are quoted, and null prints as null.
        return "WdImgUrlFormat{" +
                "width=" + width +
                ", height=" + height +
                ", cp=" + cp +
                ", sd=" + sd +
                ", tagColor=" + tagColor  +
                ", tagTxt='"+ tagText + '\'' +
                ", zoom=" + zoom +
                ", imgFormat='" + imgFormat + '\'' +
                ", isUrlFormat=" + urlFormat  +
                '}';
    }
}
