package com.jalnelix.sword.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.fenvolin.jsbridge.view.WDWebView;

/**
 * 顶部带加载进度条的 WebView
 */
public class WDCompatWebView extends WDWebView {
    private ProgressBar progressBar;

    public WDCompatWebView(Context context) {
        super(context);
        initProgressBar(context);
    }

    public WDCompatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar(context);
    }

    public WDCompatWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProgressBar(context);
    }

    /**
     * The bar is pinned at x=0, y=0, spans the full width and is 6 pixels tall.
     */
    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressBar);
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(0);
    }

    /**
     * 100 or more hides the bar; a lower value shows it again if it was hidden.
     */
    public void updateProgress(int progress) {
        if (progress >= 100) {
            progressBar.setVisibility(GONE);
        } else {
            if (progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }
}
