/*
 * Shows a list of banner cards, each sized to the screen width minus two side margins, with
 * different margins for the first, last and middle cards. setBanners copies the caller's list into
 * the adapter's own list and redraws everything. getItemViewType labels each position as first,
 * last or middle, and onCreateViewHolder turns that label into margins, so a holder's margins are
 * fixed when it is created and RecyclerView reuses it only for the same label. Each holder keeps
 * the banner it last bound and, on tap, opens that banner's link and records a click.
 */
package com.jalnelix.sword.host.business.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.vap.response.HomeIndexResponse.HomeBanner;
import com.jalnelix.sword.common.view.WDIMEImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list; setBanners replaces its contents instead of keeping the caller's
     * list, so later edits to the caller's list do not reach the adapter.
     */
    private List<HomeBanner> banners = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a BannerViewHolder.
        bindBannerHolder((BannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerHolder(parent, viewType);
    }

    public void setBanners(List<HomeBanner> banners){
        // Clearing and then adding replaces the contents in place; the argument must not be null,
        // because addAll would throw on it.
        this.banners.clear();
        this.banners.addAll(banners);
        // A full refresh is needed because view types depend on the item count: after a change,
        // the card that used to be last may now be a middle card and need other margins.
        notifyDataSetChanged();
    }

    public BannerViewHolder createBannerHolder(ViewGroup parent, int viewType){
        final Context context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_assistant_banner, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Each side margin is 21dp minus the layout's shadow inset, for example 42 px - 6 px = 36
        // px at density 2, which on a 1080 px screen gives a card width of 1080 - 36 - 36 = 1008
        // px.
        int leftMargin = AndroidUtils.dipToPx(context, 21) - context.getResources().getDimensionPixelSize(R.dimen.margin_base_shadow_left);
        int rightMargin = AndroidUtils.dipToPx(context, 21) - context.getResources().getDimensionPixelSize(R.dimen.margin_base_shadow_right);
        params.width = AndroidUtils.getScreenWidth(context) - leftMargin - rightMargin;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.topMargin = AndroidUtils.dipToPx(parent.getContext(), 0);
        params.bottomMargin = AndroidUtils.dipToPx(parent.getContext(), 0);
        // First cards keep only the left margin, and middle cards keep none. Middle and last cards
        // get a -9dp left margin that pulls them back toward the card before, and only the last
        // card gets the right margin.
        if(viewType == 0){
            params.leftMargin = leftMargin;
            params.rightMargin = 0;
        }else if(viewType == 2){
            params.leftMargin = AndroidUtils.dipToPx(parent.getContext(), -9);
            params.rightMargin = rightMargin;
        }else{
            params.leftMargin = AndroidUtils.dipToPx(parent.getContext(), -9);
            params.rightMargin = AndroidUtils.dipToPx(parent.getContext(), 0);
        }
        return new BannerViewHolder(view);
    }

    public void bindBannerHolder(BannerViewHolder holder, int position){
        if(banners != null) {
            holder.bind(banners.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return banners != null ? banners.size() : 0;
    }

    // 0 = first item, 2 = last item, 1 = any item in between
    @Override
    public int getItemViewType(int position) {
        // The first position is checked before the last, so with one banner its only card is type
        // 0; with three banners the types are 0, 1 and 2.
        if(position == 0)
            return 0;
        else if(position == getItemCount() - 1)
            return 2;
        return 1;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder{

        /**
         * This is set on every bind and read by the click listener, so a recycled holder opens the
         * link of the banner it currently shows.
         */
        HomeBanner banner;

        WDIMEImageView image;

        public BannerViewHolder(final View itemView) {
            super(itemView);

            image = (WDIMEImageView) itemView.findViewById(R.id.wimg_assistant_banner);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A banner with an empty link does nothing on tap, and no click is recorded.
                    if(!TextUtils.isEmpty(banner.bannerUrl)) {
                        JumpNavigator.openUrl(itemView.getContext(), banner.bannerUrl);
                        AnalyticsManager.trackClick("ime_assistant_banner");
                    }
                }
            });
        }

        public void bind(HomeBanner banner){
            this.banner = banner;
            if(!TextUtils.isEmpty(banner.bannerImg))
                image.loadImage(banner.bannerImg);
        }
    }
}
