/*
 * A popup that shows clipboard text as a tappable bubble, animates it in through applyValue and
 * closes it after five seconds. The constructor builds a ClipboardTipShadowView, sets the tip text
 * and sizes the bubble for one or two lines. A tap with emoji spans in the shown text triggers the
 * editor's paste action. Other non-empty text is sent directly after trimming, and then the click
 * is logged and the popup dismissed. Attaching schedules the auto-dismiss message and detaching
 * removes it.
 */
package com.jalnelix.sword.keyboard.business.keyboard.candidate.clipboardtip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.AndroidUtils;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.keyboard.PopupService;
import com.jalnelix.sword.keyboard.WDIMEService;
import com.jalnelix.sword.keyboard.util.KeyboardOutput;

/**
 * 快捷输入-粘贴板文字数据
 */
public class WDIMEClipboardTipView extends PopupService.PopupView {

  private View shadowView;
  private ClipboardTipTextView tipText;
  private AutoDismissHandler dismissHandler;
  /**
   * A line count guessed from the measured text width, used only when the TextView reports 0
   * lines.
   */
  private int lineEstimate = 1;

  public WDIMEClipboardTipView(Context context, String tip) {
    super(context);
    initViews(context);
    setTipText(tip);
    // Created with no Looper argument, so its messages run on the thread that built this view.
    dismissHandler = new AutoDismissHandler();
  }

  private void initViews(Context context) {
    shadowView = new ClipboardTipShadowView(context);
    shadowView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        String tipVal = tipText.getText().toString().trim();
        if (!TextUtils.isEmpty(tipVal)) {
          // With emoji spans present, the editor's paste action inserts the clipboard contents
          // instead of the shown text.
          if (tipText.hasEmojiSpans()) {
            pasteClipboard();
          } else {
            KeyboardOutput.outputText(tipVal);
          }
        }
        AnalyticsManager.trackClick("send_fast_clipboard");
        // Logging and dismissing happen on every tap, even when the text is empty.
        WDIMEService.getInstance().dismissOther(true);
      }
    });
    addView(shadowView);
    tipText = (ClipboardTipTextView) shadowView.findViewById(R.id.ime_clipboard_tip_content);
  }

  private void setTipText(String tip) {
    if (tipText != null) {
      tipText.setText(tip);
      adjustLayout(tip);
    }
  }

  private void adjustLayout(String tip) {
    TextPaint paint = new TextPaint();
    paint.setTextSize(AndroidUtils.spToPx(getContext(), 11));
    // At 11 sp, text measuring under 108 dp wide counts as one line; anything wider counts as two.
    if (paint.measureText(tip) < AndroidUtils.dipToPx(getContext(), 108)) {
      lineEstimate = 1;
    } else {
      lineEstimate = 2;
    }

    // getLineCount returns 0 while the TextView has no layout yet, and then the width estimate is
    // used.
    int line = tipText.getLineCount();
    if (line == 0) { line = lineEstimate; }
    int width = (int) (132 * getContext().getResources().getDisplayMetrics().density);
    // The width is fixed at 132 dp; two lines get 77 dp of height, any other count gets 60 dp.
    int height = line == 2 ? AndroidUtils.dipToPx(getContext(), 77) : AndroidUtils.dipToPx(getContext(), 60);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    shadowView.setLayoutParams(layoutParams);
  }

  // Pastes the clipboard contents into the current input field
  private void pasteClipboard() {
    InputConnection inputConnection = WDIMEService.getInstance().getCurrentInputConnection();
    if (inputConnection != null) {
      // With no current connection there is no field to paste into, and nothing happens.
      inputConnection.performContextMenuAction(android.R.id.paste);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    dismissHandler.scheduleDismiss();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    dismissHandler.cancelDismiss();
  }

  @Override
  public float computeStep(float progress, float target) {
    // 0.0033333334 is 1/300, so the value takes 300 steps to go from 0 to 1.
    return 0.0033333334f;
  }

  @Override
  public void applyValue(View view, float value) {
    // Cosine easing maps value 0 to ratio 0, 0.5 to 0.5 and 1 to 1, moving slowly near both ends.
    // At ratio 0 the bubble is at 61.8% size, shifted right and down by a third of its size, and
    // invisible; at ratio 1 it is at full size, unshifted and opaque.
    float ratio = (float) (Math.cos(Math.PI * (value + 1)) / 2d) + 0.5f;
    shadowView.setTranslationX(shadowView.getWidth() * (1f - ratio) / 3);
    shadowView.setTranslationY(shadowView.getHeight() * (1f - ratio) / 3);
    shadowView.setScaleX(0.618f * (1f - ratio) + ratio);
    shadowView.setScaleY(0.618f * (1f - ratio) + ratio);
    shadowView.setAlpha(ratio);
    shadowView.invalidate();
  }

  private static class AutoDismissHandler extends Handler {
    public void scheduleDismiss() {
      sendEmptyMessageDelayed(0, 5000); // 5s后隐藏自己
    }

    public void cancelDismiss() {
      // Message 0 is the only one this handler sends, so a popup detached within five seconds
      // sends no later dismiss.
      removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // getInstance() is checked for null here because the delayed message can arrive after the
      // service is gone.
      if (WDIMEService.getInstance() != null) {
        WDIMEService.getInstance().dismissOther(true);
      }
    }
  }
}
