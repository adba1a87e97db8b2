/*
 * Activity base class that reads a URL from the intent's data, both at creation and on each new
 * intent. It exposes the URL's query and fragment parameters and its fragment path to subclasses.
 * A non-empty spm parameter is also copied into the activity's intent as an extra.
 */
package com.fenvolin.compat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.fenvolin.url.UrlUtils;

public class UrlBaseActivity extends BaseActivity {
    protected ArrayMap<String, String> params;
    protected String fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * With no URL in the intent, params and fragment keep the values from an earlier intent, or
     * stay null on first creation.
     */
    protected void handleIntent(Intent intent){
        String url = getUrlFromIntent(intent);
        if (!TextUtils.isEmpty(url)) {
            params= UrlUtils.getQueryParams(url);
            fragment = UrlUtils.getFragmentPath(url);
            copySpmToIntent();
        }
    }

    /**
     * Writes into getIntent(), the intent the activity holds, not the intent passed to
     * handleIntent.
     */
    private void copySpmToIntent() {
        if (params != null && params.containsKey("spm")) {
            try {
                String spm = params.get("spm");
                if (!TextUtils.isEmpty(spm)) {
                    Intent intent=getIntent();
                    if(intent!=null) {
                        intent.putExtra("spm",spm);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The URL is the intent's data Uri as a string; a null intent or missing data gives null.
     */
    protected String getUrlFromIntent(Intent intent) {
        String url = null;
        if(intent!=null){
            Uri data = intent.getData();
            if (data != null) {
                url = data.toString();
            }
        }
        return url;
    }
}
