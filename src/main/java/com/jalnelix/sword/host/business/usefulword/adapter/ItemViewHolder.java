/*
 * Base holder carrying dragView and a no-op bind that each adapter's holder overrides.
 */
package com.jalnelix.sword.host.business.usefulword.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
  /**
   * 拖动时隐藏的视图
   */
  public View dragView;

  public ItemViewHolder(View itemView) {
    super(itemView);
  }

  void bind(int position, int mode) {
  }
}
