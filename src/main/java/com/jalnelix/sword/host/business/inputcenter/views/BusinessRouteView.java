/*
 * A clickable list row that shows an icon, a title, a right-hand info text and an arrow, inflated
 * from the view_item_business_route layout. Each constructor goes through init, which inflates the
 * layout into this view, looks up the child views, then reads the BusinessRouteView XML attributes
 * and applies them through the same public setters that code can call later. Every setter checks
 * its target view for null, and the size and margin setters edit the child's existing layout
 * params in place.
 */
package com.jalnelix.sword.host.business.inputcenter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;

public class BusinessRouteView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private LinearLayout infoWrap;
    private TextView infoView;
    private ImageView arrowView;

    private String titleText;
    private String infoText;
    private String infoHintText;

    private int iconResId;
    private int arrowResId;
    private int arrowWidth;
    private int titleColor;
    private float titleSize;
    private float infoSize;
    private int infoHintColor;

    private boolean arrowHidden;

    public BusinessRouteView(Context context) {
        super(context);
        init(context, null);
    }

    public BusinessRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BusinessRouteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated into this RelativeLayout first because every findViewById below
        // searches the children it creates.
        inflate(getContext(), R.layout.view_item_business_route, this);
        setClickable(true);

        titleView = (TextView) findViewById(R.id.title);
        infoWrap = (LinearLayout) findViewById(R.id.info_wrap);
        infoView = (TextView) findViewById(R.id.info);
        arrowView = (ImageView) findViewById(R.id.array);
        iconView = (ImageView) findViewById(R.id.icon);

        // With no attrs (the one-argument constructor) no defaults are applied: the fields stay
        // zero or null, the child views keep what the layout gives them, and arrowHidden stays
        // false.
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                // Attributes are read by plain index into this styleable, so each number below
                // must match the attribute's position in its declaration; reordering the
                // declaration silently remaps them.
                typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BusinessRouteView);
                // 初始化items中的属性
                iconResId = typedArray.getResourceId(0,
                        R.drawable.ime_input_center_business_goods);
                titleText = typedArray.getString(1);
                titleColor = typedArray.getColor(3,
                        getResources().getColor(R.color.ime_base_black1));
                // Sizes are read as plain floats and passed to TextView.setTextSize, which treats
                // them as sp, so a missing attribute gives 15sp for the title and 14sp for the
                // info.
                titleSize = typedArray.getFloat(2, 15);
                arrowResId = typedArray.getResourceId(5,
                        R.drawable.ime_base_arrow_icon);
                // The fallback is 18dp converted to pixels, for example 36px at density 2, because
                // setArrayWidth takes pixels.
                arrowWidth = typedArray.getDimensionPixelSize(6,
                        AndroidUtils.dipToPx(getContext(), 18));
                infoText = typedArray.getString(7);
                infoSize = typedArray.getFloat(8, 14);
                infoHintColor = typedArray.getColor(9, getResources().getColor(R.color.ime_base_txt_hint));
                infoHintText = typedArray.getString(10);
                arrowHidden = typedArray.getBoolean(4, false);
                // 设置items值
                setIcon(iconResId);
                setTitleText(titleText);
                setTitleTextColor(titleColor);
                setTitleSize(titleSize);
                setInfoText(infoText);
                setInfoTextSize(infoSize);
                setInfoTextColor(infoHintColor);
                setInfoHintText(infoHintText);
                setArrayIcon(arrowResId);
                setArrayWidth(arrowWidth);
            } finally {
                // Recycling in finally returns the TypedArray even if one of the setters throws.
                if (typedArray != null)
                    typedArray.recycle();
            }
        }

        // A background set in XML is kept; only when there is none does the row get the white
        // selector, which together with setClickable(true) gives pressed feedback.
        if (getBackground() == null) {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ime_base_item_selector_white_bg));
        }
        // There is no setter for this flag, so the arrow can be hidden here only from XML.
        if (arrowHidden) {
            arrowView.setVisibility(GONE);
        }
    }

    public void setIcon(int resId) {
        if (iconView != null){
            iconView.setImageResource(resId);
        }
    }

    public void setArrayIcon(int resId) {
        if (arrowView != null){
            arrowView.setImageResource(resId);
        }
    }

    /**
     * Takes pixels, not dp. The width changes only if the arrow already has layout params, which
     * inflation provides; setLayoutParams is called again so the change triggers a relayout.
     */
    public void setArrayWidth(int width) {
        if (arrowView != null){
            ViewGroup.LayoutParams params = arrowView.getLayoutParams();
            if (params != null){
                params.width = width;
                arrowView.setLayoutParams(params);
            }
        }
    }

    public void setArrayHeight(int height) {
        if (arrowView != null){
            ViewGroup.LayoutParams params = arrowView.getLayoutParams();
            if (params != null){
                params.height = height;
                arrowView.setLayoutParams(params);
            }
        }
    }

    public void setTitleText(String text) {
        if (titleView != null){
            titleView.setText(text);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleView != null){
            titleView.setTextColor(color);
        }
    }

    public void setTitleSize(float size) {
        if (titleView != null){
            titleView.setTextSize(size);
        }
    }

    public void setInfoText(String text) {
        if (infoView != null){
            infoView.setText(text);
        }
    }

    public void setInfoTextSize(float size) {
        if (infoView != null){
            infoView.setTextSize(size);
        }
    }

    public void setInfoTextLength(int length) {
        if (infoView != null){
            infoView.setMaxEms(8);
        }
    }

    public void setInfoTextSinglelLine(boolean singleLine) {
        if (infoView != null){
            infoView.setSingleLine(singleLine);
        }
    }

    public void setInfoTextColor(int color) {
        if (infoView != null){
            infoView.setTextColor(color);
        }
    }

    public void setInfoHintText(String hint) {
        if (infoView != null){
            infoView.setHint(hint);
        }
    }

    public void setInfoHintTextColor(int color) {
        if (infoView != null){
            infoView.setHintTextColor(color);
        }
    }

    public String getInfoText() {
        // Returns null when there is no info view; an info view with no text yields an empty
        // string instead.
        return infoView == null || infoView.getText() == null ? null : infoView.getText().toString();
    }

    public TextView getInfoTextView() {
        return infoView;
    }

    /**
     * Removes every current child of the info wrapper and adds the given view; a null view leaves
     * the wrapper unchanged.
     */
    public void setInfoView(View view) {
        if (view != null && infoWrap != null) {
            infoWrap.removeAllViews();
            infoWrap.addView(view);
        }
    }

    /**
     * Takes dp and converts it to pixels; if the wrapper's params are not margin params, the call
     * does nothing.
     */
    public void setInfoMarginRight(float rightDp) {
        if (infoWrap != null) {
            ViewGroup.LayoutParams params = infoWrap.getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).rightMargin = AndroidUtils.dipToPx(getContext(), rightDp);
                infoWrap.setLayoutParams(params);
            }
        }
    }

    public void setInfoMarginLeft(float leftDp) {
        if (infoWrap != null) {
            ViewGroup.LayoutParams params = infoWrap.getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).leftMargin = AndroidUtils.dipToPx(getContext(), leftDp);
                infoWrap.setLayoutParams(params);
            }
        }
    }
}
