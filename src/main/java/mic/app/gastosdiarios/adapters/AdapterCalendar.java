/*
 * Fills the day rows of a calendar balance list from ModelCalendar items. Each row shows the day
 * number, that day's income and expense, and its balance. Today's row uses the theme's Sunday-cell
 * text color and background. Income and expense are blank unless positive, the balance is always
 * formatted, and every cell gets the same small density-scaled padding.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCalendar;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterCalendar extends ArrayAdapter<ModelCalendar> {

    private static final int LAYOUT_RESOURCE = R.layout.row_balance;

    private Context context;
    private Currency currency;
    private Function func;

    public AdapterCalendar(Context context, Function functionInstance, Currency currencyInstance, List<ModelCalendar> values) {
        super(context, LAYOUT_RESOURCE, values);

        this.context = context;
        this.currency = currencyInstance;
        this.func = functionInstance;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);
        LinearLayout layoutRow = theme.setRowLayout(R.id.layoutRow);

        TextView textDay = theme.setRowText(R.id.textDay);
        TextView textIncome = theme.setRowText(R.id.textIncome);
        TextView textExpense = theme.setRowText(R.id.textExpense);
        TextView textBalance = theme.setRowText(R.id.textBalance);

        ModelCalendar modelCalendar = getItem(position);

        if (modelCalendar != null) {

            // Compares today's date from func with the item's date, and only the matching row gets
            // the highlight colors and background.
            if (func.getDate().equals(modelCalendar.getDate())) {
                textDay.setTextColor(theme.getCellSundayTextColor());
                textIncome.setTextColor(theme.getCellSundayTextColor());
                textExpense.setTextColor(theme.getCellSundayTextColor());
                textBalance.setTextColor(theme.getCellSundayTextColor());

                layoutRow.setBackgroundResource(theme.getCellSundayResource());
            }

            setText(textDay, String.valueOf(modelCalendar.getDay()));
            setText(textIncome, format(modelCalendar.getDayIncome()));
            setText(textExpense, format(modelCalendar.getDayExpense()));
            // The balance goes through currency.format directly, so it is shown even when it is
            // zero or negative.
            setText(textBalance, currency.format(modelCalendar.getDayBalance()));
        }

        return rowView;
    }

    private void setText(TextView textView, String string) {
        textView.setText(string);
        // Pads 2dp left and right and 5dp top and bottom, converted to pixels for the screen's
        // density.
        textView.setPadding((int) getDP(2), (int) getDP(5), (int) getDP(2), (int) getDP(5));
    }

    private String format(double amount) {
        // Zero or negative amounts give an empty string, so a day with no income or no expense
        // shows a blank cell rather than a formatted zero.
        return amount > 0.0 ? currency.format(amount) : "";
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 5dp at density 1.5
     * gives 7.5 + 0.5 = 8 pixels.
     */
    private int getDP(int DP) {
        // Get the screen's density scale
        float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (DP * scale + 0.5f);
    }
}
