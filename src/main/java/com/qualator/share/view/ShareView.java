/*
 * Vertical, horizontally centred view of one share target, with an icon above a name, inflated
 * from ShareUtil.dialogResIds slot 1 when it is positive and from the bundled share_view layout
 * otherwise.
 */
package com.qualator.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualator.share.R;
import com.qualator.share.util.ShareUtil;

public class ShareView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;

    public ShareView(Context context) {
        this(context,null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // A custom layout must still contain views with ids icon and name, since both are looked
        // up right after inflating into this view.
        if(ShareUtil.dialogResIds[1] > 0)
            LayoutInflater.from(context).inflate(ShareUtil.dialogResIds[1], this);
        else
            LayoutInflater.from(context).inflate(R.layout.share_view, this);

        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);

        // XML attributes set the icon and name only when present, and the TypedArray is recycled
        // afterwards.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShareView);
            if (ta.hasValue(R.styleable.ShareView_shareview_icon)) {
                iconView.setImageDrawable(ta.getDrawable(R.styleable.ShareView_shareview_icon));
            }
            if (ta.hasValue(R.styleable.ShareView_shareview_name)) {
                nameView.setText(ta.getString(R.styleable.ShareView_shareview_name));
            }
            ta.recycle();
        }
    }

    /**
     * ShareDialog calls this for each item; it replaces any icon or name set from XML.
     */
    public void setIconAndName(int iconId, String text) {
        iconView.setImageResource(iconId);
        nameView.setText(text);
    }

}
