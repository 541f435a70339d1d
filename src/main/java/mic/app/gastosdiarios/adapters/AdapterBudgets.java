/*
 * Binds budget rows from a cursor. Each row reads account, category, period, budget and spent
 * amount. It shows the spending against the budget as a progress bar and a percentage, colored by
 * how close the spending is to the limit. getProgressBarResource picks that level's bar drawable
 * in a dark or light variant, and the row's Currency gets the account's ISO code and symbol before
 * any amount is formatted.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterBudgets extends CursorAdapter {

    private static final int LAYOUT_RESOURCE = R.layout.row_budget;

    private Currency currency;
    private Database database;
    private Function func;

    public AdapterBudgets(Context context, Cursor cursor, Database databaseInstance, Function funcInstance) {
        super(context, cursor);

        // Unlike the other fields, this Currency is created here and owned by the adapter;
        // bindView overwrites its code and symbol for each row.
        this.currency = new Currency(context);
        this.database = databaseInstance;
        this.func = funcInstance;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(LAYOUT_RESOURCE, null);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {

        Theme theme = new Theme(context, convertView);
        theme.setRowLayout(R.id.layoutRow);

        TextView textAccount = theme.setRowTextDiscrete(R.id.textAccount);
        TextView textAmount = theme.setRowText(R.id.textAmount);

        ImageView imageCategory = (ImageView) convertView.findViewById(R.id.imageCategory);
        TextView textCategory = theme.setRowText(R.id.textCategory);
        TextView textBudget = theme.setRowTextDiscrete(R.id.textBudget);
        TextView textPeriod = theme.setRowTextDiscrete(R.id.textPeriod);

        ProgressBar progressBudget = (ProgressBar) convertView.findViewById(R.id.progressBudget);

        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");

        int period = database.getInteger(cursor, "period");

        double budget = database.getDouble(cursor, "budget");
        double amount = database.getDouble(cursor, "amount");

        int categoryIcon = database.getCategoryIcon(category, "-", account, false);

        // The "all categories" row has no icon of its own, so cat_all replaces whatever the lookup
        // returned.
        if (category.equals(func.getstr(R.string.category_all))) {
            categoryIcon = R.drawable.cat_all;
        }

        String color = theme.color;

        // The progress bar only takes ints, so both values are truncated. For example, 75.9 spent
        // of 100.0 shows as 75 of 100.
        int a = (int) amount;
        int b = (int) budget;

        // Worked example: amount 75 and budget 100 give (75 / 100) * 100 = 75.0.
        double percent = (amount / budget) * 100;

        int drawableResource = getProgressBarResource("green", color);
        int textColorResource = R.color.green_700;

        // At or over budget the row is red. Otherwise 70 to 90 percent is yellow (exactly 90
        // matches the yellow test first), above 90 is orange, and below 70 stays green. For
        // example, 95 of 100 is orange and 100 of 100 is red.
        if (amount >= budget) {
            drawableResource = getProgressBarResource("red", color);
            textColorResource = R.color.red_700;
        } else {
            if (percent >= 70 && percent <= 90) {
                drawableResource = getProgressBarResource("yellow", color);
                textColorResource = R.color.yellow_700;
            } else if (percent >= 90 && percent <= 100) {
                drawableResource = getProgressBarResource("orange", color);
                textColorResource = R.color.orange_700;
            }
        }

        // The period column indexes this string array to get the period name shown after the
        // budget amount.
        List<String> nameList = func.getListFromResource(R.array.reports_03);

        //PROGRESSBAR
        Drawable drawable = context.getResources().getDrawable(drawableResource);
        // The current drawable's bounds are saved before the swap and set on the new drawable, so
        // the replacement is drawn over the same area as the old one.
        Rect bounds = progressBudget.getProgressDrawable().getBounds();

        progressBudget.setProgressDrawable(drawable);
        progressBudget.getProgressDrawable().setBounds(bounds);

        // Max is set before progress because ProgressBar clamps progress to the current max.
        // Setting progress first could cut it to an older, smaller max.
        progressBudget.setMax(b);
        progressBudget.setProgress(a);

        // Set per row from the row's account, because the adapter's single Currency is reused for
        // every row.
        currency.setIsoCode(database.getISOCodeFromAccount(account));
        currency.setSymbol(database.getSymbolFromAccount(account));

        //BUDGET
        textAccount.setText(account);
        textAmount.setText(currency.format(amount));
        textAmount.setTextColor(context.getResources().getColor(textColorResource));

        // Shows the category, then ">>" and the rounded percentage computed above.
        textCategory.setText(category + " >> " + func.roundDouble(percent) + " %");
        // The budget amount is followed by the period name with its first letter lowered.
        textBudget.setText(currency.format(budget) + " " + lowercase(nameList.get(period)));
        textPeriod.setVisibility(View.GONE);

        imageCategory.setImageResource(categoryIcon);
    }

    /**
     * Any theme color containing "dark" gets the dark drawable set, and any other color gets the
     * light set. An unrecognized type keeps the light green default.
     */
    private int getProgressBarResource(String type, String color){

        int drawableResource = R.drawable.progressbar_light_green;

        if (color.contains("dark")) {

            if (type.equals("green")) {
                drawableResource = R.drawable.progressbar_dark_green;
            }
            if (type.equals("yellow")) {
                drawableResource = R.drawable.progressbar_dark_yellow;
            }
            if (type.equals("orange")) {
                drawableResource = R.drawable.progressbar_dark_orange;
            }
            if (type.equals("red")) {
                drawableResource = R.drawable.progressbar_dark_red;
            }

        } else {

            if (type.equals("green")) {
                drawableResource = R.drawable.progressbar_light_green;
            }
            if (type.equals("yellow")) {
                drawableResource = R.drawable.progressbar_light_yellow;
            }
            if (type.equals("orange")) {
                drawableResource = R.drawable.progressbar_light_orange;
            }
            if (type.equals("red")) {
                drawableResource = R.drawable.progressbar_light_red;
            }

        }

        return drawableResource;
    }

    /**
     * Lowercases only the first character, so "Monthly" becomes "monthly". Null or empty text is
     * returned as it is.
     */
    private static String lowercase(String text) {
        if (text != null && text.length() > 0) {
            return text.substring(0, 1).toLowerCase() + text.substring(1);
        } else {
            return text;
        }
    }
}
