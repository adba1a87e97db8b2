/*
 * Shows a dialog that pages through three guide cards explaining the link, card and QR-code
 * sending styles, with a circle page indicator and a close icon. onCreateView inflates the layout
 * and calls setupGuidePages, which builds the page views and connects the adapter and the
 * indicator. onStart then sets the dialog window's width and dim level.
 */
package com.jalnelix.sword.host.business.assistant.guide;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.host.business.assistant.view.ShopGuideContentView;
import com.jalnelix.sword.host.view.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品发送方式的引导弹窗
 */
public class ShopGuideDialog extends DialogFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private ImageView closeImg;
    private List<ShopGuideContentView> views;
    private CircleIndicator pageIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both window settings come before the dialog's content is set, as requestWindowFeature
        // requires; the transparent background leaves only the inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = inflater.inflate(R.layout.fragment_shop_guide, container);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager_shop_guide_content);
        closeImg = (ImageView) v.findViewById(R.id.img_shop_guide_close);
        pageIndicator = (CircleIndicator) v.findViewById(R.id.vpi_shop_guide_indicator);
        closeImg.setOnClickListener(this);
        setupGuidePages();
        return v;
    }

    private void setupGuidePages() {
        views = new ArrayList<ShopGuideContentView>();
        // The pages need an activity context; without one the list stays empty and the pager shows
        // no pages.
        if (getActivity() != null) {
            ShopGuideContentView linkView = new ShopGuideContentView(getActivity());
            linkView.setContent("文字链接", R.drawable.ime_goods_guide_link, "将商品的说明与链接用文字的形式发送给客户，客户点击链接即可购买商品");
            ShopGuideContentView cardView = new ShopGuideContentView(getActivity());
            cardView.setContent("商品卡片", R.drawable.ime_goods_guide_card, "用分享卡片的形式将商品分享给客户，客户点击卡片即可购买商品");
            ShopGuideContentView qrCodeView = new ShopGuideContentView(getActivity());
            qrCodeView.setContent("二维码海报", R.drawable.ime_goods_guide_qrcode, "生成一张有商品信息和二维码的图片，客户长按并选择识别二维码就可以购买商品");
            views.add(linkView);
            views.add(cardView);
            views.add(qrCodeView);
        }

        // The adapter uses each page view as its own key: instantiateItem returns the view it
        // adds, so isViewFromObject can compare by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // The fixed 3 matches the three pages added above; the indicator is also the page-change
        // listener, so it follows swipes.
        pageIndicator.setCount(3);
        viewPager.setOnPageChangeListener(pageIndicator);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Sets the backdrop behind the dialog to 20% dim.
                params.dimAmount = 0.2f;
                window.setAttributes(params);
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Width is 88% of the screen width, truncated: a 1080-pixel display gives 950;
                // height wraps the content. This is done in onStart, once the dialog window
                // exists.
                window.setLayout((int) (dm.widthPixels * 0.88f), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener, so the switch has a single case.
        switch (v.getId()) {
            case R.id.img_shop_guide_close:
                dismiss();
                break;
        }
    }
}
