package mic.app.gastosdiarios.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * An overlay over the whole window that highlights a TapTarget: a large outer circle around it,
 * a target circle on it with its picture, and the title and description inside the outer circle.
 * A tap in the target circle goes to the listener's onTargetClick; a cancelable target is
 * dismissed by a tap outside the outer circle or by the back key. Other taps are kept from the
 * views below.
 */
public class TapTargetView extends View {

    /**
     * What the view reports. By default a click on the target dismisses the view.
     */
    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }

    /**
     * Length of the dismiss animation, in milliseconds.
     */
    private static final long DISMISS_DURATION = 250;

    private final TapTarget target;
    private final Listener listener;
    private final int outerCircleColor;
    private final int targetCircleColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private float targetRadius;
    private final float textPadding;
    private final float textSpacing;
    private boolean isReady = false;
    private boolean isDismissed = false;

    // Set by placeTarget.
    private float centerX, centerY, outerRadius, textLeft, textTop;
    private StaticLayout titleLayout, descriptionLayout;

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener != null ? listener : new Listener();

        outerCircleColor = target.outerCircleColorRes != 0
                ? ContextCompat.getColor(context, target.outerCircleColorRes) : Color.DKGRAY;
        targetCircleColor = target.targetCircleColorRes != 0
                ? ContextCompat.getColor(context, target.targetCircleColorRes) : Color.WHITE;

        textPadding = dp(40);
        textSpacing = dp(8);

        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(sp(20));
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionPaint.setColor(Color.WHITE);
        descriptionPaint.setAlpha(220);
        descriptionPaint.setTextSize(sp(18));

        if (target.drawShadow) {
            // Paint shadows are drawn only in software.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        setFocusableInTouchMode(true);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final TapTargetView view = new TapTargetView(activity, target, listener);
        decorView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.requestFocus();
        target.onReady(new Runnable() {
            @Override
            public void run() {
                view.isReady = true;
                view.invalidate();
            }
        });
        return view;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * As in the library, the view goes away and the listener hears of it when the dismiss
     * animation ends (DISMISS_DURATION later), so what onTargetClick starts comes first. A second
     * call does nothing.
     */
    private void dismiss(final boolean userInitiated) {
        if (isDismissed) {
            return;
        }
        isDismissed = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TapTargetView.this);
                }
                listener.onTargetDismissed(TapTargetView.this, userInitiated);
            }
        }, DISMISS_DURATION);
    }

    /**
     * Works out where the circles and the text go from the target's screen bounds.
     */
    private void placeTarget() {
        // The target's screen bounds, moved into this view
        getLocationOnScreen(location);
        centerX = target.c.exactCenterX() - location[0];
        centerY = target.c.exactCenterY() - location[1];
        // At least 44dp, and wide enough to ring the target
        targetRadius = Math.max(dp(44), Math.max(target.c.width(), target.c.height()) / 2f + dp(8));

        // Text block: below the target in the upper half of the view, above it in the lower half
        int textWidth = (int) Math.max(dp(100), Math.min(getWidth() - 2 * textPadding, dp(360)));
        titleLayout = new StaticLayout(target.title, titlePaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        descriptionLayout = target.description == null ? null
                : new StaticLayout(target.description, descriptionPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float textHeight = titleLayout.getHeight()
                + (descriptionLayout == null ? 0 : textSpacing + descriptionLayout.getHeight());
        textLeft = Math.max(textPadding / 2f,
                Math.min(centerX - textWidth / 2f, getWidth() - textPadding / 2f - textWidth));
        textTop = centerY < getHeight() / 2f
                ? centerY + targetRadius + textPadding / 2f
                : centerY - targetRadius - textPadding / 2f - textHeight;

        // The outer circle reaches past the farthest corner of the text block
        float farX = Math.max(Math.abs(textLeft - centerX), Math.abs(textLeft + textWidth - centerX));
        float farY = Math.max(Math.abs(textTop - centerY), Math.abs(textTop + textHeight - centerY));
        outerRadius = Math.max((float) Math.hypot(farX, farY) + textPadding / 2f, targetRadius + textPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady || target.c == null) {
            return;
        }
        placeTarget();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(outerCircleColor);
        paint.setAlpha(245);
        if (target.drawShadow) {
            paint.setShadowLayer(dp(8), 0, dp(4), Color.argb(80, 0, 0, 0));
        }
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        paint.clearShadowLayer();

        paint.setColor(targetCircleColor);
        canvas.drawCircle(centerX, centerY, targetRadius, paint);

        if (target.d != null) {
            if (target.tintTarget) {
                target.d.setColorFilter(outerCircleColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                target.d.clearColorFilter();
            }
            canvas.save();
            canvas.translate(centerX - target.d.getBounds().width() / 2f,
                    centerY - target.d.getBounds().height() / 2f);
            target.d.draw(canvas);
            canvas.restore();
        }

        canvas.save();
        canvas.translate(textLeft, textTop);
        titleLayout.draw(canvas);
        if (descriptionLayout != null) {
            canvas.translate(0, titleLayout.getHeight() + textSpacing);
            descriptionLayout.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isReady && target.c != null && !isDismissed) {
            placeTarget();
            double distance = Math.hypot(event.getX() - centerX, event.getY() - centerY);
            if (distance <= targetRadius) {
                listener.onTargetClick(this);
            } else if (distance > outerRadius && target.cancelable) {
                dismiss(false);
            }
        }
        // Every touch stops here, so nothing under the overlay is tapped.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && target.cancelable && !isDismissed) {
            dismiss(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
