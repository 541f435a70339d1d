/*
 * Shows the database screen, which does three things: it sets the backup schedule (period,
 * destination, connection), it lists backups on the device, Google Drive or Dropbox so one can be
 * restored, and it shows per-table row and column counts. Each schedule picker opens a list
 * dialog, stores the picked position as an int preference, clears the stored last-backup markers
 * and refreshes which rows are visible. Device backups are listed in place, while Drive and
 * Dropbox lists are asked of helper classes and handed back later through the static
 * setAdapterListBackups. That method swaps the adapter on the static ListView and replaces the
 * static listFiles that the item click handlers read. onCreateView must run before any handler,
 * since it creates the helpers and preferences every other method uses.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.drive.DriveFile;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.drive.GoogleDriveApi;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.TestData;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentDatabase extends Fragment {

    /**
     * Backup locations: the values match both the positions in the send-to menu and the int stored
     * under "backup_send_to", and they are also passed as the mode of AdapterFileBackup and
     * restoreDatabase.
     */
    private static final int BACKUP_ON_DEVICE = 0;
    private static final int BACKUP_ON_DRIVE = 1;
    private static final int BACKUP_ON_DROPBOX = 2;
    /**
     * Action code passed to GoogleDriveApi and DropboxV2 to ask for a file list; it has the same
     * value as BACKUP_ON_DROPBOX but is a separate code.
     */
    private static final int GET_LIST_FILES = 2;

    /**
     * Values stored under "backup_connection"; they equal the positions in the connection menu
     * built by getListMenu.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    /**
     * Values stored under "backup_period"; they equal the positions in the period menu, and
     * PERIOD_NEVER (0) is the value updateScreen tests to hide the send-to and connection rows.
     */
    private static final int PERIOD_NEVER = 0;
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;

    /**
     * Selectors for getListMenu, choosing which menu items are built.
     */
    private static final int MENU_PERIOD = 0;
    private static final int MENU_SEND_TO = 1;
    private static final int MENU_CONNECTION = 2;

    /**
     * Selectors for updateText; that method compares against the literals 0, 1 and 2, so these
     * values must stay in step with it.
     */
    private static final int TEXT_PERIOD = 0;
    private static final int TEXT_SEND_TO = 1;
    private static final int TEXT_CONNECTION = 2;

    private Context context;
    private Activity activity;
    private Database database;
    private Theme appTheme;
    private Function func;
    private CustomDialog dialog;
    private FileManager fileManager;

    /**
     * Set to the picked backup's DriveFile just before a Drive restore starts; being public and
     * static, it is reachable from outside this fragment instance.
     */
    public static DriveFile driveFile;

    // SharedPreferences
    private SharedPreferences preferences;

    // Views
    private static ListView listBackups;
    /**
     * Text views styled as spinners; clicking one opens the matching list dialog, and each shows
     * the label for its stored preference.
     */
    private TextView spinnerBackup, spinnerSendTo, spinnerConnection;
    /**
     * Rows whose visibility updateScreen switches according to the stored period and destination.
     */
    private LinearLayout layoutSendTo, layoutConnection;

    // Lists
    private static List<ModelFileBackup> listFiles = new ArrayList<>();

    // Counter
    private int counter = 1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    /**
     * Builds the helpers, fills the spinner labels from the preferences and wires every button;
     * the helpers must exist before the first updateText/updateScreen call, which reads
     * preferences.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_database, container, false);
        context = container.getContext();
        appTheme = new Theme(context, view);

        context = container.getContext();
        database = new Database(context);
        func = new Function(context);
        fileManager = new FileManager(context, activity);
        // Run each time the view is created, before the last-backup text is read a few lines
        // below.
        fileManager.createAutomaticBackup();
        dialog = new CustomDialog(context, activity);
        // The one SharedPreferences instance used by every read and write in this fragment.
        preferences = func.getSharedPreferences();

        // Views
        layoutSendTo = (LinearLayout) view.findViewById(R.id.layoutSendTo);
        layoutConnection = (LinearLayout) view.findViewById(R.id.layoutConnection);

        appTheme.setScrollMain(R.id.scrollMain);
        appTheme.setTextView(R.id.text1);
        appTheme.setTextView(R.id.text2);
        appTheme.setTextView(R.id.text3);
        spinnerBackup = appTheme.setSpinner(R.id.spinnerBackup);
        spinnerSendTo = appTheme.setSpinner(R.id.spinnerSendTo);
        spinnerConnection = appTheme.setSpinner(R.id.spinnerConnection);
        // Labels come from the stored ints; a stored value outside the known range gives an empty
        // label, because updateText then keeps "".
        spinnerBackup.setText(updateText(TEXT_PERIOD));
        spinnerSendTo.setText(updateText(TEXT_SEND_TO));
        spinnerConnection.setText(updateText(TEXT_CONNECTION));
        // Sets the initial visibility of the send-to and connection rows from the saved period and
        // destination.
        updateScreen();

        spinnerBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListBackups();
            }
        });

        spinnerSendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListSendTo();
            }
        });

        spinnerConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListConnection();
            }
        });

        Button buttonBackup = appTheme.setButton(R.id.buttonBackup);
        Button buttonDevice = appTheme.setButton(R.id.buttonDevice);
        Button buttonDrive = appTheme.setButton(R.id.buttonDrive);
        Button buttonDropbox = appTheme.setButton(R.id.buttonDropbox);
        Button buttonReset = appTheme.setButton(R.id.buttonReset);
        Button buttonDetails = appTheme.setButton(R.id.buttonDetails);

        // The last-backup text is read once here and is not refreshed after a later backup or
        // restore while this view exists.
        appTheme.setTextView(R.id.textLastBackup).setText(fileManager.getInfoLastBackup());

        buttonBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBackup();
            }
        });

        buttonDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListBackups(BACKUP_ON_DEVICE);
            }
        });

        buttonDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListBackups(BACKUP_ON_DRIVE);
            }
        });

        buttonDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListBackups(BACKUP_ON_DROPBOX);
            }
        });

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileManager.resetDatabase();
            }
        });

        buttonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDatabaseDetails();
            }
        });

        return view;
    }

    /**
     * A SetAnalytics object is created on each resume with the fragment's simple class name; the
     * object itself is not kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    /**
     * Clears the static ListView so setAdapterListBackups, called later from outside, skips the
     * adapter update rather than touching a view that is no longer shown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listBackups = null;
    }

    /**
     * PRO users get the FileShare backup flow; other users get the share dialog, whose Send button
     * only makes a backup with the FileManager.
     */
    private void dialogBackup() {
        if (func.isPRO()) {
            FileShare fileShare = new FileShare(context, activity);
            fileShare.setFileBackup();
        } else
            dialogShare();
    }

    /**
     * The isFinishing guard keeps a dialog from being built for an activity that is closing, where
     * showing a window would fail.
     */
    private void dialogShare() {
        if (!activity.isFinishing()) {
            // build dialog
            final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_share);

            // cells
            TextView text1 = dialog.setTextDialog(R.id.text1);
            TextView text2 = dialog.setTextDialog(R.id.text2);
            TextView text3 = dialog.setTextDialog(R.id.text3);

            // views
            TextView textFileName = (TextView) dialog2.findViewById(R.id.textFileName);
            ImageView imageFile = (ImageView) dialog2.findViewById(R.id.imageFile);
            ImageView imageShare = (ImageView) dialog2.findViewById(R.id.imageShare);
            LinearLayout layoutFormat = (LinearLayout) dialog2.findViewById(R.id.layoutFormat);
            LinearLayout layoutShare = (LinearLayout) dialog2.findViewById(R.id.layoutShare);

            // buttons
            Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Fixed file name and icons, with the format and share sections hidden, so this dialog
            // offers only a plain backup of the database.
            textFileName.setText("database.sqlite");
            imageFile.setImageResource(R.drawable.database);
            imageShare.setImageResource(R.drawable.cellphone);
            layoutFormat.setVisibility(View.GONE);
            layoutShare.setVisibility(View.GONE);
            imageFile.setEnabled(false);

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileManager.createBackup();
                    dialog2.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    /**
     * Opens the backup list for one location (BACKUP_ON_DEVICE, BACKUP_ON_DRIVE or
     * BACKUP_ON_DROPBOX); a tap on a row restores that backup with the same location code.
     */
    private void dialogListBackups(int where) {
        // Emptied first, so the Drive and Dropbox adapters, built before their lists arrive, start
        // with no rows.
        listFiles.clear();

        // Drive and Dropbox need PRO; device backups are open to every user.
        if (!func.isPRO() && (where == BACKUP_ON_DRIVE || where == BACKUP_ON_DROPBOX))
            dialog.dialogLicenseRequired();
        else if (!activity.isFinishing()) {
            // build dialog
            final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_list_backups);

            // listview
            listBackups = dialog.setListViewDialog(R.id.listBackups, 1);

            // buttons
            Button buttonDeleteAll = dialog.setButtonDialog(R.id.buttonDeleteAll);
            buttonDeleteAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAllBackups();
                }
            });

            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                }
            });

            // The dialog is shown before the list is fetched, so for Drive and Dropbox it opens
            // empty and is filled when setAdapterListBackups delivers the files.
            dialog2.show();

            // get list of backups
            switch (where) {
                case BACKUP_ON_DEVICE:

                    // "backup_folder" picks which device folder to scan, defaulting to 0.
                    int path_choice = preferences.getInt("backup_folder", 0);
                    // The static field is replaced, not filled in place; the click handler below
                    // reads listFiles at click time, so it always indexes the list that is
                    // currently shown.
                    listFiles = fileManager.getListBackups(path_choice);
                    AdapterFileBackup adapterFileBackup = new AdapterFileBackup(context, listFiles, BACKUP_ON_DEVICE);
                    listBackups.setAdapter(adapterFileBackup);
                    listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ModelFileBackup item = listFiles.get(position);
                            fileManager.restoreDatabase(item.getFileName(), BACKUP_ON_DEVICE);
                        }
                    });
                    break;

                case BACKUP_ON_DRIVE:
                    // The Drive list is requested by starting GoogleDriveApi with drive_action =
                    // GET_LIST_FILES, and this method does not wait for it.
                    Intent intent = new Intent(activity, GoogleDriveApi.class);
                    intent.putExtra("drive_action", GET_LIST_FILES);
                    context.startActivity(intent);

                    // Delete-all is hidden for the cloud lists, so deleteAllBackups is only
                    // reached from the device list, which is why it reloads device backups.
                    buttonDeleteAll.setVisibility(View.INVISIBLE);
                    AdapterFileBackup adapterFileBackup2 = new AdapterFileBackup(context, listFiles, BACKUP_ON_DRIVE);
                    listBackups.setAdapter(adapterFileBackup2);
                    // The adapter above wraps the emptied list; a click reads the static
                    // listFiles, which by then holds the list passed in through
                    // setAdapterListBackups.
                    listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ModelFileBackup item = listFiles.get(position);
                            // Published before restoreDatabase is called so the chosen file is
                            // known when the Drive restore runs.
                            driveFile = item.getDriveFile();
                            fileManager.restoreDatabase(item.getFileName(), BACKUP_ON_DRIVE);
                        }
                    });
                    break;

                case BACKUP_ON_DROPBOX:
                    // Built with GET_LIST_FILES and no further arguments; the rows arrive later
                    // through setAdapterListBackups like the Drive ones.
                    DropboxV2 dropbox = new DropboxV2(context, activity,
                            GET_LIST_FILES,
                            null, null);

                    // When Dropbox is not connected the list dialog is closed at once and no
                    // adapter is set.
                    if (dropbox.isConnected()) {
                        buttonDeleteAll.setVisibility(View.INVISIBLE);
                        AdapterFileBackup adapterFileBackup3 = new AdapterFileBackup(context, listFiles, BACKUP_ON_DROPBOX);
                        listBackups.setAdapter(adapterFileBackup3);
                        listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ModelFileBackup item = listFiles.get(position);
                                fileManager.restoreDatabase(item.getFileName(), BACKUP_ON_DROPBOX);
                            }
                        });
                    } else
                        dialog2.dismiss();
                    break;
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the device backups and reloads the list in the open
     * dialog.
     */
    private void deleteAllBackups() {
        if (!activity.isFinishing()) {
            final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_confirm);

            TextView textBody = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText(R.string.message_question_10);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);

            // The OK handler writes through the static listBackups, so it relies on the list
            // dialog's view still being set.
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileManager.deleteAllBackups();
                    // Rebuilds the shown list from the chosen backup folder with adapter mode
                    // BACKUP_ON_DEVICE (0), and stores it in the static listFiles.
                    listFiles = fileManager.getListBackups(preferences.getInt("backup_folder", 0));
                    AdapterFileBackup adapterFileBackup = new AdapterFileBackup(context, listFiles, 0);
                    listBackups.setAdapter(adapterFileBackup);
                    dialog2.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    /**
     * Fills a table with one row per table (movements, categories, automatics, records, accounts,
     * budgets), giving its row count and column count, plus the database version.
     */
    private void dialogDatabaseDetails() {
        if (!activity.isFinishing()) {
            // build dialog
            final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_database_details);

            LinearLayout layoutTable = (LinearLayout) dialog2.findViewById(R.id.layoutTable);
            layoutTable.setBackgroundResource(appTheme.getBackgroundResource());

            // title headers
            dialog.setHeaderDialog(R.id.database_header_1);
            dialog.setHeaderDialog(R.id.database_header_2);
            dialog.setHeaderDialog(R.id.database_header_3);

            // title rows
            dialog.setCellDialog(R.id.database_name_1);
            dialog.setCellDialog(R.id.database_name_2);
            dialog.setCellDialog(R.id.database_name_3);
            dialog.setCellDialog(R.id.database_name_4);
            dialog.setCellDialog(R.id.database_name_5);
            dialog.setCellDialog(R.id.database_name_6);

            // rows
            TextView database_row_1 = dialog.setCellDialog(R.id.database_row_1);
            TextView database_row_2 = dialog.setCellDialog(R.id.database_row_2);
            TextView database_row_3 = dialog.setCellDialog(R.id.database_row_3);
            TextView database_row_4 = dialog.setCellDialog(R.id.database_row_4);
            TextView database_row_5 = dialog.setCellDialog(R.id.database_row_5);
            TextView database_row_6 = dialog.setCellDialog(R.id.database_row_6);

            // columns
            TextView database_col_1 = dialog.setCellDialog(R.id.database_col_1);
            TextView database_col_2 = dialog.setCellDialog(R.id.database_col_2);
            TextView database_col_3 = dialog.setCellDialog(R.id.database_col_3);
            TextView database_col_4 = dialog.setCellDialog(R.id.database_col_4);
            TextView database_col_5 = dialog.setCellDialog(R.id.database_col_5);
            TextView database_col_6 = dialog.setCellDialog(R.id.database_col_6);

            // set data
            database_row_1.setText(getCount("table_movements", "rows"));
            database_row_2.setText(getCount("table_categories", "rows"));
            database_row_3.setText(getCount("table_automatics", "rows"));
            database_row_4.setText(getCount("table_records", "rows"));
            database_row_5.setText(getCount("table_accounts", "rows"));
            database_row_6.setText(getCount("table_budgets", "rows"));

            database_col_1.setText(getCount("table_movements", "cols"));
            database_col_2.setText(getCount("table_categories", "cols"));
            database_col_3.setText(getCount("table_automatics", "cols"));
            database_col_4.setText(getCount("table_records", "cols"));
            database_col_5.setText(getCount("table_accounts", "cols"));
            database_col_6.setText(getCount("table_budgets", "cols"));

            TextView textVersion = dialog.setTextDialog(R.id.textVersion);
            textVersion.setText(func.getstr(R.string.database_version) + " " + database.getVersion());
            // Tapping the version text is the only way into activateTest, which counts taps before
            // offering test data.
            textVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activateTest(dialog2);
                }
            });

            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    /**
     * Hidden entry to test data: counter starts at 1, so the first tap raises it to 2, the second
     * to 3, and the third tap (counter == 3) goes on. The counter is never reset, so once it
     * reaches 3 every later tap in the same fragment instance goes on at once.
     */
    private void activateTest(final Dialog dialog2) {

        if (counter < 3)
            counter++;
        else {

            // Test data is offered only when table_movements is empty; otherwise an attention
            // message is shown and nothing is changed.
            if (!new Database(context).isEmpty("table_movements"))
                dialog.createDialog(R.string.message_attention_20, "", R.layout.dialog_attention);
            else {
                // The details dialog is closed before the confirmation is built, because both are
                // built through the same CustomDialog helper.
                dialog2.dismiss();

                if (!activity.isFinishing()) {
                    // build dialog
                    final Dialog dialog3 = dialog.buildDialog(R.layout.dialog_confirm);

                    // views
                    TextView textBody = dialog.setTextDialog(R.id.textBody);

                    // buttons
                    Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                    Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

                    textBody.setText("Activate test mode?");

                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog3.dismiss();
                            // TestData is started only after the confirmation dialog has been
                            // dismissed.
                            new TestData(context).execute();
                        }
                    });

                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog3.dismiss();
                        }
                    });

                    dialog3.show();
                }
            }
        }
    }

    /**
     * Returns the count as text; `what` is passed straight to Database.getCount and is "rows" or
     * "cols" in this class.
     */
    private String getCount(String table, String what) {
        return String.valueOf(database.getCount(table, what));
    }

    /**
     * Period picker: the tapped row's position becomes "backup_period", so the menu order in
     * getListMenu must match PERIOD_NEVER..PERIOD_MONTHLY.
     */
    private void getListBackups() {
        if (!activity.isFinishing()) {
            final List<ModelImageText> items = getListMenu(MENU_PERIOD);

            final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_listview);

            ListView listView = dialog.setListViewDialog(R.id.listView);
            AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), items, true);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelImageText item = items.get(position);
                    spinnerBackup.setText(item.getString());
                    // Position 0 (never) makes updateScreen hide both lower rows; for example,
                    // choosing "weekly" stores 2 and shows the send-to row.
                    preferences.edit().putInt("backup_period", position).apply();
                    // Any schedule change clears the stored last-backup markers.
                    resetDateOfLastBackups();
                    updateScreen();
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    /**
     * Clears the markers for the daily, weekly and monthly automatic backups; the weekly one is an
     * int and the others are strings, and SharedPreferences requires each key to be read back with
     * the same type.
     */
    private void resetDateOfLastBackups() {

        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putString("daily_automatic_backup", "");
        preferencesEditor.putInt("weekly_automatic_backup", 0);
        preferencesEditor.putString("monthly_automatic_backup", "");
        preferencesEditor.apply();
    }

    /**
     * Destination picker: position 0/1/2 is stored as BACKUP_ON_DEVICE/DRIVE/DROPBOX under
     * "backup_send_to".
     */
    private void getListSendTo() {
        if (!activity.isFinishing()) {
            final List<ModelImageText> items = getListMenu(MENU_SEND_TO);

            final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_listview);

            ListView listView = dialog.setListViewDialog(R.id.listView);
            AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), items, false);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Non-PRO users see the license dialog and the stored destination is left as
                    // it was.
                    if (func.isPRO()) {
                        ModelImageText item = items.get(position);
                        spinnerSendTo.setText(item.getString());
                        preferences.edit().putInt("backup_send_to", position).apply();
                    } else
                        dialog.dialogLicenseRequired();

                    // Reached on both branches, so the last-backup markers are cleared and the
                    // screen refreshed even when the license dialog was shown.
                    resetDateOfLastBackups();
                    updateScreen();
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    /**
     * Connection picker: position 0 is CONNECTION_ONLY_WIFI and 1 is CONNECTION_WIFI_OR_CELLULAR,
     * stored under "backup_connection".
     */
    private void getListConnection() {
        if (!activity.isFinishing()) {
            final List<ModelImageText> items = getListMenu(MENU_CONNECTION);

            final Dialog dialog2 = dialog.buildDialog(R.layout.dialog_listview);

            ListView listView = dialog.setListViewDialog(R.id.listView);
            AdapterImageText adapter = new AdapterImageText(context, func.isTablet(), items, true);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelImageText item = items.get(position);
                    spinnerConnection.setText(item.getString());
                    preferences.edit().putInt("backup_connection", position).apply();
                    // updateScreen is not called here, because the connection choice does not
                    // change which rows are visible.
                    resetDateOfLastBackups();
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    /**
     * Builds the items for one picker; each item's index is the value its picker stores, so the
     * order here defines the meaning of the saved preferences. An unknown selector gives an empty
     * list.
     */
    private List<ModelImageText> getListMenu(int where) {
        List<ModelImageText> list = new ArrayList<>();
        switch (where) {
            case MENU_PERIOD:
                list.add(new ModelImageText(R.drawable.option_remove_icon, R.string.never));
                list.add(new ModelImageText(R.drawable.settings_format_date, R.string.daily));
                list.add(new ModelImageText(R.drawable.settings_format_date, R.string.weekly));
                list.add(new ModelImageText(R.drawable.settings_format_date, R.string.monthly));
                break;
            case MENU_SEND_TO:
                list.add(new ModelImageText(R.drawable.cellphone_medium, R.string.device));
                list.add(new ModelImageText(R.drawable.drive_medium, R.string.dialog_drive));
                list.add(new ModelImageText(R.drawable.dropbox_medium, R.string.dialog_dropbox));
                break;
            case MENU_CONNECTION:
                list.add(new ModelImageText(R.drawable.backups_wifi, R.string.database_backup_connection_01));
                list.add(new ModelImageText(R.drawable.backups_mobile_data, R.string.database_backup_connection_02));
                break;
        }
        return list;
    }

    /**
     * Visibility rule: period 0 hides both rows; otherwise send-to is shown, and connection is
     * shown only when the destination is not 0 (device). Example: period 1 (daily) with send_to 2
     * (Dropbox) shows both rows.
     */
    private void updateScreen() {
        // The period defaults to PERIOD_DAILY when never saved, so a fresh install shows the
        // send-to row.
        int period = preferences.getInt("backup_period", PERIOD_DAILY);
        int send_to = preferences.getInt("backup_send_to", 0);

        if (period == 0) {
            layoutSendTo.setVisibility(View.INVISIBLE);
            layoutConnection.setVisibility(View.INVISIBLE);
        } else {
            layoutSendTo.setVisibility(View.VISIBLE);
            if (send_to == 0)
                layoutConnection.setVisibility(View.INVISIBLE);
            else
                layoutConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the display label for one picker (0 period, 1 send-to, 2 connection), using the same
     * defaults as updateScreen; an unknown selector or stored value gives "".
     */
    private String updateText(int where) {
        String string = "";

        if (where == 0) {
            switch (preferences.getInt("backup_period", PERIOD_DAILY)) {
                case PERIOD_NEVER:
                    string = func.getstr(R.string.never);
                    break;
                case PERIOD_DAILY:
                    string = func.getstr(R.string.daily);
                    break;
                case PERIOD_WEEKLY:
                    string = func.getstr(R.string.weekly);
                    break;
                case PERIOD_MONTHLY:
                    string = func.getstr(R.string.monthly);
                    break;
            }
        }

        // Separate if blocks rather than else-if; each tests a different value of where, so at
        // most one runs.
        if (where == 1) {
            switch (preferences.getInt("backup_send_to", 0)) {
                case BACKUP_ON_DEVICE:
                    string = func.getstr(R.string.device);
                    break;
                case BACKUP_ON_DRIVE:
                    string = func.getstr(R.string.dialog_drive);
                    break;
                case BACKUP_ON_DROPBOX:
                    string = func.getstr(R.string.dialog_dropbox);
                    break;
            }
        }

        // The connection defaults to CONNECTION_ONLY_WIFI when never saved.
        if (where == 2) {
            switch (preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI)) {
                case CONNECTION_ONLY_WIFI:
                    string = func.getstr(R.string.database_backup_connection_01);
                    break;
                case CONNECTION_WIFI_OR_CELLULAR:
                    string = func.getstr(R.string.database_backup_connection_02);
                    break;
            }
        }

        return string;
    }

    /**
     * Entry point for the Drive and Dropbox helpers to deliver a file list; it works on static
     * state because they hold no reference to this fragment.
     */
    public static void setAdapterListBackups(AdapterFileBackup adapterFileBackup, List<ModelFileBackup> listFiles) {
        // The adapter is set only while a list dialog's ListView exists, since onDestroyView nulls
        // the field.
        if (listBackups != null)
            listBackups.setAdapter(adapterFileBackup);
        // The list is stored even when there is no view, so the click handlers set in
        // dialogListBackups index the same list the adapter shows.
        FragmentDatabase.listFiles = listFiles;
    }
}
