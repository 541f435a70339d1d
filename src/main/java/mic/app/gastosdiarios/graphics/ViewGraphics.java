/*
 * Custom Android View that draws a full-screen finance chart on its own canvas: bars, points,
 * area, pie, a time line, or several category lines. The constructor sets margins, stroke widths
 * and text scaling from the display width. It then reads a chart kind from shared preferences and
 * passes the matching lists, taken from static getters on the report, projection and trend
 * fragments, to a setChart* method, which stores the data, the element count and the vertical
 * maximum. Every onDraw first runs updateScreenMetrics, which applies pan and zoom, computes the
 * plot rectangle and paints the background. It then draws the title block and dispatches on type
 * to one draw method; these share graduate for the grid and axes, and getPointY for turning
 * amounts into pixel heights. Touches pan and pinch while zoomed, and swipes at normal zoom cycle
 * the chart variant, the pie colours or the background.
 */
package mic.app.gastosdiarios.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentProjections;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.models.ModelCategoryWidth;
import mic.app.gastosdiarios.models.ModelTrends;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;

/**
 * Holds the data, layout and gesture state for one chart. Geometry fields are recomputed on every
 * draw from the current view size, while data lists are assigned only by the setChart* calls in
 * the constructor.
 */
public class ViewGraphics extends View {

    private static final String TAG = "VIEW_GRAPHICS";

    private Canvas canvas;
    /**
     * viewWidth and viewHeight start as display pixel sizes and are replaced by the view's own
     * size in onSizeChanged. viewRight and viewBottom are read from getWidth and getHeight on each
     * draw.
     */
    private int viewWidth, viewHeight, viewRight, viewBottom;
    private int viewTop, viewLeft;
    /**
     * Plot rectangle in canvas pixels, rebuilt in updateScreenMetrics so that maxWidth = right -
     * left and maxHeight = bottom - top; graduateLeft is the gap between the axis value labels and
     * the left margin edge.
     */
    private int top, left, right, bottom, maxWidth, maxHeight, graduateLeft;
    private int marginTop, marginLeft, marginRight, marginBottom;
    /**
     * Amount that maps to the full plot height in getPointY and is split into five grid steps by
     * graduate. It is a divisor there, so it must be non-zero whenever values are plotted.
     */
    private int maxValue;
    /**
     * Selects the draw method in onDraw: 0 bars, 1 points, 2 area, 3 pie, 4 time line, 5 category
     * lines.
     */
    private int type; // type of graph

    private int radiusPoint;
    private int lineRectangle;
    private int lineChartPoint;
    private int lineChartPie;
    private float textScaleX;
    private int textSize, textSizeTitle;
    private boolean vertLines;
    private String titleGraph;
    /**
     * Background style index, cycled 0 to 3 by vertical swipes and read by changeBackground and
     * getAlphaColorRect.
     */
    private int background;
    private String typeGraph;
    private List<Integer> chartColors;
    /**
     * Counter cycled 0 to 4 by horizontal swipes on the category pie.
     */
    private int chartColor;

    private Function func;
    private Currency currency;
    private List<String> labels, labels1, labels2, categories;
    private List<Double> incomes, expenses, amounts;
    private HashMap<String, List<ModelTrends>> trends;
    private int totalElements;
    private int totalCategories;
    private Paint paint = new Paint();
    private Paint paintText = new Paint();
    private Paint paintTitle = new Paint();
    private int colorTitle;
    private int colorText;
    private int colorLine;
    private int colorLineGraduate;
    private int backgroundIncome;
    private int backgroundExpense;
    private int colorIncome;
    private int colorExpense;
    private int gradientStart;
    private int gradientEnd;

    /**
     * Screen positions of the points already drawn for the current series in drawChartLines, kept
     * so that each new point can be joined to the one before it.
     */
    private List<Integer> lastX, lastY;

    /**
     * Gesture mode, NONE, DRAG or ZOOM. Only a drag on a zoomed chart, or a pinch, triggers
     * redraws while fingers are down.
     */
    private int mode;
    private boolean dragged;
    private float startX, dx;
    private float startY, dy;
    /**
     * Pan offset in screen pixels. updateScreenMetrics clamps it to the range the zoomed canvas
     * can move, so at zoom 1 it is forced to 0; the previous* pair holds the offset committed when
     * a finger last lifted.
     */
    private float translateX, translateY;
    private float previousTranslateX;
    private float previousTranslateY;
    /**
     * Zoom level, kept between 1 and 5 by ScaleListener.
     */
    private float scaleFactor;
    private ScaleGestureDetector gestureDetector;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private float x1,x2;
    private float y1,y2;
    /**
     * A swipe must move more than SWIPE_DISTANCE pixels on either axis and last longer than
     * SWIPE_DURATION milliseconds.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_DURATION = 150;
    private long startTime;

    private String selectedAccount;


    /**
     * Needs an Activity to read display metrics. The data source is chosen once here from the
     * stored type_graph preference, and swipes only change variants of the same data.
     */
    public ViewGraphics(Context context, Activity activity) {
        super(context);

        currency = new Currency(context);
        func = new Function(context);

        colorTitle = colorText = Color.BLACK;
        colorLine = Color.BLUE;
        colorLineGraduate = Color.BLACK;

        gradientStart = Color.WHITE;
        gradientEnd = Color.WHITE;

        colorIncome = Color.rgb(0,51,153);
        backgroundIncome = Color.argb(100,90,130,209);
        colorExpense = Color.rgb(185,41,38);
        backgroundExpense = Color.argb(100,220,67,53);

        viewTop = viewLeft = 0;
        marginTop = 70;
        marginLeft = 70;
        marginRight = 10;
        marginBottom = 30;

        type = 0;//BY DEFAULT
        radiusPoint = 10;
        lineRectangle = 5;
        lineChartPoint = 4;
        lineChartPie = 1;
        graduateLeft = 10;
        textSizeTitle = getResources().getDimensionPixelSize(R.dimen.text_size_5);
        textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
        textScaleX = 0.5f;
        vertLines = true;
        titleGraph = "";
        chartColors = null;
        chartColor = background = 0;

        dragged = false;
        paint.setAntiAlias(true);
        startX = startY = translateY = previousTranslateY = 0;
        scaleFactor = 1;
        // ScaleListener updates scaleFactor, but only for events that onTouchEvent passes on to
        // the detector.
        gestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        Database database = new Database(context);
        // Account label that drawTitle prints under the title.
        selectedAccount = func.getSelectedAccounts(database);

        new SetAnalytics(context, activity, getClass().getSimpleName());

        DisplayMetrics displayMetrics =  new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels;

        Log.i(TAG, "viewWidth: " + viewWidth);

        // bajo hasta 480
        if (viewWidth > 0 && viewWidth <= 480) {
            // The width bands do not overlap, so at most one block below runs for a positive
            // width. Fields a band does not set keep the defaults above: a 1080 px display gets
            // textScaleX 0.8, marginTop 130 and lineChartPie 2, but keeps vertLines true,
            // graduateLeft 10 and lineChartPoint 4.
            vertLines = false;
            textScaleX = 0.6f;
            marginTop = 60;
            marginBottom = 15;
            graduateLeft = 4;
            radiusPoint = 3;
            lineRectangle = 1;
            lineChartPoint = 2;
        }
        // medio hasta 800
        if (viewWidth > 480 && viewWidth <= 800) {
            textScaleX = 0.7f;
            graduateLeft = 5;
            marginTop = 90;
            marginBottom = 30;
            radiusPoint = 6;
            lineRectangle = 2;
        }
        // alto hasta 1100
        if (viewWidth > 800 && viewWidth <= 1100) {
            textScaleX = 0.8f;
            marginTop = 130;
            marginBottom = 45;
            radiusPoint = 8;
            lineRectangle = 3;
            lineChartPie = 2;
        }
        // alto hasta 1800
        if (viewWidth > 1100 && viewWidth <= 1800) {
            textScaleX = 0.8f;
            marginTop = 160;
            marginBottom = 60;
            radiusPoint = 10;
            lineRectangle = 5;
            lineChartPie = 3;
        }
        // mayor a 1800
        if (viewWidth > 1800) {
            textScaleX = 1f;
            textSizeTitle = 90;
            marginTop = 200;
            marginBottom = 75;
            radiusPoint = 15;
            lineRectangle = 7;
            lineChartPie = 5;
        }

        // When type_graph is unset it reads as an empty string and matches none of the branches
        // below, so no data is loaded.
        SharedPreferences sharedPreferences = func.getSharedPreferences();
        titleGraph = sharedPreferences.getString("title_graph", "");
        typeGraph = sharedPreferences.getString("type_graph", "");

        // Each recognized value pulls ready-made lists from static getters on the fragment that
        // produced them. The values are distinct, so at most one branch runs.
        if (typeGraph.equals("reports_by_date")) {
            setChartBar(FragmentReportByDate.getListLabels(), FragmentReportByDate.getListIncomes(), FragmentReportByDate.getListExpenses());
        }

        if (typeGraph.equals("reports_by_category")) {
            setChartPie(FragmentReportByCategory.getListCategories(), FragmentReportByCategory.getListLabels(), FragmentReportByCategory.getListAmounts());
        }

        if (typeGraph.equals("projections")) {
            setChartTime(FragmentProjections.getListLabels(1), FragmentProjections.getListLabels(2), FragmentProjections.getListSubtotal());
        }

        if (typeGraph.equals("trends_by_category")) {
            setChartLines(FragmentTrends.getListChosenCategories(), FragmentTrends.getListLabels(), FragmentTrends.getListDataTrends(), FragmentTrends.getMaxValue(), FragmentTrends.getTotalCategories());
        }
    }

    /**
     * Applies the colour set for the current background index and requests a redraw. Styles 0 and
     * 2 set the same colours, as do 1 and 3; those pairs differ only in the legend fill chosen by
     * getAlphaColorRect.
     */
    private void changeBackground() {
        switch (background) {
            case 0:
                setColors(Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK);
                break;
            case 1:
                setColors(Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE);
                break;
            case 2:
                setColors(Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK);
                break;
            case 3:
                setColors(Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE);
                break;
        }
        invalidate();
    }

    /**
     * Fills and outlines one region per non-empty series, between its values and the x axis. Point
     * i sits at the centre of slot i: with maxWidth 600 and 12 elements each slot is 50 px, so x
     * runs left+25, left+75 and so on. Both paths of a series start at (left, bottom) and end at
     * (right, bottom), which closes the fill against the axis, and the fill is drawn before the
     * stroke.
     */
    private void drawChartArea() {
        int newX;
        int newX1 = roundInteger((double) maxWidth / totalElements);
        newX = left + newX1 / 2;
        // Value baseline, 3 px above the x axis. Heights from getPointY are subtracted because
        // canvas y grows downward.
        int newY = viewBottom - marginBottom - 3;

        Paint paintbackgroundIncome = new Paint();
        Paint paintbackgroundExpense = new Paint();
        Paint paint = new Paint();
        Path pathIncomesBackground = new Path();
        Path pathIncomes = new Path();
        Path pathExpensesBackground = new Path();
        Path pathExpenses = new Path();
        paintbackgroundIncome.setColor(backgroundIncome);
        paintbackgroundExpense.setColor(backgroundExpense);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        pathIncomesBackground.moveTo(left,bottom);
        pathIncomes.moveTo(left,bottom);
        pathExpensesBackground.moveTo(left,bottom);
        pathExpenses.moveTo(left,bottom);

        for (int i = 0; i < totalElements; i++) {
            if (!incomes.isEmpty()) {
                int y2 = newY - (int) getPointY(getIncomes(i));
                pathIncomesBackground.lineTo(newX,y2);
                pathIncomes.lineTo(newX,y2);
            }
            if (!expenses.isEmpty()) {
                int y3 = newY - (int) getPointY(getExpenses(i));
                pathExpensesBackground.lineTo(newX,y3);
                pathExpenses.lineTo(newX,y3);
            }

            //INFERIOR
            String label = labels.get(i);
            // Category labels sit one text height below the axis, centred on their slot.
            drawText(label, newX, bottom +  getTextHeight(), colorText, Paint.Align.CENTER);

            newX += newX1;
        }

        if (!incomes.isEmpty()) {
            paint.setColor(colorIncome);
            pathIncomesBackground.lineTo(right,bottom);
            pathIncomes.lineTo(right,bottom);
            canvas.drawPath(pathIncomesBackground, paintbackgroundIncome);
            canvas.drawPath(pathIncomes, paint);
        }
        if (!expenses.isEmpty()) {
            paint.setColor(colorExpense);
            pathExpensesBackground.lineTo(right,bottom);
            pathExpenses.lineTo(right,bottom);
            canvas.drawPath(pathExpensesBackground, paintbackgroundExpense);
            canvas.drawPath(pathExpenses, paint);
        }
        // The grid and axes are drawn after the translucent fills, so they appear on top of them.
        graduate(vertLines);
    }

    /**
     * Draws one slot per element, with an income bar and an expense bar side by side, axis labels
     * under each slot, and horizontal grid lines only.
     */
    private void drawChartBars() {
        int newX;
        int newX1 = roundInteger((double) maxWidth / totalElements);
        newX = left + newX1 / 2;
        int rect = left;
        int rect1 = rect + newX1;
        int rect2;

        //INICIO
        int newY = viewBottom - marginBottom - 3;
        int y;

        for (int i = 0; i < totalElements; i++) {
            // rect2 is the split point inside the slot: half the slot when both series exist, 0
            // when only one does, so a lone series spans the whole slot. With a 50 px slot and
            // both series, income spans rect+5 to rect+25 and expense spans rect+25 to rect+45.
            rect2 = newX1 / 2;

            if (incomes.isEmpty() || expenses.isEmpty())
                rect2 = 0;

            if (!incomes.isEmpty()) {
                // Amounts of zero or less draw no bar.
                if (incomes.get(i) > 0) {
                    y = newY - (int) getPointY(getIncomes(i));
                    drawRectangle(rect + 5, y, rect1 - rect2, newY, colorIncome, backgroundIncome);
                }
            }
            if (!expenses.isEmpty()) {
                if (expenses.get(i) > 0) {
                    y = newY - (int) getPointY(getExpenses(i));
                    drawRectangle(rect + rect2, y, rect1 - 5, newY, colorExpense, backgroundExpense);
                }
            }

            rect1 += newX1;
            rect += newX1;

            //INFERIOR
            String label = labels.get(i);
            drawText(label, newX, bottom +  getTextHeight(), colorText, Paint.Align.CENTER);

            newX += newX1;
        }
        graduate(false);
    }

    /**
     * Draws up to five category series over the shared x labels, one pass per series, then a
     * legend box at the top right. Each pass starts new lastX and lastY lists, so drawPoints joins
     * only points of the same series. The axis labels are drawn in the first pass only.
     */
    private void drawChartLines() {
        List<Integer> colors = new ArrayList<>();
        colors.add(getColor(R.color.blue_500));
        colors.add(getColor(R.color.red_500));
        colors.add(getColor(R.color.green_500));
        colors.add(getColor(R.color.orange_500));
        colors.add(getColor(R.color.purple_500));
        colors.add(getColor(R.color.yellow_500));
        colors.add(getColor(R.color.pink_500));
        colors.add(getColor(R.color.cyan_500));

        int newX, newX1;
        newX1 = roundInteger((double) maxWidth / totalElements);

        if (totalCategories >= 1) {
            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            newX = left + newX1 / 2;
            for (String label : labels) {
                drawPoints(1, label, newX, colors.get(0));

                //INFERIOR
                drawText(label, newX, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

                newX += newX1;
            }
        }

        if (totalCategories >= 2) {
            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            newX = left + newX1 / 2;
            for (String label : labels) {
                drawPoints(2, label, newX, colors.get(1));
                newX += newX1;
            }
        }

        if (totalCategories >= 3) {
            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            newX = left + newX1 / 2;
            for (String label : labels) {
                drawPoints(3, label, newX, colors.get(2));
                newX += newX1;
            }
        }

        if (totalCategories >= 4) {
            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            newX = left + newX1 / 2;
            for (String label : labels) {
                drawPoints(4, label, newX, colors.get(3));
                newX += newX1;
            }
        }

        if (totalCategories >= 5) {
            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            newX = left + newX1 / 2;
            for (String label : labels) {
                drawPoints(5, label, newX, colors.get(4));
                newX += newX1;
            }
        }

        graduate(vertLines);

        // LEGEND OF THE CATEGORIES
        String longestText = getLongestString(categories);

        // Legend text is twice the axis text size and right-aligned. The box is as wide as the
        // longest category name plus one margin on each side, and as tall as totalCategories rows
        // plus two margins, anchored at the plot's top right.
        int newTextSize = textSize * 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(newTextSize);
        paint.setTextScaleX(textScaleX);
        paint.setStrokeWidth(0);
        int rowHeight = getTextHeight(paint) + getTextHeight(paint) / 3;
        int margin = getTextHeight(paint);
        int width = getTextWidth(longestText, paint) + margin + margin;
        int height = (totalCategories * rowHeight) + (margin + margin);
        int top = this.top;
        // The border uses the grid line colour and the fill is the translucent colour for the
        // current background style.
        drawRectangle(right - width, top, right, top + height, colorLineGraduate, getAlphaColorRect());

        // Names are right-aligned one margin inside the box's right edge, with the first baseline
        // two margins below the box top.
        int x1 = right - margin;
        int y1 = this.top + margin + margin;

        int i = 0;

        if (totalCategories >= 1) {
            // The first eight names take the same colours, in the same order, as the series lines.
            // From the ninth name on, i cycles through the colour list from index 0 again.
            for (int k = 0; k < categories.size(); k++) {
                if (k < colors.size())
                    paint.setColor(colors.get(k));
                else {
                    paint.setColor(colors.get(i));
                    i++;
                    if (i >= colors.size())
                        i = 0;
                }
                canvas.drawText(categories.get(k), x1, y1, paint);
                y1 += rowHeight;
            }
        }
    }

    /**
     * Draws a ring chart in a square at the left of the plot and a legend table to its right, with
     * a swatch, first label, second label and percent per slice.
     */
    private void drawChartPie() {
        Paint paint = new Paint();
        Paint paintBorder = new Paint();
        Paint paintCenter = new Paint();
        // Side of the square that holds the pie. It equals the plot height, and it is also used as
        // the square's width, so the arcs are circular.
        int radiusOfPie = viewBottom - marginBottom - marginTop;
        // Radius of the hole: for a side of 800, 400 - 200 gives 200, half of the pie's 400 px
        // radius, which leaves a ring.
        int radiusOfCircle = (radiusOfPie / 2) - (radiusOfPie / 4);

        RectF rectCircle = new RectF(marginLeft, top, marginLeft + radiusOfPie, bottom);
        double total = getTotal(amounts);
        float startAngle = 0;
        float sweepAngle;

        paintBorder.setStrokeWidth(lineChartPie);
        paintBorder.setAntiAlias(true);
        paintBorder.setStrokeCap(Paint.Cap.ROUND);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setColor(gradientEnd);

        //EMPTY CENTER
        paintCenter.setAntiAlias(true);
        paintCenter.setColor(gradientEnd);

        //CHART
        int i;
        // Slices start at angle 0, which Android places at three o'clock, and run clockwise, each
        // beginning where the previous one ended. getGrade turns 25 out of a total of 100 into 90
        // degrees. Each arc is drawn filled and then stroked in gradientEnd, which separates the
        // slices.
        for (i = 0; i < totalElements; i++) {
            if (i > 0)
                startAngle += getGrade(i - 1, total);

            sweepAngle = getGrade(i, total);
            paint.setColor(chartColors.get(i));
            canvas.drawArc(rectCircle, startAngle, sweepAngle, true, paint);
            canvas.drawArc(rectCircle, startAngle, sweepAngle, true, paintBorder);

        }

        //EMPTY CENTER
        canvas.drawCircle(rectCircle.centerX(), rectCircle.centerY(), radiusOfCircle, paintCenter);

        //CHART INFORMATION
        String textColumn1 = getElementWider(labels1);
        // Each column is as wide as its widest label plus 10 percent; the percent column is sized
        // from a fixed sample string.
        String textColumn2 = getElementWider(labels2);
        String textPercent = "000000%";
        int heigthColor = getTextHeight() + 10;
        int widthColumn1 = (int) (getTextWidth(textColumn1) * 1.1);
        int widthColumn2 = (int) (getTextWidth(textColumn2) * 1.1);
        int widthColumn3 = (int) (getTextWidth(textPercent) * 1.1);
        int marginAll = 25;
        int marginAllV = 6 + heigthColor;
        Log.i(TAG, "textColumn1: " + textColumn1 + ", textColumn2: " + textColumn2);
        // The legend starts marginAll px right of the pie. Each row has a square swatch
        // heigthColor px tall, with text starting 6 px after it, and rows are marginAllV apart;
        // textY puts the baseline three quarters of the way down the swatch.
        int left = marginLeft + radiusOfPie + marginAll;
        int top = viewTop + marginTop;
        int right = left + heigthColor;
        int bottom = top + heigthColor;
        int textX =  left + marginAllV;
        // The second and percent columns are right-aligned, so textX1 and textX2 are their right
        // edges.
        int textX1 =  textX + widthColumn1 + widthColumn2;
        int textX2 =  textX1 + widthColumn3;
        int textY = top + (heigthColor / 4) * 3;
        double percent, accumulate_percent = 0, accumulate_amount = 0;
        boolean cantInsert = false;

        for (i = 0; i < totalElements; i++) {
            // Share of the total as a percentage: 30 out of 120 gives 25.
            percent = 100 * (amounts.get(i) / total);

            // Rows are drawn while their baseline stays above the plot bottom. Later slices are
            // summed instead, and because textY stops advancing, the Others row lands where the
            // next row would have been.
            if (textY < viewBottom - marginBottom) {
                paint.setColor(chartColors.get(i));
                canvas.drawRect(left, top, right, bottom, paint);

                //TEXT INFORMATION
                drawText(labels1.get(i), textX, textY, colorText, Paint.Align.LEFT);
                drawText(labels2.get(i), textX1, textY, colorText, Paint.Align.RIGHT);
                drawText(func.percentDouble(percent), textX2, textY, colorText, Paint.Align.RIGHT);

                textY += marginAllV;
                top += marginAllV;
                bottom += marginAllV;
            } else {
                cantInsert = true;
                accumulate_amount += amounts.get(i);
                accumulate_percent += percent;
            }
        }

        if (cantInsert) {
            drawText(func.getstr(R.string.others), textX, textY, colorText, Paint.Align.LEFT);
            drawText(currency.format(accumulate_amount), textX1, textY, colorText, Paint.Align.RIGHT);
            drawText(func.percentDouble(accumulate_percent), textX2, textY, colorText, Paint.Align.RIGHT);
        }
    }

    /**
     * Draws income and expense as joined dots with labels under each slot, using the same slot
     * centres as drawChartArea.
     */
    private void drawChartPoints() {
        int newX, newX1, prevX, newY, newY1 = 0, newY2 = 0;
        newX1 = roundInteger((double) maxWidth / totalElements);
        newX = left + newX1 / 2;
        prevX = newX;

        //INICIO
        newY = viewBottom - marginBottom - 3;
        int x1;
        for (int i = 0; i < totalElements; i++) {
            //CHART ONE
            if (!incomes.isEmpty()) {
                x1 = newY - (int) getPointY(getIncomes(i));
                // Each step draws the segment from the previous point to the current one, and the
                // circle at the previous point, so the circles cover the line ends. On the first
                // step the previous point is the current one, which gives a zero-length segment.
                // The last point's circle is drawn after the loop.
                if (i == 0)
                    newY1 = x1;
                drawLine(prevX, newY1, newX, x1, colorIncome, lineChartPoint);
                drawCircle(prevX, newY1, radiusPoint, colorIncome, backgroundIncome);
                newY1 = x1;
            }
            if (!expenses.isEmpty()) {
                x1 = newY - (int) getPointY(getExpenses(i));
                if (i == 0)
                    newY2 = x1;
                drawLine(prevX, newY2, newX, x1, colorExpense, lineChartPoint);
                drawCircle(prevX, newY2, radiusPoint, colorExpense, backgroundExpense);
                newY2 = x1;
            }

            //INFERIOR
            String label = labels.get(i);
            drawText(label, newX, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

            prevX = newX;
            newX += newX1;
        }

        if (!incomes.isEmpty())
            drawCircle(prevX, newY1, radiusPoint, colorIncome, backgroundIncome);
        if (!expenses.isEmpty())
            drawCircle(prevX, newY2, radiusPoint, colorExpense, backgroundExpense);

        graduate(vertLines);
    }

    /**
     * Draws a full disc in secondaryColor, then a disc 2 px smaller in mainColor, which leaves a 2
     * px rim. It uses the shared paint field and sets its stroke width to 0.
     */
    private void drawCircle(float cx, float cy, float radius, int secondaryColor, int mainColor) {
        paint.setStrokeWidth(0);
        paint.setColor(secondaryColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(mainColor);
        canvas.drawCircle(cx, cy, radius - 2, paint);
    }

    /**
     * Leaves the shared paint with this colour and width; drawCircle and drawRectangle set their
     * own width before drawing.
     */
    private void drawLine(float startX, float startY, float stopX, float stopY, int color_, int width) {
        paint.setColor(color_);
        paint.setStrokeWidth(width);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }


    /**
     * Plots one point of the 1-based series position at label key. trends maps each label to a
     * list whose index position-1 holds that series' amount. The point is appended to lastX and
     * lastY and, from the second point on, joined to the previous one, so callers must start new
     * lists before each series.
     */
    private void drawPoints(int position, String key, int newX, int color) {
        int newY;
        List<ModelTrends> line;

        if (position <= totalCategories) {
            line = trends.get(key);

            newY = viewBottom - marginBottom - 3 - (int) getPointY(line.get(position - 1).getAmount());
            drawCircle(newX, newY, radiusPoint, color, color);

            lastX.add(newX);
            lastY.add(newY);

            int size = lastX.size();
            if (size > 1) {
                drawLine(lastX.get(size - 2), lastY.get(size - 2), newX, newY, color, lineChartPoint);
            }
        }

    }

    /**
     * Gives a border lineRectangle px wide: the outer rectangle in lineColor is covered by one
     * inset by lineRectangle on every side in backgroundColor.
     */
    private void drawRectangle(float L, float T, float R, float B, int lineColor, int backgroundColor) {
        paint.setStrokeWidth(0);
        paint.setColor(lineColor);
        canvas.drawRect(L, T, R, B, paint);
        paint.setColor(backgroundColor);
        canvas.drawRect(L + lineRectangle, T + lineRectangle, R - lineRectangle, B - lineRectangle, paint);
    }

    /**
     * Reconfigures paintText on every call. getTextHeight() and getTextWidth(String) measure with
     * paintText as last set here, so they reflect textSize and textScaleX only after a drawText
     * has run.
     */
    private void drawText(String text, int posX, int posY, int color, Paint.Align align) {
        paintText.setAntiAlias(true);
        paintText.setTextAlign(align);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);
        paintText.setColor(color);
        canvas.drawText(text, posX, posY, paintText);
    }

    /**
     * Uses the same step scheme as drawChartPoints, for the single amounts series, with dots 2 px
     * smaller and axis labels taken from labels1.
     */
    private void drawTimeLine() {
        int newX, newX1, prevX, newY, x1, newY1 = 0;
        newX1 = roundInteger((double) maxWidth / totalElements);
        newX = left + newX1 / 2;
        prevX = newX;

        //INICIO
        newY = viewBottom - marginBottom - 3;

        for (int i = 0; i < totalElements; i++) {
            //CHART ONE
            if (!amounts.isEmpty()) {
                x1 = newY - (int) getPointY(getAmounts(i));
                if (i == 0)
                    newY1 = x1;
                drawLine(prevX, newY1, newX, x1, colorIncome, lineChartPoint);
                drawCircle(prevX, newY1, radiusPoint - 2, colorIncome, backgroundIncome);
                newY1 = x1;
            }

            //INFERIOR
            String label = labels1.get(i);
            drawText(label, newX, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

            prevX = newX;
            newX += newX1;
        }

        if (!amounts.isEmpty()) {
            drawCircle(prevX, newY1, radiusPoint - 2, colorIncome, backgroundIncome);
        }

        graduate(vertLines);
    }


    /**
     * Stacks three centred lines at the top: the title at full size, then the account name and the
     * app name at a third of that size. Each new y adds the previous y, viewTop, the new text
     * height and a gap, so the lines are spaced by their measured heights. The launcher icon fills
     * the square from (5, 5) to the title height.
     */
    private void drawTitle(int textSize, int color) {
        Rect bounds = new Rect();
        paintTitle.setFakeBoldText(true);
        paintTitle.setTextSize(textSize);
        paintTitle.setColor(color);
        paintTitle.setTextScaleX(0.6f);
        paintTitle.getTextBounds(titleGraph,0, titleGraph.length(), bounds);

        int height = bounds.height();
        int width = bounds.width();
        // Centred on viewWidth, which after onSizeChanged is the width of the view itself.
        int x = viewWidth/2 - width/2;
        int y = viewTop + height;

        canvas.drawText(titleGraph, x, y, paintTitle);

        Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
        drawable.setBounds(5, 5, height , height);
        drawable.draw(canvas);



        paintTitle.setTextSize(textSize/3);
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(selectedAccount,0, selectedAccount.length(), bounds);

        height = bounds.height();
        width = bounds.width();

        x = viewWidth/2 - width/2;
        y = y + viewTop + height + (height / 2);

        canvas.drawText(selectedAccount, x, y, paintTitle);

        String appName = func.getstr(R.string.app_name);

        paintTitle.setTextSize(textSize/3);
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(appName,0, appName.length(), bounds);

        height = bounds.height();
        width = bounds.width();

        x = viewWidth/2 - width/2;
        y = y + viewTop + height + 7;

        canvas.drawText(appName, x, y, paintTitle);

    }

    /**
     * Legend box fill at alpha 200 of 255, chosen by background style. The initial value covers
     * indices outside 0 to 3.
     */
    private int getAlphaColorRect() {
        int aux = Color.argb(200, 200, 200 ,200);
        switch (background) {
            case 0:
                aux = Color.argb(200,200,200,200);
                break;
            case 1:
                aux = Color.argb(200,55,55,55);
                break;
            case 2:
                aux = Color.argb(200,255,255,255);
                break;
            case 3:
                aux = Color.argb(200,30,30,30);
                break;
        }
        return aux;
    }

    private double getAmounts(int position) {
        return amounts.get(position);
    }

    private int getColor(int res) {
        return getContext().getResources().getColor(res);
    }

    /**
     * Returns the entry with the largest drawn width, measured with paintText's current settings,
     * by sorting by width descending and taking the first. Collections.sort is stable, so among
     * equal widths the earlier entry wins. An empty list gives an empty string.
     */
    private String getElementWider(List<String> list) {
        String category = "";

        if (!list.isEmpty()) {
            List<ModelCategoryWidth> items = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                category = list.get(i);
                int width = getTextWidth(category);
                ModelCategoryWidth item = new ModelCategoryWidth(category, width);
                items.add(item);
            }

            Collections.sort(items, new Comparator<ModelCategoryWidth>() {
                @Override
                public int compare(ModelCategoryWidth s1, ModelCategoryWidth s2) {
                    int first = s1.getTextWidth();
                    int second = s2.getTextWidth();
                    if (first > second) {
                        return -1;
                    } else if (first < second) {
                        return 1;
                    }
                    return 0;
                }
            });

            for (ModelCategoryWidth item : items) {
                Log.i(TAG, item.getCategory() + " (" + item.getTextWidth() + ")");
            }

            category = items.get(0).getCategory();
        }

        return category;
    }

    private double getExpenses(int position) {
        return expenses.get(position);
    }

    /**
     * Slice angle in degrees: 50 out of a total of 200 gives 90.
     */
    private float getGrade(int position, double total) {
        return (float) (getAmounts(position) / total) * 360;
    }

    private double getIncomes(int position) {
        return incomes.get(position);
    }

    /**
     * Builds a long palette from the charting library's colour templates plus fixed colours, then
     * takes totalElements consecutive colours from a random start, so each call can shift the pie
     * colours.
     */
    private ArrayList<Integer> getListColors() {
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        colors.add(Color.argb(255, 255, 0, 0));
        colors.add(Color.argb(255, 168,   13,   13));
        colors.add(Color.argb(255, 173,   55,   16));
        colors.add(Color.argb(255, 201,   80,    0));
        colors.add(Color.argb(255, 255,  102,    0));
        colors.add(Color.argb(255, 219,  151,   48));
        colors.add(Color.argb(255, 247,  247,   81));
        colors.add(Color.argb(255, 222,  222,  100));
        colors.add(Color.argb(255, 247,  247,  183));
        colors.add(Color.argb(255, 238,  252,  237));
        colors.add(Color.argb(255, 144,  130,  120));
        colors.add(Color.argb(255, 122,   64,  118));
        colors.add(Color.argb(255,  95,   58,  116));
        colors.add(Color.argb(255,  28,   68,   97));
        colors.add(Color.argb(255,  19,   96,  138));
        colors.add(Color.argb(255,   0,  125,  182));
        colors.add(Color.argb(255,   0,  147,  221));
        colors.add(Color.argb(255, 118,  175,  201));
        colors.add(Color.argb(255, 159,  200,  218));
        colors.add(Color.argb(255, 115,  190,  142));
        colors.add(Color.argb(255,  74,  168,   94));
        colors.add(Color.argb(255,   0,  125,   65));
        colors.add(Color.argb(255,   6,  101,   58));
        colors.add(Color.argb(255, 255,  153,  255));

        // The random start is below size - totalElements, so start + i stays inside the palette
        // for every i. When totalElements reaches the palette size the start is 0, and positions
        // past the end all take the first colour.
        int number = getRandomNumber(colors.size(), totalElements);

        ArrayList<Integer> listColors = new ArrayList<>();

        for (int i = 0; i < totalElements; i++) {
            if (i >= colors.size()) {
                listColors.add(colors.get(0));
                number = 0;
            } else {
                listColors.add(colors.get(number));
                number++;
            }
        }
        return listColors;
    }

    /**
     * Compares character counts, not drawn widths. The first of equal lengths wins, and the result
     * is null for an empty list.
     */
    private String getLongestString(List<String> str) {

        int maxL = 0;
        String longStr = null;

        Iterator<String> itr = str.iterator();

        // iterate over array list
        while (itr.hasNext()) {

            // current element
            String s = itr.next();
            if (s.length() > maxL) {
                maxL = s.length();
                longStr = s;
            }
        }
        return longStr;
    }

    /**
     * The product is taken with the cents and kept in long, so large amounts times the pixel
     * height cannot overflow int. For example, a height of 1000, an amount of 750 and maxValue
     * 1500 give 500. maxValue must not be zero, since long division by zero throws
     * ArithmeticException.
     */
    private long getPointY(double amount) {
        return (long) (maxHeight * amount) / (long) maxValue;
    }

    /**
     * Random.nextInt throws IllegalArgumentException for a bound of zero or less, so when
     * totalElements is at least sizeArray the result is 0.
     */
    private int getRandomNumber(int sizeArray, int totalElements) {
        int number = 0;
        Random randomGenerator = new Random();
        try {
            number = randomGenerator.nextInt(sizeArray - totalElements);
        } catch(IllegalArgumentException ignored){}
        return number;
    }

    /**
     * Height of a digit glyph plus 3 px, used as a line height for labels.
     */
    private int getTextHeight() {
        Rect bounds = new Rect();
        paintText.getTextBounds("0", 0, "0".length(), bounds);
        return bounds.height() + 3;
    }

    private int getTextHeight(Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds("0", 0, "0".length(), bounds);
        return bounds.height() + 3;
    }

    private int getTextWidth(String str) {
        return (int) paintText.measureText(str);
    }

    private int getTextWidth(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Sums only the first totalElements entries.
     */
    private double getTotal(List<Double> dataChart) {
        double sum = 0;
        for (int i = 0; i < totalElements; i++) {
            sum += dataChart.get(i);
        }
        return sum;
    }

    /**
     * Vertical gradient over the view's height; MIRROR repeats it reflected beyond its ends.
     */
    private LinearGradient gradient(int colorStart, int colorEnd) {
        return new LinearGradient(0 , 0, 0, getHeight(), colorStart, colorEnd, Shader.TileMode.MIRROR);
    }

    /**
     * Draws five dashed horizontal grid lines, 4 px above each fifth of maxHeight, each labelled
     * at the left margin with (i+1) * maxValue/5 using integer division, so maxValue 1500 gives
     * 300, 600, 900, 1200 and 1500. When bo is true it adds a dashed vertical line through each
     * slot centre. Both axes are drawn last, solid, in colorLine.
     */
    private void graduate(boolean bo) {
        int newX, newX1, newY;

        newX1 = roundInteger((double) maxWidth / totalElements);
        newX = left + newX1 / 2;
        newY = maxHeight / 5;
        newY = bottom - newY - 4;
        int value = maxValue / 5;

        Paint pp = new Paint();
        pp.setColor(colorLineGraduate);
        // Dashes 2 px on and 4 px off.
        pp.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50));
        pp.setStrokeWidth(1);

        for (int i = 0; i < 5; i ++) {
            int y = newY - 0;
            canvas.drawLine(left, y, right, y, pp);
            drawText(currency.format((i + 1) * value),  marginLeft - graduateLeft, y, colorText, Paint.Align.RIGHT);
            // The net step is maxHeight / 5, because the newX1 terms cancel.
            newY -= newX1 - newX1 + (maxHeight / 5);
        }

        if (bo) {
            for (int i = 0; i < totalElements; i++) {
                canvas.drawLine(newX, top, newX, bottom, pp);
                newX += newX1;
            }
        }

        drawLine(left, top, left, bottom, colorLine, 2);
        drawLine(left, bottom, right, bottom, colorLine, 2);
    }

    /**
     * Rounds half up by looking only at the first digit after the point in the decimal string: 800
     * / 12 gives 66.666..., first decimal 6, so 67, while 12.4 gives 12 and 12.49 also gives 12.
     */
    private int roundInteger(double number) {
        String cad = String.valueOf(number);
        int position = cad.indexOf(".");
        number = (int) number;

        if (position > -1) {

            String desimal = cad.substring(position + 1, position + 2);
            int desimal_ = 0;
            try {
                desimal_ = Integer.parseInt(desimal);
            } catch(NumberFormatException ignored) {}

            if (desimal_ >= 5) {
                number = (int) number + 1;
            }
        }
        return (int) number;
    }

    /**
     * Rounds a non-negative amount up to a scale top that keeps its first digit, sets the second
     * digit to 5 or 0 and zeroes the rest, carrying into the first digit when the value passes its
     * x5 point. 1234 gives 1500, 1500 stays 1500, 1550 and 1700 give 2000, 97 gives 100, and any
     * single digit, 0 included, gives 10.
     */
    private int roundUp(int amount) {
        String cad = String.valueOf(amount);
        String cad_ = "";
        int number = 0;
        // True when any digit from the third onward is non-zero, meaning the value lies above its
        // first two digits followed by zeros.
        boolean restNonZero = cad.length() > 2 && cad.substring(2).replace("0", "").length() > 0;

        for (int i = 0; i < cad.length(); i++) {
            String first = cad.substring(i, i + 1);
            number = Integer.parseInt(first);
            if (i == 1) {
                if (number < 5) {
                    number = 5;
                } else if (number > 5 || restNonZero) {
                    number = 0;
                }

            } else if (i == 0) {
                if (cad.length() >= 2) {
                    String two = cad.substring(1, 2);
                    int number_ = Integer.parseInt(two);
                    if (number_ > 5 || (number_ == 5 && restNonZero)) {
                        number++;
                    }
                } else if (cad.length() == 1) {
                    number = 10;
                }
            } else {
                number = 0;
            }
            cad_ += String.valueOf(number);
        }
        return Integer.parseInt(cad_);
    }

    /**
     * Stores income and expense lists for the date report. The scale top is the larger maximum
     * truncated to int, then passed through roundUp: a largest value of 1234.56 gives 1234 and
     * then 1500, and two empty lists give roundUp(0) = 10, which keeps maxValue non-zero.
     */
    private void setChartBar(List<String> labels, List<Double> incomes, List<Double> expenses) {
        this.type = 0;
        this.labels = labels;
        this.incomes = incomes;
        this.expenses = expenses;
        this.totalElements = labels.size();

        int max1, max2;
        max1 = incomes.isEmpty() ? 0 : (int) Collections.max(incomes).doubleValue();
        max2 = expenses.isEmpty() ? 0 : (int) Collections.max(expenses).doubleValue();
        maxValue = roundUp(Math.max(max1, max2));
    }

    /**
     * totalCategories limits how many series are plotted, while categories fills the legend. The
     * caller's maximum is truncated, so 99.9 becomes 99.
     */
    private void setChartLines(List<String> categories, List<String> labels, HashMap<String, List<ModelTrends>> trends, double max, int totalCategories) {
        this.type = 5;
        this.categories = categories;
        this.labels = labels;
        this.trends = trends;
        this.totalElements = labels.size();
        this.chartColors = getListColors();
        this.maxValue = (int) max;
        this.totalCategories = totalCategories;

    }

    /**
     * The element count comes from item1; item2, amounts and the colour list are read at the same
     * positions. maxValue is not set here, so updateScreenMetrics sizes the left margin from its
     * current value.
     */
    private void setChartPie(List<String> item1, List<String> item2, List<Double> amounts) {
        this.type = 3;
        this.labels1 = item1;
        this.labels2 = item2;
        this.amounts = amounts;
        this.totalElements = item1.size();
        this.chartColors = getListColors();
    }

    private void setChartTime(List<String> labels1, List<String> labels2, List<Double> amounts) {
        this.type = 4;
        this.labels1 = labels1;
        this.labels2 = labels2;
        this.amounts = amounts;
        this.totalElements = amounts.size();
        this.maxValue = amounts.isEmpty() ? 0 : (int) Collections.max(this.amounts).doubleValue();
        // A non-empty list whose maximum truncates to 0, such as 0.4, gets 1, so getPointY never
        // divides by zero.
        if (this.maxValue == 0 && !amounts.isEmpty())
            this.maxValue = 1;
    }


    /**
     * The first argument sets both text and title colour; the gradient pair paints the background
     * and line colours the grid.
     */
    private void setColors(int text, int gradientStart, int gradientEnd, int line) {
        colorText = text;
        colorTitle =text;
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        colorLineGraduate = line;
    }

    /**
     * Applies zoom and pan inside a canvas.save that onDraw closes with restore, then lays out the
     * plot and paints the gradient background. It must run before any other drawing in onDraw.
     */
    private void updateScreenMetrics() {
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);

        // The clamp keeps -translateX between 0 and (scaleFactor - 1) * viewWidth: at zoom 2 on a
        // 1000 px view the offset stays within -1000 to 0, so the scaled chart never shows space
        // beyond its edges.
        if (translateX * -1 < 0) {
            translateX = 0;
        } else if ((translateX * -1) > (scaleFactor - 1) * viewWidth) {
            translateX = (1 - scaleFactor) * viewWidth;
        }

        if (translateY * -1 < 0) {
            translateY = 0;
        } else if ((translateY * -1) > (scaleFactor - 1) * viewHeight) {
            translateY = (1 - scaleFactor) * viewHeight;
        }
        // The offset is divided by scaleFactor because the canvas is already scaled, so the
        // content moves by the given number of screen pixels.
        canvas.translate(translateX / scaleFactor, translateY / scaleFactor);

        viewRight = getWidth();
        viewBottom = getHeight();

        //GET MAX VALUE
        String text = currency.format(maxValue);

        // Drawn outside the visible area; what this call changes is paintText's size and scale,
        // which the next line's measurement uses.
        drawText(text, viewRight + 100, viewBottom + 100, Color.BLACK, Paint.Align.LEFT);
        marginLeft = getTextWidth(text) + 20;

        //SETTING POINTS
        top = viewTop + marginTop;
        left = viewLeft + marginLeft;
        right = viewRight - marginRight;
        bottom = viewBottom - marginBottom;
        // With marginTop 130, marginBottom 45 and a 1500 px view, the plot spans y 130 to 1455, so
        // maxHeight is 1325.
        maxHeight = bottom - top;
        maxWidth = right - left;

        Paint p = new Paint();
        p.setShader(gradient(gradientStart, gradientEnd));
        canvas.drawRect(viewLeft, viewTop , viewRight, viewBottom, p);
    }

    /**
     * Order matters: updateScreenMetrics sets the transform and plot rectangle that the title and
     * chart methods read.
     */
    @Override
    public void onDraw(Canvas canvas) {
        this.canvas = canvas;

        updateScreenMetrics();

        drawTitle(textSizeTitle, colorTitle);

        switch (type) {
            case 0:
                drawChartBars();
                break;
            case 1:
                drawChartPoints();
                break;
            case 2:
                drawChartArea();
                break;
            case 3:
                drawChartPie();
                break;
            case 4:
                drawTimeLine();
                break;
            case 5:
                drawChartLines();
                break;
        }

        // Pairs with canvas.save in updateScreenMetrics and removes the zoom and pan before the
        // canvas is handed back.
        canvas.restore();
    }

    /**
     * Replaces the display size with the view's actual size, which title centring and pan clamping
     * then use.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(viewWidth, viewHeight, oldw, oldh);
    }

    /**
     * Handles panning, pinch zoom and swipes, and always returns true so that the view keeps
     * receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                // The start point is stored relative to the committed offset, so a new drag
                // continues from the current pan instead of jumping back.
                startX = event.getX() - previousTranslateX;
                startY = event.getY() - previousTranslateY;
                x1 = event.getX();
                y1 = event.getY();
                startTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                translateX = event.getX() - startX;
                translateY = event.getY() - startY;
                double distance = Math.sqrt(Math.pow(event.getX() - (startX + previousTranslateX), 2) +
                        Math.pow(event.getY() - (startY + previousTranslateY), 2));
                if (distance > 0) {
                    dragged = true;
                    distance *= scaleFactor;
                }
                break;
            // When one of two fingers lifts, the current offset is committed so that the remaining
            // finger pans from there.
            case MotionEvent.ACTION_POINTER_UP:
                mode = DRAG;
                previousTranslateX = translateX;
                previousTranslateY = translateY;
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                dragged = false;
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                x2 = event.getX();
                y2 = event.getY();

                dx = Math.abs(x2 - x1);
                dy = Math.abs(y2 - y1);

                long duracion = Calendar.getInstance().getTimeInMillis() - startTime;

                // Swipes count only at normal zoom, so a drag on a zoomed chart never switches
                // views.
                if (scaleFactor == 1.0f
                        && (dx > SWIPE_DISTANCE || dy > SWIPE_DISTANCE)
                        && duracion > SWIPE_DURATION) {

                    if (dx > dy) {
                        // On the date report a horizontal swipe cycles bars, points and area,
                        // types 0, 1 and 2.
                        if (typeGraph.equals("reports_by_date")) {
                            if (type >= 2) {
                                type = 0;
                            } else {
                                type++;
                            }
                        } else if (typeGraph.equals("reports_by_category")) {
                            // On the category pie it advances chartColor and picks a fresh random
                            // run of colours.
                            if (chartColor >= 4) {
                                chartColor = 0;
                            } else {
                                chartColor++;
                            }
                            chartColors = getListColors();
                        }
                    } else {
                        // A vertical swipe cycles the background style through 0 to 3.
                        if (background >= 3) background = 0; else background++;
                        changeBackground();
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
        }
        // The scale detector sees every event after the switch, including those that end a swipe.
        gestureDetector.onTouchEvent(event);
        // Redraws during touches only while dragging a zoomed chart or pinching; at zoom 1 the
        // clamp would pin the offset to 0 anyway.
        if ((mode == DRAG && scaleFactor != 1f && dragged) || mode == ZOOM) {
            invalidate();
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            // Each pinch step multiplies the zoom by the detector's ratio and clamps it to 1
            // through 5, so the chart never shrinks below its normal size.
            scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 5.0f));
            return true;
        }
    }

}
