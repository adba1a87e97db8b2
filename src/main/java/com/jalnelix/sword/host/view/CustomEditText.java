/*
 * Edit field with a transparent background that shows a clear icon on its right while it has
 * focus. When focus leaves, an emptied field gets back the text it had when focus arrived. The
 * listener receives `onFocusGained` with that snapshot, `onTextChanged` only when a non-empty
 * value differs from the snapshot, and `onFocusLost` every time with the final text.
 */
package com.jalnelix.sword.host.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.sword.R;

public class CustomEditText extends AppCompatEditText {

    /**
     * Text captured each time focus is gained. It is used to detect an edit and to restore the
     * text when the field is left empty.
     */
    private String lastText;
    private OnTextChangeListener textChangeListener;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupFocusListener();
    }

    private void setupFocusListener() {
        setBackgroundColor(Color.TRANSPARENT);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ime_symbol_delete, 0);
                    // The snapshot is taken here, so changes made while the field is unfocused are
                    // not compared.
                    lastText = getText().toString();
                    if (textChangeListener != null) {
                        textChangeListener.onFocusGained(lastText);
                    }
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Empty text is replaced silently. In that case the listener gets no
                    // `onTextChanged`, and `onFocusLost` receives the restored text.
                    if (TextUtils.isEmpty(getText())) {
                        setText(lastText);
                    } else if (!TextUtils.equals(getText(), lastText)) {
                        if (textChangeListener != null) {
                            textChangeListener.onTextChanged(getText().toString());
                        }
                    }
                    if (textChangeListener != null) {
                        textChangeListener.onFocusLost(getText().toString());
                    }
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Index 2 of the compound drawables is the right one, which is present only while
                // the field has focus.
                if (getCompoundDrawables()[2] != null) {
                    // A hit is an x between the start of the right total padding (drawable plus
                    // its padding) and the inner edge of the plain right padding, which is roughly
                    // the icon area.
                    boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight())
                            && (event.getX() < ((getWidth() - getPaddingRight())));

                    if (tappedX) {
                        setText("");
                    }
                }
                break;
            default:
                break;
        }
        // Always forwarded, so a tap on the icon still places the cursor and keeps the normal edit
        // behaviour after the text is cleared.
        return super.onTouchEvent(event);
    }

    public interface OnTextChangeListener {
        void onTextChanged(String text);

        void onFocusLost(String text);

        void onFocusGained(String text);
    }
}
