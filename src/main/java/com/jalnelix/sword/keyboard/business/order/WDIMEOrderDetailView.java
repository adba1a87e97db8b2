/*
 * A sliding window that shows the delivery details of one order. onShow takes {orderId, status},
 * hides the panel and asks the VAP service for delivery info. A successful reply fills the order
 * id, receiver, phone and address texts, plus a ViewPager with one page per package, and stores a
 * tip string. The button writes that tip into the keyboard output and hides the window; taps on
 * the window or on a page background also hide it. requestId counts requests so that replies from
 * earlier onShow calls are discarded.
 */
package com.jalnelix.sword.keyboard.business.order;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.request.QueryOrderDeliveryInfoRequest;
import com.jalnelix.sword.common.util.vap.response.QueryOrderDeliveryInfoResponse;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.order.view.ViewPagerIndicator;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 订单详情界面
 */
public class WDIMEOrderDetailView extends WDIMEWindow<String[]> {

    private View parentView;                   // 主布局
    private TextView idText;                   // 订单编号文字
    private TextView nameText;                 // 收货人
    private TextView phoneText;                // 联系电话
    private TextView addressText;              // 收货地址
    private ViewPagerIndicator indicator;      // ViewPager 指示器
    private ViewPager viewPager;               // ViewPager 主界面
    private PackagePagerAdapter pagerAdapter;  // 物流包裹数据
    /**
     * Null while no reply is shown; after a reply it holds getTip's result. The output button does
     * nothing while it is null or empty.
     */
    private String deliveryTip;                // 回填的物流信息
    /**
     * Incremented on each onShow. Each callback keeps the value current when it was created and
     * compares it with this field.
     */
    private int requestId;                     // 当前展示的请求 id
    /**
     * Taken from orderInfo[1] and read by bindPage to choose the status text for pages whose
     * expressType is 0.
     */
    private String orderStatus;                // 订单状态

    public WDIMEOrderDetailView(Context context) {
        super(context);
    }

    public WDIMEOrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEOrderDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        inflate(getContext(), R.layout.view_order_detail, this);
        // Resets the request counter that the callbacks created in onShow compare against.
        requestId = 0;
        parentView = findViewById(R.id.view_order_detail_parent);
        idText = (TextView) findViewById(R.id.view_order_detail_id);
        nameText = (TextView) findViewById(R.id.view_order_detail_name);
        phoneText = (TextView) findViewById(R.id.view_order_detail_phone);
        addressText = (TextView) findViewById(R.id.view_order_detail_address);
        indicator = (ViewPagerIndicator) findViewById(R.id.view_order_detail_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_order_detail_vp);
        pagerAdapter = new PackagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The indicator is attached after the adapter is set, so it is bound to a pager that
        // already has the package adapter.
        indicator.setViewPager(viewPager);
        // 回填物流
        findViewById(R.id.view_order_detail_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deliveryTip != null && !deliveryTip.equals("")) {
                    KeyboardOutput.outputOrderText(getContext(), deliveryTip);
                    // State change is signalled after the tip is output and before the window
                    // hides.
                    WDIMEService.getInstance().onStateChanged();
                    hide(true);
                    AnalyticsManager.trackClick("order_send_express_info");
                }
            }
        });
        // Tapping the window area itself, outside child views that handle clicks, closes the
        // window.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });

        // 滑动效果
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                // A constant step of 0.004 per millisecond takes 250 ms to go from 0 to 1.
                return 0.004f;
            }

            @Override
            public void applyValue(View view, float progress) {
                // The offset follows a half cosine: progress 0 gives cos(pi)/2 + 0.5 - 1 = -1, so
                // the view scrolls to -height and the content sits one full height below. Progress
                // 0.5 gives -0.5, and progress 1 gives cos(2pi)/2 - 0.5 = 0, so the content rests
                // in place with easing at both ends.
                view.scrollTo(0, (int) (view.getHeight() * ((float) (Math.cos((progress + 1) * Math.PI) / 2.0f) + 0.5f - 1)));
            }
        });
    }

    @Override
    protected void onShow(String[] orderInfo) {
        // The panel is hidden and the old tip cleared first, so the previous order is never shown
        // while the new request is pending.
        showDeliveryInfo(null);
        // The counter is incremented before the callback is built, so the callback's initializer
        // captures the new id.
        requestId++;
        QueryOrderDeliveryInfoRequest request = new QueryOrderDeliveryInfoRequest();
        // This reads orderInfo[0] and orderInfo[1], so a shorter array throws here.
        request.orderID = orderInfo[0];
        orderStatus = orderInfo[1];
        VapCore.getInstance().createService(SwordVapApi.class).queryOrderDeliveryInfo(request, new VapCallback<QueryOrderDeliveryInfoResponse>() {
            private int sentRequestId;

            {
                // The instance initializer runs when the anonymous callback is constructed inside
                // this onShow call. It fixes the id this request belongs to.
                sentRequestId = requestId;
            }

            @Override
            public void onSuccess(QueryOrderDeliveryInfoResponse responseWrapper) {
                // A reply from an earlier request is dropped. For example, show order A (id 1),
                // then order B (id 2); when A's reply arrives, 1 != 2, so B's panel is left alone.
                if (sentRequestId != requestId) {
                    return;
                }
                showDeliveryInfo(responseWrapper);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                // On failure nothing is changed, so the panel stays invisible from the reset in
                // onShow.
                if (sentRequestId != requestId) {
                    return;
                }
            }
        });
    }

    @Override
    protected void onHidden() {

    }

    /**
     * 显示订单物流信息
     *
     * @param response 订单数据
     */
    private void showDeliveryInfo(QueryOrderDeliveryInfoResponse response) {
        // A null response hides the panel and clears the tip, which makes the output button inert.
        if (response == null) {
            parentView.setVisibility(INVISIBLE);
            deliveryTip = null;
            return;
        }
        parentView.setVisibility(VISIBLE);
        // 填回编号、人名等信息
        idText.setText("订单编号：" + response.orderId);
        nameText.setText("收货人：" + response.buyerName);
        phoneText.setText("联系电话：" + response.buyerPhone);
        String address = response.address;
        // An empty or null address is shown with a placeholder instead of being left blank.
        if (!TextUtils.isEmpty(address)) {
            addressText.setText("收货地址：" + address);
        } else {
            addressText.setText("收货地址：无");
        }

        // The package list is replaced, not appended to; a null packageList gives zero pages.
        pagerAdapter.packages.clear();
        if (response.packageList != null) {
            pagerAdapter.packages.addAll(response.packageList);
        }
        // The adapter's override bumps dataVersion here, so every cached page view is rebound when
        // the pager recreates it.
        pagerAdapter.notifyDataSetChanged();
        // Jumps back to the first package without animation, because the new list may be shorter
        // than the old position.
        viewPager.setCurrentItem(0, false);
        deliveryTip = getTip(response);
    }

    /**
     * 去除文本中的换行符
     *
     * @param text 原始文本
     * @return 去除换行符的文本
     */
    private String removeLineBreaks(String text) {
        // Null or empty text is returned unchanged; otherwise every CR and LF character is
        // removed.
        if (!TextUtils.isEmpty(text)) {
            try {
                Pattern pattern = Pattern.compile("\n|\r");
                Matcher matcher = pattern.matcher(text);
                return matcher.replaceAll("");
            } catch (Exception e) {
            }
        }
        return text;
    }

    /**
     * 获得物流信息
     */
    private String getTip(QueryOrderDeliveryInfoResponse response) {
        String s = response.tip;
        // The fallback text makes the tip non-empty after any reply, so the output button always
        // writes something once data has arrived.
        if (TextUtils.isEmpty(s)) {
            s = "物流信息为空";
        }
        return s;
    }

    /**
     * Page views are cached per position and reused across data changes. The tag on each view
     * records the dataVersion it was last bound with, so a view is rebound only when the data has
     * changed.
     */
    private class PackagePagerAdapter extends PagerAdapter {
        private List<QueryOrderDeliveryInfoResponse.PackageListBean> packages;
        /**
         * The cache is never cleared, so it keeps one view for each position that has ever been
         * shown.
         */
        private HashMap<Integer, View> viewCache;
        private int dataVersion;

        {
            packages = new ArrayList<>();
            viewCache = new HashMap<>();
            dataVersion = 0;
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewCache.get(position);
            if (view == null) {
                view = createPageView(container.getContext());
                viewCache.put(position, view);
            }
            // A view is rebound only when its tag differs from the current version. For example,
            // after a second response dataVersion is 2, and a cached view tagged 1 is rebound and
            // retagged 2.
            if (!Integer.valueOf(dataVersion).equals(view.getTag())) {
                view.setTag(dataVersion);
                // Positions outside the package list bind null, which hides all of the page's
                // texts.
                bindPage(view, (position >= 0 && position <= (packages.size() - 1)) ? packages.get(position) : null);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
            // each notify, which sends each page back through the version check.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            ++dataVersion;
            super.notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s;
            // With zero or one package a single generic title is used. Otherwise positions 0 to 4
            // get numbered titles, and position 5 and later share the "more packages" title.
            if (packages.size() <= 1) {
                s = "包裹状态";
            } else
                switch (position) {
                    case 0:
                        s = "包裹一";
                        break;
                    case 1:
                        s = "包裹二";
                        break;
                    case 2:
                        s = "包裹三";
                        break;
                    case 3:
                        s = "包裹四";
                        break;
                    case 4:
                        s = "包裹五";
                        break;
                    default:
                        s = "更多包裹";
                        break;
                }
            return s;
        }

        private View createPageView(Context context) {
            // The page is inflated without a root, so its layout params are set here to fill the
            // pager.
            View view = LayoutInflater.from(context).inflate(R.layout.view_order_detail_item, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Tapping the page background closes the window, like tapping outside.
            view.findViewById(R.id.view_order_detail_item_parent).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide(true);
                }
            });
            return view;
        }

        private void bindPage(View view, QueryOrderDeliveryInfoResponse.PackageListBean bean) {
            // Reset because cached views are reused, and a page could otherwise keep the scroll
            // offset from earlier content.
            view.scrollTo(0, 0);
            TextView goodsView = (TextView) view.findViewById(R.id.view_order_detail_item_goods);
            TextView companyView = (TextView) view.findViewById(R.id.view_order_detail_item_company);
            TextView idView = (TextView) view.findViewById(R.id.view_order_detail_item_id);
            TextView stageView = (TextView) view.findViewById(R.id.view_order_detail_item_stage);
            if (bean == null) {
                goodsView.setVisibility(INVISIBLE);
                companyView.setVisibility(INVISIBLE);
                idView.setVisibility(INVISIBLE);
                stageView.setVisibility(INVISIBLE);
                return;
            }
            // For expressType 0 only the goods and status lines are shown. The status depends on
            // the order status: "unpay" means waiting for the buyer to pay, "pay" means waiting
            // for the seller to ship, and anything else means no delivery is needed. Any other
            // expressType shows the carrier, waybill number and latest delivery event.
            if (bean.expressType == 0) {
                goodsView.setVisibility(VISIBLE);
                companyView.setVisibility(VISIBLE);
                idView.setVisibility(INVISIBLE);
                stageView.setVisibility(INVISIBLE);
                String firstItemName = bean.firstItemName;
                goodsView.setText(removeLineBreaks(firstItemName) + "等" + bean.totalItemQuantity + "件商品");

                if (TextUtils.equals("unpay", orderStatus)) {
                    setStyledText(companyView, "物流状态：", "等待买家付款", Color.parseColor("#40B756"));
                } else if (TextUtils.equals("pay", orderStatus)) {
                    setStyledText(companyView, "物流状态：", "等待卖家发货", Color.parseColor("#40B756"));
                } else {
                    setStyledText(companyView, "物流状态： ", "无需物流", Color.parseColor("#40B756"));
                }
            } else {
                goodsView.setVisibility(VISIBLE);
                companyView.setVisibility(VISIBLE);
                idView.setVisibility(VISIBLE);
                stageView.setVisibility(VISIBLE);
                goodsView.setText(bean.firstItemName + "等" + bean.totalItemQuantity + "件商品");
                companyView.setText("承运物流： " + bean.expressCompany);
                idView.setText("运单编号： " + bean.expressNo);
                String status = bean.lastContext;
                // A null or empty latest event is replaced with a "no delivery info" placeholder.
                if (status == null || status.equals("")) {
                    status = "暂无物流";
                }
                setStyledText(stageView, "物流状态： ", status, Color.parseColor("#40B756"));
            }
        }

        private void setStyledText(TextView target, String first, String second, int color) {
            SpannableStringBuilder builder = new SpannableStringBuilder(first + second);
            // Only the second part is colored. For example, "物流状态：" has length 5 and "等待买家付款" has
            // length 6, so the span covers [5, 11).
            builder.setSpan(new ForegroundColorSpan(color), first.length(), first.length() + second.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(builder);
        }
    }
}
