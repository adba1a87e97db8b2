/*
 * A single shared instance holding mutable bridge settings that callers fill and read through the
 * returned maps and getters. The maps are returned live, not copied, so entries added through
 * getHandlerClasses or getBizNames are seen by every reader.
 */
package com.fenvolin.jsbridge;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge's settings: the handler classes pages can call by name (public static methods taking
 * WebView, JSONObject, JsCallback), the app's names in the user agent, the camera and gallery the
 * file chooser opens.
 */
public class JsBridgeManager {

    private static final JsBridgeManager INSTANCE = new JsBridgeManager();

    private final Map<String, Class> handlerClasses = new HashMap<>();
    private final Map<String, String> bizNames = new HashMap<>();
    private String appId;
    private boolean urlCheckEnabled = true;
    private CameraCallback cameraCallback;
    private GalleryCallback galleryCallback;

    public static JsBridgeManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Class> getHandlerClasses() {
        return handlerClasses;
    }

    /** Package name to the business name shown in the user agent. */
    public Map<String, String> getBizNames() {
        return bizNames;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isUrlCheckEnabled() {
        return urlCheckEnabled;
    }

    public CameraCallback getCameraCallback() {
        return cameraCallback;
    }

    public GalleryCallback getGalleryCallback() {
        return galleryCallback;
    }

    /**
     * Called to start a camera capture that writes to output; requestCode identifies the result
     * when it returns to the activity.
     */
    public interface CameraCallback {
        void openCamera(Activity activity, Uri output, int requestCode);
    }

    /**
     * Called to open a picker; requestCode identifies the result when it returns to the activity.
     */
    public interface GalleryCallback {
        void openGallery(Activity activity, int requestCode);
    }
}
