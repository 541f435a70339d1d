/*
 * Intro page where the user picks the app currency: a styled spinner text opens a dialog listing
 * currencies, and the chosen ISO code is written to every account and stored as the current code.
 * onAttach stores the activity and context, then onCreateView creates the database, fills the
 * currency table when it is empty and applies the stored code, or "USD" when none is stored, so
 * the page starts with a currency already set.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentIntro01 extends Fragment {

    private Context context;
    private Activity activity;
    private TextView spinnerCurrency;
    private Database database;

    /**
     * Builds the list from the database, passing the stored ISO code, and applies the tapped row's
     * code through setCurrency; onCreateView must have created the database first.
     */
    private void getListCurrencies() {
        CustomDialog dialog = new CustomDialog(context, activity);
        final List<ModelCurrency> itemList = database.getListRowCurrencies(database.getISOCode());

        if (!activity.isFinishing()) {

            final Dialog alertDialog = dialog.buildDialog(R.layout.dialog_listview);
            final ListView listView = (ListView) dialog.setListViewDialog(R.id.listView);
            AdapterCurrencies adapterCurrencies = new AdapterCurrencies(
                    context,
                    itemList);
            listView.setAdapter(adapterCurrencies);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelCurrency item = itemList.get(position);
                    String currency = item.getIsoCode();

                    setCurrency(currency);

                    alertDialog.dismiss();
                }
            });

            alertDialog.show();

        }
    }


    /**
     * Applies the code everywhere it is kept: all accounts, the stored current code and the
     * spinner text. Both database and spinnerCurrency must be set before this runs.
     */
    private void setCurrency(String currency) {

        // Actualiza todas las cuentas existentes colocando el código ISO de la moneda seleccionada.
        database.updateCurrencyAccounts(currency);

        // Definir moneda seleccionada con código 3 caracteres ISO.
        database.unSelectAllCurrencies();
        // The currency flags are cleared above before the new code is stored.
        database.setISOCode(currency);

        // Muestra la moneda seleccionada.
        spinnerCurrency.setText(currency);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Kept for the database, theme and dialogs, which are created later in onCreateView or on
        // click.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_intro_01, container, false);

        // Loads the custom font from the app's assets for the three texts and the spinner.
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Cenolstn.ttf");

        TextView text1 = (TextView) rootView.findViewById(R.id.text1);
        TextView text2 = (TextView) rootView.findViewById(R.id.text2);
        TextView text3 = (TextView) rootView.findViewById(R.id.text3);

        text1.setTypeface(typeFace);
        text2.setTypeface(typeFace);
        text3.setTypeface(typeFace);

        Theme theme = new Theme(context, rootView);
        spinnerCurrency = theme.setSpinner(R.id.spinnerCurrency);
        spinnerCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListCurrencies();
            }
        });
        spinnerCurrency.setTypeface(typeFace);

        // Created after the spinner and before setCurrency below, which uses both.
        database = new Database(context);

        // Fills the currency table on first run so the selection dialog has rows.
        if (database.isEmpty("table_currencies")) {
            database.createCurrencies();
        }

        // Se inicializa actualizando todas las cuentas existentes colocando el código ISO
        // de la moneda por defecto, o de la ya elegida cuando la página se vuelve a crear.
        String isoCode = database.getISOCode();
        // An empty stored code means none has been chosen yet, so USD is applied and written to
        // all accounts.
        setCurrency(isoCode.isEmpty() ? "USD" : isoCode);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
