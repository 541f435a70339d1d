package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.dropbox.DropboxServer;
import standin.exchange.ExchangeRateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (not a test): launches the app as Android does, from the MAIN/LAUNCHER
 * intent of the manifest, follows each activity that the running one starts, prints what each screen
 * shows and saves a PNG of its window under target/start/. The app is opened twice, as a user does:
 * the first open, then a second open on the same device. The stand-in servers of stubs/ (exchange
 * rates, Dropbox) listen on this machine at the addresses the app's settings name by default, and
 * the Dropbox sign-in is played: an activity that opens Dropbox's AuthActivity gets a token back.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int screen = 0;
    private DropboxServer dropbox;

    @Test
    public void start() throws Exception {
        ExchangeRateServer exchange = ExchangeRateServer.start(ExchangeRateServer.DEFAULT_PORT);
        dropbox = DropboxServer.start(new File("target/start/dropbox"), DropboxServer.DEFAULT_PORT);
        try {
            for (int open = 1; open <= 2; open++) {
                System.out.println("==== open " + open);
                Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
                follow(intent);
            }
        } finally {
            exchange.stop();
            dropbox.stop();
        }
    }

    private void follow(Intent intent) throws Exception {
        for (int step = 0; intent != null && step < 5; step++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            show(activity);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && AuthActivity.class.getName().equals(intent.getComponent().getClassName())) {
                // Dropbox's sign-in page, played: the user allows access, the app gets its token.
                AuthActivity.result = new Intent()
                        .putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                        .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, dropbox.newAccessToken())
                        .putExtra(AuthActivity.EXTRA_UID, "dbid:1");
                controller.pause().resume();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                AuthActivity.result = null;
                show(activity);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private void show(Activity activity) throws Exception {
        screen++;
        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen " + screen + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        save(root, screen + "-" + activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog over " + activity.getClass().getSimpleName());
            printTexts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), screen + "-dialog");
        }
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private void save(View view, String name) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}
