/*
 * Runs a one-shot scan round trip. startScan stores the callback and the needResult flag in static
 * fields, registers a receiver for the "finished" broadcast and opens CaptureActivity. When that
 * broadcast arrives, the receiver unregisters itself, optionally navigates to the scanned text and
 * passes it to the callback. Because this state is static, a new scan replaces the previous
 * callback and registration. decodeQrCode is a separate synchronous helper.
 */
package com.fenvolin.jsbridge.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.fenvolin.jsbridge.zxing.activity.CaptureActivity;
import com.fenvolin.nav.Nav;

import org.json.JSONObject;

public class QrScanner {

    private static ResultReceiver resultReceiver = new ResultReceiver();
    private static boolean needResult;
    private static ScanCallback callback;
    private static Context registeredContext;

    public static void startScan(final Context context, JSONObject params, ScanCallback callback) {
        QrScanner.callback = callback;
        // optInt yields 0 for a missing key, so navigation happens only when needResult is exactly
        // 1.
        needResult = params.optInt("needResult") == 1;

        FastOrderStore.init(context.getApplicationContext());
        registerResultReceiver(context);
        Intent intent = new Intent(context, CaptureActivity.class);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void registerResultReceiver(Context context) {
        unregisterResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("finished");
        // From Android 13, receivers registered at runtime must state whether they are exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, filter);
        }
        registeredContext = context;
    }

    private static void unregisterResultReceiver() {
        if (registeredContext != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. The field is cleared either way, so later calls do nothing.
                registeredContext.unregisterReceiver(resultReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            registeredContext = null;
        }
    }

    public static Result decodeQrCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Pixels are read row by row with a stride equal to the width, so a 200x100 bitmap fills a
        // 20000-entry array.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = null;
        // With no hints, MultiFormatReader tries several barcode formats. When nothing is found,
        // null is returned.
        MultiFormatReader reader = new MultiFormatReader();
        try {
            result = reader.decode(binaryBitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class ResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finished")) {
                unregisterResultReceiver();
                String result = intent.getStringExtra("result");

                if (needResult) {
                    Nav.from(context).toUri(result);
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }
    }

    public interface ScanCallback {
        void onResult(String result);
    }

}
