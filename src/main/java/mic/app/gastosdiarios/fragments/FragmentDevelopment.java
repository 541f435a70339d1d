/*
 * Builds the screen that links to the FAQ, collects suggestions and translation fixes by email,
 * and lists translation contributors. onAttach stores the activity, and onCreateView creates the
 * Function and CustomDialog helpers and wires three buttons to the dialog methods. Each dialog
 * method checks that the activity is not finishing before it builds anything through the shared
 * CustomDialog. The translation flow needs a call order: picking an entry in getListStrings sets
 * originalString, which sendSuggestionTranslation later compares with the edited text. Both send
 * methods hand an ACTION_SEND intent to a chooser and then dismiss their dialog.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterContribution;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentDevelopment extends Fragment {

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    /**
     * Holds the entry the user last picked from the string list. It starts empty and is shared
     * between getListStrings, which writes it, and sendSuggestionTranslation, which reads it. If
     * the user types without picking, the text is compared against "" or an earlier pick.
     */
    private String originalString = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept here because onCreateView passes it to CustomDialog, and every
        // dialog method calls isFinishing on it.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_development, container, false);

        // Precondition: container must be non-null, since its context is read directly and used to
        // build every helper below.
        this.context = container.getContext();
        this.func = new Function(context);
        // One CustomDialog serves every dialog on this screen. Each dialog method calls
        // buildDialog before its set*Dialog lookups, which take only a view id, so that order must
        // be kept.
        this.dialog = new CustomDialog(context, activity);

        Theme theme = new Theme(context, view);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);

        Button buttonFAQ = theme.setButton(R.id.buttonFAQ);
        Button buttonSuggestions = theme.setButton(R.id.buttonSuggestions);
        Button buttonTranslations = theme.setButton(R.id.buttonTranslations);

        theme.setHeaderText(R.id.textContributions);
        ListView listContributions = theme.setListView(R.id.listContributions);
        // The contributor list is filled once, from string resources, when the view is created.
        listContributions.setAdapter(new AdapterContribution(context, getListContributions()));

        buttonFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                func.openFAQ();
            }
        });

        buttonSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suggestions do not go straight to email. They first pass the confirmation in
                // dialogReadFAQ.
                dialogReadFAQ();
            }
        });

        buttonTranslations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTranslations();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics are sent on every resume, tagged with this class's simple name.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    /**
     * Creates a confirmation dialog before sending an email with suggestions.
     */
    private void dialogReadFAQ() {
        if (!activity.isFinishing()) {
            final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            textBody.setText(R.string.message_question_14);
            // OK moves on to the email dialog. Cancel opens the FAQ instead, so both buttons close
            // this dialog before acting.
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                    dialogSuggestions();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                    func.openFAQ();
                }
            });
            dialogConfirm.show();
        }
    }

    /**
     * Opens a dialog to send an email with suggestions.
     */
    private void dialogSuggestions() {
        if (!activity.isFinishing()) {
            final Dialog dialogSend = dialog.buildDialog(R.layout.dialog_send_gmail);
            dialog.setTextDialog(R.id.textGmail);
            dialog.setTextDialog(R.id.textSendTo);
            // The subject row is hidden because sendSuggestion sets the subject itself from the
            // app name and version.
            dialogSend.findViewById(R.id.layoutSubject).setVisibility(View.GONE);
            EditText editSendTo = dialog.setEditDialog(R.id.editSendTo);
            editSendTo.setText(R.string.developer_email);
            // The recipient is shown for information only and cannot be edited. sendSuggestion
            // reads the address from the resource again, not from this field.
            editSendTo.setEnabled(false);
            final EditText editBody = dialog.setEditDialog(R.id.editBody);
            final Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Send starts disabled. The watcher built from editBody and buttonSend is the only
            // shown code that can enable it as the body changes.
            buttonSend.setEnabled(false);
            editBody.addTextChangedListener(func.getWatcher(editBody, buttonSend));
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSuggestion(editBody, dialogSend);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSend.dismiss();
                }
            });
            dialogSend.show();
        }
    }

    /**
     * Opens a dialog to send an email with a translation suggestion.
     */
    private void dialogTranslations() {
        if (!activity.isFinishing()) {
            final Dialog dialogTranslate = dialog.buildDialog(R.layout.dialog_translate);
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            // This TextView works as a picker: tapping it opens the list of strings in
            // getListStrings, which fills editString.
            final TextView spinnerString = dialog.setSpinnerDialog(R.id.spinnerString);
            final EditText editString = dialog.setEditDialog(R.id.editString);
            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            spinnerString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListStrings(editString);
                }
            });
            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSuggestionTranslation(editString, dialogTranslate);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTranslate.dismiss();
                }
            });
            dialogTranslate.show();
        }
    }

    /**
     * Get a list of contributions to the translation for display on screen.
     *
     * @return a list of contributors.
     */
    private List<ModelContribution> getListContributions() {
        // The list holds nine entries in a fixed order: the collaborator entry first, then
        // translation entries 01 to 08.
        List<ModelContribution> modelsContribution = new ArrayList<>();

        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_collaborator)));
        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_translation_01)));
        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_translation_02)));
        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_translation_03)));
        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_translation_04)));
        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_translation_05)));
        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_translation_06)));
        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_translation_07)));
        modelsContribution.add(new ModelContribution(func.getstr(R.string.contact_translation_08)));

        return modelsContribution;
    }

    /**
     * Shows a list of strings for their translation.
     *
     * @param editString Object that receives the original value of the
     *                   string selected by the user.
     */
    private void getListStrings(final EditText editString) {
        final Dialog dialogList;
        if (!activity.isFinishing()) {
            dialogList = dialog.buildDialog(R.layout.dialog_listview);
            // The same list instance backs the adapter and the click handler, so the clicked
            // position indexes straight into it.
            final List<String> strings = func.getListStrings();
            ListView contactsList = (ListView) dialogList.findViewById(R.id.listView);
            contactsList.setAdapter(new ArrayAdapter<>(dialogList.getContext(),
                    android.R.layout.simple_list_item_1, strings));
            contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The pick is saved before it is shown in the edit field. This lets
                    // sendSuggestionTranslation tell whether the user changed it.
                    originalString = strings.get(position);
                    editString.setText(originalString);
                    dialogList.dismiss();
                }
            });
            dialogList.show();
        }
    }

    /**
     * Creates an email with the body of suggestions and device information
     * to be sent to the application developer.
     *
     * @param editBody Description of the suggestion.
     * @param dialog   Dialog to dismiss once the email is sent.
     */
    private void sendSuggestion(EditText editBody, Dialog dialog) {
        // The body is the user's text, a line holding one space, then the device info. For
        // example, "Hi" becomes "Hi\n \n" followed by the device info.
        String email = editBody.getText().toString() + "\n" + " \n" + func.getDeviceInfo();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String[] emailAddress = {func.getstr(R.string.developer_email)};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddress);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, email);
        // The message/rfc822 type makes the chooser offer apps that handle email messages.
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, func.getstr(R.string.app_name)));
        // The dialog closes after the chooser is launched, so the typed text is gone once the user
        // leaves for the mail app.
        dialog.dismiss();
    }

    /**
     * Creates an email with a translation suggestion to be sent to the
     * application developer, if the suggestion is not empty and differs
     * from the original string.
     *
     * @param editString String suggested for translation.
     * @param dialog     Dialog to dismiss once the email is sent.
     */
    private void sendSuggestionTranslation(EditText editString, Dialog dialog) {
        // The empty check runs first, so an empty edit never reaches the comparison with
        // originalString. In either failing case an attention message appears and the translate
        // dialog stays open.
        if (editString.getText().toString().isEmpty()) {
            // this.dialog is needed because the parameter named dialog shadows the CustomDialog
            // field.
            this.dialog.createDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else if (originalString.equals(editString.getText().toString())) {
            this.dialog.createDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
        } else {
            // For example, with originalString "Save" and edit "Guardar", the body is the language
            // string, then "'Save' ", "->" and "'Guardar'" on separate lines. An edit that still
            // reads "Save" is stopped by the check above.
            String string = func.getstr(R.string.language) + "\n'" + originalString
                    + "' \n->\n'" + editString.getText().toString() + "'";
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            String[] emailAddress = {func.getstr(R.string.developer_email)};
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddress);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, func.getAppNameAndVersion() + " translation suggestion");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, string);
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, func.getstr(R.string.app_name)));
            dialog.dismiss();
        }
    }
}
