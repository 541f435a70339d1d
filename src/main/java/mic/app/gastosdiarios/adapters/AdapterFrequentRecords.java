/*
 * Shows scheduled repeating records, each with its sign icon, an on/off badge, the title, the
 * category, the formatted amount, a frequency text and a start and next-date line. Every bind
 * reads the record's columns from the cursor through Database. The frequency and repeat count are
 * stored as integer indexes, which are turned into text through the frequent_list array and
 * through a repeat-count list built once in the constructor. The record counter is compared with
 * its repeat limit to show either the next date or "finished!".
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterFrequentRecords extends CursorAdapter {
    
    private static final int LAYOUT_RESOURCE = R.layout.row_frequent_records;
    /**
     * Index 0 means forever, 1 means "1 time", and 2 to 50 mean "n times". The stored repeat value
     * indexes straight into this list, so it must lie between 0 and 50.
     */
    private List<String> listRepetitions;
	private Database db;
	private Function func;
    private Currency currency;

	public AdapterFrequentRecords(Context context, Cursor cursor, Database db, Function func) {
		super(context, cursor);
		this.db = db;
		this.func = func;
		currency = new Currency(context);
		listRepetitions = getRepetitions();
	}

	/**
	 * The period column indexes the frequent_list array resource. The array is fetched on every
	 * call.
	 */
	private String getFrequent(int position) {
		List<String> listFrequents = func.getListFromResource(R.array.frequent_list);
		return listFrequents.get(position);
	}

	private List<String> getRepetitions() {
		// Period
		List<String> list = new ArrayList<>();
		// Built once per adapter, so a locale change shows only after a new adapter is created.
		list.add(func.getstr(R.string.forever).toLowerCase());
		list.add("1 "+func.getstr(R.string.time));
		for (int i=2;i<=50;i++) {
			list.add(String.valueOf(i)+" "+func.getstr(R.string.times));
		}
		return list;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Set theme
		Theme theme = new Theme(context,view);
		theme.setRowLayout(R.id.layoutRow);

		TextView textTitle = theme.setRowTextDiscrete(R.id.textTitle);
		ImageView imageSign = (ImageView) view.findViewById(R.id.imageSign);
		TextView textEnabled = theme.setRowText(R.id.textEnabled);
		TextView textCategory = theme.setRowText(R.id.textCategory);
		TextView textAmount = theme.setRowText(R.id.textAmount);
		TextView textPeriod = theme.setRowText(R.id.textPeriod);
		TextView textStartDate = theme.setRowTextDiscrete(R.id.textStartDate);
		TextView textDescription = theme.setRowTextDiscrete(R.id.textDescription);

		String title = db.getString(cursor, "title");
		double amount = db.getDouble(cursor, "amount");
		boolean enabled = db.getBoolean(cursor, "enabled");
		String category = db.getString(cursor, "category");
		int event_frequent = db.getInteger(cursor, "period");
		int endless_counter = db.getInteger(cursor, "repeat");
		int counter = db.getInteger(cursor, "counter");
		String description = db.getString(cursor, "detail");
		String sign = db.getString(cursor, "sign");
		String start = db.getString(cursor, "initial_date");
		String next = db.getString(cursor, "next_date");

		// For example, period 0 and repeat 3 give the first frequent_list entry followed by ", 3 "
		// and the times string.
		String repeat = getFrequent(event_frequent)+", "+listRepetitions.get(endless_counter);
		String start_date = func.getstr(R.string.add_start)+" "+func.getDateToDisplay(start);
		String next_date = func.getstr(R.string.add_next).toLowerCase()+" "+func.getDateToDisplay(next);
		String period = func.getstr(R.string.finished).toLowerCase()+"!";

		String endRepeat = start_date+", "+next_date;
		// A repeat of 0 means the record never ends, so the next date is always shown. With a
		// limit, a counter at or past it replaces the next date. For example, repeat 3 with
		// counter 3 gives the start date followed by "finished!".
		if (endless_counter > 0) {
			if (counter >= endless_counter) {
				endRepeat = start_date+", "+period;
			} else {
				endRepeat = start_date+", "+next_date;
			}
		} else {
			endRepeat = start_date+", "+next_date;
		}
		// Set record values
		if (sign.equals("+")) {
			imageSign.setImageResource(R.drawable.frequent_income);
		} else {
			imageSign.setImageResource(R.drawable.frequent_expense);
		}
		// Enabled rows get a green badge with the row text colour. Disabled rows get a dark grey
		// badge with white text.
		if (enabled) {
			textEnabled.setText(R.string.dropbox_enabled);
			textEnabled.setTextColor(theme.getRowTextColor());
			textEnabled.setBackgroundResource(R.color.green_500);
		} else {
			textEnabled.setText(R.string.dropbox_disabled);
			textEnabled.setTextColor(theme.getColor(R.color.white));
			textEnabled.setBackgroundResource(R.color.grey_800);
		}
		textTitle.setText(title);
		textCategory.setText(category);
        textPeriod.setText(repeat);
		textAmount.setText(currency.format(amount));
		textStartDate.setText(endRepeat);
		textDescription.setText(description);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    	return layoutInflater.inflate(LAYOUT_RESOURCE, null);
	}
}
