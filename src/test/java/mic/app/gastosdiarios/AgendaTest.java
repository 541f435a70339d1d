package mic.app.gastosdiarios;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The agenda: a month as a calendar or a list of days, its filters, a day's movements and the export. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    private ActivityMain main;
    private Database database;
    private String salary;

    @Before
    public void setUp() {
        AppRun.runAsyncTasksInline();
    }

    /** A returning user whose agenda was left on May 2024, with movements before and in April 2024. */
    private void start() {
        main = AppRun.startMain();
        database = new Database(main);
        String food = database.getCategories("Cash", "-").get(0);
        salary = database.getCategories("Cash", "+").get(0);
        database.writeMovement(0, "Cash", food, "20", "-", "Old", "05/03/2023", "10:00:00", true, false);
        database.writeMovement(0, "Cash", food, "50", "-", "Market", "05/03/2024", "10:00:00", true, false);
        database.writeMovement(0, "Cash", salary, "1000", "+", "April pay", "01/04/2024", "09:00:00", true, false);
        database.writeMovement(0, "Cash", food, "100", "-", "Groceries", "10/04/2024", "18:00:00", true, false);
        database.writeMovement(0, "Cash", food, "30", "-", "Bread", "10/04/2024", "19:00:00", true, false);
        database.writeMovement(0, "Savings", salary, "300", "+", "Bonus", "10/04/2024", "08:00:00", true, false);
        AppRun.prefs().edit().putInt("agenda_number_month", 5).putInt("agenda_number_year", 2024).commit();
        AppRun.drawer(main, 3);
        main.findViewById(R.id.buttonLeft).performClick();
        AppRun.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Day, income, expense and balance shown in the cell at the row and column of the grid. */
    private String cell(int row, int column) {
        View cell = main.findViewById(main.getResources().getIdentifier("r" + row + "c" + column, "id", main.getPackageName()));
        return ((TextView) cell.findViewById(R.id.textDay)).getText() + "|" + ((TextView) cell.findViewById(R.id.textIncome)).getText()
                + "|" + ((TextView) cell.findViewById(R.id.textExpense)).getText() + "|" + ((TextView) cell.findViewById(R.id.textBalance)).getText();
    }

    private static String money(double amount) {
        return new Currency(AppRun.context()).format(amount);
    }

    // J19 a month as a calendar of daily income, expense and running balance
    @Test
    public void theCalendarShowsEachDayWithItsRunningBalance() {
        start();
        assertEquals("April, 2024", text(R.id.textMonth));
        assertEquals("Sun", text(R.id.h1));
        assertEquals("|||", cell(1, 1));
        assertEquals("1|" + money(1000) + "||" + money(930), cell(1, 2));
        assertEquals("10||" + money(130) + "|" + money(800), cell(2, 4));
        assertEquals("30|||" + money(800), cell(5, 3));
        assertEquals(4, AppRun.prefs().getInt("agenda_number_month", 0));

        main.findViewById(R.id.buttonRight).performClick();
        AppRun.idle();
        assertEquals("May, 2024", text(R.id.textMonth));
        assertEquals("1|||" + money(800), cell(1, 4));

        AppRun.prefs().edit().putString("week_start_day", "monday").commit();
        AppRun.drawer(main, 3);
        assertEquals("Mon", text(R.id.h1));
        assertEquals("1|||" + money(800), cell(1, 3));
    }
}
