/*
 * Stand-in for the TourGuide library (tourguide.tourguide), which is not served by Maven
 * Central: playOn(view) lays a see-through overlay over the activity's window with the tooltip's
 * title and description in a box beside the target view, an arrow from the box to the view and,
 * with a Pointer, a dot on the view. The overlay lets touches through, so the user can still tap
 * the target (Technique.Click). cleanUp() removes it.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {

    public enum Technique {
        Click
    }

    private Activity activity;
    private Technique technique;
    private ToolTip toolTip;
    private Pointer pointer;
    private Overlay overlay;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    /**
     * The overlay follows the target: it is placed whenever the window lays out, and stays
     * hidden while the target is not on screen.
     */
    public TourGuide playOn(View target) {
        cleanUp();
        overlay = new Overlay(activity, target);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void cleanUp() {
        if (overlay != null) {
            overlay.getViewTreeObserver().removeOnGlobalLayoutListener(overlay);
            if (overlay.getParent() != null) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
            }
            overlay = null;
        }
    }

    private class Overlay extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View target;
        private final LinearLayout box;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] targetLocation = new int[2];
        private final int[] ownLocation = new int[2];
        private final float arrow;
        private boolean below;

        Overlay(Context context, View target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            arrow = dp(10);

            box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) dp(12);
            box.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(toolTip != null ? toolTip.backgroundColor : new ToolTip().backgroundColor);
            background.setCornerRadius(dp(4));
            box.setBackground(background);

            if (toolTip != null) {
                TextView title = new TextView(context);
                title.setText(toolTip.title);
                title.setTextColor(toolTip.textColor);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                box.addView(title);

                TextView description = new TextView(context);
                description.setText(toolTip.description);
                description.setTextColor(toolTip.textColor);
                description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                box.addView(description);
            }
            box.setVisibility(INVISIBLE);
            addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        private float dp(float value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The box is never wider than the window less a margin on each side.
            int maxWidth = (int) (getMeasuredWidth() - 2 * dp(16));
            if (maxWidth > 0 && box.getMeasuredWidth() > maxWidth) {
                box.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }

        @Override
        public void onGlobalLayout() {
            place();
        }

        /**
         * Puts the box below or above the target (gravity BOTTOM or TOP), centred on it or lined
         * up with its left or right edge, and kept inside the window.
         */
        private void place() {
            if (!target.isShown() || target.getWidth() == 0 || box.getWidth() == 0) {
                box.setVisibility(INVISIBLE);
                invalidate();
                return;
            }
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            float left = targetLocation[0] - ownLocation[0];
            float top = targetLocation[1] - ownLocation[1];
            int gravity = toolTip != null ? toolTip.gravity : Gravity.CENTER;

            float x;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == Gravity.LEFT) {
                x = left;
            } else if (horizontal == Gravity.RIGHT) {
                x = left + target.getWidth() - box.getWidth();
            } else {
                x = left + (target.getWidth() - box.getWidth()) / 2f;
            }
            x = Math.max(dp(16), Math.min(x, getWidth() - dp(16) - box.getWidth()));

            below = (gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP;
            float y = below ? top + target.getHeight() + arrow : top - arrow - box.getHeight();

            box.setX(x);
            box.setY(y);
            box.setVisibility(VISIBLE);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (box.getVisibility() != VISIBLE) {
                return;
            }
            float centerX = targetLocation[0] - ownLocation[0] + target.getWidth() / 2f;
            float centerY = targetLocation[1] - ownLocation[1] + target.getHeight() / 2f;

            // The arrow: a triangle from the box's edge to the target's edge.
            float tipX = Math.max(box.getX() + arrow, Math.min(centerX, box.getX() + box.getWidth() - arrow));
            float baseY = below ? box.getY() : box.getY() + box.getHeight();
            float tipY = below ? baseY - arrow : baseY + arrow;
            Path path = new Path();
            path.moveTo(tipX - arrow, baseY);
            path.lineTo(tipX, tipY);
            path.lineTo(tipX + arrow, baseY);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(toolTip != null ? toolTip.backgroundColor : new ToolTip().backgroundColor);
            canvas.drawPath(path, paint);

            if (pointer != null) {
                paint.setColor(pointer.color);
                paint.setAlpha(180);
                canvas.drawCircle(centerX, centerY, dp(12), paint);
            }
        }
    }
}
