/*
 * Maps file extensions to MIME types for resource matchers. It also tells which types count as
 * known, which are the ones DefaultResourceMatcher signature-checks. Both tables are filled once
 * in the static initializer.
 */
package com.qualator.phoenix.matcher;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

/**
 * MimeType 从后缀名映射
 */
abstract class MimeTypeResolver implements ResourceMatcher {
    private static ArrayMap<String, String> mimeByExtension = new ArrayMap<>();
    private static SparseArray<String> mimeByIndex = new SparseArray<>();

    static {
        mimeByExtension.put(".html", "text/html");
        mimeByExtension.put(".js", "application/javascript");
        mimeByExtension.put(".jsx", "application/javascript");
        mimeByExtension.put(".json", "application/json");
        mimeByExtension.put(".css", "text/css");
        mimeByExtension.put(".jpg", "image/jpeg");
        mimeByExtension.put(".jpeg", "image/jpeg");
        mimeByExtension.put(".webp", "image/webp");

        // 只记录最基础的mimetype
        mimeByIndex.put(0, "text/html");
        mimeByIndex.put(1, "application/javascript");
        mimeByIndex.put(2, "text/css");
        mimeByIndex.put(3, "application/json");
    }

    /**
     * 获取 MimeType
     *
     * @param filePath 文件路径
     * @return mimeType
     */
    protected String resolveMimeType(String filePath) {
        // Returns the type of the first listed extension that the path ends with. An empty path or
        // an unlisted extension falls back to text/html: 'js/a.js' gives application/javascript,
        // while 'a.png' gives text/html.
        String mimeType = "text/html";
        for (int i = 0; i < mimeByExtension.size(); i++) {
            String extension = mimeByExtension.keyAt(i);
            if (!TextUtils.isEmpty(extension) &&
                    !TextUtils.isEmpty(filePath) && filePath.endsWith(extension)) {
                mimeType = mimeByExtension.get(extension);
                break;
            }
        }
        return mimeType;
    }

    /**
     * 是否存在已知 mimeType,判断签名文件用
     *
     * @param mimeType mimeType
     * @return 是否已知
     */
    public boolean isKnownMimeType(String mimeType) {
        // SparseArray.indexOfValue compares with ==, so this is true only for the same String
        // instances, such as the literals that resolveMimeType returns. Image types are never
        // known.
        int index = mimeByIndex.indexOfValue(mimeType);
        return index >= 0;
    }
}
