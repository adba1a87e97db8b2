/*
 * Base class for search input views. It provides helpers that feed an EditText the way an input
 * method would, a card shadow painter and a per-type search history. commitText and setComposing
 * each build a fresh InputConnection from the EditText, sendBackspace dispatches a delete key
 * down/up pair, and the visibility helper skips updates that would change nothing. CardShadow and
 * HistoryStore are inner classes because they read this view's Context and screen position.
 * History lists are stored newest first as JSON string arrays in SharedPreferences, with one key
 * per type.
 */
package com.jalnelix.sword.keyboard.business.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.keyboard.view.base.tools.ShadowRenderer;
import com.jalnelix.sword.keyboard.CoupleService;
import com.jalnelix.uikit.util.ViewBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchInputLayout extends CoupleService.CoupleView {

    public SearchInputLayout(Context context) {
        super(context);
    }

    /**
     * 模拟输入text
     */
    protected static void commitText(EditText editText, String text) {
        // A blank EditorInfo is enough to obtain the connection. A null connection or null text
        // makes the call do nothing, and newCursorPosition 1 leaves the cursor right after the
        // inserted text.
        InputConnection inputConnection = editText.onCreateInputConnection(new EditorInfo());
        if (inputConnection != null && text != null)
            inputConnection.commitText(text, 1);
    }

    /**
     * 模拟composing text
     */
    protected void setComposing(EditText editText, String text) {
        InputConnection inputConnection = editText.onCreateInputConnection(new EditorInfo());
        if (inputConnection != null) {
            if (text != null) {
                inputConnection.setComposingText(text, 1);
            } else {
                // A null text ends composition, so the current composing span becomes ordinary
                // text.
                inputConnection.finishComposingText();
            }
        }
    }

    /**
     * 模拟backspace
     */
    protected static void sendBackspace(EditText editText) {
        long eventTime = SystemClock.uptimeMillis();
        // Down and up share the same downTime, so the EditText handles them as one key press.
        KeyEvent down = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, -1, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(down);
        editText.dispatchKeyEvent(new KeyEvent(eventTime, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, -1, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * 获取editText输入值（带前后空格）
     */
    protected static String getTextValue(EditText editText) {
        Editable editable = editText.getText();
        // Returns null when the EditText has no Editable.
        return editable == null ? null : editable.toString();
    }

    /**
     * 根据oldVisibility的值设置visibility属性，避免触发redraw
     */
    protected static void setVisibilityIfChanged(View view, int newVisibility) {
        if (view.getVisibility() != newVisibility)
            view.setVisibility(newVisibility);
    }

    /**
     * 绘制card shadow
     */
    protected class CardShadow {
        /**
         * Each screen-bounds query in drawShadow reuses this Rect, so drawShadow allocates no Rect
         * while drawing.
         */
        private Rect bounds;
        private ShadowRenderer.ShadowEntry shadowStyle;

        public CardShadow() {
            // All shadow sizes are given in dp and converted with the display density; the colour
            // is black at alpha 25 of 255.
            float density = getContext().getResources().getDisplayMetrics().density;

            bounds = new Rect();
            shadowStyle = new ShadowRenderer.ShadowEntry();
            shadowStyle.color = Color.argb(25, 0, 0, 0);
            shadowStyle.width = (int) (7 * density);
            shadowStyle.height = (int) (7 * density);
            shadowStyle.left = (int) (4 * density);
            shadowStyle.top = (int) (2 * density);
            shadowStyle.right = (int) (4 * density);
            shadowStyle.bottom = (int) (10 * density);
            shadowStyle.radius = 3 * density;
            shadowStyle.blurPower = 4;
        }

        public void drawShadow(Canvas canvas, View card, View edit, View output, View boardContent) {
            ViewBounds.enableScaleAware();

            // Each edge comes from a different view's screen bounds, shifted by this layout's
            // screen origin into local canvas coordinates. Example: this layout at screen top 100
            // and edit at screen top 150 give top 50. Every query overwrites the shared Rect, so
            // each value must be read before the next call.
            ViewBounds.getScreenBounds(SearchInputLayout.this, bounds);
            float startOffsetX = -bounds.left;
            float startOffsetY = -bounds.top;

            float endOffsetX = -bounds.left;
            float endOffsetY = -bounds.top;

            ViewBounds.getScreenBounds(card, bounds);
            float left = startOffsetX + bounds.left;
            ViewBounds.getScreenBounds(edit, bounds);
            float top = startOffsetY + bounds.top;
            ViewBounds.getScreenBounds(output, bounds);
            float right = endOffsetX + bounds.right;
            ViewBounds.getScreenBounds(boardContent, bounds);
            float bottom = endOffsetY + bounds.bottom;

            ShadowRenderer.draw(canvas, shadowStyle, left, top, right - left, bottom - top);
        }
    }

    /**
     * 记录搜索历史
     */
    protected class HistoryStore {
        //存放历史使用的文件名
        private String prefsName;
        //最多记录最近多少条
        private int maxSize;

        public HistoryStore(String prefsName, int maxSize) {
            this.prefsName = prefsName;
            this.maxSize = maxSize;
        }

        /**
         * 获取某页面历史（大->小）
         */
        public List<String> loadHistory(int type) {
            List<String> history = null;
            try {
                SharedPreferences preferences = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                // Each type has its own key, e.g. type 1 reads "history1". A missing key,
                // unparsable JSON or any other exception yields an empty list.
                String historyStr = preferences.getString("history" + type, null);
                if (historyStr != null)
                    history = JSON.parseArray(historyStr, String.class);
            } catch (Exception e) {
            }
            if (history == null)
                history = new ArrayList<>();
            // Trimming from the end drops the oldest entries.
            while (history.size() > maxSize)
                history.remove(history.size() - 1);
            return history;
        }

        /**
         * 保存某页面历史
         */
        public void saveHistory(int type, String text) {
            List<String> history = loadHistory(type);
            // Walking backward means a removal never shifts indices that are still to be visited,
            // so every copy of text is removed. Example with maxSize 2: saving a into [b, a] gives
            // [a, b], and then saving c gives [c, a].
            for (int i = history.size() - 1; i >= 0; --i) {
                if (text.equals(history.get(i)))
                    history.remove(i);
            }
            history.add(0, text);
            while (history.size() > maxSize)
                history.remove(history.size() - 1);

            try {
                SharedPreferences preferences = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                String historyStr = JSON.toJSONString(history);
                // apply() writes asynchronously, and any exception from serialising or storing is
                // swallowed.
                preferences.edit().putString("history" + type, historyStr).apply();
            } catch (Exception e) {
            }
        }
    }
}
