/*
 * Expandable list that, with suspend on, draws the header of the group at the top of the list over
 * the first rows after the normal drawing. The header view comes from the adapter's getGroupView
 * and is cached together with its group index.
 */
package com.jalnelix.login.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Country list grouped by index letter; with suspend on, the header of the group at the top is
 * drawn pinned over the list.
 */
public class SuspendExpandableListView extends ExpandableListView {
    private boolean suspendEnabled;
    private View header;
    /**
     * -1 means no header has been built yet; it is reset together with header whenever suspend is
     * toggled.
     */
    private int headerGroup = -1;

    public SuspendExpandableListView(Context context) {
        super(context);
    }

    public SuspendExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuspendEnabled(boolean suspendEnabled) {
        this.suspendEnabled = suspendEnabled;
        header = null;
        headerGroup = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the pinned header covers the first visible row.
        super.dispatchDraw(canvas);
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (!suspendEnabled || adapter == null || getChildCount() == 0) {
            return;
        }
        // Finds the group of the first visible flat position, which may be a child row under that
        // group.
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (group < 0 || group >= adapter.getGroupCount()) {
            return;
        }
        // Rebuilds only when the top group changes, passing the old view back as convertView so
        // the adapter can reuse it.
        if (header == null || group != headerGroup) {
            // Always asks for the expanded look (true), whatever the group's real state.
            header = adapter.getGroupView(group, true, header, this);
            headerGroup = group;
            if (header == null) {
                return;
            }
            // Exact list width and unlimited height, so the header takes its natural height;
            // laying it out at 0,0 draws it at the top of the list.
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        header.draw(canvas);
    }
}
