/*
 * Shows a cursor of currencies as rows with the ISO code, the symbol and a check mark for the
 * selected one. CursorAdapter calls newView only when there is no row to reuse, and calls bindView
 * for every row shown. Column values are read through the shared Database helper by column name,
 * so the cursor must hold iso_code, symbol and selected.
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

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Custom adapter with CursorAdapter for currencies
 */
public class AdapterCurrenciesCursor extends CursorAdapter {
    
    private static final int LAYOUT_RESOURCE = R.layout.row_currency;
	/**
	 * Used only to read typed values from the current cursor row.
	 */
	private Database db;

	public AdapterCurrenciesCursor(Context context, Cursor cursor, Database db) {
		super(context, cursor);
		this.db = db;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Set theme
		Theme theme = new Theme(context,view);
		theme.setRowLayout(R.id.layoutRow);
		
		TextView textIsoCode = theme.setRowText(R.id.textIsoCode);
		TextView textSymbol = theme.setRowText(R.id.textSymbol);
		ImageView imageSelected = (ImageView) view.findViewById(R.id.imageSelected);   
		
		String iso_code = db.getString(cursor, "iso_code");
		String symbol = db.getString(cursor, "symbol");
		// The selected column decides which of the two check images is drawn. Both cases set an
		// image because a reused row may still show the previous currency's state.
		boolean checked = db.getBoolean(cursor, "selected");
		
		textIsoCode.setText(iso_code);
		textSymbol.setText(symbol);
		
		if (checked) {
			imageSelected.setImageResource(R.drawable.check_on);
		} else {
			imageSelected.setImageResource(R.drawable.check_off);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    	// The view is inflated without a parent. bindView fills it right after this.
    	return layoutInflater.inflate(LAYOUT_RESOURCE, null);
	}
}
