/*
 * Shows short text messages in one shared toast whose custom view is a full-width dark strip
 * pinned to the bottom of the screen. Each call reuses that toast, replacing its text and showing
 * it again.
 */
package com.jalnelix.sword.keyboard.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
    private static Toast toast;

    public static void show(Context context, String msg) {
        if (toast == null) {
            // The application context keeps the static toast from holding on to the caller's
            // context.
            toast = new BottomToast(context.getApplicationContext());
        }
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);

            toast.show();
        }

    }

    private static class BottomToast extends Toast {
        private TextView textView;

        @SuppressWarnings("deprecation")
        public BottomToast(Context context) {
            super(context);

            textView = new AppCompatTextView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Always measures to the full screen width and 20 dp tall, ignoring the
                    // parent's specs; at density 2 the strip is 40 px tall.
                    setMeasuredDimension(getContext().getResources().getDisplayMetrics().widthPixels, (int) (20 * getContext().getResources().getDisplayMetrics().density));
                }
            };
            textView.setTextSize(12);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            // Black at alpha 180 of 255, so the content behind the strip shows through.
            textView.setBackgroundColor(Color.argb(180, 0x00, 0x00, 0x00));
            setGravity(Gravity.BOTTOM, 0, 0);
            setView(textView);
        }

        @Override
        public void setText(CharSequence s) {
            textView.setText(s);
        }
    }
}
