/*
 * Renders one row per ModelReportDouble as a three-line summary: income, expense and their
 * difference, each formatted by the Currency the caller supplies. The first two lines carry fixed
 * labels from string resources and income or expense images at the right of the amount. The third
 * line has a blank label, so its amount stands as the net result under the other two.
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
import mic.app.gastosdiarios.models.ModelReportDouble;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Custom adapter to display and manage a global reports (double mode)
 * on all summary tabs.
 */
public class AdapterReportsDouble extends ArrayAdapter<ModelReportDouble> {

    // Xml file to populate
    private static final int LAYOUT_RESOURCE = R.layout.row_report_double;

    // Custom class
    private final Context context;
    private Currency currency;

    // Set the image at the right of the text
    private void updateDrawable(TextView textView, int imageResource) {
        // Passing 0 for the left, top and bottom positions clears those sides, so only the right
        // image remains.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageResource, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Access LayoutInflater service
        View view = convertView;

        // Reuse the recycled row when there is one; for a non-null item every field below is
        // rewritten on each bind, so nothing from the previous item stays visible.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(LAYOUT_RESOURCE, null);
        }

        // Access fields on layout and set themes
        Theme theme = new Theme(context, view);
        theme.setRowLayout(R.id.layoutRow);
        TextView textTitle = theme.setRowText(R.id.textTitle);
        TextView textConcept1 = theme.setRowText(R.id.textConcept1);
        TextView textConcept2 = theme.setRowText(R.id.textConcept2);
        TextView textConcept3 = theme.setRowText(R.id.textConcept3);
        TextView textAmount1 = theme.setRowText(R.id.textAmount1);
        TextView textAmount2 = theme.setRowText(R.id.textAmount2);
        TextView textAmount3 = theme.setRowText(R.id.textAmount3);

        // Initialize values
        double incomeValue, expenseValue, result;

        // Create model and parse them into fields
        ModelReportDouble model = getItem(position);

        if (model != null) {
            // Get model values
            incomeValue = model.getIncome();
            expenseValue = model.getExpense();
            // The net result is income minus expense, e.g. 1200 - 450 = 750, and a larger expense
            // gives a negative value such as 300 - 500 = -200.
            result = incomeValue - expenseValue;

            // Set drawables
            updateDrawable(textAmount1, R.drawable.small_income);
            updateDrawable(textAmount2, R.drawable.small_expense);

            // Assign data
            textTitle.setText(model.getTitle());

            textConcept1.setText(R.string.add_income);
            textConcept2.setText(R.string.add_expense);
            // The third label is cleared so the result amount appears without a caption.
            textConcept3.setText("");

            textAmount1.setText(currency.format(incomeValue));
            textAmount2.setText(currency.format(expenseValue));
            textAmount3.setText(currency.format(result));
        }

        return view;
    }


    public AdapterReportsDouble(Context context, Currency currency, List<ModelReportDouble> objects) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
        this.currency = currency;
    }

}
