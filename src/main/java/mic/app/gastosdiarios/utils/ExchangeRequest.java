/*
 * Fetches a currency exchange rate on a background thread and applies it on the UI thread.
 * doInBackground builds a GET query from the "exchange_rate_host" preference and the two currency
 * codes, reads the body, and parses the rate into the rate and currencyExchange fields. It also
 * stores the rate and currency pair in shared preferences. onPostExecute stops the loading
 * animation, then fills the target amount and/or writes the rate into the account's row, depending
 * on which setters were called. func is set only by setAccount or setEditText, so one of them must
 * be called before execute.
 */
package mic.app.gastosdiarios.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import mic.app.gastosdiarios.files.Database;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class ExchangeRequest extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "EXCHANGE_REQUEST";
    private static final String EXCHANGE_HOST = "http://127.0.0.1:18089";

    private String fromCurrency,toCurrency;
    private EditText editSourceAmount, editTargetAmount;
    /**
     * On success this holds the response body, and after an exception it holds the exception text;
     * onPostExecute logs it.
     */
    private String message = "ok";
    private Function func;
    private double currencyExchange;

    private ImageView imageLoading;

    //to update the rate of the account in the database
    private Database database;
    /**
     * rate stays null unless parsing found the rate field, and doInBackground uses that as its
     * failure signal.
     */
    private String account, rate;

    public ExchangeRequest(String fromCurrency, String toCurrency){
        this.fromCurrency = fromCurrency;
        this.toCurrency = toCurrency;
        Log.i(TAG, "ExchangeRequest()");
    }

    /**
     * Expects an object "Realtime Currency Exchange Rate" holding the string "5. Exchange Rate".
     * It saves the rate and the joined codes (for example "EUR" and "USD" become "EURUSD") to
     * preferences and returns 0 when the response is null or parsing fails.
     */
    private double getCurrencyExchange(String response){

        double currencyExchange = 0d;

        if(response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject jsonObject1 = jsonObject.getJSONObject("Realtime Currency Exchange Rate");

                Log.i(TAG, "rate: " + jsonObject1.get("5. Exchange Rate"));
                rate = jsonObject1.getString("5. Exchange Rate");

                SharedPreferences preferences = func.getSharedPreferences();
                preferences.edit().putString("yahoo_currencies",fromCurrency + toCurrency).apply();
                preferences.edit().putString("yahoo_rate",rate).apply();

                currencyExchange = func.strToDouble(rate);

            } catch (JSONException e) {
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }
        }
        return currencyExchange;
    }

    /**
     * Get the response of the server
     */
    private String readStream(InputStream is) {
        Log.i(TAG, "Reading answer from the server");
        Log.i(TAG, is.toString());
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        try {
            for (String line = null; (line = reader.readLine()) != null; ) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readStream(): " + e.getMessage());

        } finally {
            try {
                is.close();

            } catch (IOException e) {
                Log.e(TAG, "readStream(): " + e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Fails when the response code is not 200, when the body yields no rate, or on any exception.
     * The connection is disconnected in every case.
     */
    @Override
    protected Boolean doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        boolean success = true;

        try {
            // The service's address is a setting; by default it is the stand-in on this machine.
            String host = func.getSharedPreferences().getString("exchange_rate_host", EXCHANGE_HOST);
            URL url = new URL(host + "/query?function=CURRENCY_EXCHANGE_RATE&from_currency=" + fromCurrency + "&to_currency=" + toCurrency + "&apikey=YOUR_API_KEY");
            urlConnection = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout is 15 s; passing either limit
            // raises an IOException and the request fails.
            urlConnection.setReadTimeout(10000 /* milliseconds */ );
            urlConnection.setConnectTimeout(15000 /* milliseconds */ );
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String response = readStream(urlConnection.getInputStream());
                double result = getCurrencyExchange(response);
                currencyExchange = result;
                message = response;
                if (rate == null) {
                    success = false;
                }

            } else {
                success = false;
            }

        } catch (MalformedURLException e) {
            success = false;
            message = "MalformedURLException: " + e.getMessage();

        } catch (ProtocolException e) {
            success = false;
            message = "ProtocolException: " + e.getMessage();

        } catch (IOException e) {
            success = false;
            message = "IOException: " + e.getMessage();

        } catch (Exception e) {
            success = false;
            message = "Exception: " + e.getMessage();

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(imageLoading != null){
            imageLoading.clearAnimation();
        }

        // A 200 response that failed to parse counts as a failure.
        if(result) {

            Log.i(TAG, message);

            // The target amount is the source amount times the rate, so 100 at a rate of 1.1 gives
            // 110, formatted by func.roundDouble.
            if (editSourceAmount != null && editTargetAmount != null){

                double amountSource = func.strToDouble(editSourceAmount.getText().toString());
                double tmp = amountSource * currencyExchange;
                editTargetAmount.setText(func.roundDouble(tmp));
            }

            if (database != null && account != null){

                Log.i(TAG, "Updating rate from: " + account + " = " + rate);

                // A missing or empty rate is stored as "1.0", so the account row never receives a
                // blank rate.
                if (rate == null){
                    rate = "1.0";
                }else if (rate.isEmpty()){
                    rate = "1.0";
                }

                database.update("table_accounts","rate",rate,"account='" + account.replace("'", "''") + "'");
            }

        }else {
            Log.e(TAG, message);

        }
    }

    /**
     * Enables the account-row update in onPostExecute and supplies the Function used for
     * preferences and parsing.
     */
    public void setAccount(Database db, String acc, Function function){
        database = db;
        account = acc;
        func = function;
    }

    public void setEditText(EditText editTextSource, EditText editTextTarget, Function function){
        editSourceAmount = editTextSource;
        editTargetAmount = editTextTarget;
        func = function;
    }

    /**
     * The animation starts as soon as this is called and is cleared in onPostExecute, whether the
     * request succeeded or failed.
     */
    public void setImageLoading(ImageView imageView, Animation animation){
        imageLoading = imageView;
        imageLoading.startAnimation(animation);
    }
}
