/*
 * Runs as a dialog-style Activity that signs in to Google Drive, finds or creates the app folder
 * at the Drive root, and then carries out one action chosen by the "drive_action" extra. The
 * actions are uploading a local file, downloading a Drive file into a temporary copy that may
 * replace the local database, or listing the backups found. onResume starts sign-in,
 * onActivityResult builds the DriveResourceClient and calls searchAppFolder, and that fills
 * listFolders before executeAction dispatches. Each Drive step is a Task chain whose failure
 * handler is built by failureListener, which shows the error and the close button. Fields such as
 * listFolders, isAppFolderNew, fileName and fileSource are set before executeAction and read by
 * the later callbacks.
 */
package mic.app.gastosdiarios.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityUpdateTables;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.fragments.FragmentDatabase;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;

public class GoogleDriveApi extends Activity {
    private static final String TAG = "GOOGLE_DRIVE_API";
    /**
     * Action codes compared with the "drive_action" extra in executeAction; UPLOAD_FILE and
     * UPLOAD_AUTOMATIC_BACKUP share the upload path and differ only in what happens after a
     * successful upload.
     */
    private static final int UPLOAD_FILE = 0;
    private static final int DOWNLOAD_FILE = 1;
    private static final int GET_LIST_FILES = 2;
    private static final int UPLOAD_AUTOMATIC_BACKUP = 3;
    /**
     * Sign-in request code; it has the same value as UPLOAD_FILE, but one is compared with the
     * onActivityResult request code and the other with driveAction, so they never meet.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    //Widgets
    private Button buttonClose;
    /**
     * Status line written by updateMessage and by failure handlers; the last writer wins.
     */
    private TextView textMessage;
    //Objects and classes
    private Function func;
    private Context context;
    //Drive client
    private DriveFolder driveFolderRoot;
    /**
     * Null until sign-in succeeds, and every Drive method dereferences it, so all of them must run
     * only after onActivityResult has set it.
     */
    private DriveResourceClient mDriveResourceClient;
    //Data and variables
    private String fileSource;
    /**
     * Title used both to search the app folder and to name the uploaded Drive file.
     */
    private String fileName;
    private String folderAppName;
    /**
     * Falls back to 9 when the extra is missing, which executeAction treats as unrecognized and
     * finishes.
     */
    private int driveAction;
    /**
     * True means the app folder was just created and holds nothing, so uploads skip the file
     * search and listing reports an empty folder; only searchAppFolder sets it to false.
     */
    private boolean isAppFolderNew = true;
    private boolean isFirstOpen = true;
    /**
     * Every non-trashed folder whose title matches; uploads use only index 0, while listing
     * queries all of them.
     */
    private List<DriveFolder> listFolders = new ArrayList<>();
    /**
     * Shared by the per-folder query callbacks, which append to it; createListFromAppFolder
     * replaces it with a new list before querying.
     */
    List<ModelFileBackup> backupFiles = new ArrayList<>();
    private ProgressBar progressAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);
        context = this;
        func = new Function(GoogleDriveApi.this);
        //Receive parameters
        Intent intent = getIntent();
        fileName = intent.getStringExtra("file_drive");
        fileSource = intent.getStringExtra("file_path");
        driveAction = intent.getIntExtra("drive_action", 9);
        //Variables
        folderAppName = func.getstr(R.string.app_folder);
        //Widgets
        ImageView imageLogo = findViewById(R.id.imageLogo);
        TextView textTitle = findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.dialog_drive);
        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_progress_07);
        //Close button
        buttonClose = findViewById(R.id.buttonClose);
        // Stays hidden while work is running and appears through updateMessage(…, true) or a
        // failure handler.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logMessage("Session is over...");
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //Here: this code only should run once per session
        if (isFirstOpen) {
            signInGoogleDrive();
            isFirstOpen = false;
        }
    }

    /*---------------------------------------------------*
    *           Connect with Google Drive
     *----------------------------------------------------*/
    private void signInGoogleDrive() {
        logMessage("Start sign in...");
        GoogleSignInClient client;
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Drive.SCOPE_FILE).build();
        client = GoogleSignIn.getClient(this, signInOptions);
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        switch (request) {
            case REQUEST_CODE_SIGN_IN:
                if (response == Activity.RESULT_OK) {
                    logMessage("Signed in successfully.");
                    // The account is read from GoogleSignIn's last signed-in account, not from the
                    // returned intent; if it is null, no Drive step starts.
                    GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
                    if (signInAccount != null) {
                        mDriveResourceClient = Drive.getDriveResourceClient(this, signInAccount);
                        // Passing false keeps the progress bar shown and the close button hidden
                        // while the folder search runs.
                        updateMessage(R.string.message_drive_01, false);
                        searchAppFolder();
                    }
                } else {
                    // A denial or cancellation is only logged.
                    logMessage("User denied access");
                }
            break;
        }
    }

    /*---------------------------------------------------*
    *           Drive API
     *----------------------------------------------------*/
    private void executeAction() {
        switch (driveAction) {
            default:
                logMessage("Unrecognized action: "+driveAction);
                logMessage("Session is over...");
                finish();
            break;
            case UPLOAD_FILE:
                // A folder created in this session cannot already hold the file, so the upload
                // goes straight to creation instead of a search.
                if (isAppFolderNew) {
                    newFileInFolder();
                } else {
                    searchFileOnFolder();
                }
            break;
            case DOWNLOAD_FILE:
                // The file to download comes from the static FragmentDatabase.driveFile, not from
                // this activity's extras.
                startDownload(FragmentDatabase.driveFile);
            break;
            case GET_LIST_FILES:
                if (isAppFolderNew) {
                    // Nothing to list in a new folder: the message and close button are shown, and
                    // the activity stays open until the user closes it.
                    updateMessage(R.string.message_drive_11, true);
                } else {
                    createListFromAppFolder();
                }
            break;
            case UPLOAD_AUTOMATIC_BACKUP:
                if (isAppFolderNew) {
                    newFileInFolder();
                } else {
                    searchFileOnFolder();
                }
            break;
        }
    }

    /**
     * Creates the folder under driveFolderRoot, so it depends on searchAppFolder having stored the
     * root first.
     */
    private void createAppFolder() {
        logMessage("Folder doesn't exist, App will create the folder");
        mDriveResourceClient
                .createFolder(driveFolderRoot, createFolderMetadata(folderAppName))
                .addOnFailureListener(failureListener("createAppFolder"))
                .addOnSuccessListener(new OnSuccessListener<DriveFolder>() {
                    @Override
                    public void onSuccess(DriveFolder driveFolder) {
                        logMessage("Folder was created successfully!");
                        // The new folder goes into listFolders at index 0, where newFileInFolder
                        // looks for its target.
                        isAppFolderNew = true;
                        listFolders.add(driveFolder);
                        executeAction();
                    }
                });
    }

    private MetadataChangeSet createFolderMetadata(String title){
        return new MetadataChangeSet.Builder()
                .setMimeType(DriveFolder.MIME_TYPE).setTitle(title)
                .build();
    }

    /**
     * Every uploaded file is tagged text/plain whatever its real content, which is what
     * queryAllFiles later matches on.
     */
    private MetadataChangeSet createFileMetadata(String title){
        return new MetadataChangeSet.Builder()
                .setMimeType("text/plain").setTitle(title)
                .build();
    }

    /**
     * Matches the title exactly; combined with queryChildren, only direct children of the given
     * folder are found.
     */
    private Query queryByName(String title){
        return new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, title))
                .build();
    }

    /**
     * Selects by the text/plain MIME type that uploads set; the db/sqlite extension filter is
     * applied later in createListFromAppFolder.
     */
    private Query queryAllFiles(){
        return new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "text/plain"))
                .build();
    }

    /**
     * Creates empty contents, fills them from fileSource and creates the file in listFolders[0];
     * with an empty listFolders nothing happens and no message is shown.
     */
    private void newFileInFolder() {
        logMessage("File doesn't exist, App will create the file");
        if (listFolders.size() > 0) {
            final Task<DriveContents> createContentsTask = mDriveResourceClient.createContents();
            createContentsTask
                    .continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
                        @Override
                        public Task<DriveFile> then(@NonNull Task<DriveContents> continuation) {
                            DriveContents contents = continuation.getResult();
                            // The upload buildOutputStream throws a RuntimeException when the
                            // local file can't be read, which fails this continuation and sends it
                            // to the failure listener.
                            buildOutputStream(contents.getOutputStream());
                            MetadataChangeSet changeSet = createFileMetadata(fileName);
                            return mDriveResourceClient.createFile(listFolders.get(0), changeSet, contents);
                        }
                    })
            .addOnFailureListener(failureListener("newFileInFolder"))
                    .addOnSuccessListener(new OnSuccessListener<DriveFile>() {
                        @Override
                        public void onSuccess(DriveFile driveFile) {
                            // Passing true shows the close button; a manual upload waits for the
                            // user, while an automatic one records its preferences and finishes at
                            // once.
                            updateMessage(R.string.message_drive_10, true);
                            //Check if it comes from Automatic backup
                            if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
                                logMessage("Session is over...");
                                saveAutomaticBackupInformation();
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Opens the existing file write-only, replaces its bytes with fileSource and commits; the
     * commit also sets the title and MIME type again through createFileMetadata.
     */
    private void overwriteFileInFolder(DriveFile file) {
        logMessage("File "+fileName+" exist, App will update the file");
        Task<DriveContents> openFileTask =
                mDriveResourceClient.openFile(file,
                        DriveFile.MODE_WRITE_ONLY);
        openFileTask
                .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<DriveContents> continuation) {
                        DriveContents contents = continuation.getResult();
                        buildOutputStream(contents.getOutputStream());
                        MetadataChangeSet changeSet = createFileMetadata(fileName);
                        return mDriveResourceClient.commitContents(contents, changeSet);
                    }
                })
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    updateMessage(R.string.message_drive_10, true);
                    //Check if it comes from Automatic backup
                    if (driveAction == UPLOAD_AUTOMATIC_BACKUP) {
                        logMessage("Session is over...");
                        saveAutomaticBackupInformation();
                        finish();
                    }
                }
            })
            .addOnFailureListener(failureListener("overwriteFileInFolder"));
    }

    /**
     * Builds a handler that logs and displays the failing method's name with the exception
     * message. For example, a query failure in searchAppFolder shows "searchAppFolder(): "
     * followed by the message, and the progress bar gives way to the close button.
     */
    private OnFailureListener failureListener(final String method) {
        return new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            logMessage(method + "(): " + e.getMessage());
            textMessage.setText(method + "(): " + e.getMessage());
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Opens the file read-only, and readContents copies it to the temporary file and raises the
     * confirm dialog inside the continuation; only after that are the contents discarded, since
     * nothing was changed.
     */
    private void startDownload(DriveFile file){
        logMessage("App will download the file "+fileName);
        Task<DriveContents> openFileTask = mDriveResourceClient.openFile(file, DriveFile.MODE_READ_ONLY);
        openFileTask
                .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<DriveContents> continuation) {
                        DriveContents contents = continuation.getResult();
                        readContents(contents);
                        return mDriveResourceClient.discardContents(contents);
                    }
                })
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    logMessage("The file: "+fileName+" was downloaded successfully!");
                }
            })
            .addOnFailureListener(failureListener("startDownload"));
    }

    /**
     * Fetches the Drive root, stores it, and queries its direct children for folderAppName; the
     * outcome decides between executeAction and createAppFolder.
     */
    private void searchAppFolder() {
        final Task<DriveFolder> rootFolderTask = mDriveResourceClient.getRootFolder();
        final Task<MetadataBuffer> queryTask = rootFolderTask.continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
            @Override
            public Task<MetadataBuffer> then(@NonNull Task<DriveFolder> task) {
                // Stored because createAppFolder needs the root as the parent when no folder
                // exists.
                driveFolderRoot = task.getResult();
                return mDriveResourceClient.queryChildren(driveFolderRoot, queryByName(folderAppName)
                );
            }
        });
        queryTask
                .addOnFailureListener(failureListener("searchAppFolder"))
        .addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer metadataBuffer) {
                boolean exist = false;
                if (metadataBuffer.getCount() > 0) {
                //The folder exists
                    for (Metadata metadata : metadataBuffer) {
                        // Non-folders and trashed entries with the same title are skipped; several
                        // live folders with that title are all added.
                        if (metadata.isFolder() && !metadata.isTrashed()){
                            exist = true;
                            logMessage("Folder: <"+metadata.getTitle()+">, "+ metadata.getDriveId());
                            listFolders.add(metadata.getDriveId().asDriveFolder());
                        }
                    }
                }
                // The buffer is released after its entries have been read and before the next step
                // starts.
                metadataBuffer.release();
                if (exist) {
                    isAppFolderNew = false;
                    executeAction();
                } else {
                    createAppFolder();
                }
            }
        });
    }

    /**
     * Searches listFolders[0] for fileName; the first non-trashed match is overwritten, and if
     * there is none a new file is created.
     */
    private void searchFileOnFolder() {
        logMessage("Folder exist, App will search the file "+fileName);
        if (listFolders.size() > 0) {
            mDriveResourceClient.queryChildren(listFolders.get(0), queryByName(fileName))
                    .continueWithTask(new Continuation<MetadataBuffer, Task<MetadataBuffer>>() {
                        @Override
                        public Task<MetadataBuffer> then(@NonNull Task<MetadataBuffer> continuation) {
                            MetadataBuffer metadataBuffer = continuation.getResult();
                            boolean isExist = false;
                            DriveFile file = null;
                            for (Metadata metadata : metadataBuffer) {
                                if (!metadata.isTrashed()) {
                                    isExist = true;
                                    file = metadata.getDriveId().asDriveFile();
                                    break;
                                }
                            }
                            if (isExist) {
                                // overwriteFileInFolder and newFileInFolder start their own task
                                // chains, which this continuation does not wait for.
                                overwriteFileInFolder(file);
                            } else {
                                newFileInFolder();
                            }
                            // Returning the incoming task passes its result or failure on, so a
                            // failed query still reaches the failure listener attached below.
                            return continuation;
                        }
                    })
                    .addOnFailureListener(failureListener("searchFileOnFolder")
                     );
        }
    }

    /**
     * Starts one query per app folder; each callback adds its db or sqlite backups to backupFiles,
     * then sorts and trims the list. Once all queries are done, the list goes to FragmentDatabase
     * and the activity finishes.
     */
    private void createListFromAppFolder() {
        logMessage("Folder exist, App will search backups");
        backupFiles = new ArrayList<>();
        List<Task<MetadataBuffer>> queryTasks = new ArrayList<>();
        for (DriveFolder driveFolder : listFolders) {
            queryTasks.add(mDriveResourceClient.queryChildren(driveFolder, queryAllFiles())
                    .addOnFailureListener(failureListener("createListFromAppFolder"))
                    .addOnSuccessListener(new OnSuccessListener<MetadataBuffer>() {
                        @Override
                        public void onSuccess(MetadataBuffer metadataBuffer) {
                            String title;
                            String date;
                            String username;
                            String type;
                            String extension;
                            DriveId driveId;
                            DriveFile file;
                            for (Metadata metadata : metadataBuffer) {
                                title = metadata.getOriginalFilename();
                                // getFileDate returns an empty string for names that do not fit
                                // its length rules, and username is always empty here.
                                date = getFileDate(title);
                                username = "";
                                type = getFileType(title);
                                extension = metadata.getFileExtension();
                                driveId = metadata.getDriveId();
                                file = driveId.asDriveFile();
                                // getFileExtension can be null, and those entries are skipped;
                                // only non-trashed files ending in db or sqlite are kept.
                                if (extension != null) {
                                    if ((extension.equals("db") || extension.equals("sqlite"))
                                            && !metadata.isTrashed()) {
                                        backupFiles.add(new ModelFileBackup(title, date, username, type, file));
                                    }
                                }
                            }
                            metadataBuffer.release();
                            // Sorting and trimming run inside each folder's callback, so with
                            // several folders the shared list is re-sorted and trimmed again as
                            // each result arrives.
                            sortList(backupFiles);
                            cleanBackupFolder(backupFiles);
                            logMessage("Backup list has items: "+backupFiles.size());
                        }
                    }));
        }
        //Show the list once all the queries have finished
        Tasks.whenAll(queryTasks).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                FragmentDatabase.setAdapterListBackups(new AdapterFileBackup(context, backupFiles, 1), backupFiles);
                logMessage("Session is over...");
                finish();
            }
        });
    }

    /**
     * Only success is logged; cleanBackupFolder removes the list entry without waiting for this
     * result.
     */
    private void deleteFile(final String fileName, DriveFile file){
        mDriveResourceClient.delete(file)
        .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                logMessage("The file: "+fileName+" was successfully deleted!");
            }
        });
    }

    /**
     * Exact names "database.db" and "database.sqlite" become the user label plus the extension. A
     * 22-character name ending in db, or a 26-character name ending in sqlite, becomes the
     * automatic label. Any other name is returned unchanged, and null stays null.
     */
    private String getFileType(String filename) {
        // This local Function shadows the field of the same name.
        Function func = new Function(this);
        String type = filename;
        if (type != null) {
            if (type.equals("database.db")) {
                type = func.getstr(R.string.user)+" db";
            } else if (type.equals("database.sqlite")) {
                type = func.getstr(R.string.user)+" sqlite";
            } else if (filename.length() == 22 && getExtension(filename).equals("db")) {
                type = func.getstr(R.string.automatic);
            } else if (filename.length() == 26 && getExtension(filename).equals("sqlite")) {
                type = func.getstr(R.string.automatic);
            }
        }
        return type;
    }

    /**
     * For the same two length and extension shapes that getFileType marks automatic, returns the
     * ten characters at indices 9 to 18; every other name, and null, gives an empty string.
     */
    private String getFileDate(String filename) {
        String fecha = "";
        if (filename != null) {
            if (filename.length() == 22 && getExtension(filename).equals("db")) {
                fecha = filename.substring(9, 19);
            } else if (filename.length() == 26 && getExtension(filename).equals("sqlite")) {
                fecha = filename.substring(9, 19);
            }
        }
        return fecha;
    }

    /**
     * Takes everything after the last dot, for example "a.b.db" gives "db"; with no dot,
     * lastIndexOf returns -1 and the whole string comes back.
     */
    private String getExtension(String str) {
        String extension = str.substring(str.lastIndexOf(".")+1, str.length());
        return extension;
    }

    /*---------------------------------------------------*
    *           Read/Write operations
     *----------------------------------------------------*/
    private void buildOutputStream(OutputStream outputStream) {
        try {
            InputStream inputStream = new FileInputStream(new File(fileSource));
            byte[] buf = new byte[256];
            int c = 0;
            while ((c = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, c);
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            // This message is then replaced, because the rethrown exception reaches the chain's
            // failure listener, which writes its own text.
            updateMessage(R.string.message_drive_09, true);
            //Copy error to Log
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            updateMessage(R.string.message_drive_09, true);
            //Copy error to Log
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the downloaded bytes to the temporary file, then asks whether to replace the
     * "database" file from getDatabasePath; a failed copy only shows an error message.
     */
    private void readContents(DriveContents contents) {
        try {
            boolean isFileComplete;
            //Specify the OutputStream
            File tempFile = getTempBackup();
            File originalFile = new File(getDatabasePath("database").toString());
            OutputStream outputStream = new FileOutputStream(tempFile);
            //Write the file
                isFileComplete = buildOutputStream(contents.getInputStream(),  outputStream);
                outputStream.close();

            if (isFileComplete) {
                updateMessage(R.string.message_drive_12, true);
                dialogConfirm(tempFile, originalFile);
            } else {
                updateMessage(R.string.message_drive_09, true);
            }
        } catch (IOException e) {
            //Update message
            updateMessage(R.string.message_drive_09, true);
            Log.e(TAG, e.getMessage());
            //Copy error to Log
            e.printStackTrace();
        }
    }

    /**
     * Download variant: instead of throwing, it reports an IOException as false, so readContents
     * can choose the message.
     */
    private boolean buildOutputStream(InputStream inputStream, OutputStream outputStream) {
        boolean isFileComplete = true;
        try {
            byte[] buf = new byte[256];
            int c = 0;
            while ((c = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, c);
            }
            inputStream.close();
        } catch (IOException e) {
            updateMessage(R.string.message_drive_09, true);
            //Copy error to Log
            e.printStackTrace();
            isFileComplete = false;
        }
        return isFileComplete;
    }

    /**
     * true means work has ended (close button shown, progress hidden); false means work is
     * running.
     */
    private void updateMessage(int text, boolean isVisible) {
        textMessage.setText(text);
        if (isVisible) {
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        } else {
            buttonClose.setVisibility(View.GONE);
            progressAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the first eight entries (indices 0 to 7) of the sorted list and deletes every later
     * entry typed as automatic, from Drive and from the list. User backups are never deleted but
     * still take up places. For example, with ten entries, index 8 and 9 are deleted if automatic.
     */
    private void cleanBackupFolder(List<ModelFileBackup> list) {
        int limit = 7;
        for (int i = 0; i < list.size(); i++) {
            ModelFileBackup model = list.get(i);
            // Compares with the same automatic label that getFileType assigns, so user-named
            // backups never match.
            if (i > limit && model.getType().equals(func.getstr(R.string.automatic))) {
                deleteFile(model.getFileName(), model.getDriveFile());
                list.remove(i);
                // remove shifts the next entry into index i, so stepping back keeps it from being
                // skipped.
                i--;
            }
        }
    }

    /**
     * Sorts by the date string in ascending order, ignoring case, and then reverses it. Empty
     * dates compare lowest, so after the reverse user backups end up last, and cleanBackupFolder's
     * first eight places go to the highest dates.
     */
    private void sortList(List<ModelFileBackup> list) {
        Collections.sort(list, new Comparator<ModelFileBackup>() {
            @Override
            public int compare(ModelFileBackup o1, ModelFileBackup o2) {
                return o1.getFileDate().compareToIgnoreCase(o2.getFileDate());
            }
        });
        Collections.reverse(list);
    }
    
    /**
     * Asks for confirmation before overwriting the database; it is skipped when the activity is
     * already finishing, since a dialog can't be shown then.
     */
    private void dialogConfirm(final File tempFile, final File originalFile) {
        CustomDialog customDialog = new CustomDialog(this, this);
        if (!isFinishing()) {
            final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
            TextView textBody = customDialog.setTextDialog(R.id.textBody);
            Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            //Set texts
            textBody.setText(R.string.message_question_04);
            buttonOk.setText(R.string.button_yes);
            buttonCancel.setText(R.string.button_no);
            //OK button
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // On success this activity stays open and ActivityUpdateTables is started on
                    // top of it; on failure only a message is shown.
                    if (copyFile(tempFile, originalFile)) {
                        updateMessage(R.string.message_information_02, true);
                        Intent intent = new Intent(context, ActivityUpdateTables.class);
                        intent.putExtra("start_activity_main", false);
                        context.startActivity(intent);
                    } else {
                        updateMessage(R.string.message_attention_04, true);
                    }
                }
            });
            //Cancel button
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logMessage("Session is over...");
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * The result is <external storage>/<app folder>/temp/database.sqlite. The app folder and its
     * temp folder are created here. An IOException gives null. An existing file is kept and later truncated by the
     * FileOutputStream.
     */
    private File getTempBackup() {
        File directory = Environment.getExternalStorageDirectory();
        File directoryCurrent = new File(directory, "/"+folderAppName);
        if (!directoryCurrent.exists()) {
            // A failed mkdir only shows a message; the temp file is still attempted below.
            if (!directoryCurrent.mkdir()) {
                updateMessage(R.string.message_attention_05, true);
            }
        }
        File tempFile = null;
        try {
            //Create the temporary file for the database in the app folder
            tempFile = new File(directory, "/"+folderAppName+"/temp/database.sqlite");
            // mkdirs creates the temp subfolder, and the app folder too if mkdir above failed to
            // create it.
            tempFile.getParentFile().mkdirs();
            tempFile.createNewFile();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            tempFile = null;
        }
        return tempFile;
    }

    /**
     * Copies the whole source over the destination through FileChannel, returning true only when
     * the copy finished. It is attempted only if external storage reports canWrite; any exception
     * gives a toast and false.
     */
    public boolean copyFile(File sourceFile, File destinationFile) {
        boolean isFileComplete = false;
        try {
            if (Environment.getExternalStorageDirectory().canWrite()) {
                if (!destinationFile.exists()) {
                    destinationFile.createNewFile();
                }
                FileChannel source = new FileInputStream(sourceFile).getChannel();
                // FileOutputStream truncates an existing destination, so a shorter source leaves
                // no old bytes behind.
                FileChannel destination = new FileOutputStream(destinationFile).getChannel();
                //Copy the file
                destination.transferFrom(source, 0, source.size());
                //Close datastreams
                source.close();
                destination.close();
                isFileComplete = true;
            } else {
                Toast.makeText(context, R.string.message_attention_07, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return isFileComplete;
    }

    /**
     * Stores the same current date as both the last backup date and the daily marker, with its
     * week and month numbers from Function, in one apply.
     */
    private void saveAutomaticBackupInformation() {
        logMessage("saveAutomaticBackupInformation()");
        //Information about automatic backup
        final String date = func.getDate();
        //Set the parameters on Preferences
        SharedPreferences.Editor editor = func.getSharedPreferences().edit();
        editor.putString("date_last_backup", date);
        editor.putString("upload_last_backup", "Google Drive");
        editor.putString("daily_automatic_backup", date);
        editor.putInt("weekly_automatic_backup", func.getWeekNumber(date));
        editor.putInt("monthly_automatic_backup", func.getMonthNumber(date));
        editor.apply();
    }

    /**
     * All progress logging goes through this method under the GOOGLE_DRIVE_API tag.
     */
    private void logMessage(String text) {
        Log.i(TAG, text);
    }
}
