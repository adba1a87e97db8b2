/*
 * Top-level collection screen that hosts a CollectionView as its base child and acts as both its
 * icon listener and its banner listener. Feature views are shown with showView and removed with
 * hideView. onIconClick maps each action id to one step: a new feature view, a view in the service
 * overlay or drag layer, a jump URL, or a share, each followed by an analytics click event. The
 * screen keeps its own copy of the icon list so it can push it into the CollectionView each time
 * it is shown. isSelectable and the static hideFromCollection both hide views other than the base
 * grid.
 */
package com.jalnelix.sword.keyboard.business.collection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewParent;

import com.jalnelix.android.feedback.FeedbackManager;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.BadgeManager;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.keyboard.BusinessService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.business.activity.WDIMEActivityView;
import com.jalnelix.sword.keyboard.business.address.WDIMEAddressView;
import com.jalnelix.sword.keyboard.business.album.WDIMEAlbumView;
import com.jalnelix.sword.keyboard.business.category.WDIMECategoryView;
import com.jalnelix.sword.keyboard.business.feedback.WDIMEFeedbackView;
import com.jalnelix.sword.keyboard.business.goods.WDIMEGoodsView;
import com.jalnelix.sword.keyboard.business.keyboard.WDIMEKeyboardSwitchView;
import com.jalnelix.sword.keyboard.business.keyboard.adjust.WDIMEKeyboardAdjustHeightView;
import com.jalnelix.sword.keyboard.business.message.WDIMEMessageView;
import com.jalnelix.sword.keyboard.business.order.WDIMEOrderView;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.business.shopdiaries.WDIMEShopDiariesView;
import com.jalnelix.sword.keyboard.business.skin.WDIMESkinSwitchView;
import com.jalnelix.sword.keyboard.business.supply.WDIMESupplyMessageView;
import com.jalnelix.sword.keyboard.business.usefulword.WDIMEUsefulWordView;
import com.jalnelix.sword.keyboard.util.CustomToast;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.sword.keyboard.view.frame.layouts.WDIMELayouts;

import java.util.ArrayList;
import java.util.List;

public class WDIMECollectionView extends WDIMELayouts
        implements BusinessService.Selectable, IconClickListener, MessageClickListener {

    private CollectionView collectionView;
    /**
     * Copy of the last list passed to setIcons. It starts empty, so the first onViewShown shows an
     * empty first page and only the appended -20000 entry on the second.
     */
    private List<Pair<Integer, Boolean>> icons;

    public WDIMECollectionView(@NonNull Context context) {
        super(context);
        // The grid is built once and wired with this object as both listeners; onViewCreated then
        // shows it.
        collectionView = new CollectionView(getContext());
        collectionView.setOnIconClickListener(this);
        collectionView.setMessageClickListener(this);
        icons = new ArrayList<>();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        showView(collectionView);
        restackChildren();
    }

    @Override
    public void onViewShown() {
        // Walks from the last child down and hides every on-screen child except the grid, so the
        // screen always reopens on the grid.
        for(int i = getChildCount() - 1; i >= 0; i --) {
            View v = getChildAt(i);
            if (v != collectionView && !isOffScreen(v)) {
                hideView(v);
            }
        }
        restackChildren();
        // Re-sending the stored list also rebuilds the pages and reselects the page of the first
        // flagged icon.
        collectionView.setIcons(icons);
        super.onViewShown();
    }

    /**
     * Hides only the last on-screen child other than the grid and returns true. It returns false
     * when only the grid or off-screen views remain, so repeated calls remove one view each.
     */
    @Override
    public boolean isSelectable() {
        boolean result = false;
        for(int i = getChildCount() - 1; i >= 0; i --) {
            View v = getChildAt(i);
            if (v != collectionView && !isOffScreen(v)) {
                hideView(v);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Copies the list before passing it on so onViewShown can resend it later; a null list throws
     * from addAll.
     */
    public void setIcons(List<Pair<Integer, Boolean>> icons){
        this.icons.clear();
        this.icons.addAll(icons);
        collectionView.setIcons(this.icons);
    }

    @Override
    public void onMessageClick() {
        // A banner tap opens the same message view as action 7, but is tracked under its own
        // analytics name.
        showView(new WDIMEMessageView(getContext()));
        AnalyticsManager.trackClick("message_by_banner");
    }

    @Override
    public void onIconClick(int action) {
        // Negative ids come from the second pager page, and -20000 is the appended skin entry; ids
        // not listed here do nothing.
        switch (action) {
            case -6:
                JumpNavigator.openUrl(getContext(), JumpNavigator.buildJumpUrl("keyboard/toolbar"));
                AnalyticsManager.trackClick("setting");
                break;
            case -5:
                //免费推荐
                new ShareAction.Builder(this.getContext())
                        .setImageUrl("https://cdn.shop.example/hz_img_10730000015e84adbc9a0a026860_120_120_unadjust.png")
                        .setJumpUrl("https://pages.shop.example/gaia/4644/f1d68e26.html?wfr=vdkeyboard")
                        .setContent("我正在使用"+'\u201c'+"云铺输入法"+'\u201d'+"跟你聊天，电商专用的聊天神器!")
                        .setDescription("查订单，发物流，快速添加地址...云铺输入法通通搞定!")
                        .build()
                        .shareToWechat();
                AnalyticsManager.trackClick("recommend");
                break;
            case -4:
                //意见反馈
                BadgeManager.removeBadge(this.getContext().getApplicationContext(), -4);
                FeedbackManager.getInstance().open(this.getContext().getApplicationContext(), null);
                AnalyticsManager.trackClick("feedback");
                break;
            case -3:
                //反馈
                showView(new WDIMEFeedbackView(getContext()));
                AnalyticsManager.trackClick("keyboard_sounds");
                break;
            case -2:
                //键盘高度
                WDIMEService.getInstance().resetComposing();
                // Alt3 is the type that onSwitchHandwrite sets; for it a toast shows instead of
                // the adjuster, and the click is tracked either way.
                if(KeyboardConfig.isKeyboardTypeAlt3(getContext())) {
                    CustomToast.show(getContext(), "手写键盘不支持高度调节");
                } else {
                    // The adjuster goes to the service overlay layer with the application context,
                    // not into this view's children.
                    WDIMEService.getInstance().addToOverlayLayer(new WDIMEKeyboardAdjustHeightView(this.getContext().getApplicationContext()));
                }
                AnalyticsManager.trackClick("keyboard_height");
                break;
            case -1:
                //键盘类型
                WDIMEKeyboardSwitchView keyboardSwitchView = new WDIMEKeyboardSwitchView(getContext(), new WDIMEKeyboardSwitchView.SwitchListener() {
                    @Override
                    public void onSwitch26() {
                        int before = KeyboardConfig.getKeyboardType(getContext());
                        WDIMEService.getInstance().resetComposing();
                        KeyboardConfig.setKeyboardTypeDefault(getContext());
                        int current = KeyboardConfig.getKeyboardType(getContext());
                        // Labels and values alternate in the array, and the types are sent as
                        // decimal strings.
                        AnalyticsManager.trackClickWithParams("keyboard_type", new String[]{
                                "前一个键盘类型", before + "",
                                "当前键盘类型", current + ""
                        });
                    }

                    @Override
                    public void onSwitch9() {
                        int before = KeyboardConfig.getKeyboardType(getContext());
                        WDIMEService.getInstance().resetComposing();
                        KeyboardConfig.setKeyboardTypeAlt1(getContext());
                        int current = KeyboardConfig.getKeyboardType(getContext());
                        AnalyticsManager.trackClickWithParams("keyboard_type", new String[]{
                                "前一个键盘类型", before + "",
                                "当前键盘类型", current + ""
                        });
                    }

                    @Override
                    public void onSwitchStroke() {
                        int before = KeyboardConfig.getKeyboardType(getContext());
                        WDIMEService.getInstance().resetComposing();
                        KeyboardConfig.setKeyboardTypeAlt2(getContext());
                        int current = KeyboardConfig.getKeyboardType(getContext());
                        AnalyticsManager.trackClickWithParams("keyboard_type", new String[]{
                                "前一个键盘类型", before + "",
                                "当前键盘类型", current + ""
                        });
                    }

                    @Override
                    public void onSwitchHandwrite() {
                        int before = KeyboardConfig.getKeyboardType(getContext());
                        WDIMEService.getInstance().resetComposing();
                        KeyboardConfig.setKeyboardTypeAlt3(getContext());
                        int current = KeyboardConfig.getKeyboardType(getContext());
                        AnalyticsManager.trackClickWithParams("keyboard_type", new String[]{
                                "前一个键盘类型", before + "",
                                "当前键盘类型", current + ""
                        });
                    }
                });
                showView(keyboardSwitchView);
                AnalyticsManager.trackClick("keyboard");
                break;
            case -20000:
                //皮肤设置
                WDIMESkinSwitchView skinSwitchView = new WDIMESkinSwitchView(getContext());
                showView(skinSwitchView);
                AnalyticsManager.trackClick("skin_switch");
                break;
            case 2:
                WDIMECategoryView categoryView = new WDIMECategoryView(getContext());
                showView(categoryView);
                AnalyticsManager.trackClick("shop");
                break;
            case 3:
                // 商品
                WDIMEGoodsView goodsView = new WDIMEGoodsView(getContext());
                showView(goodsView);
                AnalyticsManager.trackClick("goods");
                break;
            case 4:
                //常用语
                WDIMEUsefulWordView wordView = new WDIMEUsefulWordView(getContext());
                showView(wordView);
                AnalyticsManager.trackClick("common_words");
                break;
            case 5:
                //相册
                WDIMEAlbumView photoAlbumView = new WDIMEAlbumView(getContext());
                showView(photoAlbumView);
                AnalyticsManager.trackClick("album");
                break;
            case 6:
                //搜索
                WDIMEService.getInstance().addToDragLayer(new WDIMESearchInputView(getContext().getApplicationContext(), true, null, null));
                AnalyticsManager.trackClick("search");
                break;
            case 7:
                //消息
                WDIMEMessageView messageView = new WDIMEMessageView(getContext());
                showView(messageView);
                AnalyticsManager.trackClick("message");
                break;
            case 8:
                //打包订单
                JumpNavigator.openUrl(getContext(), JumpNavigator.buildJumpUrl("fast_order"));
                AnalyticsManager.trackClick("package_order");
                break;
            case 9:
                //订单
                WDIMEOrderView orderView = new WDIMEOrderView(getContext());
                showView(orderView);
                AnalyticsManager.trackClick("order");
                break;
            case 10:
                //活动
                WDIMEActivityView marketMessageView = new WDIMEActivityView(getContext());
                showView(marketMessageView);
                AnalyticsManager.trackClick("marketing");
                break;
            case 11:
                //货源
                WDIMESupplyMessageView supplyMessageView = new WDIMESupplyMessageView(getContext());
                showView(supplyMessageView);
                AnalyticsManager.trackClick("goods_source");
                break;
            case 12:
                //地址快填
                WDIMEAddressView addressView = new WDIMEAddressView(getContext());
                showView(addressView);
                AnalyticsManager.trackClick("address_prase");
                break;
            case 13:
                //小店日记
                WDIMEShopDiariesView shopDiariesView = new WDIMEShopDiariesView(getContext());
                showView(shopDiariesView);
                AnalyticsManager.trackClick("diary");
                break;
            case 14:
                //微信转发
                JumpNavigator.openUrl(getContext(), JumpNavigator.buildJumpUrl("wechat_collection"));
                AnalyticsManager.trackClick("wx_transfer");
                break;
            default:
                break;
        }
    }

    /**
     * Walks up from view until a parent is a WDIMECollectionView, then hides the ancestor directly
     * under it and returns true. For example, a button inside a goods view inside the collection
     * hides the goods view. Returns false for a null view, or when the chain ends at a null or
     * non-View parent.
     */
    public static boolean hideFromCollection(View view){
        ViewParent parent;
        while (view != null) {
            parent = view.getParent();
            if(parent == null || !(parent instanceof View)){
                break;
            } else if (parent instanceof WDIMECollectionView) {
                WDIMECollectionView collectionView = (WDIMECollectionView) parent;
                collectionView.hideView(view);
                return true;
            }
            view = (View) parent;
        }
        return false;
    }
}
