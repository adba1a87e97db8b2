/*
 * Shows a price string with the currency unit from resources put in front unless hideUnit is set.
 * Through AbsoluteSizeSpan, it gives the first character and the digits after the decimal point
 * their own pixel sizes. hideUnit, integerSize and decimalSize come from XML attributes; the
 * one-argument constructor keeps the defaults.
 */
package com.jalnelix.sword.keyboard.business.fastorders.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import com.jalnelix.sword.R;

/**
 * 价格 {@link android.widget.TextView}
 *
 */
public class TransactionPriceTextView extends AppCompatTextView {

    private boolean hideUnit;

    /**
     * Pixel size for the first character only, which is the unit; it is unused when hideUnit is
     * set, and the integer digits keep the view's normal text size.
     */
    private int integerSize = 11;

    private int decimalSize = 11;

    public TransactionPriceTextView(Context context) {
        super(context);
    }

    public TransactionPriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);
    }

    public TransactionPriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TransactionPriceTextView);
            hideUnit = a.getBoolean(R.styleable.TransactionPriceTextView_hideUnit, false);
            integerSize = a.getDimensionPixelSize(R.styleable.TransactionPriceTextView_integerSize, 11);
            decimalSize = a.getDimensionPixelSize(R.styleable.TransactionPriceTextView_decimalSize, 11);
        }
    }

    public void setPrice(String price) {
        // A null or empty price leaves the previous text as it is.
        if (!TextUtils.isEmpty(price)) {
            if (!hideUnit) {
                price = getContext().getString(R.string.lib_transaction_yuan) + price;
            }

            SpannableString spannable = new SpannableString(price);
            if (!hideUnit) {
                spannable.setSpan(new AbsoluteSizeSpan(integerSize, false), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // The span runs from just after the first dot to the end, so for "12.50" only "50"
            // gets decimalSize; a price without a dot gets no decimal span.
            int decimalPoint = price.indexOf(".");
            if (price.indexOf(".") >= 0){
                spannable.setSpan(new AbsoluteSizeSpan(decimalSize, false), decimalPoint + 1, price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            setText(spannable);
        }
    }

}
