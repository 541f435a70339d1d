/*
 * Builds an export of the app's money records, either an XLS workbook written with jxl or a CSV
 * text file, or hands over a database backup, and sends it to device storage, Gmail, Dropbox or
 * Google Drive. Each public setFile method fills the shared instance fields (title, headers, row
 * lists, file name, report kind) from a cursor or from lists the caller passes in. It then
 * computes the file paths and opens the share dialog. In that dialog the user can switch format
 * and destination, and both choices are saved to SharedPreferences. Send first writes the
 * temporary file, then dispatches it by the chosen share way, so the fields must be set before the
 * dialog runs.
 */
package mic.app.gastosdiarios.files;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.drive.GoogleDriveApi;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.gmail.GmailApi;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;

public class FileShare
{
    /**
     * Action code put into the Google Drive intent as "drive_action"; it shares the value 0 with
     * MOVEMENT_LIST and SHARE_DEVICE, but those belong to separate switches and are never compared
     * with it.
     */
    private static final int UPLOAD_FILE = 0;
    /**
     * Report kinds stored in from; exportFileXLS switches on them to choose which ModelExport
     * getters fill which columns, and which columns get totals.
     */
    private static final int MOVEMENT_LIST = 0;
    private static final int REPROT_BY_CATEGORY = 1;
    private static final int REPORT_BY_DATE = 2;
    private static final int REPORT_BY_DATE_DAY = 3;
    private static final int AGENDA = 4;
    private static final int PROJECTIONS = 5;
    private static final int TRENDS_BY_CATEGORY = 6;
    /**
     * Share destinations stored in shareWay; their values 0 to 3 match the positions of the four
     * items built in getListWaysToShare, so a clicked position can be stored directly.
     */
    private static final int SHARE_DEVICE = 0;
    private static final int SHARE_MAIL = 1;
    private static final int SHARE_DROPBOX = 2;
    private static final int SHARE_GOOGLE_DRIVE = 3;
    private SharedPreferences preferences;
    private Database database;
    private Context context;
    private Function func;
    private CustomDialog dialog;
    private Activity activity;
    /**
     * sdFile and sdDir are the final copy in the app folder under external storage, used when
     * saving to the device.
     */
    private File sdFile;
    private File sdDir;
    /**
     * tmpFile inside tmpDir (the app folder plus "/temp") is the file actually written and
     * attached or uploaded; it has the same name as sdFile.
     */
    private File tmpFile;
    private File tmpDir;
    private File root;
    private FileManager fileManager;
    /**
     * Rows for CSV output, one String array per line; listExport holds the same records for XLS,
     * and both must be set because the format can change in the dialog after loading.
     */
    private List<String[]> listCSV = new ArrayList<>();
    private List<ModelExport> listExport = new ArrayList<>();
    /**
     * Column titles; their count also sets how many columns the title, date and account rows are
     * merged across in the XLS sheet.
     */
    private List<String> listHeaders;
    /**
     * True for spreadsheet exports, which need the file written before sending; false for the
     * database backup, whose temp file comes from FileManager.createTemporalBackup.
     */
    private boolean exportFile;
    private TextView textFileName;
    private TextView spinnerSendTo,spinnerFormat;
    private ImageView imageFormat,imageShare;
    /**
     * Includes the extension, which updateFileFormat rewrites when the format changes;
     * "database.sqlite" marks backup mode in dialogShare.
     */
    private String fileName;
    private String sendTo;
    private String title;
    /**
     * Left empty means writeCurrentDate fills it with today's full date; it keeps that value for
     * later exports from the same instance that do not set it.
     */
    private String subtitle = "";
    private String format;
    private int shareWay = SHARE_DEVICE;
    /**
     * Report kind selected by the last setFile method; only read by exportFileXLS.
     */
    private int from;
    private SetAnalytics analytics;

    /**
     * Restores the last chosen destination text and share way from preferences, falling back to
     * the first entry of the ways_to_share array and SHARE_DEVICE.
     */
    public FileShare(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
        database = new Database(context);
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();
        sendTo = preferences.getString("share_send_to", getShareDefault());
        shareWay = preferences.getInt("share_way", SHARE_DEVICE);
        fileManager = new FileManager(context, activity);
        // Every path built later is relative to this external storage root.
        root = Environment.getExternalStorageDirectory();
        analytics = new SetAnalytics(context, activity,this.getClass().getSimpleName());
        // On API 23 and later this only asks for write permission and does not wait;
        // isEverythingOK later checks root.canWrite() before writing.
        reviewWritePermission();
    }

    /**
     * Passes recipient, subject and attachment path to the GmailApi activity through "mail_"
     * preference keys rather than intent extras; the recipient is the last e-mail-shaped device
     * account found by getAccount, or "" if none.
     */
    private void attachToGmail(File file)
    {
        SharedPreferences.Editor editor = func.getSharedPreferences().edit();
        editor.putString("mail_send_to", getAccount());
        editor.putString("mail_subject", func.getstr(R.string.app_folder) + " -> " + file.getName());
        editor.putString("mail_body", "");
        editor.putString("mail_attachment", file.getAbsolutePath());
        editor.apply();
        context.startActivity(new Intent(activity, GmailApi.class));
    }

    /**
     * Shows the share dialog for the current fileName, format and shareWay; Send validates and
     * writes the file through isEverythingOK, sends only on success, and closes the dialog either
     * way.
     */
    private void dialogShare()
    {
        int resDialogFormat = 0;
        // The backup name wins over the format, so a backup shows the database icon even if format
        // holds a leftover value; if format is neither XLS nor CSV the icon resource stays 0.
        if (fileName.equals("database.sqlite"))
            resDialogFormat = R.drawable.database;
        else
        {
            if (format.equals("XLS"))
                resDialogFormat = R.drawable.xls_file;
            if (format.equals("CSV"))
                resDialogFormat = R.drawable.csv_file;
        }
        // Building a dialog on a finishing activity would fail to attach a window, so nothing is
        // shown then.
        if (!activity.isFinishing())
        {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_share);
            this.dialog.setTextDialog(R.id.text1);
            this.dialog.setTextDialog(R.id.text2);
            this.dialog.setTextDialog(R.id.text3);
            textFileName = (TextView) dialog.findViewById(R.id.textFileName);
            spinnerSendTo = this.dialog.setSpinnerDialog(R.id.spinnerSendTo);
            spinnerFormat = this.dialog.setSpinnerDialog(R.id.spinnerFormat);
            imageFormat = (ImageView) dialog.findViewById(R.id.imageFile);
            imageShare = (ImageView) dialog.findViewById(R.id.imageShare);
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layoutShare);
            Button buttonSend = this.dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = this.dialog.setButtonDialog(R.id.buttonCancel);
            spinnerSendTo.setText(sendTo);
            spinnerFormat.setText(format);
            textFileName.setText(fileName);
            imageFormat.setImageResource(resDialogFormat);
            imageShare.setImageResource(getShareResource());
            // For backups the format row is hidden and its icon disabled, because a database file
            // has no XLS/CSV choice.
            if (resDialogFormat == R.drawable.database)
            {
                layout.setVisibility(View.GONE);
                imageFormat.setEnabled(false);
            }
            spinnerSendTo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getListWaysToShare();
                }
            });
            imageFormat.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getListFormats();
                }
            });
            spinnerFormat.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    getListFormats();
                }
            });
            imageShare.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getListWaysToShare();
                }
            });
            // The dialog is dismissed even when validation fails; the failure message comes from
            // the separate attention dialog that isEverythingOK or the export methods open.
            buttonSend.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (isEverythingOK())
                        sendFile();
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Writes listCSV to tmpFile as UTF-8 with CRLF line ends: the title line, a blank line, the
     * quoted headers, then one line per row; returns true only if every write and close succeeded.
     */
    private boolean exportFileCSV()
    {
        boolean fileOk = false;
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter;
        try
        {
            tmpFile.createNewFile();
            fileOutputStream = new FileOutputStream(tmpFile);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF8");
            outputStreamWriter.append(title).append("\r\n");
            outputStreamWriter.append("\r\n");
            // Each field is followed by a comma, so every header and data line ends with a
            // trailing comma.
            for (String header : listHeaders)
                outputStreamWriter.append("\"" + header + "\"").append(',');
            outputStreamWriter.append("\r\n");
            for (int i = 0; i < listCSV.size(); i++)
            {
                String[] array = listCSV.get(i);
                // Quotes inside a value are doubled before wrapping, so He said "hi" is written as
                // "He said ""hi""". String.valueOf turns a null entry into the text null.
                for (String item : array)
                    outputStreamWriter.append("\"" + String.valueOf(item).replace("\"", "\"\"") + "\"").append(',');
                outputStreamWriter.append("\r\n");
            }
            outputStreamWriter.flush();
            outputStreamWriter.close();
            fileOutputStream.close();
            fileOk = true;
        }
        catch (IOException ex)
        {
            try
            {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            }
            catch (IOException ignored)
            {
            }
            dialog.createDialog(R.string.message_attention_21, fileName, R.layout.dialog_attention);
        }
        return fileOk;
    }

    /**
     * Writes listExport to tmpFile as a one-sheet workbook. Rows 0 to 2 hold the merged title,
     * date and accounts, row 3 is blank, row 4 has the headers, and data starts at row 5. One
     * blank row separates the data from the totals row. Any failure opens an attention dialog and
     * returns false.
     */
    private boolean exportFileXLS()
    {
        boolean fileOk = false;
        Number number;
        DateTime date;
        Label label;
        WritableWorkbook workbook = null;
        WritableSheet sheet;
        try
        {
            WorkbookSettings workbookSettings = new WorkbookSettings();
            // The workbook locale joins the device language with the country from the mobile
            // network, which affects how jxl stores locale-dependent settings.
            workbookSettings.setLocale(new Locale(Locale.getDefault().getLanguage(), getIsoCode()));
            workbook = Workbook.createWorkbook(tmpFile, workbookSettings);
            sheet = workbook.createSheet(title, 0);
            SheetSettings sheetSettings = sheet.getSettings();
            sheetSettings.setShowGridLines(false);
            sheetSettings.setDefaultColumnWidth(12);
            // Label and text formats come from separate calls so that centring the text format
            // does not also centre the label cells sharing the same font.
            WritableCellFormat cellLabelFormat = getCellFormat("text");
            WritableCellFormat cellMoneyFormat = getCellFormat("money");
            WritableCellFormat cellDateFormat = getCellFormat("date");
            WritableCellFormat cellTimeFormat = getCellFormat("time");
            WritableCellFormat cellTextFormat = getCellFormat("text");
            WritableCellFormat cellTotalFormat = getCellFormat("total");
            cellTextFormat.setAlignment(Alignment.CENTRE);

            // The merged ranges in these helpers span listHeaders.size() columns, so listHeaders
            // must be set before this point.
            writeTitle(sheet);
            writeCurrentDate(sheet);
            writeSelectedAccount(sheet);
            writeHeaders(sheet);
            // Data row index; with three items they fill rows 5, 6 and 7, cellRow ends at 8, and
            // the increment below puts totals on row 9.
            int cellRow = 5;
            if(!listExport.isEmpty())
            {
                for (int i = 0; i < listExport.size(); i++)
                {
                        ModelExport item = listExport.get(i);
                        // The column layout per kind has to match the header list built by the
                        // setFile method for that kind; for example AGENDA writes period, income,
                        // expense and balance into columns 0 to 3.
                        switch (from)
                        {
                            case MOVEMENT_LIST:
                                number = new Number(0, cellRow, item.getPeriod(), cellTextFormat);
                                sheet.addCell(number);
                                date = new DateTime(1, cellRow, item.getDate(), cellDateFormat);
                                sheet.addCell(date);
                                date = new DateTime(2, cellRow, item.getTime(), cellTimeFormat);
                                sheet.addCell(date);
                                label = new Label(3, cellRow, item.getAccount(), cellLabelFormat);
                                sheet.addCell(label);
                                label = new Label(4, cellRow, item.getCategory(), cellLabelFormat);
                                sheet.addCell(label);
                                number = new Number(5, cellRow, item.getIncome(), cellMoneyFormat);
                                sheet.addCell(number);
                                number = new Number(6, cellRow, item.getExpense(), cellMoneyFormat);
                                sheet.addCell(number);
                                label = new Label(7, cellRow, item.getDetail(), cellLabelFormat);
                                sheet.addCell(label);
                            break;
                            case REPROT_BY_CATEGORY:
                                number = new Number(0, cellRow, item.getPeriod(), cellTextFormat);
                                sheet.addCell(number);
                                label = new Label(1, cellRow, item.getConcept(), cellLabelFormat);
                                sheet.addCell(label);
                                number = new Number(2, cellRow, item.getAmount(), cellMoneyFormat);
                                sheet.addCell(number);
                            break;
                            case REPORT_BY_DATE:
                                number = new Number(0, cellRow, item.getPeriod(), cellTextFormat);
                                sheet.addCell(number);
                                label = new Label(1, cellRow, item.getConcept(), cellLabelFormat);
                                sheet.addCell(label);
                                number = new Number(2, cellRow, item.getIncome(), cellMoneyFormat);
                                sheet.addCell(number);
                                number = new Number(3, cellRow, item.getExpense(), cellMoneyFormat);
                                sheet.addCell(number);
                            break;
                            case REPORT_BY_DATE_DAY:
                                number = new Number(0, cellRow, item.getPeriod(), cellTextFormat);
                                sheet.addCell(number);
                                label = new Label(1, cellRow, item.getConcept(), cellLabelFormat);
                                sheet.addCell(label);
                                number = new Number(2, cellRow, item.getIncome(), cellMoneyFormat);
                                sheet.addCell(number);
                                number = new Number(3, cellRow, item.getExpense(), cellMoneyFormat);
                                sheet.addCell(number);
                                label = new Label(4, cellRow, item.getDetail(), cellLabelFormat);
                                sheet.addCell(label);
                            break;
                            case AGENDA:
                                number = new Number(0, cellRow, item.getPeriod(), cellTextFormat);
                                sheet.addCell(number);
                                number = new Number(1, cellRow, item.getIncome(), cellMoneyFormat);
                                sheet.addCell(number);
                                number = new Number(2, cellRow, item.getExpense(), cellMoneyFormat);
                                sheet.addCell(number);
                                number = new Number(3, cellRow, item.getBalance(), cellMoneyFormat);
                                sheet.addCell(number);
                            break;
                            case PROJECTIONS:
                                number = new Number(0, cellRow, item.getPeriod(), cellTextFormat);
                                sheet.addCell(number);
                                date = new DateTime(1, cellRow, item.getDate(), cellDateFormat);
                                sheet.addCell(date);
                                number = new Number(2, cellRow, item.getIncome(), cellMoneyFormat);
                                sheet.addCell(number);
                                number = new Number(3, cellRow, item.getExpense(), cellMoneyFormat);
                                sheet.addCell(number);
                            break;
                            case TRENDS_BY_CATEGORY:
                                label = new Label(0, cellRow, item.getConcept(), cellLabelFormat);
                                sheet.addCell(label);
                                label = new Label(1, cellRow, item.getCategory(), cellLabelFormat);
                                sheet.addCell(label);
                                number = new Number(2, cellRow, item.getAmount(), cellMoneyFormat);
                                sheet.addCell(number);

                        }
                    // Incremented for every item, whatever its kind, so rows stay contiguous.
                    cellRow++;
                }
                cellRow++;
                // Totals sit under the money columns of each layout; AGENDA totals income and
                // expense but not balance, and the category and trend reports sum getAmount.
                switch (from)
                {
                    case MOVEMENT_LIST:
                            number = new Number(5, cellRow, getTotalIncome(), cellTotalFormat);
                            sheet.addCell(number);
                            number = new Number(6, cellRow, getTotalExpense(), cellTotalFormat);
                            sheet.addCell(number);
                    break;
                    case REPROT_BY_CATEGORY:
                            number = new Number(2, cellRow, getTotalAmount(), cellTotalFormat);
                            sheet.addCell(number);
                    break;
                    case REPORT_BY_DATE:
                            number = new Number(2, cellRow, getTotalIncome(), cellTotalFormat);
                            sheet.addCell(number);
                            number = new Number(3, cellRow, getTotalExpense(), cellTotalFormat);
                            sheet.addCell(number);
                    break;
                    case REPORT_BY_DATE_DAY:
                            number = new Number(2, cellRow, getTotalIncome(), cellTotalFormat);
                            sheet.addCell(number);
                            number = new Number(3, cellRow, getTotalExpense(), cellTotalFormat);
                            sheet.addCell(number);
                    break;
                    case AGENDA:
                            number = new Number(1, cellRow, getTotalIncome(), cellTotalFormat);
                            sheet.addCell(number);
                            number = new Number(2, cellRow, getTotalExpense(), cellTotalFormat);
                            sheet.addCell(number);
                    break;
                    case PROJECTIONS:
                            number = new Number(2, cellRow, getTotalIncome(), cellTotalFormat);
                            sheet.addCell(number);
                            number = new Number(3, cellRow, getTotalExpense(), cellTotalFormat);
                            sheet.addCell(number);
                    break;
                    case TRENDS_BY_CATEGORY:
                            number = new Number(2, cellRow, getTotalAmount(), cellTotalFormat);
                            sheet.addCell(number);
                    break;
                }
            }
            // An empty listExport still produces a workbook with the title, date, accounts and
            // header rows.
            workbook.write();
            workbook.close();
            fileOk = true;
        }
        catch (IOException e)
        {
            dialog.createDialog(R.string.message_attention_21, fileName + "\n error: " + e.getMessage(), R.layout.dialog_attention);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            dialog.createDialog(R.string.message_attention_29, "ArrayIndexOutOfBoundsException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
        }
        catch (WriteException e)
        {
            dialog.createDialog(R.string.message_attention_29, "WriteException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
        }
        catch (OutOfMemoryError e)
        {
            dialog.createDialog(R.string.message_attention_29, "WriteException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
        }
        finally
        {
            // On success the workbook was already closed above; only a failed write is closed
            // here, and errors from that close are swallowed because a message was already shown.
            if (!fileOk && workbook != null)
            {
                try
                {
                    workbook.close();
                }
                catch (IOException | WriteException ignored)
                {
                }
            }
        }
        return fileOk;
    }

    /**
     * Leading slash because callers append it to root with new File(root, path).
     */
    private String getAppDirectory()
    {
        return "/" + func.getstr(R.string.app_folder);
    }

    /**
     * Builds a fresh Tahoma 10 cell format with a thin grey border. "date", "time", "number" and
     * "money" swap in a display format, and any other type, such as "text", keeps the plain one.
     * "total" discards all of that for a bold, double black border, pale blue, 0.00 format.
     */
    private WritableCellFormat getCellFormat(String type)
    {
        WritableFont writableFont = new WritableFont(WritableFont.TAHOMA, 10);
        WritableCellFormat cellFormat = new WritableCellFormat(writableFont);
        try
        {
            if (type.equals("date"))
                cellFormat = new WritableCellFormat(DateFormats.FORMAT1);
            if (type.equals("time"))
                cellFormat = new WritableCellFormat(DateFormats.FORMAT7);
            if (type.equals("number"))
                cellFormat = new WritableCellFormat(NumberFormats.FLOAT);
            if (type.equals("money"))
                cellFormat = new WritableCellFormat(new NumberFormat("0.00"));
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
            cellFormat.setFont(writableFont);
            // Checked after the border and font are set, so the total format gets its own border
            // and font instead of the grey ones.
            if (type.equals("total"))
            {
                WritableFont writableFontTotal = new WritableFont(WritableFont.TAHOMA, 10, WritableFont.BOLD);
                cellFormat = new WritableCellFormat(new NumberFormat("0.00"));
                cellFormat.setBorder(Border.ALL, BorderLineStyle.DOUBLE, Colour.BLACK);
                cellFormat.setBackground(Colour.PALE_BLUE);
                cellFormat.setFont(writableFontTotal);
            }
        }
        catch (WriteException e)
        {
            e.printStackTrace();
        }
        return cellFormat;
    }

    /**
     * Makes the timestamp part of export file names by joining the year with month, day, hour,
     * minute and second, each passed through func.doubleDigit.
     */
    private String getDateTimeName()
    {
        Calendar calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to get January as 1.
        int Month = calendar.get(Calendar.MONTH) + 1;
        int Day = calendar.get(Calendar.DAY_OF_MONTH);
        int Hour = calendar.get(Calendar.HOUR_OF_DAY);
        int Minute = calendar.get(Calendar.MINUTE);
        int Second = calendar.get(Calendar.SECOND);
        return String.valueOf(Year) + func.doubleDigit(Month) + func.doubleDigit(Day) + func.doubleDigit(Hour) + func.doubleDigit(Minute) + func.doubleDigit(Second);
    }

    private String getHeader(int stringId)
    {
        return func.getHeader(stringId);
    }

    /**
     * Header row for movement lists: an unlabelled first column followed by date, time, account,
     * category, income, expense and description, eight columns matching the MOVEMENT_LIST layout
     * and the arrays from getListCSV.
     */
    private List<String> getHeaders()
    {
        List<String> list = new ArrayList<>();
        list.add("");
        list.add(getHeader(R.string.add_date));
        list.add(getHeader(R.string.add_time));
        list.add(getHeader(R.string.add_account));
        list.add(getHeader(R.string.add_category));
        list.add(getHeader(R.string.add_income));
        list.add(getHeader(R.string.add_expense));
        list.add(getHeader(R.string.add_description));
        return list;
    }

    /**
     * Country code from the current mobile network, used only for the workbook locale.
     */
    private String getIsoCode()
    {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * Turns every cursor row into an eight-field CSV array starting with a running number from 1;
     * the amount is formatted with Currency and goes to the income field when sign is "+",
     * otherwise to expense, leaving the other field "".
     */
    private List<String[]> getListCSV(Cursor cursor)
    {
        int num = 1;
        String income, expense;
        Currency currency = new Currency(context);
        List<String[]> listCSV = new ArrayList<>();
        try
        {
            // moveToFirst resets the cursor, so this works even though getListExport has already
            // walked the same cursor.
            if (cursor.moveToFirst())
            {
                do
                {
                    income = "";
                    expense = "";
                    String detail = database.getString(cursor, "detail");
                    String date = database.getString(cursor, "date");
                    String time = database.getString(cursor, "time");
                    String account = database.getString(cursor, "account");
                    String category = database.getString(cursor, "category");
                    String sign = database.getString(cursor, "sign");
                    String amount = currency.format(database.getDouble(cursor, "amount"));
                    if (sign.equals("+"))
                        income = amount;
                    else
                        expense = amount;
                    String[] array = {String.valueOf(num), date, time, account, category, income, expense, detail};
                    listCSV.add(array);
                    num++;
                } while (cursor.moveToNext());
            }
        }
        catch (StaleDataException | IllegalStateException e)
        {
            dialog.createDialog(R.string.message_drive_13, e.getMessage(), R.layout.dialog_attention);
            e.printStackTrace();
        }
        return listCSV;
    }

    /**
     * Walks the whole cursor and builds one ModelExport per row with a running number from 1, the
     * raw double amount placed as income for sign "+" and as expense for anything else.
     */
    private List<ModelExport> getListExport(Cursor cursor)
    {
        List<ModelExport> items = new ArrayList<>();
        try
        {
            // The position before the walk is kept and passed to cursor.move afterwards.
            int position = cursor.getPosition();
            int num = 1;
            if (cursor.moveToFirst())
            {
                do
                {
                    String date = database.getString(cursor, "date");
                    String time = database.getString(cursor, "time");
                    String account = database.getString(cursor, "account");
                    String category = database.getString(cursor, "category");
                    String sign = database.getString(cursor, "sign");
                    double amount = database.getDouble(cursor, "amount");
                    String detail = database.getString(cursor, "detail");
                    double income = 0d, expense = 0d;
                    // Any sign other than "+", including an empty one, counts as an expense.
                    if (sign.equals("+"))
                        income = amount;
                    else
                        expense = amount;
                    ModelExport item = new ModelExport(num, date, time, account, category, detail, income, expense);
                    items.add(item);
                    num++;
                } while (cursor.moveToNext());
            }
            cursor.move(position);
        }
        catch (StaleDataException | IllegalStateException e)
        {
            dialog.createDialog(R.string.message_drive_13, e.getMessage(), R.layout.dialog_attention);
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Lets the user pick XLS or CSV; the choice goes through updateFileFormat, which renames the
     * file and saves the preference.
     */
    private void getListFormats()
    {
        if (!activity.isFinishing())
        {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview);
            final List<ModelImageText> items = new ArrayList<>();
            items.add(new ModelImageText("XLS", R.drawable.xls_file));
            items.add(new ModelImageText("CSV", R.drawable.csv_file));
            ListView listView = (ListView) dialog.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, func.isTablet(), items, false));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                {
                    ModelImageText item = items.get(position);
                    updateFileFormat(item.getText(), item.getResource());
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the destination list from ways_to_share entries 0, 2, 3 and 4, so list positions 0 to
     * 3 line up with SHARE_DEVICE, SHARE_MAIL, SHARE_DROPBOX and SHARE_GOOGLE_DRIVE.
     */
    private void getListWaysToShare()
    {
        if (!activity.isFinishing())
        {
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_listview);
            List<String> shareList = func.getListFromResource(R.array.ways_to_share);
            final List<ModelImageText> items = new ArrayList<>();
            // Entry 1 of the resource array is not offered; the items must stay in this order,
            // because the click handler stores the list position as shareWay.
            items.add(new ModelImageText(shareList.get(0), R.drawable.cellphone_medium));
            items.add(new ModelImageText(shareList.get(2), R.drawable.gmail_medium));
            items.add(new ModelImageText(shareList.get(3), R.drawable.dropbox_medium));
            items.add(new ModelImageText(shareList.get(4), R.drawable.drive_medium));
            ListView listView = (ListView) dialog.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, func.isTablet(), items, false));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
                {
                    // Position is stored as the share way directly, then text and icon are updated
                    // and saved so the next FileShare starts with the same choice.
                    shareWay = position;
                    ModelImageText item = items.get(position);
                    imageShare.setImageResource(item.getResource());
                    sendTo = item.getText();
                    spinnerSendTo.setText(sendTo);
                    saveChanges();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Default destination text, the first ways_to_share entry, which pairs with the SHARE_DEVICE
     * default.
     */
    private String getShareDefault()
    {
        return (String) func.getListFromResource(R.array.ways_to_share).get(0);
    }

    /**
     * Large icon for the current share way; a value outside 0 to 3 yields 0.
     */
    private int getShareResource()
    {
        int resource = 0;
        if (shareWay == SHARE_DEVICE)
            resource = R.drawable.cellphone;
        if (shareWay == SHARE_MAIL)
            resource = R.drawable.gmail;
        if (shareWay == SHARE_DROPBOX)
            resource = R.drawable.dropbox;
        if (shareWay == SHARE_GOOGLE_DRIVE)
            resource = R.drawable.drive;
        return resource;
    }

    /**
     * The three total helpers sum one getter over all of listExport; an empty list gives 0.0.
     */
    private double getTotalAmount()
    {
        double totalAmount = 0d;
        for (int i = 0; i < listExport.size(); i++)
        {
            ModelExport item  = listExport.get(i);
            totalAmount += item.getAmount();
        }
        return totalAmount;
    }

    private double getTotalExpense()
    {
        double totalExpense = 0d;
        for (int i = 0; i < listExport.size(); i++)
        {
            ModelExport item  = listExport.get(i);
            totalExpense += item.getExpense();
        }
        return totalExpense;
    }

    private double getTotalIncome()
    {
        double totalIncome = 0d;
        for (int i = 0; i < listExport.size(); i++)
        {
            ModelExport item  = listExport.get(i);
            totalIncome += item.getIncome();
        }
        return totalIncome;
    }

    /**
     * Runs when Send is pressed. For exports it checks storage and folders, then writes tmpFile in
     * the chosen format; for backups it returns true with no checks.
     */
    private boolean isEverythingOK()
    {
        boolean canBeShared = true;
        if (exportFile)
        {
            // Checks stop at the first failure. mkdir creates only one level, so the app folder
            // must exist before its temp subfolder, which is why sdDir is handled first.
            if (!root.canWrite())
            {
                dialog.createDialog(R.string.message_attention_07, "", R.layout.dialog_attention);
                canBeShared = false;
            }
            else if (!sdDir.exists() && !sdDir.mkdir())
            {
                dialog.createDialog(R.string.message_attention_05, sdDir.getAbsolutePath(), R.layout.dialog_attention);
                canBeShared = false;
            }
            else if (!tmpDir.exists() && !tmpDir.mkdir())
            {
                dialog.createDialog(R.string.message_attention_05, tmpDir.getAbsolutePath(), R.layout.dialog_attention);
                canBeShared = false;
            }
            else
            {
                // If format matches neither name, canBeShared stays true and nothing is written.
                if (format.equals("XLS"))
                    canBeShared = exportFileXLS();
                if (format.equals("CSV"))
                    canBeShared = exportFileCSV();
            }
        }
        return canBeShared;
    }

    /**
     * Request code 0 is passed; the result is not handled here.
     */
    private void reviewWritePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int permissionWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionWrite != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Persists the dialog state; the constructor reads share_send_to and share_way, and the
     * setFile methods read share_format.
     */
    private void saveChanges()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("share_file_name", fileName);
        editor.putString("share_send_to", sendTo);
        editor.putString("share_format", format);
        editor.putInt("share_way", shareWay);
        editor.apply();
    }

    /**
     * Copies the written temp file into the app folder and reports the destination path, with an
     * information dialog on success or an attention dialog on failure.
     */
    private void saveTempFile()
    {
        if (fileManager.copyFile(tmpFile, sdFile))
            dialog.createDialog(R.string.message_information_04, sdFile.toString(), R.layout.dialog_information);
        else
            dialog.createDialog(R.string.message_attention_21, sdFile.toString(), R.layout.dialog_attention);
    }

    /**
     * Requires the PRO licence and otherwise only shows the licence dialog. On success it logs the
     * destination and dispatches tmpFile. For every share way it then stores today's date as the
     * last backup date, even for spreadsheet exports.
     */
    private void sendFile()
    {
        if (!func.isPRO())
            dialog.dialogLicenseRequired();
        else
        {
            switch (shareWay)
            {
                case SHARE_DEVICE:
                    analytics.setTracker("cellphone","export_file_to");
                    saveTempFile();
                    break;
                case SHARE_MAIL:
                    analytics.setTracker("gmail","export_file_to");
                    attachToGmail(tmpFile);
                    break;
                case SHARE_DROPBOX:
                    analytics.setTracker("dropbox","export_file_to");
                    uploadToDropbox(tmpFile);
                    break;
                case SHARE_GOOGLE_DRIVE:
                    analytics.setTracker("google_drive","export_file_to");
                    uploadToDrive(tmpFile);
                    break;
            }
            preferences.edit().putString("date_last_backup", func.getDate()).apply();
        }
    }

    /**
     * Points all four paths at the current fileName and switches to export mode; it must run again
     * whenever fileName changes, as updateFileFormat does.
     */
    private void setFileExcel()
    {
        sdFile = new File(root, getAppDirectory() + "/" + fileName);
        sdDir = new File(root, getAppDirectory());
        tmpFile = new File(root, getAppDirectory() + "/temp/" + fileName);
        tmpDir = new File(root, getAppDirectory() + "/temp");
        exportFile = true;
        // The MIME type is saved even for CSV files; only setFileBackup saves a different type.
        setMimeType("application/vnd.ms-excel");
    }

    /**
     * The type is saved to preferences instead of being returned, so other parts of the app read
     * it under file_mime_type.
     */
    private void setMimeType(String mimeType)
    {
        preferences.edit().putString("file_mime_type", mimeType).apply();
    }

    /**
     * Switches format, changes the extension, saves, and rebuilds the paths so the next Send
     * writes the renamed file.
     */
    private void updateFileFormat(String _format, int resource)
    {
        format = _format;
        imageFormat.setImageResource(resource);
        // Cuts at the first dot: "list_123.xls" with CSV becomes "list_123.csv"; a name with no
        // dot gives index -1, so the whole name becomes just "csv".
        int i = fileName.indexOf(".");
        fileName = fileName.substring(0, i + 1) + format.toLowerCase();
        saveChanges();
        setFileExcel();
        textFileName.setText(fileName);
        spinnerFormat.setText(format);
    }

    /**
     * Starts the Drive activity with the file name, absolute path and the UPLOAD_FILE action as
     * intent extras.
     */
    private void uploadToDrive(File file)
    {
        Intent intent = new Intent(activity, GoogleDriveApi.class);
        intent.putExtra("file_drive", file.getName());
        intent.putExtra("file_path", file.getAbsolutePath());
        intent.putExtra("drive_action", UPLOAD_FILE);
        context.startActivity(intent);
    }

    /**
     * Constructing DropboxV2 with the file and its name is the whole upload call; no reference is
     * kept.
     */
    private void uploadToDropbox(File file)
    {
        new DropboxV2(context, activity, 0, file, file.getName());
    }

    /**
     * Writes the subtitle, or the full current date when it is empty, centred across row 1.
     */
    private void writeCurrentDate(WritableSheet sheet)
    {
        WritableFont writableFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat wcfDate = new WritableCellFormat(writableFont);
        Label label;
        try
        {
            if(subtitle.equals(""))
                subtitle = func.getCompleteDate(func.getDate());
            wcfDate.setAlignment(Alignment.CENTRE);
            // The merge covers columns 0 to size minus 1; with four headers that is columns 0 to
            // 3.
            sheet.mergeCells(0, 1, listHeaders.size() - 1, 1);
            label = new Label(0, 1, subtitle, wcfDate);
            sheet.addCell(label);
        }
        catch (WriteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes each header into row 4, one column per entry, bold with a thin black border on pale
     * blue; the data loop starts at row 5, just below.
     */
    private void writeHeaders(WritableSheet sheet)
    {
        WritableFont writableFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD);
        WritableCellFormat cellFormat = new WritableCellFormat(writableFont);
        Label label;
        try
        {
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setBackground(Colour.PALE_BLUE);
            for (int i = 0; i < listHeaders.size(); i++)
            {
                label = new Label(i, 4, listHeaders.get(i), cellFormat);
                sheet.addCell(label);
            }
        }
        catch (WriteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Row 2 shows the account selection text that func builds from the database, merged like the
     * title.
     */
    private void writeSelectedAccount(WritableSheet sheet)
    {
        WritableFont writableFont = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
        WritableCellFormat wcfAccounts = new WritableCellFormat(writableFont);
        Label label;
        try
        {
            wcfAccounts.setAlignment(Alignment.CENTRE);
            sheet.mergeCells(0, 2, listHeaders.size() - 1, 2);
            label = new Label(0, 2, func.getSelectedAccounts(database), wcfAccounts);
            sheet.addCell(label);
        }
        catch (WriteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Title in bold 14-point Tahoma, merged across the header width on row 0; it is also used as
     * the sheet name.
     */
    private void writeTitle(WritableSheet sheet)
    {
        WritableFont writableFont = new WritableFont(WritableFont.TAHOMA, 14, WritableFont.BOLD);
        WritableCellFormat wcfHeader = new WritableCellFormat(writableFont);
        Label label;
        try
        {
            wcfHeader.setAlignment(Alignment.CENTRE);
            sheet.mergeCells(0, 0, listHeaders.size() - 1, 0);
            label = new Label(0, 0, title, wcfHeader);
            sheet.addCell(label);
        }
        catch (WriteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans all device accounts and keeps the last name that looks like an e-mail address. Returns
     * "" when none match or the account list cannot be read because of a SecurityException.
     */
    public String getAccount()
    {
        String email = "";
        try
        {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts)
                if (pattern.matcher(account.name).matches())
                    email = account.name;
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * Has FileManager write the temporary database copy to the temp path set here, then opens the
     * dialog in backup mode without building any export rows.
     */
    public void setFileBackup()
    {
        fileManager.createTemporalBackup();
        fileName = "database.sqlite";
        sdFile = new File(root, getAppDirectory() + "/" + fileName);
        sdDir = new File(root, getAppDirectory());
        tmpFile = new File(root, getAppDirectory() + "/temp/" + fileName);
        tmpDir = new File(root, getAppDirectory() + "/temp");
        // With exportFile false, Send skips the storage checks and file writing, and sends the
        // copy that createTemporalBackup made.
        exportFile = false;
        setMimeType("application/x-sqlite3");
        analytics.setTracker("backup","export_file_category");
        dialogShare();
    }

    /**
     * Movement-list export of agenda details read from a cursor, titled with the agenda and detail
     * strings and using the caller's subtitle.
     */
    public void setFileExcelAgendaDetail1(String subtitle, Cursor cursor)
    {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = func.getstr(R.string.title_agenda) + " (" + func.getstr(R.string.detail) + ")";
        this.subtitle = subtitle;
        fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = getHeaders();
        listExport = getListExport(cursor);
        // Both lists are built from the same cursor so the user can switch between XLS and CSV in
        // the dialog.
        listCSV = getListCSV(cursor);
        analytics.setTracker("file_from_agenda_detail_1","export_file_category");
        setFileExcel();
        dialogShare();
    }

    /**
     * Same as the cursor variant, but the caller supplies rows that must follow the eight-column
     * movement layout.
     */
    public void setFileExcelAgendaDetail2(String subtitle, List<String[]> listCSV, List<ModelExport> listExport)
    {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = func.getstr(R.string.title_agenda) + " (" + func.getstr(R.string.detail) + ")";
        this.subtitle = subtitle;
        fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = getHeaders();
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_agenda_detail_2","export_file_category");
        setFileExcel();
        dialogShare();
    }

    /**
     * Agenda export with day, income, expense and balance columns, matching the four AGENDA cells
     * per row.
     */
    public void setFileExcelFromAgenda(String subtitle, List<String[]> listCSV, List<ModelExport> listExport)
    {
        format = preferences.getString("share_format", "XLS");
        from = AGENDA;
        title = func.getstr(R.string.title_agenda);
        this.subtitle = subtitle;
        fileName = func.getstr(R.string.month) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = new ArrayList<>(Arrays.asList(getHeader(R.string.day), getHeader(R.string.add_income), getHeader(R.string.add_expense), getHeader(R.string.add_balance)));
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_agenda","export_file_category");
        setFileExcel();
        dialogShare();
    }

    /**
     * Exports the movement list from a cursor; subtitle is not set, so the current value of the
     * field is used.
     */
    public void setFileExcelFromMovementList(Cursor cursor)
    {
        format = preferences.getString("share_format", "XLS");
        from = MOVEMENT_LIST;
        title = func.getstr(R.string.title_movement_list);
        fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = getHeaders();
        listExport = getListExport(cursor);
        listCSV = getListCSV(cursor);
        analytics.setTracker("file_from_list","export_file_category");
        setFileExcel();
        dialogShare();
    }

    /**
     * Projections export; the XLS writes the date in column 1 and income and expense in columns 2
     * and 3 under these headers.
     */
    public void setFileExcelFromProjections(List<String[]> listCSV, List<ModelExport> listExport)
    {
        format = preferences.getString("share_format", "XLS");
        from = PROJECTIONS;
        title = func.getstr(R.string.title_projections);
        fileName = func.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = new ArrayList<>(Arrays.asList(getHeader(R.string.add_period), getHeader(R.string.add_date), getHeader(R.string.add_average), getHeader(R.string.add_amount)));
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_projections","export_file_category");
        setFileExcel();
        dialogShare();
    }

    /**
     * Category report with three columns: an unlabelled first column, category and amount, filled
     * by the REPROT_BY_CATEGORY layout.
     */
    public void setFileExcelFromReportByCategory(String title, List<String[]> listCSV, List<ModelExport> listExport)
    {
        format = preferences.getString("share_format", "XLS");
        from = REPROT_BY_CATEGORY;
        this.title = title;
        fileName = func.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = new ArrayList<>(Arrays.asList("", getHeader(R.string.add_category), getHeader(R.string.add_amount)));
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_reports_by_category","export_file_category");
        setFileExcel();
        dialogShare();
    }

    /**
     * radioGroup 0 selects the daily layout with category and description columns (five in all);
     * any other value keeps the period layout with four columns.
     */
    public void setFileExcelFromReportByDate(String title, int radioGroup, List<String[]> listCSV, List<ModelExport> listExport)
    {
        List<String> listHeaders = new ArrayList<>(Arrays.asList("", getHeader(R.string.add_period), getHeader(R.string.add_income), getHeader(R.string.add_expense)));
        // Header count must match the columns exportFileXLS writes: REPORT_BY_DATE_DAY fills
        // columns 0 to 4 and REPORT_BY_DATE fills 0 to 3.
        if (radioGroup == 0)
        {
            listHeaders.set(1, getHeader(R.string.add_category));
            listHeaders.add(getHeader(R.string.add_description));
            from = REPORT_BY_DATE_DAY;
        }
        else
            from = REPORT_BY_DATE;
        format = preferences.getString("share_format", "XLS");
        this.title = title;
        fileName = func.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
        this.listHeaders = listHeaders;
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_reports_by_date","export_file_category");
        setFileExcel();
        dialogShare();
    }

    /**
     * Trends export with three columns, where column 0 gets the concept text and the amount column
     * is totalled.
     */
    public void setFileExcelFromTrends(String title, List<String[]> listCSV, List<ModelExport> listExport)
    {
        format = preferences.getString("share_format", "XLS");
        from = TRENDS_BY_CATEGORY;
        this.title = title;
        fileName = func.getstr(R.string.trend) + "_" + getDateTimeName() + "." + format.toLowerCase();
        listHeaders = new ArrayList<>(Arrays.asList("", getHeader(R.string.add_category), getHeader(R.string.add_amount)));
        this.listExport = listExport;
        this.listCSV = listCSV;
        analytics.setTracker("file_from_trends","export_file_category");
        setFileExcel();
        dialogShare();
    }
}
