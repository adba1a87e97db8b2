/*
 * Shows merchant marketing items (coupons, flash sales, bargains, group buys) as cards in a
 * RecyclerView sized from the keyboard height. The caller fills the list from getItems and picks
 * one card kind with setViewType. Every position then reports that kind, so a list holds only one
 * response class at a time. onCreateViewHolder builds the matching holder and onBindViewHolder
 * casts each item to it. Coupon cards share straight through ShareAction.shareToWechat. The other
 * three pass a partly filled ShareAction.Builder to the ShareListener, which is called without a
 * null check, so setListener must run before one of their share buttons is tapped.
 */
package com.jalnelix.sword.keyboard.business.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.keyboard.presenter.UiScale;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.response.GetFullMergeValidCouponListResponse;
import com.jalnelix.sword.common.util.vap.response.ListActivityResponse;
import com.jalnelix.sword.common.util.vap.response.ListBargainResponse;
import com.jalnelix.sword.common.util.vap.response.ListSecKillResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * packaged com.jalnelix.sword.keyboard.business.activity
 *
 * 营销工具 Adapter
 */
public class WDIMEActivityAdapter extends RecyclerView.Adapter {

    /**
     * View type codes, consecutive from 100 to 103; setViewType should receive one of them, since
     * onCreateViewHolder has a case only for these four.
     */
    public static final int COUPON = 100;
    public static final int SEC_KILL = COUPON + 1;
    public static final int BARGAIN = SEC_KILL + 1;
    public static final int GROUP = BARGAIN + 1;

    /**
     * Holds raw response objects, and each must be the class matching viewType: CouponItem for
     * COUPON, ResSeckillInfo for SEC_KILL, ResBargainInfo for BARGAIN, ResActivityInfo for GROUP.
     * Binding and the share handlers cast without checking, so a mismatch throws
     * ClassCastException.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Full card height in pixels, set once in the constructor; both widths derive from it.
     */
    private int itemHeight;
    private int couponWidth;
    private int activityWidth;

    /**
     * One type for the whole list, returned for every position. It starts at 0, which matches no
     * case, so setViewType must run before holders are created.
     */
    private int viewType;

    /**
     * Built once in the constructor; every created card view of a kind receives the same params
     * object.
     */
    private RelativeLayout.LayoutParams couponLayoutParams, activityLayoutParams;

    private ShareListener listener;

    public WDIMEActivityAdapter(Context context) {
        // Card height is the keyboard height from calculateItemHeight less 35 dp, e.g. 600 px with
        // 35 dp at 70 px gives 530.
        itemHeight = calculateItemHeight(context)- AndroidUtils.dipToPx(context,35.0F);
        // Inner height leaves 10 dp above and below, so with 10 dp at 20 px, 530 gives 490.
        int realHeight= itemHeight - AndroidUtils.dipToPx(context,10.0F)*2;
        // Width keeps a 110:162 ratio to the inner height. The 1.0 makes the division floating
        // point so only the final cast truncates, e.g. 490*110/162 = 332.7, stored as 332.
        couponWidth = (int)(realHeight*110*1.0/162);//优惠券
        couponLayoutParams = new RelativeLayout.LayoutParams(couponWidth, itemHeight);

        // Activity cards use a 309:160 ratio instead, e.g. 490*309/160 = 946.3, stored as 946.
        activityWidth= (int)(realHeight*309*1.0/160);//其他活动
        activityLayoutParams = new RelativeLayout.LayoutParams(activityWidth, itemHeight);
    }

    public List<Object> getItems() {
        return items;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType outside the four constants.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case COUPON:// 优惠券
                // Coupons use a view built in code rather than the shared item layout;
                // CouponHolder looks up its child views by id.
                View couponView = new CouponShadowView(parent.getContext());
                couponView.setLayoutParams(couponLayoutParams);
                holder = new CouponHolder(couponView);
                break;
            case SEC_KILL:// 秒杀活动
                // The three activity kinds share one layout, inflated with attachToRoot false so
                // RecyclerView adds the view itself; the inflated layout params are then replaced
                // by the computed activity size.
                View activityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_activity_item, parent, false);
                activityView.setLayoutParams(activityLayoutParams);
                holder = new SecKillHolder(activityView);
                break;
            case BARGAIN:// 特价活动
                View bargainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_activity_item, parent, false);
                bargainView.setLayoutParams(activityLayoutParams);
                holder = new BargainHolder(bargainView);
                break;
            case GROUP:// 拼团活动
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_activity_item, parent, false);
                groupView.setLayoutParams(activityLayoutParams);

                holder = new GroupHolder(groupView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null holder, as created for an unknown viewType, is skipped.
        if (holder == null) {
            return;
        }
        // The BaseActivityHolder branch calls bind on a raw type, so the item's class is only
        // checked inside the subclass's bind, where a mismatch throws ClassCastException.
        if (holder instanceof CouponHolder) {
            ((CouponHolder) holder).bindCoupon((GetFullMergeValidCouponListResponse.CouponItem) items.get(position));
        } else if (holder instanceof BaseActivityHolder) {
            ((BaseActivityHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position: every item reports the type last given to setViewType.
        return viewType;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Coupon card. Tapping the share image or long-pressing the card shares and records an
     * analytics click; a plain tap on the card shares the same data without recording one.
     */
    protected class CouponHolder extends RecyclerView.ViewHolder {
        private ImageView couponImage;

        private TextView couponPrice;
        private TextView couponDesc;
        private TextView couponFullPrice;
        private TextView couponStartTime;
        private TextView couponEndTime;

        public CouponHolder(View itemView) {
            super(itemView);

            couponImage = (ImageView) itemView.findViewById(R.id.ime_coupon_share);
            couponPrice = (TextView) itemView.findViewById(R.id.ime_coupon_price);
            couponDesc = (TextView) itemView.findViewById(R.id.ime_coupon_desc);
            couponFullPrice = (TextView) itemView.findViewById(R.id.ime_coupon_full_price);
            couponStartTime = (TextView) itemView.findViewById(R.id.ime_coupon_start_time);
            couponEndTime = (TextView) itemView.findViewById(R.id.ime_coupon_end_time);

            couponImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick(v);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position comes from PositionHelper for the tapped view; the bounds check
                    // drops any value outside items, including negatives.
                    int position = new PositionHelper(-1).getPosition(v);
                    if (position >= 0 && position < items.size()) {
                        GetFullMergeValidCouponListResponse.CouponItem data = (GetFullMergeValidCouponListResponse.CouponItem) items.get(position);
                        if (data != null) {
                            new ShareAction.Builder(v.getContext())
                                    .setJumpUrl(data.fetchUrl)
                                    .setDescription(data.description)
                                    .setContent(data.title)
                                    .setImageUrl(data.sharePictUrl)
                                    .build()
                                    .shareToWechat();
                        }
                    }
                }
            });
            // Returning true consumes the long press so the plain click handler does not also
            // fire.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onShareClick(v);
                    return true;
                }
            });
        }

        /**
         * Shares the item at the view's position with the coupon's link, description, title and
         * image. The click is tracked after the bounds and null checks, so it is recorded even
         * when nothing is shared.
         */
        private void onShareClick(View v) {
            int position = new PositionHelper(-1).getPosition(v);
            if (position >= 0 && position < items.size()) {
                GetFullMergeValidCouponListResponse.CouponItem data = (GetFullMergeValidCouponListResponse.CouponItem) items.get(position);
                if (data != null) {
                    new ShareAction.Builder(v.getContext())
                            .setJumpUrl(data.fetchUrl)
                            .setDescription(data.description)
                            .setContent(data.title)
                            .setImageUrl(data.sharePictUrl)
                            .build()
                            .shareToWechat();
                }
            }
            AnalyticsManager.trackClick("marketing_coupon_share");
        }

        /**
         * A null coupon leaves the values from the recycled view's previous bind in place.
         */
        public void bindCoupon(GetFullMergeValidCouponListResponse.CouponItem data) {
            if (data == null) {
                return;
            }
            int price = 0;
            try {
                // The cast drops any fraction, e.g. 5.9 is shown as 5; if reading the value
                // throws, it stays 0.
                price = (int) data.reduceInYuan;
            } catch (Exception e) {
                e.printStackTrace();
            }
            int fullPrice = 0;
            try {
                fullPrice = (int) data.fullInYuan;
            } catch (Exception e) {
                e.printStackTrace();
            }
            couponPrice.setText("" + price);
            // bizType 0 picks the store-wide label; any other value picks the limited-product
            // label.
            couponDesc.setText(data.bizType == 0 ? "全店通用" : "限定商品");
            // e.g. fullPrice 100 fills the template as 满100元可用.
            couponFullPrice.setText(String.format("满%s元可用", fullPrice));
            couponStartTime.setText("" + data.startTime);
            couponEndTime.setText("" + data.endTime);
        }
    }

    /**
     * Base for the three activity cards, which share one layout. The constructor finds the common
     * views and the helpers format price, time and status; subclasses add their share handler and
     * bind.
     */
    protected abstract class BaseActivityHolder<M> extends RecyclerView.ViewHolder {
        protected TextView dateView;
        protected WDIMEImageView imageView;
        protected TextView titleView;
        protected TextView priceHeadView;
        protected TextView priceEndView;
        protected TextView tipView;
        protected TextView statusView;
        protected View shareView;

        public BaseActivityHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.view_activity_item_date);
            imageView = (WDIMEImageView) itemView.findViewById(R.id.view_activity_item_img);
            titleView = (TextView) itemView.findViewById(R.id.view_activity_item_title);
            priceHeadView = (TextView) itemView.findViewById(R.id.view_activity_item_price_head);
            priceEndView = (TextView) itemView.findViewById(R.id.view_activity_item_price_end);
            tipView = (TextView) itemView.findViewById(R.id.view_activity_item_tip);
            statusView = (TextView) itemView.findViewById(R.id.view_activity_item_status);
            shareView = itemView.findViewById(R.id.view_activity_item_share);
        }

        /**
         * Splits on a literal dot into integer and fraction, shown in separate views. E.g. "12.5"
         * gives "12" and ".5", "12" gives "12" and ".00", and a null string throws inside the try
         * and falls back to "0" and ".00". An empty string splits into one empty piece, so the
         * integer view is left empty, and pieces after the second dot are ignored.
         */
        protected void setPrice(String priceStr) {
            String price = null;
            String xiaoshu = null;
            try {
                String[] priceArr = priceStr.split("\\.");
                if (priceArr.length >= 1) {
                    price = String.format("%s", priceArr[0]);
                }
                if (priceArr.length >= 2) {
                    xiaoshu = String.format("%s", priceArr[1]);
                }
            } catch (Exception e) {
                price = null;
            }
            if (price == null) {
                price = "0";
            }
            if (xiaoshu == null) {
                xiaoshu = "00";
            }
            priceHeadView.setText(price);
            priceEndView.setText("." + xiaoshu);
        }

        /**
         * Turns dashes into dots and, only when there are two or more colons, cuts off the last
         * colon and what follows. So the pattern yyyy-MM-dd HH:mm:ss becomes yyyy.MM.dd HH:mm,
         * while HH:mm is kept; time must not be null.
         */
        protected String formatTime(String time) {
            String timeStr = time.replace("-", ".");
            if (timeStr.indexOf(":") != timeStr.lastIndexOf(":")) {
                timeStr = timeStr.substring(0, timeStr.lastIndexOf(":"));
            }
            return timeStr;
        }

        // 显示活动状态
        public void setStatus(String status) {
            // An empty status keeps whatever color and typeface the recycled view had from its
            // last bind.
            if (!TextUtils.isEmpty(status)) {
                // Only the exact in-progress label is shown black and bold; any other label turns
                // gray with the default typeface.
                if(status.equals("进行中")){
                    statusView.setTextColor(itemView.getResources().getColor(R.color.ime_base_black1));
                    statusView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }else{
                    statusView.setTextColor(itemView.getResources().getColor(R.color.ime_base_gray14));
                    statusView.setTypeface(Typeface.DEFAULT);
                }
            }
        }

        /**
         * Called from onBindViewHolder with the raw list item; each subclass fixes M to its
         * response class.
         */
        abstract void bind(M object);
    }

    protected class SecKillHolder extends BaseActivityHolder<ListSecKillResponse.ResSeckillInfo> {

        public SecKillHolder(View itemView) {
            super(itemView);

            // The share hands the listener a builder with link, title and image but no
            // description; the analytics click is recorded after the listener returns.
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = new PositionHelper(-1).getPosition(v);
                    if (position >= 0 && position < items.size()) {
                        ListSecKillResponse.ResSeckillInfo data = (ListSecKillResponse.ResSeckillInfo) items.get(position);
                        if (data != null) {
                            ShareAction.Builder builder = new ShareAction.Builder(v.getContext())
                                    .setJumpUrl(data.shortcutLink)
                                    .setContent(data.itemTitle)
                                    .setImageUrl(data.itemImage);
                            listener.onShare(builder);
                            AnalyticsManager.trackClick("marketing_seckill_share");
                        }
                    }
                }
            });
        }

        @Override
        void bind(ListSecKillResponse.ResSeckillInfo data) {
            // The flash-sale card never sets the join-info view, so that view keeps its layout
            // text.
            tipView.setText("秒杀");
            dateView.setText(formatTime(data.startTimeDate) + " - " + formatTime(data.endTimeDate));
            setPrice(data.itemPriceYuan);
            titleView.setText(data.itemTitle);

            imageView.loadImage(data.itemImage);

            statusView.setText(data.statusName);
            // statusName must be non-null since trim is called on it; the untrimmed value is what
            // gets displayed.
            setStatus(data.statusName.trim());
        }
    }

    /**
     * Bargain card: adds a helper-count line and is the only listener-based share that also sets a
     * description.
     */
    protected class BargainHolder extends BaseActivityHolder<ListBargainResponse.ResBargainInfo> {

        private TextView joinInfoView;

        public BargainHolder(View itemView) {
            super(itemView);

            joinInfoView = (TextView) itemView.findViewById(R.id.view_activity_item_join_info);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = new PositionHelper(-1).getPosition(v);
                    if (position >= 0 && position < items.size()) {
                        ListBargainResponse.ResBargainInfo data = (ListBargainResponse.ResBargainInfo) items.get(position);
                        if (data != null) {
                            ShareAction.Builder builder = new ShareAction.Builder(v.getContext())
                                    .setJumpUrl(data.shortcutLink)
                                    .setContent(data.itemName)
                                    .setDescription(data.itemDescribe)
                                    .setImageUrl(data.itemImage);
                            listener.onShare(builder);
                            AnalyticsManager.trackClick("marketing_bargain_share");
                        }
                    }
                }
            });
        }

        @Override
        void bind(ListBargainResponse.ResBargainInfo data) {
            tipView.setText("底价");
            // e.g. memberLimit 5 shows 帮砍人数：5人.
            joinInfoView.setText("帮砍人数：" + data.memberLimit + "人");
            dateView.setText(formatTime(data.startTimeDate) + " - " + formatTime(data.endTimeDate));
            setPrice(data.reservePriceYuan);
            titleView.setText(data.itemName);
            imageView.loadImage(data.itemImage);

            statusView.setText(data.statusName);
            setStatus(data.statusName.trim());
        }
    }

    /**
     * Group-buy card: like the bargain card, but the join line shows activityNumber and the share
     * carries no description.
     */
    protected class GroupHolder extends BaseActivityHolder<ListActivityResponse.ResActivityInfo> {

        private TextView joinInfoView;

        public GroupHolder(View itemView) {
            super(itemView);

            joinInfoView = (TextView) itemView.findViewById(R.id.view_activity_item_join_info);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = new PositionHelper(-1).getPosition(v);
                    if (position >= 0 && position < items.size()) {
                        ListActivityResponse.ResActivityInfo data = (ListActivityResponse.ResActivityInfo) items.get(position);
                        if (data != null) {
                            ShareAction.Builder builder = new ShareAction.Builder(v.getContext())
                                    .setJumpUrl(data.shortcutLink)
                                    .setContent(data.itemName)
                                    .setImageUrl(data.itemImage);
                            listener.onShare(builder);
                            AnalyticsManager.trackClick("marketing_group_share");
                        }
                    }
                }
            });
        }

        @Override
        void bind(ListActivityResponse.ResActivityInfo data) {
            tipView.setText("拼团");
            joinInfoView.setText("拼团人数：" + data.activityNumber + "人");
            dateView.setText(formatTime(data.startTimeDate) + " - " + formatTime(data.endTimeDate));
            setPrice(data.activityPriceYuan);
            titleView.setText(data.itemName);
            imageView.loadImage(data.itemImage);

            statusView.setText(data.statusName);
            setStatus(data.statusName.trim());
        }
    }

    /**
     * Receives the builder before build(), so the receiver finishes and sends the share; only the
     * three activity cards call it.
     */
    public interface ShareListener {
        void onShare(ShareAction.Builder builder);
    }

    // 计算键盘展示高度
    private static int calculateItemHeight(Context context) {
        // Reads the live keyboard through the WDIMEService singleton, so the adapter can only be
        // built while that service and its keyboard view exist.
        boolean isInputMode = WDIMEService.getInstance().getKeyboardView().isInputMode();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Screen width is the base in both orientations; only the factor and the scale change.
        int screenWidth = metrics.widthPixels;

        float heightScale;
        if (UiScale.isPortrait(context)) {
            heightScale = (isInputMode ? 0.815f : 0.618f) * UiScale.getWidthScale();
        } else {
            heightScale = (isInputMode ? 0.378f : 0.292f) * UiScale.getHeightScale();
        }
        // e.g. portrait, not in input mode, width scale 1.0 and width 1080 px: 0.618 * 1080 =
        // 667.4, returned as 667.
        return (int) (heightScale * screenWidth);
    }
}
