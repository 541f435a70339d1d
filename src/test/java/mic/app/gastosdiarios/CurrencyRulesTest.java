package mic.app.gastosdiarios;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How utils/Currency writes amounts under the currency-format preferences. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyRulesTest {

    private Currency currency;

    @Before
    public void setUp() {
        // The currencies as the main screen seeds them on a first start, in US dollars.
        Database database = new Database(AppRun.context());
        database.createCurrencies();
        database.setISOCode("USD");
        currency = new Currency(AppRun.context());
    }

    private void prefs(int format, int decimals, int gravity, boolean symbol, boolean isoCode) {
        AppRun.prefs().edit().putInt("currency_format", format).putInt("decimals_number", decimals)
                .putInt("currency_gravity", gravity).putBoolean("symbol_visible", symbol)
                .putBoolean("iso_code_visible", isoCode).commit();
    }

    // separators, decimals, and the symbol and ISO code on either side
    @Test
    public void amountsFollowTheFormatSettings() {
        assertEquals("1,234.50", currency.format(1234.5));
        assertEquals("-1,234,567.00", currency.format(-1234567));
        assertTrue(currency.isCurrencyHidden());

        prefs(1, 2, 0, false, false);
        assertEquals("1.234,50", currency.format(1234.5));
        prefs(0, 0, 0, false, false);
        assertEquals("1,235", currency.format(1234.5));
        prefs(0, 2, 0, true, false);
        assertEquals("$ 1,234.50", currency.format(1234.5));
        assertFalse(currency.isCurrencyHidden());
        prefs(1, 3, 1, true, true);
        assertEquals("1.234,500 $ USD", currency.format(1234.5));
        prefs(0, 2, 0, true, true);
        assertEquals("USD $ 1,234.50", currency.format(1234.5));
        prefs(0, 2, 0, false, true);
        assertEquals("USD 1,234.50", currency.format(1234.5));
    }

    // an account's own currency, and back to the main one
    @Test
    public void otherCurrencyAndBack() {
        prefs(0, 2, 1, true, false);
        currency.setIsoCode("EUR");
        assertEquals("EUR", currency.getIsoCode());
        assertEquals("10.00 \u20ac", currency.format(10));
        currency.setIsoCode("");
        assertEquals("USD", currency.getIsoCode());
        assertEquals("10.00 $", currency.format(10));
    }

    // the number-field form keeps the cents even with fewer decimals shown
    @Test
    public void numberFieldKeepsTheCents() {
        prefs(1, 0, 0, true, true);
        assertEquals("1234.50", currency.roundDouble(1234.5));
        prefs(0, 3, 0, false, false);
        assertEquals("1234.500", currency.roundDouble(1234.5));
    }
}
