/*
 * Serves WebView resource requests from cached, encrypted package files. match strips the query
 * and asks ManifestStore to pick a manifest through DefaultManifestSelector. It then maps the URL,
 * through the manifest's URL-prefix mapping, to a file under '<cache>/<name>/<version>/'. For
 * html, JavaScript, CSS and JSON, the file's digest must verify against the manifest's signature
 * for its relative path. The file is then decrypted with an AES key unsealed once per process and
 * returned with a CORS header. Any miss or failure returns null.
 */
package com.qualator.phoenix.matcher;

import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fenvolin.AppInfo;
import com.fenvolin.util.UrlParser;
import com.qualator.phoenix.ManifestStore;
import com.qualator.phoenix.PhoenixConstants;
import com.qualator.phoenix.PhoenixEnvironment;
import com.qualator.phoenix.config.LocalModeSwitch;
import com.qualator.phoenix.selector.DefaultManifestSelector;
import com.qualator.phoenix.selector.ManifestSelector;
import com.qualator.phoenix.util.FileDigest;
import com.qualator.phoenix.util.UrlUtils;
import com.qualator.phoenix.model.Manifest;
import com.qualator.safebox.SafeBox;
import com.qualator.safebox.SafeBoxApi;
import com.qualator.safebox.codec.StringCodec;
import com.qualator.safebox.security.crypto.AesCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.CipherInputStream;

/**
 * 默认的资源匹配器，包括本地开关
 */
public class DefaultResourceMatcher extends MimeTypeResolver {
    /**
     * Shared by all instances. It is filled on the first successful unseal and reused, so SafeBox
     * decryption runs once per process unless it yields an empty string.
     */
    private static String cachedKey = null;
    private ManifestSelector selector = new DefaultManifestSelector();

    @Override
    public WebResourceResponse match(WebView view, String resourceUrl, WebResourceRequest request) {
        WebResourceResponse response = null;
        Log.i("DefaultResourceMatcher", " resourceUrl:" + resourceUrl);
        if (!LocalModeSwitch.isLocalEnabled()) {
            Log.i("DefaultResourceMatcher", "never use local ");
            return response;
        }

        ManifestStore manifestManager = ManifestStore.getInstance();
        String normalizedUrl = UrlUtils.stripQuery(resourceUrl);
        // 通过 url 前缀找到匹配的 manifest
        Manifest manifest = manifestManager.selectManifest(normalizedUrl, selector);


        // A null manifest gives a null path, so the early return below happens before manifest is
        // used.
        String filePath = resolveLocalFile(manifest, normalizedUrl);
        try {
            long time = System.currentTimeMillis();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            SafeBoxApi safeBox = new SafeBox();
            String mimeType = resolveMimeType(filePath);
            // Starts true, so any file that skips the signature check is refused further down.
            // That covers every type outside the four known ones, such as .jpg or .webp.
            boolean isModifyed = true;
            if (isKnownMimeType(mimeType)) {
                String relativePath = resolveRelativePath(manifest, normalizedUrl);
                // Signatures are keyed by the path relative to the package root, for example
                // 'main/js/a.js', not by the full cache path.
                String sign = manifest.getSignByPath(relativePath);
                if(TextUtils.isEmpty(sign)){
                    Log.e("DefaultResourceMatcher",filePath+" not sign");
                    return  null;
                }
                // Verification runs on the file as stored, before any decryption below. Only a
                // passing check clears isModifyed.
                if(safeBox.verify(view.getContext(), FileDigest.digest(filePath),sign)){
                    isModifyed = false;
                }
            }
            File localFile = new File(filePath);
            if (localFile.exists() && !localFile.isDirectory()) {
                Log.i("DefaultResourceMatcher", " getlocalFile local file path:" + localFile.getPath());
                // 本地存在此文件
                // 加个解密逻辑
                FileInputStream cipherInputStream = new FileInputStream(localFile);
                Log.i("DefaultResourceMatcher", "use File cost time " + (System.currentTimeMillis() - time) + "   isModifyed:" + isModifyed);
                if (cipherInputStream != null) {
                    // A failed signature check, or a type that was never checked, ends here with
                    // null.
                    if(isModifyed){//未通过签名校验
                        return response;
                    }
                    CipherInputStream decryptStream;
                    try {
                        if(TextUtils.isEmpty(cachedKey)){
                            // StringCodec.decode turns the sealed constant into bytes.
                            // SafeBox.decrypt unseals them with the view's Context, and the result
                            // becomes the AES key string.
                            cachedKey = new String(safeBox.decrypt(view.getContext(),StringCodec.decode(PhoenixConstants.sealedKey)));
                        }
                        decryptStream = AesCipher.createDecryptStream(cipherInputStream,cachedKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                    // The charset is fixed to utf-8, whatever the MIME type.
                    response = new WebResourceResponse(mimeType, "utf-8", decryptStream);
                    // Response headers can be set only from API 21. The '*' value lets pages of
                    // any origin read the cached resource.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Map<String, String> headers = response.getResponseHeaders();
                        if (headers == null) {
                            headers = new HashMap<>();
                        }
                        headers.put("Access-Control-Allow-Origin", "*");
                        response.setResponseHeaders(headers);
                    }
                    return response;
                }
            } else {
                Log.w("DefaultResourceMatcher", "no file cost time "
                        + (System.currentTimeMillis() - time));
                Log.w("DefaultResourceMatcher", " cann't get local file ");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.w("DefaultResourceMatcher", "cannot get file ");

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w("DefaultResourceMatcher", "get file fail");
        return response;
    }

    /**
     * Uses the same prefix-to-folder mapping as resolveLocalFile but without the cache root,
     * giving the key for signature lookup. It is called only after resolveLocalFile returned a
     * path, so a mapping match exists here.
     */
    private String resolveRelativePath(Manifest manifest, String resUrl) {
        String path = null;
        Pair<String, String> matchedPathPair = matchMapping(resUrl, manifest);
        Log.w("DefaultResourceMatcher", "matchedPathPair:" + matchedPathPair.first);
        if (!TextUtils.isEmpty(matchedPathPair.first)) {
            String localPath = resUrl.replace(UrlParser.scheme(resUrl), "").replace("://", "")
                    .replace(matchedPathPair.first, "");
            String fullPath = null;
            // Every '/' is dropped from the mapping value, so '/main/' becomes 'main'; with
            // '/js/a.js' the result is 'main/js/a.js'.
            String mappingPath = matchedPathPair.second.replaceAll("/", "");
            if (localPath.startsWith("/")) {
                fullPath = mappingPath + localPath;
                Log.w("DefaultResourceMatcher", (new StringBuilder()).append("localPath:").append(fullPath).toString());
                path = fullPath;
            } else {
                // A remainder without a leading slash gets one inserted, so 'js/a.js' also becomes
                // 'main/js/a.js'.
                fullPath = mappingPath + "/" + localPath;
                Log.w("DefaultResourceMatcher", (new StringBuilder()).append("localPath:").append(matchedPathPair.second).append("/").append(localPath).toString());
                path = fullPath;
            }
        }
        return path;
    }

    /**
     * Builds the absolute cache path for resUrl. It returns null when the manifest is null or when
     * no mapping key is a prefix of the URL.
     */
    public static String resolveLocalFile(Manifest manifest, String resUrl) {
        String path = null;
        if (manifest != null) {
            Pair<String, String> matchedPathPair = matchMapping(resUrl, manifest);
            if (matchedPathPair == null) {
                return null;
            }
            Log.w("DefaultResourceMatcher", "matchedPathPair:" + matchedPathPair.first);
            if (!TextUtils.isEmpty(matchedPathPair.first)) {
                String localPath = resUrl.replace(UrlParser.scheme(resUrl), "")
                        .replace("://", "").replace(matchedPathPair.first, "");
                Log.w("DefaultResourceMatcher", (new StringBuilder()).append("localPath:").append(localPath).toString());
                String fullPath = null;
                String mappingPath = matchedPathPair.second.replaceAll("/", "");
                if (localPath.startsWith("/")) {
                    // For example, '<cache>/wapp/release/shop/1.0.2/' + 'main' + '/js/a.js'.
                    fullPath = getManifestRoot(manifest) + mappingPath + localPath;
                    path = fullPath;
                } else {
                    fullPath = getManifestRoot(manifest) + mappingPath + File.separator + localPath;
                    path = fullPath;
                }
            }
        }
        return path;
    }

    /**
     * The package root is '<cache dir>/<name>/<version>/', including the trailing separator; it is
     * null when name or version is empty.
     */
    private static String getManifestRoot(Manifest manifest) {
        String root = null;
        if (manifest != null) {
            String name = manifest.getName();
            String version = manifest.getVersion();
            if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(version))) {
                root = PhoenixEnvironment.getInstance(AppInfo.getApplication()).getCacheDirectory() +
                        File.separator + name + File.separator + version + File.separator;
            }
        }
        return root;
    }

    /**
     * Returns the first mapping key, in the map's iteration order, that is a prefix of the
     * scheme-stripped URL, paired with its folder value. Empty keys are skipped. The result is
     * null when the manifest has no mapping or no key matches.
     */
    private static Pair<String, String> matchMapping(String resourceUrl, Manifest manifest) {
        Pair<String, String> matchedPathPair = null;
        if (manifest.getMapping() != null) {
            for (String path : manifest.getMapping().keySet()) {
                String urlWithOutScheme = UrlUtils.stripScheme(resourceUrl);
                Log.w("DefaultResourceMatcher", "urlWithOutScheme:" + urlWithOutScheme);
                if (!TextUtils.isEmpty(urlWithOutScheme) && !TextUtils.isEmpty(path) && urlWithOutScheme.startsWith(path)) {
                    matchedPathPair = new Pair<>(path, manifest.getMapping().get(path));
                    break;
                }
            }
            return matchedPathPair;
        }
        return null;
    }

}
