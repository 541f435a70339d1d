package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.database.Cursor;

import mic.app.gastosdiarios.files.Database;

/**
 * Adds to table_currencies the currencies that came after the first list (Database.createCurrencies),
 * each one only while its ISO code is missing, so databases made before get them too. They have no
 * flag icon. An empty table is left alone: it still waits for the first list, which the screens
 * that find it empty write (ActivityMain, FragmentIntro01).
 */
public class AddNewCurrencies {

    private static final String[][] CURRENCIES = {
            {"GEL", "\u20be"},           // Georgia
            {"GHS", "GH\u20b5"},         // Ghana
            {"ISK", "kr"},               // Iceland
            {"JMD", "J$"},               // Jamaica
            {"JOD", "\u062f.\u0627"},    // Jordan
            {"MNT", "\u20ae"},           // Mongolia
            {"QAR", "\u0631.\u0642"},    // Qatar
            {"RSD", "\u0434\u0438\u043d."},  // Serbia
            {"UGX", "USh"},              // Uganda
            {"XAF", "FCFA"}              // Central African CFA franc
    };

    private Database database;

    public AddNewCurrencies(Context context) {
        database = new Database(context);
        if (database.isEmpty(Database.TABLE_CURRENCIES)) {
            return;
        }
        for (String[] currency : CURRENCIES) {
            if (!isExistCurrency(currency[0])) {
                database.writeCurrency(0, currency[0], currency[1], "");
            }
        }
    }

    private boolean isExistCurrency(String isoCode) {
        Cursor cursor = database.getSQLiteDatabase().rawQuery("SELECT " + Database.FIELD_ID + " FROM "
                + Database.TABLE_CURRENCIES + " WHERE " + Database.FIELD_ISO_CODE + "=?", new String[]{isoCode});
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }
}
