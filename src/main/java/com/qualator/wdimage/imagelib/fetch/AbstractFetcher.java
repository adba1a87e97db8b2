/*
 * Shared first step for fetchers that show an image in a DraweeView. fetch normalizes the
 * request's URI and rewrites network URIs through UrlFormatter using the request's format
 * parameters. It then passes the result to the subclass's fetchUri.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.DraweeView;

import com.qualator.wdimage.imagelib.ImageComponent;
import com.qualator.wdimage.imagelib.util.ImageLogger;
import com.qualator.wdimage.imagelib.util.ImageUtils;
import com.qualator.wdimage.imagelib.util.UrlFormatter;

/**
 * <pre>
 *
 * 文件名: {@link AbstractFetcher}
 * 描述: 抽象图片显示类
 *
 */

public abstract class AbstractFetcher implements ImageFetcher {

    @Override
    public void fetch(FetchRequest request) {

        final DraweeView draweeView = request.getDraweeView();
        // A request without a view is dropped here, so fetchUri is never reached.
        if (draweeView != null) {
            Uri imgUri = ImageUtils.normalizeUri(request.getUri());
            if(UriUtil.getSchemeOrNull(imgUri) != null) {
                if (UriUtil.isNetworkUri(imgUri)) {
                    String url = UrlFormatter.format(request.getDraweeView(), imgUri, request.getUrlFormat());
                    ImageLogger.log("FetchForUri" ,"old url:" + imgUri + " |new url:" + url);
                    // Maps the rewritten URL back to the original URI. OkHttpFetcher's reports
                    // look up the original by the rewritten URL.
                    ImageComponent.getInstance().getStringCache().put(url, imgUri.toString());
                    imgUri = Uri.parse(url);
                }
                ImageLogger.log("FetchForUri","url:" + imgUri);
            }

            fetchUri(request, imgUri);
        }
    }

    protected abstract void fetchUri(final FetchRequest request, Uri imgUri);

}
