package mic.app.gastosdiarios;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The date, number and licence rules of utils/Function that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FunctionRulesTest {

    private final Function func = new Function(AppRun.context());

    // weeks run Sunday to Saturday inside their calendar year: week 1 holds 1 January
    @Test
    public void weekNumbersAndWeekDates() {
        assertEquals(1, func.getWeekNumber("01/01/2026"));   // a Thursday
        assertEquals(1, func.getWeekNumber("03/01/2026"));   // Saturday
        assertEquals(2, func.getWeekNumber("04/01/2026"));   // Sunday
        assertEquals(53, func.getWeekNumber("31/12/2026"));
        assertEquals(53, func.getMaxWeeksOfYear(2026));
        assertEquals(54, func.getMaxWeeksOfYear(2000));      // leap year starting on a Saturday
        assertEquals(53, func.getMaxWeeksOfYear(2024));

        assertEquals("01/01/2026", func.getWeekDate(1, 2026));
        assertEquals("04/01/2026", func.getWeekDate(2, 2026));
        assertEquals("27/12/2026", func.getWeekDate(53, 2026));
        assertEquals("1 Jan - 3 Jan", func.getWeekPeriod(1, 2026));
        assertEquals("27 Dec - 31 Dec", func.getWeekPeriod(53, 2026));
        assertEquals(0, func.getWeekNumber("not a date"));
    }

    // 24 fortnights: days 1-15 and 16-end of each month
    @Test
    public void fortnights() {
        assertEquals(1, func.getBiweekNumber("15/01/2026"));
        assertEquals(2, func.getBiweekNumber("16/01/2026"));
        assertEquals(24, func.getBiweekNumber("31/12/2026"));
        List<String> leap = func.getBiweeks(2024);
        assertEquals(24, leap.size());
        assertEquals("16 - 29 Feb", leap.get(3));
        assertEquals("16 - 28 Feb", func.getBiweeks(2026).get(3));
        assertEquals("1 - 15 Dec", func.getBiweeks(2026).get(22));
    }

    // month lengths and leap years (every 4th year, not centuries unless divisible by 400)
    @Test
    public void lastDayOfMonthAndLeapYears() {
        assertEquals(29, func.getLastDayOfMonth("10/02/2024"));
        assertEquals(28, func.getLastDayOfMonth("10/02/2026"));
        assertEquals(28, func.getLastDayOfMonth("01/02/1900"));
        assertEquals(29, func.getLastDayOfMonth("01/02/2000"));
        assertEquals(30, func.getLastDayOfMonth("30/04/2026"));
        assertEquals(31, func.getMaxDayOfMonth(12, 2026));
        assertEquals(31, func.getMaxDayOfPreviewMonth(1, 2026));   // December of the year before
        assertEquals(29, func.getMaxDayOfPreviewMonth(3, 2024));
        assertTrue(func.isLeapYear(2024));
        assertFalse(func.isLeapYear(2100));
        assertTrue(func.isLeapYear(2400));
    }

    // date_idx sorts movements by date and time as text, whatever the clock form
    @Test
    public void dateIndexOrdersByDateAndTime() {
        assertEquals("20240305210700", func.getDateIdx("05/03/2024", "9:07 pm"));
        assertEquals("20240305000500", func.getDateIdx("05/03/2024", "12:05 am"));
        assertEquals("20240305134500", func.getDateIdx("05/03/2024", "13:45 hrs"));
        List<String> keys = new ArrayList<>(Arrays.asList(
                func.getDateIdx("01/01/2024", "00:00:00"),
                func.getDateIdx("31/12/2023", "23:59:59"),
                func.getDateIdx("02/01/2024", "08:00:00"),
                func.getDateIdx("01/01/2024", "11:59 pm")));
        List<String> sorted = new ArrayList<>(keys);
        Collections.sort(sorted);
        assertEquals(Arrays.asList(keys.get(1), keys.get(0), keys.get(3), keys.get(2)), sorted);
    }

    // dates shown in the order chosen in the settings
    @Test
    public void dateShownInTheChosenOrder() {
        assertEquals("05/03/2024", func.getDateToDisplay("05/03/2024"));
        AppRun.prefs().edit().putString("date_format", "mm/dd/yyyy").commit();
        assertEquals("03/05/2024", func.getDateToDisplay("05/03/2024"));
        AppRun.prefs().edit().putString("date_format", "yyyy/mm/dd").commit();
        assertEquals("2024/03/05", func.getDateToDisplay("05/03/2024"));
    }

    // typed numbers: a comma alone is a decimal point; anything else unreadable counts 0
    @Test
    public void numberParsing() {
        assertEquals(12.5, func.strToDouble("12,5"), 0);
        assertEquals(1234.5, func.strToDouble(" 1234.50 "), 0);
        assertEquals(0, func.strToDouble("1.234,5"), 0);
        assertEquals(0, func.strToDouble("abc"), 0);
        assertTrue(func.isValidDouble("12,5"));
        assertFalse(func.isValidDouble(""));
        assertFalse(func.isValidDouble("NaN"));
        assertEquals(12, func.strToInt(" 12 "));
        assertEquals(0, func.strToInt("All"));
        assertEquals("1234.50", func.roundDouble(1234.5));
        assertEquals("12.3 %", func.percentDouble(12.34));
    }

    // the licence: refused without the licence app, and while its version is older than asked
    @Test
    public void licenceCheck() {
        assertFalse(func.existPackageLicence());
        assertFalse(func.isRightVersion("1.5.10"));
        AppRun.installLicence("1.5.9");
        assertTrue(func.existPackageLicence());
        assertFalse(func.isRightVersion("1.5.10"));
        AppRun.installLicence("1.5.10");
        assertTrue(func.isRightVersion("1.5.10"));
        AppRun.installLicence("1.10");
        assertTrue(func.isRightVersion("1.5.10"));
        assertFalse(func.isPRO());
    }
}
