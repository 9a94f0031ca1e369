package giftcard;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** A gift card balance shows in US dollars whatever the device's locale. */
public class CurrencyFormatterTest {

    @Test
    public void formatsUsDollarsInAnyLocale() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals("$12.50", CurrencyFormatter.formatCurrency(12.5f));
        } finally {
            Locale.setDefault(before);
        }
    }
}
