/*
 * Builds the rows of the navigation drawer from a list of ModelDrawer entries. Each entry is drawn
 * as a header logo, a divider line or a menu item, inside one shared row layout. Every branch
 * shows the part it needs and hides the others, so a reused row leaves no leftovers from its last
 * use. The PRO status and the tablet-landscape flag are read once in the constructor, so the
 * adapter must be rebuilt to pick up later changes to them.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelDrawer;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterDrawer extends BaseAdapter {
    
    private static final int LAYOUT_RESOURCE = R.layout.row_drawer;
	private ArrayList<ModelDrawer> list;
    private Context context;
    /**
     * True when the app has PRO. Items flagged as PRO are hidden while this is false.
     */
    private boolean isPRO;
    /**
     * In tablet landscape the header logo is hidden.
     */
    private boolean isTabletLandscape;
    
    public AdapterDrawer(Context context, Function function, ArrayList<ModelDrawer> items) {
        this.context = context;
        list = items;
        isPRO = function.isPRO();
        isTabletLandscape = function.isTabletLandscape();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		// The position is the id, so ids are stable only while the list is not reordered.
		return i;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
        if (convertView == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (View) layoutInflater.inflate(LAYOUT_RESOURCE, null);
		}
        
        // Set theme
        Theme theme = new Theme(context,convertView);
        
		// Get items and values
		ModelDrawer item = list.get(position);
		
		// Initialize variables
		ImageView imageDrawer = theme.setImageDrawer(R.id.imageDrawer);
		View viewLine = (View) convertView.findViewById(R.id.viewLine);   
		RelativeLayout layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);
		
		// Display elements
		if (item.isHeaderImage()) {
			// Logo
			if (isTabletLandscape) {
				imageDrawer.setVisibility(View.GONE);
			} else {
				imageDrawer.setVisibility(View.VISIBLE);
			}
			// Hide
			viewLine.setVisibility(View.GONE);
			layoutItem.setVisibility(View.GONE);
		}
		if (item.isLine()) {
			// Line
			viewLine.setVisibility(View.VISIBLE);
			// Hide
			imageDrawer.setVisibility(View.GONE);
			layoutItem.setVisibility(View.GONE);
			// Draw line
			viewLine.setBackgroundColor(theme.getDrawerDividerColor());
			// Set Drawer Background
			convertView.setBackgroundResource(theme.getDrawerBackgroundResource());
		}
		if (item.isItem()) {
			// PRO feature (disabled)
			if (!isPRO && item.isPRO()) {
				layoutItem.setVisibility(View.GONE);
			} else {
				layoutItem.setVisibility(View.VISIBLE);
			}
			// Hide
			imageDrawer.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
			// Items
			ImageView imageItem = theme.setIconDrawer(R.id.imageItem);
			TextView textItem = theme.setTextDrawer(R.id.textItem);
			textItem.setText(item.getItem());
			// Set row image
			imageItem.setImageResource(item.getResource());
			// The tint defaults to white. The themes named "light_white" and "dark_white" switch
			// it to grey_900 so the icon stays visible on a light drawer. This value tints only
			// the icon, not the item text.
			int txtcolor = context.getResources().getColor(R.color.white);
			if (theme.color.equals("light_white") || theme.color.equals("dark_white")) {
				txtcolor = context.getResources().getColor(R.color.grey_900);
			}
			// The checked item marks the current screen and gets the accent background. The others
			// get the normal drawer background.
			if (item.isChecked()) {
				// Set Item Background selected
				convertView.setBackgroundResource(theme.getAccentBackgroundResource());
			} else {
				// Set Drawer Background
				convertView.setBackgroundResource(theme.getDrawerBackgroundResource());
			}
			// Change Drawable color
			theme.changeDrawableColor(imageItem,txtcolor);
		}
		
		return convertView;
	}

}
