package mic.app.gastosdiarios.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

/**
 * One cell of the agenda calendar. It holds the id of its place in the calendar grid, the view
 * inflated from cell_agenda that is put there, and the figures of its day: the income, the
 * expense and the balance at the end of that day.
 */
public class ModelCell {

    private int id;
    private View layoutCell;
    private TextView textDay;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;
    private Theme theme;

    private String date;
    private int day;
    private double income;
    private double expense;
    private double balance;
    private boolean isCalendarDay;
    private boolean isSunday;
    private boolean isToday;

    /**
     * Constructor.
     *
     * @param id the id of the view group of the grid that holds this cell.
     */
    public ModelCell(int id) {

        this.id = id;
        clear();
    }

    /**
     * Puts the cell view into its place of the grid, filling it, and finds its texts.
     */
    public void setCellView(Context context, ViewGroup viewGroup, View cellView) {
        layoutCell = cellView;
        viewGroup.addView(cellView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        theme = new Theme(context, cellView);
        textDay = (TextView) cellView.findViewById(R.id.textDay);
        textIncome = (TextView) cellView.findViewById(R.id.textIncome);
        textExpense = (TextView) cellView.findViewById(R.id.textExpense);
        textBalance = (TextView) cellView.findViewById(R.id.textBalance);
    }

    /**
     * Forgets the day held by the cell, before a new month is read.
     */
    public void clear() {
        date = "";
        day = 0;
        income = 0;
        expense = 0;
        balance = 0;
        isCalendarDay = false;
        isSunday = false;
        isToday = false;
    }

    public double getBalance() {
        return balance;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public double getExpense() {
        return expense;
    }

    public int getId() {
        return id;
    }

    public double getIncome() {
        return income;
    }

    public View getLayoutCell() {
        return layoutCell;
    }

    public boolean isCalendarDay() {
        return isCalendarDay;
    }

    public boolean isSunday() {
        return isSunday;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setCalendarDay(boolean isCalendarDay) {
        this.isCalendarDay = isCalendarDay;
    }

    /**
     * Sets the figures of the day; the date is "dd/MM/yyyy".
     */
    public void setCellData(String date, int day, double income, double expense, double balance) {
        this.date = date;
        this.day = day;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    public void setSunday(boolean isSunday) {
        this.isSunday = isSunday;
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;
    }

    /**
     * Look of a day of the month: the cell background with balances, income in green and expense
     * in red.
     */
    public void setCellNormal() {
        layoutCell.setBackgroundResource(theme.getCellBalanceResource());
        textDay.setBackgroundResource(0);
        textDay.setTextColor(theme.getTextColor());
        textIncome.setTextColor(theme.getColorIncome());
        textExpense.setTextColor(theme.getColorExpense());
        textBalance.setTextColor(theme.getTextColor());
    }

    /**
     * Look of a Sunday, applied after setCellNormal.
     */
    public void setCellSunday() {
        layoutCell.setBackgroundResource(theme.getCellSundayResource());
        textDay.setTextColor(theme.getCellSundayTextColor());
        textBalance.setTextColor(theme.getCellSundayTextColor());
    }

    /**
     * Marks today with the oval behind the day number, applied after setCellNormal.
     */
    public void setCellToday() {
        textDay.setBackgroundResource(theme.getCalendarFocusedDay());
    }

    /**
     * Look of a cell before the first or after the last day of the month.
     */
    public void setCellUnused() {
        layoutCell.setBackgroundResource(theme.getCellNormalResource());
        textDay.setBackgroundResource(0);
    }

    /**
     * Shows or hides the income text (View.VISIBLE or View.INVISIBLE).
     */
    public void showIncome(int visibility) {
        textIncome.setVisibility(visibility);
    }

    /**
     * Shows or hides the expense text (View.VISIBLE or View.INVISIBLE).
     */
    public void showExpense(int visibility) {
        textExpense.setVisibility(visibility);
    }

    /**
     * Writes the texts shown in the cell.
     */
    public void updateCellData(String day, String income, String expense, String balance) {
        textDay.setText(day);
        textIncome.setText(income);
        textExpense.setText(expense);
        textBalance.setText(balance);
    }

}
