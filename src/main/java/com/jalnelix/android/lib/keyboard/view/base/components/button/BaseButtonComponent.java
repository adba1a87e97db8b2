package com.jalnelix.android.lib.keyboard.view.base.components.button;

import android.graphics.Canvas;
import android.view.View;

import com.jalnelix.android.lib.candidate.Candidate;
import com.jalnelix.android.lib.keyboard.view.base.components.HorizontalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.VerticalButtons;
import com.jalnelix.android.lib.keyboard.view.base.components.drawable2.StyledDrawable;
import com.jalnelix.android.lib.toolbar.ToolbarItem;

/**
 * Routes styled drawing to drawState and lets subclasses look up the data bound to a button item
 * view.
 */
public abstract class BaseButtonComponent extends StyledDrawable {

  public BaseButtonComponent(int defStyleAttr, int defStyleRes) {
    super(defStyleAttr, defStyleRes);
  }

  @Override
  protected void drawWithStyle(View view, Canvas canvas, int state, boolean selected, boolean pressed, boolean enabled, boolean activated, boolean checked, boolean accent, int style, int variant) {
    // The pressed flag is what subclasses receive as the selected argument.
    drawState(view, canvas, state, pressed);
  }

  protected abstract void drawState(View view, Canvas canvas, int state, boolean selected);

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
   * Returns the item's data only when it is of the requested type; views of other kinds, views
   * with no data and mismatched types all give null.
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
