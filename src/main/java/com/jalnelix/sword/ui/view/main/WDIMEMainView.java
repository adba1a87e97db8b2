package com.jalnelix.sword.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.feedback.FeedbackManager;
import com.jalnelix.login.LoginManager;
import com.jalnelix.sword.R;
import com.jalnelix.sword.WDIMEService;
import com.jalnelix.sword.ui.view.DrawableTextView;
import com.jalnelix.sword.ui.view.badge.BadgeBuilder;
import com.jalnelix.sword.ui.view.badge.BadgeDrawable;
import com.jalnelix.sword.vap.ApiCallback;
import com.jalnelix.sword.vap.VapService;
import com.jalnelix.sword.vap.request.GetUnreadMsgRequest;
import com.jalnelix.ui.view.gesture.GestureHandler;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.response.Response2;
import com.qualator.network.vap.core.VapClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WDIMEMainView extends LinearLayout implements GestureHandler.GestureListener {

    private int itemHeight = LayoutParams.WRAP_CONTENT;
    private int pageCount;
    private int page;
    private boolean hasNewMsg = false;
    private boolean hasFeedback = false;
    private List<MainItem> items = new ArrayList<>();
    private ViewFlipper flipper;
    private ItemGridAdapter gridAdapter;
    private BadgeDrawable msgBadge;
    private BadgeDrawable feedbackBadge;
    private ItemClickListener itemClickListener;
    private MsgUpdateReceiver msgReceiver;

    private GestureHandler gestureHandler;

    public WDIMEMainView(Context context) {
        this(context, null);
    }

    public WDIMEMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMEMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        msgReceiver = new MsgUpdateReceiver();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void getMsgStatus() {
        if(!LoginManager.getInstance().isLoggedIn()){
            hasNewMsg = false;
        } else {
            GetUnreadMsgRequest request = new GetUnreadMsgRequest();
            request.adTypes = "1,2";
            VapClient.getInstance().getService(VapService.class).fetch(request, new ApiCallback<JSONObject>(){
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        if (result.getInteger("unreadNum") > 0){
                            hasNewMsg = true;
                        } else {
                            hasNewMsg = false;
                        }
                    } catch (Exception e) {
                        hasNewMsg = false;
                        Log.e("integer", e.getMessage());
                    }

                    if(gridAdapter != null){
                        gridAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Status status, Response2 response2) {
                    hasNewMsg = false;
                    if(gridAdapter != null){
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void getFeedbackStatus() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            hasFeedback = false;
        } else {
            FeedbackManager.getInstance().addUnreadCountListener(new FeedbackManager.UnreadCountListener() {
                @Override
                public void onUnreadCountChanged(int count) {
                    if (count > 0) {
                        hasFeedback = true;
                    } else {
                        hasFeedback = false;
                    }

                    if(gridAdapter != null){
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    private void loadItems() {
        items.clear();
        List<MainItem> localItems = getDefaultItems();
        items.addAll(localItems);
        int count = items.size() / 6;
        if (items.size() % 6 > 0) {
            count++;
            pageCount = count;
        }
    }

    private void resetPage() {
        if (flipper != null) {
            setView(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadItems();
        resetPage();
        getMsgStatus();
        getFeedbackStatus();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(msgReceiver, new IntentFilter("fx_msg_update"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(msgReceiver);
    }

    private List<MainItem> getDefaultItems() {
        List<MainItem> defaultItems = new ArrayList<>();
        MainItem mainItem = new MainItem(getResources().getString(R.string.main_open_qualator_app), R.drawable.main_task_open_qualator_app, MainItem.TYPE_QUALATOR);
        defaultItems.add(mainItem);
        mainItem = new MainItem(getResources().getString(R.string.main_send_shop_link), R.drawable.main_task_send_shop_link, MainItem.TYPE_SHOPLINK);
        defaultItems.add(mainItem);
        mainItem = new MainItem(getResources().getString(R.string.main_discount_coupon), R.drawable.main_task_discount_coupon_enable, MainItem.TYPE_COUPON);
        defaultItems.add(mainItem);
        mainItem = new MainItem(getResources().getString(R.string.main_current_order), R.drawable.main_task_order_enable, MainItem.TYPE_ORDER);
        defaultItems.add(mainItem);
        mainItem = new MainItem(getResources().getString(R.string.main_supply_msg), R.drawable.main_task_supply_msg, MainItem.TYPE_MSG);
        defaultItems.add(mainItem);
        mainItem = new MainItem("意见反馈", R.drawable.main_task_feedback, MainItem.TYPE_FEEDBACK);
        defaultItems.add(mainItem);
        return defaultItems;
    }

    private void initView() {
        inflate(getContext(), R.layout.view_main, this);
        setOrientation(LinearLayout.VERTICAL);
        int height = WDIMEService.getInstance().getInputViewHeight();
        height -= getResources().getDimensionPixelSize(R.dimen.space_1) * 2;
        itemHeight = height / 2;
        flipper = (ViewFlipper)findViewById(R.id.ime_main_task_vflipper);
        gestureHandler = new GestureHandler(this);
    }


    private void setView(int page) {
        this.page = page;
        if (page + 1 > flipper.getChildCount()) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_page_gridview, null);
            GridView gridView = (GridView) contentView.findViewById(R.id.ime_main_task_grid);
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gridView.setNumColumns(3);
            gridAdapter = new ItemGridAdapter(getContext());
            gridView.setAdapter(gridAdapter);
            flipper.addView(contentView, flipper.getChildCount());
        }
    }

    private void showNextPage() {
        if (page < (pageCount - 1)) {
            page++;
            setView(page);
            flipper.setInAnimation(getContext(), R.anim.in_rightleft);
            flipper.setOutAnimation(getContext(), R.anim.out_rightleft);
            flipper.showNext();
        }
    }

    private void showPreviousPage() {
        if (page > 0) {
            page--;
            setView(page);
            flipper.setInAnimation(getContext(), R.anim.in_leftright);
            flipper.setOutAnimation(getContext(), R.anim.out_leftright);
            flipper.showPrevious();
        }
    }

    @Override
    public boolean canStartSwipe(float deltaX, float deltaY) {
        return true;
    }

    @Override
    public boolean canStartFling(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onSwipe(float dx, float dy) {
        float triggerDistance = 0.4f * getContext().getResources().getDisplayMetrics().density;
        if (Math.abs(dx) > triggerDistance) {
            if (dx > 0) {
                showPreviousPage();
            } else {
                showNextPage();
            }
        }
    }

    @Override
    public void onReset() {
        // do nothing
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Boolean handled = gestureHandler.handleTouch(ev);
        return handled != null ? handled : super.dispatchTouchEvent(ev);
    }

    private class ItemGridAdapter extends ArrayAdapter {

        @Override
        public Object getItem(int position) {
            return getMainItem(position);
        }

        ItemGridAdapter(Context context) {
            super(context, R.layout.view_item_main_task);
        }

        public MainItem getMainItem(final int position) {
            MainItem mainItem = null;
            int postion = page * 6 + position;
            if (postion < items.size()) {
                mainItem = items.get(postion);
            }
            return mainItem;
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	int actualPosition = page * 6 + position;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_main_task, parent, false);
            GridView.LayoutParams layoutParams = new GridView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            view.setLayoutParams(layoutParams);
            if (actualPosition < items.size()) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainItem mainItem = getMainItem(position);
                        if (mainItem != null && itemClickListener != null) {
                            itemClickListener.onItemClick(mainItem);
                        }
                    }
                });
                MainItem mainItem = getMainItem(position);
                if (mainItem != null) {
                    DrawableTextView textView = (DrawableTextView) view.findViewById(R.id.ime_item_main_task);
                    textView.setText(mainItem.name);
                    textView.setDrawable(mainItem.imageResourceId);
                    if (mainItem.type == MainItem.TYPE_MSG) {
                        if (hasNewMsg) {
                            msgBadge = new BadgeBuilder(getContext()).attachTo(textView)
                                    .setSize(5, true)
                                    .setPosition(4, 0, true);
                            msgBadge.setColor(0xFFFFFFFF);
                        }
                    } else if (mainItem.type == MainItem.TYPE_FEEDBACK) {
                        if (hasFeedback) {
                            feedbackBadge = new BadgeBuilder(getContext()).attachTo(textView)
                                    .setSize(5, true)
                                    .setPosition(4, 0, true);
                            feedbackBadge.setColor(0xFFFFFFFF);
                        }
                    }
                }
            }
            return view;
        }
    }

    class MainItem implements Serializable {
        SpannableString name;
        int imageResourceId;

        int type = -1;

        static final int TYPE_QUALATOR = 101;
        static final int TYPE_SHOPLINK = 102;
        static final int TYPE_COUPON = 103;
        static final int TYPE_ORDER = 104;
        static final int TYPE_MSG = 105;
        static final int TYPE_FEEDBACK = 106;

        String url;

        MainItem(String name, int imageResourceId) {
            this.name = new SpannableString(name);
            this.imageResourceId = imageResourceId;
        }

        MainItem(String name, int imageResourceId, String url) {
            this.name = new SpannableString(name);
            this.imageResourceId = imageResourceId;
            this.url = url;
        }

        MainItem(String name, int imageResourceId, int type) {
            this.name = new SpannableString(name);
            this.imageResourceId = imageResourceId;
            this.type = type;
        }
    }

    interface ItemClickListener {
        void onItemClick(MainItem mainItem);
    }

    private class MsgUpdateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            getMsgStatus();
        }
    }
}
