/*
 * Robolectric test of the full-screen chart. It writes one income movement dated today, opens the
 * date report from the drawer, and uses its graph button to start ActivityGraph. The chart view is
 * drawn onto a bitmap canvas whose shadow counts circles and rectangles. Those counts tell the bar
 * style from the point style before and after a sideways swipe, and back must then close the
 * screen.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mic.app.gastosdiarios.activities.ActivityGraph;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ViewGraphics;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    /** Draws the view and gives the circles drawn (the points style) and the rectangles (the bars style). */
    private static int[] draw(View view) {
        // The bitmap takes the view's size, so the view must already be laid out: a zero width or
        // height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The legacy shadow canvas records each drawCircle and drawRect call, so the counts cover
        // what this one pass drew.
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
        return new int[]{drawn.getCirclePaintHistoryCount(), drawn.getRectPaintHistoryCount()};
    }

    // full-screen graph: opened from the report by date with a hint; a slow sideways swipe turns the
    // bars into points; back closes it
    @Test
    public void graphOpensFullScreenAndSwipesItsStyle() throws Exception {
        // AsyncTasks then run on the calling thread, so the report's background loading finishes
        // inside each call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppRun.startMain();
        Function func = new Function(AppRun.context());
        new Database(AppRun.context()).writeMovement(0, AppRun.context().getString(R.string.cash), "Salary", "80",
                "+", "", func.getDate(), "08:00:00", "");
        // Main is started again after the write, so the screens it builds see the movement.
        ActivityMain main = AppRun.startMain();
        AppRun.drawer(main, 7);
        main.findViewById(R.id.buttonGraph).performClick();
        assertEquals("reports_by_date", AppRun.prefs().getString("type_graph", ""));
        Activity graph = AppRun.followStarted(main);
        assertTrue(graph instanceof ActivityGraph);
        assertTrue(ShadowToast.getLatestToast().getView() instanceof ImageView);

        View chart = ((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(chart instanceof ViewGraphics);
        int[] bars = draw(chart);
        assertEquals(0, bars[0]);
        assertTrue(bars[1] > 0);

        // The chart takes a swipe only after 150 ms of real time.
        long down = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 200, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 150, 200, 0));
        // This is a real sleep rather than looper time, because the 150 ms threshold is measured
        // in real time; 200 ms clears it.
        Thread.sleep(200);
        chart.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 250, 200, 0));
        int[] points = draw(chart);
        assertTrue(points[0] > 0);
        // The points style draws circles and fewer rectangles than the bars did.
        assertTrue(points[1] < bars[1]);

        // Back is sent straight to onKeyDown, after which the activity must be finishing.
        graph.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(graph.isFinishing());
    }
}
