/*
 * RecyclerView adapter that draws one grid cell per (action id, flag) pair and turns a tap into
 * badge bookkeeping plus a call to the registered IconClickListener with that action id. setIcons
 * replaces the whole list and redraws it. Every cell is a CollectionIconView built by
 * createIconHolder, and bindIconHolder fills it from the list by position. Each holder keeps the
 * pair it last bound and the badge results from that bind, and its click handler reuses them.
 */
package com.jalnelix.sword.keyboard.business.collection;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.toolbar.ToolbarResources;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.view.constraint.ConstraintUtil;
import com.jalnelix.sword.keyboard.business.collection.badge.BadgeHelper;
import com.jalnelix.sword.keyboard.business.collection.view.CollectionIconView;

import java.util.ArrayList;
import java.util.List;

public class CollectionIconAdapter extends RecyclerView.Adapter{

    /**
     * Read on every tap, so a listener set after the holders exist still gets clicks; while it is
     * null, taps only update badges.
     */
    private IconClickListener clickListener;
    private List<Pair<Integer, Boolean>> icons = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindIconHolder((IconViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createIconHolder(viewGroup, viewType);
    }

    public void setOnIconClickListener(IconClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not show until the next
     * call; a null list throws from addAll.
     */
    public void setIcons(List<Pair<Integer, Boolean>> icons){
        this.icons.clear();
        this.icons.addAll(icons);
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored because every cell is the same CollectionIconView.
     */
    public IconViewHolder createIconHolder(ViewGroup viewGroup, int viewType) {
        return new IconViewHolder(new CollectionIconView(viewGroup.getContext()));
    }

    public void bindIconHolder(IconViewHolder holder, int position) {
        holder.bind(icons.get(position));
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    protected class IconViewHolder extends RecyclerView.ViewHolder{

        private CollectionIconView iconView;
        private Pair<Integer, Boolean> icon;
        /**
         * BadgeHelper results from the last bind; the click handler passes them back so badges are
         * marked seen or cleared according to what was shown.
         */
        private boolean newBadgeShown;
        private boolean unreadBadgeShown;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = (CollectionIconView)itemView;
            // Sizes are scaled to the screen once per holder, because the same view is reused for
            // every bind.
            iconView.setIconSizes((int)ConstraintUtil.scaleToScreen(iconView.getContext(), 57), 0, (int) ConstraintUtil.scaleToScreen(iconView.getContext(), 9));
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder bound to a null pair ignores taps.
                    if(icon != null){
                        BadgeHelper.markBadgeSeen(iconView, icon.first, icon.second, newBadgeShown);
                        BadgeHelper.clearBadge(iconView, icon.first, icon.second, unreadBadgeShown);

                        if(clickListener != null){
                            clickListener.onIconClick(icon.first);
                        }
                    }
                }
            });
        }

        public void bind(Pair<Integer, Boolean> icon){
            this.icon = icon;
            if(this.icon != null){
                // -20000 is the entry CollectionView appends to its second page; it gets a fixed
                // image, title and "NEW" badge and skips BadgeHelper.
                if(this.icon.first == -20000){
                    //换肤
                    iconView.setIconImage(R.drawable.ime_skin);
                    iconView.setIconText("皮肤设置");
                    iconView.setIconBadge("NEW");
                } else {
                    iconView.setIconImage(ToolbarResources.getGridIcon(this.icon.first));
                    iconView.setIconText(ToolbarResources.getToolbarTitle(this.icon.first));
                    // A true flag sets an empty-text badge and a false flag sets none, before
                    // BadgeHelper adds its own badges.
                    iconView.setIconBadge(this.icon.second ? "" : null);
                    newBadgeShown = BadgeHelper.showNewBadge(iconView, this.icon.first, this.icon.second);
                    // The unread badge is decided knowing whether the new badge was shown just
                    // above.
                    unreadBadgeShown = BadgeHelper.showUnreadBadge(iconView, this.icon.first, this.icon.second, newBadgeShown);
                }
            } else {
                // A null pair blanks the cell: image -1, with no text and no badge.
                iconView.setIconImage(-1);
                iconView.setIconText(null);
                iconView.setIconBadge(null);
            }
        }
    }
}
