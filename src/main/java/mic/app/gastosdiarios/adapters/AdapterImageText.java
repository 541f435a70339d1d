/*
 * Shows rows with an icon and a text label from ModelImageText items, with an optional check mark
 * on the right. The label is the item's text, or a string resource when that text is null. The
 * icon can also be tinted with the theme's row text colour. The tablet flag picks a bigger check
 * drawable.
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
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterImageText extends ArrayAdapter<ModelImageText> {
    
    private static final int LAYOUT_RESOURCE = R.layout.row_image_text;
    private Context context;
	/**
	 * When true, each icon is tinted with the row text colour so plain icons match the theme.
	 */
	private boolean changeDrawableColor = false;
    private boolean isTablet = false;

	public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> items, boolean changeColor) {
		super(context, LAYOUT_RESOURCE, items);
		this.context = context;
		this.changeDrawableColor = changeColor;
        this.isTablet = isTablet;
	}

	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		// Inflate the layout
        if (convertView == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (View) layoutInflater.inflate(LAYOUT_RESOURCE, null);
		}
        
        // Set theme
        Theme theme = new Theme(context,convertView);
        theme.setRowRelativeLayout(R.id.relativeLayout);
		
		// Initialize variables
		ImageView imageSimple = (ImageView) convertView.findViewById(R.id.imageSimple);
		TextView textSimple = theme.setRowText(R.id.textSimple);
		
		// Set data
		ModelImageText item = getItem(position);
		if (item != null) {
			String text = item.getText();
			// A null text falls back to the string resource id from getString. An empty string is
			// still shown as it is.
			textSimple.setText(text == null? context.getResources().getString(item.getString()):text);
			imageSimple.setImageResource(item.getResource());
			if (changeDrawableColor) {
				theme.changeDrawableColor(imageSimple, theme.getRowTextColor());
			}
			
			// Draw checked status
			if (item.isChecked()) {
                // The check is a right-side compound drawable on the label, medium on tablets and
                // small otherwise. The else branch clears it because reused rows may still carry a
                // check from another item.
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0,0,isTablet? R.drawable.ok_medium:R.drawable.small_ok,0);
			} else {
				textSimple.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
		}
		
		return convertView;		
	}
}
