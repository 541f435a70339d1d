/*
 * Builds one row per ModelReportCategory showing the category icon, its title, the formatted
 * amount with an income or expense sign image, and a ViewMeasurer bar drawn from the amount
 * against the report total. The icon comes from Database.getCategoryIcon, but transfer rows show
 * the transfer icon instead. The sign image size follows the tablet flag passed to the
 * constructor. A new bar is created on every bind and swapped into the row's frame layout.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ViewMeasurer;
import mic.app.gastosdiarios.models.ModelReportCategory;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Custom adapter to view reports by category.
 */
public class AdapterReportsByCategory extends ArrayAdapter<ModelReportCategory> {

    // Xml file to populate
    private static final int LAYOUT_RESOURCE = R.layout.row_report_category;

    // Custom class
    private Context context;
    private Currency currency;
    private Database database;

    // Screen size
    private boolean isTablet = false;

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
        ImageView imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
        TextView textCategory = theme.setRowText(R.id.textCategory);
        TextView textAmount = theme.setRowText(R.id.textAmount);
        FrameLayout frameLayout = theme.setRowFrameLayout(R.id.frameLayout);

        // Initialize values
        int categoryImage, signImage;
        double amountValue;

        // Set properties
        ViewMeasurer measurer = new ViewMeasurer(context, null);
        ModelReportCategory model = getItem(position);

        if (model != null) {

            // Get text values
            String accountValue = model.getAccount();
            String categoryValue = model.getCategory();
            String signValue = model.getSign();
            amountValue = model.getAmount();
            double totalValue = model.getTotal();

            // Get image values
            int imageValue = database.getCategoryIcon(categoryValue, signValue, accountValue, false);
            // The icon lookup above passes false for the transfer flag, and transfer rows then
            // replace its result with cat_transfer, so the lookup only decides the icon for other
            // rows.
            categoryImage = model.isTransfer() ? R.drawable.cat_transfer : imageValue;

            // Get sign value
            if (isTablet) {
                // Tablets get the small sign images and phones the extra-small ones; any sign
                // other than "+" is shown as an expense.
                signImage = signValue.equals("+") ? R.drawable.small_income : R.drawable.small_expense;
            }
            else {
                signImage = signValue.equals("+") ? R.drawable.xsmall_income : R.drawable.xsmall_expense;
            }

            // Set field values
            imageCategory.setImageResource(categoryImage);
            textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, signImage, 0);

            textCategory.setText(model.getTitle());
            textAmount.setText(currency.format(amountValue));

            // The measurer is given the row amount together with the report total, e.g. an amount
            // of 250 within a total of 1000.
            measurer.setMeasurer(amountValue, totalValue);
            // A recycled row still holds the measurer added on its previous bind; removing every
            // ViewMeasurer child first keeps a single bar in the frame.
            Function.removeViews(frameLayout, ViewMeasurer.class);
            frameLayout.addView(measurer);
        }

        return view;
    }


    public AdapterReportsByCategory(Context context, Database database, Currency currency,
                                    boolean tablet, List<ModelReportCategory> objects) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
        this.currency = currency;
        this.database = database;

        isTablet = tablet;
    }

}
