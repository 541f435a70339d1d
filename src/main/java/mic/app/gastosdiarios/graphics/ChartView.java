/*
 * Draws a donut chart of category amounts on the view's canvas. The constructor stores the data
 * and colors, onSizeChanged records the size, and each onDraw fills the background, sets the
 * bounds through updateScreenMetrics and calls drawChartPie, which turns each amount into a slice
 * angle through getTotal, getAmount and getGrade. The canvas field holds the canvas passed to the
 * current onDraw so drawChartPie can draw on it.
 */
package mic.app.gastosdiarios.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

import mic.app.gastosdiarios.models.ModelReportCategory;

/**
 * Lint's ViewConstructor check is silenced because the view has only a code constructor, so it
 * can't be inflated from layout XML.
 */
@SuppressLint("ViewConstructor")
public class ChartView extends View {

    private Canvas canvas;
    private ArrayList<ModelReportCategory> listModelReportCategory;
    private ArrayList<Integer> colors;
    private int colorLine;
    private int background;
    private int totalElements;
    private int top;
    private int bottom;
    private int left;
    private int right;
    private int maxHeight;
    private int viewTop;
    private int viewBottom;
    private int viewLeft;
    private int viewRight;
    private int viewWidth;
    private int viewHeight;

    public ChartView(Context context, int colorLine, ArrayList<ModelReportCategory> listModelReportCategory, ArrayList<Integer> colors) {
        super(context);
        this.listModelReportCategory = listModelReportCategory;
        this.colors = colors;
        this.colorLine = colorLine;
        // background equals colorLine, so the view fill, the slice outlines and the donut hole all
        // share one color.
        background = colorLine;
        totalElements = listModelReportCategory.size();
    }

    private void drawChartPie() {
        Paint p0 = new Paint();
        Paint p1 = new Paint();
        Paint p2 = new Paint();

        int height = bottom - top;
        // The chart is a square with side height, centred across the width; with width 500 and
        // height 300, diff is 100, the square spans x 100 to 400, and the hole radius is 150 - 75
        // = 75.
        int innerRadius = height / 2 - height / 4;
        int diff = (right - height) / 2;
        RectF rf1 = new RectF(diff, top, height + diff, bottom);
        float total = getTotal();

        p1.setStrokeWidth(2f);
        p1.setAntiAlias(true);
        p1.setStrokeCap(Paint.Cap.ROUND);
        p1.setStyle(Paint.Style.STROKE);
        p1.setColor(colorLine);

        p2.setAntiAlias(true);
        p2.setColor(background);

        float x = 0f;
        int index = 0;

        // Slices start at angle 0 (the 3 o'clock direction in Canvas.drawArc) and run clockwise,
        // each starting where the previous sweep ended; amounts 30 and 10 give a total of 40, so
        // sweeps of 270 and 90 degrees.
        for (int s = 0; s < totalElements; s++) {
            if (s > 0) {
                x += getGrade(s - 1, total);
            }
            float y = getGrade(s, total);
            // With three colors, slices 0 to 2 use colors 0 to 2; slice 3 and every later one get
            // color 0, slice 3 through the catch and the rest because index is reset to 0 each
            // time. An empty color list makes the fallback throw as well.
            if (s > colors.size()) {
                index = 0;
            }
            try {
                p0.setColor(colors.get(index));
            } catch (IndexOutOfBoundsException e) {
                p0.setColor(colors.get(0));
            }

            index++;

            // Each slice is filled with p0 and then outlined with p1 over the same arc.
            canvas.drawArc(rf1, x, y, true, p0);
            canvas.drawArc(rf1, x, y, true, p1);
        }
        // Drawn last, this circle in the background color covers the slices' centre and turns the
        // pie into a ring.
        canvas.drawCircle(rf1.centerX(), rf1.centerY(), innerRadius, p2);
    }

    private int getAmount(int index) {
        return (int) listModelReportCategory.get(index).getAmount();
    }

    /**
     * A total of 0 gives 0 / 0f, which is NaN rather than an exception.
     */
    private float getGrade(int index, float total) {
        return (360 * (getAmount(index) / total));
    }

    private int getTotal() {
        int totalAmount = 0;
        for (int i = 0; i < totalElements; i++) {
            totalAmount += listModelReportCategory.get(i).getAmount();
        }
        return totalAmount;
    }

    private void updateScreenMetrics() {
        // getWidth and getHeight are the view's own size, so they match the size set in onDraw
        // wherever the view sits in its parent.
        viewRight = getWidth();
        viewBottom = getHeight();
        top = viewTop;
        left = viewLeft;
        right = viewRight;
        bottom = viewBottom;
        maxHeight = bottom - top;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(background);
        this.canvas = canvas;
        viewLeft = 0;
        viewTop = 0;
        viewRight = viewWidth;
        viewBottom = viewHeight;
        updateScreenMetrics();
        drawChartPie();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
