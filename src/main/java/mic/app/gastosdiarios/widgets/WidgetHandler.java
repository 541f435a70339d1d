/*
 * Computes the current month's income and expense totals straight from table_movements and pushes
 * them, with their difference, into every placed widget. The constructor collects the widget ids
 * once. getValues fills the three formatted strings, and update copies them into a single
 * RemoteViews shared by all ids, so calling update before getValues would set null texts.
 */
package mic.app.gastosdiarios.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.widget.RemoteViews;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;

/**
 * Refreshes the home-screen widgets (WidgetProvider): incomes, expenses and balance of the
 * current month, over all movements, formatted in the app's currency. Call getValues() before
 * update().
 */
public class WidgetHandler {

    private Context context;
    private AppWidgetManager appWidgetManager;
    private int[] widgetIds;
    private String incomes, expenses, balance;

    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
        appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids are read only here, so a widget added later needs a new handler.
        widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
    }

    public boolean isActiveAnyWidget() {
        return widgetIds.length > 0;
    }

    public void getValues() {
        Function func = new Function(context);
        String date = func.getDate();
        String month = String.valueOf(func.getMonthNumber(date));
        String year = String.valueOf(func.getYearNumber(date));

        double income = getSum("+", month, year);
        double expense = getSum("-", month, year);

        Currency currency = new Currency(context);
        incomes = currency.format(income);
        expenses = currency.format(expense);
        // The balance is the raw difference before formatting: an income of 120 and an expense of
        // 45.5 give 74.5, so rounding happens only once.
        balance = currency.format(income - expense);
    }

    private double getSum(String sign, String month, String year) {
        double total = 0;
        Cursor cursor = new Database(context).getSQLiteDatabase().rawQuery(
                "SELECT SUM(amount) FROM table_movements WHERE sign=? AND month=? AND year=?",
                new String[]{sign, month, year});
        // An empty cursor leaves the total at 0.
        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        return total;
    }

    public void update() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_month);
        views.setTextViewText(R.id.textWidgetIncomes, incomes);
        views.setTextViewText(R.id.textWidgetExpenses, expenses);
        views.setTextViewText(R.id.textWidgetBalance, balance);
        // One call updates every collected id with the same views.
        appWidgetManager.updateAppWidget(widgetIds, views);
    }
}
