/*
 * Stand-in for MPAndroidChart (v2 API), which is not served by Maven Central: a pie chart view
 * that draws the slices of its PieData, with a hole and a translucent ring around it, the
 * values (as percentages when asked) and the slice labels. A tap highlights a slice; a drag
 * turns the chart when rotation is enabled. animateY grows the slices with the given easing.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends View {

    private PieData data;
    private boolean usePercentValues = false;
    private String description = "Description";
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean drawSliceText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean dragDecelerationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private int highlighted = -1;
    private float phaseY = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    // Touch state: the angle under the finger, and the turning speed for the fling.
    private float touchStartX, touchStartY, touchAngle;
    private boolean dragging;
    private float angularVelocity;
    private long lastMoveTime;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /**
     * With percent values each slice shows its share of the total instead of its value.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /**
     * Drawn at the bottom right corner; an empty text draws nothing.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /**
     * 0 is fully transparent, 255 fully opaque.
     */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /**
     * In percent of the chart radius.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /**
     * In percent of the chart radius.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /**
     * The library draws its centre text in the hole; no centre text is ever set here, so there
     * is nothing to draw.
     */
    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    /**
     * In degrees, clockwise from the three o'clock position, where the first slice starts.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDecelerationEnabled = enabled;
    }

    /**
     * 0 stops a flung chart at once; values near 1 let it turn longer.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    /**
     * null (or an empty array) clears the highlight.
     */
    public void highlightValues(Highlight[] highs) {
        highlighted = (highs == null || highs.length == 0) ? -1 : highs[0].getXIndex();
        invalidate();
    }

    /**
     * Grows the slices from nothing to their full size.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float getRadius() {
        float shift = data == null ? 0f : dp(data.getDataSet().getSelectionShift());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0f, Math.min(width, height) / 2f - shift);
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getRadius();
        float cx = getCenterX();
        float cy = getCenterY();

        if (data == null || data.getDataSet().getSum() == 0f || radius <= 0f) {
            return;
        }

        PieDataSet dataSet = data.getDataSet();
        List<Entry> entries = dataSet.getEntries();
        float sum = dataSet.getSum();
        float space = dataSet.getSliceSpace();
        float shift = dp(dataSet.getSelectionShift());

        // Slices
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f * phaseY;
            if (sweep > 0f) {
                float offsetX = 0f;
                float offsetY = 0f;
                if (entries.get(i).getXIndex() == highlighted) {
                    double middle = Math.toRadians(angle + sweep / 2f);
                    offsetX = (float) (shift * Math.cos(middle));
                    offsetY = (float) (shift * Math.sin(middle));
                }
                oval.set(cx - radius + offsetX, cy - radius + offsetY, cx + radius + offsetX, cy + radius + offsetY);
                paint.setColor(dataSet.getColor(i));
                float gap = Math.min(space, sweep / 2f);
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, paint);
            }
            angle += sweep;
        }

        // The translucent ring and the hole over it
        paint.setColor(transparentCircleColor);
        paint.setAlpha(transparentCircleAlpha);
        canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);

        // Values and labels, halfway across the visible ring of each slice
        float holeRadiusPx = radius * holeRadius / 100f;
        float textRadius = holeRadiusPx + (radius - holeRadiusPx) / 2f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(data.getValueTextSize()));
        paint.setColor(data.getValueTextColor());
        float lineHeight = paint.getFontSpacing();
        List<String> labels = data.getXVals();
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = Math.abs(entry.getVal()) / sum * 360f * phaseY;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));
            if (data.getValueFormatter() != null) {
                float value = usePercentValues ? Math.abs(entry.getVal()) / sum * 100f : entry.getVal();
                canvas.drawText(data.getValueFormatter().getFormattedValue(value), x, y, paint);
                y += lineHeight;
            }
            if (drawSliceText && entry.getXIndex() < labels.size()) {
                canvas.drawText(labels.get(entry.getXIndex()), x, y, paint);
            }
            angle += sweep;
        }

        if (description != null && !description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.BLACK);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(5), paint);
        }
    }

    /**
     * The angle of a point, measured like the slices: clockwise from three o'clock.
     */
    private float getAngle(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getCenterY(), x - getCenterX()));
        return (float) ((angle + 360d) % 360d);
    }

    /**
     * The x index of the slice under the point, or -1 for the hole or outside the chart.
     */
    private int getIndexAt(float x, float y) {
        double distance = Math.hypot(x - getCenterX(), y - getCenterY());
        float radius = getRadius();
        if (data == null || data.getDataSet().getSum() == 0f
                || distance > radius || distance < radius * holeRadius / 100f) {
            return -1;
        }
        float angle = (getAngle(x, y) - rotationAngle + 720f) % 360f;
        float start = 0f;
        PieDataSet dataSet = data.getDataSet();
        for (Entry entry : dataSet.getEntries()) {
            float sweep = Math.abs(entry.getVal()) / dataSet.getSum() * 360f;
            if (angle >= start && angle < start + sweep) {
                return entry.getXIndex();
            }
            start += sweep;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || (!rotationEnabled && !highlightPerTapEnabled)) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                touchAngle = getAngle(x, y);
                dragging = false;
                angularVelocity = 0f;
                removeCallbacks(deceleration);
                lastMoveTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (rotationEnabled && (dragging || Math.hypot(x - touchStartX, y - touchStartY) > slop)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float current = getAngle(x, y);
                    float delta = ((current - touchAngle + 540f) % 360f) - 180f;
                    long elapsed = Math.max(1L, event.getEventTime() - lastMoveTime);
                    angularVelocity = delta / elapsed * 16f;
                    lastMoveTime = event.getEventTime();
                    touchAngle = current;
                    setRotationAngle(rotationAngle + delta);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (dragDecelerationEnabled) {
                        postOnAnimation(deceleration);
                    }
                } else if (highlightPerTapEnabled) {
                    int index = getIndexAt(x, y);
                    highlighted = (index == highlighted) ? -1 : index;
                    invalidate();
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Keeps a flung chart turning, slower each frame by the friction coefficient.
     */
    private final Runnable deceleration = new Runnable() {
        @Override
        public void run() {
            angularVelocity *= dragDecelerationFrictionCoef;
            if (Math.abs(angularVelocity) > 0.1f) {
                setRotationAngle(rotationAngle + angularVelocity);
                invalidate();
                postOnAnimation(this);
            }
        }
    };
}
