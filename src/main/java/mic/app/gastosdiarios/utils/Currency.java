package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import mic.app.gastosdiarios.files.Database;

/**
 * Writes amounts as the currency format screen (FragmentCurrencyFormat) sets them: decimals,
 * separators, the side of the symbol and whether the symbol and the ISO code are shown. The
 * preferences are read at each call, so a change applies to instances made before it.
 * It starts on the main currency; setIsoCode switches it to another one, such as an account's.
 */
public class Currency {

    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 1;
    /**
     * currency_format 1 is "1.234,56"; 0 is "1,234.56".
     */
    private static final int FORMAT_COMMA_DECIMALS = 1;

    private Database database;
    private SharedPreferences preferences;
    private String isoCode, symbol;

    public Currency(Context context) {
        database = new Database(context);
        preferences = new Function(context).getSharedPreferences();
        isoCode = database.getISOCode();
        symbol = database.getSymbol();
    }

    public String format(double value) {
        return format(value, isoCode, symbol);
    }

    public String format(double value, String isoCode, String symbol) {
        int decimals = preferences.getInt("decimals_number", 2);
        int gravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        boolean isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
        boolean isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (preferences.getInt("currency_format", 0) == FORMAT_COMMA_DECIMALS) {
            symbols.setDecimalSeparator(',');
            symbols.setMonetaryDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        } else {
            symbols.setDecimalSeparator('.');
            symbols.setMonetaryDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }

        String pattern = "#,##0";
        if (decimals > 0) {
            pattern = pattern + "." + new String(new char[decimals]).replace('\0', '0');
        }
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        // Halves round up, as in the number fields (roundDouble), so 2.5 with no decimals is 3.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        String text = decimalFormat.format(value);

        // The symbol is put beside the number as text, not as the pattern's currency sign, which
        // would take the locale's grouping separator instead of the chosen one.
        if (isVisibleSymbol && symbol != null && !symbol.isEmpty()) {
            text = gravity == GRAVITY_RIGHT ? text + " " + symbol : symbol + " " + text;
        }

        if (isVisibleIsoCode && isoCode != null && !isoCode.isEmpty()) {
            text = gravity == GRAVITY_RIGHT ? text + " " + isoCode : isoCode + " " + text;
        }
        return text;
    }

    public String getIsoCode() {
        return isoCode;
    }

    /**
     * True when amounts show neither the symbol nor the ISO code, so screens name the currency
     * in a label instead.
     */
    public boolean isCurrencyHidden() {
        return !preferences.getBoolean("symbol_visible", false) && !preferences.getBoolean("iso_code_visible", false);
    }

    /**
     * The amount for a number field: a point, no grouping, the chosen decimals but never fewer
     * than 2, so editing keeps the stored cents.
     */
    public String roundDouble(double value) {
        int decimals = Math.max(preferences.getInt("decimals_number", 2), 2);
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * Switches to another currency and takes its symbol from table_currencies. A null or empty
     * code goes back to the main currency.
     */
    public void setIsoCode(String isoCode) {
        if (isoCode == null || isoCode.isEmpty()) {
            this.isoCode = database.getISOCode();
            this.symbol = database.getSymbol();
        } else {
            this.isoCode = isoCode;
            this.symbol = database.getSymbolFromIsoCode(isoCode);
        }
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
