/*
 * Handles the edit, delete and copy actions for one row of the movements list, reading the values
 * from the current row of the adapter's cursor. The constructor captures that cursor, the row view
 * and the row id. showMenuActions opens a popup whose tapped position picks an action. Editing
 * fills a form dialog from the row; on save it validates, writes through Database.writeMovement
 * and, for transfers, copies the new amount or detail into the paired record that shares the same
 * date_idx. Saving and deleting both end in updateAdapter, which re-queries using filter strings
 * kept in shared preferences, swaps the adapter's cursor and, if setTextTotal was called,
 * refreshes the total label. The form views and fields such as accountName and signEdit are shared
 * by the form, its pickers and the save handler, so editRecord must run before getListCategories
 * or getListAccounts.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterCategoriesSelection;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelImageText;

/**
 * Each instance is bound to one list row, since the row view, its id and the cursor are fixed in
 * the constructor.
 */
public class EditRecords {

    private static final String TAG = "EDIT_RECORDS";

    /**
     * These match item positions in the popup list built by showMenuActions; a tapped position
     * that matches none of them only closes the popup.
     */
    private static final int RECORD_EDIT        = 0;
    private static final int RECORD_DELETE      = 1;
    private static final int RECORD_DUPLICATE   = 2;

    private Theme appTheme;
    private Database database;
    private Function func;
    private CustomDialog dialog;
    private Currency currency;
    private TextView textTotal;

    private Activity activity;
    private Context context;
    private View parentView;
    private Cursor cursor;
    private AdapterList adapterList;
    private SharedPreferences preferences;

    /**
     * The row id narrowed to int and passed to writeMovement and the delete condition;
     * editRecord(true) sets it to zero so that the save becomes an insert.
     */
    private int id;
    /**
     * The amount and detail strings as they were when the form opened; updateTransferBrother
     * compares the saved values against them to decide which field of the paired record to change.
     */
    private String oldAmount;
    private String oldDetail;

    /**
     * The save handler overwrites this with the "real_date" preference rather than parsing the
     * displayed date text.
     */
    private String realDate;
    /**
     * signEdit stays as read from the row, so an edit never changes a record between income and
     * expense; accountName changes when another account is picked in getListAccounts.
     */
    private String signEdit;
    private String accountName;
    /**
     * A value of "*" makes getTotal subtract expenses from income; any other value is summed on
     * its own.
     */
    private String signFilter;

    //variables of edit form
    private ImageView imageAccount;
    private ImageView imageCategory;
    private TextView spinnerCategory;
    private TextView spinnerAccount;
    private TextView textDate;
    private TextView textTime;

    /**
     * The id arrives as a long and is cast to int. The cursor is taken from the adapter once here;
     * updateAdapter later replaces this field with the re-queried cursor.
     */
    public EditRecords(Activity activity, Context context, View item, AdapterList mAdapter, long mId) {

        this.activity = activity;
        this.cursor = mAdapter.getCursor();
        this.adapterList = mAdapter;
        this.context = context;
        currency = new Currency(context);
        parentView = item;
        id = (int) mId;
        database = new Database(context);
        dialog = new CustomDialog(context,activity);
        func = new Function(context);
        appTheme = new Theme(context,item);
        preferences = func.getSharedPreferences();
    }

    /**
     * Optional. Without it updateAdapter skips the total. Once textTotal is set, signFilter must
     * not be null, because getTotal calls equals on it.
     */
    public void setTextTotal(TextView textTotal, String signFilter){
        this.textTotal = textTotal;
        this.signFilter = signFilter;
    }

    /**
     * Does nothing while the activity is finishing, so no dialog is attached to a window that is
     * being torn down.
     */
    public void showMenuActions(){

        if (!activity.isFinishing()){

            final Dialog mDialog;
            mDialog = dialog.buildPopupDialog(R.layout.dialog_listview);

            List<ModelImageText> list = func.getListActions(false);
            // The copy item is appended after whatever actions func.getListActions(false) returns,
            // so its position is the size of that list.
            list.add(new ModelImageText(func.getstr(R.string.copy),R.drawable.option_copy));

            ListView listView = dialog.setListViewDialog(R.id.listView);
            listView.setAdapter(new AdapterImageText(context, func.isTablet(), list, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int position, long l) {
                    switch (position){
                        case RECORD_EDIT: editRecord(false); break;
                        case RECORD_DELETE: deleteRecord(); break;
                        case RECORD_DUPLICATE: editRecord(true); break;
                    }
                    // The popup closes after the chosen action has opened its own dialog.
                    mDialog.dismiss();
                }
            });

            // Positions the popup relative to the tapped row view before it is shown.
            dialog.setPositionChange(mDialog,parentView);
            mDialog.show();
        }
    }

    private void editRecord(final boolean duplicate){

        if (!activity.isFinishing()){

            // A closed cursor cannot be read, so the user gets an attention message instead of the
            // form.
            if (cursor.isClosed()){

                dialog.createDialog(R.string.message_attention_47,"",R.layout.dialog_attention);

            }else{

                final Dialog mDialog = dialog.buildDialog(R.layout.dialog_edit_movement);

                TextView titleDialog = dialog.setTitleDialog(R.id.titleDialog);

                final EditText editAmount = dialog.setEditDialog(R.id.editAmount);
                final EditText editDetail = dialog.setEditDialog(R.id.editDetail);
                ImageView imageAmount = (ImageView) mDialog.findViewById(R.id.imageAmount);

                imageAccount = (ImageView) mDialog.findViewById(R.id.imageAccount);
                imageCategory = (ImageView) mDialog.findViewById(R.id.imageCategory);
                spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
                spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
                textDate = dialog.setDateTimeDialog(R.id.textDate);
                textTime = dialog.setDateTimeDialog(R.id.textTime);

                ImageView imageCalculator = dialog.setImageDialog(R.id.imageCalculator);
                Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

                // All row values are read now, before any listener is set, because the cursor
                // field may be replaced by updateAdapter before the save handler runs.
                signEdit = getString("sign");
                realDate = getString("date");
                accountName = getString("account");

                // These are kept as the stored strings so that updateTransferBrother can compare
                // them as text against the formatted values that are saved.
                oldAmount = getString("amount");
                oldDetail = getString("detail");

                String categoryName = getString("category");
                // The amount is also read as a double so that currency.roundDouble can format it
                // for the edit field.
                double amount = getDouble("amount");
                String detail = getString("detail");
                String time = getString("time");
                boolean mTransfer = getBoolean("transfer");
                boolean mConfirmed = getBoolean("confirmed");

                // The category icon is looked up by name together with the sign, the account and
                // the transfer flag, so the same name can resolve to different icons.
                int idCategory = database.getCategoryIcon(categoryName,signEdit,accountName,mTransfer);

                //income or expense icon for the amount
                if (signEdit.equals("+")){
                    imageAmount.setImageResource(R.drawable.cristal_add_income);
                }else {
                    imageAmount.setImageResource(R.drawable.cristal_add_expense);
                }

                editAmount.setText(currency.roundDouble(amount));

                imageAccount.setImageResource(database.getAccountIcon(accountName));
                spinnerAccount.setText(accountName);

                imageCategory.setImageResource(idCategory);
                spinnerCategory.setText(categoryName);

                editDetail.setText(detail);
                textDate.setText(func.getDateToDisplay(realDate));
                textTime.setText(func.getTimeToDisplay(time));

                // Seeds the stored real date, which the save handler reads back from the
                // "real_date" preference and otherwise replaces with func.getDate().
                dialog.updateRealDate(realDate);

                if (duplicate){
                    id = 0;//the id equal to zero means it is an insert
                    titleDialog.setText(R.string.copy);
                }

                //in transfers only amount, detail, date and time can be edited,
                //because the brother record has to be updated too
                if (mTransfer){
                    // A transfer's account and category pickers are turned off, and the amount,
                    // detail, date, time and save button are enabled explicitly.
                    editAmount.setEnabled(true);
                    spinnerAccount.setEnabled(false);
                    spinnerCategory.setEnabled(false);
                    editDetail.setEnabled(true);
                    textDate.setEnabled(true);
                    textTime.setEnabled(true);
                    buttonSave.setEnabled(true);
                }

                imageCalculator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Calculator(editAmount,context,activity);
                    }
                });

                buttonSave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // The checks run in order and only the first failure is reported. "" or
                        // "0" gives message 01, a category still showing the placeholder text
                        // gives message 03, and an amount that fails isValidDouble gives message
                        // 01 with message 46 as detail. For example, "0.00" passes the first check
                        // and goes on to the later ones.
                        boolean continued = false;

                        String sCategory = func.getstr(R.string.spinner_category);
                        String sAmount = editAmount.getText().toString();
                        String sTime = func.getTimeApp(textTime.getText().toString());
                        String sCategoryName = spinnerCategory.getText().toString();
                        String sDetail = editDetail.getText().toString();
                        realDate = preferences.getString("real_date",func.getDate());

                        if (sAmount.equals("") || sAmount.equals("0")){
                            dialog.createDialog(R.string.message_attention_01,"",R.layout.dialog_attention);
                        }else if (sCategoryName.equals(sCategory)){
                            dialog.createDialog(R.string.message_attention_03,"",R.layout.dialog_attention);
                        }else if (!func.isValidDouble(sAmount)){
                            String sAttention = func.getstr(R.string.message_attention_46);
                            dialog.createDialog(R.string.message_attention_01,sAttention,R.layout.dialog_attention);
                        }else{
                            continued = true;
                        }

                        if (continued){

                            // The amount is formatted once, and the same string is written to this
                            // record and passed to updateTransferBrother, so the comparison with
                            // oldAmount uses the same form.
                            sAmount = func.getFormattedValue(sAmount);

                            // accountName is the field, which may have been changed by the account
                            // picker; signEdit and the transfer and confirmed flags are written
                            // back unchanged from the row.
                            database.writeMovement(
                                    id,
                                    accountName,
                                    sCategoryName,
                                    sAmount,
                                    signEdit,
                                    sDetail,
                                    realDate,
                                    sTime,
                                    mConfirmed,
                                    mTransfer);

                            //we verify if this movement is transfer to
                            //update the record that are the pair of it
                            updateTransferBrother(mTransfer,accountName, sAmount, sDetail);

                            func.toast(R.string.message_toast_01);
                            // The list and total are refreshed before the form closes.
                            updateAdapter();
                            mDialog.dismiss();
                        }
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mDialog.dismiss();
                    }
                });

                spinnerCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListCategories();
                    }
                });

                spinnerAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getListAccounts();
                    }
                });

                textDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.Calendar(textDate);
                    }
                });

                textTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dialogTime(textTime);
                    }
                });

                mDialog.show();
            }
        }
    }

    /**
     * Lists categories for the current sign and account, passing the displayed category name and a
     * false flag. An empty result opens category creation for the account instead of an empty
     * picker.
     */
    private void getListCategories(){

        String categoryName = spinnerCategory.getText().toString();
        final List<ModelCategories> listMovies = database.getListRowCategories(categoryName,signEdit,accountName,false);

        if (!listMovies.isEmpty()) {

            if (!activity.isFinishing()){

                final Dialog mDialog = dialog.buildDialog(R.layout.dialog_listview);

                ListView listView = dialog.setListViewDialog(R.id.listView);
                listView.setAdapter(new AdapterCategoriesSelection(context, func.isTablet(), listMovies));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long l) {
                        ModelCategories mModel = listMovies.get(position);
                        // Choosing an item sets the category name, its icon and the edit text
                        // color, which replaces the placeholder look set by resetSpinnerCategory.
                        spinnerCategory.setText(mModel.getCategory());
                        spinnerCategory.setTextColor(appTheme.getEditTextColor());
                        imageCategory.setImageResource(mModel.getResource());
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }

        }else{
            dialog.dialogCreateCategories(accountName);
        }
    }

    /**
     * Changing the account is allowed only when func.isPRO() is true; otherwise the license dialog
     * is shown.
     */
    private void getListAccounts(){

        if (func.isPRO()){
            final List<ModelAccounts> listMovies = database.getListRowAccounts(accountName);
            if (!activity.isFinishing()){
                final Dialog mDialog = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListViewDialog(R.id.listView);
                listView.setAdapter(new AdapterAccountsSelection(context, func.isTablet(), listMovies));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long l) {
                        ModelAccounts mModel = listMovies.get(position);

                        accountName = mModel.getAccount();

                        spinnerAccount.setText(accountName);
                        imageAccount.setImageResource(mModel.getResource());
                        // The category shown may belong to the old account, so it is reset to the
                        // placeholder. The save check then refuses to save until a new category is
                        // picked.
                        resetSpinnerCategory();
                        mDialog.dismiss();
                    }
                });

                mDialog.show();
            }

        }else{

            dialog.dialogLicenseRequired();
        }
    }

    /**
     * A transfer row is deleted together with its pair by matching transfer='1' and the shared
     * date_idx; any other row is deleted by its _id. The flags are read from the current cursor
     * row.
     */
    private void delete(){

        boolean isTransfer = database.getBoolean(cursor, "transfer");
        String date_idx = database.getString(cursor,"date_idx");

        if (isTransfer){
            String where = "transfer='1' AND date_idx='"+ date_idx +"'";
            database.delete("table_movements", where);

        }else{
            database.delete("table_movements", "_id='" + id + "'");
        }

        func.toast(R.string.message_toast_02);
        deleteAnimation();
    }

    /**
     * Asks for confirmation first. Yes closes the question and then deletes; no only closes it.
     */
    private void deleteRecord(){

        if (!activity.isFinishing()){
            final Dialog mDialog = dialog.buildDialog(R.layout.dialog_confirm);

            TextView textDialog = dialog.setTextDialog(R.id.textBody);
            Button buttonYes = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonNo = dialog.setButtonDialog(R.id.buttonCancel);

            textDialog.setText(R.string.message_question_01);
            buttonYes.setText(R.string.button_yes);
            buttonNo.setText(R.string.button_no);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                    delete();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

    /**
     * Plays the delete animation on the row view and re-queries only after
     * func.getAnimationDelay(), so the row does not vanish from the list before the animation
     * finishes.
     */
    private void deleteAnimation(){

        Animation exitAnimation = AnimationUtils.loadAnimation(context, R.anim.delete);
        parentView.startAnimation(exitAnimation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAdapter();
            }
        }, func.getAnimationDelay());
    }

    /**
     * Puts the category back to the placeholder icon and text in the theme's plain text color,
     * which the save check treats as no category chosen.
     */
    private void resetSpinnerCategory(){
        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory,appTheme.getTextColor());
        spinnerCategory.setText(R.string.spinner_category);
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    /**
     * Rebuilds the list from the "cursor_where" and "cursor_order" preferences, using empty
     * strings when they are absent. The new cursor is stored in the field, so later reads use it.
     */
    private void updateAdapter(){

        if (textTotal != null){
            textTotal.setText(getTotal());
        }

        //update the cursor of the listview
        String where = preferences.getString("cursor_where","");
        String orderBy = preferences.getString("cursor_order","");
        cursor = database.getCursorWhere("table_movements", "*", where, orderBy);
        adapterList.swapCursor(cursor);
    }

    /**
     * With "*" the total is income minus expenses, for example 150 - 40 = 110 before formatting.
     * Any other filter takes one sum of that sign, as the movement list does.
     */
    private String getTotal(){
        // Uses the "sum_where" preference as the filter for every sum, with an empty string by
        // default.
        String sum_where = preferences.getString("sum_where","");
        double amountPlus = 0d;
        double amountAll = 0d;

        if (signFilter.equals("*")){
            amountPlus = getSum("+",sum_where);
            double amountLess = getSum("-",sum_where);
            amountAll = amountPlus - amountLess;
        }else{
            amountAll = getSum(signFilter,sum_where);
        }
        return currency.format(amountAll);
    }

    /**
     * Both branches call getSumMultiCurrency with the same sign and condition and differ only in
     * the tag text passed as the third argument.
     */
    private double getSum(String signFilter, String where){

        if (signFilter.isEmpty()){
            return database.getSumMultiCurrency("", where, this.getClass().getSimpleName() + " (393)");

        }else{
            return database.getSumMultiCurrency(signFilter, where, this.getClass().getSimpleName() + " (395)");
        }

    }

    /**
     * Finds the pair by transfer='1' and the date_idx of the current row. If the amount did not
     * change, only the detail is copied, and only to rows whose amount text equals it. If the
     * amount changed but the detail did not, the new amount is copied to rows with the same
     * detail, and only when both accounts use the same ISO currency code. If both changed, the
     * pair is left alone. For example, old "50" and new "60" with the detail unchanged and both
     * accounts in USD sets the pair's amount to "60".
     */
    private void updateTransferBrother(boolean isTransfer, String accountName, String amount, String detail){

        if (isTransfer){

            String date_idx = database.getString(cursor,"date_idx");
            String where = "transfer='1' AND date_idx='"+ date_idx +"'";
            String accountNameBrother = getAccountOfRecordBrother(accountName,where);
            String isoCurrency = database.getISOCodeFromAccount(accountName);
            String isoCurrencyBrother = database.getISOCodeFromAccount(accountNameBrother);

            Log.i(TAG, "account: " + accountName + " (" + isoCurrency + ")");
            Log.i(TAG, "accountBrother: " + accountNameBrother + " (" + isoCurrencyBrother + ")");

            //is verified if the value of amount was modified or not
            if (oldAmount.equals(amount)){
                //if the value of amount was not modified only the detail
                //of the brother record is updated
                Log.i(TAG, "update detail");

                where = where + " AND amount='"+ amount + "'";
                database.update("table_movements", "detail", detail, where);

            }else{

                //the value of amount has been modified
                if (oldDetail.equals(detail)){
                    //if the detail of the record was not modified only the amount
                    //of the brother record is updated

                    //this will only be updated if they are the same currency
                    if (isoCurrency.equals(isoCurrencyBrother)){

                        Log.i(TAG, "update amount");

                        where = where + " AND detail='"+ detail.replace("'", "''") +"'";
                        database.update("table_movements", "amount", amount, where);

                        Log.i(TAG, "The currency are the same, the brother record was update");


                    }else{
                        Log.i(TAG, "The currency aren't the same, the brother record wasn't update");
                    }
                }
            }
        }
    }

    //we need to get the account of the brother because
    // the current account could be the target or source account
    private String getAccountOfRecordBrother(String account, String date_idx){
        String account_ = "";

        String where = "account<>'" + account.replace("'", "''") + "' AND " + date_idx;
        Cursor cursor = database.getCursorWhere("table_movements", "*", where, "");
        if (cursor.moveToFirst()){
            account_ = database.getString(cursor,"account");
        }
        cursor.close();

        return account_;
    }

    /**
     * These helpers read the named column from the current row of whichever cursor the field holds
     * at the time of the call.
     */
    private String getString(String column){
        return database.getString(cursor,column);
    }

    private boolean getBoolean(String column){
        return database.getBoolean(cursor,column);
    }

    private double getDouble(String column){
        return database.getDouble(cursor,column);
    }
}
