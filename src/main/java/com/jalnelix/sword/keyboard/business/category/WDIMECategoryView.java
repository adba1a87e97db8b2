/*
 * Keyboard panel that lists the logged-in user's shop and its categories and writes their links
 * into the input. onShow checks login: logged out shows the login window at priority 1, logged in
 * calls loadShopInfo, whose callback stores the shop user and category list in fields that
 * CategoryAdapter reads. The adapter shows a shop header row followed by one row per category, and
 * their taps output links through KeyboardOutput, share the shop or open an app through
 * JumpNavigator, each tracked by AnalyticsManager. onInit must run before data arrives, because
 * the callback notifies the adapter it creates.
 */
package com.jalnelix.sword.keyboard.business.category;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.lib.util.ToastUtil;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.WDIMELoginManager;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.SwordVapApi;
import com.jalnelix.sword.common.util.vap.VapCallback;
import com.jalnelix.sword.common.util.vap.response.CategoryItem;
import com.jalnelix.sword.common.util.vap.response.GetShopInfoResponse;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;
import com.jalnelix.sword.keyboard.util.ShareAction;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.VapError;
import com.qualator.network.vap.core.VapCore;

import java.util.ArrayList;
import java.util.List;

public class WDIMECategoryView extends CategoryLayout {

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Null until the first successful load; every header action checks it and does nothing while
     * it is null.
     */
    private GetShopInfoResponse.User shopUser;
    /**
     * Cleared and refilled in place, never reassigned, because the adapter reads this same list.
     */
    private List<CategoryItem> categoryItems = new ArrayList<>();
    private SwordVapApi vapClient = VapCore.getInstance().createService(SwordVapApi.class);

    public WDIMECategoryView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        initViews();
    }

    @Override
    public void onShow() {
        super.onShow();
        boolean isLogin = WDIMELoginManager.isLoggedIn();
        // Called in both cases: a logged-in show dismisses any login window left at priority 1,
        // including one raised by loadShopInfo's failure path.
        updateLoginView(!isLogin, 1);
        if (isLogin) {
            loadShopInfo();
        }
    }

    @Override
    protected void onLoginChanged(boolean login) {
        super.onLoginChanged(login);
        // The guide shows only when logged in and the one-time flag has not been used yet.
        if (login && canShowGuide()) {
            updateGuideView(true, 2);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_shop_category, this);

        recyclerView = (RecyclerView) findViewById(R.id.ime_shoplink_category_rv);
        adapter = new CategoryAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }

    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Position 0 gets the header type and every later position is a category row.
         */
        private final int headerViewType = 0;
        private final int itemViewType = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == itemViewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_shop_category_item, parent, false);
                holder = new CategoryItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_shop_category_item_shop_info, parent, false);
                holder = new ShopLinkViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CategoryItemViewHolder) {
                CategoryItemViewHolder itemVH = (CategoryItemViewHolder) holder;
                // Rows are offset by the header: adapter position 3 reads categoryItems index 2.
                CategoryItem category = categoryItems.get(position - 1);
                itemVH.titleView.setText(category.categoryName);
                itemVH.infoView.setText(String.format("%s件商品", category.itemNum));
            } else if (holder instanceof ShopLinkViewHolder) {
                ShopLinkViewHolder linkVH = (ShopLinkViewHolder) holder;
                linkVH.bindShop();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? headerViewType : itemViewType;
        }

        // the shop header row comes first, followed by the categories
        @Override
        public int getItemCount() {
            // An empty list gives 0 rows, so the header stays hidden until categories arrive;
            // three categories give four rows.
            return categoryItems.size() == 0 ? 0 : categoryItems.size() + 1;
        }

        class ShopLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private View shopLinkWrap;
            private TextView shopTitle;
            private ImageView shareButton;
            private ImageView sendButton;
            private TextView qualatorButton;

            public ShopLinkViewHolder(View itemView) {
                super(itemView);
                shopLinkWrap = itemView.findViewById(R.id.shop_link_wrap);
                shopTitle = (TextView) itemView.findViewById(R.id.shop_title);
                shareButton = (ImageView) itemView.findViewById(R.id.ime_shoplink_share);
                sendButton = (ImageView) itemView.findViewById(R.id.ime_shoplink_send);
                qualatorButton = (TextView) itemView.findViewById(R.id.txt_shop_qualator);
                shopLinkWrap.setOnClickListener(this);
                shareButton.setOnClickListener(this);
                sendButton.setOnClickListener(this);
                qualatorButton.setOnClickListener(this);
            }

            public void bindShop() {
                // A null shopUser leaves whatever title the view already shows.
                if (shopUser != null) {
                    shopTitle.setText(shopUser.shopName);
                }
            }

            @Override
            public void onClick(View view) {
                int i = view.getId();
                // The header body and the send button both output the shop URL; share and the app
                // button have their own handlers.
                if (i == R.id.shop_link_wrap) {
                    openShopLink();
                } else if (i == R.id.ime_shoplink_share) {
                    shareShop();
                } else if (i == R.id.ime_shoplink_send) {
                    openShopLink();
                } else if (i == R.id.txt_shop_qualator) {
                    JumpNavigator.openQualatorApp(getContext());
                    AnalyticsManager.trackClick("shop_category_goto_qualator");
                }
            }

            private void openShopLink() {
                if (shopUser != null) {
                    // Writes the shop URL into the current input, and tracks the click only when
                    // there was a shop to output.
                    KeyboardOutput.outputShopText(getContext(), shopUser.shopUrl);
                    AnalyticsManager.trackClick("shop_link");
                }
            }

            private void shareShop() {
                if (shopUser != null) {
                    // Sharing needs both a URL and a logo; with either missing it shows an error
                    // toast instead, while a null shopUser does nothing at all.
                    if (!TextUtils.isEmpty(shopUser.shopUrl)
                            && !TextUtils.isEmpty(shopUser.shopLogo)) {
                        new ShareAction.Builder(getContext())
                                .setTitle(shopUser.shopName)
                                .setJumpUrl(shopUser.shopUrl)
                                .setDescription("这个店铺不错，看看吧")
                                .setImageUrl(shopUser.shopLogo)
                                .build()
                                .shareToWechat();
                        AnalyticsManager.trackClick("shop_share");
                    } else {
                        ToastUtil.show(getContext(), "生成店铺链接出错，请稍后重试");
                    }
                }
            }
        }

        class CategoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleView;
            public TextView infoView;
            public ImageView sendView;

            public CategoryItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.ime_shoplink_category_title);
                infoView = (TextView) itemView.findViewById(R.id.ime_shoplink_category_info);
                sendView = (ImageView) itemView.findViewById(R.id.ime_shoplink_category_send);
                sendView.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // skip the shop header row
                int position = getAdapterPosition() - 1;
                // getAdapterPosition gives -1 for a holder no longer in the adapter, which becomes
                // -2 here and fails the lower bound; the upper bound guards a list that changed
                // since binding.
                if (position < categoryItems.size() && position >= 0) {
                    CategoryItem item = categoryItems.get(position);
                    onCategoryClick(position, item);
                }
            }
        }
    }

    private void loadShopInfo() {
        vapClient.getShopInfo(new VapCallback<GetShopInfoResponse>() {
            @Override
            public void onSuccess(GetShopInfoResponse body) {
                if (body == null) {
                    // A null body only shows a toast; the earlier shop and categories stay.
                    Toast.makeText(getContext(), "出错了", Toast.LENGTH_SHORT).show();
                } else {
                    // shopUser is replaced even when no categories come back, but the adapter is
                    // notified only for a non-empty list, so then the rows and header keep their
                    // earlier content.
                    shopUser = body.user;
                    List<CategoryItem> shopCategories = body.sellerCategory;
                    if (shopCategories != null && shopCategories.size() > 0) {
                        categoryItems.clear();
                        categoryItems.addAll(shopCategories);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Status status, VapError error) {
                // Code 2 raises the same priority-1 login window that onShow uses; any other
                // failure shows the status description as a toast.
                if (status.getCode() == 2) {
                    updateLoginView(true, 1);
                } else {
                    Toast.makeText(getContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onCategoryClick(int position, CategoryItem categoryItem) {
        // Outputs the category's item-list URL the same way the header outputs the shop URL.
        KeyboardOutput.outputShopText(getContext(), categoryItem.itemListUrl);
        AnalyticsManager.trackClick("shop_category_link");
    }
}
