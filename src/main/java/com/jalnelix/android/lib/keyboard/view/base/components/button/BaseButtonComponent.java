/*
 * Bridges the styled-drawable draw call to a simpler per-button draw hook and lets subclasses read
 * the payload attached to a button item view. drawWithStyle passes only the view, canvas, style id
 * and hover flag on to drawState, and drops the other state flags and modes. The three finder
 * helpers share one lookup. That lookup reads the item data from either a horizontal or a vertical
 * button item view and returns it only when it has the requested type.
 */
package com.jalnelix.android.lib.keyboard.view.base.components.button;

import android.graphics.Canvas;
import android.view.View;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.keyboard.view.base.components.HorizontalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.StyledDrawable;
import com.jalnelix.android.lib.toolbar.ToolbarItem;

public abstract class BaseButtonComponent extends StyledDrawable {

  public BaseButtonComponent(int styleId, int state) {
    super(styleId, state);
  }

  @Override
  protected void drawWithStyle(View view, Canvas canvas, int styleId, boolean pressed, boolean hovered, boolean checked, boolean activated, boolean dragging, boolean locked, int mode, int altMode) {
    // The hovered flag is what subclasses receive as the selected argument.
    drawState(view, canvas, styleId, hovered);
  }

  protected abstract void drawState(View view, Canvas canvas, int styleId, boolean selected);

  protected static ToolbarItem findItemPrimary(View view) {
    return findItem(view, ToolbarItem.class);
  }

  protected static Candidate findItemSecondary(View view) {
    return findItem(view, Candidate.class);
  }

  protected static String findItemText(View view) {
    return findItem(view, String.class);
  }

  /**
   * Horizontal item views are checked first. A view of neither kind, a view with no item, or data
   * of another type yields null, so callers must null-check each result.
   */
  private static <T> T findItem(View view, Class<T> type) {
    if (view instanceof HorizontalButtons.ItemView) {
      HorizontalButtons.ItemView itemView = ((HorizontalButtons.ItemView) view);
      HorizontalButtons.ButtonItem item = itemView.getData();
      if (item != null && type.isInstance(item.data)) {
        return (T) item.data;
      }
    }
    if (view instanceof VerticalButtons.ButtonItemView) {
      VerticalButtons.ButtonItemView itemView = ((VerticalButtons.ButtonItemView) view);
      VerticalButtons.ButtonItem item = itemView.getData();
      if (item != null && type.isInstance(item.data)) {
        return (T) item.data;
      }
    }
    return null;
  }
}
