/*
 * Builds its three text views in code: a title, an info text and a trailing mark that shows either
 * an arrow or a check. The constructor reads the XML attributes and then calls unselect(), so
 * every row starts in the arrow state. select() and unselect() only swap the mark's glyph, colour
 * and visibility, along with the view's selected state.
 */
package com.jalnelix.sword.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;

/**
 * 设置页的一行：标题、右侧说明文字和箭头。用作单选项时 select() 显示对勾、unselect() 去掉对勾。
 * 属性 routeTitle、routeInfo、routeArrowHidden。
 */
public class RouteView extends LinearLayout {

    private static final String ARROW = "\u203A";
    private static final String CHECK = "\u2713";

    private TextView titleView;
    private TextView infoView;
    private TextView markView;
    private boolean arrowHidden;

    public RouteView(Context context) {
        this(context, null);
    }

    public RouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // Sizes are in dp scaled by density; at density 2.0 the row is at least 100 px tall and
        // has 30 px of padding on each side.
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (50 * density));
        setPadding((int) (15 * density), 0, (int) (15 * density), 0);

        // Width 0 with weight 1 makes the title take all the spare width and pushes info and mark
        // to the right; the order of these addText calls is the left-to-right order on screen.
        titleView = addText(15, Color.parseColor("#333333"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        infoView = addText(14, Color.parseColor("#999999"), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams markParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        markParams.leftMargin = (int) (8 * density);
        markView = addText(18, Color.parseColor("#999999"), markParams);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RouteView);
            setTitleText(a.getString(R.styleable.RouteView_routeTitle));
            setInfoText(a.getString(R.styleable.RouteView_routeInfo));
            // Read before unselect() below, so a hidden arrow is already honoured in the first
            // state.
            arrowHidden = a.getBoolean(R.styleable.RouteView_routeArrowHidden, false);
            a.recycle();
        }
        unselect();
    }

    private TextView addText(float sp, int color, LayoutParams params) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine(true);
        addView(view, params);
        return view;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setInfoText(String text) {
        infoView.setText(text);
    }

    public void select() {
        setSelected(true);
        markView.setText(CHECK);
        markView.setTextColor(Color.parseColor("#FE5A4C"));
        markView.setVisibility(VISIBLE);
    }

    public void unselect() {
        setSelected(false);
        markView.setText(ARROW);
        markView.setTextColor(Color.parseColor("#999999"));
        // Only the arrow can be hidden; select() always shows the check, even in a row with
        // routeArrowHidden set.
        markView.setVisibility(arrowHidden ? GONE : VISIBLE);
    }
}
