/*
 * A LinearLayout that inflates the clipboard tip layout into itself and paints a soft grey shadow
 * behind its content. onDraw fills a pooled ShadowEntry with sizes scaled by screen density, draws
 * it inset 6 dp on each side, then recycles the entry.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.clipboardtip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.keyboard.view.base.tools.ShadowRenderer;
import com.jalnelix.sword.R;

public class ClipboardTipShadowView extends LinearLayout {

  public ClipboardTipShadowView(Context context) {
    this(context, null);
  }

  public ClipboardTipShadowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ClipboardTipShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    // A ViewGroup skips onDraw by default; clearing this flag lets the shadow be painted.
    setWillNotDraw(false);
    inflate(getContext(), R.layout.view_clipboard_tip, this);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float density = getContext().getResources().getDisplayMetrics().density;
    ShadowRenderer.ShadowEntry shadowEntry = ShadowRenderer.ShadowEntry.obtain();
    // A light grey at about half opacity, with alpha 127 of 255.
    shadowEntry.color = Color.argb(127, 220, 220, 220);
    shadowEntry.width = (int) (7 * density);
    shadowEntry.height = (int) (7 * density);
    shadowEntry.left = (int) (6 * density);
    shadowEntry.top = (int) (5 * density);
    shadowEntry.right = (int) (6 * density);
    shadowEntry.bottom = (int) (10 * density);
    shadowEntry.radius = 3 * density;
    shadowEntry.blurPower = 2;


    int offset = (int) (6 * density);
    // At density 2 the offset is 12 px, so on a view 264 px wide the shadow covers 240 px starting
    // at x 12.
    ShadowRenderer.draw(canvas, shadowEntry, offset, offset, getWidth() - 2 * offset, getHeight() - 2 * offset);
    shadowEntry.recycle();
  }
}
