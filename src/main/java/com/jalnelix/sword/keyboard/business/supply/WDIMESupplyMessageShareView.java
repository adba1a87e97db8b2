/*
 * Shares one supply message from a sheet with a cancel area and two share targets, handled by
 * shareToWechat and shareToTimeline. onShow stores either the image URLs with the text and link
 * joined, or the text, link, title and thumbnail for a link share. Link shares go through
 * ShareAction. Image shares first collect each image's file from the image pipeline's main disk
 * cache, downloading missing ones, and pass .png paths to a DefaultHandler once the file count
 * matches the URL count. toTimeline records the target of the last press, so a share that waits on
 * downloads finishes through shareIfReady with the matching handler call.
 */
package com.jalnelix.sword.keyboard.business.supply;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.response.ListMsgResponse;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.util.share.DefaultHandler;
import com.jalnelix.sword.keyboard.util.share.ShareHandlers;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker.ProgressUpdater;
import com.qualator.network.vap.core.VapCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享页面,网络图片分享
 */
public class WDIMESupplyMessageShareView extends WDIMEWindow<ListMsgResponse.MsgItem> {
    /**
     * Target of the current image share, read by shareIfReady when downloads complete after the
     * press.
     */
    private boolean toTimeline = false;
    /**
     * Files gathered for the current press; cacheImages replaces the list, and download callbacks
     * holding an older list return early.
     */
    private ArrayList<File> imageFiles = new ArrayList<>();
    private String thumbUrl; //分享的链接图标
    private String shareText; //文本分享的文本
    private String shareLink; //链接分享的链接
    private String shareTitle; //链接分享的标题

    /**
     * Image URLs of the current item; empty means a link share, and its size is the number of
     * files an image share waits for.
     */
    private List<String> imageUrls = new ArrayList<>();

    private SwordVapApi apiService;

    {
        apiService = VapCore.getInstance().createService(SwordVapApi.class);
    }

    public WDIMESupplyMessageShareView(Context context) {
        super(context);
    }

    public WDIMESupplyMessageShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMESupplyMessageShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onInit() {
        initViews();
        // Uses the same cosine slide-in from the bottom as the detail view.
        ProgressUpdater scrollYUpdater = new ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float progress) {
                // 按余弦曲线从底部滑入
                float offY = (float) (Math.cos((progress + 1) * Math.PI) / 2.0) + 0.5f - 1f;
                view.scrollTo(0, (int) (offY * view.getHeight()));
            }
        };
        setAnimation(scrollYUpdater);
    }

    @Override
    protected void onShow(ListMsgResponse.MsgItem data) {
        // The list is cleared first so an item without images turns into a link share. With
        // images, text and link are joined by a space, and the link-share fields keep their
        // earlier values.
        imageUrls.clear();
        if (data != null) {
            if (data.imgs.size() != 0) {
                imageUrls.addAll(data.imgs);
                shareText = data.text + " " + data.shareLink;
            } else { //分享链接
                shareText = data.text;
                shareLink = data.shareLink;
                shareTitle = data.itemTitle;
                thumbUrl = data.itemImg;
            }
        }
    }

    @Override
    protected void onHidden() {

    }

    public void initViews() {
        inflate(getContext(), R.layout.view_supply_msg_share, this);
        // A clickable view consumes taps that miss the three targets instead of letting them pass
        // to views behind it.
        setClickable(true);
        final View cancelView = findViewById(R.id.view_cancel_area);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(Boolean.TRUE);
            }
        });
        final View shareWechatView = findViewById(R.id.view_share_to_wechat);
        shareWechatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat();
            }
        });
        final View shareTimelineView = findViewById(R.id.view_share_to_timeline);
        shareTimelineView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTimeline();
            }
        });
    }

    private void downloadImage(final String url, final int count) {
        // count is the try number: tries 0, 1 and 2 can run, and at 3 a failure toast is shown and
        // nothing more happens; an empty URL returns without a toast.
        if (TextUtils.isEmpty(url) || count >= 3) {
            if (count >= 3) {
                CustomToast.show(getContext(), "网络开小差，分享失败");
            }
            return;
        }
        // The list this download belongs to, compared with the current one when a result arrives.
        final ArrayList<File> files = imageFiles;
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(request, null);
        DataSubscriber<CloseableReference<CloseableImage>> subscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (files != imageFiles) {
                    return;
                }
                boolean isFinished = dataSource.isFinished();
                CloseableReference<CloseableImage> closeableImage = dataSource.getResult();
                if (closeableImage != null) {
                    // The decoded image itself is not used, so its reference is closed at once and
                    // the file is looked up in the disk cache; if the lookup finds nothing, the
                    // download is tried again with count + 1.
                    CloseableReference.closeSafely(closeableImage);
                    File file = getCachedFile(request);
                    if (file != null) {
                        imageFiles.add(file);
                    } else {
                        downloadImage(url, count + 1);
                    }
                    // When this file completes the set, the share runs from here through
                    // shareIfReady.
                    if (imageFiles.size() == getImageCount()) {
                        shareIfReady();
                    }
                } else if (isFinished) {
                    CustomToast.show(getContext(), "网络开小差，分享失败");
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                CustomToast.show(getContext(), "网络开小差，分享失败");
            }
        };
        // Callbacks run on the UI thread, the same thread as the click handlers that also change
        // imageFiles.
        dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    public void cacheImages(List<String> imageList) {
        // Cache hits are added at once, while misses start a download whose callback adds the file
        // later. Right after this call the list is complete only if every image was already
        // cached. The list is replaced, so loads from an earlier press never count toward this one.
        imageFiles = new ArrayList<>();
        // Each URL is looked up by the same encoded cache key that getCachedFile uses.
        for (int i = 0; i < imageList.size(); i++) {
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageList.get(i))).build();
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
            BinaryResource binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (binaryResource == null) {
                downloadImage(imageList.get(i), 0);
            } else {
                File cachedFile = ((FileBinaryResource) binaryResource).getFile();
                imageFiles.add(cachedFile);
            }
        }
    }

    /**
     * Returns the cache file for the request, or null if the lookup throws, including when the
     * cache has no entry and getFile is called on a null resource.
     */
    public File getCachedFile(ImageRequest request) {
        File cachedFile = null;
        try {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            cachedFile = ((FileBinaryResource) resource).getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedFile;
    }

    public int getImageCount() {
        return imageUrls.size();
    }

    /**
     * 分享到微信
     */
    private void shareToWechat() {
        // With no images, shares a link card with the title as content and the text as
        // description. Otherwise it gathers the files: if all were already cached it shares them
        // at once, or else shareIfReady does so after the downloads. In both image cases the text
        // is put on the clipboard without waiting for any download.
        if (imageUrls.size() == 0) { //链接分享
            new ShareAction.Builder(getContext())
                    .setContent(shareTitle)
                    .setDescription(shareText)
                    .setImageUrl(thumbUrl)
                    .setJumpUrl(shareLink)
                    .build().shareToWechat();
        } else { //图片分享, 文字复制到粘贴板, 并提示吐司
            cacheImages(imageUrls);
            // Tells shareIfReady to call shareFiles, not shareFilesWithText, for downloads that
            // complete later.
            toTimeline = false;
            if (imageFiles.size() == getImageCount()) {
                DefaultHandler handler = ShareHandlers.createDefaultHandler(getContext());
                List<File> filePaths = new ArrayList<>();
                File cfile;
                for (File f : imageFiles) {
                    // The shared path is the cache file's name with .png appended, in the same
                    // directory; AndroidUtils.copyToPngFile is called on the source before that
                    // path is listed.
                    cfile = new File(f.getParentFile(), f.getName() + ".png");
                    AndroidUtils.copyToPngFile(f);
                    filePaths.add(cfile);
                }
                handler.shareFiles(filePaths);
            }
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String[] mimeType = {"text/plain"};
            // Puts shareText on the clipboard as plain text under the label wx_share_desc.
            ClipData cd = new ClipData("wx_share_desc", mimeType, new ClipData.Item(shareText));
            clipboardManager.setPrimaryClip(cd);
            Toast.makeText(getContext(), R.string.fx_msg_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享到朋友圈
     */
    private void shareToTimeline() {
        // Like shareToWechat with the link fields swapped: text is the content and title the
        // description. The clipboard copy is made for the link share here, not for the image
        // share. Image shares pass the text along with the files through shareFilesWithText.
        if (imageUrls.size() == 0) { //链接分享, 默认复制粘贴版
            new ShareAction.Builder(getContext())
                    .setContent(shareText)
                    .setDescription(shareTitle)
                    .setImageUrl(thumbUrl)
                    .setJumpUrl(shareLink)
                    .build().shareToMoments();
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String[] mimeType = {"text/plain"};
            ClipData cd = new ClipData("wx_share_desc", mimeType, new ClipData.Item(shareText));
            clipboardManager.setPrimaryClip(cd);
            Toast.makeText(getContext(), R.string.fx_msg_to_clipboard, Toast.LENGTH_SHORT).show();
        } else { //图片 + 文字分享
            cacheImages(imageUrls);
            // Tells shareIfReady to send the text with the files for downloads that complete
            // later.
            toTimeline = true;
            if (imageFiles.size() == getImageCount()) {
                DefaultHandler handler = ShareHandlers.createDefaultHandler(getContext());
                List<File> filePaths = new ArrayList<>();
                File cfile;
                for (File f : imageFiles) {
                    cfile = new File(f.getParentFile(), f.getName() + ".png");
                    AndroidUtils.copyToPngFile(f);
                    filePaths.add(cfile);
                }
                handler.shareFilesWithText(shareText, filePaths);
            }
        }
    }

    /**
     * Called from a download callback once the count matches; it checks the count again, builds
     * the same .png paths as the share methods, and sends them with the text when toTimeline is
     * set and without it otherwise.
     */
    private void shareIfReady() {
        if (toTimeline) {
            if (imageFiles.size() == getImageCount()) {
                final DefaultHandler handler = ShareHandlers.createDefaultHandler(getContext());
                final List<File> filePaths = new ArrayList<>();
                File cfile;
                for (File f : imageFiles) {
                    cfile = new File(f.getParentFile(), f.getName() + ".png");
                    AndroidUtils.copyToPngFile(f);
                    filePaths.add(cfile);
                }
                handler.shareFilesWithText(shareText, filePaths);
            }
        } else { //图片分享到微信
            if (imageFiles.size() == getImageCount()) {
                final DefaultHandler handler = ShareHandlers.createDefaultHandler(getContext());
                final List<File> filePaths = new ArrayList<>();
                File cfile;
                for (File f : imageFiles) {
                    cfile = new File(f.getParentFile(), f.getName() + ".png");
                    AndroidUtils.copyToPngFile(f);
                    filePaths.add(cfile);
                }
                handler.shareFiles(filePaths);
            }
        }
    }

}
