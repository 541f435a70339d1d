/*
 * Lists ModelSimpleText items as single themed text rows and marks checked items with an ok image
 * at the right of the text.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelSimpleText;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Custom adapter to display and manage simple options.
 */
public class AdapterSimpleText extends ArrayAdapter<ModelSimpleText> {

    // Xml file to populate
    private static final int LAYOUT_RESOURCE = R.layout.row_simple_text;

    // Custom class
    private Context context;

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Access LayoutInflater service
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(LAYOUT_RESOURCE, null);
        }

        // Access fields on layout and set themes
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        TextView textSimple = theme.setRowText(R.id.textSimple);

        // Create model and parse them into fields
        ModelSimpleText model = getItem(position);

        // A null item leaves the recycled view unchanged.
        if (model != null) {
            textSimple.setText(model.getText());

            // Checked items get the small_ok image on the right side only.
            if (model.isChecked()) {
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_ok, 0);
            }
            else {
                // Clearing all four drawables is needed because a recycled row that last showed a
                // checked item would otherwise keep the mark.
                textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        }

        return view;
    }


    public AdapterSimpleText(Context context, List<ModelSimpleText> objects) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
    }

}
