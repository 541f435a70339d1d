/*
 * Presents an Android View as a tap target. onReady passes ViewUtil.a a runnable that records the
 * view's rectangle in screen coordinates and a bitmap snapshot of the view. Only after both are
 * assigned does it run the caller's runnable.
 */
package mic.app.gastosdiarios.taptargetview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.view.View;

public class ViewTapTarget extends TapTarget{

    final View view;

    protected ViewTapTarget(View view, CharSequence title, @Nullable CharSequence description) {
        super(title, description);
        this.view = view;
    }

    @Override
    public void onReady(final Runnable runnable) {
        ViewUtil.a(view, new Runnable() {
            @Override
            public void run() {

                // take the view bounds on screen and a snapshot of it
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // Screen location plus view size gives the rectangle; a view at (100, 200) that is
                // 50 wide and 40 high yields Rect(100, 200, 150, 240).
                c = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                // The bitmap matches the view's current size, so the view must already be
                // measured; Bitmap.createBitmap throws IllegalArgumentException for a zero width
                // or height.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                d = new BitmapDrawable(view.getContext().getResources(), bitmap);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                // Runs last, so the caller sees the rectangle and drawable already in place.
                runnable.run();

            }
        });
    }
}
