/*
 * Strategy for how a touched RecyclerView item looks: calls for selection and release, and drawing
 * calls before and after the children with the gesture offsets and action state.
 */
package com.jalnelix.sword.host.business.mine.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemTouchUi {

    void onSelected(View itemView);
    void onClearView(View itemView);
    void onDraw(Canvas c, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive);
    void onDrawOver(Canvas c, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive);

}
