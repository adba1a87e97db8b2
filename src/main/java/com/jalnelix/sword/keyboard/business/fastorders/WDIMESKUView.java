/*
 * Shows a pop-up panel in which the user picks a SKU and a quantity for one item, then writes the
 * result into the order passed in. onInit inflates the layout, finds the views and creates the
 * item service, and onShow uses that service to request item details. onItemInfoLoaded fills in
 * price, stock and amount, then buildSkuViews picks one of three modes: a single default choice, a
 * list of SKUs, or groups of attribute values whose combinations map to SKUs. Clicks update the
 * shared selection fields, and the OK button checks them, builds an ItemSkuInfo, hands the order
 * to the listener and hides the panel. onHidden resets those fields and views so the next showing
 * starts empty.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.commonserver.CommonServerService;
import com.jalnelix.sword.common.util.vap.commonserver.GetItemInfoReq;
import com.jalnelix.sword.common.util.vap.commonserver.GetItemInfoResp;
import com.jalnelix.sword.common.util.vap.commonserver.model.SkuAttrInfoModel;
import com.jalnelix.sword.common.util.vap.commonserver.model.SkuAttrValueModel;
import com.jalnelix.sword.common.util.vap.commonserver.model.SkuModel;
import com.jalnelix.sword.common.util.vap.commonserver.model.SkuValueModel;
import com.jalnelix.sword.keyboard.business.fastorders.view.ItemAmountAlterView;
import com.jalnelix.sword.keyboard.business.fastorders.view.TransactionFlowLayout;
import com.jalnelix.sword.keyboard.business.fastorders.view.TransactionPriceTextView;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.NumberUtils;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * SKU选择面板
 */
public class WDIMESKUView extends WDIMEWindow<Pair<WDIMEFastOrdersListView.OrderInfo, WDIMESKUView.OnSkuConfirmListener>> {

    /**
     * SKU面板中分类视图的ViewStub数量
     */
    private static final int MAX_SKU_STUB_COUNT = 3;

    /**
     * Set from getContext() in onInit and used afterwards for inflating views and reading
     * resources.
     */
    private Context context;

    private FrameLayout parentLayout;

    /**
     * SKU view
     */
    private RelativeLayout skuDialog;
    private ImageView closeButton;
    private TransactionPriceTextView finalPriceView;
    private TextView priceRangeView;
    private TransactionPriceTextView highFinalPriceView;
    private TextView originalPriceView;
    private TextView stockView;
    private TextView okButton;
    private TextView skuTitleView;
    private TransactionFlowLayout modelLayout;
    private LinearLayout skuStubLayout;
    /**
     * Filled in onItemInfoLoaded with one stub for each attribute after the first. buildSkuViews
     * inflates them by position, and onHidden clears the list and removes the stubs.
     */
    private List<ViewStub> skuStubs = new ArrayList<>(MAX_SKU_STUB_COUNT);
    private TextView buyRestrictView;
    private ItemAmountAlterView amountAlterView;

    /**
     * 后台类
     */
    private CommonServerService itemService;

    /**
     * 秒杀/折扣类型，0表示普通商品
     */
    private String seckillOrDiscount = "0";
    /**
     * Price text in cents as the response gives it. It is the fallback order price on confirm, and
     * it is formatted to yuan when a SKU has no discount price.
     */
    private String itemPrice = "";
    private String itemOriginalPrice = "";
    /**
     * Set only in the flat-SKU branch of buildSkuViews. attrInfos and attrValues below are set
     * only in the attribute branch, and whether they are null or empty decides which validation
     * and confirm path applies.
     */
    private List<SkuModel> skuModels;
    private List<SkuAttrInfoModel> attrInfos;
    private List<SkuAttrValueModel> attrValues;
    /**
     * Set when a SKU is resolved. Deselecting and onHidden reset it to "".
     */
    private String skuId = "";
    /**
     * Yuan text of the chosen SKU's selling price. The OK handler converts it back to cents.
     */
    private String selectedPrice = "";

    /**
     * 是否是秒杀
     */
    private boolean flashSale = false;

    /**
     * 选中的SKU属性Id.
     * <p/>
     * <p>
     * Key: 属性项的index；Value，选中项的ID
     * </p>
     */
    private SparseArray<String> selectedAttrIds = new SparseArray<>();
    /**
     * 各SKU属性的属性值视图
     * <p/>
     * <p>
     * Key：属性项的index; Value：该属性所有属性值的view
     * </p>
     */
    private SparseArray<TextView[]> attrViews = new SparseArray<>();
    /**
     * 限购数量
     */
    private String limitCount = "";
    /**
     * 无属性商品：选中的SKU的Index
     */
    private int selectedSkuIndex = -1;
    /**
     * 有属性商品：选中的SKU的ValueIndex
     */
    private SparseIntArray selectedValueIndexes = new SparseIntArray();

    //  订单信息部分

    /**
     * 订单信息数据类
     */
    private WDIMEFastOrdersListView.OrderInfo orderInfo;
    /**
     * 商品ID
     */
    private String itemId;
    /**
     * 商品主图，当有图片类SKU没选中时显示
     */
    private String itemMainPic;
    /**
     * 库存数
     */
    private String itemStock;
    /**
     * 商品主图
     */
    private WdImageView itemImageView;
    /**
     * Price strings cached by cacheItemPrices. refreshPriceDisplay compares them with equals, so
     * they must be loaded before it runs.
     */
    private String itemHighPrice;
    private String itemLowPrice;
    private String itemOriginalHighPrice;
    private String originalLowPrice;
    /**
     * 用户选择图片SKU模块中的当前图片的index
     */
    private int skuImgIndex = 0;
    /**
     * 图片类SKU模块所属的属性index
     */
    private int selectedImgAttrIndex = -1;
    /**
     * 选中的SKU描述
     */
    private String selectedSkuDesc = "";
    /**
     * 能选择的最大数量
     */
    private int maxAmount = 0;
    /**
     * 数量选择是否可用，默认可用
     */
    private boolean amountEnabled = true;
    /**
     * 业务回调类，确认SKU选择的回调接口
     */
    private OnSkuConfirmListener confirmListener;

    /**
     * The constructors only pass through to the parent. All setup happens in onInit.
     */
    public WDIMESKUView(Context context) {
        super(context);
    }

    public WDIMESKUView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMESKUView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * init must run before bindListeners, because bindListeners attaches listeners to the views
     * that init looks up.
     */
    @Override
    protected void onInit() {
        context = getContext();
        init();
        bindListeners();
    }

    /**
     * The pair carries the order being edited and the listener that receives it on confirm. The
     * panel content is built later, when the item request answers.
     */
    @Override
    protected void onShow(Pair<WDIMEFastOrdersListView.OrderInfo, WDIMESKUView.OnSkuConfirmListener> data) {
        orderInfo = data.first;
        confirmListener = data.second;

        // itemId
        if (orderInfo != null && !orderInfo.itemId.isEmpty()) {
            this.itemId = orderInfo.itemId;
        }

        // 网络请求，获取商品详情
        GetItemInfoReq getItemInfoReq = new GetItemInfoReq();
        // When orderInfo is null or its id is empty, the field keeps whatever value it had before,
        // and that value is sent.
        getItemInfoReq.itemId = itemId;
        getItemInfoReq.isMutilSku = "true";
        VapCallback<GetItemInfoResp> itemInfoCallback = new VapCallback<GetItemInfoResp>() {
            @Override
            public void onSuccess(GetItemInfoResp getItemInfoResp) {
                onItemInfoLoaded(getItemInfoResp);
            }

            @Override
            public void onFailure(Status status, VapError vapError) {
                onRequestFailed(status.getDescription());
            }
        };
        // The result comes back through the callback: success builds the panel through
        // onItemInfoLoaded, and failure closes it through onRequestFailed.
        itemService.getItemInfo(getItemInfoReq, itemInfoCallback);
    }

    /**
     * 初始化视图并设置属性
     */
    private void init() {
        setBackgroundColor(Color.parseColor("#22000000"));
        LayoutInflater.from(getContext()).inflate(R.layout.view_fast_orders_sku, this);
        //动画
        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float progress, float target) {
                // The step is a constant 0.004 whatever the progress or target passed in.
                return 0.004f;
            }

            @Override
            public void applyValue(View targetView, float relativeProgress) {
                // The alpha follows a half cosine from 0 to 1. For progress 0 it is 0.5 + cos(π)/2
                // = 0, for 0.5 it is 0.5 + cos(1.5π)/2 = 0.5, and for 1 it is 0.5 + cos(2π)/2 = 1.
                float estimatedAlpha = (float) (0.5 + Math.cos((1 + relativeProgress) * Math.PI) / 2);
                targetView.getBackground().setAlpha((int) (255 * estimatedAlpha));
                // The scroll offset is height × (alpha − 1). At alpha 0 the content is shifted by
                // a full height, and at alpha 1 it rests at 0, so the panel slides in while the
                // backdrop fades in.
                targetView.scrollTo(0, (int) (targetView.getHeight() * (estimatedAlpha - 1)));
            }
        });

        // These lookups work because the layout was just inflated into this view.
        parentLayout = (FrameLayout) findViewById(R.id.parent);
        skuDialog = (RelativeLayout) findViewById(R.id.dialog_sku);
        closeButton = (ImageView) findViewById(R.id.sku_close);
        finalPriceView = (TransactionPriceTextView) findViewById(R.id.final_price);
        priceRangeView = (TextView) findViewById(R.id.price_range);
        highFinalPriceView = (TransactionPriceTextView) findViewById(R.id.final_price_high);
        originalPriceView = (TextView) findViewById(R.id.original_prize);
        stockView = (TextView) findViewById(R.id.item_stock);
        okButton = (TextView) findViewById(R.id.ok_btn);
        skuTitleView = (TextView) findViewById(R.id.sku_title);
        modelLayout = (TransactionFlowLayout) findViewById(R.id.model);
        buyRestrictView = (TextView) findViewById(R.id.item_buy_restrict);
        amountAlterView = (ItemAmountAlterView) findViewById(R.id.amount_alter_view);
        itemImageView = (WdImageView) findViewById(R.id.item_img);
        skuStubLayout = (LinearLayout) findViewById(R.id.ime_sku_stub_layout);
    }

    private void bindListeners() {
        // 服务
        itemService = VapCore.getInstance().createService(CommonServerService.class);

        // 点击空白区域隐藏
        parentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });

        // SKU面板中：确定按钮
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateSelection shows its own toast when it fails, so the handler just stops
                // here.
                if (!validateSelection()) return;

                // 构造SKU信息
                WDIMEFastOrdersListView.OrderInfo.ItemSkuInfo skuInfo = new WDIMEFastOrdersListView.OrderInfo.ItemSkuInfo();
                // The amount is sent as text, taken from the amount view's current value.
                skuInfo.amount = amountAlterView.getCurrentAmount() + "";
                skuInfo.skuId = skuId;
                // The SKU code is the text of the main title view. buildSkuViews sets it to "型号尺寸"
                // or to the first attribute's title.
                skuInfo.skuCode = skuTitleView.getText().toString();
                if (TextUtils.isEmpty(selectedPrice)) {
                    skuInfo.price = itemPrice;
                } else {
                    try {
                        // selectedPrice holds yuan as text, and the order needs cents. For
                        // example, "12.5" is rounded to 1250, giving the string "1250". If the text
                        // does not parse, the item price from the response is used instead.
                        skuInfo.price = Math.round(Double.valueOf(selectedPrice) * 100) + "";
                    } catch (NumberFormatException e) {
                        skuInfo.price = itemPrice;
                    }
                }
                // These copy the state left by the last updateAmount call: whether the amount can
                // be changed, and the upper limit it used.
                skuInfo.limitedPrice = amountEnabled;
                skuInfo.maxAmount = maxAmount;
                // This is the same test validateSelection uses for the no-SKU mode. Both fields
                // are null unless buildSkuViews stored them.
                if ((skuModels == null || skuModels.size() == 0) && (attrInfos == null || attrInfos.size() == 0)) {
                    skuInfo.skuDesc = "型号尺寸:默认型号";
                    orderInfo.itemSkuInfo = skuInfo;
                    confirmListener.onConfirm(orderInfo);
                    // 回收面板
                    hide(true);
                } else {
                    // With attributes, the description is rebuilt as "title:value" pairs. With a
                    // flat SKU list, the SKU title is used as it stands.
                    if (attrValues != null && attrValues.size() != 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // The SKU title is split on ';' and paired with the attribute titles by
                        // position. For example, titles Color and Size with the description
                        // "Red;L" give "Color:Red;Size:L". The loop expects at least as many parts
                        // as there are attributes.
                        String[] strSkuDes = selectedSkuDesc.split(";");
                        for (int i = 0; i < attrValues.size(); i++) {
                            stringBuilder.append(attrValues.get(i).attrTitle);
                            stringBuilder.append(":");
                            stringBuilder.append(strSkuDes[i]);
                            if (i != attrValues.size() - 1) {
                                stringBuilder.append(";");
                            }
                        }
                        skuInfo.skuDesc = stringBuilder.toString();
                    } else {
                        skuInfo.skuDesc = selectedSkuDesc;
                    }
                    orderInfo.itemSkuInfo = skuInfo;
                    confirmListener.onConfirm(orderInfo);
                    // 回收面板
                    hide(true);
                }
            }
        });

        amountAlterView.setShowType(200);

        // SKU面板中：叉掉按钮
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
    }

    /**
     * 对用户选择进行验证；无属性和有属性验证方式不同
     *
     * @return 验证是否通过，若不通过，显示相应的提示
     */
    private boolean validateSelection() {
        // 无属性验证
        if ((skuModels == null || skuModels.size() == 0) && (attrInfos == null || attrInfos.size() == 0)) {
            // In this mode selectedSkuIndex becomes 0 only when the item stock is above zero. So
            // -1 here means no stock, which is why the message is about stock.
            if (selectedSkuIndex == -1) {
                CustomToast.show(getContext(), "库存不足，请选择其他商品");
                return false;
            }
        } else {
            if (attrValues != null && attrValues.size() != 0) {
                // 有属性商品：验证用户是否已选择所有属性，若没有，没有此长度一定小于属性长度
                if (selectedAttrIds.size() < attrValues.size()) {
                    // The loop walks the attributes in order and names the first one with no
                    // chosen value.
                    for (int i = 0; i < attrValues.size(); i++) {
                        // 若存在某个键未被选中
                        if (selectedAttrIds.indexOfKey(i) < 0) {
                            CustomToast.show(getContext(), "请选择" + attrValues.get(i).getAttrTitle());
                            return false;
                        }
                    }
                }
                // 是所有属性都选择了，而不一定是可以进行购买
            } else {
                // 一定是无属性商品
                if (selectedSkuIndex == -1) {
                    // Reached for a flat SKU list in which no SKU is selected.
                    CustomToast.show(getContext(), "请选择型号尺寸");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 后台请求，详情返回
     *
     * @param itemInfo
     */
    private void onItemInfoLoaded(GetItemInfoResp itemInfo) {
        closeButton.setVisibility(View.VISIBLE);
        // These response values feed updateAmount, refreshPriceDisplay, and the price fallbacks
        // used later.
        seckillOrDiscount = itemInfo.getSeckillOrDiscount();
        itemPrice = itemInfo.getItemPrice();
        itemOriginalPrice = itemInfo.getItemOriginalPrice();
        // 限购
        if (itemInfo.getSale() != null) {
            limitCount = itemInfo.getSale().getLimitCount();
            // The purchase limit text is shown only for items whose type is not "0" and that have
            // a limit count.
            if (!seckillOrDiscount.equals("0") && !TextUtils.isEmpty(limitCount)) {
                buyRestrictView.setText(String.format(getResources().getString(R.string.lib_transaction_item_buy_restrict), limitCount));
            }
        }

        // 图片
        itemMainPic = itemInfo.getItemMainPic();
        itemImageView.loadUri(itemMainPic);

        // 库存
        itemStock = itemInfo.getItemStock();
        // The stock line shows the item-wide stock until a SKU is chosen.
        stockView.setText(String.format(context.getResources().getString(R.string.lib_transaction_item_stock), itemStock));

        // 缓存商品的价格
        cacheItemPrices(itemInfo);
        // 根据缓存的商品价格，刷新价格显示
        refreshPriceDisplay();

        // cacheItemPrices must run before refreshPriceDisplay, which reads the cached strings.
        // updateAmount reads seckillOrDiscount and limitCount, which are set above it.
        updateAmount(itemStock);

        // 确定属性数之后，提前创建模块布局
        if (itemInfo.getAttrList() != null && itemInfo.getAttrList().size() > 0) {

            // The first attribute uses the main modelLayout, so one stub is created for each
            // further attribute. For example, three attributes give two stubs.
            for (int i = 0; i < itemInfo.getAttrList().size() - 1; i++) {
                ViewStub stub = (ViewStub) LayoutInflater.from(getContext()).inflate(R.layout.view_stub_sku, skuStubLayout, false);
                skuStubs.add(stub);
                skuStubLayout.addView(stub);
            }
        }

        // 构造SKU模块视图
        buildSkuViews(itemInfo.getSkuList(), itemInfo.getAttrInfos(), itemInfo.getAttrList());
    }

    private void updateAmount(String itemStock) {
        amountAlterView.setVisibility(View.VISIBLE);

        boolean enableAmountAlterView;

        int max;
        // For activity items, an empty stock or an empty limit counts as unlimited
        // (Integer.MAX_VALUE), so the minimum takes whichever of the two is set.
        if (!seckillOrDiscount.equals("0")) {
            //秒杀和限时打折等特殊活动的商品
            int intStock = Integer.MAX_VALUE;
            if (!TextUtils.isEmpty(itemStock)) {
                intStock = NumberUtils.parseIntSafe(itemStock);
            }
            int intLimitCount = Integer.MAX_VALUE;
            if (!TextUtils.isEmpty(limitCount)) {
                intLimitCount = NumberUtils.parseIntSafe(limitCount);
            }
            // For example, stock 10 with limit 3 gives max 3, and stock 2 with limit 3 gives max
            // 2.
            max = Math.min(intStock, intLimitCount);
            // The amount view is disabled when the limit itself is the cap. For example, stock 10
            // with limit 3 gives max 3, which equals the limit, so it is disabled. Stock 2 with
            // limit 3 stays enabled, and an empty limit also stays enabled.
            enableAmountAlterView = TextUtils.isEmpty(limitCount) || max != Integer.valueOf(limitCount);
        } else {
            // Normal items are capped at the parsed stock and can always change amount.
            max = NumberUtils.parseIntSafe(itemStock);
            enableAmountAlterView = true;
        }

        amountAlterView.setFromFlag(102);
        int current = amountAlterView.getCurrentAmount();
        // Keeps the displayed amount within 1..max where possible. For example, current 5 with max
        // 3 becomes 3, current 2 stays 2, and current 0 starts at 1.
        if (current > 0) {
            if (current >= max) {
                amountAlterView.update(max, max, itemId, enableAmountAlterView);
            } else {
                amountAlterView.update(current, max, itemId, enableAmountAlterView);
            }
        } else {
            amountAlterView.update(1, max, itemId, enableAmountAlterView);
        }

        // Stored for the OK handler, which copies both into ItemSkuInfo.
        amountEnabled = enableAmountAlterView;
        maxAmount = max;
    }

    /**
     * Shows a fixed message whatever the error text is, then closes the panel.
     */
    private void onRequestFailed(String errMsg) {
        CustomToast.show(getContext(), "网络开小差");
        hide(true);
    }

    /**
     * 根据数据（无属性和有属性）构造相应的视图
     *
     * @param skuList
     * @param attrInfos
     * @param attrValues
     */
    private void buildSkuViews(List<SkuModel> skuList, List<SkuAttrInfoModel> attrInfos, List<SkuAttrValueModel> attrValues) {
        // 无属性商品的SKU视图
        if ((skuList == null || skuList.size() == 0) && (attrInfos == null || attrInfos.size() == 0)) {
            // No-SKU mode shows one default choice with no click listener. It starts selected, and
            // sets selectedSkuIndex to 0, only when the item stock is a positive number.
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.lib_transaction_product_sku_model_item, modelLayout, false);
            textView.setText("默认型号");
            skuTitleView.setText("型号尺寸");
            if (!TextUtils.isEmpty(itemStock) && NumberUtils.parseIntSafe(itemStock) > 0) {
                textView.setSelected(true);
                textView.setTextColor(context.getResources().getColor(R.color.ime_base_red1));
                selectedSkuIndex = 0;
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.ime_base_gray18));
            }
            modelLayout.addView(textView);
        }
        // 有属性商品的SKU视图
        else if (attrValues != null && attrValues.size() != 0) {
            // Attribute mode: one group of value views per attribute. After they are built,
            // updateAttrEnableState greys out values that no in-stock combination contains.
            LayoutInflater inflater = LayoutInflater.from(context);
            //将SKU模块信息存储起来，用于属性选项点击事件的处理
            this.attrInfos = attrInfos;
            this.attrValues = attrValues;

            for (int attrIndex = 0; attrIndex < attrValues.size(); attrIndex++) {
                SkuAttrValueModel value = attrValues.get(attrIndex);
                final List<SkuValueModel> attrValuesInfo = value.getAttrValues();
                String skuTitle = value.getAttrTitle();
                // views holds the value views of one attribute. attrViews keeps them under the
                // attribute index so updateAttrEnableState can reach view [i][j].
                int count = attrValuesInfo.size();
                // 框内的属性值
                final TextView[] views = new TextView[count];
                for (int i = 0; i < count; i++) {
                    final SkuValueModel attr = attrValuesInfo.get(i);
                    // 属性值框
                    views[i] = (TextView) inflater.inflate(R.layout.lib_transaction_product_sku_model_item, null);
                    views[i].setText(attr.getAttrValue());
                    views[i].setTag(i);

                    // Final copy of the loop index, so the anonymous listener can capture it.
                    final int attrIndex1 = attrIndex;
                    views[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int index = Integer.parseInt(v.getTag().toString());
                            // 点击属性值后的处理
                            if (views[index].isSelected()) {
                                // A tap on the selected value deselects it. Both selection maps
                                // drop this attribute, and clearAttrSelection puts the item-level
                                // info back.
                                views[index].setSelected(false);
                                views[index].setTextColor(context.getResources().getColor(R.color.ime_base_gray14));
                                // 用户取消选择
                                selectedValueIndexes.delete(attrIndex1);
                                selectedAttrIds.delete(attrIndex1);
                                clearAttrSelection(attrIndex1, attr.getImg());
                            } else {
                                // 清除已选中的属性值
                                int curSelectedIndex = selectedValueIndexes.get(attrIndex1);
                                // SparseIntArray.get returns 0 when this attribute has no choice
                                // yet, so view 0 is the one reset then. updateAttrEnableState,
                                // which runs first in onAttrValueSelected, then repaints the
                                // unselected views.
                                views[curSelectedIndex].setSelected(false);
                                views[curSelectedIndex].setTextColor(context.getResources().getColor(R.color.ime_base_gray14));
                                // 设置点击的属性值被选中
                                views[index].setSelected(true);
                                views[index].setTextColor(context.getResources().getColor(R.color.ime_base_red1));

                                // 记录选中的SKU信息
                                selectedValueIndexes.put(attrIndex1, index);
                                // Both maps must be updated before onAttrValueSelected, which
                                // reads selectedAttrIds to resolve the SKU.
                                selectedAttrIds.put(attrIndex1, attr.getAttrId());
                                onAttrValueSelected(attrIndex1, index, attr.getImg());
                            }
                        }
                    });
                }

                attrViews.put(attrIndex, views);
                // The first attribute fills the main title and modelLayout. The later ones go into
                // stubs created in onItemInfoLoaded.
                if (attrIndex == 0) {
                    skuTitleView.setText(skuTitle);
                    for (TextView textView : views) {
                        modelLayout.addView(textView);
                    }
                } else {
                    // Attribute n uses stub n−1, up to attribute 3. For a higher index, stubView
                    // stays null and its values are not added to any layout.
                    View stubView = null;
                    // 得到第N个属性的模板视图
                    if (attrIndex == 1) {
                        // ViewStub.inflate replaces the stub in its parent and can run only once.
                        // Fresh stubs are created on each load because onHidden clears them.
                        stubView = skuStubs.get(0).inflate();
                    } else if (attrIndex == 2) {
                        stubView = skuStubs.get(1).inflate();
                    } else if (attrIndex == 3) {
                        stubView = skuStubs.get(2).inflate();
                    }

                    if (stubView != null) {
                        // The inflated stub has its own title and flow layout with the same ids,
                        // so they are looked up inside stubView rather than in this view.
                        TextView title = ((TextView) stubView.findViewById(R.id.sku_title));
                        TransactionFlowLayout flowLayout = ((TransactionFlowLayout) stubView.findViewById(R.id.model));
                        title.setText(skuTitle);
                        for (TextView textView : views) {
                            flowLayout.addView(textView);
                        }
                    }
                }
            }
            //更新属性默认变灰色状态
            updateAttrEnableState();
        } else {
            // Flat-SKU mode. An empty list hides the model area and leaves nothing to choose.
            if (skuList != null && skuList.size() > 0) {
                //传过来的数据
                this.skuModels = skuList;

                LayoutInflater inflater = LayoutInflater.from(context);
                final TextView[] views = new TextView[skuList.size()];

                // A single SKU in stock is selected at once and applied through onSkuSelected. It
                // has no listener, so it cannot be deselected.
                if (skuList.size() == 1) {
                    final SkuModel data = skuList.get(0);
                    views[0] = (TextView) inflater.inflate(R.layout.lib_transaction_product_sku_model_item, modelLayout, false);
                    views[0].setText(data.getSkuTitle());
                    views[0].setTag(0);
                    if (!TextUtils.isEmpty(data.getSkuStock()) && NumberUtils.parseIntSafe(data.getSkuStock()) > 0) {
                        views[0].setSelected(true);
                        views[0].setTextColor(context.getResources().getColor(R.color.ime_base_red1));
                        selectedSkuIndex = 0;
                        onSkuSelected(0);
                    } else {
                        views[0].setTextColor(getResources().getColor(R.color.ime_base_gray18));
                    }

                    modelLayout.addView(views[0]);
                } else {
                    for (int i = 0; i < views.length; i++) {
                        final SkuModel data = skuList.get(i);
                        views[i] = (TextView) inflater.inflate(R.layout.lib_transaction_product_sku_model_item, modelLayout, false);
                        views[i].setText(data.getSkuTitle());
                        views[i].setTag(i);
                        // Only SKUs with positive stock get a click listener. The others are drawn
                        // light grey and do nothing when tapped.
                        if (!TextUtils.isEmpty(data.getSkuStock()) && NumberUtils.parseIntSafe(data.getSkuStock()) > 0) {
                            views[i].setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final int index = Integer.parseInt(v.getTag().toString());
                                    // A tap on the selected SKU clears it and returns to the
                                    // item-wide info. A tap on another SKU moves the selection to
                                    // it.
                                    if (views[index].isSelected()) {
                                        views[index].setSelected(false);
                                        views[index].setTextColor(context.getResources().getColor(R.color.ime_base_gray14));
                                        selectedSkuIndex = -1;
                                        resetSelection();
                                    } else {
                                        if (selectedSkuIndex >= 0) {
                                            views[selectedSkuIndex].setSelected(false);
                                            views[selectedSkuIndex].setTextColor(context.getResources().getColor(R.color.ime_base_gray14));
                                        }
                                        views[index].setSelected(true);
                                        views[index].setTextColor(context.getResources().getColor(R.color.ime_base_red1));
                                        selectedSkuIndex = index;
                                        onSkuSelected(index);
                                    }
                                }
                            });
                        } else {
                            views[i].setTextColor(getResources().getColor(R.color.ime_base_gray18));
                        }
                        modelLayout.addView(views[i]);
                    }
                }
            } else {
                modelLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 选择无属性商品的型号后，更新相关信息
     *
     * @param index
     */
    private void onSkuSelected(int index) {
        // Applies a flat-list SKU: its title, id, picture, stock, amount limit and price.
        SkuModel sku = skuModels.get(index);
        selectedSkuDesc = sku.skuTitle;
        skuId = sku.getSkuId();
        // skuImgIndex is the position plus 1, so 0 can stand for the main picture. The order's
        // picture follows what is shown.
        if (!TextUtils.isEmpty(sku.getSkuImg())) {
            skuImgIndex = index + 1;
            itemImageView.loadUri(sku.getSkuImg());
            orderInfo.itemMainPic = sku.getSkuImg();
        } else if (itemMainPic != null) {
            itemImageView.loadUri(itemMainPic);
            orderInfo.itemMainPic = itemMainPic;
        }
        String skuStock = sku.getSkuStock();
        stockView.setText(String.format(context.getResources().getString(R.string.lib_transaction_item_stock), sku.getSkuStock()));
        updateAmount(skuStock);

        // For a normal item, the SKU price is shown as one yuan value, the struck original price
        // is hidden, and the stock line gets 6dp of top padding instead.
        if (!TextUtils.isEmpty(seckillOrDiscount) && seckillOrDiscount.equals("0")) {
            originalPriceView.setVisibility(View.GONE);
            stockView.setPadding(0, AndroidUtils.dipToPx(getContext(), 6), 0, 0);
            selectedPrice = NumberUtils.formatCentsToYuan(sku.getSkuPrice());
            showSinglePrice(NumberUtils.formatCentsToYuan(sku.getSkuPrice()));
        } else {
            // For activity items, the SKU's own price is shown struck through as the original. The
            // selling price is the SKU discount price, or the item price when the SKU has none.
            originalPriceView.setVisibility(View.VISIBLE);
            stockView.setPadding(0, 0, 0, 0);
            originalPriceView.setText(context.getResources().getString(R.string.lib_transaction_yuan) + NumberUtils.formatCentsToYuan(sku.getSkuPrice()));
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            selectedPrice = TextUtils.isEmpty(sku.getDiscountPrice()) ? NumberUtils.formatCentsToYuan(itemPrice) : NumberUtils.formatCentsToYuan(sku.getDiscountPrice());
            showSinglePrice(selectedPrice);
        }

        // Type "2" sets flashSale. Other types leave it as it was.
        if (!TextUtils.isEmpty(seckillOrDiscount) && seckillOrDiscount.equals("2")) {
            flashSale = true;
        }
    }

    /**
     * 无属性商品：重置所选SKU的商品信息
     */
    private void resetSelection() {
        // Restores the item-wide picture, stock, price range and amount limit after the flat-list
        // SKU is deselected.
        skuId = "";
        itemImageView.loadUri(itemMainPic);
        stockView.setText(String.format(context.getResources().getString(R.string.lib_transaction_item_stock), itemStock));
        refreshPriceDisplay();
        updateAmount(itemStock);
    }

    /**
     * 选择有属性商品的属性值后，更新相关的商品信息
     *
     * @param attrIndex
     * @param valueIndex
     * @param imageUrl
     */
    private void onAttrValueSelected(int attrIndex, int valueIndex, String imageUrl) {
        // The enabled state is refreshed first, so the other attributes reflect the new choice
        // even when the selection is not yet complete.
        updateAttrEnableState();
        // A value with an image becomes the shown picture, and selectedImgAttrIndex remembers
        // which attribute set it. A value without an image restores the main picture only if this
        // same attribute had set the current one.
        if (!TextUtils.isEmpty(imageUrl)) {
            selectedImgAttrIndex = attrIndex;
            skuImgIndex = valueIndex + 1;
            itemImageView.loadUri(imageUrl);
            orderInfo.itemMainPic = imageUrl;
        } else if (selectedImgAttrIndex == attrIndex) {
            skuImgIndex = 0;
            itemImageView.loadUri(itemMainPic);
            orderInfo.itemMainPic = itemMainPic;
        }

        // 确定所选的属性
        if (selectedAttrIds == null || attrValues == null || selectedAttrIds.size() < attrValues.size()) {
            // A SKU is resolved only once every attribute has a value. A partial selection stops
            // here.
            return;
        }

        SkuModel sku = null;
        // 找到所选的那个属性值
        for (SkuAttrInfoModel attrInfoItem : attrInfos) {
            // Combinations with no attribute ids are skipped.
            if (attrInfoItem.getAttrIds() == null || attrInfoItem.getAttrIds() == null || attrInfoItem.getAttrIds().size() <= 0) {
                continue;
            }
            // 选中的所有属性ID包含在属性组合中（1,5,表明此属性组合是所属和选中的）
            boolean match = true;
            // A combination matches when its id list contains every selected id. The first match
            // is used. For example, selected ids "11" and "27" match a combination listing "11",
            // "27". Reading by key i works because a full selection has keys 0..n−1.
            for (int i = 0; i < selectedAttrIds.size(); i++) {
                if (!attrInfoItem.getAttrIds().contains(selectedAttrIds.get(i))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                sku = attrInfoItem.getAttrInfo();
                break;
            }
        }
        // When no combination matches, the stock, price and description are left as they were.
        if (sku != null) {
            selectedSkuDesc = sku.skuTitle;
            skuId = sku.getSkuId();
            String skuStock = sku.getSkuStock();
            stockView.setText(String.format(context.getResources().getString(R.string.lib_transaction_item_stock), sku.getSkuStock()));
            updateAmount(skuStock);
            if (!TextUtils.isEmpty(seckillOrDiscount) && seckillOrDiscount.equals("0")) {
                originalPriceView.setVisibility(View.GONE);
                stockView.setPadding(0, AndroidUtils.dipToPx(getContext(), 6), 0, 0);
                selectedPrice = NumberUtils.formatCentsToYuan(sku.getSkuPrice());
                showSinglePrice(NumberUtils.formatCentsToYuan(sku.getSkuPrice()));
            } else {
                originalPriceView.setVisibility(View.VISIBLE);
                stockView.setPadding(0, 0, 0, 0);
                originalPriceView.setText(context.getResources().getString(R.string.lib_transaction_yuan) + NumberUtils.formatCentsToYuan(sku.getSkuPrice()));
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                selectedPrice = TextUtils.isEmpty(sku.getDiscountPrice()) ? NumberUtils.formatCentsToYuan(itemPrice) : NumberUtils.formatCentsToYuan(sku.getDiscountPrice());
                showSinglePrice(selectedPrice);
            }
            if (!TextUtils.isEmpty(seckillOrDiscount) && seckillOrDiscount.equals("2")) {
                flashSale = true;
            }
        }
    }

    /**
     * 取消选择某个属性值后回调，重置商品信息
     *
     * @param index
     * @param imageUrl
     */
    private void clearAttrSelection(int index, String imageUrl) {
        // Restores the item-level stock, price range and amount limit. The picture returns to the
        // main image only if the deselected value had its own image.
        updateAttrEnableState();
        skuId = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            skuImgIndex = 0;
            itemImageView.loadUri(itemMainPic);
        }
        stockView.setText(String.format(context.getResources().getString(R.string.lib_transaction_item_stock), itemStock));
        refreshPriceDisplay();
        updateAmount(itemStock);
    }

    /**
     * 单价显示
     *
     * @param price
     */
    private void showSinglePrice(String price) {
        // Shows one price and hides the range views. An empty price leaves the previous text in
        // place.
        finalPriceView.setVisibility(View.VISIBLE);
        priceRangeView.setVisibility(View.GONE);
        highFinalPriceView.setVisibility(View.GONE);
        // NumberUtils.formatPrice formats the text before it is set on the price view.
        if (!TextUtils.isEmpty(price)) {
            finalPriceView.setPrice(NumberUtils.formatPrice(price));
        }
    }

    /**
     * 价格范围显示
     *
     * @param low
     * @param high
     */
    private void showPriceRange(String low, String high) {
        // Shows the low and high price views. Their text changes only when both values are
        // present.
        finalPriceView.setVisibility(View.VISIBLE);
        priceRangeView.setVisibility(View.VISIBLE);
        highFinalPriceView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(low) && !TextUtils.isEmpty(high)) {
            finalPriceView.setPrice(NumberUtils.formatPrice(low));
            highFinalPriceView.setPrice(NumberUtils.formatPrice(high));
        }
    }

    private void refreshPriceDisplay() {
        // Type "0" items show the selling price alone, with no struck original, as one value or a
        // range.
        if (!TextUtils.isEmpty(seckillOrDiscount) && seckillOrDiscount.equals("0")) {
            // Equal high and low prices mean a single price. Otherwise the low–high range is
            // shown.
            if (itemHighPrice.equals(itemLowPrice)) {
                showSinglePrice(NumberUtils.formatCentsToYuan(itemLowPrice));
            } else {
                showPriceRange(NumberUtils.formatCentsToYuan(itemLowPrice), NumberUtils.formatCentsToYuan(itemHighPrice));
            }
            originalPriceView.setVisibility(View.GONE);
            stockView.setPadding(0, AndroidUtils.dipToPx(getContext(), 6), 0, 0);
        } else {
            // 最高价格等于最低价格，表明所有SKU的价格都相等；否则按区间显示
            if (itemHighPrice.equals(itemLowPrice)) {
                // Activity items show the selling price the same way, plus a struck original price
                // below.
                showSinglePrice(NumberUtils.formatCentsToYuan(itemLowPrice));
            } else {
                showPriceRange(NumberUtils.formatCentsToYuan(itemLowPrice), NumberUtils.formatCentsToYuan(itemHighPrice));
            }

            // 原价显示
            if (itemOriginalHighPrice.equals(originalLowPrice)) {
                // The original price is one struck value when its high and low match, and
                // otherwise a "low ~ high" range.
                originalPriceView.setVisibility(View.VISIBLE);
                stockView.setPadding(0, 0, 0, 0);
                originalPriceView.setText(context.getResources().getString(R.string.lib_transaction_yuan) + NumberUtils.formatCentsToYuan(originalLowPrice));
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                // 范围显示
                originalPriceView.setVisibility(View.VISIBLE);
                stockView.setPadding(0, 0, 0, 0);
                // The yuan prefix comes before the low original price, then " ~ ", then the high
                // one.
                originalPriceView.setText(context.getResources().getString(
                        R.string.lib_transaction_yuan)
                        + NumberUtils.formatCentsToYuan(originalLowPrice)
                        + " ~ " + NumberUtils.formatCentsToYuan(itemOriginalHighPrice));
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * For each attribute value, decides whether it can still lead to an in-stock SKU given the
     * choices made in the other attributes.
     */
    private void updateAttrEnableState() {
        // 外循环属性，内循环属性值
        for (int i = 0; i < attrValues.size(); i++) {
            SkuAttrValueModel attr = attrValues.get(i);
            for (int j = 0; j < attr.getAttrValues().size(); j++) {
                SkuValueModel value = attr.getAttrValues().get(j);
                // The candidate set holds this value's id plus the chosen ids of the other
                // attributes. Leaving out this attribute's own choice lets the user switch to a
                // sibling value.
                List<String> selectAttrIds = new ArrayList<>();
                // 添加当前未选择的属性值的属性ID
                selectAttrIds.add(value.getAttrId());
                // 添加其余属性类选择的属性值
                for (int n = 0; n < selectedAttrIds.size(); n++) {
                    // 非当前属性值的属性ID，读取已选择的属性值ID
                    if (selectedAttrIds.keyAt(n) != i) {
                        // For example, with Color chosen as "11", checking a Size value "30" tests
                        // whether some combination contains both "30" and "11".
                        selectAttrIds.add(selectedAttrIds.valueAt(n));
                    }
                }
                boolean correct = false;

                // The value is enabled when at least one combination contains all candidate ids
                // and has a stock that is neither empty nor "0".
                for (SkuAttrInfoModel attrInfoItem : attrInfos) {
                    // 遍历attrIds中所有的ID，是否在所属的属性组合中都能找到
                    boolean match = true;
                    for (String id : selectAttrIds) {
                        if (!attrInfoItem.getAttrIds().contains(id)) {
                            match = false;
                            break;
                        }
                    }
                    // 此属性组合所有id都被找到
                    if (match && !TextUtils.isEmpty(attrInfoItem.getAttrInfo().getSkuStock()) && !attrInfoItem.getAttrInfo().getSkuStock().equals("0")) {
                        correct = true;
                        break;
                    }
                }
                if (correct) {
                    // Enabled views that are unselected become clickable in the normal grey.
                    // Selected views keep their highlight.
                    if (!attrViews.get(i)[j].isSelected()) {
                        attrViews.get(i)[j].setClickable(true);
                        attrViews.get(i)[j].setTextColor(getResources().getColor(R.color.ime_base_gray14));
                    }
                } else {
                    // A value that fails is made unclickable and light grey, whether it is
                    // selected or not.
                    attrViews.get(i)[j].setClickable(false);
                    attrViews.get(i)[j].setTextColor(getResources().getColor(R.color.ime_base_gray18));
                }
            }
        }
    }

    /**
     * A null response leaves the previous cached prices unchanged.
     */
    private void cacheItemPrices(GetItemInfoResp resp) {
        if (resp != null) {
            itemHighPrice = resp.itemHighPrice;
            itemLowPrice = resp.itemLowPrice;
            itemOriginalHighPrice = resp.itemOriginalHighPrice;
            originalLowPrice = resp.itemOriginalLowPrice;
        }
    }

    /**
     * Receives the order with itemSkuInfo filled in, from the OK button, just before the panel
     * hides.
     */
    public interface OnSkuConfirmListener {
        void onConfirm(WDIMEFastOrdersListView.OrderInfo orderInfo);
    }

    /**
     * Resets selection data and views so the next onShow builds the panel from scratch.
     */
    @Override
    protected void onHidden() {
        // 清除规格缓存
        skuModels = null;
        // With these fields null, validation and confirm fall back to the no-SKU test until the
        // next load stores them again.
        attrValues = null;
        attrInfos = null;
        skuId = "";
        selectedPrice = "";

        // 清除界面内容
        itemImageView.loadUri(null);
        // Clears the displayed picture, prices, stock and limit text.
        finalPriceView.setText("");
        highFinalPriceView.setText("");
        originalPriceView.setText("");
        priceRangeView.setVisibility(View.GONE);
        stockView.setText("");
        buyRestrictView.setText("");

        // The selection maps and the per-attribute views are cleared together with the model
        // chips, so no old indexes point at removed views.
        selectedAttrIds.clear();
        attrViews.clear();
        selectedSkuIndex = -1;
        selectedValueIndexes.clear();
        modelLayout.removeAllViews();

        // Resets the amount view using stock "1". updateAmount still reads the last item's
        // seckillOrDiscount and limitCount.
        updateAmount("1");

        // The used stubs are removed and forgotten, because a ViewStub cannot be inflated twice.
        // onItemInfoLoaded creates new ones.
        skuStubLayout.removeAllViews();
        skuStubs.clear();
    }
}
