/*
 * Shows one album image with a mask over it that follows the image's state in AlbumDownloader, and
 * turns taps into downloader actions or listener callbacks. setImageUrl loads the picture, then
 * updateStatus reads the Cloud record for the URL, caches its status and path, and passes the
 * status to AlbumMaskView. onClick and onLongClick act on that cached status, so it is only as
 * fresh as the last updateStatus, which runs on URL change, on attach and from refreshAll. The
 * static maskVisible flag is shared by every instance.
 */
package com.jalnelix.sword.keyboard.business.album.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jalnelix.sword.common.util.album.AlbumDownloader;
import com.jalnelix.sword.common.util.album.BaseAlbumCore;
import com.jalnelix.sword.common.view.WDIMEImageView;

import java.util.LinkedList;
import java.util.Queue;

public class AlbumImageView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private WDIMEImageView imageView;
    private AlbumMaskView maskView;
    private MultipleClickListener clickListener;

    /**
     * setImageUrl turns null into an empty string; both null and empty mean there is no image.
     */
    private String imageUrl;

    /**
     * Status from the last updateStatus, or -1 when there is no URL; the mask and onClick both
     * switch on it.
     */
    private int cloudStatus;
    private String localPath;
    public static boolean maskVisible = true;

    /**
     * The image is added before the mask, so the FrameLayout draws the mask on top; the grey
     * background shows until the picture loads.
     */
    private void initViews() {
        imageView = new WDIMEImageView(getContext());
        imageView.setBackgroundColor(Color.parseColor("#999999"));
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        imageView.getHierarchy().setFadeDuration(60);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(imageView);

        maskView = new AlbumMaskView(getContext());
        maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(maskView);

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setImageUrl(String url) {
        imageUrl = url == null ? "" : url;
        imageView.loadImage(imageUrl);
        updateStatus(false);
    }

    /**
     * maskVisible is applied as all-or-nothing alpha on each call, so a change to the static flag
     * shows on a view only when that view next refreshes. With no URL, -1 matches no case in
     * AlbumMaskView.updateState, so every mask part is hidden.
     */
    private void updateStatus(boolean animation) {
        maskView.setAlpha(maskVisible ? 1 : 0);

        if (imageUrl != null && !imageUrl.equals("")) {
            BaseAlbumCore.Cloud cloud = AlbumDownloader.getInstance().getCloud(imageUrl);
            cloudStatus = cloud.status;
            // only status 4 carries a usable local path
            localPath = cloudStatus == 4 ? cloud.path : null;
        } else {
            cloudStatus = -1;
            localPath = null;
        }

        maskView.updateState(animation, cloudStatus);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reads the downloader on attach, without animation, so a view whose status changed
        // while detached shows the current mask.
        updateStatus(false);
    }

    public AlbumImageView(Context context) {
        super(context);
        initViews();
    }

    public AlbumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AlbumImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (imageUrl != null && !imageUrl.equals("")) {
            // Status 0 adds the URL, 1 removes it, 3 retries it and 4 hands the URL and local path
            // to the listener; 2, -1 and any other value do nothing.
            switch (cloudStatus) {
                case 0:
                    AlbumDownloader.getInstance().addUrl(imageUrl);
                    break;
                case 1:
                    AlbumDownloader.getInstance().removeUrl(imageUrl);
                    break;
                case 3:
                    AlbumDownloader.getInstance().retryUrl(imageUrl);
                    break;
                case 4:
                    if (clickListener != null) {
                        clickListener.onItemClick(imageUrl, localPath);
                    }
                    break;
            }
        }

    }

    @Override
    public boolean onLongClick(View view) {
        if (imageUrl != null && !imageUrl.equals("") && clickListener != null) {
            clickListener.onItemLongClick(imageUrl, localPath);
        }
        // Returns true in every case, so the long press is always consumed, even with no URL or no
        // listener.
        return true;
    }

    public void setOnMultipleClickListener(MultipleClickListener listener) {
        this.clickListener = listener;
    }

    public interface MultipleClickListener {
        void onItemClick(String url, String localPath);

        void onItemLongClick(String url, String localPath);
    }

    /**
     * Walks the whole tree breadth-first from rootView, root included, and refreshes each
     * AlbumImageView with animation.
     */
    public static void refreshAll(View rootView) {
        Queue<View> queue = new LinkedList<View>();
        queue.add(rootView);
        while (queue.size() > 0) {
            View view = queue.remove();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    if (child != null) {
                        queue.add(child);
                    }
                }
            }
            if (view instanceof AlbumImageView) {
                ((AlbumImageView) view).updateStatus(true);
            }
        }
    }


}
