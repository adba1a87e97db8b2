package com.jalnelix.sword.keyboard.util.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.keyboard.business.goods.view.CircleImageView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Renders an order card — main image, shop logo and name, price, description, order count and a QR
 * code — into a bitmap on background threads and hands it to a ShareCallback. configure stores the
 * inputs and runs renderOrderLayout on a cached pool. That method inflates the layout, squares the
 * head image and queues three loaders, each counting down a three-count latch. A capture task
 * waits for them, fills the texts, lays the view out at screen size and captures the content.
 * Unlike GatheringQrGenerator, the shop name and logo always come from WDIMELoginManager.
 */
public class QrShareComposer extends ShareCardGenerator {

    private String priceText;
    private String descriptionText;
    private String mainImageUrl;
    private int orderCount;
    private String qrUrl;

    public void configure(Context context, String priceText,
                          String descriptionText,
                          String mainImageUrl,
                          int orderCount,
                          String qrUrl,
                          ShareCallback callback) {

        this.context = context;
        this.callback = callback;
        this.priceText = priceText;
        this.descriptionText = descriptionText;
        this.mainImageUrl = mainImageUrl;
        this.orderCount = orderCount;
        this.qrUrl = qrUrl;

        this.screenWidth = getScreenWidth(this.context);
        this.screenHeight = getScreenHeight(this.context);
        executor = Executors.newCachedThreadPool();
        // Three counts, one each for the head image, the QR code and the logo. Every branch of
        // each loader, including an empty image URL and a fetch failure, counts down exactly once.
        latch = new CountDownLatch(3);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                renderOrderLayout();
            }
        });
    }

    private void renderOrderLayout() {
        final FrameLayout container = new FrameLayout(context);
        final ScrollView root = (ScrollView) LayoutInflater.from(context).inflate(R.layout.view_qr_order_bmp, null);
        final CircleImageView logoView = (CircleImageView) root.findViewById(R.id.view_qr_order_logo);
        final TextView shopNameView = (TextView) root.findViewById(R.id.txt_qr_order_shop_name);
        final TextView priceView = (TextView) root.findViewById(R.id.txt_qr_order_price);
        final TextView desView = (TextView) root.findViewById(R.id.txt_qr_order_des);
        final ImageView headView = (ImageView) root.findViewById(R.id.img_qr_order_head);
        final TextView countView = (TextView) root.findViewById(R.id.txt_qr_order_count);
        final ImageView qrView = (ImageView) root.findViewById(R.id.img_qr_link);

        final ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
        // The width is set to 162dp converted to pixels and copied to the height, so the slot is
        // square. size reuses that edge as the crop target below.
        layoutParams.width = AndroidUtils.dipToPx(context, 162.0F);
        layoutParams.height = layoutParams.width;
        final int size = layoutParams.width;
        headView.setLayoutParams(layoutParams);

        container.addView(root);
        root.setBackgroundColor(context.getResources().getColor(R.color.ime_qr_bg));

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With no image URL nothing is loaded and the head view keeps its layout default,
                // but the count is still released.
                if (TextUtils.isEmpty(mainImageUrl)) {
                    latch.countDown();
                } else {
                    // GIF URLs are decoded synchronously on this pool thread through decodeGif
                    // instead of going through fetchImage.
                    if (isGif(mainImageUrl)) {
                        Bitmap gifBitmap = decodeGif(mainImageUrl);
                        // cropCenter trims the image to a size × size square. A null result leaves
                        // the head view unchanged but still counts down.
                        Bitmap bitmap = cropCenter(gifBitmap, size);
                        if (bitmap != null) {
                            headView.setImageBitmap(bitmap);
                        }
                        latch.countDown();
                    } else {
                        fetchImage(mainImageUrl)
                                .subscribe(new BaseBitmapDataSubscriber() {
                                    @Override
                                    public void onNewResultImpl(Bitmap bitmap) {
                                        bitmap = cropCenter(bitmap, size);
                                        if (bitmap != null) {
                                            headView.setImageBitmap(bitmap);
                                        }
                                        latch.countDown();
                                    }

                                    @Override
                                    public void onFailureImpl(DataSource dataSource) {
                                        // The error is reported, yet the countdown still lets the
                                        // card be captured without the main image.
                                        callback.onError("主图生成出错");
                                        latch.countDown();
                                    }
                                }, CallerThreadExecutor.getInstance());
                    }
                }
            }
        });

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String withParams = appendQueryParam(qrUrl, "wfr=QRCode");
                // The QR code here uses the smaller space_96 dimension, since the card also
                // carries the main image.
                Bitmap qrBitmap = createQrBitmap(withParams,
                        context.getResources().getDimensionPixelSize(R.dimen.space_96));
                qrView.setImageBitmap(qrBitmap);
                latch.countDown();
            }
        });

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The logo always comes from the login manager; this composer takes no logo
                // parameter.
                fetchImage(WDIMELoginManager.getShopLogo())
                        .subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                logoView.setImageBitmap(bitmap);
                                latch.countDown();
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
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
                    latch.await();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Unlike GatheringQrGenerator, an empty shop name leaves the layout's default text
                // in place.
                String shopName = WDIMELoginManager.getShopName();
                if (!TextUtils.isEmpty(shopName)) {
                    shopNameView.setText(shopName);
                }
                if (!TextUtils.isEmpty(priceText)) {
                    priceView.setText(priceText);
                }
                if (!TextUtils.isEmpty(descriptionText)) {
                    desView.setText(descriptionText);
                }
                // The count is followed by a fixed unit suffix, e.g. orderCount 3 shows as "3件".
                countView.setText(orderCount + "件");

                // Exact screen-size specs give the container real dimensions before capture.
                container.measure(
                        View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
                container.layout(0, 0, screenWidth, screenHeight);
                Bitmap bitmap = captureView(root.getChildAt(0));
                if (callback != null) {
                    callback.onBitmap(bitmap);
                }
            }
        });
        // Shutdown accepts no new tasks; the four queued tasks still run.
        executor.shutdown();
    }
}
