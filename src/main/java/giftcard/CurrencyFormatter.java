/*
 * Formats an amount with the US currency format, so 15.25f becomes "$15.25".
 */
package giftcard;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class CurrencyFormatter {

    public static String formatCurrency(float value) {

        String currencyString;

        currencyString = NumberFormat.getCurrencyInstance(Locale.US)
                                   .format(value);

        return currencyString;
    }

}
