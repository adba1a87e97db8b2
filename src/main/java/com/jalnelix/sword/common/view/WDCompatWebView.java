/*
 * Shows a thin horizontal progress bar across the top of a web view and drives it from page-load
 * progress; showProgress resets the bar to zero and shows it, and setProgress advances it and
 * hides it at 100 or more.
 */
package com.jalnelix.sword.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.fenvolin.jsbridge.view.WDWebView;
import com.jalnelix.sword.R;

/**
 * 加载进度条WebView
 */
public class WDCompatWebView extends WDWebView {
    /**
     * Child view added to this web view itself, created in every constructor, so it is never null
     * after construction.
     */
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
     * The AbsoluteLayout parameters give the bar the full width and a height of 6 pixels, pinned
     * at x 0 and y 0.
     */
    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) 6, 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.ime_webview_progress_bar_states);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(0);
    }

    /**
     * Values of 100 or more hide the bar; lower values show it again if it was gone, so a value of
     * 40 after a finished load makes it visible at 40.
     */
    public void setProgress(int progress) {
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
