package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Custom adapter to display and manage a register movements.
 * Options: Large or Small.
 */
public class AdapterList extends CursorAdapter {

	// Xml file to populate
	private static final int LAYOUT_RESOURCE = R.layout.row_movements;
	private static final int LAYOUT_RESOURCE_SMALL = R.layout.row_movements_small;

	// Text format (small, medium)
	private static final int TEXT_SMALL = 0;
	private static final int TEXT_MEDIUM = 1;

	// Custom class
	private Database database;
	private Function func;
	private Currency currency;

	// Device
	private boolean isTablet = false;
	private int sizeText;

	// Cursor contains movement records (with the transfer field)
	private boolean isMovement;

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflate the context to display (it could be large or small)
		LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
		// Any size other than TEXT_SMALL inflates the large row layout.
		return mInflater.inflate(sizeText == TEXT_SMALL ? LAYOUT_RESOURCE_SMALL : LAYOUT_RESOURCE, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Initialize vars
		String currencyCode, dateToDisplay = "", dateValue;
		String categoryValue, signValue, detailValue;
		double amountValue;
		boolean isTransfer = false;
		int imageValue, signImage;

		// Access fields on layout and set themes
		Theme theme = new Theme(context, view);
		theme.setRowLayout(R.id.layoutRow);
		TextView textBalance = theme.setRowTextDiscrete(R.id.textBalance);
		TextView textDate = theme.setRowTextDiscrete(R.id.textDate);
		ImageView imageCategory = theme.setRowImage(R.id.imageCategory);
		TextView textCategory = theme.setRowText(R.id.textCategory);
		TextView textAmount = theme.setRowText(R.id.textAmount);
		TextView textDetail = theme.setRowTextDiscrete(R.id.textDetail);

		// Get data from the database
		String accountValue = database.getString(cursor, "account");
		dateValue = database.getString(cursor, "date");
		categoryValue = database.getString(cursor, "category");
		detailValue = database.getString(cursor, "detail");
		signValue = database.getString(cursor, "sign");
		currencyCode = database.getString(cursor, "iso_code");
		amountValue = database.getDouble(cursor, "amount");
		// Stays false for other cursors, so the icon lookup below never treats their rows as
		// transfers.
		if (isMovement) { // Only movement cursors have the transfer field
            isTransfer = database.getBoolean(cursor, "transfer");
        }

		// Use the account's iso code when the record has none
		if (currencyCode == null) {
            // Null and empty codes both fall back to the ISO code of the row's account.
            currencyCode = database.getISOCodeFromAccount(accountValue);
        }
		else if (currencyCode.isEmpty()) {
            currencyCode = database.getISOCodeFromAccount(accountValue);
        }

		// Get the large date (if necessary)
		if (sizeText == TEXT_MEDIUM) {
			// The time column is read only for medium text, where it is added to the long date.
			String timeToDatabase = database.getString(cursor, "time");
			dateToDisplay = func.getCompleteDate(dateValue) + ", " + func.getTimeToDisplay(timeToDatabase);
		}

		// Assign date depending on size text
		dateValue = sizeText == TEXT_SMALL ? func.getDateToDisplay(dateValue) : dateToDisplay;

		// Initialize currency with database code
		currency.setIsoCode(currencyCode);

		// Assign data to be displayed
		textBalance.setText(accountValue);
		textDate.setText(dateValue);
		textCategory.setText(categoryValue);
		textAmount.setText(currency.format(amountValue));
		textDetail.setText(detailValue);

		// Set sign image
		if (isTablet) {
			// Any sign other than "+" gets the expense image; the sign must not be null.
			signImage = signValue.equals("+") ? R.drawable.small_income : R.drawable.small_expense;
		}
		else {
			signImage = signValue.equals("+") ? R.drawable.xsmall_income : R.drawable.xsmall_expense;
		}
		textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, signImage, 0);

		// Set image
		imageValue = database.getCategoryIcon(categoryValue, signValue, accountValue, isTransfer);

		// If there is no icon, hide the image
		if (imageValue == 0) {
            // INVISIBLE keeps the icon's space, so rows with and without an icon share the same
            // layout.
            imageCategory.setVisibility(View.INVISIBLE);
        }
		else {
            // Set back to VISIBLE because a recycled row may have been hidden by an earlier row.
            imageCategory.setVisibility(View.VISIBLE);
            imageCategory.setImageResource(imageValue);
        }
	}

	/*
	 * Constructor.
	 */
	public AdapterList(Context context, Cursor cursor, Database database,
                       Function func, Currency currency, int textSize, boolean isMovement) {
		super(context, cursor);

		this.database = database;
		this.func = func;
		this.currency = currency;
		this.isMovement = isMovement;
		// The tablet check runs once here, not on every row.
		isTablet = func.isTablet();
		sizeText = textSize;
	}

}
