/*
 * Shows a settings list in which each ModelSettings item is either a section header or an option
 * row, both drawn from the same row layout. A header shows only the themed header text, with the
 * theme's background resource behind it. An option hides the header and shows its icon, tinted to
 * the row text color, together with its title and an explanation in the discrete row color.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelSettings;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Custom adapter to display and manage settings options.
 * This adapter can display headers.
 */
public class AdapterSettings extends ArrayAdapter<ModelSettings> {

    // Xml file to populate
    private static final int LAYOUT_RESOURCE = R.layout.row_settings;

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
        RelativeLayout layoutSettings = (RelativeLayout) view.findViewById(R.id.layoutSettings);
        ImageView imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
        TextView textHeader = theme.setTitleDialog(R.id.textHeader);
        TextView textTitle = theme.setRowText(R.id.textTitle);
        TextView textExplanation = theme.setRowText(R.id.textExplanation);

        // Create model and parse them into fields
        ModelSettings model = getItem(position);

        if (model != null) {
            // Both branches set the visibility of the header and of the option block explicitly,
            // because a recycled view may last have shown the other kind of item.
            if (model.isHeader()) {
                layoutSettings.setVisibility(View.GONE);

                textHeader.setVisibility(View.VISIBLE);
                textHeader.setText(model.getTitle());
                textHeader.setBackgroundResource(theme.getBackgroundResource());
            }
            else {
                textHeader.setVisibility(View.GONE);

                layoutSettings.setVisibility(View.VISIBLE);

                imageIcon.setImageResource(model.getIcon());
                // The icon tint is applied again on every bind, so it always takes the theme's
                // current row text color.
                theme.changeDrawableColor(imageIcon, theme.getRowTextColor());

                textTitle.setText(model.getTitle());
                textExplanation.setText(model.getExplanation());
                // The explanation is first set up as regular row text and is then recolored here
                // with the theme's discrete row color.
                textExplanation.setTextColor(theme.getRowTextDiscreteColor());
            }
        }

        return view;
    }


    public AdapterSettings(Context context, List<ModelSettings> objects) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
    }

}
