/*
 * Two-page introduction screen. A ViewPager shows the same inflated layout twice, each page
 * playing its own animated asset, while the title, description and indicator follow the selected
 * page. The use button logs which page was showing and how long it has been since the last resume,
 * then opens the keyboard home page and closes this screen.
 */
package com.jalnelix.sword.host.business.usage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.host.business.usage.view.UsageIndicator;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UsageActivity extends IMEBaseActivity implements View.OnClickListener {

    private TextView pageTitleView;
    private TextView descriptionView;
    private LinearLayout contentLayout;
    private ViewPager contentPager;
    private UsageIndicator indicator;
    private Button useButton;
    private WDIMEImageView goodsImage;
    private WDIMEImageView ordersImage;

    private List<View> pages;
    /**
     * Indexed by page position, so both arrays need an entry for each view in pages; there are
     * two.
     */
    private String[] titles = {"快捷发送商品", "实时同步订单信息"};
    private String[] descriptions = {"高效便捷，形式任选，你的贴心助手", "物流信息一键发送，订单状态了如指掌"};
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Set in each onResume, so the logged duration covers only the current visible stretch, not
     * the whole visit.
     */
    private long resumeTimeMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage);
        pageTitleView = (TextView) findViewById(R.id.txt_usage_title);
        descriptionView = (TextView) findViewById(R.id.txt_usage_des);
        contentLayout = (LinearLayout) findViewById(R.id.llayout);
        contentPager = (ViewPager) findViewById(R.id.vp_usage_content);
        indicator = (UsageIndicator) findViewById(R.id.indicator_usage);
        useButton = (Button) findViewById(R.id.btn_usage_use);
        useButton.setOnClickListener(this);

        initPages();
    }

    private void initPages() {
        pages = new ArrayList<>();

        // Inflated without a parent, because the adapter adds and removes these views in the pager
        // itself.
        View view = LayoutInflater.from(this).inflate(R.layout.view_usage_video, null);
        goodsImage = (WDIMEImageView) view.findViewById(R.id.img_usage);

        View ordersView = LayoutInflater.from(this).inflate(R.layout.view_usage_video, null);
        ordersImage = (WDIMEImageView) ordersView.findViewById(R.id.img_usage);

        pages.add(view);
        pages.add(ordersView);

        // The first page is set up by hand because the change listener is attached only afterwards
        // and is not told about the starting page.
        goodsImage.loadImage("asset:///gif_goods.gif");
        indicator.setCount(pages.size());
        indicator.activateItem(0);
        pageTitleView.setText(titles[0]);
        descriptionView.setText(descriptions[0]);
        contentPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns each page view as its own key, so an identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Views stay in the pages list after removal, so a page scrolled back into range
                // reuses the same instance.
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }
        });
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 loads the orders animation, and each selection reloads
                // its asset.
                if (position == 0) {
                    goodsImage.loadImage("asset:///gif_goods.gif");
                } else {
                    ordersImage.loadImage("asset:///gif_orders.gif");
                }
                indicator.activateItem(position);
                pageTitleView.setText(titles[position]);
                descriptionView.setText(descriptions[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        contentPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_usage_use) {
            int pos = contentPager.getCurrentItem();
            // For example, a resume at 10,000 ms and a tap at 14,500 ms log a duration of 4500
            // along with page 0 or 1.
            long dur = System.currentTimeMillis() - resumeTimeMillis;
            AnalyticsManager.trackClickWithParams("wel_page_use", new String[]{
                    "position", String.valueOf(pos),
                    "duration", String.valueOf(dur)
            });
            JumpNavigator.openUrl(this, JumpNavigator.buildJumpUrlWithParams("keyboard/home", "guide_config", "allow_pass"));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so the pager stops calling into this activity's views once it is
        // destroyed.
        if (pageChangeListener != null) {
            contentPager.removeOnPageChangeListener(pageChangeListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean shouldAnimateFinish() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }
}
