/*
 * Three ItemTouchUi strategies for showing an item during an ItemTouchHelper gesture.
 * DefaultTouchUi hides the real view and paints a shifted copy onto the RecyclerView canvas, over
 * the other children while dragging and beneath them otherwise. TranslationTouchUi moves the view
 * itself by setting its translation each frame and zeroes it on release. ElevationTouchUi also
 * lifts the item one unit above its highest sibling, keeping the original elevation in a view tag
 * from onDraw until onClearView.
 */
package com.jalnelix.sword.host.business.mine.helper;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.jalnelix.sword.R;

class TouchUiImpls {

    static class DefaultTouchUi implements ItemTouchUi {

        /**
         * Save and restore bracket the translation so the offset applies only to this child and
         * not to later drawing on the same canvas.
         */
        private void drawChild(Canvas c, RecyclerView parent, View child, float dx, float dy) {
            c.save();
            c.translate(dx, dy);
            parent.drawChild(c, child, 0);
            c.restore();
        }

        @Override
        public void onClearView(View itemView) {
            // Undoes the INVISIBLE set in onSelected; without it a released item would stay blank.
            itemView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSelected(View itemView) {
            // The real view is hidden while selected, so only the canvas-drawn copy is seen.
            itemView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Non-drag states such as swipe draw the copy here, beneath the other children. Drags
            // are drawn in onDrawOver so the held item appears on top, and the paired checks mean
            // each frame draws the copy once.
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
                drawChild(c, recyclerView, itemView, dX, dY);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                drawChild(c, recyclerView, itemView, dX, dY);
            }
        }
    }

    static class TranslationTouchUi implements ItemTouchUi {

        @Override
        public void onClearView(View itemView) {
            // Resets the offset left by the gesture once the item is released.
            ViewCompat.setTranslationX(itemView, 0f);
            ViewCompat.setTranslationY(itemView, 0f);
        }

        @Override
        public void onSelected(View itemView) {

        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The offset is the gesture's total displacement, so it is set rather than added on
            // each frame.
            ViewCompat.setTranslationX(itemView, dX);
            ViewCompat.setTranslationY(itemView, dY);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        }

    }

    static class ElevationTouchUi extends TranslationTouchUi {

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Applies only while the user holds the item. The null-tag check captures the original
            // elevation and applies the lift once per gesture, not on every frame. With siblings
            // at 2 and 4 the item rises to 5; with no other children it rises to 1.
            if (isCurrentlyActive) {
                Object originalElevation = itemView.getTag(R.id.item_touch_helper_previous_elevation);
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(itemView);
                    final float newElevation = 1f + findMaxElevation(recyclerView, itemView);
                    ViewCompat.setElevation(itemView, newElevation);
                    itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, itemView, dX, dY, actionState, isCurrentlyActive);
        }

        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                // Skips the dragged view so its own elevation does not feed the maximum it is
                // lifted above.
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        @Override
        public void onClearView(View itemView) {
            final Object tag = itemView.getTag(R.id.item_touch_helper_previous_elevation);
            // The tag holds the boxed float from getElevation, so elevation is restored only when
            // a lift was recorded. The tag is then cleared so the next gesture captures a fresh
            // original.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(itemView, (Float) tag);
            }
            itemView.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.onClearView(itemView);
        }
    }
}
