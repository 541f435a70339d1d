/*
 * Builds the app's settings screen as a list of section headers and option rows, and turns a tap
 * on a row into either a new activity or a dialog that reads and writes SharedPreferences.
 * onCreateView fills listModelSettings in a fixed order, and select maps the tapped position back
 * to an option through the integer constants, so the two must be kept in step. Each dialog method
 * first calls buildDialog on the shared CustomDialog and then its set...Dialog helpers to fetch
 * and style the views of that dialog. Theme and floating-button changes are pushed back to the
 * host activity through the two callback interfaces it must implement. The notification time and
 * the chosen translation string live in fields so that the dialog listeners can share and change
 * them.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityCurrencyFormat;
import mic.app.gastosdiarios.activities.ActivityDatabase;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.activities.ActivityHelp;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterContribution;
import mic.app.gastosdiarios.adapters.AdapterSettings;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.dropbox.ActivityLogin;
import mic.app.gastosdiarios.models.ModelContribution;
import mic.app.gastosdiarios.models.ModelSettings;
import mic.app.gastosdiarios.utils.AlarmNotification;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * A settings fragment that keeps no data of its own beyond the row list and dialog state; every
 * choice the user makes is written to SharedPreferences, most of them the moment a control
 * changes.
 */
public class FragmentSettings extends Fragment {

    /**
     * Filled in onAttach from the host activity; setTheme calls it before restyling this
     * fragment's own views, so the host is repainted first.
     */
    public InterfaceUpdateTheme commanderTheme;

    /**
     * Receives a theme key in the form written by the colour dialog, for example "light_black" or
     * "dark_blue".
     */
    public interface InterfaceUpdateTheme {
        void updateTheme(String themecolor);
    }

    /**
     * Filled in onAttach; called only from the close button of the floating-button dialog, after
     * the new mode has already been saved.
     */
    public InterfaceSetFloatingButton commanderFloatingButton;

    /**
     * Takes no arguments, so the host must read the "floating_button" preference itself to learn
     * which mode was chosen.
     */
    public interface InterfaceSetFloatingButton {
        void setFloatingButton();
    }

    /**
     * Each constant is an index into listModelSettings and must equal the position at which
     * onCreateView adds that row, header rows included: the header takes 0, so the categories row
     * is 1. Adding, removing or reordering any row in onCreateView shifts every later index, and
     * taps would then open the wrong option.
     */
    private static final int HEADER_BASIC_SETTINGS = 0;
    private static final int OPTION_CATEGORIES = 1;
    private static final int OPTION_CURRENCIES = 2;
    private static final int OPTION_DATE_TIME = 3;
    private static final int OPTION_TRANSFERS = 4;

    /**
     * Header positions 0, 5, 8 and 13 have no case in select, so a tap on a header falls to the
     * default branch and does nothing.
     */
    private static final int HEADER_APPEARANCE = 5;
    private static final int OPTION_THEMES = 6;
    private static final int OPTION_FLOATING_BUTTON = 7;

    private static final int HEADER_SYSTEM = 8;
    private static final int OPTION_DATABASE = 9;
    private static final int OPTION_PASSWORD = 10;
    private static final int OPTION_DROPBOX = 11;
    private static final int OPTION_NOTIFICATIONS = 12;

    private static final int HEADER_OTHERS = 13;
    private static final int OPTION_DEVELOPMENT = 14;
    private static final int OPTION_ABOUT_PRO = 15;
    private static final int OPTION_RATE_APP = 16;
    private static final int OPTION_ABOUT = 17;
    private static final int OPTION_HELP = 18;

    /**
     * Preference key removed when the dropbox option is turned off; only its removal happens in
     * this class, and its text differs from the constant's name.
     */
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    /**
     * Kept as fields instead of locals because the anonymous listeners in optionNotifications
     * reassign them, which Java does not allow for captured local variables. They are reloaded
     * from preferences every time that dialog opens, so unsaved edits from an earlier opening are
     * discarded.
     */
    private int notificationHours, notificationMinutes;
    private boolean isNotificationEnabled;
    /**
     * Values stored under the "floating_button" key; optionFloatingButton reads 1 when the key is
     * missing.
     */
    private static final int FLOATING_BUTTON_HIDE = 0;
    private static final int FLOATING_BUTTON_SIMPLE = 1;
    private static final int FLOATING_BUTTON_MENU = 2;

    /**
     * Set in onAttach from getActivity(); the dialog methods check isFinishing on it before
     * building anything.
     */
    private Activity activity;
    /**
     * Taken from the container view in onCreateView rather than from onAttach's parameter.
     */
    private Context context;
    private CustomDialog dialog;
    private Function func;
    private Theme appTheme;
    private ListView listSettings;
    private AdapterSettings adapter;
    private SharedPreferences preferences;
    /**
     * Shared with AdapterSettings, which receives this same list object; it is cleared and
     * refilled on every onCreateView.
     */
    private List<ModelSettings> listModelSettings = new ArrayList<>();
    /**
     * Created in onResume, not in onCreateView, so setTheme relies on the fragment having been
     * resumed before a theme swatch can be tapped.
     */
    private SetAnalytics analytics;
    /**
     * The sixteen swatches are fields because optionChangeColors looks them up and getTheme then
     * marks the current theme on them; they are replaced each time the colour dialog opens.
     */
    private ImageButton buttonLightBlack, buttonLightBlue, buttonLightGreen;
    private ImageButton buttonLightPink, buttonLightPurple, buttonLightRed;
    private ImageButton buttonLightWhite, buttonLightYellow, buttonDarkBlack;
    private ImageButton buttonDarkBlue, buttonDarkGreen, buttonDarkPink;
    private ImageButton buttonDarkPurple, buttonDarkRed, buttonDarkWhite, buttonDarkYellow;
    /**
     * Set by getListStrings when the user picks a string, then compared with and quoted by
     * sendSuggestionTranslation; as a field it keeps the last pick across openings of the
     * translation dialog.
     */
    private String originalString;

    /**
     * Both casts sit in one try, so if the host implements either interface alone the fragment
     * still fails here, with a ClassCastException whose message is the host's toString, instead of
     * failing later on the first theme or button change.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        try {
            commanderTheme = (InterfaceUpdateTheme) activity;
            commanderFloatingButton = (InterfaceSetFloatingButton) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    /**
     * Inflates the settings layout, wires the helpers that later dialogs use, applies the current
     * theme, and fills the option list in the order that the position constants expect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment object alive across configuration changes, so fields such as
        // listModelSettings survive while the views are inflated again.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        context = container.getContext();
        // func is a static on ActivityMain, so it must already be set before this view is built;
        // the preferences used throughout this class come from it.
        func = ActivityMain.func;
        // A single CustomDialog serves every dialog in this fragment, and every dialog method
        // reuses it.
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();
        appTheme.setLayoutMain(R.id.layoutMain);

        // Needed because the retained instance runs onCreateView again after a rotation; without
        // the clear the 19 rows would be appended a second time, giving 38 rows.
        listModelSettings.clear();
        // Order here defines the positions: header 0, four basic options 1 to 4, header 5,
        // appearance 6 and 7, header 8, system options 9 to 12, header 13, others 14 to 18.
        addHeader(R.string.settings_header_01);
        addSetting(R.drawable.settings_flat_categories, R.string.title_categories, R.string.settings_categories);
        addSetting(R.drawable.settings_flat_currencies, R.string.dialog_currency_format, R.string.settings_currencies);
        addSetting(R.drawable.settings_flat_date_time, R.string.dialog_date_format, R.string.settings_date_time);
        addSetting(R.drawable.settings_flat_transfers, R.string.dialog_transfers, R.string.settings_transfers);

        addHeader(R.string.settings_header_02);
        addSetting(R.drawable.settings_flat_themes, R.string.dialog_change_colors, R.string.settings_themes);
        addSetting(R.drawable.settings_flat_floating_button, R.string.dialog_floating_button, R.string.settings_floating_button);

        addHeader(R.string.settings_header_03);
        addSetting(R.drawable.settings_flat_database, R.string.dialog_database, R.string.settings_database);
        addSetting(R.drawable.settings_flat_password, R.string.dialog_password, R.string.settings_password);
        addSetting(R.drawable.settings_flat_dropbox, R.string.dialog_dropbox, R.string.settings_dropbox);
        addSetting(R.drawable.settings_flat_notifications, R.string.dialog_notifications, R.string.settings_notifications);

        addHeader(R.string.settings_header_04);
        addSetting(R.drawable.settings_flat_development, R.string.title_contact, R.string.settings_development);
        addSetting(R.drawable.settings_flat_pro_license, R.string.title_about_pro, R.string.settings_pro_licence);
        addSetting(R.drawable.settings_flat_rate, R.string.dialog_rate, R.string.settings_rate);
        addSetting(R.drawable.settings_flat_about, R.string.dialog_about, R.string.settings_about);
        addSetting(R.drawable.settings_flat_help, R.string.title_help, R.string.settings_help);

        // A new adapter is made on each view creation, and setTheme later calls
        // notifyDataSetChanged on it to redraw the rows in the new colours.
        adapter = new AdapterSettings(context, listModelSettings);
        // Theme returns the styled ListView, so the list is always reached through appTheme rather
        // than by a direct lookup.
        listSettings = appTheme.setListView(R.id.listSettings);
        listSettings.setAdapter(adapter);
        listSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The raw list position, header rows included, is what select switches on.
                select(position);
            }
        });
        return view;
    }

    /**
     * Rebuilt on every resume and tagged with this class's simple name, which also makes sure the
     * field exists before any theme change can use it.
     */
    @Override
    public void onResume() {
        super.onResume();
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    /**
     * Header rows get no description (0) and a final flag of true; option rows pass false, which
     * is how the two kinds of ModelSettings differ.
     */
    private void addHeader(int string) {
        listModelSettings.add(new ModelSettings(HEADER_BASIC_SETTINGS, string, 0, true));
    }

    /**
     * The three resource ids are the row's icon, its title and its description text, in that
     * order.
     */
    private void addSetting(int image, int title, int description) {
        listModelSettings.add(new ModelSettings(image, title, description, false));
    }

    /**
     * Dispatches a list tap to its option; only the dropbox row is gated, by func.isPRO, and shows
     * the license dialog instead when that check fails.
     */
    private void select(int position) {
        switch (position) {
            case OPTION_CATEGORIES:
                optionEditCategories();
                break;
            case OPTION_CURRENCIES:
                optionCurrencyFormat();
                break;
            case OPTION_DATE_TIME:
                optionDateFormat();
                break;
            case OPTION_TRANSFERS:
                optionTransfers();
                break;
            case OPTION_THEMES:
                optionChangeColors();
                break;
            case OPTION_FLOATING_BUTTON:
                optionFloatingButton();
                break;
            case OPTION_DATABASE:
                optionDatabase();
                break;
            case OPTION_PASSWORD:
                optionPassword();
                break;
            case OPTION_DROPBOX:
                if (func.isPRO()) {
                    optionDropbox();
                } else {
                    dialog.dialogLicenseRequired();
                }
                break;
            case OPTION_NOTIFICATIONS:
                optionNotifications();
                break;
            case OPTION_DEVELOPMENT:
                optionDevelopment();
                break;
            case OPTION_ABOUT_PRO:
                optionAboutPRO();
                break;
            case OPTION_RATE_APP:
                optionRateApp();
                break;
            case OPTION_ABOUT:
                dialog.dialogAbout();
                break;
            case OPTION_HELP:
                optionHelp();
                break;
            default:
                //DO NOTHING
                break;
        }
    }

    /**
     * apply updates the in-memory preferences at once, so the activity started on the next line
     * already reads false under "hide_tab_layout".
     */
    private void optionEditCategories() {
        preferences.edit().putBoolean("hide_tab_layout", false).apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        // Called right after startActivity so that the slide-in animation replaces the default
        // transition; the same pair is used for every activity opened from here.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void optionCurrencyFormat() {
        startActivity(new Intent(activity, ActivityCurrencyFormat.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Shows three radio groups for date format, time format and first day of the week, preloaded
     * from preferences and saved one by one as they change; Close only dismisses.
     */
    private void optionDateFormat() {
        if (!activity.isFinishing()) {
            // Missing keys fall back to "dd/mm/yyyy", "12:00 pm" and "sunday", so a fresh install
            // shows the first button of each group checked.
            String localeDateFormat = preferences.getString("date_format", "dd/mm/yyyy");
            String localeTimeFormat = preferences.getString("time_format", "12:00 pm");
            String localeWeekStartDay = preferences.getString("week_start_day", "sunday");
            // This local Dialog shadows the CustomDialog field, which is why the helper calls go
            // through this.dialog while dismiss and show use the local.
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_date_format);
            this.dialog.setTitleDialog(R.id.titleDialog2);
            this.dialog.setTitleDialog(R.id.titleDialog3);
            this.dialog.setRadioButtonDialog(R.id.radioDate1);
            this.dialog.setRadioButtonDialog(R.id.radioDate2);
            this.dialog.setRadioButtonDialog(R.id.radioDate3);
            this.dialog.setRadioButtonDialog(R.id.radioTime1);
            this.dialog.setRadioButtonDialog(R.id.radioTime2);
            this.dialog.setRadioButtonDialog(R.id.radioWeek1);
            this.dialog.setRadioButtonDialog(R.id.radioWeek2);
            RadioGroup radioDate = (RadioGroup) dialog.findViewById(R.id.radioDate);
            RadioGroup radioTime = (RadioGroup) dialog.findViewById(R.id.radioTime);
            RadioGroup radioWeek = (RadioGroup) dialog.findViewById(R.id.radioWeek);
            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

            // A stored value that matches none of these strings leaves that group with nothing
            // checked, and nothing is written until the user picks a button.
            if (localeDateFormat.equals("dd/mm/yyyy")) {
                radioDate.check(R.id.radioDate1);
            }
            if (localeDateFormat.equals("mm/dd/yyyy")) {
                radioDate.check(R.id.radioDate2);
            }
            if (localeDateFormat.equals("yyyy/mm/dd")) {
                radioDate.check(R.id.radioDate3);
            }
            if (localeTimeFormat.equals("12:00 pm")) {
                radioTime.check(R.id.radioTime1);
            }
            if (localeTimeFormat.equals("24:00 hrs")) {
                radioTime.check(R.id.radioTime2);
            }
            if (localeWeekStartDay.equals("sunday")) {
                radioWeek.check(R.id.radioWeek1);
            }
            if (localeWeekStartDay.equals("monday")) {
                radioWeek.check(R.id.radioWeek2);
            }

            // Listeners are added only after the preload calls to check, so opening the dialog
            // does not write the same values back to preferences.
            radioDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.radioDate1:
                            preferences.edit().putString("date_format", "dd/mm/yyyy").apply();
                            break;
                        case R.id.radioDate2:
                            preferences.edit().putString("date_format", "mm/dd/yyyy").apply();
                            break;
                        case R.id.radioDate3:
                            preferences.edit().putString("date_format", "yyyy/mm/dd").apply();
                            break;
                    }
                }
            });

            radioTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.radioTime1:
                            preferences.edit().putString("time_format", "12:00 pm").apply();
                            break;
                        case R.id.radioTime2:
                            preferences.edit().putString("time_format", "24:00 hrs").apply();
                            break;
                    }
                }
            });

            radioWeek.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.radioWeek1:
                            preferences.edit().putString("week_start_day", "sunday").apply();
                            break;
                        case R.id.radioWeek2:
                            preferences.edit().putString("week_start_day", "monday").apply();
                            break;
                    }
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shows a switch for each of four transfer-related preferences, each one saved the moment it
     * is toggled; a missing key reads as true.
     */
    private void optionTransfers() {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_transfers_config);
            this.dialog.setTextDialog(R.id.textInfo);
            Switch switchTransfer01 = this.dialog.setSwitchDialog(R.id.switchTransfer01);
            Switch switchTransfer02 = this.dialog.setSwitchDialog(R.id.switchTransfer02);
            Switch switchTransfer03 = this.dialog.setSwitchDialog(R.id.switchTransfer03);
            Switch switchTransfer04 = this.dialog.setSwitchDialog(R.id.switchTransfer04);
            Switch switchTransfer05 = this.dialog.setSwitchDialog(R.id.switchTransfer05);
            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

            // The layout has five switches, but only four are in use here; the fifth is hidden and
            // has no preference or listener.
            switchTransfer05.setVisibility(View.GONE);
            switchTransfer01.setChecked(preferences.getBoolean("transfers_reports_by_date", true));
            switchTransfer02.setChecked(preferences.getBoolean("transfers_reports_by_category", true));
            switchTransfer03.setChecked(preferences.getBoolean("transfers_summaries", true));
            switchTransfer04.setChecked(preferences.getBoolean("transfers_budgets", true));

            // Each listener writes its own key with the switch's new state; nothing else happens
            // until Close.
            switchTransfer01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    preferences.edit().putBoolean("transfers_reports_by_date", b).apply();
                }
            });

            switchTransfer02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    preferences.edit().putBoolean("transfers_reports_by_category", b).apply();
                }
            });

            switchTransfer03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    preferences.edit().putBoolean("transfers_summaries", b).apply();
                }
            });

            switchTransfer04.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    preferences.edit().putBoolean("transfers_budgets", b).apply();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shows sixteen theme swatches, marks the current one, locks the paid ones for non-PRO users,
     * and applies a theme and closes as soon as an unlocked swatch is tapped.
     */
    private void optionChangeColors() {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_change_colors);
            this.dialog.setTextDialog(R.id.textLight);
            this.dialog.setTextDialog(R.id.textDark);
            // Assigned to fields rather than locals because getTheme reads the same buttons to
            // mark the stored theme.
            buttonLightBlack = (ImageButton) dialog.findViewById(R.id.buttonLightBlack);
            buttonLightBlue = (ImageButton) dialog.findViewById(R.id.buttonLightBlue);
            buttonLightGreen = (ImageButton) dialog.findViewById(R.id.buttonLightGreen);
            buttonLightPink = (ImageButton) dialog.findViewById(R.id.buttonLightPink);
            buttonLightPurple = (ImageButton) dialog.findViewById(R.id.buttonLightPurple);
            buttonLightRed = (ImageButton) dialog.findViewById(R.id.buttonLightRed);
            buttonLightWhite = (ImageButton) dialog.findViewById(R.id.buttonLightWhite);
            buttonLightYellow = (ImageButton) dialog.findViewById(R.id.buttonLightYellow);
            buttonDarkBlack = (ImageButton) dialog.findViewById(R.id.buttonDarkBlack);
            buttonDarkBlue = (ImageButton) dialog.findViewById(R.id.buttonDarkBlue);
            buttonDarkGreen = (ImageButton) dialog.findViewById(R.id.buttonDarkGreen);
            buttonDarkPink = (ImageButton) dialog.findViewById(R.id.buttonDarkPink);
            buttonDarkPurple = (ImageButton) dialog.findViewById(R.id.buttonDarkPurple);
            buttonDarkRed = (ImageButton) dialog.findViewById(R.id.buttonDarkRed);
            buttonDarkWhite = (ImageButton) dialog.findViewById(R.id.buttonDarkWhite);
            buttonDarkYellow = (ImageButton) dialog.findViewById(R.id.buttonDarkYellow);

            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Must run after every swatch field has been looked up above, since it calls methods
            // on whichever button matches the stored key.
            getTheme();

            // Each swatch passes its own key to setTheme and then closes the dialog; the key
            // string must match both getTheme and what the host's updateTheme accepts.
            buttonLightBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("light_black");
                    dialog.dismiss();
                }
            });

            buttonLightBlue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("light_blue");
                    dialog.dismiss();
                }
            });

            buttonLightGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("light_green");
                    dialog.dismiss();
                }
            });

            buttonLightPink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("light_pink");
                    dialog.dismiss();
                }
            });

            buttonLightPurple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("light_purple");
                    dialog.dismiss();
                }
            });

            buttonLightRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("light_red");
                    dialog.dismiss();
                }
            });

            buttonLightWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("light_white");
                    dialog.dismiss();
                }
            });

            buttonLightYellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("light_yellow");
                    dialog.dismiss();
                }
            });

            buttonDarkBlack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("dark_black");
                    dialog.dismiss();
                }
            });

            buttonDarkBlue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("dark_blue");
                    dialog.dismiss();
                }
            });

            buttonDarkGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("dark_green");
                    dialog.dismiss();
                }
            });

            buttonDarkPink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("dark_pink");
                    dialog.dismiss();
                }
            });

            buttonDarkPurple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("dark_purple");
                    dialog.dismiss();
                }
            });

            buttonDarkRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("dark_red");
                    dialog.dismiss();
                }
            });

            buttonDarkWhite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("dark_white");
                    dialog.dismiss();
                }
            });

            buttonDarkYellow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme("dark_yellow");
                    dialog.dismiss();
                }
            });

            // Runs after the click listeners are set on purpose: setOnClickListener makes a view
            // clickable again, so disabling first would leave the padlocked swatches working.
            // Non-PRO users keep just two usable swatches, "light_black" and "dark_white", and a
            // padlock replaces any checkmark getTheme placed on a locked swatch.
            if (!func.isPRO()) {
                disableButton(buttonLightBlue);
                disableButton(buttonLightGreen);
                disableButton(buttonLightPink);
                disableButton(buttonLightPurple);
                disableButton(buttonLightRed);
                disableButton(buttonLightWhite);
                disableButton(buttonLightYellow);
                disableButton(buttonDarkBlue);
                disableButton(buttonDarkGreen);
                disableButton(buttonDarkPink);
                disableButton(buttonDarkPurple);
                disableButton(buttonDarkRed);
                disableButton(buttonDarkYellow);
            }

            // Starts staggered zoom-ins with durations of 500, 750 and 1000 ms so the swatches do
            // not all arrive together; these are visual only, and the dialog is shown once they
            // have been started.
            YoYo.with(Techniques.ZoomInLeft).duration(500).playOn(buttonLightBlack);
            YoYo.with(Techniques.ZoomInLeft).duration(750).playOn(buttonLightPurple);
            YoYo.with(Techniques.ZoomInRight).duration(1000).playOn(buttonLightPink);
            YoYo.with(Techniques.ZoomInRight).duration(500).playOn(buttonLightYellow);
            YoYo.with(Techniques.ZoomIn).duration(750).playOn(buttonLightBlue);
            YoYo.with(Techniques.ZoomIn).duration(1000).playOn(buttonLightWhite);
            YoYo.with(Techniques.ZoomInDown).duration(500).playOn(buttonLightGreen);
            YoYo.with(Techniques.ZoomInDown).duration(750).playOn(buttonLightRed);

            YoYo.with(Techniques.ZoomInLeft).duration(1000).playOn(buttonDarkBlack);
            YoYo.with(Techniques.ZoomInLeft).duration(500).playOn(buttonDarkPurple);
            YoYo.with(Techniques.ZoomInRight).duration(750).playOn(buttonDarkPink);
            YoYo.with(Techniques.ZoomInRight).duration(1000).playOn(buttonDarkYellow);
            YoYo.with(Techniques.ZoomIn).duration(500).playOn(buttonDarkBlue);
            YoYo.with(Techniques.ZoomIn).duration(750).playOn(buttonDarkWhite);
            YoYo.with(Techniques.ZoomInDown).duration(1000).playOn(buttonDarkGreen);
            YoYo.with(Techniques.ZoomInDown).duration(500).playOn(buttonDarkRed);
            dialog.show();
        }
    }

    /**
     * Swaps the swatch icon for a padlock and stops it reacting to taps; its listener stays
     * attached but no longer fires.
     */
    private void disableButton(ImageButton button) {
        button.setImageResource(R.drawable.settings_padlock);
        button.setClickable(false);
    }

    /**
     * Reads "color_app", or "light_black" if it is missing, and puts a checkmark on the one swatch
     * whose key matches; a value that matches none of the sixteen keys leaves every swatch
     * unmarked.
     */
    private void getTheme() {
        String color = preferences.getString("color_app", "light_black");
        if (color.equals("light_black")) {
            updateImageButton(buttonLightBlack, Color.WHITE);
        }

        if (color.equals("light_blue")) {
            updateImageButton(buttonLightBlue, Color.WHITE);
        }

        if (color.equals("light_green")) {
            updateImageButton(buttonLightGreen, Color.WHITE);
        }

        // Pink, white and yellow swatches get a black checkmark and the rest get a white one, so
        // the mark keeps its contrast against each swatch colour.
        if (color.equals("light_pink")) {
            updateImageButton(buttonLightPink, Color.BLACK);
        }

        if (color.equals("light_purple")) {
            updateImageButton(buttonLightPurple, Color.WHITE);
        }

        if (color.equals("light_red")) {
            updateImageButton(buttonLightRed, Color.WHITE);
        }

        if (color.equals("light_white")) {
            updateImageButton(buttonLightWhite, Color.BLACK);
        }

        if (color.equals("light_yellow")) {
            updateImageButton(buttonLightYellow, Color.BLACK);
        }

        if (color.equals("dark_black")) {
            updateImageButton(buttonDarkBlack, Color.WHITE);
        }

        if (color.equals("dark_blue")) {
            updateImageButton(buttonDarkBlue, Color.WHITE);
        }

        if (color.equals("dark_green")) {
            updateImageButton(buttonDarkGreen, Color.WHITE);
        }

        if (color.equals("dark_pink")) {
            updateImageButton(buttonDarkPink, Color.WHITE);
        }

        if (color.equals("dark_purple")) {
            updateImageButton(buttonDarkPurple, Color.WHITE);
        }

        if (color.equals("dark_red")) {
            updateImageButton(buttonDarkRed, Color.WHITE);
        }

        if (color.equals("dark_white")) {
            updateImageButton(buttonDarkWhite, Color.BLACK);
        }

        if (color.equals("dark_yellow")) {
            updateImageButton(buttonDarkYellow, Color.BLACK);
        }
    }

    /**
     * Replaces the swatch image with the "ok" icon and tints it; SRC_ATOP colours only the pixels
     * the icon already draws and leaves its transparent parts clear.
     */
    private void updateImageButton(ImageButton button, int color) {
        button.setImageResource(R.drawable.ok);
        button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The host is told first so the activity's own views change, then appTheme switches to the new
     * key and reapplies itself to this fragment's main layout and list; notifyDataSetChanged makes
     * the adapter redraw the existing rows in the new colours.
     */
    private void setTheme(String theme) {
        commanderTheme.updateTheme(theme);
        appTheme.setNewTheme(theme);
        appTheme.setLayoutMain(R.id.layoutMain);
        listSettings = appTheme.setListView(R.id.listSettings);
        adapter.notifyDataSetChanged();
        // Sets a flag and reports the new colour to analytics; analytics must already exist, which
        // onResume ensures.
        preferences.edit().putBoolean("set_analytic_color", true).apply();
        analytics.setTracker(appTheme.color, "application");
    }

    /**
     * Offers three floating-button modes as radio buttons with a preview image; the choice is
     * saved on each change and the host is told to rebuild the button when Close is pressed.
     */
    private void optionFloatingButton() {
        // Read before the finishing check; a missing key means 1, the simple button.
        int type = preferences.getInt("floating_button", 1);
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_floating_button);
            final ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
            this.dialog.setRadioButtonDialog(R.id.radio1);
            this.dialog.setRadioButtonDialog(R.id.radio2);
            this.dialog.setRadioButtonDialog(R.id.radio3);
            RadioGroup radioButtons = (RadioGroup) dialog.findViewById(R.id.radioGroup);
            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

            // A stored value outside 0 to 2 skips every case, leaving no preview image and no
            // radio button checked.
            switch (type) {
                case FLOATING_BUTTON_HIDE:
                    imageView.setImageResource(R.drawable.floating_button_01);
                    radioButtons.check(R.id.radio1);
                    break;
                case FLOATING_BUTTON_SIMPLE:
                    imageView.setImageResource(R.drawable.floating_button_02);
                    radioButtons.check(R.id.radio2);
                    break;
                case FLOATING_BUTTON_MENU:
                    imageView.setImageResource(R.drawable.floating_button_03);
                    radioButtons.check(R.id.radio3);
                    break;
            }

            // The preview image changes along with the saved mode, so the user sees the chosen
            // style before closing.
            radioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.radio1:
                            imageView.setImageResource(R.drawable.floating_button_01);
                            preferences.edit().putInt("floating_button", FLOATING_BUTTON_HIDE).apply();
                            break;
                        case R.id.radio2:
                            imageView.setImageResource(R.drawable.floating_button_02);
                            preferences.edit().putInt("floating_button", FLOATING_BUTTON_SIMPLE).apply();
                            break;
                        case R.id.radio3:
                            imageView.setImageResource(R.drawable.floating_button_03);
                            preferences.edit().putInt("floating_button", FLOATING_BUTTON_MENU).apply();
                            break;
                    }
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only this button notifies the host; the mode is already saved, so the host
                    // reads it from preferences here.
                    commanderFloatingButton.setFloatingButton();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the database screen with the same slide animation as the other activity options.
     */
    private void optionDatabase() {
        startActivity(new Intent(context, ActivityDatabase.class));
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Edits an optional password lock made of a password, its confirmation and an email, all kept
     * in preferences; Save checks the input, while Cancel leaves everything as it was.
     */
    private void optionPassword() {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_password);
            // Missing keys read as empty strings; only the exact value "si" under "protection"
            // counts as enabled below.
            String status = preferences.getString("protection", "");
            String password = preferences.getString("password", "");
            String email = preferences.getString("password_email", "");
            this.dialog.setTextDialog(R.id.text1);
            this.dialog.setTextDialog(R.id.text2);
            this.dialog.setTextDialog(R.id.text3);
            this.dialog.setTextDialog(R.id.text4);
            final CheckBox checkActive = this.dialog.setCheckBoxDialog(R.id.checkActivar);
            final EditText editPassword1 = this.dialog.setEditDialog(R.id.editPassword1);
            final EditText editPassword2 = this.dialog.setEditDialog(R.id.editPassword2);
            final EditText editEmail = this.dialog.setEditDialog(R.id.editEmail);
            final Button buttonSave = this.dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            // When protection is on, both password fields are prefilled with the stored password;
            // otherwise all three inputs start disabled, and the checkbox listener below enables
            // them.
            if (status.equals("si")) {
                checkActive.setChecked(true);
                editPassword1.setText(password);
                editPassword2.setText(password);
            } else {
                editPassword1.setEnabled(false);
                editPassword2.setEnabled(false);
                editEmail.setEnabled(false);
            }

            // The email is filled in both cases, so a stored email shows even while the fields are
            // disabled.
            editEmail.setText(email);

            // Ticking or unticking only enables or disables the inputs; nothing is stored until
            // Save.
            checkActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    editPassword1.setEnabled(b);
                    editPassword2.setEnabled(b);
                    editEmail.setEnabled(b);
                }
            });

            // With the box ticked, a password is accepted only if it is non-empty, has no space
            // and equals the confirmation; for example "ab c" gives index 2 and is rejected, and
            // "abc" against "abd" is rejected as a mismatch. Each rejection shows an attention
            // dialog and keeps this dialog open.
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String stringPassword = editPassword1.getText().toString();
                    // indexOf returns -1 when the password has no space, which is the only value
                    // the check below accepts.
                    int index = stringPassword.indexOf(" ");

                    if (checkActive.isChecked()) {
                        if (stringPassword.equals("")) {
                            FragmentSettings.this.dialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                        } else if (index > -1) {
                            FragmentSettings.this.dialog.createDialog(R.string.message_attention_08, "", R.layout.dialog_attention);
                        } else if (stringPassword.equals(editPassword2.getText().toString())) {
                            // Three separate apply calls, each on its own editor, store the flag,
                            // the password and the email.
                            preferences.edit().putString("protection", "si").apply();
                            preferences.edit().putString("password", stringPassword).apply();
                            preferences.edit().putString("password_email", editEmail.getText().toString()).apply();
                            // The confirmation is shown before this dialog is dismissed; both are
                            // built through the same CustomDialog field.
                            FragmentSettings.this.dialog.createDialog(R.string.message_information_03, "", R.layout.dialog_information);
                            dialog.dismiss();
                        } else {
                            FragmentSettings.this.dialog.createDialog(R.string.message_attention_09, "", R.layout.dialog_attention);
                        }
                    } else {
                        // Saving with the box unticked turns protection off and clears the
                        // password and email, and dismisses without any check.
                        dialog.dismiss();
                        preferences.edit().putString("protection", "no").apply();
                        preferences.edit().putString("password", "").apply();
                        preferences.edit().putString("password_email", "").apply();
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Lets PRO users turn remote backup on or off; turning it on starts the login activity at
     * once, while turning it off clears the stored token.
     */
    private void optionDropbox() {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_dropbox);
            this.dialog.setTitleDialog(R.id.titleDialog);
            this.dialog.setTextDialog(R.id.textDropbox);
            this.dialog.setRadioButtonDialog(R.id.radioEnabled);
            this.dialog.setRadioButtonDialog(R.id.radioDisabled);
            RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioDropbox);
            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

            // Only the value 1 counts as enabled; a missing key or any other number checks the
            // disabled button.
            if (preferences.getInt("dropbox", 0) == 1) {
                radioGroup.check(R.id.radioEnabled);
            } else {
                radioGroup.check(R.id.radioDisabled);
            }

            // Added after the initial check so that opening the dialog does not start a login or
            // delete the token.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        // Enabling stores 1 under "dropbox" and 2 under "dropbox_action", then
                        // launches ActivityLogin and closes the dialog.
                        case R.id.radioEnabled:
                            preferences.edit().putInt("dropbox", 1).apply();
                            preferences.edit().putInt("dropbox_action", 2).apply();
                            activity.startActivity(new Intent(activity, ActivityLogin.class));
                            dialog.dismiss();
                            break;
                        case R.id.radioDisabled:
                            // Disabling stores 0 and removes the ACCESS_KEY preference, and the
                            // dialog stays open.
                            preferences.edit().putInt("dropbox", 0).apply();
                            preferences.edit().remove(ACCESS_TOKEN).apply();
                            break;
                    }
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Edits a daily reminder time and an on/off switch; hours and minutes are adjusted with up and
     * down arrows that wrap around, and nothing is saved or scheduled until Save.
     */
    private void optionNotifications() {
        if (!activity.isFinishing()) {
            // Defaults are enabled at 20:30, used when the keys have never been written.
            isNotificationEnabled = preferences.getBoolean("notifications_enabled", true);
            notificationHours = preferences.getInt("notification_hours", 20);
            notificationMinutes = preferences.getInt("notification_minutes", 30);
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_notifications);
            LinearLayout layoutHours = (LinearLayout) dialog.findViewById(R.id.layoutHours);
            LinearLayout layoutMinutes = (LinearLayout) dialog.findViewById(R.id.layoutMinutes);

            // Both time rows take the background the current theme gives for rows.
            layoutHours.setBackgroundResource(appTheme.getRowBackgroundResource());
            layoutMinutes.setBackgroundResource(appTheme.getRowBackgroundResource());

            final Switch switchOnOff = this.dialog.setSwitchTitleDialog(R.id.switchOnOff);
            ImageView imageHoursUp = this.dialog.setImageDialog(R.id.imageHoursUp);
            ImageView imageHoursDown = this.dialog.setImageDialog(R.id.imageHoursDown);
            ImageView imageMinutesUp = this.dialog.setImageDialog(R.id.imageMinutesUp);
            ImageView imageMinutesDown = this.dialog.setImageDialog(R.id.imageMinutesDown);
            this.dialog.setTextDialog(R.id.textPoints);
            this.dialog.setTextDialog(R.id.textHrs);
            final TextView textHours = this.dialog.setTextDialog(R.id.textHours);
            final TextView textMinutes = this.dialog.setTextDialog(R.id.textMinutes);
            Button buttonSave = this.dialog.setButtonDialog(R.id.buttonSave);
            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

            // editTextColor shows the time as active while the reminder is on, and textColor shows
            // it as plain text while it is off.
            final int editTextColor = appTheme.getEditTextColor();
            final int textColor = appTheme.getTextColor();

            if (isNotificationEnabled) {
                textHours.setTextColor(editTextColor);
                textMinutes.setTextColor(editTextColor);
            } else {
                textHours.setTextColor(textColor);
                textMinutes.setTextColor(textColor);
            }

            switchOnOff.setChecked(isNotificationEnabled);
            textHours.setText(func.doubleDigit(notificationHours));
            textMinutes.setText(func.doubleDigit(notificationMinutes));

            // Toggling only updates the shared field and the time colours; the preference stays
            // untouched until Save.
            switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    isNotificationEnabled = isChecked;
                    if (isNotificationEnabled) {
                        textHours.setTextColor(editTextColor);
                        textMinutes.setTextColor(editTextColor);
                    } else {
                        textHours.setTextColor(textColor);
                        textMinutes.setTextColor(textColor);
                    }
                }
            });

            // Wraps at the top of the day: from 23 the next tap gives 0, otherwise the hour goes
            // up by one, and the text is refreshed through func.doubleDigit.
            imageHoursUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (notificationHours >= 23) {
                        notificationHours = 0;
                    } else {
                        notificationHours++;
                    }
                    textHours.setText(func.doubleDigit(notificationHours));
                }
            });

            // Wraps the other way: from 0 the next tap gives 23.
            imageHoursDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (notificationHours <= 0) {
                        notificationHours = 23;
                    } else {
                        notificationHours--;
                    }
                    textHours.setText(func.doubleDigit(notificationHours));
                }
            });

            // Minutes follow the same rule over 0 to 59, so 59 goes to 0.
            imageMinutesUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (notificationMinutes >= 59) {
                        notificationMinutes = 0;
                    } else {
                        notificationMinutes++;
                    }
                    textMinutes.setText(func.doubleDigit(notificationMinutes));
                }
            });

            // From 0 the next tap gives 59; any value from 1 to 59 drops by one.
            imageMinutesDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (notificationMinutes <= 0) {
                        notificationMinutes = 59;
                    } else {
                        notificationMinutes--;
                    }
                    textMinutes.setText(func.doubleDigit(notificationMinutes));
                }
            });

            // When enabled, the reminder is set for the chosen time; when disabled, the flag is
            // written as false and the reminder is cancelled. In both cases AlarmNotification.save
            // then records the time and the enabled state, and the dialog closes.
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmNotification notification = new AlarmNotification(context, true);

                    if (isNotificationEnabled) {
                        notification.set(notificationHours, notificationMinutes);
                    } else {
                        preferences.edit().putBoolean("notifications_enabled", false).apply();
                        notification.cancel();
                    }

                    notification.save(notificationHours, notificationMinutes, isNotificationEnabled);
                    dialog.dismiss();
                }
            });

            // Closing without Save drops the edits; the next opening reloads the fields from
            // preferences.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * On a tablet in landscape the contact page is shown inside a dialog built from the same
     * fragment layout; in every other case, including a finishing activity, ActivityDevelopment is
     * started.
     */
    private void optionDevelopment() {
        if (func.isTabletLandscape() && !activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_for_tablet);
            TextView title = this.dialog.setTitleDialog(R.id.titleDialog);
            ViewGroup frame = (ViewGroup) dialog.findViewById(R.id.frameContainer);
            // Inflating with the frame as root attaches the layout to it and returns the frame, so
            // the Theme below finds its ids inside the dialog's container.
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_development, frame);
            Theme theme = new Theme(context, view);
            theme.setTextView(R.id.text1);
            theme.setTextView(R.id.text2);
            theme.setTextView(R.id.text3);
            Button buttonFAQ = theme.setButton(R.id.buttonFAQ);
            Button buttonSuggestions = theme.setButton(R.id.buttonSuggestions);
            Button buttonTranslations = theme.setButton(R.id.buttonTranslations);
            title.setText(R.string.title_contact);
            theme.setDialogLayout(R.id.layoutMain);
            // Fills the contributions list from getListContributions with an AdapterContribution.
            theme.setListView(R.id.listContributions)
                    .setAdapter(new AdapterContribution(context, getListContributions()));
            buttonFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    func.openFAQ();
                }
            });
            // Suggestions do not go straight to email; dialogReadFAQ first asks whether the FAQ
            // has been read.
            buttonSuggestions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogReadFAQ();
                }
            });
            // Opens the translation dialog, which leads to getListStrings and
            // sendSuggestionTranslation.
            buttonTranslations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogTranslations();
                }
            });
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            startActivity(new Intent(context, ActivityDevelopment.class));
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * Builds the nine contribution rows shown on the tablet contact dialog, each from one string
     * resource, in a fixed order.
     */
    private List<ModelContribution> getListContributions() {
        List<ModelContribution> list = new ArrayList<>();
        list.add(new ModelContribution(func.getstr(R.string.contact_collaborator)));
        list.add(new ModelContribution(func.getstr(R.string.contact_translation_01)));
        list.add(new ModelContribution(func.getstr(R.string.contact_translation_02)));
        list.add(new ModelContribution(func.getstr(R.string.contact_translation_03)));
        list.add(new ModelContribution(func.getstr(R.string.contact_translation_04)));
        list.add(new ModelContribution(func.getstr(R.string.contact_translation_05)));
        list.add(new ModelContribution(func.getstr(R.string.contact_translation_06)));
        list.add(new ModelContribution(func.getstr(R.string.contact_translation_07)));
        list.add(new ModelContribution(func.getstr(R.string.contact_translation_08)));
        return list;
    }

    /**
     * Asks a yes/no question before a suggestion: OK leads on to the suggestion form, while Cancel
     * opens the FAQ. Each button dismisses this dialog before going on.
     */
    private void dialogReadFAQ() {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = this.dialog.setTextDialog(R.id.textBody);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);
            text.setText(R.string.message_question_14);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialogSuggestions();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    func.openFAQ();
                }
            });
            dialog.show();
        }
    }

    /**
     * Email form for a suggestion: the subject row is hidden, because sendSuggestion fills the
     * subject itself, and the recipient is shown but cannot be edited.
     */
    private void dialogSuggestions() {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_send_gmail);
            this.dialog.setTextDialog(R.id.textGmail);
            this.dialog.setTextDialog(R.id.textSendTo);
            View layoutSubject = dialog.findViewById(R.id.layoutSubject);
            EditText editSendTo = this.dialog.setEditDialog(R.id.editSendTo);
            final EditText editBody = this.dialog.setEditDialog(R.id.editBody);
            final Button buttonSend = this.dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);
            layoutSubject.setVisibility(View.GONE);
            editSendTo.setText(R.string.developer_email);
            editSendTo.setEnabled(false);
            // Send starts disabled; the watcher from func receives both the body and this button,
            // and it decides when Send becomes usable.
            buttonSend.setEnabled(false);

            editBody.addTextChangedListener(func.getWatcher(editBody, buttonSend));

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSuggestion(editBody, dialog);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Lets the user pick a string from the app, edit it, and send the edit; the picker writes the
     * chosen text into editString.
     */
    private void dialogTranslations() {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_translate);
            this.dialog.setTextDialog(R.id.text1);
            this.dialog.setTextDialog(R.id.text2);
            // The spinner is a TextView used as a button: a tap opens the list of strings rather
            // than a real drop-down.
            final TextView spinnerString = this.dialog.setSpinnerDialog(R.id.spinnerString);
            final EditText editString = this.dialog.setEditDialog(R.id.editString);
            Button buttonSend = this.dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            spinnerString.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListStrings(editString);
                }
            });

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSuggestionTranslation(editString, dialog);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows func.getListStrings in a plain list; a tap stores the chosen text in originalString
     * and copies it into the edit box, so the user edits a copy and the original is kept for
     * comparison.
     */
    private void getListStrings(final EditText editText) {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview);
            final List<String> strings = func.getListStrings();
            final ListView listView = (ListView) dialog.findViewById(R.id.listView);
            listView.setAdapter(new ArrayAdapter<>(dialog.getContext(), android.R.layout.simple_list_item_1, strings));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    originalString = strings.get(i);
                    editText.setText(originalString);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Adds the device info after a blank line, for example "It crashes" becomes "It crashes\n \n"
     * followed by that info. The subject is the app name and version, "message/rfc822" narrows the
     * chooser to email apps, and the chooser title is the app name.
     */
    private void sendSuggestion(EditText editText, Dialog dialog) {
        String string = editText.getText().toString() + "\n \n" + func.getDeviceInfo();
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
        email.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());
        email.putExtra(Intent.EXTRA_TEXT, string);
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));
        dialog.dismiss();
    }

    /**
     * Rejects an empty edit with one message and an unchanged edit with another; only a changed
     * string is emailed, and only then is the dialog dismissed.
     */
    private void sendSuggestionTranslation(EditText editText, Dialog dialog) {
        if (editText.getText().toString().isEmpty()) {
            this.dialog.createDialog(R.string.message_attention_36, "", R.layout.dialog_attention);

        } else if (editText.getText().toString().equals(originalString)) {
            this.dialog.createDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
        } else {
            // The body is the language string, then the original and the edit quoted on separate
            // lines: a pick of 'Total' edited to 'Totals' gives the language line, 'Total', a "->"
            // line, and 'Totals'.
            String string = func.getstr(R.string.language) + "\n" + "'" + originalString + "' \n->\n'" +
                    editText.getText().toString() + "'";
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
            email.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion() + " translation suggestion");
            email.putExtra(Intent.EXTRA_TEXT, string);
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));
            dialog.dismiss();
        }
    }

    /**
     * Asks the user to rate the app, with a heart animation; OK opens the store page for this
     * package and closes the dialog.
     */
    private void optionRateApp() {
        if (!activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_rate_app);
            View image = dialog.findViewById(R.id.imageHeart);
            YoYo.with(Techniques.Tada).duration(1000).playOn(image);
            this.dialog.setTextDialog(R.id.text1);
            this.dialog.setTextDialog(R.id.text2);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://" + func.getPackageApp())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
                    }
                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the PRO information screen with the usual slide animation.
     */
    private void optionAboutPRO() {
        startActivity(new Intent(context, ActivityAboutPRO.class));
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * On a tablet in landscape the help page is shown inside a dialog, styled item by item through
     * Theme; otherwise ActivityHelp is started.
     */
    private void optionHelp() {
        if (func.isTabletLandscape() && !activity.isFinishing()) {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_for_tablet);
            TextView title = this.dialog.setTitleDialog(R.id.titleDialog);
            ViewGroup frame = (ViewGroup) dialog.findViewById(R.id.frameContainer);
            View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_help, frame);
            Button buttonOk = this.dialog.setButtonDialog(R.id.buttonOk);
            Theme theme = new Theme(context, view);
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
            theme.setTextView(R.id.text_movement_list);
            theme.setTextView(R.id.text_budgets);
            theme.setTextView(R.id.text_report_by_date);
            theme.setTextView(R.id.text_report_by_category);
            theme.setTextView(R.id.text_trends);
            theme.setTextView(R.id.text_agenda);
            theme.setTextView(R.id.text_accounts);
            theme.setTextView(R.id.text_frequent_records);
            theme.setTextView(R.id.text_projections);
            theme.setTextView(R.id.text_settings);

            // Non-PRO users do not see the budgets, trends, agenda and accounts sections of the
            // help page.
            if (!func.isPRO()) {
                LinearLayout layoutBudgets = (LinearLayout) view.findViewById(R.id.layoutBudgets);
                LinearLayout layoutTrends = (LinearLayout) view.findViewById(R.id.layoutTrends);
                LinearLayout layoutAgenda = (LinearLayout) view.findViewById(R.id.layoutAgenda);
                LinearLayout layoutAccounts = (LinearLayout) view.findViewById(R.id.layoutAccounts);

                layoutBudgets.setVisibility(View.GONE);
                layoutTrends.setVisibility(View.GONE);
                layoutAgenda.setVisibility(View.GONE);
                layoutAccounts.setVisibility(View.GONE);
            }
            title.setText(R.string.title_help);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            startActivity(new Intent(context, ActivityHelp.class));
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }
}
