/*
 * Binds account rows from a database cursor. Each row shows the account name with an income or
 * expense sign icon, its ISO code and its formatted balance. It also shows a ViewMeasurer gauge
 * built from the balance and the row's positive and negative maxima. The shared Currency is set to
 * each row's ISO code before formatting, and accounts left out of the total are drawn with
 * struck-through text.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ViewMeasurer;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterAccounts extends CursorAdapter {

    private static final int LAYOUT_RESOURCE = R.layout.row_accounts;

    private Currency currency;
    private Database database;
    private IconFactory iconFactory;

    /**
     * Read once in the constructor from "iso_code_visible". When it is true, the ISO code view is
     * made INVISIBLE, so it still keeps its space in the row.
     */
    private boolean hideIsoCode;

    public AdapterAccounts(Context context, Cursor c, Database databaseInstance, Currency currencyInstance, SharedPreferences pref, IconFactory iconFactoryInstance) {
        super(context, c);

        this.currency = currencyInstance;
        this.database = databaseInstance;
        this.iconFactory = iconFactoryInstance;

        // The default of true applies when the preference has never been stored, so by default the
        // ISO code is hidden.
        this.hideIsoCode = pref.getBoolean("iso_code_visible", true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; bindView fills in the content for each cursor row, including
        // rows that reuse this view.
        return LayoutInflater.from(parent.getContext()).inflate(LAYOUT_RESOURCE, null);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void bindView(View convertView, Context context, Cursor cursor) {

        Theme theme = new Theme(context, convertView);
        theme.setRowLayout(R.id.layoutRow);

        ImageView imageAccount = (ImageView) convertView.findViewById(R.id.imageAccount);

        TextView textAccount = theme.setRowText(R.id.textAccount);
        TextView textIsoCode = theme.setRowText(R.id.textIsoCode);
        TextView textDetails = theme.setRowText(R.id.textDetails);
        TextView textBalance = theme.setRowText(R.id.textBalance);

        FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.frameLayout);

        // A new gauge is built on every bind, so its values always come from the current cursor
        // row.
        ViewMeasurer vMeasurer = new ViewMeasurer(context, null);

        textIsoCode.setVisibility(hideIsoCode ? View.INVISIBLE : View.VISIBLE);

        //VARIABLES
        double balance = database.getDouble(cursor, "balance");

        String account = database.getString(cursor, "account");
        String isoCode = database.getString(cursor, "iso_code");
        String icon = database.getString(cursor, "icon");
        String sign = database.getString(cursor, "sign");

        // Turns the stored icon name into the drawable resource used for the account image.
        int accountResource = iconFactory.getAccountResource(icon);

        //MEASURER
        double min = database.getDouble(cursor, "balance");
        double valueMax = database.getDouble(cursor, "positive_max");
        double valueMin = database.getDouble(cursor, "negative_max");

        boolean valueType = database.getBoolean(cursor, "value_type");
        boolean includeTotal = database.getBoolean(cursor, "include_total");

        // When value_type is false, both maxima are negated before they reach the measurer. For
        // example, positive_max 500 and negative_max 200 become -500 and -200.
        if (!valueType) {
            valueMax = valueMax * -1;
            valueMin = valueMin * -1;
        }

        int signResource;

        // Any sign other than "+" takes the expense branch. The last measurer argument is 1 for
        // income rows and 0 for all others.
        if (sign.equals("+")) {
            vMeasurer.setMeasurer(isoCode, min, valueMin, valueMax, 1);
            signResource = R.drawable.small_income;
        } else {
            vMeasurer.setMeasurer(isoCode, min, valueMin, valueMax, 0);
            signResource = R.drawable.small_expense;
        }

        // Currency is passed in and shared by every row, so its ISO code must be set here before
        // format. Otherwise the balance would be formatted with the previous row's currency.
        currency.setIsoCode(isoCode);

        textAccount.setText(account);
        textIsoCode.setText(isoCode);
        imageAccount.setImageResource(accountResource);
        textBalance.setText(currency.format(balance));
        textAccount.setCompoundDrawablesWithIntrinsicBounds(signResource, 0, 0, 0);
        textDetails.setVisibility(View.GONE);

        // Called with ViewMeasurer.class just before addView, so that a reused row view is meant
        // to end up holding only this row's measurer.
        Function.removeViews(frameLayout, ViewMeasurer.class);
        frameLayout.addView(vMeasurer);

        // Row views are reused, so the strike-through flag is both set and explicitly cleared.
        // Accounts with include_total false are struck through, and every other row has the flag
        // removed.
        if (!includeTotal) {
			textAccount.setPaintFlags(textAccount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			textBalance.setPaintFlags(textAccount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
        	textAccount.setPaintFlags(textAccount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        	textBalance.setPaintFlags(textAccount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
    }
}
