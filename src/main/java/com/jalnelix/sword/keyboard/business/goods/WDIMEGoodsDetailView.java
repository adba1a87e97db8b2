/*
 * Full-screen detail window for one goods item, shown through WDIMEWindow with the item as
 * payload, which slides in and offers four share actions. onShow fills the views and prepares the
 * state that onShareClick later reads: the item, a ShareAction builder, the gif flag and URL, and
 * the text to commit. Clicks therefore do nothing before the first show. WeChat and moments shares
 * use the builder, or for gif images a background download whose first frame becomes the
 * thumbnail. The link action commits text into the keyboard, and the QR action renders a card,
 * saves it under a cache folder and hands the file to a picture handler.
 */
package com.jalnelix.sword.keyboard.business.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.AppInfo;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.goods.guide.ShareGuide;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.ItemTracker;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.util.share.PictureHandler;
import com.jalnelix.sword.keyboard.util.share.ShareCardGenerator;
import com.jalnelix.sword.keyboard.util.share.ShareHandlers;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.qualator.share.ShareChannelFactory;
import com.qualator.share.ShareInfo;
import com.qualator.share.api.ShareChannel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class WDIMEGoodsDetailView extends WDIMEWindow<SearchItemResponse.SearchItem> implements View.OnClickListener
{
    private LinearLayout detailsLayout;

    private WDIMEImageView image;

    private TextView titleText;

    private TextView yuanText;

    private TextView fenText;

    private TextView stockText;

    private View stockZeroView;

    // share buttons
    private LinearLayout wechatButton;

    private LinearLayout timelineButton;

    private LinearLayout linkButton;

    private LinearLayout qrcodeButton;

    private SearchItemResponse.SearchItem item;

    private String qrCacheDir;

    private String qrPath;

    private String shareText;

    private ShareAction.Builder shareBuilder;

    private boolean hasGif = false;

    private Bitmap bitmap;

    private String imageUrl;

    public WDIMEGoodsDetailView(Context context)
    {
        super(context);
    }

    public WDIMEGoodsDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WDIMEGoodsDetailView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit()
    {
        inflate(getContext(), R.layout.view_goods_detail, this);

        detailsLayout = (LinearLayout) findViewById(R.id.llayout_goods_details);
        image = (WDIMEImageView) findViewById(R.id.view_goods_detail_img);
        titleText = (TextView) findViewById(R.id.view_goods_detail_content);
        yuanText = (TextView) findViewById(R.id.view_goods_detail_yuan);
        fenText = (TextView) findViewById(R.id.view_goods_detail_fen);
        stockText = (TextView) findViewById(R.id.view_goods_detail_stock);
        stockZeroView = findViewById(R.id.view_goods_detail_stock_zero);

        wechatButton = (LinearLayout) findViewById(R.id.txt_goods_share_wechat);
        timelineButton = (LinearLayout) findViewById(R.id.txt_goods_share_timeline);
        linkButton = (LinearLayout) findViewById(R.id.txt_goods_share_link);
        qrcodeButton = (LinearLayout) findViewById(R.id.txt_goods_share_qrcode);

        // Taps on the window itself or on the details panel close it with animation; the four
        // share buttons have their own listener.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hide(true);
            }
        });
        detailsLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hide(true);
            }
        });
        setAnimation(new ProgressTracker.ProgressUpdater()
        {
            @Override
            public float computeStep(float progress, float target)
            {
                // A fixed step of 0.004 per millisecond takes about 250 ms from 0 to 1.
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float value)
            {
                // Maps progress v from 0 to 1 to an ease-in-out offset: cos((v+1)π)/2 + 0.5 goes
                // from 0 to 1, so distance goes from -1 to 0. At v=0 the content is scrolled a
                // full height down out of view, at v=0.5 half a height, and at v=1 it rests in
                // place.
                float distance = (float) (Math.cos((value + 1) * Math.PI) / 2.0f + 0.5f) - 1;
                view.scrollTo(0, (int) (distance * view.getHeight()));
            }
        });

        wechatButton.setOnClickListener(this);
        timelineButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);

        // Falls back to the application context when getContext is null; QR card images are saved
        // in this folder.
        qrCacheDir = AndroidUtils.getCacheDirPath(getContext() == null ?
                AppInfo.getApplication() : getContext()) + "/wdime_qr_cache";
    }

    @Override
    public void onClick(View v)
    {
        onShareClick(v.getId());
    }

    @Override
    protected void onShow(SearchItemResponse.SearchItem item)
    {
        // A null item changes nothing, so the previous item, builder and share text remain.
        if (item != null)
        {
            this.item = item;

            image.loadImage(item.imgHead);
            titleText.setText(item.itemName);

            String yuan = null;
            String fen = null;

            // Same split as the list cards: "9.9" shows "9." and "9", and a null price shows
            // "0.00".
            try
            {
                String[] arr = item.price.split("\\.");
                int len = arr.length;
                yuan = len >= 1 ? String.format("%s", arr[0]) : null;
                fen = len >= 2 ? String.format("%s", arr[1]) : null;
            }
            catch (Exception e)
            {
            }

            if (yuan == null)
            {
                yuan = "0";
            }

            if (fen == null)
            {
                fen = "00";
            }

            yuanText.setText(yuan + ".");
            fenText.setText(fen);
            // Items in stock show the count and a red price. Zero or negative stock hides the
            // count, shows the sold-out marker and greys the price.
            if (item.stock > 0)
            {
                if (stockText.getVisibility() != VISIBLE)
                    stockText.setVisibility(VISIBLE);
                if (stockZeroView.getVisibility() != GONE)
                    stockZeroView.setVisibility(GONE);
                yuanText.setTextColor(Color.parseColor("#FE5A4C"));
                fenText.setTextColor(Color.parseColor("#FE5A4C"));
                stockText.setText("库存: " + item.stock);
            }
            else
            {
                if (stockText.getVisibility() != GONE)
                    stockText.setVisibility(GONE);
                if (stockZeroView.getVisibility() != VISIBLE)
                    stockZeroView.setVisibility(VISIBLE);
                yuanText.setTextColor(Color.parseColor("#C4C7CC"));
                fenText.setTextColor(Color.parseColor("#C4C7CC"));
            }
            // For gif images the builder gets no image URL; hasGif and imageUrl instead send the
            // WeChat and moments shares to downloadAndShareGif.
            if (isGifUrl(item.imgHead)) // gif 先不走自绘
            {
                shareBuilder = new ShareAction.Builder(getContext())
                        .setTitle(item.itemId)
                        .setJumpUrl(item.itemUrl)
                        .setContent(item.itemName)
                        .setDescription(String.format("这个商品还不错，分享给你！", item.price));
                hasGif = true;
                imageUrl = item.imgHead;
            }
            else
            {
                hasGif = false;
                shareBuilder = new ShareAction.Builder(getContext())
                        .setTitle(item.itemId)
                        .setImageUrl(item.imgHead)
                        .setJumpUrl(item.itemUrl)
                        .setContent(item.itemName)
                        .setDescription(String.format("这个商品还不错，分享给你！", item.price));
            }

            // Chooses what the link action commits: 1 gives the name only, 2 the URL only, and 0
            // or any other value gives "name:url".
            int config_type = ImeUserConfig.getShopInfoContent(getContext());
            if (config_type == 0)
            {
                shareText = String.format("%s:%s", item.itemName, item.itemUrl);
            }
            else if (config_type == 1)
            {
                shareText = item.itemName;
            }
            else if (config_type == 2)
            {
                shareText = item.itemUrl;
            }
            else
            {
                shareText = String.format("%s:%s", item.itemName, item.itemUrl);
            }
        }
    }

    /**
     * Renders the card asynchronously for the current item. The window is hidden only from the
     * callbacks, after a non-null bitmap has been handled or an error has been reported.
     */
    private void shareQrCard()
    {
        ShareCardGenerator generator = new ShareCardGenerator();
        generator.generate(getContext(), item, new ShareCardGenerator.ShareCallback()
        {
            @Override
            public void onBitmap(final Bitmap bitmap)
            {
                if (bitmap != null)
                {
                    try
                    {
                        File dir = new File(qrCacheDir);
                        if (!dir.exists())
                        {
                            boolean ret = dir.mkdir();
                            if (!ret)
                            {
                                throw new IOException();
                            }
                        }
                        else if (dir.isDirectory())
                        {
                            // When the folder holds more than 11 files, all of them are deleted
                            // before the new card is written.
                            File[] files = dir.listFiles();
                            if (files.length > 11)
                            {
                                for (File f : files)
                                {
                                    f.delete();
                                }
                            }
                        }
                        // A timestamped name gives each card its own file, and AndroidUtils writes
                        // it at quality 90.
                        qrPath = qrCacheDir + "/qr" + System.currentTimeMillis() + ".png";
                        try
                        {
                            AndroidUtils.saveBitmapAsJpeg(bitmap, qrPath, 90);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(qrPath))
                        {
                            // Shares the image path through a picture handler when one is created;
                            // otherwise the default handler shares it as a file.
                            PictureHandler pictureHandler = ShareHandlers.createHandler(getContext().getApplicationContext());
                            if (pictureHandler != null)
                            {
                                pictureHandler.shareImage(qrPath);
                            }
                            else
                            {
                                ShareHandlers.createDefaultHandler(getContext().getApplicationContext()).shareFile(new File(qrPath));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Non fatal.
                    }
                    // Posted so that hide runs on the UI thread whichever thread delivers the
                    // bitmap.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hide(true);
                        }
                    });
                }
            }

            @Override
            public void onError(final String errorMessage)
            {
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!TextUtils.isEmpty(errorMessage))
                        {
                            CustomToast.show(getContext(), errorMessage);
                        }
                        hide(true);
                    }
                });
            }
        });
    }

    @Override
    protected void onHidden()
    {
        image.loadImage("");
    }

    private void onShareClick(int id)
    {
        // Clicks are ignored until onShow has built a share builder.
        if (shareBuilder != null)
        {
            switch (id)
            {
                case R.id.txt_goods_share_wechat:
                    if (hasGif)
                    {
                        downloadAndShareGif(imageUrl, 1);
                    }
                    else
                    {
                        shareBuilder.build().shareToWechat();
                    }

                    // Both WeChat and moments record the item ID, which was stored as the
                    // builder's title, with the code 1.
                    ItemTracker.trackItem(shareBuilder.getTitle(), 1);

                    AnalyticsManager.trackClick("goods_preview_share_\u5fae\u4fe1");
                    // Only the WeChat friend share counts toward the share guide; the moments
                    // share does not.
                    ShareGuide.incrementFriendShare(getContext());

                    // Hides at once even for gifs, while the download continues on its own thread.
                    hide(true);
                    break;
                case R.id.txt_goods_share_timeline:
                    if (hasGif)
                    {
                        downloadAndShareGif(imageUrl, 2);
                    }
                    else
                    {
                        shareBuilder.build().shareToMoments();
                    }

                    ItemTracker.trackItem(shareBuilder.getTitle(), 1);

                    AnalyticsManager.trackClick("goods_preview_share_\u670b\u53cb\u5708");

                    hide(true);
                    break;
                case R.id.txt_goods_share_link:
                    // Commits the chosen text into the current input, then notifies the service.
                    // An empty text skips both steps but the window still hides.
                    if (!TextUtils.isEmpty(shareText))
                    {
                        KeyboardOutput.outputShopText(getContext(), shareText);
                        WDIMEService.getInstance().onShareTextCommitted();
                    }

                    AnalyticsManager.trackClick("goods_preview_share_\u94fe\u63a5");
                    hide(true);
                    ShareGuide.incrementLinkShare(getContext());
                    break;
                case R.id.txt_goods_share_qrcode:
                    // Unlike the other actions, this one does not hide the window here;
                    // shareQrCard hides it from its callbacks.
                    shareQrCard();
                    AnalyticsManager.trackClick("goods_preview_share_\u4e8c\u7ef4\u7801");
                    ShareGuide.incrementQrShare(getContext());
                    break;
            }
        }
    }

    /**
     * URL中是否包含.gif
     */
    private boolean isGifUrl(String url)
    {
        // Null or empty URLs are not treated as gif. Otherwise ".gif" anywhere in the URL counts,
        // for example "a.gif?x=1" matches, and the match is case-sensitive.
        boolean result = !TextUtils.isEmpty(url);
        if (result)
        {
            Pattern pattern = Pattern.compile("\\.gif");
            result = pattern.matcher(url).find();
        }
        return result;
    }

    /**
     * The caller passes type 1 for WeChat and 2 for moments. The same value selects the
     * ShareChannelFactory channel and is passed again to share.
     */
    private void downloadAndShareGif(final String url, final int type)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // 下载gif
                    URL _url = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
                    InputStream inputStream = connection.getInputStream();

                    Movie movie = Movie.decodeStream(inputStream);

                    // 画出gif的首帧
                    bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);

                    // Draws only the frame at time zero, giving a thumbnail the gif's own size.
                    Canvas canvas = new Canvas(bitmap);
                    movie.draw(canvas, 0, 0);
                    canvas.save();
                    inputStream.close();

                    // 分享在UIthread
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 封装分享实例
                            ShareChannelFactory factory = new ShareChannelFactory();
                            ShareChannel channel = factory.create(type);
                            // 分享的图片Icon Bitmap
                            ShareInfo info = new ShareInfo();
                            // The description is a fixed string, while the title and link come
                            // from the item shown.
                            info.description = "这个商品还不错，分享给你！";
                            info.title = item.itemName;
                            info.jumpUrl = item.itemUrl;
                            info.thumbImage = bitmap;
                            channel.share(getContext(), info, type);
                        }
                    });
                }
                catch (Exception e)
                {
                    // Network or decode failures are only printed; the window has already been
                    // hidden by the click handler.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
