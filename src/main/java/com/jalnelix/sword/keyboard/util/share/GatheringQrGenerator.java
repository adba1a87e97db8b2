/*
 * Renders a shop card — logo, shop name, price, description and a QR code — into a bitmap on
 * background threads and reports it through a ShareCallback. configure stores the inputs, fills a
 * blank shop name or logo from WDIMELoginManager, and runs renderGatheringLayout on a new cached
 * pool. That method inflates the layout and queues three tasks. QR generation and the logo fetch
 * each count down a two-count latch. The third task waits on the latch, fills the texts, lays the
 * view out at screen size and captures it.
 */
package com.jalnelix.sword.keyboard.util.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.keyboard.business.goods.view.CircleImageView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class GatheringQrGenerator extends ShareCardGenerator {

    private String priceText;
    private String descriptionText;
    private String qrUrl;
    private String logoUrl;
    private String shopName;

    /**
     * Each call replaces the executor, latch and context in fields this class inherits, so one
     * instance renders one card at a time.
     */
    public void configure(Context context, String priceText, String descriptionText, String qrUrl, String shopName, String shopLogo, ShareCallback callback) {
        this.context = context;
        this.callback = callback;
        this.priceText = priceText;
        this.descriptionText = descriptionText;
        this.qrUrl = qrUrl;
        // Blank means null or empty, as tested by TextUtils.isEmpty.
        this.shopName = TextUtils.isEmpty(shopName) ? WDIMELoginManager.getShopName() : shopName;
        this.logoUrl = TextUtils.isEmpty(shopLogo) ? WDIMELoginManager.getShopLogo() : shopLogo;
        this.screenWidth = getScreenWidth(this.context);
        this.screenHeight = getScreenHeight(this.context);
        executor = Executors.newCachedThreadPool();
        // Two counts, one each for the QR task and the logo fetch. Success and failure paths both
        // count down, so the capture task is released either way.
        latch = new CountDownLatch(2);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                renderGatheringLayout();
            }
        });
    }

    private void renderGatheringLayout() {
        final FrameLayout container = new FrameLayout(context);
        // Inflated without a parent and then added to a FrameLayout, so that measure and layout
        // below apply to it.
        final ScrollView root = (ScrollView) LayoutInflater.from(context).inflate(R.layout.view_qr_gathering_bmp, null);
        final CircleImageView logoView = (CircleImageView) root.findViewById(R.id.view_qr_gathering_logo);
        final TextView shopNameView = (TextView) root.findViewById(R.id.txt_qr_gathering_shop_name);
        final TextView priceView = (TextView) root.findViewById(R.id.txt_qr_gathering_price);
        final TextView desView = (TextView) root.findViewById(R.id.txt_qr_gathering_des);
        final ImageView qrView = (ImageView) root.findViewById(R.id.img_qr_link);

        container.addView(root);
        root.setBackgroundColor(context.getResources().getColor(R.color.ime_qr_bg));

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The QR encodes qrUrl with wfr=QRCode appended by appendQueryParam.
                String withParams = appendQueryParam(qrUrl, "wfr=QRCode");
                Bitmap qrBitmap = createQrBitmap(withParams,
                        context.getResources().getDimensionPixelSize(R.dimen.space_207));
                qrView.setImageBitmap(qrBitmap);
                latch.countDown();
            }
        });

        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchImage(logoUrl)
                        .subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                logoView.setImageBitmap(bitmap);
                                latch.countDown();
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                // On failure the error is reported but the latch still counts
                                // down, so onBitmap may follow onError with an empty logo slot.
                                callback.onError("店铺图标生成出错");
                                latch.countDown();
                            }
                        }, CallerThreadExecutor.getInstance());
            }
        });

        // This task blocks a pool thread while waiting; a cached pool adds threads as needed, so
        // the two loaders can still run.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If interrupted, the exception is printed and the capture goes ahead without
                    // waiting for the loaders.
                    latch.await();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // The shop name is always set; price and description are set only when non-empty,
                // which leaves the layout's defaults otherwise.
                shopNameView.setText(shopName);
                if (!TextUtils.isEmpty(priceText)) {
                    priceView.setText(priceText);
                }
                if (!TextUtils.isEmpty(descriptionText)) {
                    desView.setText(descriptionText);
                }
                // Exact specs force the container to the full screen size before layout, so the
                // capture has real dimensions.
                container.measure(
                        View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
                container.layout(0, 0, screenWidth, screenHeight);
                // Captures the ScrollView's first child, the content itself, rather than the
                // scrolling viewport.
                Bitmap bitmap = captureView(root.getChildAt(0));
                if (callback != null) {
                    callback.onBitmap(bitmap);
                }
            }
        });
        // Shutdown accepts no new tasks, but the three queued tasks still run to completion.
        executor.shutdown();
    }
}
