/*
 * Shows ModelAccounts as selectable rows. Each row has the account name, its icon and a tick image
 * that follows the model's selected flag, with a larger tick on tablets. A reused convertView is
 * used when one is given, and theme styling is applied again on every call.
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
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterAccountsSelection extends ArrayAdapter<ModelAccounts> {

    private static final int LAYOUT_RESOURCE = R.layout.row_item_account;

    private Context context;
    /**
     * Chosen by the caller, and used only to pick the larger tick drawable for selected rows.
     */
    private boolean isTablet = false;

    public AdapterAccountsSelection(Context context, boolean isTablet, List<ModelAccounts> values) {
        super(context, LAYOUT_RESOURCE, values);

        this.context = context;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View rowView = convertView;

        // Inflates only when the list offers no reused row, which keeps scrolling from creating a
        // view per item.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);
        theme.setRowRelativeLayout(R.id.relativeLayout);

        ImageView imageAccount = (ImageView) rowView.findViewById(R.id.imageAccount);
        TextView textViewFocus = theme.setRowText(R.id.textAccount);
        ImageView imageSelected = (ImageView) rowView.findViewById(R.id.imageSelected);

        ModelAccounts modelAccounts = getItem(position);

        // A null item leaves whatever a reused row already showed.
        if (modelAccounts != null) {
            textViewFocus.setText(modelAccounts.getAccount());
            imageAccount.setImageResource(modelAccounts.getResource());

            // Both branches set an image, so a reused row never keeps a tick from a different
            // account.
            if (modelAccounts.isSelected()) {
                imageSelected.setImageResource(isTablet ? R.drawable.ok_medium : R.drawable.small_ok);
            } else {
                imageSelected.setImageResource(R.drawable.small_empty);
            }
        }

        return rowView;
    }
}
