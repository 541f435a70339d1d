/*
 * Checks that the month widget is redrawn with the current month's income, expense and balance
 * when the main screen starts.
 */
package mic.app.gastosdiarios;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.widgets.WidgetProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    // W1 the home-screen widget shows the month's totals, refreshed when the app comes to the front
    @Test
    public void widgetRefreshedWhenTheAppOpens() {
        AppWidgetManager manager = AppWidgetManager.getInstance(AppRun.context());
        // Creates a single widget of the month layout and keeps its id.
        int id = shadowOf(manager).createWidgets(WidgetProvider.class, R.layout.widget_month, 1)[0];
        Function func = new Function(AppRun.context());
        Database db = new Database(AppRun.context());
        db.writeMovement(0, "Cash", "Salary", "100", "+", "", func.getDate(), "09:00:00", true, false);
        db.writeMovement(0, "Cash", "Food", "30.5", "-", "", func.getDate(), "10:00:00", true, false);
        // Dated 01/01/2001, outside the current month, so its 7 must stay out of the totals.
        // Expenses are 30.5 only, and the balance is 100 − 30.5 = 69.5.
        db.writeMovement(0, "Cash", "Food", "7", "-", "", "01/01/2001", "10:00:00", true, false);

        AppRun.startMain();
        Currency currency = new Currency(AppRun.context());
        View widget = shadowOf(manager).getViewFor(id);
        // Expected values go through the same Currency formatter as the widget, so the check
        // doesn't depend on the locale's number format.
        assertEquals(currency.format(100), text(widget, R.id.textWidgetIncomes));
        assertEquals(currency.format(30.5), text(widget, R.id.textWidgetExpenses));
        assertEquals(currency.format(69.5), text(widget, R.id.textWidgetBalance));
    }
}
