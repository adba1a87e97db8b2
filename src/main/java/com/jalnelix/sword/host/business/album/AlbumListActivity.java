/*
 * Manages the user's cloud album categories: it lists them and lets the user add, rename and
 * delete them through dialogs, each backed by a remote call on the service built in the
 * constructor. onCreate fills the shared dialog config, builds the views and loads the list
 * through refreshAlbums and fetchAlbums, which choose between the empty, list and error views.
 * albumList holds the last loaded data, and needsRefresh marks it stale when the user opens a
 * screen that may change it; onResume then fetches again and diffs the answer into the adapter.
 * showFragment picks each dialog by its tag, and each successful add, rename or delete notifies
 * AlbumLayout's registry.
 */
package com.jalnelix.sword.host.business.album;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.AddFolderRequest;
import com.jalnelix.sword.common.util.vap.request.DelFileRequest;
import com.jalnelix.sword.common.util.vap.request.ListFileRequest;
import com.jalnelix.sword.common.util.vap.request.RenameFolderRequest;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.host.business.album.adapter.CategoryAdapter;
import com.jalnelix.sword.host.view.dialog.ChooseDialogFragment;
import com.jalnelix.sword.host.view.dialog.ConfirmDialogFragment;
import com.jalnelix.sword.host.view.dialog.DialogFragmentConfig;
import com.jalnelix.sword.host.view.dialog.EditorDialogFragment;
import com.jalnelix.sword.host.view.dialog.TextDialogListener;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.sword.keyboard.business.album.AlbumLayout;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.List;

public class AlbumListActivity extends IMEBaseActivity implements View.OnClickListener, WDIMELoginManager.LoginListener, CategoryAdapter.OnCategoryListener {

    private FrameLayout errorView;
    private LinearLayout addArea;
    private RecyclerView albumRecyclerView;
    private TextView addAlbumButton;
    private LinearLayoutManager layoutManager;
    private CategoryAdapter albumAdapter;
    /**
     * Mirrors the manage toggle: false keeps the adapter in view mode 0, true puts it in view mode
     * 1.
     */
    private boolean isEditMode = false;

    private SwordVapApi vapService;
    /**
     * Shared by every dialog. showFragment overwrites the title and description before each
     * getBundleData call, while the limits and warnings set once in initDialogConfig carry over to
     * all of them.
     */
    private DialogFragmentConfig dialogConfig;
    /**
     * Last list stored by fetchAlbums or applied by refreshIfNeeded. It stays null until the first
     * load succeeds, and refreshIfNeeded relies on that to skip updates.
     */
    private List<ListFileResponse.FileItem> albumList;

    // Set when leaving for a screen that may change the categories; the list is diffed again on resume
    private boolean needsRefresh = false;

    public AlbumListActivity() {
        // Created in the constructor so the service exists before onCreate issues the first
        // request.
        vapService = VapCore.getInstance().createService(SwordVapApi.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the dialog config shared by the add and rename editors.
        initDialogConfig();
        // Must run before refreshAlbums, because the fetch callbacks switch these views and fill
        // albumAdapter.
        initViews();
        refreshAlbums();
    }

    private void initDialogConfig() {
        dialogConfig = new DialogFragmentConfig();
        dialogConfig.mHint = "输入分类名，不超过10个字";
        dialogConfig.mMaxWords = 11;
        dialogConfig.mMinWords = 0;
        dialogConfig.mMaxWarn = "分类名不能超过10个字";
        dialogConfig.mMinWarn = "分类名不能为空";
    }

    private void initViews() {
        setContentView(R.layout.fragment_cloud_album);
        addArea = (LinearLayout) findViewById(R.id.ime_cloud_album_add_area);
        addAlbumButton = (TextView) findViewById(R.id.tv_cloud_album_add);
        albumRecyclerView = (RecyclerView) findViewById(R.id.ime_cloud_album_recycler_view);
        errorView = (FrameLayout) findViewById(R.id.ime_cloud_album_error_view);

        errorView.setOnClickListener(this);
        addAlbumButton.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        albumRecyclerView.setLayoutManager(layoutManager);
        albumAdapter = new CategoryAdapter();
        albumAdapter.setListener(this);
        albumRecyclerView.setAdapter(albumAdapter);

        setMoreText("管理");
        // Flips the label and the adapter view mode together. The analytics event is sent only
        // when entering manage mode, not when leaving it.
        setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    setMoreText("管理");
                    isEditMode = false;
                    albumAdapter.setViewMode(0);
                } else {
                    setMoreText("完成");
                    isEditMode = true;
                    albumAdapter.setViewMode(1);
                    AnalyticsManager.trackClick("app_cloud_category_manage_button");
                }
            }
        });
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    protected int getContentLayoutRes() {
        return super.getContentLayoutRes();
    }

    @Override
    protected void onContentViewCreated(View content) {
        super.onContentViewCreated(content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the list on every resume but applies it only when
        // needsRefresh was set before the fetch.
        refreshIfNeeded();
    }

    private void refreshIfNeeded() {
        // Copies the flag before the request. The callback then requires that the list was stale
        // both when the fetch began and when it answers; a fetchAlbums run in between clears the
        // flag and cancels the update.
        final boolean refresh = needsRefresh;
        ListFileRequest request = new ListFileRequest();
        request.page = 1;
        request.pageSize = 10;

        vapService.listFiles(request, new VapCallback<ListFileResponse>() {
            @Override
            public void onSuccess(ListFileResponse response) {
                dismissFragment("loading");
                // Skips the update when the first load has not finished (albumList null) or
                // nothing marked the list stale before this fetch, so a plain resume changes
                // nothing and a late answer leaves the flag to the next resume.
                if (albumList == null || albumAdapter == null || !refresh || !needsRefresh) {
                    return;
                }
                needsRefresh = false;

                List<ListFileResponse.FileItem> newData = response.data;
                // Diffs the old list against the new one with move detection on and dispatches the
                // changes to the adapter. It then hands over the new list through
                // setItemsSilently, since the changes were already dispatched.
                CategoryAdapter.CategoryDiffCallback diffCallback = new CategoryAdapter.CategoryDiffCallback(albumList, newData);
                DiffUtil.calculateDiff(diffCallback, true).dispatchUpdatesTo(albumAdapter);
                albumList = newData;
                albumAdapter.setItemsSilently(albumList);

                // Refreshes the add item once there are ten or more categories: a new list of 10
                // triggers it, a list of 9 does not.
                if (albumList.size() > 9) {
                    albumAdapter.refreshAddItem();
                }
            }

            @Override
            public void onFailure(Status status, VapError error) {
                dismissFragment("loading");
            }
        });
    }

    @Override
    public void onLoginStateChanged() {
        // Skips the reload if the callback arrives before initViews has created the adapter.
        if (albumAdapter != null) {
            refreshAlbums();
        }
    }

    /**
     * Shows the empty state: only the add area is visible.
     */
    private void showEmptyView() {
        addArea.setVisibility(View.VISIBLE);
        albumRecyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showListView() {
        // Touches visibility only when the list is not already showing, so repeated calls change
        // nothing.
        if (albumRecyclerView.getVisibility() != View.VISIBLE) {
            addArea.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            albumRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
        albumRecyclerView.setVisibility(View.GONE);
        addArea.setVisibility(View.GONE);
    }

    private void refreshAlbums() {
        // The loading fragment is shown only for logged-in users, but the fetch runs either way;
        // both fetch callbacks dismiss it.
        if (WDIMELoginManager.isLoggedIn()) {
            showFragment("loading", null);
        }
        fetchAlbums();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cloud_album_add:
                AnalyticsManager.trackClick("add_album_category_button");
                onAddClick();
                break;
            case R.id.ime_cloud_album_error_view:
                refreshAlbums();
                break;
            default:
                break;
        }
    }

    private void fetchAlbums() {
        // Clears the stale flag first, so a refreshIfNeeded answer that lands after this full
        // reload does not diff on top of it.
        needsRefresh = false;
        ListFileRequest request = new ListFileRequest();
        request.page = 1;
        request.pageSize = 10;
        vapService.listFiles(request, new VapCallback<ListFileResponse>() {
            @Override
            public void onSuccess(ListFileResponse response) {
                dismissFragment("loading");
                List<ListFileResponse.FileItem> data = response.data;
                // Chooses the view by response.size, not by the data length. albumList is stored
                // in both branches, so an empty answer still leaves it non-null for later size
                // checks.
                if (response.size == 0) {
                    showEmptyView();
                } else {
                    errorView.setVisibility(View.GONE);
                    addArea.setVisibility(View.GONE);
                    albumRecyclerView.setVisibility(View.VISIBLE);
                    albumAdapter.setItems(data);
                }
                albumList = data;
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                dismissFragment("loading");
                // On failure only the error view stays visible; tapping it calls refreshAlbums
                // again.
                showErrorView();
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "云相册";
    }

    @Override
    public void onItemLongClick(int position, ListFileResponse.FileItem item) {
        Bundle bundle = new Bundle();
        // The position and data keys are read back by the choose_operation branch of showFragment.
        bundle.putInt("position", position);
        bundle.putSerializable("data", item);
        showFragment("choose_operation", bundle);
        AnalyticsManager.trackClick("album_category_long_press");
    }

    @Override
    public void onItemClick(ListFileResponse.FileItem item) {
        // Marks the list stale before opening this category's image list, so returning here lets
        // onResume apply whatever the server then reports.
        needsRefresh = true;
        JumpNavigator.openUrl(this, JumpNavigator.buildJumpUrlWithParams("setting/cloud_image_list", "id", String.valueOf(item.id), "name", item.title));
    }

    @Override
    public void onItemDelete(int position, ListFileResponse.FileItem item) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("data", item);
        showFragment("del_category", bundle);
        AnalyticsManager.trackClick("album_category_direct_click");
    }

    @Override
    public void onAddClick() {
        // Marks the list stale even when the limit toast is shown, so the next resume fetches and
        // applies the server list.
        needsRefresh = true;
        // Ten categories is the cap: with 10 loaded, size > 9 holds and the toast shows; with 9,
        // the add dialog opens.
        if (albumList.size() > 9) {
            Toast.makeText(this, "最多仅支持10个分类", Toast.LENGTH_SHORT).show();
        } else {
            showFragment("add_category", null);
        }
    }

    @Override
    public void showFragment(String tag, final Bundle bundle) {
        // The base class gets every tag first, including loading. The branches below only add the
        // dialogs for their own four tags; any other tag ends here.
        super.showFragment(tag, bundle);
        if (tag.equals("add_category")) {
            // The description is reset to empty so text left over from an earlier delete dialog
            // does not appear in the add dialog.
            dialogConfig.mTitle = "添加新分类";
            dialogConfig.mDes = "";
            EditorDialogFragment inputFragment = new EditorDialogFragment();
            inputFragment.setArguments(dialogConfig.getBundleData());
            inputFragment.setListener(new TextDialogListener() {
                @Override
                public void onConfirm(final String albumName) {
                    showFragment("loading", null);
                    AddFolderRequest request = new AddFolderRequest();
                    request.title = albumName;
                    vapService.addFolder(request, new VapCallback<Integer>() {
                        @Override
                        public void onSuccess(final Integer id) {
                            dismissFragment("loading");
                            if (albumList != null && albumList.size() >= 0) {
                                showListView();
                            }
                            // Notifies AlbumLayout's registry of the change, then opens the new
                            // category's image list using the id returned by the server and the
                            // name the user typed.
                            AlbumLayout.LayoutRegistry.notifyAlbumsChanged(null);
                            JumpNavigator.openUrl(AlbumListActivity.this, JumpNavigator.buildJumpUrlWithParams("setting/cloud_image_list", "id", String.valueOf(id), "name", albumName));
                        }

                        @Override
                        public void onFailure(Status status, VapError vapError) {
                            dismissFragment("loading");
                            // Falls back to a generic network-error message when the status
                            // carries no text of its own.
                            Toast.makeText(AlbumListActivity.this, TextUtils.isEmpty(status.getMessage()) ? "网络出错，请稍后重试" : status.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
            inputFragment.show(getFragmentManager(), tag);
        } else if (tag.equals("del_category")) {
            // This branch needs a non-null bundle. The null check only covers a bundle that has no
            // data entry.
            final ListFileResponse.FileItem item = (ListFileResponse.FileItem) bundle.getSerializable("data");
            if (item == null) {
                return;
            }
            final int position = bundle.getInt("position");
            String des;
            dialogConfig.mTitle = "确认删除这个分类吗？";
            des = "该分类中共%s张相片会同步删除";
            // Caps the photo count in the text: a picNum of 1500 shows as 999+, while 12 shows as
            // 12.
            String number = item.picNum > 999 ? "999+" : item.picNum + "";
            dialogConfig.mDes = String.format(des, number);

            ConfirmDialogFragment delCategoryFragment = new ConfirmDialogFragment();
            delCategoryFragment.setArguments(dialogConfig.getBundleData());
            delCategoryFragment.setListener(new TextDialogListener() {
                @Override
                public void onConfirm(String text) {
                    showFragment("loading", null);
                    DelFileRequest request = new DelFileRequest();
                    request.id = item.id;
                    vapService.deleteFile(request, new VapCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            dismissFragment("loading");
                            // Removes the row at the position captured when the dialog opened. It
                            // then checks albumList: an empty list shows the empty view, and fewer
                            // than ten entries refresh the add item.
                            albumAdapter.removeItem(position);
                            AlbumLayout.LayoutRegistry.notifyAlbumsChanged(null);
                            if (albumList.size() == 0) {
                                showEmptyView();
                            }
                            if (albumList.size() < 10) {
                                albumAdapter.refreshAddItem();
                            }
                        }

                        @Override
                        public void onFailure(Status status, VapError vapError) {
                            dismissFragment("loading");
                            Toast.makeText(AlbumListActivity.this, "" + status.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });

            delCategoryFragment.show(getFragmentManager(), tag);

        } else if (tag.equals("rename_category")) {
            // Like the delete branch, this needs the bundle and returns early when it has no data
            // item.
            final ListFileResponse.FileItem item = (ListFileResponse.FileItem) bundle.getSerializable("data");
            if (item == null) {
                return;
            }
            final int position = bundle.getInt("position");
            dialogConfig.mTitle = "重命名";
            dialogConfig.mDes = "";
            EditorDialogFragment inputFragment = new EditorDialogFragment();
            inputFragment.setArguments(dialogConfig.getBundleData());
            inputFragment.setListener(new TextDialogListener() {
                @Override
                public void onConfirm(final String albumName) {
                    RenameFolderRequest request = new RenameFolderRequest();
                    request.id = item.id;
                    request.renameTitle = albumName;
                    showFragment("loading", null);
                    vapService.renameFolder(request, new VapCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            dismissFragment("loading");
                            AlbumLayout.LayoutRegistry.notifyAlbumsChanged(null);
                            // On success only the title at the captured position is changed
                            // locally; no list reload runs.
                            albumAdapter.setItemTitle(position, albumName);
                        }

                        @Override
                        public void onFailure(Status status, VapError vapError) {
                            dismissFragment("loading");
                            Toast.makeText(AlbumListActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
            inputFragment.show(getFragmentManager(), tag);

        } else if (tag.equals("choose_operation")) {
            // The bundle from onItemLongClick is passed unchanged to rename_category. Delete goes
            // through onItemDelete instead, which rebuilds the bundle and logs its own analytics
            // event before opening del_category.
            final ListFileResponse.FileItem item = (ListFileResponse.FileItem) bundle.getSerializable("data");
            final int position = bundle.getInt("position");
            ChooseDialogFragment chooseFragment = new ChooseDialogFragment();
            chooseFragment.setRenameText("重命名")
                    .setDeleteText("删除")
                    .setListener(new ChooseDialogFragment.ChooseListener() {
                        @Override
                        public void onRename() {
                            showFragment("rename_category", bundle);
                        }

                        @Override
                        public void onDelete() {
                            onItemDelete(position, item);
                        }
                    }).show(getFragmentManager(), tag);
        }
    }
}
