/*
 * Fills forecast rows from a list of ModelProjections, one row per item, reusing the recycled row
 * view when the list offers one. Each row shows the item's count, its date expanded through
 * Function.getCompleteDate, and its amount and running subtotal, both formatted by a Currency the
 * adapter builds for itself.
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
import mic.app.gastosdiarios.models.ModelProjections;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Custom adapter to display and manage a forecast.
 */
public class AdapterProjections extends ArrayAdapter<ModelProjections> {

    // Xml file to populate
    private static final int LAYOUT_RESOURCE = R.layout.row_projections;

    // Custom class
    private Function func;
    private Context context;
    private Currency currency;

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Access LayoutInflater service
        View view = convertView;

        // Inflate only when the list has no recycled view to hand back; a reused view keeps its
        // old texts until they are overwritten below.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(LAYOUT_RESOURCE, null);
        }

        // Access fields on layout
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        TextView textCount = theme.setRowText(R.id.textCount);
        TextView textDate = theme.setRowText(R.id.textDate);
        TextView textAmount = theme.setRowText(R.id.textAmount);
        TextView textSubtotal = theme.setRowText(R.id.textSubtotal);

        // Initialize variables
        String dateValue;
        double amountValue, subtotalValue;

        // Create model and parse them into fields
        ModelProjections model = getItem(position);

        // A null item skips binding, and the view is returned as it is.
        if (model != null) {

            dateValue = model.getDate();
            // Amount and subtotal are read from the model and passed through Double.valueOf before
            // formatting, so both texts go through the same currency formatter.
            amountValue = Double.valueOf(model.getAmount());
            subtotalValue = Double.valueOf(model.getSubtotal());

            textCount.setText(model.getCount());
            textDate.setText(func.getCompleteDate(dateValue));
            textAmount.setText(currency.format(amountValue));
            textSubtotal.setText(currency.format(subtotalValue));
        }

        return view;
    }


    public AdapterProjections(Context context, Function func, List<ModelProjections> objects) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
        this.func = func;
        // Unlike the report adapters, this one builds its own Currency from the context instead of
        // taking one from the caller.
        currency = new Currency(context);
    }

}
