/*
 * Shows ModelContribution items as rows with an icon, a name and a contribution text, on the
 * theme's normal cell background. The icon tint and the name use one green that is lighter on dark
 * themes. The contribution text uses the theme's row text color, and rows reuse convertView when
 * one is given.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterContribution extends ArrayAdapter<ModelContribution> {

    private static final int LAYOUT_RESOURCE = R.layout.row_contribution;

    private Context context;

    public AdapterContribution(@NonNull Context context, List<ModelContribution> values) {
        super(context, LAYOUT_RESOURCE, values);

        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View rowView = convertView;

        // Inflates only when there is no reused view to fill.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);

        LinearLayout layoutRow = (LinearLayout) rowView.findViewById(R.id.layoutRow);
        layoutRow.setBackgroundResource(theme.getCellNormalResource());

        // Dark green by default, switched to a lighter green when the theme is dark so the icon
        // and name stay readable there.
        int color = context.getResources().getColor(R.color.green_900);

        if (theme.isDark()) {
            color = context.getResources().getColor(R.color.green_500);
        }

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
        TextView textName = (TextView) rowView.findViewById(R.id.textName);
        TextView textContribution = (TextView) rowView.findViewById(R.id.textContribution);

        // The tint is applied to the ImageView before its image resource is set further down.
        theme.changeDrawableColor(imageView, color);

        textName.setTextColor(color);
        textContribution.setTextColor(theme.getRowTextColor());

        ModelContribution modelContribution = getItem(position);

        // A null item leaves the reused row's icon and texts as they were, though the colors above
        // are still applied.
        if (modelContribution != null) {
            imageView.setImageResource(modelContribution.getImageView());
            textName.setText(modelContribution.getName());
            textContribution.setText(modelContribution.getContribution());
        }

        return rowView;
    }
}
