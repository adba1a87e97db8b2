/*
 * Feeds a RecyclerView with shop diaries shown as cards whose width follows their height. A diary
 * with a cover image gets an image card, and any other diary gets a text-only card.
 * getItemViewType picks the type from faceImg, onCreateViewHolder builds the matching card and
 * holder, and onBindViewHolder dispatches by holder class to fill in title, time, summary and read
 * count. A tap on a card's share text calls onDiaryShare, and a tap on its other clickable parts
 * calls onDiaryClick; both pass the diary last bound to that holder.
 */
package com.jalnelix.sword.keyboard.business.shopdiaries;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.vap.response.ShopDiaryResponse;
import com.jalnelix.sword.common.view.WDIMEImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WDIMEShopDiariesAdapter extends RecyclerView.Adapter {
    /**
     * Live list returned by getDiaries; callers change it in place and must notify the adapter
     * themselves.
     */
    private List<ShopDiaryResponse> diaries = new ArrayList<>();
    private DiaryClickListener listener;
    /**
     * Shared by both holder types; formats addTime as year.month.day hour:minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 is the image card; every other type gets the text card.
        if (viewType == 1) {
            ShopDiariesImgView view = new ShopDiariesImgView(parent.getContext());
            holder = new ImageDiaryViewHolder(view);
        } else {
            ShopDiariesTextView view = new ShopDiariesTextView(parent.getContext());
            holder = new TextDiaryViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than view type, matching the class chosen in
        // onCreateViewHolder.
        if (holder instanceof ImageDiaryViewHolder) {
            ((ImageDiaryViewHolder) holder).bind(diaries.get(position));
        } else {
            ((TextDiaryViewHolder) holder).bind(diaries.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return diaries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 when faceImg is set, 2 when it is null or empty.
        return TextUtils.isEmpty(diaries.get(position).faceImg) ? 2 : 1;
    }

    public List<ShopDiaryResponse> getDiaries() {
        return diaries;
    }

    public void setListener(DiaryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the card's views once; diary is replaced on each bind, so clicks report the item
     * currently shown.
     */
    private class ImageDiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShopDiaryResponse diary;
        private WDIMEImageView coverImage;
        private TextView titleView;
        private TextView timeView;
        private TextView summaryView;
        private TextView readNumView;
        private TextView shareView;

        public ImageDiaryViewHolder(View itemView) {
            super(itemView);
            coverImage = (WDIMEImageView) itemView.findViewById(R.id.img_shop_diary);
            titleView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_title);
            timeView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_time);
            summaryView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_des);
            readNumView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_read_num);
            shareView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_share);
            // Cover, title, time and summary open the diary and the share text shares it; the read
            // count is not clickable.
            shareView.setOnClickListener(this);

            coverImage.setOnClickListener(this);
            titleView.setOnClickListener(this);
            timeView.setOnClickListener(this);
            summaryView.setOnClickListener(this);
        }

        public void bind(ShopDiaryResponse diary) {
            this.diary = diary;
            // Empty text fields are cleared, so a recycled holder does not keep text from the
            // previous diary.
            if (!TextUtils.isEmpty(diary.faceImg)) {
                // Only items with a faceImg reach this holder, so the cover is loaded for each of
                // them.
                coverImage.loadImage(diary.faceImg);
            }
            if (!TextUtils.isEmpty(diary.diaryTitle)) {
                titleView.setText(diary.diaryTitle);
                // Titles over 10 characters let the summary use two lines.
                if (diary.diaryTitle.length() > 10) {
                    summaryView.setMaxLines(2);
                }
            } else {
                titleView.setText("");
            }
            if (diary.addTime != null) {
                // format throws when addTime is a type SimpleDateFormat cannot format; that case
                // and a null addTime both show the current time instead.
                try {
                    timeView.setText(dateFormat.format(diary.addTime));
                } catch (Exception e) {
                    timeView.setText(dateFormat.format(System.currentTimeMillis()));
                }
            } else {
                timeView.setText(dateFormat.format(System.currentTimeMillis()));
            }
            if (!TextUtils.isEmpty(diary.summary)) {
                summaryView.setText(diary.summary);
            } else {
                summaryView.setText("");
            }
            // Counts up to 10000 are shown exactly and larger ones are capped: 10000 shows as
            // 10000, 10001 as 10000+.
            if (diary.clickNum <= 10000) {
                readNumView.setText("阅读：" + diary.clickNum);
            } else {
                readNumView.setText("阅读：10000+");
            }
        }

        @Override
        public void onClick(View v) {
            // The share view's id routes to onDiaryShare; every other registered view falls to the
            // default branch.
            switch (v.getId()) {
                case R.id.txt_shop_diaries_share:
                    if (listener != null) {
                        listener.onDiaryShare(diary);
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onDiaryClick(diary);
                    }
                    break;
            }
        }
    }

    /**
     * Same binding as the image holder, minus the cover image and the title-length rule; here the
     * read count also opens the diary.
     */
    private class TextDiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShopDiaryResponse diary;
        private TextView titleView;
        private TextView timeView;
        private TextView summaryView;
        private TextView readNumView;
        private TextView shareView;

        public TextDiaryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_text_title);
            timeView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_text_time);
            summaryView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_text_des);
            readNumView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_text_read_num);
            shareView = (TextView) itemView.findViewById(R.id.txt_shop_diaries_text_share);
            titleView.setOnClickListener(this);
            timeView.setOnClickListener(this);
            summaryView.setOnClickListener(this);
            readNumView.setOnClickListener(this);
            shareView.setOnClickListener(this);
        }

        public void bind(ShopDiaryResponse diary) {
            this.diary = diary;
            if (!TextUtils.isEmpty(diary.diaryTitle)) {
                titleView.setText(diary.diaryTitle);
            } else {
                titleView.setText("");
            }
            // Same time fallback as the image card: the current time when addTime is null or
            // cannot be formatted.
            if (diary.addTime != null) {
                try {
                    timeView.setText(dateFormat.format(diary.addTime));
                } catch (Exception e) {
                    timeView.setText(dateFormat.format(System.currentTimeMillis()));
                }
            } else {
                timeView.setText(dateFormat.format(System.currentTimeMillis()));
            }
            if (!TextUtils.isEmpty(diary.summary)) {
                summaryView.setText(diary.summary);
            } else {
                summaryView.setText("");
            }
            if (diary.clickNum <= 10000) {
                readNumView.setText("阅读：" + diary.clickNum);
            } else {
                readNumView.setText("阅读：10000+");
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_shop_diaries_text_share:
                    if (listener != null) {
                        listener.onDiaryShare(diary);
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onDiaryClick(diary);
                    }
                    break;
            }
        }
    }


    /**
     * Card whose width follows its height; the width spec from the parent is ignored.
     */
    protected static class ShopDiariesImgView extends ViewGroup {


        public ShopDiariesImgView(Context context) {
            super(context);
            inflate(context, R.layout.view_shop_diary_item_img, this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            float density = getContext().getResources().getDisplayMetrics().density;
            // Width is five thirds of the height minus 26dp. Example: height 200px at density 2
            // gives (200 - 52) * 5 = 740, then 740 / 3 = 246 by integer division.
            int widthSize = (int) ((heightSize - 26 * density) * 5) / 3;
            View child = getChildAt(0);
            int childW = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            int childH = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            // The first child, from the inflated layout, is measured exactly to the card size.
            child.measure(childW, childH);
            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The first child fills the whole card.
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
    }

    /**
     * Same sizing formula as the image card, so both card types get the same size for a given
     * height.
     */
    protected static class ShopDiariesTextView extends ViewGroup {

        public ShopDiariesTextView(Context context) {
            super(context);
            inflate(context, R.layout.view_shop_diaries_all_text, this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            float density = getContext().getResources().getDisplayMetrics().density;
            int widthSize = (int) ((heightSize - 26 * density) * 5) / 3;
            View child = getChildAt(0);
            int childW = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            int childH = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            child.measure(childW, childH);
            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
    }

    /**
     * onDiaryShare comes from the share text and onDiaryClick from the card's other clickable
     * views.
     */
    public interface DiaryClickListener {
        void onDiaryClick(ShopDiaryResponse diary);

        void onDiaryShare(ShopDiaryResponse diary);
    }
}
