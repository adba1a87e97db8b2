/*
 * Shows a slide-in panel that shares one message item to a chat friend or to the timeline, either
 * as a link card or as a set of images. setData picks the mode and prepares shareText, and the two
 * buttons built in initViews start the share. The image path reads each image from the image
 * pipeline's disk cache and fetches any missing ones through loadImage. Those async fetches finish
 * the share in onImagesReady, using the timelineShare flag set at press time. ScrollSpring calls
 * back into onSlide to slide and fade the panel between hidden (0) and shown (1).
 */
package com.jalnelix.sword.ui.view.message;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalnelix.sword.R;
import com.jalnelix.sword.util.ShareDialog;
import com.jalnelix.sword.util.DensityUtil;
import com.jalnelix.sword.util.share.ShareHelper;
import com.jalnelix.sword.util.share.ShareHelperFactory;
import com.jalnelix.sword.ui.view.ToastHelper;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.vap.request.LinkLongToShortRequest;
import com.jalnelix.sword.vap.response.ListMsgResponse;
import com.jalnelix.ui.view.anim.ScrollSpring;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.response.Response2;
import com.qualator.network.vap.core.VapClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信分享View
 */
public class WDIMEMsgShareView extends LinearLayout implements ScrollSpring.SpringListener {

    /**
     * Drives the show/hide animation; created in initViews, so it is null until the constructor
     * has finished.
     */
    private ScrollSpring spring;

    /**
     * Link-mode card fields; setData sets them only when the item has no images, so in image mode
     * they keep the last link item's values.
     */
    private String itemImage;

    private String itemTitle;

    /**
     * Link-mode share URL; unused on the image path, which puts the link into shareText instead.
     */
    private String shareLink;

    /**
     * Text sent with the share or copied to the clipboard; in image mode it is filled in later by
     * the link-shortening callback.
     */
    private String shareText;

    /**
     * Source URLs of the current item; its size is the target count that imageFiles must reach
     * before images are shared.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Remembers which button started an image share, so the delayed onImagesReady sends to the
     * same place.
     */
    private boolean timelineShare = false;

    /**
     * Disk-cache files collected for the current press; cacheImages swaps in a new list each time,
     * and loadImage callbacks compare against it by identity.
     */
    private ArrayList<File> imageFiles = new ArrayList<>();

    private VapService vapService;

    private ClipboardManager clipboardManager;

    public WDIMEMsgShareView(Context context) {
        this(context, null);
    }

    public WDIMEMsgShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The service and clipboard are fetched before initViews so the click handlers it installs can
     * use them.
     */
    public WDIMEMsgShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vapService = VapClient.getInstance().create(VapService.class);
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        initViews();
    }

    /**
     * Target 1.0 is the shown end; onSlide maps it to scroll offset 0. Visibility is restored
     * first because onSlide sets INVISIBLE when the panel settles at 0.
     */
    public void show2() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        spring.setEndValue(1.0F);
    }

    /**
     * Replaces imageUrls every time, even for a null item, so a null item leaves the image list
     * empty and the next share takes the link path with the previous card fields.
     */
    public void setData(final ListMsgResponse.MsgItem item) {
        //清空数据
        imageUrls.clear();
        if (item != null) {
            //获取分享所需数据
            if (item.imgs.size() != 0) {
                //分享晒图
                imageUrls.addAll(item.imgs);
                // The long share link is shortened on the network, so shareText is only ready once
                // a callback runs. A share pressed before that still uses the previous shareText.
                LinkLongToShortRequest request = new LinkLongToShortRequest();
                request.url = item.shareLink;
                vapService.linkLongToShort(request, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        shareText = item.text + " " + s;
                    }
                    @Override
                    public void onFailure(Status status, Response2 response2) {
                        // On failure the full long link is used instead, so the text always ends
                        // with some link.
                        shareText = item.text + " " + item.shareLink;
                    }
                });
            } else {
                //分享链接
                shareText = item.text;
                shareLink = item.shareLink;
                itemTitle = item.itemTitle;
                itemImage = item.itemImg;
            }
        }
    }

    /**
     * Buttons call the share methods directly. The cancel area only drives the spring to 0, which
     * hides the panel through onSlide.
     */
    public void initViews() {
        inflate(getContext(), R.layout.view_supply_msg_share, this);
        setClickable(true);

        //监听点击事件
        findViewById(R.id.view_cancel_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spring.setEndValue(0.0F);
            }
        });

        //微信好友分享
        findViewById(R.id.view_share_to_wechat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat();
            }
        });

        //朋友圈分享
        findViewById(R.id.view_share_to_timeline).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTimeline();
            }
        });

        // Passing this as the listener routes spring progress into getSettleThreshold and onSlide.
        spring = new ScrollSpring(this, this);
        spring.attach();
    }

    /**
     * Runs at most three attempts per URL (0, 1, 2). An empty URL or attempt 3 returns quietly and
     * adds no file, so that share then never reaches the target count.
     */
    private void loadImage(String url, int attempt) {
        if (TextUtils.isEmpty(url) || attempt >= 3) {
            return;
        }
        // Snapshot of the list that belongs to this press. If cacheImages replaces imageFiles
        // before the result arrives, the callback returns at the identity check and old results
        // never count toward a newer press.
        final ArrayList<File> files = imageFiles;
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (files != imageFiles) {
                    return;
                }
                boolean isFinished = dataSource.isFinished();
                CloseableReference<CloseableImage> result = dataSource.getResult();
                if (result != null) {
                    // The decoded bitmap itself is not used, so it is released at once. The fetch
                    // only serves to put the encoded image into the disk cache.
                    CloseableReference.closeSafely(result);
                    File cachedFile = getCachedFile(request);
                    if (cachedFile != null) {
                        imageFiles.add(cachedFile);
                    } else {
                        // The decode succeeded but no disk file was found, so the same URL is
                        // tried again with the next attempt number.
                        loadImage(url, attempt + 1);
                    }
                    // Each added file can complete the set. For example, with 3 URLs of which 1
                    // was already cached, the second async file brings the size to 3 and triggers
                    // the share.
                    if(imageFiles.size()==getImageCount()){
                        onImagesReady();
                    }
                } else {
                    // A null result before the source finishes is an intermediate update and is
                    // ignored; only a finished source without a result shows the failure toast.
                    if (isFinished) {
                        ToastHelper.show("网络开小差，分享失败");
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                ToastHelper.show("网络开小差，分享失败");
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * 缓存图片
     * */
    public void cacheImages(List<String> imgUrls){
        // Replaced on every press, so files from an earlier press never count toward this one.
        imageFiles = new ArrayList<>();
        for (int i = 0; i < imgUrls.size(); i++) {
            final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrls.get(i))).build();
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
            // Looks up the same encoded key that getCachedFile uses, so a hit is added at once and
            // no fetch runs for it.
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (resource == null) {
                loadImage(imgUrls.get(i), 0);
            }else{
                // Cache hits are added synchronously. If every URL hits, the caller's size check
                // passes immediately and no async callback is involved.
                imageFiles.add(((FileBinaryResource) resource).getFile());
            }
        }
    }

    /**
     * 从Fresco缓存中获取图片
     * @param request 请求地址
     * @return 图片文件
     * */
    public File getCachedFile(ImageRequest request) {
        // Any failure, including a missing cache entry that leaves the resource null before
        // getFile is called, is caught and gives null, which loadImage treats as a reason to
        // retry.
        File localFile = null;
        try {
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
            BinaryResource resourceFromDiskCache = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            localFile = ((FileBinaryResource) resourceFromDiskCache).getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localFile;
    }

    public int getImageCount() {
        return imageUrls.size();
    }


    /**
     * With no images, the friend share goes through ShareDialog as a link card. Otherwise images
     * are collected, and the text is copied to the clipboard at once, even when the images are
     * still loading.
     */
    private void shareToWechat() {
        if(imageUrls.size() == 0){
            new ShareDialog.Builder(getContext()).setTitle(itemTitle).setDescription(shareText).setImageUrl(itemImage).setLink(shareLink).build().shareToFriend();
        }else{
            cacheImages(imageUrls);
            timelineShare = false;
            // True only when every image was already on disk. Otherwise the last loadImage
            // callback shares later through onImagesReady with timelineShare false.
            if (imageFiles.size() == getImageCount()) {
                ShareHelper helper = ShareHelperFactory.create(getContext());
                List<File> shareFiles = new ArrayList<>();
                for (File srcFile : imageFiles) {
                    DensityUtil.copyAsPng(srcFile);
                    // The shared list names a sibling file with ".png" appended. For example,
                    // dir/abc.cnt is listed as dir/abc.cnt.png after copyAsPng has run on the
                    // source.
                    shareFiles.add(new File(srcFile.getParentFile(), srcFile.getName() + ".png"));
                }
                helper.shareImages(shareFiles);
            }
            // The friend image share passes only files, so the text reaches the user through the
            // clipboard.
            ClipData clip = new ClipData("wx_share_desc", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(shareText));
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(getContext(), R.string.fx_msg_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirror of shareToWechat for the timeline. In image mode, shareText goes into
     * shareImagesToTimeline itself and there is no clipboard copy.
     */
    private void shareToTimeline() {
        if(imageUrls.size() == 0){
            // Title and description are swapped compared with the friend card: shareText becomes
            // the title and the item title becomes the description.
            new ShareDialog.Builder(getContext()).setTitle(shareText).setDescription(itemTitle).setImageUrl(itemImage).setLink(shareLink).build().shareToTimeline();
            ClipData clip = new ClipData("wx_share_desc", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(shareText));
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(getContext(), R.string.fx_msg_to_clipboard, Toast.LENGTH_SHORT).show();
        }else{
            cacheImages(imageUrls);
            timelineShare = true;
            // Same readiness test as the friend path. If it fails, onImagesReady finishes the
            // timeline share once the remaining files arrive.
            if (imageFiles.size() == getImageCount()) {
                ShareHelper helper = ShareHelperFactory.create(getContext());
                List<File> shareFiles = new ArrayList<>();
                for (File srcFile : imageFiles) {
                    DensityUtil.copyAsPng(srcFile);
                    shareFiles.add(new File(srcFile.getParentFile(), srcFile.getName() + ".png"));
                }
                helper.shareImagesToTimeline(shareText, shareFiles);
            }
        }
    }

    /**
     * Called from loadImage when the file count reaches the URL count. Both branches repeat that
     * count check, then send the files to the destination chosen by the last button press.
     */
    private void onImagesReady() {
        if (timelineShare) {
            if (imageFiles.size() == getImageCount()) {
                ShareHelper helper = ShareHelperFactory.create(getContext());
                List<File> shareFiles = new ArrayList<>();
                for (File srcFile : imageFiles) {
                    DensityUtil.copyAsPng(srcFile);
                    shareFiles.add(new File(srcFile.getParentFile(), srcFile.getName() + ".png"));
                }
                helper.shareImagesToTimeline(shareText, shareFiles);
            }
        } else {
            if (imageFiles.size() == getImageCount()) {
                ShareHelper helper = ShareHelperFactory.create(getContext());
                List<File> shareFiles = new ArrayList<>();
                for (File srcFile : imageFiles) {
                    DensityUtil.copyAsPng(srcFile);
                    shareFiles.add(new File(srcFile.getParentFile(), srcFile.getName() + ".png"));
                }
                helper.shareImages(shareFiles);
            }
        }

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // ScrollSpring advances on each scroll computation, so it needs this hook to keep
        // animating.
        spring.onComputeScroll();
    }

    @Override
    public float getSettleThreshold(float velocity, float distanceToTarget) {
        // Fixed settle tolerance whatever the velocity or distance left.
        return 0.004F;
    }

    @Override
    public void onSlide(View handling, float step) {
        // Hides the view only once the spring has come to rest at 0, not while it is passing
        // through 0.
        if(spring.getCurrentValue() == spring.getEndValue() && spring.getCurrentValue() == 0.f && getVisibility() != INVISIBLE){
            setVisibility(INVISIBLE);
        }
        // Fully transparent only at exactly 0; any other progress is fully opaque, so there is no
        // gradual fade.
        setAlpha(step  ==  0.f ? 0.f : 1.f);
        // Cosine easing from hidden to shown. At step 0, cos(π) = -1 gives 1 − 0 = 1, so the view
        // is scrolled a full height away. At step 0.5 it is half the height, and at step 1,
        // cos(2π) = 1 gives offset 0.
        scrollTo(0, (int) ((1 - (Math.cos(Math.PI * (step + 1)) / 2.f + 0.5f)) * getHeight()));
    }


}
