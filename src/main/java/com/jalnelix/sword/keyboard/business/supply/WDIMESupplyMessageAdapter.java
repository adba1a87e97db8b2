/*
 * Adapts a list of supply messages to a RecyclerView and picks one of two cards per item: an image
 * card when additionType is 1, a link card otherwise. Both cards size themselves from the height
 * they are given. At bind time they fill in text, price, profit and the share/agent button state,
 * and they report clicks to one SupplyMessageListener. Clicks are mapped back to list positions
 * when they happen. markButtonStatus flips an item to the share state in the shared list but does
 * not notify the adapter, so callers must refresh that row themselves.
 */
package com.jalnelix.sword.keyboard.business.supply;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.vap.response.ListMsgResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.wrapper.PositionHelper;

import java.util.ArrayList;
import java.util.List;

public class WDIMESupplyMessageAdapter extends RecyclerView.Adapter {

    private SupplyMessageListener listener;
    /**
     * Backing list owned by the adapter; getItems hands out this same list, so callers change it
     * in place and must notify the adapter afterwards.
     */
    private List<ListMsgResponse.MsgItem> items;

    public WDIMESupplyMessageAdapter() {
        super();
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds LinkHolder or ImageHolder, both
        // SupplyMessageViewHolder subtypes.
        bindHolder((SupplyMessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public List<ListMsgResponse.MsgItem> getItems() {
        return this.items;
    }

    // modify message button status with share
    public void markButtonStatus(int position) {
        // Positions past the end are ignored and callers pass non-negative positions. Setting
        // buttonStatus to 1 makes the next bind show the share button instead of the agent button.
        if (position < this.getItemCount()) {
            items.get(position).buttonStatus = 1;
        }
    }

    public SupplyMessageViewHolder createHolder(ViewGroup parent, int viewType) {
        SupplyMessageViewHolder holder;
        // 6001 is the image view type from getItemViewType; any other code, including 6002, falls
        // through to a link card.
        if (viewType == 6001) {
            SupplyMsgImgView imgView = new SupplyMsgImgView(parent.getContext());
            holder = new ImageHolder(imgView);
        } else {
            SupplyMsgLinkView linkView = new SupplyMsgLinkView(parent.getContext());
            holder = new LinkHolder(linkView);
        }
        return holder;
    }

    public void bindHolder(SupplyMessageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: additionType 1 gives 6001 and an image card; 0 or any other value gives 6002
        // and a link card.
        return items.get(position).additionType == 1 ? 6001 : 6002;
    }

    public void setListener(SupplyMessageListener listener) {
        this.listener = listener;
    }

    public interface SupplyMessageListener {
        /**
         * isShareButton is true when the item's buttonStatus is already 1, which means the share
         * button is showing.
         */
        void onButtonClick(ListMsgResponse.MsgItem msgItem, boolean isShareButton, final int position);

        /**
         * Called for a tap on the card itself rather than on its button.
         */
        void onItemClick(ListMsgResponse.MsgItem msgItem);
    }

    /**
     * Card that holds the inflated link layout as its only child and sizes itself from the
     * available height.
     */
    protected static class SupplyMsgLinkView extends ViewGroup {

        public SupplyMsgLinkView(Context context) {
            super(context);
            inflate(context, R.layout.view_supply_msg_item_link, this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
            // Width is five thirds of the height after removing 20dp. Example: height 300 px at
            // density 2 gives (300 - 40) * 5 = 1300, then 1300 / 3 = 433 px.
            int width = (int)((height - 20 * metrics.density) * 5) / 3;
            // The single child gets exactly this width and the full height; getChildAt(0) relies
            // on the inflated layout having one root.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The child fills the card, using the card's own size rather than its coordinates in
            // the parent.
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
    }

    /**
     * Same measuring rule as the link card, applied to the image layout.
     */
    protected static class SupplyMsgImgView extends ViewGroup {

        public SupplyMsgImgView(Context context) {
            super(context);
            inflate(context, R.layout.view_supply_msg_item_img, this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
            int width = (int)((height - 20 * metrics.density) * 5) / 3;
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
    }

    protected class LinkHolder extends SupplyMessageViewHolder implements View.OnClickListener {

        TextView contentText;
        TextView titleText;
        TextView shopNameText;
        WDIMEImageView goodsImage;
        TextView priceText;
        TextView profitText;
        View shareOrAgentButton;
        View shareButton;
        View agentButton;

        public LinkHolder(View v) {
            super(v);
            goodsImage = (WDIMEImageView) v.findViewById(R.id.view_supply_msg_link_goods_img);
            contentText = (TextView) v.findViewById(R.id.view_supply_msg_link_content);
            titleText = (TextView) v.findViewById(R.id.view_supply_msg_link_title);
            shopNameText = (TextView) v.findViewById(R.id.view_supply_msg_link_shop_name);
            priceText = (TextView) v.findViewById(R.id.view_supply_msg_link_price);
            profitText = (TextView) v.findViewById(R.id.view_supply_msg_link_profit);
            shareOrAgentButton = v.findViewById(R.id.view_msg_link_share_or_agent_button);
            shareButton = v.findViewById(R.id.view_msg_share_button);
            agentButton = v.findViewById(R.id.view_msg_agent_button);

            // The whole card and the share-or-agent button both use this holder as their listener,
            // and onClick tells them apart by view id.
            v.setOnClickListener(this);
            shareOrAgentButton.setOnClickListener(this);
        }

        @Override
        void bind(ListMsgResponse.MsgItem msgItem) {
            // An aspect ratio of 1.0 keeps the goods image square.
            goodsImage.setAspectRatio(1.0f);
            goodsImage.loadImage(msgItem.itemImg);

            titleText.setText(msgItem.itemTitle);

            // setup shop name
            if (!msgItem.name.isEmpty()) {
                shopNameText.setVisibility(View.VISIBLE);
                shopNameText.setText("——" + msgItem.name);
            } else {
                shopNameText.setVisibility(View.GONE);
            }

            contentText.setText(msgItem.text);
            // The paint measures a 13sp default-typeface line, and the gap between the view's line
            // height and that text height is the spacing used in the line count below.
            final Paint textPaint = new Paint();
            textPaint.setTextSize(AndroidUtils.spToPx(itemView.getContext(), 13));
            textPaint.setTypeface(Typeface.DEFAULT);
            final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            final float mTextHeight = fontMetrics.descent - fontMetrics.ascent;
            final float mTextHeightTop = fontMetrics.bottom - fontMetrics.top;
            final int maxLines = 3;
            final int lineHeight = contentText.getLineHeight();
            final int extraHeight = lineHeight - (int) mTextHeight;
            // Posted so it runs after layout, when getHeight reflects the space the text view was
            // given. Example: height 100, lineHeight 30 and extraHeight 6 give (100 + 3) / 30 = 3
            // lines, capped at 3. A zero height still yields 1 line.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    int height = contentText.getHeight();
                    int lineCount = (height + extraHeight / 2) / lineHeight;
                    lineCount = lineCount == 0 ? 1 : lineCount;
                    contentText.setMaxLines(lineCount >= maxLines ? maxLines : lineCount);
                }
            });

            // Price and profit are cleared when null, so a reused holder does not keep the previous
            // item's text.
            if (msgItem.itemPrice != null) {
                priceText.setText(String.format("%.2f", msgItem.itemPrice));
            } else {
                priceText.setText("");
            }
            if (msgItem.itemProfit != null) {
                profitText.setText(String.format("%.2f", msgItem.itemProfit));
            } else {
                profitText.setText("");
            }
            if (msgItem.buttonStatus == 1) {// 1 for share
                shareButton.setVisibility(View.VISIBLE);
                agentButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(View.GONE);
                agentButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The position is looked up from the clicked view when the click happens, not captured
            // at bind. NO_POSITION (-1) or an index past the list fails the range check, and the
            // click is dropped.
            int position = new PositionHelper(RecyclerView.NO_POSITION).getPosition(v);
            if (position < 0 || position >= items.size()) {
                return;
            }
            ListMsgResponse.MsgItem msgItem = items.get(position);
            // With no listener set, clicks are ignored.
            if (msgItem == null || listener == null) {
                return;
            }
            // This is the link layout's button id, which differs from the image holder's. The
            // boolean tells the listener whether the share button is the one currently shown.
            if (v.getId() == R.id.view_msg_link_share_or_agent_button) {
                listener.onButtonClick(msgItem, msgItem.buttonStatus == 1, position);
            } else if (v.getId() == itemView.getId()) {
                listener.onItemClick(msgItem);
            }
        }
    }

    protected class ImageHolder extends SupplyMessageViewHolder implements View.OnClickListener {

        WDIMEImageView imageView;
        TextView contentText;
        TextView shopNameText;
        TextView imageCountText;
        TextView priceText;
        TextView profitText;
        View shareOrAgentButton;
        View shareButton;
        View agentButton;

        public ImageHolder(View view) {
            super(view);

            imageView = (WDIMEImageView) view.findViewById(R.id.view_supply_msg_item_img);
            contentText = (TextView) view.findViewById(R.id.view_supply_msg_text);
            shopNameText = (TextView) view.findViewById(R.id.view_supply_msg_shop_name);
            imageCountText = (TextView) view.findViewById(R.id.view_supply_msg_img_count);
            priceText = (TextView) view.findViewById(R.id.view_supply_msg_img_price);
            profitText = (TextView) view.findViewById(R.id.view_supply_msg_img_profit);
            shareOrAgentButton = view.findViewById(R.id.view_msg_share_or_agent_button);
            shareButton = view.findViewById(R.id.view_msg_share_button);
            agentButton = view.findViewById(R.id.view_msg_agent_button);

            view.setOnClickListener(this);
            shareOrAgentButton.setOnClickListener(this);
        }

        @Override
        void bind(ListMsgResponse.MsgItem msgItem) {
            imageView.setAspectRatio(1.0f);
            // Only the first image is shown in the card; the total count is shown separately
            // below.
            if (msgItem.imgs != null && msgItem.imgs.size() >= 1) {
                imageView.loadImage(msgItem.imgs.get(0));
            }

            contentText.setText(msgItem.text);
            final Paint textPaint = new Paint();
            textPaint.setTextSize(AndroidUtils.spToPx(itemView.getContext(), 13));
            textPaint.setTypeface(Typeface.DEFAULT);
            final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            final float mTextHeight = fontMetrics.descent - fontMetrics.ascent;
            final float mTextHeightTop = fontMetrics.bottom - fontMetrics.top;
            // Image cards allow up to five lines of text, against three in link cards.
            final int maxLines = 5;
            final int lineHeight = contentText.getLineHeight();
            final int extraHeight = lineHeight - (int) mTextHeight;
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    int height = contentText.getHeight();
                    int lineCount = (height + extraHeight / 2) / lineHeight;
                    lineCount = lineCount == 0 ? 1 : lineCount;
                    contentText.setMaxLines(lineCount >= maxLines ? maxLines : lineCount);
                }
            });

            // setup shop name
            if (!msgItem.name.isEmpty()) {
                shopNameText.setVisibility(View.VISIBLE);
                shopNameText.setText("——" + msgItem.name);
            } else {
                shopNameText.setVisibility(View.GONE);
            }

            if (msgItem.itemPrice != null) {
                priceText.setText(String.format("%.2f", msgItem.itemPrice));
            } else {
                priceText.setText("");
            }
            if (msgItem.itemProfit != null) {
                profitText.setText(String.format("%.2f", msgItem.itemProfit));
            } else {
                profitText.setText("");
            }
            // The count badge appears only for two or more images; for example, 3 images shows 3
            // followed by a fixed suffix.
            if (msgItem.imgs != null && msgItem.imgs.size() > 1) {
                // Visibility is set only when it differs, which avoids a redundant change on each
                // rebind.
                if (imageCountText.getVisibility() != View.VISIBLE) {
                    imageCountText.setVisibility(View.VISIBLE);
                }
                imageCountText.setText(msgItem.imgs.size() + "张");
            } else {
                if (imageCountText.getVisibility() != View.GONE) {
                    imageCountText.setVisibility(View.GONE);
                }
            }
            if (msgItem.buttonStatus == 1) {// 1 for share
                shareButton.setVisibility(View.VISIBLE);
                agentButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(View.GONE);
                agentButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = new PositionHelper(RecyclerView.NO_POSITION).getPosition(v);
            if (position < 0 || position >= items.size()) {
                return;
            }
            ListMsgResponse.MsgItem msgItem = items.get(position);
            if (msgItem == null || listener == null) {
                return;
            }
            // Checks the image layout's button id, which differs from the link layout's.
            if (v.getId() == R.id.view_msg_share_or_agent_button) {
                listener.onButtonClick(msgItem, msgItem.buttonStatus == 1, position);
            } else if (v.getId() == itemView.getId()) {
                listener.onItemClick(msgItem);
            }
        }
    }
}
