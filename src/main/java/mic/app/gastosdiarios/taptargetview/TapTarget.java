package mic.app.gastosdiarios.taptargetview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

/**
 * What a TapTargetView highlights and says: the target with its bounds on screen (c) and its
 * picture (d), once onReady has run, the title and description, and how it is drawn. The
 * colours are colour resources.
 */
public class TapTarget {

    final CharSequence title;
    @Nullable
    final CharSequence description;

    Rect c;
    Drawable d;

    int id = -1;
    int outerCircleColorRes = 0;
    int targetCircleColorRes = 0;
    boolean cancelable = true;
    boolean drawShadow = false;
    boolean tintTarget = true;

    protected TapTarget(CharSequence title, @Nullable CharSequence description) {
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, @Nullable CharSequence description) {
        return new ViewTapTarget(view, title, description);
    }

    /**
     * Targets the navigation button of the toolbar (the drawer icon), or the whole toolbar when
     * it has none.
     */
    public static TapTarget forToolbarNavigationIcon(Toolbar toolbar, CharSequence title, @Nullable CharSequence description) {
        View target = toolbar;
        if (toolbar.getNavigationIcon() != null) {
            // The navigation button is found by a content description set on it for the search.
            CharSequence oldDescription = toolbar.getNavigationContentDescription();
            String marker = "taptarget-" + System.identityHashCode(toolbar);
            toolbar.setNavigationContentDescription(marker);
            ArrayList<View> found = new ArrayList<>();
            toolbar.findViewsWithText(found, marker, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            toolbar.setNavigationContentDescription(oldDescription);
            if (!found.isEmpty()) {
                target = found.get(0);
            }
        }
        return new ViewTapTarget(target, title, description);
    }

    public TapTarget id(int id) {
        this.id = id;
        return this;
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColorRes = colorRes;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        targetCircleColorRes = colorRes;
        return this;
    }

    /**
     * A cancelable target is dismissed by a tap outside the outer circle or by the back key.
     */
    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget drawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
        return this;
    }

    /**
     * Whether the target's picture is tinted with the outer circle colour.
     */
    public TapTarget tintTarget(boolean tintTarget) {
        this.tintTarget = tintTarget;
        return this;
    }

    /**
     * Runs the runnable once c and d are known. This plain target has no view to wait for.
     */
    public void onReady(Runnable runnable) {
        runnable.run();
    }
}
