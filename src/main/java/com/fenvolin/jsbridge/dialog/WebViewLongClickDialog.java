/*
 * Shows a centered dialog listing action labels for a web view long press, and hands the tapped
 * label to a subclass through onItemSelected before closing. The constructor fills the label list,
 * inflates the layout and binds the list to an adapter backed by that same list. loadImageAndScan
 * can later fetch an image and decode it with QrScanner. On success it appends a QR action and
 * keeps the decoded text for getQrText.
 */
package com.fenvolin.jsbridge.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.zxing.Result;
import com.fenvolin.jsbridge.R;
import com.fenvolin.jsbridge.util.QrScanner;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.FrescoFetcher;
import com.qualator.wdimage.imagelib.listener.callback.FetchCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class WebViewLongClickDialog extends Dialog {

    private static String[] defaultItems = new String[]{"分享给朋友", "保存到手机"};
    private static List<String> defaultItemList = Arrays.asList(defaultItems);
    private ArrayAdapter<String> adapter;
    private Context context;
    private List<String> items = new ArrayList<>();
    private String qrText = "";

    public WebViewLongClickDialog(Context context, List<String> items) {
        super(context, R.style.WDWebviewLongClickDialog);
        this.context = context;
        // A null or empty list falls back to the two default labels. They are copied into the
        // mutable items list because the Arrays.asList view is fixed-size, and addQrItem must be
        // able to append.
        if (items == null || items.size() == 0) {
            this.items.addAll(defaultItemList);
        } else {
            this.items.addAll(items);
        }
        // The layout must be set before setupWindow, because setupList looks up the action list
        // inside the decor view.
        setContentView(R.layout.dialog_webview_longclick);
        setupWindow();
    }

    public void setupWindow() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setupList();

        if (!(context instanceof Activity)) {
            /**大部分对话框因为显示不在Activity中,所以必须要改变它的Type*/
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

    }

    public void setupList() {
        // The adapter is backed by items itself, so addQrItem only has to append to that list and
        // notify for the new row to appear.
        adapter = new ArrayAdapter<>(context, R.layout.dialog_webview_longclick_item, items);
        ListView listView = (ListView) getWindow().getDecorView().findViewById(R.id.action_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label text, not the position, is passed on, so subclasses tell actions apart
                // by comparing strings.
                onItemSelected(adapter.getItem(position));
                dismiss();
            }
        });
    }

    /**
     * Failure and cancel are only logged, and a bitmap with no decodable code leaves the list
     * unchanged.
     */
    public void loadImageAndScan(String imgUrl) {
        FetchCallback fetchCallback = new FetchCallback() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Result result = QrScanner.decodeQrCode(bitmap);
                    if (result != null) {
                        addQrItem(result.getText());
                    }
                }
            }

            @Override
            public void onFailure(String url) {
                Log.e("WDWebViewLongClickDialo", "onFetchFailed: " + url);
            }

            @Override
            public void onCancel(String url) {
                Log.e("WDWebViewLongClickDialo", "onCanceled: " + url);
            }
        };
        FetchRequestBuilder.forUri(Uri.parse(imgUrl))
                .setCallback(fetchCallback)
                .setFetcher(new FrescoFetcher())
                .build()
                .start();
    }

    /**
     * Each successful decode appends one more QR label.
     */
    private void addQrItem(String qrText) {
        this.qrText = qrText;
        items.add("识别二维码");
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns an empty string until a decode has succeeded.
     */
    public String getQrText() {
        return qrText;
    }

    public abstract void onItemSelected(String actionTitle);

}
