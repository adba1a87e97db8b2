/*
 * Abstract keyboard layout for the cloud album that refreshes when album data changes and opens
 * overlay windows for detail, share, download, loading, error, empty, login and guide. Each
 * overlay goes through BaseWindow.showWindow or dismissWindow at a caller-given priority. onInit
 * puts the layout in the static LayoutRegistry and adds it as an AlbumDownloader listener. Both
 * downloader callbacks call refreshContent. LayoutRegistry.notifyAlbumsChanged calls
 * onAlbumsUpdated on every live layout. Subclasses supply those two hooks and handle the listener
 * callbacks of the windows.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.view.Gravity;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.album.AlbumDownloader;
import com.jalnelix.sword.common.util.album.BaseAlbumCore;
import com.jalnelix.sword.keyboard.util.ActionThrottle;
import com.jalnelix.sword.keyboard.util.GuidePreferences;
import com.jalnelix.sword.keyboard.view.WDIMEGuideView;
import com.jalnelix.sword.keyboard.view.WDIMELoginView;
import com.jalnelix.sword.keyboard.view.frame.layout.WDIMELayout;
import com.jalnelix.sword.keyboard.view.frame.window.BaseWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//监听图库数据变化的Layout
public abstract class AlbumLayout extends WDIMELayout implements BaseAlbumCore.AlbumListener, WDIMEAlbumDownloadView.DownloadListener, WDIMEAlbumEmptyView.EmptyListener, WDIMEAlbumErrorView.RetryListener  {

    /**
     * Created in onInit, so it is null until the layout is first created.
     */
    protected ActionThrottle albumHelper;

    public AlbumLayout(Context context) {
        super(context);
    }

    /**
     * Registers weakly for album-change broadcasts and strongly with the downloader. Only the
     * downloader listener is undone in onDestroy. The registry entry goes away once the layout is
     * collected.
     */
    @Override
    public void onInit() {
        super.onInit();
        albumHelper = new ActionThrottle();
        LayoutRegistry.register(this);
        AlbumDownloader.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumDownloader.getInstance().removeListener(this);
    }

    /**
     * Both downloader callbacks route to refreshContent, so a subclass reloads its content whether
     * or not the downloader reports a change.
     */
    @Override
    public void onChanged() {
        refreshContent();
    }

    @Override
    public void onUnchanged() {
        refreshContent();
    }

    /**
     * Static list shared by all layouts. Cleared entries are pruned lazily, on each register and
     * each notify, not when a layout is destroyed.
     */
    public static class LayoutRegistry {
        private static ArrayList<WeakReference<AlbumLayout>> layouts = new ArrayList<>();

        /**
         * Prunes cleared references and calls onAlbumsUpdated on each live layout. Only after that
         * does it ask the downloader to delete the removed files. A null or empty removals list
         * skips the deletion.
         */
        public static void notifyAlbumsChanged(ArrayList<String> removals) {
            pruneLayouts();
            for (WeakReference<AlbumLayout> item : layouts) {
                if (item != null) {
                    AlbumLayout layout = item.get();
                    if (layout != null) {
                        layout.onAlbumsUpdated();
                    }
                }
            }
            if (removals != null && removals.size() != 0) {
                AlbumDownloader.getInstance().deleteFiles(removals);
            }
        }

        private static void register(AlbumLayout layout) {
            pruneLayouts();
            layouts.add(new WeakReference<>(layout));
        }

        /**
         * Walks from the end, so removing an entry does not shift the indices still to be visited.
         */
        private static void pruneLayouts() {
            for (int index = layouts.size() - 1; index >= 0 ; index--) {
                WeakReference<AlbumLayout> item = layouts.get(index);
                if (item == null || item.get() == null) {
                    layouts.remove(index);
                }
            }
        }
    }

    /**
     * A null URL dismisses the detail window at the same priority instead of showing it. The
     * share, download, loading, error, empty, login and guide helpers below follow the same
     * show-or-dismiss pattern.
     */
    protected void showDetail(String imageUrl, int priority) {
        if (imageUrl != null) {
            BaseWindow.showWindow(this, WDIMEAlbumDetailView.class, priority, imageUrl);
        } else {
            BaseWindow.dismissWindow(this, WDIMEAlbumDetailView.class, priority);
        }
    }

    protected void showShare(String imageUrl, int priority) {
        if (imageUrl != null) {
            BaseWindow.showWindow(this, WDIMEAlbumShareView.class, priority, imageUrl);
        } else {
            BaseWindow.dismissWindow(this, WDIMEAlbumShareView.class, priority);
        }
    }

    /**
     * Returns true only the first time it is asked for a given user and parent id. It returns
     * false for a zero or negative count, a null or empty user id, a set per-user key made of
     * "user " plus the id, or an already written per-parent key. Example: user 7 and parent 42
     * write user_7_42, so the next call for that pair returns false.
     */
    protected boolean markDownloadOnce(int totalCount, long parentId) {
        if (totalCount <= 0) {
            return false;
        }
        String userId = getUserId();
        if (userId == null || userId.equals("")) {
            return false;
        }

        SharedPreferences preferences = getContext().getSharedPreferences("ALBUM_DOWNLOAD", Context.MODE_PRIVATE);
        if (preferences.getBoolean("user " + userId, false)) {
            return false;
        }

        if (preferences.getBoolean("user_" + userId + "_" + parentId, false)) {
            return false;
        }

        preferences.edit().putBoolean("user_" + userId + "_" + parentId, true).apply();
        return true;
    }

    /**
     * params goes unchanged to the download window, which reads params[0] as the photo count and
     * params[1] as the parent id. This layout is passed along as the window's DownloadListener.
     */
    protected void showDownload(Long[] params, int priority) {
        if (params != null) {
            BaseWindow.showWindow(this, WDIMEAlbumDownloadView.class, priority, new Pair<>(params, this));
        } else {
            BaseWindow.dismissWindow(this, WDIMEAlbumDownloadView.class, priority);
        }
    }

    protected void showLoading(boolean visible, int priority) {
        if (visible) {
            BaseWindow.showWindow(this, WDIMEAlbumLoadingView.class, priority, "");
        } else {
            BaseWindow.dismissWindow(this, WDIMEAlbumLoadingView.class, priority);
        }
    }

    /**
     * The error window gets this layout as its RetryListener, and showEmpty below passes it as the
     * EmptyListener in the same way.
     */
    protected void showError(boolean visible, int priority) {
        if (visible) {
            BaseWindow.showWindow(this, WDIMEAlbumErrorView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMEAlbumErrorView.class, priority);
        }
    }

    protected void showEmpty(boolean visible, int priority) {
        if (visible) {
            BaseWindow.showWindow(this, WDIMEAlbumEmptyView.class, priority, this);
        } else {
            BaseWindow.dismissWindow(this, WDIMEAlbumEmptyView.class, priority);
        }
    }

    protected void showLogin(boolean visible, int priority) {
        if (visible) {
            BaseWindow.showWindow(this, WDIMELoginView.class, priority, "暂未登录，无法查看云相册");
        } else {
            BaseWindow.dismissWindow(this, WDIMELoginView.class, priority);
        }
    }

    /**
     * Not read-only: a true result also records the guide as shown, so call it only when the guide
     * is about to be displayed.
     */
    protected boolean canShowAlbumGuide() {
        if (GuidePreferences.shouldShowAlbumGuide(getContext())) {
            GuidePreferences.markAlbumGuideShown(getContext());
            return true;
        }
        return false;
    }

    protected void showGuide(boolean visible, int priority) {
        if (visible) {
            BaseWindow.showWindow(this, WDIMEGuideView.class, priority, new Pair<>(new Pair<Boolean, Integer>(true, R.drawable.userguide_album_mask), Gravity.CENTER));
        } else {
            BaseWindow.dismissWindow(this, WDIMEGuideView.class, priority);
        }
    }

    /**
     * 图库数据变化时需要执行的操作
     */
    protected abstract void onAlbumsUpdated();

    /**
     * 载入远程数据或刷新画面内容
     */
    protected abstract void refreshContent();
}
