package mic.app.gastosdiarios.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

/**
 * The hidden test mode of the database screen: fills table_movements with sample records for the
 * last DAYS days, on the accounts that have categories and with their categories. Each day gets up
 * to three expenses, and the 1st and 15th an income. The numbers come from a fixed seed, so every
 * run writes the same records for the same dates.
 */
@SuppressLint("StaticFieldLeak")
public class TestData extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "TEST_DATA";
    private static final int DAYS = 90;
    private static final long SEED = 2019;

    private Database database;
    private Function func;

    public TestData(Context context) {
        this.database = new Database(context);
        this.func = new Function(context);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Random random = new Random(SEED);
        List<String> accounts = new ArrayList<>();
        for (String account : database.getListAccounts()) {
            if (!database.getCategories(account, "-").isEmpty()) {
                accounts.add(account);
            }
        }
        if (accounts.isEmpty()) {
            return 0;
        }

        int counter = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -DAYS);

        for (int day = 0; day <= DAYS; day++) {
            String date = func.doubleDigit(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                    + func.doubleDigit(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);

            int expenses = random.nextInt(4);
            for (int i = 0; i < expenses; i++) {
                counter += writeRecord(random, accounts, "-", 1 + random.nextInt(8000) / 100.0, date);
            }

            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            if (dayOfMonth == 1 || dayOfMonth == 15) {
                counter += writeRecord(random, accounts, "+", 500 + random.nextInt(150000) / 100.0, date);
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return counter;
    }

    @Override
    protected void onPostExecute(Integer counter) {
        super.onPostExecute(counter);
        Log.i(TAG, counter + " test records written");
        func.toast(R.string.message_toast_01);
    }

    /**
     * Writes one movement on a random account and one of its categories of that sign. Returns 1,
     * or 0 when the account has no category of that sign.
     */
    private int writeRecord(Random random, List<String> accounts, String sign, double amount, String date) {
        String account = accounts.get(random.nextInt(accounts.size()));
        List<String> categories = database.getCategories(account, sign);
        if (categories.isEmpty()) {
            return 0;
        }
        String category = categories.get(random.nextInt(categories.size()));
        String time = func.doubleDigit(7 + random.nextInt(15)) + ":" + func.doubleDigit(random.nextInt(60)) + ":00";
        database.writeMovement(0, account, category, func.getFormattedValue(func.roundDouble(amount)), sign, "",
                date, time, true, false);
        return 1;
    }
}
