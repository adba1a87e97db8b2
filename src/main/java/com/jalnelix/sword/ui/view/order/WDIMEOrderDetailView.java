/*
 * Order-detail panel that queries an order's delivery info and shows its id, buyer name, phone and
 * one pager page per package. Each loadOrder hides the old details, bumps requestSerial and sends
 * a query; the callback keeps the serial it was created with, so only the newest request's
 * response is shown. showDelivery fills the header, refreshes the adapter and builds a text
 * summary that the copy button puts on the clipboard. PackageAdapter caches one page view per
 * position and rebinds a page only when its tag differs from dataVersion, which every
 * notifyDataSetChanged increments.
 */
package com.jalnelix.sword.ui.view.order;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.order.view.ViewPagerIndicator;
import com.jalnelix.sword.util.ClipboardUtil;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.vap.request.QueryOrderDeliveryInfoRequest;
import com.jalnelix.sword.vap.response.QueryOrderDeliveryInfoResponse;
import com.jalnelix.sword.vap.response.QueryOrderDeliveryInfoResponse.PackageListBean;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.model.Response2;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WDIMEOrderDetailView extends OrderDetailView {
    /**
     * Counts loads; a response is shown only if its captured value still equals this.
     */
    private int requestSerial;
    /**
     * Null while no response is shown; the copy button does nothing when it is null or empty.
     */
    private String deliveryText;
    private View detailParent;
    private TextView idText;
    private TextView nameText;
    private TextView phoneText;
    private ViewPagerIndicator indicator;
    private ViewPager pager;
    private PackageAdapter adapter;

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
    protected void initViews() {
        // Runs from the superclass constructor, before this class's field initializers; the fields
        // carry no initializers, so values set here survive, and adding one would reset them
        // afterwards.
        inflate(getContext(), R.layout.view_order_detail, this);
        requestSerial = 0;

        detailParent = findViewById(R.id.view_order_detail_parent);
        idText = (TextView)findViewById(R.id.view_order_detail_id);
        nameText = (TextView)findViewById(R.id.view_order_detail_name);
        phoneText = (TextView)findViewById(R.id.view_order_detail_phone);
        indicator = (ViewPagerIndicator)findViewById(R.id.view_order_detail_indicator);
        pager = (ViewPager)findViewById(R.id.view_order_detail_vp);
        adapter = new PackageAdapter();
        pager.setAdapter(adapter);
        // The adapter is set on the pager first so the indicator binds to a pager that already has
        // pages.
        indicator.setViewPager(pager);
        findViewById(R.id.view_order_detail_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deliveryText != null && !deliveryText.equals("")) {
                    ClipboardUtil.copyText(getContext(), deliveryText);
                    // After copying, the service is asked to refresh its input view.
                    WDIMEService.getInstance().refreshInputView();
                }
            }
        });
        // Tapping the panel itself slides it away.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void loadOrder(String orderID) {
        // Clears the previous order's details and copy text before the new request, so stale data
        // is neither shown nor copied.
        showDelivery(null);
        requestSerial++;
        QueryOrderDeliveryInfoRequest request = new QueryOrderDeliveryInfoRequest();
        request.orderID = orderID;
        VapService service = VapClient.getInstance().create(VapService.class);
        service.queryOrderDeliveryInfo(request, new ApiCallback<QueryOrderDeliveryInfoResponse>() {
            private int serial;
            {
                // Captures the value just incremented above. Example: load A sets 1, load B sets
                // 2; A's late response carries 1, fails the check and is dropped.
                serial = requestSerial;
            }
            @Override
            public void onSuccess(QueryOrderDeliveryInfoResponse queryOrderDeliveryInfoResponse) {
                if (serial == requestSerial) {
                    showDelivery(queryOrderDeliveryInfoResponse);
                }
            }

            // A failed request changes nothing on screen, so the details stay hidden as loadOrder
            // left them.
            @Override
            public void onFailure(Status status, Response2 res) {
                if (serial != requestSerial) {

                }
            }
        });
    }

    private void showDelivery(QueryOrderDeliveryInfoResponse response) {
        if (response == null) {
            detailParent.setVisibility(INVISIBLE);
            deliveryText = null;
        } else {
            detailParent.setVisibility(VISIBLE);
            idText.setText("订单编号：" + response.orderId);
            nameText.setText("收货人：" + response.buyerName);
            phoneText.setText("联系电话：" + response.buyerPhone);
            // The list is refilled in place; a null packageList leaves zero pages.
            adapter.packages.clear();
            if (response.packageList != null) {
                adapter.packages.addAll(response.packageList);
            }
            adapter.notifyDataSetChanged();
            // Back to the first page without animation, since the pages now belong to a different
            // order.
            pager.setCurrentItem(0, false);
            deliveryText = buildDeliveryText(response);
        }
    }

    /**
     * Returns "" when there are no packages or any exception is thrown. One package gives one
     * sentence. Several are numbered from 1 and joined with "；", the last ending in "。". Then come
     * an optional partial-delivery sentence and a sentence with orderUrl.
     */
    private static String buildDeliveryText(QueryOrderDeliveryInfoResponse response) {
        String rt = "";
        try {
            if (response.packageList != null && response.packageList.size() > 0) {
                if (response.packageList.size() == 1) {
                    if (response.packageList.get(0).expressType == 0) {
                        rt += "物流信息：无需物流。";
                    } else {
                        String expressCompany = response.packageList.get(0).expressCompany;
                        // Null parts become empty so concatenation does not print the word null.
                        if (expressCompany == null) {
                            expressCompany = "";
                        }
                        String expressNo = response.packageList.get(0).expressNo;
                        if (expressNo == null) {
                            expressNo = "";
                        }
                        String lastContext = response.packageList.get(0).lastContext;
                        if (lastContext == null || lastContext.equals("")) {
                            lastContext = "暂时无法获取物流详情";
                        }
                        rt += "物流信息：" + expressCompany + " " + expressNo + "，当前物流状态：" + lastContext + "。";
                    }
                } else {
                    for (int i = 0; i < response.packageList.size(); i++) {
                        boolean isLast = i == response.packageList.size() - 1;
                        // With partial delivery every package ends in "；", because the
                        // partial-delivery sentence follows. Example, two packages: first "；" and
                        // second "。", or both "；" when showPartDeliver is set.
                        if (response.showPartDeliver) {
                            isLast = false;
                        }
                        if (response.packageList.get(i).expressType == 0) {
                            rt += "包裹 " + (i + 1) + " 物流信息：无需物流" + (isLast ? "。" : "；");
                        } else {
                            String expressCompany = response.packageList.get(i).expressCompany;
                            if (expressCompany == null) {
                                expressCompany = "";
                            }
                            String expressNo = response.packageList.get(i).expressNo;
                            if (expressNo == null) {
                                expressNo = "";
                            }
                            String lastContext = response.packageList.get(i).lastContext;
                            if (lastContext == null || lastContext.equals("")) {
                                lastContext = "暂时无法获取物流详情";
                            }
                            rt += "包裹 " + (i + 1) + " 物流信息：" + expressCompany + " " + expressNo + "，当前物流状态：" + lastContext + (isLast ? "。" : "；");
                        }
                    }
                }
                if (response.showPartDeliver) {
                    rt += "剩余部分商品未发货。";
                }
                rt += "登录" + response.orderUrl + "，随时查看物流详情";
            }
        } catch (Exception e) {
            rt = "";
        }
        return rt;
    }

    private class PackageAdapter extends PagerAdapter {
        /**
         * Pages shown by the pager, replaced in place by showDelivery.
         */
        private List<PackageListBean> packages;
        /**
         * Keyed by position and never cleared here, so a view made for a position is reused every
         * time that position is instantiated again.
         */
        private HashMap<Integer, View> viewCache;
        /**
         * Incremented on each data change; a page whose tag differs is stale.
         */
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
                view = createItemView(container.getContext());
                viewCache.put(position, view);
            }
            // A new view has no tag, so it always binds. Example: after two notifies dataVersion
            // is 2, and a cached view tagged 1 is rebound.
            if (!Integer.valueOf(dataVersion).equals(view.getTag())) {
                view.setTag(dataVersion);
                // An out-of-range position binds null, which hides every field.
                bindItem(view, position >= 0 && position <= packages.size() - 1 ? packages.get(position) : null);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and recreate every page on each notify, which
            // sends all pages back through instantiateItem and its version check.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            // Incremented before super so the pages rebuilt by this notify already see the new
            // version.
            dataVersion++;
            super.notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String rt;
            // A single package gets one generic title; with several, positions 0 to 4 get ordinal
            // names and every later one shares a title.
            if (packages.size() <= 1) {
                rt = "包裹状态";
            } else {
                switch (position) {
                    case 0:
                        rt = "包裹一";
                        break;
                    case 1:
                        rt = "包裹二";
                        break;
                    case 2:
                        rt = "包裹三";
                        break;
                    case 3:
                        rt = "包裹四";
                        break;
                    case 4:
                        rt = "包裹五";
                        break;
                    default:
                        rt = "更多包裹";
                        break;
                }
            }
            return rt;
        }

        private View createItemView(Context context) {
            // Inflated with no parent, so layout params are set explicitly to fill the pager.
            View view = LayoutInflater.from(context).inflate(R.layout.view_order_detail_item, null, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Tapping a page slides the panel away, just as tapping the panel does.
            view.findViewById(R.id.view_order_detail_item_parent).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });
            return view;
        }

        private void bindItem(View item, PackageListBean data) {
            // A reused view may have been scrolled, so it is reset before rebinding.
            item.scrollTo(0, 0);
            TextView goodsText = (TextView)item.findViewById(R.id.view_order_detail_item_goods);
            TextView companyText = (TextView)item.findViewById(R.id.view_order_detail_item_company);
            TextView idText = (TextView)item.findViewById(R.id.view_order_detail_item_id);
            TextView stageText = (TextView)item.findViewById(R.id.view_order_detail_item_stage);
            if (data == null) {
                goodsText.setVisibility(INVISIBLE);
                companyText.setVisibility(INVISIBLE);
                idText.setVisibility(INVISIBLE);
                stageText.setVisibility(INVISIBLE);
            } else {
                // A nonzero expressType shows all four lines; 0 shows only the goods line and a
                // no-delivery status in the company field.
                if (data.expressType != 0) {
                    goodsText.setVisibility(VISIBLE);
                    companyText.setVisibility(VISIBLE);
                    idText.setVisibility(VISIBLE);
                    stageText.setVisibility(VISIBLE);
                    goodsText.setText(data.firstItemName + "等" + data.totalItemQuantity + "件商品");
                    companyText.setText("承运物流： " + data.expressCompany);
                    idText.setText("运单编号： " + data.expressNo);
                    String lastContext = data.lastContext;
                    if (lastContext == null || lastContext.equals("")) {
                        lastContext = "暂无物流";
                    }
                    setColoredText(stageText, "物流状态： ", lastContext, Color.parseColor("#40B756"));
                } else {
                    goodsText.setVisibility(VISIBLE);
                    companyText.setVisibility(VISIBLE);
                    idText.setVisibility(INVISIBLE);
                    stageText.setVisibility(INVISIBLE);
                    goodsText.setText(data.firstItemName + "等" + data.totalItemQuantity + "件商品");
                    setColoredText(companyText, "物流状态： ", "无需物流", Color.parseColor("#40B756"));
                }
            }
        }

        private void setColoredText(TextView textView, String prefix, String content, int color) {
            SpannableStringBuilder stateStr = new SpannableStringBuilder(prefix + content);
            ForegroundColorSpan span1 = new ForegroundColorSpan(color);
            // The span covers only content. Example: the 6-character status prefix with
            // 4-character content colors indices 6 to 10, end exclusive.
            stateStr.setSpan(span1, prefix.length(), prefix.length() + content.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(stateStr);
        }
    }
}
