package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelReportSimple;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Custom adapter to display and manage a single reports (simple mode)
 * on all summary tabs.
 * Options: General and Detailed.
 */
public class AdapterReportsSimple extends ArrayAdapter<ModelReportSimple> {

    // Xml file to populate
    private static final int LAYOUT_RESOURCE = R.layout.row_report_simple;

    // Custom class
    private Context context;
    private Currency currency;

    // Set gravity to elements
    private int gravity;

    // Set the image at the right of the text
    private void updateDrawable(TextView textView, int imageResource) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResource, 0);
    }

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
        TextView textConcept = theme.setRowText(R.id.textConcept);
        TextView textAmount = theme.setRowText(R.id.textAmount);
        TextView textDetail = theme.setRowTextDiscrete(R.id.textDetail);

        // Initialize values
        double amountValue;
        String formatAmount, signValue, detailValue;

        // Create model and parse them into fields
        ModelReportSimple model = getItem(position);

        if (model != null) {
            // Get model values
            formatAmount = model.getIsoCode();
            amountValue = model.getAmount();
            signValue = model.getSign();
            detailValue = model.getDetail();

            // Set drawables
            if (signValue.equals("+")) updateDrawable(textAmount, R.drawable.small_income);
            else updateDrawable(textAmount, R.drawable.small_expense);

            // Assign data
            currency.setIsoCode(formatAmount);
            textConcept.setText(model.getConcept());
            // Horizontal gravity comes from the constructor and is always combined with BOTTOM.
            textConcept.setGravity(gravity | Gravity.BOTTOM);
            textAmount.setText(currency.format(amountValue));
            textDetail.setText(model.getDetail());

            // Detail must not be null; an empty detail uses GONE, so the line takes no space.
            int visible = detailValue.isEmpty() ? View.GONE : View.VISIBLE;
            textDetail.setVisibility(visible);
        }

        return view;
    }


    public AdapterReportsSimple(Context context, Currency currency,
                                List<ModelReportSimple> objects, int gravity) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
        this.currency = currency;
        this.gravity = gravity;
    }

}
