/*
 * Builds a projection of how many periods of savings it takes to reach a target amount, from an
 * average income and expense per period. onCreateView restores the last period option, averages
 * and target from shared preferences, filling in any zero average from database sums, and wires
 * the save button and the period picker to updateAverage. updateAverage then calls fillList, which
 * writes numbered rows with a future date, an equal installment and a running subtotal into list.
 * The graph and export buttons stay hidden until that list has rows. They copy the rows into the
 * static lists behind the public getters, or into CSV and export lists handed to FileShare.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterProjections;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelProjections;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The projection rows live only in list and in the three static lists, so everything the graph or
 * export sees comes from the last successful updateAverage call.
 */
public class FragmentProjections extends Fragment {

    private static final String TAG = "INFORMATION";
    private Activity activity;
    private Context context;
    private CustomDialog dialog;
    private Function func;
    private Database database;
    private SharedPreferences preferences;
    /**
     * Rebuilt on every export because setLists clears it and listExport before createListToExport
     * appends one row per projection.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    /**
     * Null until updateAverage first runs; the graph and export buttons are only made visible
     * after it has been assigned, which keeps setLists and createListToExport from reading it
     * earlier.
     */
    private List<ModelProjections> list;
    private TextView spinnerAverage;
    private EditText editIncome;
    private EditText editExpense;
    private EditText editTarget;
    private ImageButton buttonGraph;
    private ImageButton buttonExport;
    private String averageSelection;
    private String titleGraph;
    private ListView listProjection;
    /**
     * Holds one of the AVERAGE_* values below; it is both the list position chosen in the period
     * dialog and the key that getAverage and fillList switch on.
     */
    private int averageOption;
    private double averageIncome;
    private double averageExpense;
    /**
     * Amount to reach; fillList divides it into equal installments, and a value of zero or less
     * stops any projection.
     */
    private double target;
    /**
     * Static, so every instance shares these lists and they outlive the fragment; setLists refills
     * them and the public getters hand out the same list objects, not copies.
     */
    private static List<String> listCount = new ArrayList<>();
    private static List<String> listDate = new ArrayList<>();
    private static List<Double> listSubtotal = new ArrayList<>();
    /**
     * These values must match the order of the entries in R.array.periods, because a clicked
     * position is stored directly as averageOption.
     */
    private static final int AVERAGE_DAILY = 0;
    private static final int AVERAGE_WEEKLY = 1;
    private static final int AVERAGE_BIWEEKLY = 2;
    private static final int AVERAGE_MONTHLY = 3;
    private static final int AVERAGE_BIMONTHLY = 4;
    private static final int AVERAGE_QUARTERLY = 5;
    private static final int AVERAGE_SEMIANNUAL = 6;
    private static final int AVERAGE_ANNUAL = 7;

    public FragmentProjections () {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is needed later for the dialog helper, the finishing check before
        // showing the period list, and the file export.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so fields such as list and the chosen
        // option survive a rotation.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_projections, container, false);
        // Start
        context = container.getContext();
        // Objetos
        func = ActivityMain.func;
        // context comes from container, so the view must be inflated into a non-null parent; func
        // is taken from ActivityMain, which must have set it before this fragment is shown.
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        Theme theme = new Theme(context, view);
        // Button save
        ActivityMain.actionButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared save button of the main activity is rebound here, so saving reads the
                // typed income, expense and target instead of recomputing them.
                updateAverage(false);
            }
        });
        // Titulo para grafica
        titleGraph = func.getstr(R.string.title_projections);
        // Preferencia| Opción de promedio seleccionada por el usuario
        preferences = func.getSharedPreferences();
        // Opción de promedio (0 = Diario, 1 = Semanal, 2 = Quincenal, 3 = Mensual, 4 = Bimestral,
        // 5 = Trimestral, 6 = Semestral, 7 = Anual)
        averageOption = preferences.getInt("projections_option", AVERAGE_DAILY);
        // Promedio predeterminado (Default: Diario)
        averageSelection = preferences.getString("projections_average", func.getstr(R.string.daily));
        // Ingreso promedio
        averageIncome = func.strToDouble(preferences.getString("projections_income", "0"));
        // Gasto promedio
        averageExpense = func.strToDouble(preferences.getString("projections_expense", "0"));
        // Objetivo
        target = func.strToDouble(preferences.getString("projections_target", "5000"));
        // Account
        theme.setTextView(R.id.textSelectedAccount).setText(func.getSelectedAccounts(database));
        // Obtenemos el ingreso promedio
        if (averageIncome == 0) averageIncome = getAverage("+");
        // Obtenemos el gasto promedio
        if (averageExpense == 0) averageExpense = getAverage("-");
        // RelativeLayout principal
        theme.setRelativeLayout(R.id.relativeLayoutMain);
        // Encabezado
        LinearLayout linearLayout = view.findViewById(R.id.layoutTop);
        // averageOption is read from preferences before the getAverage calls above, so a missing
        // income or expense is averaged over the period the user last chose; a stored value of "0"
        // also triggers that recomputation.
        linearLayout.setBackgroundResource(theme.getRowBackgroundResource());
        // TextView
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        theme.setTextView(R.id.text4);
        // Spinner
        spinnerAverage = theme.setSpinner(R.id.spinnerAverage);
        // EditText
        editIncome = theme.setEditText(R.id.editIncome);
        editExpense = theme.setEditText(R.id.editExpense);
        editTarget = theme.setEditText(R.id.editTarget);
        // ListView
        listProjection = theme.setListView(R.id.listTrends, 5);
        // ImageButton
        buttonGraph = theme.setImageButton(R.id.buttonGraph);
        buttonExport = theme.setImageButton(R.id.buttonExport);
        // SetText
        spinnerAverage.setText(averageSelection);
        // Both buttons start hidden because list holds no rows yet; only a successful
        // updateAverage shows them.
        buttonGraph.setVisibility(View.INVISIBLE);
        buttonExport.setVisibility(View.INVISIBLE);
        // The fields show the values rounded by func.roundDouble, and those same strings are later
        // parsed back as the user's input.
        editIncome.setText(func.roundDouble(averageIncome));
        editExpense.setText(func.roundDouble(averageExpense));
        editTarget.setText(func.roundDouble(target));
        // Click listener
        spinnerAverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show list on dialog
                getListPeriods();
            }
        });
        // Click to show graph
        buttonGraph.setOnClickListener(new View.OnClickListener() {
            // setLists must run before the activity starts so the static lists hold the current
            // rows; the title and type go through preferences because the new activity receives no
            // extras.
            @Override
            public void onClick(View v) {
                // Creamos las listas para graficar
                setLists();
                // Preferencia para título de la gráfica
                preferences.edit().putString("title_graph", titleGraph).apply();
                // Preferencia para tipo de la gráfica
                preferences.edit().putString("type_graph", "projections").apply();
                // Start activity
                startActivity(new Intent(context, ActivityGraph.class));
                // Aplicamos animación
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        // Click to export file excel
        buttonExport.setOnClickListener(new View.OnClickListener() {
            // createListToExport clears and refills listCSV and listExport, so repeated exports do
            // not repeat rows.
            @Override
            public void onClick(View v) {
                // Creamos la lista en formato csv
                createListToExport();
                // Generamos el archivo excel
                new FileShare(context, activity).setFileExcelFromProjections(listCSV, listExport);
            }
        });
        // No projection is built here; the list stays empty until the user saves or picks a
        // period.
        return view;
    }

    /**
     * load is true when a new period was picked, which replaces the averages with fresh database
     * values, and false for the save button, which trusts the typed fields. Each call starts a
     * fresh list, so rows from an earlier call never carry over.
     */
    private void updateAverage(boolean load) {
        list = new ArrayList<>();
        // The typed target is read before the check, so a new one can replace a target of zero.
        if (!load) target = func.strToDouble(editTarget.getText().toString());
        // Validar valor 'target'
        if (target > 0) {
            // The target stays as last stored here, so picking a period keeps the current target
            // while the averages are recomputed for the new divisor.
            if (load) {
                // Ingreso promedio
                averageIncome = getAverage("+");
                // Gasto promedio
                averageExpense = getAverage("-");
                // Set editText
                editIncome.setText(func.roundDouble(averageIncome));
                editExpense.setText(func.roundDouble(averageExpense));
                editTarget.setText(func.roundDouble(target));
            } else {
                // Typed text goes through func.strToDouble, so the averages used below are
                // whatever that parser makes of the field contents.
                averageIncome = func.strToDouble(editIncome.getText().toString());
                averageExpense = func.strToDouble(editExpense.getText().toString());
                target = func.strToDouble(editTarget.getText().toString());
            }
            // Diferencia neta
            double difference = averageIncome - averageExpense;
            // Permitir solo diferencias positivas
            if (difference > 0) {
                // Example: income 1500 and expense 300 give a difference of 1200, which fillList
                // turns into periods toward the target; a difference of zero or less could never
                // reach it, so only the attention dialog is shown.
                fillList(difference);
            } else {
                // Mensaje de atención
                dialog.createDialog(R.string.message_attention_28, "", R.layout.dialog_attention);
            }
            // The buttons are shown and the settings saved even when the difference was not
            // positive; the empty-list check at the end then hides the buttons again.
            buttonGraph.setVisibility(View.VISIBLE);
            buttonExport.setVisibility(View.VISIBLE);
            // Save changes
            saveChanges();
        } else {
            // A target of zero or less saves nothing and builds no rows, so the previous
            // preferences stay as they were.
            buttonGraph.setVisibility(View.INVISIBLE);
            buttonExport.setVisibility(View.INVISIBLE);
            func.toast(R.string.message_toast_13);
        }
        // Si la lista está vacía
        if (list.isEmpty()) {
            // Runs after every branch, so a non-positive target or difference, or a target that
            // needs 1000 or more periods, always ends with the buttons hidden and this toast.
            buttonGraph.setVisibility(View.INVISIBLE);
            buttonExport.setVisibility(View.INVISIBLE);
            // Toast
            func.toast(R.string.message_attention_23);
        }
    }

    /**
     * Shows the period choices in a dialog with the current label preselected, unless the activity
     * is already finishing and the dialog could not attach.
     */
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            // Layout para el dialog
            final Dialog dialogView = dialog.buildDialog(R.layout.dialog_listview);
            // Obtenemos la lista de opciones
            final List<String> periods = func.getListFromResource(R.array.periods);
            // Obtenemos el selector de lista el cual se asignará al dialog
            ListView listChoice = func.createListToChoose(dialogView, spinnerAverage.getText().toString(), periods);
            // Click listener
            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position becomes the AVERAGE_* option directly, so it relies on the
                    // array order described at the constants.
                    averageOption = position;
                    averageSelection = periods.get(position);
                    // Mostramos la opción seleccionada
                    spinnerAverage.setText(averageSelection);
                    // Recomputes the averages for the new period and rebuilds the rows at once,
                    // which also saves the new option when the target is positive.
                    updateAverage(true);
                    // Hide dialog
                    dialogView.dismiss();
                }
            });
            dialogView.show();
        }
    }

    /**
     * Divides the database sum for filter ("+" for income, "-" for expense, as the callers pass
     * it) by the number of distinct periods of the chosen length, restricted by the same account
     * condition as the sum.
     */
    private double getAverage(String filter) {
        double average = 0;
        int divisor = 0;
        // Sql condicional
        String sql = database.getSqlAccounts();
        try {
            // An averageOption outside 0 to 7 matches no case, so divisor stays 0 and the average
            // is 0.
            switch (averageOption) {
                case AVERAGE_DAILY:
                    divisor = database.getDistinctField("date", sql);
                    break;
                case AVERAGE_WEEKLY:
                    divisor = database.getDistinctField("week", sql);
                    break;
                case AVERAGE_BIWEEKLY:
                    divisor = database.getDistinctField("fortnight", sql);
                    break;
                case AVERAGE_MONTHLY:
                    divisor = database.getDistinctField("month", sql);
                    break;
                case AVERAGE_BIMONTHLY:
                    // Integer division: 5 distinct months give a divisor of 2, and 1 month gives
                    // 0, so with fewer months than the period length the average falls back to 0.
                    divisor = database.getDistinctField("month", sql) / 2;
                    break;
                case AVERAGE_QUARTERLY:
                    divisor = database.getDistinctField("month", sql) / 3;
                    break;
                case AVERAGE_SEMIANNUAL:
                    divisor = database.getDistinctField("month", sql) / 6;
                    break;
                case AVERAGE_ANNUAL:
                    // Annual averages count distinct years through their own query instead of
                    // dividing the month count by 12.
                    divisor = database.getDistinctYears(sql);
                    break;
            }
            // Validamos divisor
            if (divisor > 0) {
                // Example: a sum of 3000 over 30 distinct dates gives a daily average of 100.
                average = getSum(filter) / divisor;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, e.getMessage());
        }
        // Returns 0 when there is no data, when the divisor is 0 or when a NumberFormatException
        // is caught; onCreateView then shows 0 in the field.
        return average;
    }


    /**
     * Each row adds the same installment, so the subtotal of the last row equals the target. Dates
     * step forward from today by the chosen period using the loop variables below, which carry the
     * current day, month and year from one row to the next.
     */
    private void fillList(double difference) {
        String date;
        Calendar calendar;
        calendar = Calendar.getInstance();
        // Calendar months are zero-based, so one is added here to keep getMonth in 1 to 12, and
        // one is subtracted again whenever the calendar is set.
        int getDayMonth = calendar.get(Calendar.DATE);
        int getMonth = calendar.get(Calendar.MONTH) + 1;
        int getYear = calendar.get(Calendar.YEAR);
        // The start day is kept so that monthly and longer steps return to the same day of the
        // month whenever the target month allows it.
        int startDay = getDayMonth;
        int getMaximumDay, posYear;
        // Aquí saldremos del bucle
        int loopEnd = (int) (target / difference) + 1;
        // Inicializador de la variable adelanto
        double ahead = target / loopEnd;
        // Variables
        int i = 1, posDay = 1, posMonth = 1;
        // Validamos opción quincenal
        if (averageOption == AVERAGE_BIWEEKLY) {
            // For the biweekly case, a day after the 15th starts on the second half of the current
            // month. Otherwise the month is moved back one so that the first step lands on the
            // 15th of the current month, e.g. 10/03 gives a first row of 15/03 and then 31/03.
            posDay = getDayMonth > 15 ? 2 : posDay;
            getMonth = getDayMonth > 15 ? getMonth : getMonth - 1;
        }
        // loopEnd is the whole number of periods plus one. Example: target 5000 and difference
        // 1200 give 4 + 1 = 5 rows of 1000 each; target 5000 and difference 1000 give 6 rows of
        // 833.33. When target/difference reaches the int range, the cast saturates and the +1
        // wraps negative, so neither branch runs and the list stays empty.
        if (loopEnd > 0 && loopEnd < 1000) {


            // Bucle para generar los pronosticos
            while (i <= loopEnd) {

                // The calendar is reset to the first day of the current month on each pass, so
                // getMaximumDay is that month's length before the date is stepped.
                posYear = getYear;
                // Ooteneremos los dias del mes seleccionado actualmente
                calendar.set(posYear, getMonth - 1, 1);
                getMaximumDay = calendar.getActualMaximum(Calendar.DATE);

                // Generamos una nueva fecha en base a la opción elegida
                switch (averageOption) {
                    // Daily: moves to the next day, and after the month's last day goes to day 1
                    // of the next month; after 31 December it goes to 1 January of the next year.
                    case AVERAGE_DAILY:
                        if (getDayMonth < getMaximumDay) {
                            posDay = getDayMonth + 1;
                            posMonth = getMonth;
                        } else {
                            posDay = 1;
                            if (getMonth >= 12) {
                                getMonth = 1;
                                posMonth = getMonth;
                                getYear = getYear + 1;
                            } else {
                                posMonth = getMonth + 1;
                            }
                        }
                        getDayMonth = posDay;
                        getMonth = posMonth;
                        break;
                    case AVERAGE_WEEKLY:
                        // Weekly: adds seven days and, if that passes the month's end, subtracts
                        // the month's length, e.g. 28 January plus 7 gives 35 - 31 = 4 February.
                        if (getDayMonth + 7 > getMaximumDay) {
                            posDay = getDayMonth + 7;
                            posDay = posDay - getMaximumDay;
                            if (getMonth >= 12) {
                                getMonth = 1;
                                posMonth = getMonth;
                                getYear = getYear + 1;
                            } else {
                                posMonth = getMonth + 1;
                            }
                        } else {
                            posDay = getDayMonth + 7;
                            posMonth = getMonth;
                        }
                        getDayMonth = posDay;
                        getMonth = posMonth;
                        break;
                    case AVERAGE_BIWEEKLY:
                        // posDay indica la quincena: 1 = día 15 del mes siguiente, 2 = último día del mes actual
                        if (posDay == 1) {
                            // The 15th is always a valid day, so no check against the month length
                            // is needed here.
                            getDayMonth = 15;
                            posDay = 2;
                            if (getMonth >= 12) {
                                getMonth = 1;
                                getYear = getYear + 1;
                            } else {
                                getMonth = getMonth + 1;
                            }
                        } else {
                            // getMaximumDay was computed for this same month at the top of the
                            // loop, giving 28 to 31 as the month requires.
                            getDayMonth = getMaximumDay;
                            posDay = 1;
                        }
                        break;
                    case AVERAGE_MONTHLY:
                        // Monthly: the day is the lower of the start day and the value
                        // func.getMaxDayOfMonth gives for the month ahead; December rolls to
                        // January of the next year.
                        posDay = Math.min(startDay, func.getMaxDayOfMonth(getMonth + 1, getYear));
                        if (getMonth >= 12) {
                            getMonth = 1;
                            posMonth = getMonth;
                            getYear = getYear + 1;
                        } else {
                            posMonth = getMonth + 1;
                        }
                        getDayMonth = posDay;
                        getMonth = posMonth;
                        break;
                    case AVERAGE_BIMONTHLY:
                        // Bimonthly: two months ahead, wrapping past December with the year
                        // increased, e.g. month 11 becomes month 1 of the next year.
                        posDay = Math.min(startDay, func.getMaxDayOfMonth(getMonth + 2, getYear));
                        if (getMonth + 2 > 12) {
                            posMonth = getMonth + 2 - 12;
                        } else {
                            posMonth = 1;
                        }
                        if (getMonth + 2 > 12) {
                            getMonth = posMonth;
                            getYear = getYear + 1;
                        } else {
                            getMonth = getMonth + 2;
                        }
                        getDayMonth = posDay;
                        break;
                    case AVERAGE_QUARTERLY:
                        // Quarterly works like the bimonthly case with a step of three months,
                        // e.g. month 11 becomes month 2 of the next year.
                        posDay = Math.min(startDay, func.getMaxDayOfMonth(getMonth + 3, getYear));
                        if (getMonth + 3 > 12) {
                            posMonth = getMonth + 3 - 12;
                        } else {
                            posMonth = 1;
                        }
                        if (getMonth + 3 > 12) {
                            getMonth = posMonth;
                            getYear = getYear + 1;
                        } else {
                            getMonth = getMonth + 3;
                        }
                        getDayMonth = posDay;
                        break;
                    case AVERAGE_SEMIANNUAL:
                        // Semiannual uses a six-month step, e.g. month 8 becomes month 2 of the
                        // next year.
                        posDay = Math.min(startDay, func.getMaxDayOfMonth(getMonth + 6, getYear));
                        if (getMonth + 6 > 12) {
                            posMonth = getMonth + 6 - 12;
                        } else {
                            posMonth = 1;
                        }
                        if (getMonth + 6 > 12) {
                            getMonth = posMonth;
                            getYear = getYear + 1;
                        } else {
                            getMonth = getMonth + 6;
                        }
                        getDayMonth = posDay;
                        break;
                    case AVERAGE_ANNUAL:
                        // Annual: only the year advances, so every row keeps today's day and
                        // month.
                        posYear = getYear + 1;
                        getYear = posYear;
                        break;
                }

                // Concatenamos la fecha
                date = getDate(getDayMonth, getMonth, getYear);
                // Example with 5 rows of 1000: row 3 stores count "3", amount 1000 and subtotal
                // 3000, both formatted by func.roundDouble.
                list.add(new ModelProjections(String.valueOf(i), date, func.roundDouble(ahead), func.roundDouble(i * ahead)));
                i++;
            }
        } else if (loopEnd >= 1000) {
            // At 1000 or more periods no rows are added and only this information dialog is shown.
            dialog.createDialog(R.string.message_information_06, "", R.layout.dialog_information);
        }
        // The adapter is replaced only when fillList runs, so an empty list here also clears the
        // rows shown.
        AdapterProjections adapter = new AdapterProjections(context, func, list);
        listProjection.setAdapter(adapter);
    }

    private String getDate(int posDay, int posMonth, int posYear) {
        // Formats the date as day/month/year with func.doubleDigit on day and month, e.g. 4, 2 and
        // 2025 give "04/02/2025" if it pads to two digits.
        return func.doubleDigit(posDay) + "/" + func.doubleDigit(posMonth) + "/" + posYear;
    }

    /**
     * Index 1 returns the row counts and 2 the dates; any other index returns a new empty list.
     */
    public static List<String> getListLabels(int index) {
        List<String> list = new ArrayList<>();
        switch (index) {
            case 1: list = listCount; break;
            case 2: list = listDate; break;
        }
        return list;
    }

    /**
     * Returns the shared subtotal list itself, so it reflects the rows as of the last setLists
     * call.
     */
    public static List<Double> getListSubtotal() {
        return listSubtotal;
    }

    private double getSum(String filter) {
        // Sql condicional
        String sql = database.getSqlAccounts();
        // The last argument passes a label made from the class name to the database helper along
        // with the filter and account condition.
        return database.getSumMultiCurrency(filter, sql, getClass().getSimpleName() + " (296)");
    }

    /**
     * Each projection row becomes one CSV line of count, date, amount and subtotal, plus a
     * ModelExport with a 1-based index, the row date, a fixed time of "10:00 am" and the amount
     * and subtotal parsed back to numbers.
     */
    private void createListToExport() {
        // setLists is called first because it empties listCSV and listExport, which this loop then
        // appends to.
        setLists();
        // Generamos la lista en formato CSV
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ModelProjections temp = list.get(i);
                double valueSubtotal = func.strToDouble(temp.getSubtotal());
                double valueAmount = func.strToDouble(temp.getAmount());
                String[] array = {
                        temp.getCount(),
                        temp.getDate(),
                        temp.getAmount(),
                        temp.getSubtotal()
                };
                listCSV.add(array);
                listExport.add(new ModelExport(i + 1, temp.getDate(), "10:00 am", valueAmount, valueSubtotal));
            }
        }
    }

    /**
     * Clears all five lists before refilling, so both the graph and the export always match only
     * the current rows.
     */
    private void setLists() {
        listExport.clear();
        listCSV.clear();
        listCount.clear();
        listDate.clear();
        listSubtotal.clear();
        // Generamos las listas para la gráfica
        for (int i = 0; i < list.size(); i++) {
            // The subtotal is stored as a number parsed back from the rounded string, while the
            // count and date stay as the row's text.
            ModelProjections temp = list.get(i);
            double valueSubtotal = func.strToDouble(temp.getSubtotal());
            listCount.add(temp.getCount());
            listDate.add(temp.getDate());
            listSubtotal.add(valueSubtotal);
        }
    }

    /**
     * Writes the same keys that onCreateView reads, so the next visit starts with this option,
     * these averages and this target.
     */
    private void saveChanges() {
        // Preferencias de la proyección
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putInt("projections_option", averageOption);
        preferencesEditor.putString("projections_average", averageSelection);
        preferencesEditor.putString("projections_income", func.roundDouble(averageIncome));
        preferencesEditor.putString("projections_expense", func.roundDouble(averageExpense));
        preferencesEditor.putString("projections_target", func.roundDouble(target));
        preferencesEditor.apply();
    }

    @Override
    public void onResume() {
        // Analytics receive the class name each time the fragment becomes visible again, not only
        // on its first creation.
        super.onResume();
        // Set Analytics data
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

}
