/*
 * Lists ModelCurrency items as themed rows showing the ISO code and symbol. Each row has a
 * checkbox image that is on when the model is selected and tinted to the theme's row text color.
 * Rows reuse convertView when one is given.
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
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterCurrencies extends ArrayAdapter<ModelCurrency> {

    private static final int LAYOUT_RESOURCE = R.layout.row_currency;

    private Context context;

    public AdapterCurrencies(Context context, List<ModelCurrency> values) {
        super(context, LAYOUT_RESOURCE, values);

        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View rowView = convertView;

        // A new row is inflated only when no reused view is passed in.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);
        theme.setRowLayout(R.id.layoutRow);

        TextView textIsoCode = theme.setRowText(R.id.textIsoCode);
        TextView textSymbol = theme.setRowText(R.id.textSymbol);
        ImageView imageSelected = (ImageView) rowView.findViewById(R.id.imageSelected);

        ModelCurrency modelCurrency = getItem(position);

        if (modelCurrency != null) {
            textIsoCode.setText(modelCurrency.getIsoCode());
            textSymbol.setText(modelCurrency.getSymbol());
            // Picks check_on or check_off from the item's selected flag, so a reused row always
            // shows this item's state.
            imageSelected.setImageResource(modelCurrency.isSelected() ? R.drawable.check_on : R.drawable.check_off);

            // Tinted after the image is set, so both checkbox states match the theme's row text
            // color.
            theme.changeDrawableColor(imageSelected, theme.getRowTextColor());
        }

        return rowView;
    }
}
