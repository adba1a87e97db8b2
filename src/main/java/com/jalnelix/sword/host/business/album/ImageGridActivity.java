/*
 * Shows the images of one cloud album, whose id and name come from URL parameters, in a paged
 * grid, and lets the user rename the album, delete or move selected images, and add new ones from
 * a picker. The first page arrives through fetchFiles, which rebuilds the adapter, and later pages
 * through loadPage, which EndlessScrollListener drives; both add to remoteItems. Picked images
 * become placeholder items at the front of the grid, and LocalImageManager callbacks update their
 * status and paths until onAddFilesSuccess reloads the list from the server. Manage mode is
 * toggled by the title bar's more button; it switches the adapter mode and shows the bottom bar,
 * whose buttons act on the adapter's selected ids.
 */
package com.jalnelix.sword.host.business.album;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.util.UriUtil;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.permission.PermissionAspect;
import com.jalnelix.sword.common.util.permission.PermissionCallback;
import com.jalnelix.sword.common.util.permission.WDIMEHostPermission;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.DelFilesRequest;
import com.jalnelix.sword.common.util.vap.request.ListFileRequest;
import com.jalnelix.sword.common.util.vap.request.MovePicRequest;
import com.jalnelix.sword.common.util.vap.request.RenameFolderRequest;
import com.jalnelix.sword.common.util.vap.response.ListFileResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.host.business.album.adapter.AlbumMoveAdapter;
import com.jalnelix.sword.host.business.album.adapter.CloudAlbumAdapter;
import com.jalnelix.sword.host.business.album.adapter.LoadMoreWrapper;
import com.jalnelix.sword.host.business.album.adapter.GridSpacingDecoration;
import com.jalnelix.sword.host.business.album.model.ItemImage;
import com.jalnelix.sword.host.business.album.model.RemoteItemImage;
import com.jalnelix.sword.host.business.album.view.FrescoSalonView;
import com.jalnelix.sword.host.view.dialog.DialogFragmentConfig;
import com.jalnelix.sword.host.view.dialog.EditorDialogFragment;
import com.jalnelix.sword.host.view.dialog.TextDialogListener;
import com.jalnelix.sword.host.view.dialog.WDIMEConfirmDialog;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;
import com.jalnelix.sword.keyboard.business.album.AlbumLayout;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;
import com.qualator.upload.model.UploadResult;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.ImageUrlFormat;
import com.qualator.wdimage.imagelib.util.UrlFormatter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 云端相册图片列表页
 */
public class ImageGridActivity extends IMEBaseActivity implements PermissionCallback, AlbumMoveAdapter.OnFolderSelectListener,
        CloudAlbumAdapter.OnCloudAlbumListener, LocalImageManager.LocalImageListener, WDIMEConfirmDialog.ConfirmListener {
    /**
     * Shared by GridLayoutManager and GridSpacingDecoration so the spacing matches the span count.
     */
    private static int columnCount = 4; //每行的列数
    /**
     * Page size sent in every ListFileRequest, from fetchFiles and loadPage alike.
     */
    private static int pageSize = 20; // 每页的数量

    private LinearLayout addArea;
    private TextView addButton;
    private FrescoSalonView salonView;
    private CloudAlbumAdapter imageAdapter;
    /**
     * Read by the more button to choose between entering and leaving manage mode, and by
     * showEmptyState to leave it.
     */
    private boolean manageMode = false;
    /**
     * Grows across pages; it is cleared before a first-page reload in refreshList and after a
     * successful delete, because fetchFiles appends to it.
     */
    private List<LocalImageManager.ImageItem> remoteItems = new ArrayList<>(); // 缓存线上的数据
    /**
     * Refilled by prependLocalItems from LocalImageManager, or by onActivityResult with one
     * placeholder per picked image.
     */
    private List<LocalImageManager.ImageItem> localItems = new ArrayList<>(); //缓存本地未上传完成的
    private View renameView;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout bottomArea;
    private TextView selectedTip;
    private TextView addToButton;
    /**
     * Parsed from the "id" URL parameter; sent as parentId when listing, as id when renaming and
     * as originalId when moving.
     */
    private Long albumId;
    private String albumName;
    private MoveImageFragment moveImageFragment;
    private View titleArea;
    private TextView titleText;
    private ImageView deleteButton;
    /**
     * Built once in readUrlParams with the album name as preset text; it is not rebuilt after a
     * rename.
     */
    private DialogFragmentConfig renameConfig;
    /**
     * Set to 1 by refreshList; later pages are counted by EndlessScrollListener, not here.
     */
    private int page;
    private SwordVapApi vapService = VapCore.getInstance().createService(SwordVapApi.class);
    /**
     * Replaced on each setupAdapter call, so loadPage updates the wrapper currently attached to
     * the RecyclerView.
     */
    private LoadMoreWrapper loadMoreWrapper;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // readUrlParams runs before initViews and refreshList because the album id, name and
        // rename config they use are set there.
        readUrlParams();
        initViews();
        refreshList(true);
    }

    private void readUrlParams() {
        // Without an album id the activity finishes; with one, the rename dialog config is also
        // prepared.
        if (getUrlParam("id") == null) {
            finish();
        } else {
            albumId = Long.valueOf(getUrlParam("id"));
            albumName = getUrlParam("name");
            renameConfig = new DialogFragmentConfig();
            renameConfig.mTitle = "重命名";
            renameConfig.mDes = albumName;
            renameConfig.mMaxWords = 11;
            renameConfig.mMinWords = 0;
            renameConfig.mMinWarn = "分类名不能为空";
            renameConfig.mMaxWarn = "分类名不能超过10个字";
        }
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
    protected String getTitleText() {
        return "";
    }
    private void initViews() {
        setContentView(R.layout.activity_image_grid);
        // The more button toggles manage mode; enterManageMode and exitManageMode set its label.
        setMoreText("管理");
        setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (manageMode) {
                    exitManageMode();
                } else {
                    enterManageMode();
                }
            }
        });
        addArea = findViewById(R.id.ime_cloud_album_add_area);
        addButton = findViewById(R.id.tv_cloud_album_add);
        recyclerView = findViewById(R.id.ime_cloud_album_recycler_view);
        bottomArea = findViewById(R.id.ime_cloud_album_bottom_area);
        selectedTip = findViewById(R.id.tv_cloud_album_selected_tip);
        addToButton = findViewById(R.id.tv_cloud_album_add_to);
        deleteButton = findViewById(R.id.tv_cloud_album_del);
        // The bottom bar actions start disabled; onSelectionChanged enables them once at least one
        // image is selected.
        deleteButton.setEnabled(false);
        selectedTip.setEnabled(false);
        addToButton.setEnabled(false);
        addToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MoveImageFragment; the chosen folder comes back through onFolderSelected.
                showFragmentByTag("move_image_fragment");
            }
        });
        selectedTip.setText(String.format("已选择%s张", 0));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog id 20001 is built in onCreateDialog as the delete confirmation, whose
                // confirm button runs onConfirm.
                showDialog(20001);
            }
        });

        layoutManager = new GridLayoutManager(this, columnCount, LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(columnCount,
                getResources().getDimensionPixelSize(R.dimen.image_grid_spacing), false));
        // Created here but attached only in setupAdapter, wrapped in a LoadMoreWrapper.
        imageAdapter = new CloudAlbumAdapter(this);
        // Full-screen viewer laid over the content frame; it switches the status bar style while
        // shown and restores it on hide.
        salonView = new FrescoSalonView((FrameLayout) findViewById(android.R.id.content)) {
            @Override
            protected void onShow() {
                setStatusBarLight(true);
                super.onShow();
            }

            @Override
            protected void onHide() {
                super.onHide();
                setStatusBarLight(false);
            }
        };
    }


    @Override
    protected void onContentViewCreated(View view) {
        super.onContentViewCreated(view);
    }

    @Override
    protected View createTitleView() {
        View titleContent = LayoutInflater.from(this).inflate(R.layout.layout_ime_image_grid_title, null, false);
        titleArea = titleContent.findViewById(R.id.ime_cloud_album_title_area);
        // Taps open the rename dialog, but enterManageMode and exitManageMode toggle whether this
        // area is clickable.
        titleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragmentByTag("rename_album");
            }
        });
        titleText = (TextView) titleContent.findViewById(R.id.ime_cloud_album_title_tv);
        titleText.setText(albumName);
        renameView = titleContent.findViewById(R.id.ime_cloud_album_title_rename);
        return titleContent;
    }

    @Override
    public void showFragmentByTag(String tag) {
        // The superclass sees every tag first; only the move and rename tags get extra handling
        // here, so "loading" relies on the superclass alone.
        super.showFragmentByTag(tag);
        if (tag.equals("move_image_fragment")) {
            // A new fragment is made on each call and kept in moveImageFragment so that
            // onFolderSelected can dismiss it after the move request.
            moveImageFragment = MoveImageFragment.newInstance(albumId);
            moveImageFragment.setOnFolderSelectListener(this);
            moveImageFragment.show(getFragmentManager(), "move_image_fragment");
        } else if (tag.equals("rename_album")) {
            EditorDialogFragment editorDialogFragment = new EditorDialogFragment();
            editorDialogFragment.setArguments(renameConfig.getBundleData());
            editorDialogFragment.setListener(new TextDialogListener() {
                @Override
                public void onConfirm(final String name) {
                    RenameFolderRequest renameFolderRequest = new RenameFolderRequest();
                    renameFolderRequest.renameTitle = name;
                    renameFolderRequest.id = albumId;
                    vapService.renameFolder(renameFolderRequest, new VapCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            // albumName changes only after the server accepts the name, so the
                            // failure branch can restore the previous title from it.
                            titleText.setText(name);
                            albumName = name;
                        }

                        @Override
                        public void onFailure(Status status, VapError vapError) {
                            Toast.makeText(ImageGridActivity.this, status.getMessage(), Toast.LENGTH_SHORT).show();
                            titleText.setText(albumName);
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
            editorDialogFragment.show(getFragmentManager(), "rename_album");
        }
    }


    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle bundle) {
        Dialog dialog;
        // Only the delete confirmation is built here; the bundle given to showDialog is passed to
        // the dialog through setData.
        if (dialogId == 20001) {
            WDIMEConfirmDialog wdimeConfirmDialog = new WDIMEConfirmDialog(this);
            dialog = wdimeConfirmDialog;
            wdimeConfirmDialog.setConfirmText(getString(R.string.confirm));
            wdimeConfirmDialog.setCancelText(getString(R.string.cancel));
            wdimeConfirmDialog.setTipText("删除后该云端照片也将删除");
            wdimeConfirmDialog.setTitle("确定要从相册中删除吗");
            wdimeConfirmDialog.setData(bundle);
            wdimeConfirmDialog.setListener(this);
        } else {
            dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    @Override
    public boolean onConfirm(WDIMEConfirmDialog wdimeConfirmDialog) {
        // Sends every id selected in the adapter in one delete request.
        List<Long> mIds = imageAdapter.getSelectedIds();
        DelFilesRequest delFilesRequest = new DelFilesRequest();
        delFilesRequest.data = mIds;
        showFragmentByTag("loading");
        vapService.batchDeleteFiles(delFilesRequest, new VapCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A true result reloads from page one, and fetchFiles then dismisses the loading
                // fragment; the selection controls are reset and the album layout registry is
                // notified with null. A false result or a network failure only shows a toast and
                // dismisses loading.
                if (data) {
                    // Cleared before fetchFiles(1, ...) because fetchFiles appends to remoteItems
                    // instead of replacing them.
                    remoteItems.clear();
                    fetchFiles(1, pageSize);
                    deleteButton.setEnabled(false);
                    selectedTip.setEnabled(false);
                    addToButton.setEnabled(false);
                    selectedTip.setText(String.format("已选择%s张", 0));
                    AlbumLayout.LayoutRegistry.notifyAlbumsChanged(null);
                } else {
                    Toast.makeText(ImageGridActivity.this, "删除图片失败", Toast.LENGTH_SHORT).show();
                    dismissFragment("loading");
                }
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                Toast.makeText(ImageGridActivity.this, "网络异常\n请稍后重试", Toast.LENGTH_SHORT).show();
                dismissFragment("loading");
            }
        });
        return false;
    }

    @Override
    public boolean onCancel(WDIMEConfirmDialog wdimeConfirmDialog) {
        return false;
    }

    @Override
    public void onSelectionChanged() {
        // The three bottom controls are enabled together for a non-empty selection and disabled
        // together for an empty one; the tip shows the current count, so three selected images
        // give 3.
        if (imageAdapter.getSelectedIds().size() > 0) {
            deleteButton.setEnabled(true);
            selectedTip.setEnabled(true);
            addToButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
            selectedTip.setEnabled(false);
            addToButton.setEnabled(false);
        }
        selectedTip.setText(String.format("已选择%s张", imageAdapter.getSelectedIds().size()));
    }

    @Override
    public void onAddClick() {
        // Manage mode is left before the chooser opens, which hides the bottom bar and resets the
        // selection controls.
        exitManageMode();
        openChooser();
    }

    private static JoinPoint.StaticPart openChooserJoinPoint;
    private static Annotation openChooserAnnotation;

    static {
        // Builds the static join point for openChooser once per class load; openChooser pairs it
        // with the current instance on each call.
        Factory factory = new Factory("ImageGridActivity.java", ImageGridActivity.class);
        openChooserJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "openChooser",
                "com.jalnelix.sword.host.business.album.ImageGridActivity", "", "", "", "void"), 380);
    }

    /**
     * Body of openChooser, run by PermissionAspect through OpenMatisseClosure once storage and
     * camera are allowed.
     */
    static final void openMatisse(ImageGridActivity activity, JoinPoint joinPoint) {
        // The chain ends with 10001, the same value onActivityResult checks as its request code.
        Matisse.from(activity)
                .a(MimeType.ofImage(), true)
                .a(R.style.Matisse_Qualator)
                .a(true)
                .a(new WDItemTransform(activity.getApplicationContext()))
                .b(true)
                .a(true, true)
                .a("com.jalnelix.sword")
                .b(9)
                .c(1)
                .a(0.85f)
                .a(new com.zhihu.matisse.a.a.a_2())
                .d(10001);
        // Tracked after the chooser has been started, so it is counted only on the path
        // PermissionAspect lets through.
        AnalyticsManager.trackClick("ime_open_image_chooser");
    }

    @WDIMEHostPermission(permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    private void openChooser() {
        try {
            JoinPoint joinPoint = Factory.makeJP(openChooserJoinPoint, this, this);
            ProceedingJoinPoint aroundJoinPoint = new OpenMatisseClosure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648);
            Annotation annotation = openChooserAnnotation;
            // Read by reflection on the first call and cached in the static field for later calls.
            if (annotation == null) {
                annotation = ImageGridActivity.class.getDeclaredMethod("openChooser").getAnnotation(WDIMEHostPermission.class);
                openChooserAnnotation = annotation;
            }
            PermissionAspect.aspectOf().aroundHostPermission(aroundJoinPoint, (WDIMEHostPermission) annotation);
        } catch (Throwable th) {
            // Any Throwable from the aspect, checked or not, is rethrown as is through rethrow's
            // generic cast.
            throw rethrow(th);
        }
    }

    /** Lets the aspect's Throwable through unchanged, as the woven code does. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable is thrown unchanged and the
        // RuntimeException return is never reached; callers write throw rethrow(th) so the catch
        // block visibly ends in a throw.
        throw (T) thrown;
    }

    private void openChooserWithoutCamera() {
        // Uses the same final value 10001 but different builder arguments, and it is called
        // directly instead of through PermissionAspect; only the camera branch of onDenied reaches
        // it.
        Matisse.from(this)
                .a(MimeType.ofImage(), true)
                .a(R.style.Matisse_Qualator)
                .a(true)
                .a(new WDItemTransform(getApplicationContext()))
                .b(true)
                .a(false, false)
                .b(9)
                .c(1)
                .a(0.85f)
                .a(new com.zhihu.matisse.a.a.a_2())
                .d(10001);
        AnalyticsManager.trackClick("ime_open_image_chooser_no_camera");
    }


    @Override
    public void onDenied(List<String> list) {
        // The storage branch is taken whenever either storage permission was denied, even if the
        // camera was denied too. There, refusing just closes the dialog; in the other branch,
        // refusing still opens the chooser without the camera. In both, confirming retries
        // openChooser.
        if (list.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this).setTitle("权限申请").setMessage("星语键盘为了更好的体验必须获取以下权限：\n" +
                    "访问您设备上的照片、媒体内容和文件").setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openChooser();
                }
            }).create().show();
        } else {
            new AlertDialog.Builder(this).setTitle("权限申请").setMessage("星语键盘为了更好的体验需获取以下权限：\n" + "打开相机").setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openChooserWithoutCamera();
                }
            }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openChooser();
                }
            }).create().show();
        }
    }

    @Override
    public void onGranted(List<String> list) {

    }

    @Override
    public void onImageClick(WDIMEImageView view, int position) {
        List<String> images = new ArrayList<>();
        List<View> imageViews = new ArrayList<>();
        // Builds every image URL and a parallel list of thumbnail views, with null for items off
        // screen, and hands both to the viewer.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        int index;

        //处理无效的参数 可见范围
        int startVisible = firstVisible <= 0 ? 1 : firstVisible;
        // Clamps the range to valid adapter positions: position 0 is skipped, and the last index
        // is capped at getItemCount() - 1.
        lastVisible = lastVisible >= imageAdapter.getItemCount() ? imageAdapter.getItemCount() - 1 : lastVisible;

        // Adapter positions start at 1 and map to getItem(index - 1). For example, with 21 items,
        // firstVisible 0 and lastVisible 8, startVisible is 1, positions 1 to 8 take getChildAt(1)
        // to getChildAt(8), positions 9 to 20 get null, and images holds 20 URLs.
        for (index = 1; index < imageAdapter.getItemCount(); index++) {
            if (index < startVisible) {
                imageViews.add(null);
            } else if (index > lastVisible) {
                imageViews.add(null);
            } else {
                imageViews.add(recyclerView.getChildAt(index - firstVisible));
            }
            images.add(imageAdapter.getItem(index - 1).image.url);
        }
        // Held weakly so the URL rule kept by salonView does not keep the tapped view alive.
        final WeakReference<WDIMEImageView> viewRef = new WeakReference<>(view);
        salonView.setUrlRule(new FrescoSalonView.UrlRule() {
            @Override
            public String getLowResUrl(String url) {
                String low;
                Uri uri = Uri.parse(url);
                // Network URLs are formatted to the tapped thumbnail's height and width while that
                // view still exists, and are kept as they are once it is gone; local file URIs
                // pass through unchanged, and any other scheme yields null.
                if (UriUtil.isNetworkUri(uri)) {
                    if (viewRef.get() != null) {
                        ImageUrlFormat format = FetchRequestBuilder.forUri(uri)
                                .setHeight(viewRef.get().getHeight())
                                .setWidth(viewRef.get().getWidth())
                                .build().getUrlFormat();
                        low = UrlFormatter.format(viewRef.get(), uri, format);
                    } else {
                        low = url;
                    }
                } else if (UriUtil.isLocalFileUri(uri)) {
                    low = url;
                } else {
                    low = null;
                }
                return low;
            }

            @Override
            public String getFullResUrl(String url) {
                return url;
            }
        });
        // The adapter position is shifted by one to match the images list, so tapping position 3
        // opens image index 2.
        salonView.showImages(position - 1, images, imageViews);
    }

    @Override
    public void onFolderSelected(long id) {
        // Moves every selected id from this album to the chosen folder.
        showFragmentByTag("loading");
        MovePicRequest movePicRequest = new MovePicRequest();
        movePicRequest.originalId = albumId;
        movePicRequest.targetId = id;
        movePicRequest.picIdList = imageAdapter.getSelectedIds();
        // The tracked count is the number of ids selected when the request is sent.
        AnalyticsManager.trackClickWithParams("ime_move_image", new String[]{"count", imageAdapter.getSelectedIds().size() + ""});
        vapService.movePicture(movePicRequest, new VapCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // On success the picker and loading fragment close, manage mode ends and the list
                // reloads from page one; on failure only the two fragments close and the selection
                // stays.
                dismissFragment("loading");
                moveImageFragment.dismissAllowingStateLoss();
                setMoreText("管理");
                exitManageMode();
                manageMode = false;
                refreshList(true);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                dismissFragment("loading");
                moveImageFragment.dismissAllowingStateLoss();
            }
        });
    }

    public void enterManageMode() {
        // Shows the rename hint and makes the title clickable, so renaming is offered only in
        // manage mode.
        renameView.setVisibility(View.VISIBLE);
        titleArea.setClickable(true);
        setMoreText("完成");
        // Mode 2002 is set here and 2001 in exitManageMode; the adapter decides what each mode
        // shows.
        imageAdapter.setMode(2002);
        // The bottom bar appears only when there are server or local items to act on.
        if (remoteItems.size() > 0 || localItems.size() > 0) {
            bottomArea.setVisibility(View.VISIBLE);
        }
        manageMode = true;
        AnalyticsManager.trackClick("app_cloud_pic_manage_button");
    }

    public void exitManageMode() {
        renameView.setVisibility(View.GONE);
        titleArea.setClickable(false);
        setMoreText("管理");
        imageAdapter.setMode(2001);
        bottomArea.setVisibility(View.GONE);
        deleteButton.setEnabled(false);
        selectedTip.setEnabled(false);
        addToButton.setEnabled(false);
        // The tip shows the adapter's selected count after the mode change above.
        selectedTip.setText(String.format("已选择%s张", imageAdapter.getSelectedIds().size()));
        manageMode = false;
    }

    private boolean prependLocalItems() {
        // The listener is registered before the read so later progress for these items reaches
        // this activity's callbacks.
        LocalImageManager.getInstance().setListener(this);
        // Returns true only when LocalImageManager has items for this album; they replace
        // localItems and go to the front of the adapter.
        List<LocalImageManager.ImageItem> imageItems = LocalImageManager.getInstance().getItemsForParent(albumId);
        if (imageItems != null && imageItems.size() > 0) { //本地有在处理的数据
            localItems.clear();
            localItems.addAll(imageItems);
            imageAdapter.prependItems(localItems);
            return true;
        }
        return false;
    }

    private void setupAdapter(boolean clear) {
        // With clear, the adapter is reset to remoteItems and the local items are put back in
        // front; without it, remoteItems are appended to what the adapter already holds.
        if (clear) {
            imageAdapter.setItems(remoteItems);
            prependLocalItems();
        } else {
            imageAdapter.addItems(remoteItems);
        }
        // Each call makes a new wrapper in the loading state and sets it as the RecyclerView
        // adapter.
        loadMoreWrapper = new LoadMoreWrapper(imageAdapter);
        loadMoreWrapper.setLoading();
        recyclerView.setAdapter(loadMoreWrapper);
        addArea.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Earlier listeners are removed before a new one is added, so only one page counter is
        // active.
        recyclerView.clearOnScrollListeners();
        // The new listener's counter starts at 1, so its first onLoadMore asks for page 2,
        // following the page 1 that refreshList loads.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadPage(page);
            }
        });
    }

    private void showEmptyState() {
        // Clears the adapter and both lists, so the next fetch starts from empty.
        imageAdapter.clear();
        remoteItems.clear();
        localItems.clear();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChooser();
                AnalyticsManager.trackClick("add_cloud_pic_add_button");
            }
        });
        // Manage mode is left first if it is on; the more text is then blanked, so the toggle
        // shows no label while the album is empty.
        if (manageMode) {
            setMoreText("管理");
            exitManageMode();
            manageMode = false;
        }
        setMoreText("");
        addArea.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void refreshList(boolean showLoading) {
        // Without a valid login session nothing is fetched and the current list stays as it is.
        if (LoginManager.getInstance().hasValidSession()) {
            if (showLoading) {
                showFragmentByTag("loading");
            }
            // Cleared before fetching because fetchFiles appends to remoteItems.
            remoteItems.clear();
            page = 1;
            fetchFiles(page, pageSize);

        }
    }

    /**
     * Maps server file entries to grid items with status -1, the same status given to finished
     * uploads in onAddFilesSuccess. It returns null for null input.
     */
    private List<LocalImageManager.ImageItem> toRemoteItems(List<ListFileResponse.FileItem> items) {
        List<LocalImageManager.ImageItem> toItems = null;
        if (items != null) {
            toItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ListFileResponse.FileItem item = items.get(i);
                RemoteItemImage remoteItemImage = new RemoteItemImage(item.id, null, item.content, null, null);
                LocalImageManager.ImageItem imageItem = new LocalImageManager.ImageItem();
                imageItem.image = remoteItemImage;
                // Status values set on this screen: -1 for items on the server, 1 when added, 2
                // while compressing, 3 once compressed, 4 while uploading.
                imageItem.status = -1;
                toItems.add(imageItem);
            }
        }
        return toItems;
    }

    /**
     * Lists one page of this album; the callback chooses between the empty state, a reset adapter
     * and an appended adapter, and always dismisses loading.
     */
    private void fetchFiles(final int page, int pageSize) {
        ListFileRequest listFileRequest = new ListFileRequest();
        listFileRequest.page = page;
        listFileRequest.pageSize = pageSize;
        listFileRequest.parentId = albumId;
        vapService.listFiles(listFileRequest, new VapCallback<ListFileResponse>() {
            @Override
            public void onSuccess(ListFileResponse listFileResponse) {
                // toRemoteItems returns null for null data, so it is only added when present.
                List<LocalImageManager.ImageItem> items = toRemoteItems(listFileResponse.data);
                if (items != null) {
                    remoteItems.addAll(items);
                }
                // If the server returns nothing, local uploads still keep the grid visible; the
                // add area appears only when both are empty.
                if (remoteItems.isEmpty()) {
                    if (!prependLocalItems()) {
                        showEmptyState();
                    } else {
                        setupAdapter(true);
                    }
                } else {
                    // Page 1 resets the adapter to all of remoteItems; any other page appends
                    // remoteItems to the adapter.
                    if (page == 1) {
                        setupAdapter(true);
                    } else {
                        setupAdapter(false);
                    }
                }
                dismissFragment("loading");
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                dismissFragment("loading");
            }
        });
    }

    /**
     * Serves the scroll listener; unlike fetchFiles, it appends the new items to both remoteItems
     * and the adapter without rebuilding the wrapper.
     */
    private void loadPage(int page) {
        ListFileRequest listFileRequest = new ListFileRequest();
        listFileRequest.page = page;
        listFileRequest.pageSize = pageSize;
        listFileRequest.parentId = albumId;
        vapService.listFiles(listFileRequest, new VapCallback<ListFileResponse>() {
            @Override
            public void onSuccess(ListFileResponse listFileResponse) {
                dismissFragment("loading");
                List<LocalImageManager.ImageItem> items = toRemoteItems(listFileResponse.data);
                if (items != null) {
                    remoteItems.addAll(items);
                    imageAdapter.addItems(items);
                }
                // The server's end flag puts the wrapper in its complete state; a failure puts it
                // in its error state.
                if (listFileResponse.end) {
                    loadMoreWrapper.setComplete();
                }
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                loadMoreWrapper.setError();
            }
        });
    }

    @Override
    protected int getContentLayoutRes() {
        return super.getContentLayoutRes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 10001 with RESULT_OK; a cancelled picker or an empty selection
        // changes nothing.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            try {
                final List<ItemImage> images = Matisse.a(data);
                if (images == null || images.isEmpty()) return;
                showFragmentByTag("loading");
                // When there are no server items yet, the wrapper and scroll listener are set up
                // first so the list can show the placeholders.
                if (remoteItems.isEmpty()) {
                    setupAdapter(false);
                }
                localItems.clear();
                // One placeholder per picked image, with status 1 and no URL yet, prepended in the
                // order the images were picked.
                for (int i = 0; i < images.size(); i++) {
                    RemoteItemImage remoteItemImage = new RemoteItemImage(null, null, null, null, null);
                    LocalImageManager.ImageItem imageItem = new LocalImageManager.ImageItem();
                    imageItem.image = remoteItemImage;
                    imageItem.status = 1;
                    localItems.add(imageItem);
                }
                if (!localItems.isEmpty()) {
                    addArea.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                imageAdapter.prependItems(localItems);
                // Calls release first, the same call onStop makes, then starts the upload of the
                // picked images for this album and binds the upload service; progress comes back
                // through the callbacks below as adapter positions.
                LocalImageManager manager = LocalImageManager.getInstance();
                manager.setContext(this);
                manager.release();
                manager.startUpload(albumId, toRemoteImages(images));
                manager.setListener(this);
                manager.startUploadService();
                manager.bindUploadService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies uri, url, desc and path of each picked image into a RemoteItemImage without an id;
     * returns null for null input.
     */
    public List<RemoteItemImage> toRemoteImages(List<ItemImage> itemImages) {
        List<RemoteItemImage> remoteItemImages = null;
        if (itemImages != null) {
            remoteItemImages = new ArrayList<>();
            for (int i = 0; i < itemImages.size(); i++) {
                ItemImage image = itemImages.get(i);
                RemoteItemImage remoteItemImage = new RemoteItemImage(null, image.uri, image.url, image.desc, image.path);
                remoteItemImages.add(remoteItemImage);
            }
        }
        return remoteItemImages;
    }

    @Override
    public void onItemCompressing(int position) {
        imageAdapter.setItemStatus(position, 2);
    }

    @Override
    public void onItemCompressed(int position, String url) {
        // The compressed file's url replaces the item's path before its status moves to
        // compressed.
        imageAdapter.setItemPath(position, url);
        imageAdapter.setItemStatus(position, 3);
    }

    @Override
    public void onUploadStart(int startIndex, int endIndex) {
        // Marks positions startIndex to endIndex as uploading and closes the loading fragment
        // shown in onActivityResult.
        imageAdapter.setItemStatusRange(startIndex, endIndex, 4);
        dismissFragment("loading");
    }

    @Override
    public void onUploadResults(int position, List<UploadResult> results) {
        // Results map to consecutive positions from the given one: with position 3 and two
        // results, position 3 gets the first scheme URL and position 4 the second.
        int from = position;
        for (; position < from + results.size(); position++) {
            imageAdapter.setItemPath(position, results.get(position - from).getSchemeUrl());
        }
    }

    @Override
    public void onAddFilesSuccess(int startIndex, Long[] remoteIds, List<UploadResult> results) {
        // Gives the uploaded range the server status; startIndex 0 with 3 results covers positions
        // 0 to 2. The list then reloads from page one without the loading fragment.
        imageAdapter.setItemStatusRange(startIndex, startIndex + results.size() - 1, -1);
        refreshList(false);
        ArrayList<String> url = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            url.add(results.get(i).getSchemeUrl());
        }
        // The scheme URLs of the added files are passed to the album layout registry.
        AlbumLayout.LayoutRegistry.notifyAlbumsChanged(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // LocalImageManager is released each time the activity stops.
        LocalImageManager.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUploadError(String msg) {
        // The message from the upload manager follows a fixed prefix.
        Toast.makeText(this, "上传失败！ " + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests the next page once the grid is scrolled so far that all items after the first
     * visible one fit on screen. setupAdapter creates a new instance on each call, so the counters
     * restart then.
     */
    public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
        private int totalItemCount;
        private int visibleItemCount;
        private int firstVisibleItem;
        private int currentPage = 1;
        private int previousTotal = 0;
        /**
         * Starts true so the first scroll only records the current total before any load is
         * requested.
         */
        private boolean loading = true;
        private GridLayoutManager layoutManager;

        public EndlessScrollListener(GridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            // While loading, a rise in the total item count means the requested page arrived; the
            // new total becomes the baseline.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example: total 21, 12 children and first visible 9 give 21 - 12 = 9 <= 9, so page 2
            // is requested, and loading stays true until the total exceeds 21.
            if (!loading && (totalItemCount - visibleItemCount) <= firstVisibleItem) {
                currentPage++;
                onLoadMore(currentPage);
                loading = true;
            }
        }

        /**
         * Receives the next page number, starting from 2.
         */
        public abstract void onLoadMore(int page);
    }


}
