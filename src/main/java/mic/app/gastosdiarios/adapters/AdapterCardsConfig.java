/*
 * Lists every dashboard card, in id_card order, as a RecyclerView list in which each card carries
 * a switch that turns it on or off, and fills the cards with fixed or random figures. update reads
 * table_cardviews into mItems, and getItemViewType returns each row's id_card, so
 * onCreateViewHolder inflates the matching layout and onBindViewHolder dispatches to the matching
 * update method. Each update method applies Theme colours, fills its card and wires the switch to
 * updateCarview. updateCarview writes the show flag and calls update again, which rebuilds mItems
 * and rebinds every card. The drag and swipe callbacks from ItemTouchHelperAdapter leave the list
 * unchanged.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperAdapter;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.holders.HolderBalance;
import mic.app.gastosdiarios.holders.HolderBalanceRemainings;
import mic.app.gastosdiarios.holders.HolderButtonsAdd01;
import mic.app.gastosdiarios.holders.HolderButtonsAdd02;
import mic.app.gastosdiarios.holders.HolderButtonsAdd03;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.holders.HolderFlowRecentDays;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderManager;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.models.ModelCardview;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Each update method casts the HolderManager to one concrete holder. The cast holds because the
 * same id_card value picks both the holder built in onCreateViewHolder and the update method
 * called in onBindViewHolder.
 */
public class AdapterCardsConfig extends RecyclerView.Adapter<HolderManager> implements ItemTouchHelperAdapter {

    private Context context;
    /**
     * Formats every amount shown on the cards.
     */
    private Currency currency;
    private Function func;
    private Database database;
    private IconFactory iconFactory;

    /**
     * Holds one ModelCardview per row of table_cardviews, in id_card order. update replaces the
     * whole list, and its indexes are the adapter positions.
     */
    private ArrayList<ModelCardview> mItems;

    // Constants
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    /**
     * Each constant is both a view type and an id_card value stored in table_cardviews. Changing
     * one breaks the match between stored rows, inflated layouts and update methods.
     */
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAINING = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;


    // Constructors
    public AdapterCardsConfig(Context context, Database database, Function func, IconFactory iconFactory) {
        // Currency is built here from the context, while the other helpers are instances passed in
        // by the caller.
        this.currency = new Currency(context);
        this.context = context;
        this.func = func;
        this.database = database;
        this.iconFactory = iconFactory;

        // Loads the card list at once, so getItemCount is valid before the first layout pass.
        update();
    }

    // Other
    private int getColor(int color) {
        // Resolves a colour resource id to a colour int through ContextCompat.
        return ContextCompat.getColor(context, color);
    }

    /**
     * Lists nine circle drawables, one for each summary row from 0 to 8. updateSummaryByCategory
     * indexes this list by row, so slot 9 gets no circle from it.
     */
    private ArrayList<Integer> getListCircles() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(R.drawable.circle_shape_01);
        list.add(R.drawable.circle_shape_02);
        list.add(R.drawable.circle_shape_03);
        list.add(R.drawable.circle_shape_04);
        list.add(R.drawable.circle_shape_05);
        list.add(R.drawable.circle_shape_06);
        list.add(R.drawable.circle_shape_07);
        list.add(R.drawable.circle_shape_08);
        list.add(R.drawable.circle_shape_09);
        return list;
    }

    /**
     * Builds seven ModelFlow items, walking backwards one day at a time from the date func.getDate
     * returns. Each item gets random incomes in 500–5700 and random expenses in 100–3000, and is
     * labelled as the day number, a hyphen and the short month name.
     */
    private ArrayList<ModelFlow> getListFlow() {
        ArrayList<ModelFlow> list = new ArrayList<>();
        String strData = func.getDate();
        int day = func.getDayNumber(strData);
        int month = func.getMonthNumber(strData);
        int year = func.getYearNumber(strData);

        for (int i = 0; i < 7; i++) {
            // Sample values for the last 7 days
            double incomes = getRandom(500.0, 5700.0);
            double expenses = getRandom(100.0, 3000.0);

            // Add Item
            String monthName = func.getShortMonthName(func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year);
            list.add(new ModelFlow(day + "-" + monthName, incomes, expenses));

            // Go back one day
            if (day <= 1) {
                // Steps back across a month boundary. From day 1 of month 5, the month becomes 4
                // and the day becomes whatever getLastDayOfMonth reports for month 4. From day 1
                // of month 1, the month wraps to 12 and the year drops by one before the lookup,
                // so the year passed always matches the new month.
                if (month <= 1) {
                    month = 12;
                    year = year - 1;
                } else
                    month = month - 1;

                // The day part of this string is still 1, so only the month and year decide which
                // last day is returned.
                day = func.getLastDayOfMonth(func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year);
            } else
                day = day - 1;
        }
        return list;
    }

    /**
     * Builds eleven expense rows, one for each of the first eleven categories of type "-". Each
     * row gets the first selected account, a random amount in 150–500 and a transaction count of
     * 1, and the list is then sorted largest first.
     */
    private ArrayList<ModelReportCategory> getListRowCategory() {
        ArrayList<ModelReportCategory> list = new ArrayList<ModelReportCategory>();
        String category;
        String name;
        double amount;

        final int transactions = 1;
        final String type = "-";

        List<ModelCategoryIcon> listCategory = database.getListCategories(type);
        // The loop runs for i from 0 to 10 inclusive, so getListCategories must return at least
        // eleven expense categories, or get throws IndexOutOfBoundsException.
        for (int i = 0; i <= 10; i++) {
            // Add item
            category = listCategory.get(i).getCategory();
            name = database.getFirstSelectedAccount();
            amount = getRandom(150.0, 500.0);
            list.add(new ModelReportCategory(category, type, name, amount, amount, transactions, false));
        }

        // The descending sort leaves the two smallest amounts at indexes 9 and 10, which the pie
        // chart and the summary card both fold into one "..." entry.
        Collections.sort(list, new Comparator<ModelReportCategory>() {
            // Returns -1, 1 or 0 from explicit comparisons instead of a cast subtraction. This way
            // amounts such as 420.5 and 420.2 still order correctly rather than collapsing a 0.3
            // difference to 0.
            @Override
            public int compare(ModelReportCategory row1, ModelReportCategory row2) {
                // Descending order
                return row1.getAmount() > row2.getAmount() ? -1 :(row1.getAmount() < row2.getAmount() ? 1 :0);
            }
        });

        return list;
    }

    /**
     * Returns a uniform value in [min, max), since nextDouble lies in [0, 1). For example, with
     * min 150, max 500 and a draw of 0.5, the result is 325.
     */
    private double getRandom(double min, double max){
        Random random = new Random();
        return min + (max - min) * random.nextDouble();
    }

    private View getView(ViewGroup parent, int idLayout) {
        // Inflates with attachToRoot false because RecyclerView attaches holder views itself; the
        // parent still supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(idLayout, parent, false);
    }

    /**
     * Fills the monthly balance card with fixed amounts: 3750 income minus 2930 expense gives a
     * balance of 820, always shown in green.
     */
    private void updateBalance(final HolderManager mHolder, final int position) {
        HolderBalance holder = (HolderBalance) mHolder;
        Theme theme = new Theme(context, (holder.cardView));

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());

        // The switch takes the place of the plain title, so the card's name doubles as its on/off
        // control.
        holder.switchTitle.setVisibility(View.VISIBLE);
        holder.textTitle.setVisibility(View.GONE);

        holder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        // Runs while the listener is cleared, so restoring the stored state on a recycled holder
        // does not fire the previous card's listener and rewrite its show flag in the database.
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        // The listener reads mItems at the bind-time position. updateCarview rebinds every card
        // through update, so the captured position is refreshed after each toggle.
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });

        // Features
        int textColor = theme.getCardviewTextColor();
        // updateText gives each label the theme text colour and the small text size.
        updateText(holder.text1, textColor);
        updateText(holder.text2, textColor);
        updateText(holder.text3, textColor);
        updateText(holder.textIncome, textColor);
        updateText(holder.textExpense, textColor);
        updateText(holder.textBalance, textColor);

        // Values
        holder.switchTitle.setText(R.string.card_balance_monthly);

        // The subtitle is the name of the month in func.getDate.
        holder.textSubTitle.setText(func.getMonthName(func.getDate()));
        double incomes = 3750;
        holder.textIncome.setText(currency.format(incomes));
        double expenses = 2930;
        holder.textExpense.setText(currency.format(expenses));
        double balance = incomes - expenses;
        holder.textBalance.setText(currency.format(balance));
        holder.textBalance.setTextColor(getColor(R.color.green_900));
    }

    /**
     * Follows the pattern of updateBalance but carries a remaining amount in: 3750 + 1340 − 2930
     * gives a balance of 2160, shown in green.
     */
    private void updateBalanceRemainings(final HolderManager mHolder, final int position) {
        HolderBalanceRemainings holder = (HolderBalanceRemainings) mHolder;
        Theme theme = new Theme(context, (holder.cardView));

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());

        holder.switchTitle.setVisibility(View.VISIBLE);
        holder.textTitle.setVisibility(View.GONE);

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        // Uses the same listener handling as updateBalance: the listener is cleared before
        // setChecked, so restoring the state causes no database write.
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });

        // Features
        int textColor = theme.getCardviewTextColor();
        updateText(holder.text1, textColor);
        updateText(holder.text2, textColor);
        updateText(holder.text3, textColor);
        updateText(holder.text4, textColor);
        updateText(holder.textIncome, textColor);
        updateText(holder.textRemaining, textColor);
        updateText(holder.textExpense, textColor);
        updateText(holder.textBalance, textColor);

        // Values
        holder.switchTitle.setText(R.string.card_balance_remainings_monthly);

        holder.textSubTitle.setText(func.getMonthName(func.getDate()));
        double incomes = 3750;
        holder.textIncome.setText(currency.format(incomes));
        double remainings = 1340;
        holder.textRemaining.setText(currency.format(remainings));
        double expenses = 2930;
        holder.textExpense.setText(currency.format(expenses));
        double balance = incomes + remainings - expenses;
        holder.textBalance.setText(currency.format(balance));
        holder.textBalance.setTextColor(getColor(R.color.green_900));
    }

    /**
     * Sets the text size in pixels because getDimension returns text_size_3 already converted to
     * pixels; the default SP unit would scale it a second time.
     */
    private void updateButton(Button button, int color, int drawableResource) {
        float largeText = context.getResources().getDimension(R.dimen.text_size_3);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeText);
        button.setTextColor(color);
        button.setBackgroundResource(drawableResource);
        button.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Styles both add buttons with the theme's button text colour and background resource; no
     * click handlers are set on them here.
     */
    private void updateButtonsAdd01(final HolderManager mHolder, final int position) {
        HolderButtonsAdd01 holder = (HolderButtonsAdd01) mHolder;
        final Theme theme = new Theme(context, (holder.cardView));

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());

        holder.switchTitle.setVisibility(View.VISIBLE);

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });

        // Buttons
        updateButton(holder.buttonAddIncome, theme.getButtonTextColor(), theme.getButtonResource());
        updateButton(holder.buttonAddExpense, theme.getButtonTextColor(), theme.getButtonResource());
    }

    /**
     * Sets only the card background, the switch colour and the switch state; the rest of the
     * layout stays as inflated.
     */
    private void updateButtonsAdd02(final HolderManager mHolder, final int position) {
        HolderButtonsAdd02 holder = (HolderButtonsAdd02) mHolder;
        final Theme theme = new Theme(context, (holder.cardView));

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());

        holder.switchTitle.setVisibility(View.VISIBLE);

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });
    }

    /**
     * Handles the third buttons layout the same way as updateButtonsAdd02.
     */
    private void updateButtonsAdd03(final HolderManager mHolder, final int position) {
        HolderButtonsAdd03 holder = (HolderButtonsAdd03) mHolder;
        final Theme theme = new Theme(context, (holder.cardView));

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());

        holder.switchTitle.setVisibility(View.VISIBLE);

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });
    }

    /**
     * Stores the switch state as "1" or "0" in the show column of the row whose id_card matches,
     * then reloads mItems so the list reflects the database.
     */
    private void updateCarview(int id_card, boolean show) {
        String value = "0";
        if (show) value = "1";
        database.update("table_cardviews", "show", value, "id_card='" + id_card + "'");
        // update calls notifyDataSetChanged, so every card is rebound, not only the one that was
        // toggled.
        update();
    }

    /**
     * Draws a pie from the rows of getListRowCategory, with values formatted as percentages and no
     * text drawn on the slices.
     */
    private void updateChartPie(final HolderManager mHolder, final int position) {
        HolderChartPie holder = (HolderChartPie) mHolder;
        Theme theme = new Theme(context, (holder.cardView));

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());

        holder.switchTitle.setVisibility(View.VISIBLE);
        holder.textTitle.setVisibility(View.GONE);

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });

        // Values
        holder.switchTitle.setText(R.string.card_chart_pie_monthly);
        holder.textSubTitle.setText(func.getMonthName(func.getDate()));
        ArrayList<ModelReportCategory> set = getListRowCategory();

        holder.chartView.setVisibility(View.VISIBLE);
        holder.layoutEmpty.setVisibility(View.GONE);

        // Pie Chart
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        // With eleven rows, indexes 0 to 9 each add an entry and index 10 adds its amount to entry
        // 9 and relabels it "...", so ten slices result. For example, amounts of 160 at index 9
        // and 155 at index 10 give a final slice of 315.
        for (int i = 0; i < set.size(); i++) {
            // Get Items
            ModelReportCategory row = set.get(i);
            float amount = (float) row.getAmount();
            // Entries after the tenth are added to the tenth slice
            if (i <= 9) {
                yVals1.add(new Entry(amount, i));
                xVals.add(row.getCategory());
            } else if (i > 9) {
                Entry entry = yVals1.get(9);
                amount += entry.getVal();
                entry.setVal(amount);
                yVals1.set(9, entry);
                xVals.set(9, "...");
            }

            // Create Pie Chart
            PieDataSet dataSet = new PieDataSet(yVals1, "Expenses by category");

            dataSet.setSliceSpace(2f);
            dataSet.setSelectionShift(5f);

            // Add a lot of colors
            Colors colors = new Colors(context);
            ArrayList<Integer> colorsList = colors.getListColors(1);
            dataSet.setColors(colorsList);

            PieData data = new PieData(xVals, dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.BLACK);

            holder.chartView.setData(data);
            // Clears any slice highlight left on this chart from an earlier binding.
            holder.chartView.highlightValues(null);

            // Rotation, drag deceleration and slice text are switched off, which leaves a static
            // chart.
            holder.chartView.setRotationEnabled(false);
            holder.chartView.setDrawSliceText(false);
            holder.chartView.setDragDecelerationEnabled(false);

            // Update Pie Chart
            holder.chartView.invalidate();
        }
    }

    /**
     * Builds a new FlowView over the seven days from getListFlow and places it in the card's
     * frame.
     */
    private void updateFlowRecentDays(final HolderManager mHolder, final int position) {
        HolderFlowRecentDays holder = (HolderFlowRecentDays) mHolder;
        Theme theme = new Theme(context, holder.cardView);

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());

        holder.switchTitle.setVisibility(View.VISIBLE);
        holder.textMessage.setVisibility(View.GONE);
        holder.textTitle.setVisibility(View.GONE);

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });

        // Chart
        final ArrayList<ModelFlow> list = getListFlow();
        holder.frameLayout.setVisibility(View.VISIBLE);
        int textColor = theme.getCardviewTextColor();
        int backgroundColor = theme.getCardviewBackgroundColor();
        FlowView flow = new FlowView(context, textColor, backgroundColor,2, list,false);
        // Removes any FlowView already in the frame first, because a recycled holder may hold one
        // from an earlier binding and a second chart would otherwise stack on it.
        Function.removeViews(holder.frameLayout, FlowView.class);
        holder.frameLayout.addView(flow);
    }

    /**
     * Fills the first seven row slots with the first seven expense categories, each with its icon
     * and a random amount in 50–850.
     */
    private void updateLastTenRecords(final HolderManager mHolder, final int position) {
        HolderLastTenRecords holder = (HolderLastTenRecords) mHolder;
        Theme theme = new Theme(context, (holder.cardView));

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());

        holder.switchTitle.setVisibility(View.VISIBLE);
        holder.textTitle.setVisibility(View.GONE);

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });

        // List
        int textColor = theme.getCardviewTextColor();
        ArrayList<RelativeLayout> layouts = holder.listLayouts;
        ArrayList<ImageView> icons = holder.listIcons;
        ArrayList<TextView> categories = holder.listCategories;
        ArrayList<TextView> values = holder.listAmounts;

        List<ModelCategoryIcon> listCategory = database.getListCategories("-");

        // Hides all rows first, so slots beyond the seventh stay hidden on a recycled holder. The
        // loop then shows rows 0 to 6, which needs at least seven categories and seven slots in
        // each holder list.
        for (RelativeLayout row : layouts) row.setVisibility(View.GONE);
        for (int i = 0; i <= 6; i++) {
            // Get Values
            ModelCategoryIcon row = listCategory.get(i);
            String category = row.getCategory();
            String iconName = row.getIcon();
            double amount = getRandom(50.0, 850.0);

            // Get Items
            ImageView iconImageView = icons.get(i);
            TextView categoryTextView = categories.get(i);
            TextView amountTextView = values.get(i);

            // Update
            updateText(categoryTextView, textColor);
            updateText(amountTextView, textColor);

            // Add Items
            layouts.get(i).setVisibility(View.VISIBLE);
            // Maps the icon name stored with the category to a drawable resource through
            // iconFactory.
            iconImageView.setImageResource(iconFactory.getCategoryResource(iconName));
            categoryTextView.setText(category);
            amountTextView.setText(currency.format(amount));
            // Places the expense marker at the end of the amount text, with no start, top or
            // bottom drawable.
            amountTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsmall_expense, 0);
        }

        // Shows the filled list and hides the empty-state layout.
        holder.layoutList.setVisibility(View.VISIBLE);
        holder.layoutEmpty.setVisibility(View.GONE);
    }

    /**
     * Fills up to nine numbered, coloured rows plus a tenth "..." row from the eleven rows of
     * getListRowCategory. It also places a ChartView drawn from the same rows in the card's frame.
     */
    private void updateSummaryByCategory(final HolderManager mHolder, final int position) {
        HolderSummaryByCategory holder = (HolderSummaryByCategory) mHolder;
        Theme theme = new Theme(context, holder.cardView);

        // Colors
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());

        // Texts
        holder.switchTitle.setTextColor(theme.getCardviewTitleColor());
        holder.textSubTitle.setTextColor(theme.getRowTextDiscreteColor());

        holder.switchTitle.setVisibility(View.VISIBLE);
        holder.textTitle.setVisibility(View.GONE);

        // Toggle
        holder.switchTitle.setOnCheckedChangeListener(null);
        holder.switchTitle.setChecked(mItems.get(position).isVisible());
        holder.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean show) {
                updateCarview(mItems.get(position).getIdCard(), show);
            }
        });

        // Summary by Category
        int textColor = theme.getCardviewTextColor();
        holder.switchTitle.setText(R.string.card_summary_by_category_monthly);
        holder.textSubTitle.setText(func.getMonthName(func.getDate()));
        // Add a lot of colors
        ArrayList<Integer> listCircles = getListCircles();
        ArrayList<TextView> textColors = holder.listColors;
        ArrayList<TextView> descriptions = holder.listDescriptions;
        ArrayList<TextView> amounts = holder.listAmounts;
        Colors colors = new Colors(context);
        ArrayList<Integer> listColors = colors.getListColors(4);
        FrameLayout chart = holder.frameLayout;
        ArrayList<RelativeLayout> layouts = holder.listLayouts;

        // Hides every row first, so slots beyond those filled stay hidden after recycling.
        for (RelativeLayout row : layouts) row.setVisibility(View.GONE);

        ArrayList<ModelReportCategory> set = getListRowCategory();
        holder.layoutList.setVisibility(View.VISIBLE);
        holder.layoutEmpty.setVisibility(View.GONE);
        // Holds the running total shown in slot 9, which collects row 9 and every row after it.
        double groupAmounts1 = 0;

        for (int i = 0; i < set.size(); i++) {
            ModelReportCategory row = set.get(i);
            // Rows 0 to 8 each get their own slot with circle i. From row 9 on, each amount is
            // added to groupAmounts1 and slot 9 is rewritten. With eleven rows, 170 at index 9 and
            // 160 at index 10 end as 330 under "...".
            if (i < 9) {
                // First nine values
                updateText(textColors.get(i), textColor);
                updateText(descriptions.get(i), textColor);
                updateText(amounts.get(i), textColor);

                // The slot's badge shows the row's getCounter value on the circle drawable for
                // that index.
                textColors.get(i).setText(String.valueOf(row.getCounter()));
                textColors.get(i).setBackgroundResource(listCircles.get(i));
                descriptions.get(i).setText(row.getCategory());
                amounts.get(i).setText(currency.format(row.getAmount()));
                amounts.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsmall_expense, 0);
                layouts.get(i).setVisibility(View.VISIBLE);
            } else if (i >= 9) {// The last value
                groupAmounts1 += row.getAmount();
                updateText(textColors.get(9), textColor);
                updateText(descriptions.get(9), textColor);
                updateText(amounts.get(9), textColor);
                descriptions.get(9).setText("...");
                amounts.get(9).setText(currency.format(groupAmounts1));
                amounts.get(9).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsmall_expense, 0);
                layouts.get(9).setVisibility(View.VISIBLE);
            }

            // Pie Chart in canvas
            int backgroundColor = theme.getCardviewBackgroundColor();
            // ChartView receives the whole row list and the colour list. The frame is checked for
            // null, and earlier ChartView children are removed so only one chart stays in it.
            ChartView chartView = new ChartView(context, backgroundColor, set, listColors);
            if (chart != null) {
                Function.removeViews(chart, ChartView.class);
                chart.addView(chartView);
            }
        }
    }

    /**
     * Applies the shared label style: the given colour and the text_size_2 dimension, set in
     * pixels because getDimension already converts it.
     */
    private void updateText(TextView text, int color) {
        float smallText = context.getResources().getDimension(R.dimen.text_size_2);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallText);
    }

    // Overridden Methods
    @Override
    public int getItemCount() {
        // Counts every card row in mItems, including rows whose show flag is off, so each card
        // stays listed with its switch.
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the card's id_card, so the values 0 to 8 map to the CARD_ constants.
        return mItems.get(position).getIdCard();
    }

    @Override
    public void onBindViewHolder(HolderManager holder, int position) {
        // An id outside 0 to 8 matches no case, and the holder is left unbound.
        switch (getItemViewType(position)) {
            case CARD_FLOW_RECENT_DAYS:
                updateFlowRecentDays(holder, position);
                break;
            case CARD_BALANCE:
                updateBalance(holder, position);
                break;
            case CARD_BALANCE_REMAINING:
                updateBalanceRemainings(holder, position);
                break;
            case CARD_LAST_TEN_RECORDS:
                updateLastTenRecords(holder, position);
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                updateSummaryByCategory(holder, position);
                break;
            case CARD_CHART_PIE:
                updateChartPie(holder, position);
                break;
            case CARD_BUTTONS_ADD_01:
                updateButtonsAdd01(holder, position);
                break;
            case CARD_BUTTONS_ADD_02:
                updateButtonsAdd02(holder, position);
                break;
            case CARD_BUTTONS_ADD_03:
                updateButtonsAdd03(holder, position);
                break;
        }
    }

    @Override
    public HolderManager onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each id_card value inflates its own layout; the last-records card uses card_list and the
        // pie card uses card_chart. Any other id returns null.
        switch (viewType) {
            case CARD_FLOW_RECENT_DAYS:
                return new HolderFlowRecentDays(getView(parent, R.layout.card_flow_recent_days));
            case CARD_BALANCE:
                return new HolderBalance(getView(parent, R.layout.card_balance));
            case CARD_BALANCE_REMAINING:
                return new HolderBalanceRemainings(getView(parent, R.layout.card_balance_remainings));
            case CARD_LAST_TEN_RECORDS:
                return new HolderLastTenRecords(getView(parent, R.layout.card_list));
            case CARD_SUMMARY_BY_CATEGORY:
                return new HolderSummaryByCategory(getView(parent, R.layout.card_summary_by_category));
            case CARD_CHART_PIE:
                return new HolderChartPie(getView(parent, R.layout.card_chart));
            case CARD_BUTTONS_ADD_01:
                return new HolderButtonsAdd01(getView(parent, R.layout.card_buttons_add_01));
            case CARD_BUTTONS_ADD_02:
                return new HolderButtonsAdd02(getView(parent, R.layout.card_buttons_add_02));
            case CARD_BUTTONS_ADD_03:
                return new HolderButtonsAdd03(getView(parent, R.layout.card_buttons_add_03));
        }
        return null;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false reports that no move took place, and mItems keeps its order.
        return false;
    }

    @Override
    public void onItemSwiped(int position, int direction) {

    }

    // General methods
    public void update() {
        // mItems is replaced before the query, so after an SQLiteException it holds only the rows
        // read before the failure.
        mItems = new ArrayList<>();
        try {
            Cursor c;
            // Orders rows by id_card, so adapter positions follow the card ids.
            c = database.getCursorOrder("table_cardviews", "*", "id_card");
            if (c.moveToFirst()) {
                do {
                    // The show, id_card and number columns of each row become one ModelCardview.
                    boolean show = database.getBoolean(c, "show");
                    int idCard = database.getInteger(c, "id_card");
                    int number = database.getInteger(c, "number");
                    mItems.add(new ModelCardview(idCard, number, show));
                } while (c.moveToNext());
            }
            c.close();
            // Rebinds every card, since the whole list has been rebuilt.
            notifyDataSetChanged();
        } catch (SQLiteException e) {
            // On a database error, calls onDatabaseChanged with the current SQLiteDatabase and
            // shows a long toast asking the user to restart.
            database.onDatabaseChanged(database.getSQLiteDatabase());
            Toast.makeText(context, "Restart the app", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
