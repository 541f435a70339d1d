/*
 * Shows ModelCategories as selectable rows. Each row has the category name, its icon and a tick
 * image that follows the model's selected flag, with a larger tick on tablets. A reused
 * convertView is used when one is given, and theme styling is applied again to the row layout and
 * text on each call.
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
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterCategoriesSelection extends ArrayAdapter<ModelCategories> {

    private static final int LAYOUT_RESOURCE = R.layout.row_item_category;

    private Context context;
    /**
     * Supplied by the caller, and used only to choose the larger tick drawable for selected rows.
     */
    private boolean isTablet = false;

    public AdapterCategoriesSelection(Context context, boolean isTablet, List<ModelCategories> values) {
        super(context, LAYOUT_RESOURCE, values);

        this.context = context;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View rowView = convertView;

        // A new row is inflated only when the list offers no reused view.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);
        theme.setRowRelativeLayout(R.id.relativeLayout);

        ImageView imageCategory = (ImageView) rowView.findViewById(R.id.imageCategory);
        TextView textCategory = theme.setRowText(R.id.textCategory);
        ImageView imageSelected = (ImageView) rowView.findViewById(R.id.imageSelected);

        ModelCategories modelCategories = getItem(position);

        // A null item leaves a reused row showing its earlier content.
        if (modelCategories != null) {
            textCategory.setText(modelCategories.getCategory());
            imageCategory.setImageResource(modelCategories.getResource());

            // Both branches set the image, so a reused row never keeps a tick that belongs to
            // another category.
            if (modelCategories.isSelected()) {
                imageSelected.setImageResource(isTablet ? R.drawable.ok_medium : R.drawable.small_ok);
            } else {
                imageSelected.setImageResource(R.drawable.small_empty);
            }
        }

        return rowView;
    }
}
