/*
 * Feeds an expandable list of trends: listHeader gives the group titles in display order, and
 * listData maps each title to its child ModelTrends rows. Group views show the title in bold.
 * Child views show the model's icon, the category name, and the formatted amount with an image
 * chosen from the sign. Both group and child lookups go through listHeader, so every header must
 * be a key of listData. The allAccounts flag only changes how the child category text is built,
 * and it is read on each child bind.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelTrends;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Custom adapter to display and manage trends by category and subcategories.
 */
public class AdapterTrends extends BaseExpandableListAdapter {

	// Xml file to populate
	private static final int LAYOUT_RESOURCE_HEADER = R.layout.row_trends_header;
	private static final int LAYOUT_RESOURCE_CHILD = R.layout.row_trends_child;

	// Custom class
	private Context context;
	private Currency currency;

	// Vars
	private List<String> listHeader;
	private HashMap<String, List<ModelTrends>> listData;

	private boolean allAccounts = false;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the group's title first and then indexes that title's list; a title missing
		// from listData makes the map return null, and this call then throws NullPointerException.
		return listData.get(listHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just the child index and repeat across groups, which matches hasStableIds
		// returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Access LayoutInflater service
		View view = convertView;

		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(LAYOUT_RESOURCE_CHILD, null);
		}

		// Access fields on layout and set themes
		Theme theme = new Theme(context, view);
		theme.setRowLayout(R.id.layoutRow);
		ImageView imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
		TextView textCategory = theme.setRowText(R.id.textCategory);
		TextView textAmount = theme.setRowText(R.id.textAmount);

		// Create model and parse them into category fields
		ModelTrends modelTrendsChild = (ModelTrends) getChild(groupPosition, childPosition);

		// Assign value to a variable
		String categoryValue = modelTrendsChild.getCategory();
		// With allAccounts set, the text becomes the category followed by a literal "()", e.g.
		// "Food" becomes "Food()"; otherwise the category is shown unchanged.
		String categoryWithAccount = allAccounts ? modelTrendsChild.getCategory() + "()" : categoryValue;

		// Assign data
		imageCategory.setImageResource(modelTrendsChild.getImageResource());
		textCategory.setText(categoryWithAccount);
		textAmount.setText(currency.format(modelTrendsChild.getAmount()));

		// "+" means income and "-" means expense; any other sign, including an empty one, falls
		// through to the result image.
		if (modelTrendsChild.getSign().equals("+")) { // Income
			textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_income, 0);
		}
		else if (modelTrendsChild.getSign().equals("-")) { // Expense
			textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_expense, 0);
		}
		else { // Result
			textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_result, 0);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same lookup as getChild, so the rule that every header must be a key of
		// listData applies here too.
		return listData.get(listHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(LAYOUT_RESOURCE_HEADER, null);
		}

		// Access fields on layout and set themes
		Theme theme = new Theme(context, view);
		theme.setRowLayout(R.id.layoutRow);
		TextView textHeader = theme.setRowText(R.id.textHeader);

		// Create model and parse them into category fields
		String headerValue = (String) getGroup(groupPosition);

		// Assign data
		textHeader.setTypeface(null, Typeface.BOLD);
		textHeader.setText(headerValue);

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false makes no child row selectable.
		return false;
	}

	/*
	 * Fill text accounts with "()" or not.
	 */
	public void setAllAccounts(boolean allAccounts) {
		// The new value applies to child views bound after this call.
		this.allAccounts = allAccounts;
	}

	/*
	 * Constructor used to set the contexts related.
	 */
	public AdapterTrends(Context context, Currency currency, List<String> listHeader,
                         HashMap<String, List<ModelTrends>> listChild) {
		this.context = context;
		this.currency = currency;
		this.listHeader = listHeader;
		this.listData = listChild;
	}

}
