/*
 * Keyboard album panel: a row of album tabs above a two-row horizontal grid of images, with
 * overlays switched through numbered show calls from AlbumLayout. loader.refresh() fetches the
 * album list, fills the tab adapter, selects the first album and clears the grid before a paged
 * reload. Picking a tab re-keys the cache to that album and reloads it. Page requests read
 * currentAlbumId, which refresh and tab selection keep in step with the selected tab. Login
 * changes, cleared data, album updates and retry all lead back to refresh.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.refresh.PagedLoader;
import com.jalnelix.refresh.RefreshView;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.ListFileRequest;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.keyboard.business.album.view.AlbumImageView;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.share.PictureHandler;
import com.jalnelix.sword.keyboard.util.share.ShareHandlers;
import com.jalnelix.uikit.predraw.RecyclerDiffHelper;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WDIMEAlbumView extends AlbumLayout {

    private SwordVapApi apiService;

    private WDIMEAlbumAdapter albumAdapter;

    private RefreshView refreshView;

    private RecyclerView albumRecycler;
    private RecyclerView tabRecycler;

    private AlbumTabAdapter tabAdapter;

    private AlbumFileLoader loader;

    private long currentAlbumId;
    private String currentAlbumTitle;
    private LinearLayout addAlbumButton;

    public WDIMEAlbumView(Context context) {
        super(context);
        apiService = VapCore.getInstance().createService(SwordVapApi.class);
    }

    @Override
    public void onInit() {
        // bindViews must run first, because setupViews and the loader use refreshView and
        // albumRecycler. setupListeners then needs both adapters and the loader that setupViews
        // creates.
        super.onInit();
        bindViews();
        setupViews();
        setupListeners();
    }

    private void bindViews() {
        inflate(this.getContext(), R.layout.view_album, this);
        refreshView = (RefreshView) findViewById(R.id.ime_album_refresh);
        albumRecycler = (RecyclerView) findViewById(R.id.ime_album_rv);
        tabRecycler = (RecyclerView)  findViewById(R.id.rec_album_tab);
        addAlbumButton = (LinearLayout) findViewById(R.id.llayout_album_tab_add);
    }

    private void setupViews() {
        refreshView.setTargetPosition(6);
        // Without an item animator, diff updates reach the grid with no animation.
        albumRecycler.setItemAnimator(null);
        // Two rows, scrolling sideways.
        albumRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false));
        albumAdapter = new WDIMEAlbumAdapter();
        albumRecycler.setAdapter(albumAdapter);

        // The loader is created only after albumAdapter is set on albumRecycler. Its diff helper
        // captures both when the field is initialised, and its constructor takes the adapter's
        // item list and refreshView.
        loader = new AlbumFileLoader();

        tabAdapter = new AlbumTabAdapter();
        tabRecycler.setAdapter(tabAdapter);
        tabRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void setupListeners() {

        albumAdapter.setListener(new WDIMEAlbumAdapter.ItemListener() {
            @Override
            public void onAddClick() {
                openAlbumList();
                AnalyticsManager.trackClick("photo_add");

            }

            @Override
            public void onImageClick(String url, String absPath) {
                // A null or empty local path skips opening, but the tap is still tracked.
                if (absPath != null && !absPath.equals("")) {
                    openPicture(absPath);
                }
                AnalyticsManager.trackClick("photo_tap");
            }

            @Override
            public void onImageLongClick(String url, String absPath) {
                if (absPath != null && !absPath.equals("")) {
                    previewPicture(absPath);
                }
            }
        });

        tabAdapter.setOnTabSelectedListener(new AlbumTabAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(ListFileResponse.FileItem item) {
                // The id and title are stored before loading, so requestPage and openAlbumList
                // work on the tapped album.
                currentAlbumId = item.id;
                currentAlbumTitle = item.title;
                loader.loadAlbum(item.id);
            }
        });

        addAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyAction();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Share and guide overlays are cleared before the base class tears the panel down.
        showShare(null, 2);
        showGuide(false, 8);
        super.onDestroy();
    }


    @Override
    protected void onLoginChanged(boolean login) {
        super.onLoginChanged(login);
        // Each change of the signed-in user resets every overlay; the numbers passed with each show
        // call stay the same per overlay type throughout this class.
        showDetail(null, 1);
        showShare(null, 2);
        showDownload((Long[]) null, 3);
        // The login overlay is requested when signed out and cleared when signed in.
        showLogin(!login, 7);
        // Error and loading are cleared here. When signed in, loader.refresh() below turns loading
        // back on.
        showError(false, 6);
        showLoading(false, 5);
        if (login) {
            if (canShowAlbumGuide()) {
                showGuide(true, 8);
            }
            // Signing in always reloads the albums, whether or not the guide check passed.
            loader.refresh();
        }
    }

    @Override
    protected void onClearData() {
        super.onClearData();
        // Reloads the album list after the base class has cleared its data.
        loader.refresh();
    }

    @Override
    protected void refreshContent() {
        AlbumImageView.refreshAll(this);
    }

    @Override
    protected void onAlbumsUpdated() {
        // The reload is skipped when getUserId returns an empty string.
        if (!"".equals(getUserId())) loader.refresh();
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        // The mask is shown while the panel is hidden. Images are redrawn only when the flag
        // actually flips: for example, visible=true with the mask currently on sets it off and
        // refreshes once.
        if (AlbumImageView.maskVisible != !visible) {
            AlbumImageView.maskVisible = !visible;
            refreshContent();
        }
    }

    @Override
    public void onEmptyAction() {
        // Gated by the same albumHelper.tryAcquire(1000L) call as openAlbumList, so both page
        // openers share one gate.
        if (albumHelper.tryAcquire(1000L)) {
            JumpNavigator.openUrl(getContext(), JumpNavigator.buildJumpUrl("setting/cloud_image_album"));
            AnalyticsManager.trackClick("photo_add");
        }
    }

    public void openAlbumList() {
        if(albumHelper.tryAcquire(1000L))
        {
            // The album id and title go in as URL parameters, so the list opens for the last
            // tapped album, or the first album after a refresh.
            String url = JumpNavigator.buildJumpUrlWithParams("setting/cloud_image_list", "id", String.valueOf(currentAlbumId), "name", currentAlbumTitle);
            JumpNavigator.openUrl(getContext(), url);
            AnalyticsManager.trackClick("add_album_pic_button");
        }
    }

    private void openPicture(String absPath) {
        // A file that is no longer on disk triggers a redraw of the images instead of sharing.
        if (!new File(absPath).exists()) {
            refreshContent();
        } else {
            PictureHandler handler = ShareHandlers.createHandler(getContext().getApplicationContext());

            // Without a picture handler, the path is handed to the share overlay instead.
            if (handler != null) {
                handler.shareImage(absPath);
            } else {
                showShare(absPath, 2);
            }
        }
    }

    private void previewPicture(String absPath) {
        if (!new File(absPath).exists()) {
            refreshContent();
        } else {
            // Hiding then showing the panel while it is shown lays it out and draws it again before
            // the detail overlay opens.
            if (isShown()) {
                setVisibility(INVISIBLE);
                setVisibility(VISIBLE);
            }
            // The detail overlay gets the local path as a file URI.
            showDetail("file://" + absPath, 1);
            AnalyticsManager.trackClick("photo_preview");
        }
    }

    /**
     * Paged loader for the selected album's images, working on albumAdapter's own item list. Each
     * update is diffed by diffHelper between onBeforeUpdate and onAfterUpdate, so the grid gets
     * item-level change notices.
     */
    private class AlbumFileLoader extends PagedLoader{

        private SwordVapApi api;

        private RecyclerDiffHelper diffHelper = new RecyclerDiffHelper(albumRecycler, albumAdapter){

            // Scratch list reused by both calls and cleared after each one, so entries never pile
            // up across diffs.
            private ArrayList buffer = new ArrayList();

            @Override
            protected boolean areContentsTheSame2(Object oldItem, Object newItem) {
                return contentsMatch((ListFileResponse.FileItem)oldItem, (ListFileResponse.FileItem)newItem);
            }

            @Override
            protected boolean areItemsTheSame2(Object oldItem, Object newItem) {
                return sameId((ListFileResponse.FileItem) oldItem, (ListFileResponse.FileItem) newItem);
            }

            protected boolean sameId(ListFileResponse.FileItem item1, ListFileResponse.FileItem item2) {
                // Two nulls count as the same item, so the leading placeholder matches itself in
                // every diff. Otherwise only ids are compared.
                return item1 == null && item2 == null || item1 != null && item2 != null && item1.id == item2.id;
            }

            protected boolean contentsMatch(ListFileResponse.FileItem item1, ListFileResponse.FileItem item2) {
                // Any pair with matching ids counts as unchanged, so a diff never rebinds a row
                // just for changed fields.
                return true;
            }

            // a null placeholder entry is put in front of the items
            @Override
            public void addOldItems(List items) {
                buffer.add(null);
                buffer.addAll(items);
                super.addOldItems(buffer);
                buffer.clear();
            }

            @Override
            public void applyNewItems(List items) {
                // The new list gets the same leading null as the old one, so both lists are offset
                // alike when compared.
                buffer.add(null);
                buffer.addAll(items);
                super.applyNewItems(buffer);
                buffer.clear();
            }
        };

        public AlbumFileLoader() {
            super(refreshView, albumAdapter.getItems(), null);
            api = VapCore.getInstance().createService(SwordVapApi.class);
            setCallback(new ListCallback() {
                @Override
                public void onBeforeUpdate(List items) {
                    diffHelper.addOldItems(items);
                }

                @Override
                public void onAfterUpdate(List items) {
                    diffHelper.applyNewItems(items);
                }
            });

            addListener(new PageListener() {
                @Override
                public void onRefreshStart(int page) {
                    // The empty overlay is hidden only for page 1.
                    if (page == 1) {
                        showEmpty(false, 4);
                    }
                }

                @Override
                public void onRefreshCancelled(int page) {

                }

                @Override
                public void onRefreshFinished(int page, boolean empty, boolean endReached) {
                }

                @Override
                public void onLoadMoreStart(int page) {

                }

                @Override
                public void onLoadMoreFinished(int page, boolean empty, boolean endReached) {

                }
            });
        }

        public void refresh() {
            // Loading is turned on and error off before the request; both outcomes turn loading
            // off again.
            showLoading(true, 5);
            showError(false, 6);
            ListFileRequest request = new ListFileRequest();
            api.listFiles(request, new VapCallback<ListFileResponse>() {
                @Override
                public void onSuccess(ListFileResponse response) {
                    showLoading(false, 5);
                    // Tabs update even when response.size is 0. setResponse selects the first tab,
                    // which matches the currentAlbumId set just below.
                    tabAdapter.setResponse(response);
                    // With no data, the previous album id and title are kept.
                    if (response.data != null && response.data.size() > 0) {
                        currentAlbumId = response.data.get(0).id;
                        currentAlbumTitle = response.data.get(0).title;
                    }

                    // Emptiness is read from response.size, not from the length of data.
                    if (response.size == 0) {
                        showEmpty(true, 4);
                    } else {
                        showEmpty(false, 4);
                        tabRecycler.scrollToPosition(0);
                        // The cache key joins album id and user id: album 42 for user "u7" gives
                        // "IME_ALBUM42 u7", so each user's album pages are kept apart.
                        setCacheKey("IME_ALBUM" + currentAlbumId + " " + getUserId());
                        // The grid's current items are recorded as the old list, and the list is
                        // cleared before handleRelease(false). Whatever the list then holds is
                        // applied as the new list against that snapshot.
                        diffHelper.addOldItems(albumAdapter.getItems());
                        albumAdapter.getItems().clear();
                        refreshView.handleRelease(false);
                        diffHelper.applyNewItems(albumAdapter.getItems());
                    }
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    showError(true, 6);
                    showLoading(false, 5);
                }
            });
        }

        public void loadAlbum(long id) {
            // Same key format as refresh. The grid is scrolled to its start before
            // handleRelease(true).
            setCacheKey("IME_ALBUM" + id + " " + getUserId());
            diffHelper.scrollToPosition(true, 0,0);
            refreshView.handleRelease(true);
        }

        @Override
        protected List parseItems(String data) {
            try {
                // Null, empty or malformed data yields null instead of throwing.
                if (data != null && !data.equals("")) {
                    return JSON.parseArray(data, ListFileResponse.FileItem.class);
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void requestPage(final int requestId, final int page) {
            ListFileRequest request = new ListFileRequest();
            request.page = page;
            request.parentId = currentAlbumId;
            api.listFilesAsJson(request, new VapCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonResponse) {
                    // Each read can throw, and any field read before the exception keeps its
                    // value. The finally block then fills end=true and remain=0, so a malformed
                    // reply ends paging with nothing remaining.
                    Boolean end = null;
                    String data = null;
                    Integer remain = null;

                    try {
                        data = jsonResponse.getString("data");
                        end = jsonResponse.getBoolean("end");
                        remain = jsonResponse.getInteger("size");
                    } catch (Exception ignored) {
                    } finally {
                        if (end == null) {
                            end = true;
                        }
                        if (remain == null) {
                            remain = 0;
                        }
                    }

                    // The download offer below runs only when this returns true.
                    boolean active = applyRefreshResult(requestId, data, end);

                    if (active && page == 1) {
                        // Runs for the first page only. markDownloadOnce is called before the
                        // remain > 0 test, so it runs even when remain is 0. The overlay shows
                        // when it returns true and remain is positive: remain 5 for album 42
                        // passes Long[]{5, 42}.
                        if (markDownloadOnce(remain, currentAlbumId) && remain > 0) {
                            showDownload(new Long[]{(long) remain, currentAlbumId}, 3);
                        }
                    }
                }

                @Override
                public void onFailure(Status status, VapError vapError) {
                    boolean active = cancelRefresh(requestId);
                    // The toast is skipped when cancelRefresh returns false or the status code is
                    // 2. A null status still shows it.
                    if (active && (status == null || status.getCode() != 2)) {
                        CustomToast.show(getContext(), "网络开小差");
                    }
                }
            });
        }
    }

    @Override
    public void onRetry() {
        // Retrying reloads the album list and tabs through refresh, the same path a login takes.
        loader.refresh();
    }
}
