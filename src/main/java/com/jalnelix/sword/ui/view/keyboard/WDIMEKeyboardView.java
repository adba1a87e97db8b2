/*
 * Extends the platform KeyboardView and, in the constructor, reads its private paint, padding,
 * text sizes, colors, key background and mini-keyboard popup by reflection, with a fallback for a
 * field that cannot be read. After the stock onDraw it redraws function keys with their own
 * background and label. It also overlays a small gray hint on each key whose lowercased label is
 * in a static map. Reflection also turns off background dimming and makes the mini-keyboard popup
 * close on an outside touch and clear the parent's on-screen flag. A lifecycle receiver is
 * registered while the view is attached, and hiding the IME dismisses the mini keyboard.
 */
package com.jalnelix.sword.ui.view.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.jalnelix.android.lib.ut.TrackablePage;
import com.jalnelix.sword.R;
import com.jalnelix.sword.ui.view.ViewHelper;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.DensityUtil;
import com.jalnelix.sword.util.WDIMEWindowManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class WDIMEKeyboardView extends KeyboardView implements TrackablePage, WDIMEWindowManager.ViewLifecycleListener {

    /**
     * The parent's own padding Rect when reflection succeeds; labels, hints and icons are centered
     * inside the key minus this padding.
     */
    private Rect keyPadding;   // key padding, init on runtime
    /**
     * Normally the parent's own mPaint object, so per-key changes such as the shadow layer must be
     * undone after each use.
     */
    private Paint keyPaint;        // key paints, init on runtime
    /**
     * Paint for the hint characters (12sp, centered, light gray), set up in initT9Labels.
     */
    Paint hintPaint;

    private int keyTextSize, labelTextSize, shadowColor, keyTextColor;
    private float shadowRadius;

    private Drawable keyBackground;
    private PopupWindow popupKeyboard;
    /**
     * Kept so the parent's mini-keyboard flag can be cleared on dismissal; stays null if the
     * lookup threw.
     */
    private Field miniKeyboardOnScreenField;

    private WDIMEWindowManager.ViewLifecycleBroadcastReceiver lifecycleReceiver;

    /**
     * Static and rebuilt by each new instance, so all instances share the last map built; keys are
     * lowercase key labels and values are the hints drawn on those keys.
     */
    static Map<String, String> t9Labels;

    public WDIMEKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        doNothing();
    }

    public WDIMEKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
        doNothing();
    }

    private void initialize() {
        // Runs before the field reads; each reflective step catches its own exceptions, so
        // construction finishes even when a field is absent.
        disableDimming();

        readInheritedFields();
        // hintPaint and t9Labels must exist before the first onDraw, which uses both without null
        // checks.
        initT9Labels();

        // UT
        Analytics.registerPage(this);

        lifecycleReceiver = new WDIMEWindowManager.ViewLifecycleBroadcastReceiver(this);
    }

    private void readInheritedFields() {
        // 获取 父类中的各项值
        try {
            // Each field has its own try block, so a missing field only applies its own fallback:
            // shadow color 0, shadow radius 0, black text, key text 18, label text 14.
            Field f = KeyboardView.class.getDeclaredField("mShadowColor");
            f.setAccessible(true);
            shadowColor = f.getInt(this);
        } catch (Exception e) {
            e.printStackTrace();
            shadowColor = 0;
        }

        try {
            Field f = KeyboardView.class.getDeclaredField("mShadowRadius");
            f.setAccessible(true);
            shadowRadius = f.getFloat(this);
        } catch (Exception e) {
            e.printStackTrace();
            shadowRadius = 0;
        }

        try {
            Field f = KeyboardView.class.getDeclaredField("mKeyTextColor");
            f.setAccessible(true);
            keyTextColor = f.getInt(this);
        } catch (Exception e) {
            e.printStackTrace();
            keyTextColor = Color.BLACK;
        }

        try {
            Field f = KeyboardView.class.getDeclaredField("mKeyTextSize");
            f.setAccessible(true);
            keyTextSize = f.getInt(this);
        } catch (Exception e) {
            e.printStackTrace();
            keyTextSize = 18;
        }

        try {
            Field f = KeyboardView.class.getDeclaredField("mLabelTextSize");
            f.setAccessible(true);
            labelTextSize = f.getInt(this);
        } catch (Exception e) {
            e.printStackTrace();
            labelTextSize = 14;
        }

        try {
            Field f = KeyboardView.class.getDeclaredField("mKeyBackground");
            f.setAccessible(true);
            // No fallback here: keyBackground stays null on failure, and the padding fallback
            // below checks for that.
            keyBackground = (Drawable) f.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            miniKeyboardOnScreenField = KeyboardView.class.getDeclaredField("mMiniKeyboardOnScreen");
            miniKeyboardOnScreenField.setAccessible(true);

            Field popupKeyboardField = KeyboardView.class.getDeclaredField("mPopupKeyboard");
            popupKeyboardField.setAccessible(true);
            popupKeyboard = (PopupWindow) popupKeyboardField.get(this);

            if (miniKeyboardOnScreenField != null && popupKeyboard != null) {
                // The popup gets outside-touch handling and a transparent background, and its
                // dismiss listener calls dismissMiniKeyboard, so the parent's flag and the key
                // drawing are reset however the popup closes.
                popupKeyboard.setOutsideTouchable(true);
                popupKeyboard.setBackgroundDrawable(new ColorDrawable(0));
                popupKeyboard.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissMiniKeyboard();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Must come after mLabelTextSize is read, because the fallback paint uses
            // labelTextSize as its size.
            Field f = KeyboardView.class.getDeclaredField("mPaint");
            f.setAccessible(true);
            keyPaint = (Paint) f.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            keyPaint = new Paint();
            keyPaint.setAntiAlias(true);
            keyPaint.setTextSize(labelTextSize);
            keyPaint.setTextAlign(Paint.Align.CENTER);
            keyPaint.setAlpha(255);
        }

        try {
            Field f = KeyboardView.class.getDeclaredField("mPadding");
            f.setAccessible(true);
            keyPadding = (Rect) f.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            keyPadding = new Rect(0, 0, 0, 0);
            // This fallback takes padding from keyBackground only when the earlier mKeyBackground
            // read succeeded; otherwise the padding stays zero.
            if (keyBackground != null) {
                keyBackground.getPadding(keyPadding);
            }
        }
    }

    /**
     * 关闭弹出的小键盘并重置其显示状态
     */
    public void dismissMiniKeyboard() {
        try {
            // The dismiss and the flag reset share one try, so a null popup or field skips both;
            // the keys are redrawn either way.
            popupKeyboard.dismiss();
            miniKeyboardOnScreenField.setBoolean(this, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidateAllKeys();
    }

    /**
     * 初始化提示标签的绘制中使用的变量
     */
    private void initT9Labels() {
        hintPaint = new Paint();
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(DensityUtil.sp2px(getContext(), 12.0F));
        hintPaint.setColor(Color.LTGRAY);

        // Hints cover the QWERTY letter keys and the multi-letter T9 keys; any label not listed
        // gets no hint.
        t9Labels = new HashMap<>();
        t9Labels.put("q", "1");
        t9Labels.put("w", "2");
        t9Labels.put("e", "3");
        t9Labels.put("r", "4");
        t9Labels.put("t", "5");
        t9Labels.put("y", "6");
        t9Labels.put("u", "7");
        t9Labels.put("i", "8");
        t9Labels.put("o", "9");
        t9Labels.put("p", "0");

        t9Labels.put("a", "~");
        t9Labels.put("s", "@");
        t9Labels.put("d", "#");
        t9Labels.put("f", "$");
        t9Labels.put("g", "%");
        t9Labels.put("h", "&");
        t9Labels.put("j", "*");
        t9Labels.put("k", "(");
        t9Labels.put("l", ")");

        t9Labels.put("z", ",");
        t9Labels.put("x", "/");
        t9Labels.put("c", "-");
        t9Labels.put("v", "_");
        t9Labels.put("b", ":");
        t9Labels.put("n", ";");
        t9Labels.put("m", "、");     // 顿号

        t9Labels.put("@?/", "1");
        t9Labels.put("abc", "2");
        t9Labels.put("def", "3");
        t9Labels.put("ghi", "4");
        t9Labels.put("jkl", "5");
        t9Labels.put("mno", "6");
        t9Labels.put("pqrs", "7");
        t9Labels.put("tuv", "8");
        t9Labels.put("wxyz", "9");
    }

    /**
     * 通过反射把父类的背景变暗程度设为0
     */
    private void disableDimming() {
        try {

            // A dim amount of 0 stops the parent from darkening the keyboard while the mini
            // keyboard popup is on screen.
            Field keyPreviewField = KeyboardView.class.getDeclaredField("mBackgroundDimAmount");
            keyPreviewField.setAccessible(true);
            keyPreviewField.setFloat(this, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Stock drawing runs first, so the function-key backgrounds and the hints below are
        // painted over it.
        super.onDraw(canvas);
        drawKeys(canvas);
    }

    /**
     * 若处于大写模式下，并提供的是"a"的情况下，返回"A"
     */
    private CharSequence applyShiftCase(CharSequence label) {
        // Only short labels that start with a lowercase letter change: with shift on, "a" becomes
        // "A", while "abc" (three characters) keeps its case.
        if (getKeyboard().isShifted() && label != null && label.length() < 3 && Character.isLowerCase(label.charAt(0))) {
            label = label.toString().toUpperCase();

        }
        return label;
    }

    private void drawKeys(Canvas canvas) {
        for (final Keyboard.Key key : getKeyboard().getKeys()) {// Draw function key background
            // Function keys are single-code keys whose code is negative (the platform's special
            // codes such as shift and delete), a newline or '@'.
            if (key.codes != null && key.codes.length == 1 && (key.codes[0] < 0 || key.codes[0] == '\n' || key.codes[0] == '@')) {
                drawKey(R.drawable.keyboard_function_key_selector, canvas, key);
            }

            if (key.label != null) {
                // Lowercasing first lets an uppercase label such as "ABC" still match its "abc"
                // entry.
                String label = key.label.toString().toLowerCase();
                if (t9Labels.containsKey(label)) {
                    // The translate is undone right after drawing, so the next key starts again
                    // from the canvas origin.
                    canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());// Draw hint text
                    // x is the center of the padded key; y is the vertical-center baseline raised
                    // by descent plus text size, so with height 100, zero padding, text size 30
                    // and descent 8 it is 50 + (30 - 8) / 2 - (8 + 30) = 23.
                    canvas.drawText(t9Labels.get(label),
                            (key.width - keyPadding.left - keyPadding.right) / 2 + keyPadding.left,
                            (key.height - keyPadding.top - keyPadding.bottom) / 2 + (hintPaint.getTextSize() - hintPaint.descent()) / 2 + keyPadding.top - (hintPaint.descent() + hintPaint.getTextSize()),
                            hintPaint);
                    canvas.translate(-key.x - getPaddingLeft(), -key.y - getPaddingTop());
                }
            }


        }
    }

    private void drawKey(int drawableId, Canvas canvas, final Keyboard.Key key) {
        // Fetched for every function key on every draw; setState copies the key's current state so
        // the selector picks the matching image.
        Drawable key_selector = ContextCompat.getDrawable(getContext(), drawableId);
        key_selector.setState(key.getCurrentDrawableState());
        keyPaint.setColor(keyTextColor);

        Rect r = key_selector.getBounds();
        // Bounds are reset only when they differ from the key's size.
        if (key.width != r.right || key.height != r.bottom) {
            key_selector.setBounds(0, 0, key.width, key.height);
        }

        {
            canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());
            key_selector.draw(canvas);

            String label = key.label == null ? null : applyShiftCase(key.label).toString();
            if (label != null) {
                // A multi-character label on a key with fewer than two codes uses the smaller bold
                // label size; single characters, and keys with several codes, use the key text
                // size.
                if (label.length() > 1 && key.codes.length < 2) {
                    keyPaint.setTextSize(labelTextSize);
                    keyPaint.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    keyPaint.setTextSize(keyTextSize);
                    keyPaint.setTypeface(Typeface.DEFAULT);
                }

                keyPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
                // Draw key text
                canvas.drawText(label,
                        (key.width - keyPadding.left - keyPadding.right) / 2 + keyPadding.left,
                        (key.height - keyPadding.top - keyPadding.bottom) / 2 + (keyPaint.getTextSize() - keyPaint.descent()) / 2 + keyPadding.top,
                        keyPaint);
                // Clears the shadow so later drawing with this shared paint, including the
                // parent's, has none.
                keyPaint.setShadowLayer(0, 0, 0, 0);
            }
            // Draw key icon
            else if (key.icon != null) {
                // An icon is drawn only when the key has no label, centered in the padded key at
                // its intrinsic size.
                int drawableX = (key.width - keyPadding.left - keyPadding.right - key.icon.getIntrinsicWidth()) / 2 + keyPadding.left;
                int drawableY = (key.height - keyPadding.top - keyPadding.bottom - key.icon.getIntrinsicHeight()) / 2 + keyPadding.top;
                canvas.translate(drawableX, drawableY);
                key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(), key.icon.getIntrinsicHeight());
                key.icon.draw(canvas);
                canvas.translate(-drawableX, -drawableY);
            }
            // Undoes the translation made at the start of the block, since drawKeys expects the
            // canvas back at its origin for the next key.
            canvas.translate(-key.x - getPaddingLeft(), -key.y - getPaddingTop());
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WDIMEWindowManager.registerReceiver2(lifecycleReceiver);
        ViewHelper.setLayerType(this, View.LAYER_TYPE_SOFTWARE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with the registration in onAttachedToWindow; onDestroyed also unregisters.
        WDIMEWindowManager.unregisterReceiver2(lifecycleReceiver);
    }

    public void onStartInput(EditorInfo attribute, boolean restarting) {
    }

    public void doNothing() {
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {
        // Hiding the IME window also closes any open mini keyboard popup.
        dismissMiniKeyboard();
    }

    @Override
    public void onDestroyed() {
        WDIMEWindowManager.unregisterReceiver2(lifecycleReceiver);
    }

    @Override
    public String getPageName() {
        // Name this view reports as a TrackablePage; initialize registers it with Analytics.
        return "keyboard";
    }
}
