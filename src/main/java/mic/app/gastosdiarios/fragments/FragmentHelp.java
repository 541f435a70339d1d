/*
 * Builds the themed help screen that describes each app section, hiding four of them when
 * function.isPRO() is false. It also hides two maintenance options behind repeated taps. Tap
 * counters on two description texts open a confirmation dialog from the third tap on. One dialog
 * writes the "filters_enabled" preference; the other sets "force_week_update" and starts
 * ActivityUpdateTables. The CustomDialog and preferences these dialogs use are created in
 * onCreateView, so the tap handlers only work after the view exists.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentHelp extends Fragment {

    private Context context;
    private Activity activity;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    /**
     * The tap counters are fields that are never reset. Once a counter reaches three, every later
     * tap opens its dialog again for as long as this fragment instance lives.
     */
    private int filterCount = 0;
    private int weekCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        this.context = container.getContext();
        Function function = new Function(context);
        // This local shadows the field. Both hold container.getContext(), and the code below uses
        // the local one.
        Context context = container.getContext();
        this.dialog = new CustomDialog(context, activity);
        // Both hidden dialogs write to this SharedPreferences instance.
        this.preferences = function.getSharedPreferences();

        Theme theme = new Theme(context, view);
        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setImageView(R.id.image_add_income);
        theme.setImageView(R.id.image_add_expense);
        theme.setImageView(R.id.image_transfer);
        theme.setImageView(R.id.image_movement_list);
        theme.setImageView(R.id.image_budgets);
        theme.setImageView(R.id.image_report_by_date);
        theme.setImageView(R.id.image_report_by_category);
        theme.setImageView(R.id.image_trends);
        theme.setImageView(R.id.image_agenda);
        theme.setImageView(R.id.image_accounts);
        theme.setImageView(R.id.image_frequent_records);
        theme.setImageView(R.id.image_projections);
        theme.setImageView(R.id.image_settings);
        theme.setTextView(R.id.title_add_income);
        theme.setTextView(R.id.title_add_expense);
        theme.setTextView(R.id.title_transfer);
        theme.setTextView(R.id.title_movement_list);
        theme.setTextView(R.id.title_budgets);
        theme.setTextView(R.id.title_report_by_date);
        theme.setTextView(R.id.title_report_by_category);
        theme.setTextView(R.id.title_trends);
        theme.setTextView(R.id.title_agenda);
        theme.setTextView(R.id.title_accounts);
        theme.setTextView(R.id.title_frequent_records);
        theme.setTextView(R.id.title_projections);
        theme.setTextView(R.id.title_settings);
        theme.setTextView(R.id.text_add_income);
        theme.setTextView(R.id.text_add_expense);
        theme.setTextView(R.id.text_transfer);
        final TextView textMovementList = theme.setTextView(R.id.text_movement_list);
        final TextView textBudgets = theme.setTextView(R.id.text_budgets);
        theme.setTextView(R.id.text_report_by_date);
        theme.setTextView(R.id.text_report_by_category);
        theme.setTextView(R.id.text_trends);
        theme.setTextView(R.id.text_agenda);
        theme.setTextView(R.id.text_accounts);
        theme.setTextView(R.id.text_frequent_records);
        theme.setTextView(R.id.text_projections);
        theme.setTextView(R.id.text_settings);

        // Without PRO, the budgets, trends, agenda and accounts sections are removed from the
        // layout with GONE, so they take no space.
        if (!function.isPRO()) {
            LinearLayout layoutBudgets = (LinearLayout) view.findViewById(R.id.layoutBudgets);
            LinearLayout layoutTrends = (LinearLayout) view.findViewById(R.id.layoutTrends);
            LinearLayout layoutAgenda = (LinearLayout) view.findViewById(R.id.layoutAgenda);
            LinearLayout layoutAccounts = (LinearLayout) view.findViewById(R.id.layoutAccounts);

            layoutBudgets.setVisibility(View.GONE);
            layoutTrends.setVisibility(View.GONE);
            layoutAgenda.setVisibility(View.GONE);
            layoutAccounts.setVisibility(View.GONE);
        }

        // Tapping this text three times opens the hidden filter option.
        textMovementList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, the first and second taps do nothing, the third opens dialogFilter,
                // and the fourth opens it again.
                filterCount ++;
                if (filterCount >= 3) {
                    dialogFilter();
                }
            }
        });

        // Tapping this text three times opens the hidden week update option.
        textBudgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weekCount++;
                if (weekCount >= 3) {
                    dialogWeekNumbers();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    /**
     * Enable or disable filters on the list of movements.
     */
    private void dialogFilter() {
        if (!activity.isFinishing()) {
            final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // Here both buttons write the preference: OK stores true, Cancel stores false. Neither
            // only closes the dialog.
            buttonOk.setText("Enable");
            buttonCancel.setText("Disable");
            textBody.setText("Enable or disable filters from the list of movements?");
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apply() saves the value in memory at once and writes it to disk in the
                    // background, so the dialog can close without waiting.
                    preferences.edit().putBoolean("filters_enabled", true).apply();
                    dialogConfirm.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preferences.edit().putBoolean("filters_enabled", false).apply();
                    dialogConfirm.dismiss();
                }
            });
            dialogConfirm.show();
        }
    }

    /**
     * Asks whether to force an update of the week numbers in the database.
     */
    private void dialogWeekNumbers() {
        if (!activity.isFinishing()) {
            final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            buttonOk.setText("Yes");
            buttonCancel.setText("No");
            textBody.setText("Do you want to update the number of weeks in the database?");
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved as a preference and also passed as an extra.
                    // start_activity_main is passed as false alongside it.
                    preferences.edit().putBoolean("force_week_update", true).apply();
                    Intent intent = new Intent(activity, ActivityUpdateTables.class);
                    intent.putExtra("start_activity_main", false);
                    intent.putExtra("force_week_update", true);
                    // The update activity is started from the container's context kept in
                    // onCreateView, and the dialog is dismissed afterwards.
                    context.startActivity(intent);
                    dialogConfirm.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                }
            });
            dialogConfirm.show();
        }
    }
}
