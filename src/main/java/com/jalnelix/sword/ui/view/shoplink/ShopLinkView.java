/*
 * Shows the signed-in seller's shop header and a vertical list of the shop's categories inside a
 * swipe layout. From it the user can send or share the shop link, or send a category's item-list
 * link. The constructor inflates the layout and then calls onRefresh, which either shows the login
 * prompt or requests shop info from VapService. The success callback stores the shop user, fills
 * the header, replaces the shared categories list and switches to the content panel. The inner
 * adapter reads that same list by position. Each state method leaves exactly one of the login,
 * loading and content panels visible.
 */
package com.jalnelix.sword.ui.view.shoplink;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.ui.view.WDIMEImageView;
import com.jalnelix.sword.ui.view.WDIMELoadingView;
import com.jalnelix.sword.ui.view.WDIMELoginView;
import com.jalnelix.sword.ui.view.base.SwipeLayout;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.ClipboardUtil;
import com.jalnelix.sword.util.ShareHelper;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.vap.response.CategoryItem;
import com.jalnelix.sword.vap.response.GetShopInfoResponse;
import com.jalnelix.ui.view.widget.ScrollSpring;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.error.ErrorResponse;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.List;

public class ShopLinkView extends SwipeLayout implements View.OnClickListener, ScrollSpring.SpringListener {

    private VapService vapService;
    private RecyclerView categoryRecyclerView;
    private ShopLinkAdapter categoryAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list for ShopLinkAdapter. It is changed in place and never reassigned, so the
     * adapter and row click handlers always index the current contents.
     */
    private List<CategoryItem> categories = new ArrayList<>();

    /**
     * Stays null until a response carries a user. Until then openShopLink and shareShop do
     * nothing.
     */
    private GetShopInfoResponse.User shopUser;
    private WDIMELoadingView loadingView;
    private WDIMELoginView loginView;
    private LinearLayout contentView;
    private View shopLinkWrap;
    private WDIMEImageView shopLogoView;
    private TextView shopTitleView;
    private ImageView shareButton;
    private ImageView sendButton;

    public ShopLinkView(Context context) {
        super(context);

        initViews();

        // Runs only after initViews, because loadShopInfo needs vapService and the adapter, and
        // the state methods need the three panels found there.
        onRefresh();
    }

    /**
     * Public reload entry. A logged-out user gets the login prompt and no network call is made;
     * otherwise the shop info is requested again.
     */
    public void onRefresh() {
        if (!(LoginManager.getInstance().isLoggedIn())) {
            showLoginPrompt();
        } else {
            loadShopInfo();
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_shoplink, this);

        shopLinkWrap = findViewById(R.id.shop_link_wrap);
        shopLogoView = (WDIMEImageView) findViewById(R.id.shop_logo);
        shopTitleView = (TextView) findViewById(R.id.shop_title);
        shareButton = (ImageView) findViewById(R.id.ime_shoplink_share);
        sendButton = (ImageView) findViewById(R.id.ime_shoplink_send);

        shopLinkWrap.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        vapService = VapClient.getInstance().create(VapService.class);

        categoryRecyclerView = (RecyclerView) findViewById(R.id.ime_shoplink_category_rv);
        categoryAdapter = new ShopLinkAdapter();
        categoryRecyclerView.setAdapter(categoryAdapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryAdapter.notifyDataSetChanged();

        loadingView = (WDIMELoadingView) findViewById(R.id.shoplink_loading_view);
        loginView = (WDIMELoginView) findViewById(R.id.shoplink_login_view);
        loginView.setTextViewText("暂未登录，无法查询您的店铺类目");

        contentView = (LinearLayout) findViewById(R.id.shoplink_content_view);
    }

    /**
     * Puts the view in its loading state, with the login and content panels hidden and the loading
     * panel shown. Each setVisibility is guarded, so a view already in the wanted state is not
     * touched.
     */
    public void onLoadEnd() {
        if (loginView.getVisibility() != View.GONE) {
            loginView.setVisibility(View.GONE);
        }
        if (contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoginPrompt() {
        if (loginView.getVisibility() != View.VISIBLE) {
            loginView.setVisibility(View.VISIBLE);
        }
        if (contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showContent() {
        if (loginView.getVisibility() != View.GONE) {
            loginView.setVisibility(View.GONE);
        }
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The header area and the send button both call openShopLink, so a tap on either sends the
        // same shop URL.
        switch (v.getId()) {
            case R.id.shop_link_wrap:
                openShopLink();
                break;
            case R.id.ime_shoplink_share:
                shareShop();
                break;
            case R.id.ime_shoplink_send:
                openShopLink();
                break;
        }
    }

    private void loadShopInfo() {
        // The loading panel appears only while no categories are held. A refresh after a
        // successful load keeps the current list on screen until the new response arrives.
        if (categories.size() <= 0) {
            onLoadEnd();
        }

        vapService.getShopInfo(new ApiCallback<GetShopInfoResponse>() {

            @Override
            public void onSuccess(GetShopInfoResponse result) {
                // A null result shows a generic toast and leaves the panels exactly as they were.
                if (result == null) {
                    Toast.makeText(getContext(), "出错了", Toast.LENGTH_SHORT).show();
                    return;
                }
                shopUser = result.user;
                if (shopUser != null) {
                    shopLogoView.setImageUrl(shopUser.shopLogo);
                    shopTitleView.setText(shopUser.shopName);
                }
                List<CategoryItem> categoryItems = result.sellerCategory;
                // The list is replaced only when the server returns at least one category. A null
                // or empty list keeps the earlier rows; for example, 5 rows shown before stay 5.
                if (categoryItems != null && categoryItems.size() > 0) {
                    categories.clear();
                    categories.addAll(categoryItems);
                    categoryAdapter.notifyDataSetChanged();
                }
                // Content is shown even when the user or the categories were missing, so the
                // header can still hold its earlier text and logo.
                showContent();
            }

            @Override
            public void onError(Status status, ErrorResponse errorResponse) {
                // Failures are reported only as a short toast with the status description.
                Toast.makeText(getContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void openShopLink() {
        if (shopUser != null) {
            // Hands the shop URL to ClipboardUtil.sendLink and then records a shop_link analytics
            // event.
            ClipboardUtil.sendLink(getContext(), shopUser.shopUrl);
            Analytics.track("shop_link");
        }
    }

    private void shareShop() {
        if (shopUser != null) {
            // The share request is built from the loaded shop's name, URL and logo plus a fixed
            // description text.
            new ShareHelper.Builder(getContext())
                    .setTitle(shopUser.shopName)
                    .setUrl(shopUser.shopUrl)
                    .setDescription("这个店铺不错，看看吧")
                    .setImageUrl(shopUser.shopLogo)
                    .build()
                    .share();
        }
    }

    private void openCategory(int position, CategoryItem categoryItem) {
        ClipboardUtil.sendLink(getContext(), categoryItem.itemListUrl);
        // The adapter position is sent as a string parameter, so the first row is reported with
        // index "0".
        Analytics.trackWithParam("shop_category_link", "index", "" + position);
    }

    /**
     * Untyped adapter over the outer categories list. It only ever creates CategoryHolder
     * instances, which is why onBindViewHolder casts without checking.
     */
    class ShopLinkAdapter extends RecyclerView.Adapter {

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CategoryHolder holder = null;
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shoplink_item, parent, false);
            holder = new CategoryHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((CategoryHolder) viewHolder, position);
        }

        public void bindHolder(CategoryHolder holder, int position){
            CategoryItem item = categories.get(position);
            holder.titleView.setText(item.categoryName);
            // The count goes through %s, so it appears in whatever string form itemNum takes; for
            // example, 12 becomes "12" followed by the fixed suffix.
            holder.infoView.setText(String.format("%s件商品", item.itemNum));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleView;
            public TextView infoView;
            public ImageView sendView;

            public CategoryHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(R.id.ime_shoplink_category_title);
                infoView = (TextView) itemView.findViewById(R.id.ime_shoplink_category_info);
                sendView = (ImageView) itemView.findViewById(R.id.ime_shoplink_category_send);

                sendView.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION while the holder is not tied to adapter
                // data, for example during a pending data change. Such clicks are dropped before
                // the list is indexed.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Both the send icon and the whole row reach this handler, so either one opens the
                // same category link.
                openCategory(position, categories.get(position));
            }
        }
    }
}
