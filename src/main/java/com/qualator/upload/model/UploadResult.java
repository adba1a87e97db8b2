/*
 * Bean for a finished upload that holds two forms of the file URL. toString renders it as JSON.
 */
package com.qualator.upload.model;

/**
 * An uploaded file: its url as the server gives it and with a scheme.
 */
public class UploadResult {

    private String url;
    private String schemeUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public void setSchemeUrl(String schemeUrl) {
        this.schemeUrl = schemeUrl;
    }

    @Override
    public String toString() {
        // fastjson serialises it through the getters, for example {"schemeUrl":...,"url":...}.
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
