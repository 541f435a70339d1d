/*
 * Lists ModelCategoryIcon items as themed rows showing the category name and its icon. Checked
 * items get a small tick drawn at the right end of the name text. Rows reuse convertView when one
 * is given.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterChosenCategories extends ArrayAdapter<ModelCategoryIcon> {
	
	private static final int LAYOUT_RESOURCE = R.layout.row_checked_categories;
	
	private Context context;
	
	public AdapterChosenCategories(Context ctx, List<ModelCategoryIcon> values) {
		super(ctx, LAYOUT_RESOURCE, values);
		 
	    this.context = ctx;
	}
		
    @NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
	    	    	
    	View rowView = convertView;
    	 
	    // A new view is inflated only when no reused row is passed in.
	    if (rowView == null) {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	rowView = inflater.inflate(LAYOUT_RESOURCE, null);
	    }     
	    
	    Theme theme = new Theme(context, rowView);
	    theme.setRowLayout(R.id.layoutRow);
	    
	    ImageView imageCategory = (ImageView) rowView.findViewById(R.id.imageCategory);	    
	    TextView cTextView = theme.setRowText(R.id.textCategory);

	    ModelCategoryIcon item = getItem(position);
	    
	    if (item != null) {

	    	cTextView.setText(item.getCategory());	    	
	    	
	    	// Both branches set the compound drawables, so a reused row loses the tick when its
	    	// new item is unchecked.
	    	if (item.isChecked())
	    		cTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_ok, 0);
	    	else
	    		cTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

	    	// The icon is set from the item on every call, replacing the icon of whatever item the
	    	// row showed before.
	    	imageCategory.setImageResource(item.getImageResource());
	    } 
	    
	    return rowView;
	}
}
