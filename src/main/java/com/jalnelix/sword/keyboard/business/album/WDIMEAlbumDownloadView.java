/*
 * Overlay window that asks the user to confirm a batch download of cloud album photos, shows its
 * progress, then shows success or failure before closing itself. onShow reads the photo count and
 * parent id from the Pair and shows the confirm panel. Confirming starts a DownloadTask: it lists
 * the files through the service, hands their URLs to AlbumDownloader and turns each downloader
 * notice into a step for updateState. A final step sets hideDeadline one second ahead and starts
 * hiding, and computeStep holds the hide until then. onHidden cancels the task and resets count to
 * -1.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.album.AlbumDownloader;
import com.jalnelix.sword.common.util.album.BaseAlbumCore;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.ListFileRequest;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.keyboard.business.album.view.AlbumLoadView;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WDIMEAlbumDownloadView extends WDIMEWindow<Pair<Long[], WDIMEAlbumDownloadView.DownloadListener>> {
    private View confirmView;
    private TextView confirmHint;
    private View loadView;
    private TextView progressText;
    private View successView;

    /**
     * -1 means not shown. It is set in onInit and onHidden, raised to at least 0 in onShow, and
     * checked by startDownload.
     */
    private int count;
    private long parentId;

    private DownloadListener listener;
    /**
     * Animation time before which a hide from fully shown is held still; -1 means no hold.
     */
    private long hideDeadline;
    /**
     * The running task. It is kept until onHidden even after it finishes, so confirm cannot start
     * a second one while the window stays up.
     */
    private DownloadTask task;

    public WDIMEAlbumDownloadView(Context context) {
        super(context);
    }

    public WDIMEAlbumDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEAlbumDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        setBackgroundColor(Color.parseColor("#33000000"));
        WDIMEAlbumDownloadView.inflate(getContext(), R.layout.view_album_download, this);
        confirmView = findViewById(R.id.view_album_download_confirm);
        confirmHint = (TextView) findViewById(R.id.view_album_download_confirm_hint);
        loadView = findViewById(R.id.view_album_download_load);
        progressText = ((TextView) findViewById(R.id.view_album_download_load_progress));
        successView = findViewById(R.id.view_album_download_success);

        count = -1;
        hideDeadline = -1;
        ((AlbumLoadView) findViewById(R.id.view_album_download_load_circle)).setCycle(1500);
        // These touch listeners consume touches on the panels so they never reach the tiles
        // under the window; touches beside the panels do.
        confirmView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        successView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        findViewById(R.id.view_album_download_confirm_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        findViewById(R.id.view_album_download_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(Boolean.TRUE);
            }
        });

        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float current, float target) {
                // Only the hide from fully shown (current 1, target 0) is held, by returning a
                // zero step until the deadline passes; any other transition clears the deadline.
                // The step of 100/30000 is smaller than the detail window's 120/30000, so this
                // slide takes 1.2 times as long.
                if (current != 1 || target != 0) {
                    hideDeadline = -1;
                } else if (hideDeadline >= 0 && AnimationUtils.currentAnimationTimeMillis() < hideDeadline) {
                    return 0;
                }
                return 100.0f / 30000;
            }
            @Override
            public void applyValue(View view, float value) {
                // rate eases from 0 at value 0 to 1 at value 1. It fades the dim background's
                // alpha from 0 to 255 and moves the content from one height below into place.
                float rate = (float) (Math.cos((1 + value) * Math.PI) / 2) + 0.5f;
                Drawable background = view.getBackground();
                if (background != null) {
                    background.setAlpha((int)(rate * 255));
                }
                view.scrollTo(0, (int)((rate - 1) * view.getHeight()));
            }
        });
    }

    @Override
    protected void onShow(Pair<Long[], DownloadListener> params) {
        Long countTemp;
        Long parentIdTemp;
        DownloadListener listenerTemp = null;
        if (params != null) {
            // Expects at least two entries: index 0 is the photo count and index 1 the parent id.
            // Null params or null entries keep the values from an earlier show, and a count still
            // at -1 becomes 0.
            countTemp = params.first[0];
            parentIdTemp = params.first[1];
            listenerTemp = params.second;
        } else {
            countTemp = null;
            parentIdTemp = null;
        }
        if (countTemp != null) {
            count = countTemp.intValue();
        }
        if (parentIdTemp != null) {
            parentId = parentIdTemp;
        }
        if (count < 0) {
            count = 0;
        }
        hideDeadline = -1;
        listener = listenerTemp;

        if (confirmView.getVisibility() != View.VISIBLE) {
            confirmView.setVisibility(View.VISIBLE);
        }
        if (loadView.getVisibility() != View.INVISIBLE) {
            loadView.setVisibility(View.INVISIBLE);
        }
        if (successView.getVisibility() != View.INVISIBLE) {
            successView.setVisibility(View.INVISIBLE);
        }

        // The size hint is about one megabyte per three photos and never below 1: 10 photos show
        // 3, and 2 photos show 1.
        confirmHint.setText(String.valueOf("共" + count + "张照片，约" + (count < 3 ? 1 : count / 3) + "M"));

        if (listener != null) {
            listener.onVisibleChanged(true);
        }
    }

    @Override
    protected void onHidden() {
        if (listener != null) {
            listener.onVisibleChanged(false);
        }
        // Cancelling detaches the task from the downloader and drops its view reference, so a late
        // listing reply or change notice no longer reaches this window.
        if (task != null) {
            task.cancel();
            task = null;
        }
        listener = null;
        hideDeadline = -1;
        count = -1;
    }

    private void startDownload() {
        // Blocks double taps on confirm and any start before onShow.
        if (count < 0 || task != null) {
            return;
        }

        // Switches to the loading panel at 0% before the request goes out.
        updateState(0, 0);
        task = new DownloadTask(this);
        task.startListing(count, parentId);
    }

    /**
     * Step -1 shows the load panel with a failure text, 0 shows progress (0.456 shows 45%), and 1
     * shows the success panel. Any step other than 0 is final: it starts the hide with a
     * one-second hold, so the result stays on screen for about that long.
     */
    private void updateState(int step, float progress) {
        switch (step) {
            case -1: //fail
                if (confirmView.getVisibility() != View.INVISIBLE) {
                    confirmView.setVisibility(View.INVISIBLE);
                }
                if (loadView.getVisibility() != View.VISIBLE) {
                    loadView.setVisibility(View.VISIBLE);
                }
                if (successView.getVisibility() != View.INVISIBLE) {
                    successView.setVisibility(View.INVISIBLE);
                }
                progressText.setText("下载失败");
                break;
            case 0: //loading
                if (confirmView.getVisibility() != View.INVISIBLE) {
                    confirmView.setVisibility(View.INVISIBLE);
                }
                if (loadView.getVisibility() != View.VISIBLE) {
                    loadView.setVisibility(View.VISIBLE);
                }
                if (successView.getVisibility() != View.INVISIBLE) {
                    successView.setVisibility(View.INVISIBLE);
                }
                progressText.setText("下载中…" + String.valueOf((int)(progress * 100)) + "%");
                break;
            case 1: //success
                if (confirmView.getVisibility() != View.INVISIBLE) {
                    confirmView.setVisibility(View.INVISIBLE);
                }
                if (loadView.getVisibility() != View.INVISIBLE) {
                    loadView.setVisibility(View.INVISIBLE);
                }
                if (successView.getVisibility() != View.VISIBLE) {
                    successView.setVisibility(View.VISIBLE);
                }
                break;
        }
        if (step != 0) {
            hideDeadline = AnimationUtils.currentAnimationTimeMillis() + 1000;
            hide(Boolean.TRUE);
        }
    }

    public interface DownloadListener {
        void onVisibleChanged(boolean visible);
    }

    /**
     * Holds the view weakly, so a pending request or download does not keep a closed window alive.
     * viewRef becomes null once cancel runs.
     */
    private static class DownloadTask implements BaseAlbumCore.AlbumListener {
        private WeakReference<WDIMEAlbumDownloadView> viewRef;
        private ArrayList<String> pendingPaths;

        public DownloadTask(WDIMEAlbumDownloadView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Requests one page holding count items under parentId. A reply with no non-empty content
         * URL is treated as a failure.
         */
        public void startListing(int count, long parentId) {
            ListFileRequest request = new ListFileRequest();
            request.page = 1;
            request.pageSize = count;
            request.parentId = parentId;
            VapCore.getInstance().createService(SwordVapApi.class).listFiles(request, new VapCallback<ListFileResponse>() {
                @Override
                public void onSuccess(ListFileResponse response) {
                    ArrayList<String> paths = new ArrayList<>();
                    if (response != null && response.data != null) {
                        for (ListFileResponse.FileItem item : response.data) {
                            if (item != null && item.content != null && !item.content.equals("")) {
                                paths.add(item.content);
                            }
                        }
                    }
                    if (paths.size() > 0) {
                        cacheAndRegister(paths);
                    } else {
                        reportFailure();
                    }
                }

                @Override
                public void onFailure(Status status, VapError error) {
                    reportFailure();
                }

                // The listener is added before enqueue, so change notifications caused by that
                // call are observed.
                private void cacheAndRegister(ArrayList<String> paths) {
                    // A task cancelled while the request was pending enqueues nothing.
                    if (viewRef == null) {
                        return;
                    }
                    pendingPaths = paths;
                    AlbumDownloader.getInstance().addListener(DownloadTask.this);
                    AlbumDownloader.getInstance().enqueue(pendingPaths);
                }

                private void reportFailure() {
                    notifyView(-1, 0);
                }
            });
        }

        public void cancel() {
            viewRef = null;
            AlbumDownloader.getInstance().removeListener(this);
        }

        /**
         * A null or cleared view reference drops the update. Any final step (not 0) also cancels
         * the task, so later downloader notices are ignored.
         */
        private void notifyView(int step, float progress) {
            if (viewRef != null) {
                WDIMEAlbumDownloadView view = viewRef.get();
                if (view != null) {
                    view.updateState(step, progress);
                }
            }
            if (step != 0) {
                cancel();
            }
        }

        @Override
        public void onChanged() {
            // Recounts every pending path on each notice. Status 4 counts as downloaded, 1 and 2
            // as neither done nor failed, and any other status, a missing cloud entry or a null
            // path as an error. Example: 5 paths with 3 done and 2 pending report 0.6.
            int downloaded = 0;
            int errored = 0;
            int total = pendingPaths.size();
            for (String path : pendingPaths) {
                if (path == null) {
                    ++errored;
                    continue;
                }
                BaseAlbumCore.Cloud cloud = AlbumDownloader.getInstance().getCloud(path);
                if (cloud == null) {
                    ++errored;
                } else {
                    switch (cloud.status) {
                        case 1:
                            break;
                        case 2:
                            break;
                        case 4:
                            ++downloaded;
                            break;
                        default:
                            ++errored;
                            break;
                    }
                }
            }
            // Success needs every path downloaded. A single error makes the whole batch fail once
            // no path is still pending; for example, 4 done and 1 error finish as a failure.
            if (downloaded + errored >= total) {
                if (errored == 0) {
                    notifyView(1, 1);
                } else {
                    notifyView(-1, 0);
                }
            } else {
                notifyView(0, ((float)downloaded) / total);
            }
        }
        /**
         * Treated like a change, so the current state is reported either way.
         */
        @Override
        public void onUnchanged() {
            onChanged();
        }
    }
}
