/*
 * Turns a button's position in its row or grid into four edge flags and hands them to a subclass's
 * drawFlags. Horizontal item views report first and last as left and right, and always report true
 * for top and bottom. Vertical item views report row start, first row, row end and last row. Every
 * instance fills one static array, so each read overwrites the values from the previous one. A
 * view without an item draws nothing.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.button;

import android.graphics.Canvas;
import android.view.View;

import com.jalnelix.android.lib.keyboard.view.base.components.HorizontalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.StyledDrawable;

public abstract class FlagButtonComponent extends StyledDrawable {

  /**
   * Index order is left, top, right, bottom, matching the parameters of drawFlags.
   */
  private static boolean[] flags = new boolean[4];

  public FlagButtonComponent(int styleId, int state) {
    super(styleId, state);
  }

  @Override
  protected void drawWithStyle(View view, Canvas canvas, int styleId, boolean pressed, boolean hovered, boolean checked, boolean activated, boolean dragging, boolean locked, int mode, int altMode) {
    boolean[] flags = readFlags(view);
    if (flags != null) {
      drawFlags(view, canvas, styleId, flags[0], flags[1], flags[2], flags[3]);
    }
  }

  private static boolean[] readFlags(View view) {
    if (view instanceof HorizontalButtons.ItemView) {
      HorizontalButtons.ItemView itemView = ((HorizontalButtons.ItemView) view);
      HorizontalButtons.ButtonItem item = itemView.getData();
      if (item != null) {
        flags[0] = item.first;
        flags[1] = true;
        flags[2] = item.last;
        flags[3] = true;
        return flags;
      }
    }
    if (view instanceof VerticalButtons.ButtonItemView) {
      VerticalButtons.ButtonItemView itemView = ((VerticalButtons.ButtonItemView) view);
      VerticalButtons.ButtonItem item = itemView.getData();
      if (item != null) {
        flags[0] = item.isRowStart;
        flags[1] = item.isFirstRow;
        flags[2] = item.isRowEnd;
        flags[3] = item.isLastRow;
        return flags;
      }
    }
    return null;
  }

  protected abstract void drawFlags(View view, Canvas canvas, int styleId, boolean left, boolean top, boolean right, boolean bottom);
}
