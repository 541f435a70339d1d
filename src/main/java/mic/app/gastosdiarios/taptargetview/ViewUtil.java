package mic.app.gastosdiarios.taptargetview;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View helpers of the tap targets.
 */
class ViewUtil {

    private ViewUtil() {
    }

    /**
     * A view counts as laid out once it has been through a layout and has a size; a view that is
     * gone has none.
     */
    private static boolean isLaidOut(View view) {
        return ViewCompat.isLaidOut(view) && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * Runs the runnable once the view is laid out: at once if it already is, else after the
     * first layout that gives it a size.
     */
    static void a(final View view, final Runnable runnable) {
        if (isLaidOut(view)) {
            runnable.run();
            return;
        }

        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isLaidOut(view)) {
                    return;
                }
                // The observer of a view not yet attached is replaced when the view attaches.
                ViewTreeObserver current = observer.isAlive() ? observer : view.getViewTreeObserver();
                current.removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }
}
