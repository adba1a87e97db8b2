/*
 * Parses and formats numeric strings, mostly prices, as two-decimal text with '.' as the
 * separator.
 */
package com.jalnelix.sword.keyboard.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtils {

    public static int parseIntSafe(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return result;
    }

    public static String formatPrice(String price) {
        if (!TextUtils.isEmpty(price)) {
            // Locale.US keeps '.' as the separator; "3.456" becomes "3.46" and "5" becomes "5.00".
            DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            price = decimalFormat.format(Double.parseDouble(price));
        }
        return price;
    }

    public static String formatCentsToYuan(String price) {
        String temp = "0.00";
        // Only an optional minus followed by digits passes: "12345" becomes "123.45", "-5" becomes
        // "-0.05", and anything else gives "0.00".
        if (price.matches("\\-?[0-9]+")) {
            price = BigDecimal.valueOf(Long.valueOf(price)).divide(new BigDecimal(100))
                    .toString();
            DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            temp = decimalFormat.format(Double.valueOf(price));
        }
        return temp;
    }

}
