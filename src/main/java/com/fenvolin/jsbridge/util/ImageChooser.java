/*
 * Launches a multi-select image chooser configured from JSON, either as a grid activity or through
 * the picker's own entry point. start stores the callback, then parseOptions resets every static
 * field and the shared picker selection before reading "count" and "type", so each call begins
 * clean. At most one of gridMode and pickerMode ends up true. On an invalid type neither is set,
 * the callback gets code 100, and nothing is launched. The chosen screen is started for a result,
 * so the host activity receives the picked images under request code 1000 or 1001.
 */
package com.fenvolin.jsbridge.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

import com.fenvolin.AppInfo;
import com.fenvolin.jsbridge.R;
import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.loader.WdImageLoader;
import com.jalnelix.imagechooser.imageChooser.ui.ImageGridActivity;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.UploadClient;
import com.qualator.upload.model.UploadResult;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * "type": 0 opens the image grid, 1 opens the picker; any other value reports code 100.
 * "count": the number of images that may be chosen.
 */
public class ImageChooser {

    private static int maxCount = 0;
    private static int chooseType = -1;
    private static boolean gridMode = false;
    private static boolean pickerMode = false;
    private static final int REQUEST_TYPE_PICKER = 1000;
    private static final int REQUEST_TYPE_GRID = 1001;
    /**
     * Set on every start before parsing, because parseOptions uses it to report an invalid type.
     */
    public static ImageChooserCallback callback;

    public static void start(Context context, JSONObject params, ImageChooserCallback callback) {
        ImageChooser.callback = callback;
        parseOptions(params);
        ImagePicker picker = ImagePicker.getInstance();
        picker.setThemeColor(R.color.jsbridge_capture_scan_laser);
        picker.setImageLoader(new WdImageLoader());
        picker.setMultiMode(true);
        // A missing "count" leaves 0 here, and it is passed to the picker unchanged.
        picker.setSelectLimit(maxCount);
        if (gridMode) {
            launchGrid(context);
        } else if (pickerMode) {
            launchPicker(context);
        }
    }

    private static void launchPicker(Context context) {
        ImagePicker chooser = ImagePicker.getInstance();
        // Only an Activity, or a MutableContextWrapper whose base context is an Activity, can
        // start the picker. Any other context launches nothing and reports nothing.
        if (context instanceof Activity) {
            chooser.startPicker((Activity) context, REQUEST_TYPE_PICKER);
        } else if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                chooser.startPicker((Activity) context, REQUEST_TYPE_PICKER);
            }
        }
    }

    private static void launchGrid(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ImageGridActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_TYPE_GRID);
        } else if (context instanceof MutableContextWrapper) {
            // Unwraps one level only; a wrapper around another wrapper is not followed.
            context = ((MutableContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_TYPE_GRID);
            }
        }
    }

    private static void parseOptions(JSONObject data) {
        reset();
        // optInt returns 0 for a missing or non-numeric "count", and "type" falls back to -1,
        // which counts as invalid.
        maxCount = data.optInt("count");
        chooseType = data.optInt("type", -1);

        if (chooseType == 0 || chooseType == 1) {
            if (maxCount == 0) {
            }
            if (chooseType == 0) {
                gridMode = true;
            } else {
                pickerMode = true;
            }
        } else {
            // Example: type 2 gives onResult(100, null, false); start still configures the picker
            // but launches neither screen.
            if (callback != null) {
                callback.onResult(100, null, false);
            }
            return;
        }
    }

    public static void uploadFile(String file, UploadCallback<UploadResult> result) {
        UploadClient.getInstance(AppInfo.getApplication()).upload(new File(file), result);
    }

    private static void reset() {
        maxCount = 0;
        chooseType = -1;
        gridMode = false;
        pickerMode = false;
        // Clears the singleton picker's selection so images picked in an earlier session do not
        // carry over.
        ImagePicker.getInstance().clearSelection(true);
    }

    public interface ImageChooserCallback {
        /**
         * @param code 100 when the requested type is invalid
         */
        void onResult(int code, List<String> list, boolean isCancel);
    }

}
