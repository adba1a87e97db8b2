/*
 * Renders a product share card offscreen into a bitmap. generate records the context, callback and
 * screen size, creates a thread pool and a latch of three, and runs buildCard on the pool.
 * buildCard inflates the card layout and queues three loaders: the main image (first GIF frame or
 * a Fresco fetch, centre-cropped), a QR code for the item URL, and the shop logo. Each loader
 * counts the latch down once. A fourth task waits on the latch, fills in the texts and prices,
 * lays the view out at screen size, draws it into a bitmap and hands that to the callback; errors
 * go to onError along the way.
 */
package com.jalnelix.sword.keyboard.util.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.vap.response.SearchItemResponse;
import com.jalnelix.sword.keyboard.business.goods.view.CircleImageView;
import com.jalnelix.sword.keyboard.business.goods.view.DeleteTextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 展示卡生成器
 *
 */
public class ShareCardGenerator {

    /**
     * Set by generate and read by the tasks that buildCard queues on the pool threads.
     */
    protected Context context;
    protected ShareCallback callback;
    protected ExecutorService executor;
    /**
     * Starts at three for each generate call; each loader must count down exactly once on every
     * path, or the assembly task waits forever.
     */
    protected CountDownLatch latch;

    protected int screenWidth;
    protected int screenHeight;

    /**
     * 生成展示卡
     */
    public void generate(Context context, final SearchItemResponse.SearchItem item, final ShareCallback shareCallback) {
        this.context = context;
        this.callback = shareCallback;
        this.screenWidth = getScreenWidth(this.context);
        this.screenHeight = getScreenHeight(this.context);
        // A cached pool creates threads on demand, so the assembly task can block in await while
        // the three loaders run on threads of their own.
        executor = Executors.newCachedThreadPool();
        // 同步线程控制，等待主图、店铺头像、商品二维码三个非UI操作完成
        latch = new CountDownLatch(3);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                buildCard(ShareCardGenerator.this.context, item);
            }
        });
    }

    private void buildCard(final Context c, final SearchItemResponse.SearchItem item) {
        final FrameLayout container = new FrameLayout(c);
        // Inflated without a parent and then added to a FrameLayout, which later gives the measure
        // and layout pass a root.
        final ScrollView scrollView = (ScrollView) LayoutInflater.from(c).inflate(R.layout.view_qr_all, null);
        final ImageView mainImage = (ImageView) scrollView.findViewById(R.id.img_qr_main_product);
        final ImageView qrImage = (ImageView) scrollView.findViewById(R.id.img_qr_qrcode);
        final TextView nameView = (TextView) scrollView.findViewById(R.id.txt_qr_product_name);
        final CircleImageView shopLogo = (CircleImageView) scrollView.findViewById(R.id.img_qr_shop_logo);
        final TextView shopNameView = (TextView) scrollView.findViewById(R.id.txt_qr_shop_name);
        final TextView priceView = (TextView) scrollView.findViewById(R.id.txt_qr_goods_price);
        final DeleteTextView originPriceView = (DeleteTextView) scrollView.findViewById(R.id.txt_qr_goods_origin_price);

        //主图设置
        ViewGroup.LayoutParams p = mainImage.getLayoutParams();
        // Makes the main image a square whose side is the screen width.
        p.width = screenWidth;
        p.height = p.width;
        mainImage.setLayoutParams(p);

        container.addView(scrollView);
        scrollView.setBackgroundColor(c.getResources().getColor(R.color.ime_qr_bg));
        //如果Item为空为非法请求
        if (item == null) {
            // A null item returns here, after inflation but before any task is queued, so neither
            // callback method is called.
            return;
        }

        //主图处理
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = item.imgHead;
                // An empty image URL still counts down, so the assembly task is not blocked.
                if (TextUtils.isEmpty(url)) {
                    latch.countDown();
                    return;
                }

                // The GIF check only looks for ".gif" in the URL; a GIF is decoded directly,
                // anything else goes through Fresco.
                if (isGif(url)) {
                    //如果是动图显示第一帧，不是动图，直接按照图片处理
                    Bitmap bitmap = decodeGif(url);
                    Bitmap cropBitmap = cropCenter(bitmap, screenWidth);
                    if (cropBitmap != null) {
                        mainImage.setImageBitmap(cropBitmap);
                    }
                    latch.countDown();
                } else {
                    // CallerThreadExecutor runs the subscriber on whichever thread delivers the
                    // result, and both the success and the failure path count the latch down once.
                    fetchImage(item.imgHead).subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(final Bitmap bitmap) {
                            Bitmap cropBitmap = cropCenter(bitmap, screenWidth);
                            if (cropBitmap != null) {
                                mainImage.setImageBitmap(cropBitmap);
                            }
                            latch.countDown();
                        }

                        @Override
                        protected void onFailureImpl(DataSource dataSource) {
                            callback.onError("主图生成出错");
                            latch.countDown();
                        }
                    }, CallerThreadExecutor.getInstance());
                }
            }
        });

        //二维码处理
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Tags the item link with wfr=QRCode before encoding; the code is space_110 pixels
                // on each side, and a failed encode sets a null image.
                String url = appendQueryParam(item.itemUrl, "wfr=QRCode");
                qrImage.setImageBitmap(createQrBitmap(url,
                        c.getResources().getDimensionPixelSize(R.dimen.space_110)));
                latch.countDown();
            }
        });

        //店铺头像设置
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchImage(WDIMELoginManager.getShopLogo()).subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(final Bitmap bitmap) {
                        // The bitmap Fresco passes to this subscriber is only valid while the
                        // callback runs, so an immutable copy is stored instead.
                        shopLogo.setImageBitmap(bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null);
                        latch.countDown();
                    }

                    @Override
                    protected void onFailureImpl(DataSource dataSource) {
                        callback.onError("店铺图标生成出错");
                        latch.countDown();
                    }
                }, CallerThreadExecutor.getInstance());
            }
        });

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //等待前面的非UI线程处理完成再进行组装
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //店铺名称
                if (!TextUtils.isEmpty(WDIMELoginManager.getShopName())) {
                    shopNameView.setText(WDIMELoginManager.getShopName());
                }

                //商品标题
                if (!TextUtils.isEmpty(item.itemName)) {
                    nameView.setText(item.itemName);
                }

                //优惠以及原价
                if (TextUtils.equals(item.price, item.originPrice)) {
                    //将售价展示出来
                    priceView.setText(buildPriceText(true, item.price,
                            context.getResources().getDimensionPixelSize(R.dimen.font_32),
                            context.getResources().getDimensionPixelSize(R.dimen.font_22)));
                    // Equal prices show only the bold sale price and hide the original price.
                    originPriceView.setVisibility(View.GONE);
                } else {
                    // Different prices show the bold sale price in large type and the original
                    // price unbolded in smaller type.
                    priceView.setText(buildPriceText(true, item.price,
                            context.getResources().getDimensionPixelSize(R.dimen.font_32),
                            context.getResources().getDimensionPixelSize(R.dimen.font_22)));
                    originPriceView.setText(buildPriceText(false, item.originPrice,
                            context.getResources().getDimensionPixelSize(R.dimen.font_16),
                            context.getResources().getDimensionPixelSize(R.dimen.font_14)));
                }


                // Measuring and laying out at exact screen size gives the views real sizes; the
                // scroll view measures its content without a height limit, so the captured child
                // can be taller than the screen.
                container.measure(
                        View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY)
                );
                container.layout(0, 0, screenWidth, screenHeight);

                //开始截图
                final Bitmap bitmap = captureView(scrollView.getChildAt(0));
                // The bitmap may be null here when captureView failed and already reported an
                // error.
                if (callback != null) {
                    callback.onBitmap(bitmap);
                }
            }
        });

        // Shutdown accepts no new tasks but still lets the four already queued finish.
        executor.shutdown();
    }


    protected boolean isGif(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The match is case-sensitive and may occur anywhere: "a.gif?x=1" matches, "a.GIF" does
        // not.
        Pattern pattern = Pattern.compile("\\.gif");
        return pattern.matcher(url).find();
    }

    /**
     * Downloads the URL and decodes it as a Movie; without setTime, drawing renders the frame at
     * time zero. On an exception the method returns whatever bitmap it had by then, which is null
     * if the failure came before createBitmap.
     */
    protected Bitmap decodeGif(String url) {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
            Movie movie = Movie.decodeStream(inputStream);
            bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // 默认绘制第一帧
            movie.draw(canvas, 0, 0);

            canvas.save();
            inputStream.close();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Throwable e2) {
            }
        } catch (Throwable e3) {
        }
        return bitmap;
    }

    protected Bitmap cropCenter(Bitmap src, int value) {
        Bitmap result = null;
        if (src != null && !src.isRecycled()) {
            int left = 0;
            int upper = 0;
            int width = src.getWidth();
            int height = src.getHeight();
            // For value 1080 and an 800x1500 source, width is short, so height is trimmed to 1080
            // starting at y = (1500 - 1080) / 2 = 210, giving 800x1080.
            if (width < value || height < value) {  // 如果宽高有一边小于value，将另一边居中裁剪到value
                int newWidth = width;
                int newHeight = height;
                if (width > value) {
                    newWidth = value;
                    left = (width - value) / 2;
                }
                if (height > value) {
                    newHeight = value;
                    upper = (height - value) / 2;
                }
                result = Bitmap.createBitmap(src, left, upper, newWidth, newHeight);
            } else {  // 宽高都不小于value时保留整张图片
                result = Bitmap.createBitmap(src, left, upper, width, height);
            }
        }
        return result;
    }

    protected DataSource<CloseableReference<CloseableImage>> fetchImage(String url) {
        // The context is passed to Fresco as the caller context of the request.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();
        return Fresco.getImagePipeline().fetchDecodedImage(request, context);
    }

    protected int getScreenWidth(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
            // Returns the display size in pixels; a null context falls back to fixed sizes of 200
            // for the width and 600 for the height.
            return wm.getDefaultDisplay().getWidth();
        } else {
            return AndroidUtils.dipToPx(context, 200);
        }
    }

    protected int getScreenHeight(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
            return wm.getDefaultDisplay().getHeight();
        } else {
            return AndroidUtils.dipToPx(context, 600);
        }
    }

    protected Bitmap createQrBitmap(String url, int value) {
        return QrCodeGenerator.encodeQr(url, value, value, null);
    }

    protected String appendQueryParam(String url, String param) {
        if (url == null) {
            url = "";
        }

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
            if (url.contains("?")) {
                if (url.endsWith("?") || url.endsWith("&")) {
                    url = url + param;
                } else {
                    url = url + "&" + param;
                }
            } else if (url.contains("://")) {
                url = url + "?" + param;
            } else {
                url = url + "&" + param;
            }
        }
        return url;
    }

    protected Bitmap captureView(View v) {
        Bitmap bmp;

        try {
            // createBitmap throws for a zero measured width or height, which reports an error and
            // returns null.
            bmp = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("图片生成出错，请稍后重试！");
            }
            return null;
        }

        Canvas c = new Canvas(bmp);
        // Draws the view tree using the layout done just before this call, not the screen.
        v.draw(c);
        return bmp;
    }

    //生成价格样式
    private SpannableString buildPriceText(boolean bold, String price, int lSize, int sSize) {
        String intPrice = null;
        String floatPrice = null;
        try {
            // The price is split on a literal dot: "12.5" gives "12.5", "12" gives "12.00",
            // "1.2.3" drops the third part as "1.2", and a null price throws, is caught and
            // becomes "0.00". An empty price gives [""], so the text is ".00".
            String[] split = price.split("\\.");
            if (split.length >= 1) {
                intPrice = String.format("%s", split[0]);
            }
            if (split.length >= 2) {
                floatPrice = String.format("%s", split[1]);
            }
        } catch (Exception e) {
            //ignore
        }

        if (intPrice == null) {
            intPrice = "0";
        }

        if (floatPrice == null) {
            floatPrice = "00";
        }

        SpannableString string = new SpannableString(new StringBuilder().append(intPrice).append(".").append(floatPrice));
        // The large size covers the integer part plus the dot, and the small size covers
        // everything after it. Only the sale price (bold=true) bolds the integer part.
        string.setSpan(new AbsoluteSizeSpan(lSize), 0, intPrice.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, intPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //小数字号设置
        string.setSpan(new AbsoluteSizeSpan(sSize), intPrice.length() + 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    /**
     * onBitmap is called once from the assembly task on a pool thread. onError may come from
     * loader threads, possibly more than once, before onBitmap.
     */
    public interface ShareCallback {
        /**
         * 生成分享的Bitmap图片
         */
        void onBitmap(Bitmap bitmap);

        void onError(String errorMsg);
    }
}
