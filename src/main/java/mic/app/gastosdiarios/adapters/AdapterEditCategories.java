/*
 * Lists categories from a cursor with the category icon, the name and a check mark, for screens
 * that edit or pick categories. Each row's icon is looked up through IconFactory from the icon
 * name stored in the row. When setAllAccounts(true) has been called, each name is followed by its
 * account in brackets, e.g. "Food - (Cash)".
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
import mic.app.gastosdiarios.utils.IconFactory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Custom adapter with CursorAdapter for edit categories
 */
public class AdapterEditCategories extends CursorAdapter {

    private static final int LAYOUT_RESOURCE = R.layout.row_item_category;
    private IconFactory iconFactory;
	private Database db;
	/**
	 * Set by setAllAccounts. Read on every bind, so a change shows only on rows bound after it,
	 * for example after notifyDataSetChanged.
	 */
	private boolean allAc = false;

	public AdapterEditCategories(Context context, Cursor cursor, Database db, IconFactory iconFactory) {
		super(context, cursor);
		this.db = db;
		this.iconFactory = iconFactory;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Set theme
		Theme theme = new Theme(context,view);
		theme.setRowRelativeLayout(R.id.relativeLayout);
		
		ImageView imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
		TextView textCategory = theme.setRowText(R.id.textCategory);
		ImageView imageSelected = (ImageView) view.findViewById(R.id.imageSelected);   
		
		String category = db.getString(cursor, "category");
		String icon = db.getString(cursor, "icon");
		String account = db.getString(cursor, "account");
		boolean checked = db.getBoolean(cursor, "selected");
		
		// The stored icon value is a name, and IconFactory maps it to a drawable resource id.
		imageCategory.setImageResource(iconFactory.getCategoryResource(icon));
		
		// Both states set an image so that a reused row does not keep another category's mark.
		if (checked) {
			imageSelected.setImageResource(R.drawable.small_ok);
		} else {
			imageSelected.setImageResource(R.drawable.small_empty);
		}
		
		if (allAc) {
			textCategory.setText(category+" - ("+account+")");
		} else {
			textCategory.setText(category);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    	return layoutInflater.inflate(LAYOUT_RESOURCE, null);
	}
	
	public void setAllAccounts(boolean b) {
		allAc = b;
	}
}
