package com.qualator.wdimage.imagelib.fetch;

/**
 * <pre>
 *
 * 文件名: ImageFetcher
 * 描述: 图片抓取接口
 *
 */
public interface ImageFetcher {

    /**
     * Runs one request end to end; outcomes reach the caller only through the request's callback
     * or its drawee view.
     */
    void fetch(FetchRequest request);
}
