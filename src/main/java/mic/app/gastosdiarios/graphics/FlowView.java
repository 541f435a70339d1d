/*
 * Draws a bar chart of income and expense per flow entry, income bars rising above a centre
 * baseline and expense bars hanging below it, with dashed value lines labelled from the largest
 * value down to its negative. The constructor picks text size and colors (paler ones when
 * emptyView is set), onSizeChanged stores the size, and onDraw fills the background, sets the
 * bounds through updateScreenMetrics and calls drawChartFlow. drawChartFlow scales every bar by
 * the larger of the income and expense maxima from getMaxValue and places bars from the right edge
 * leftwards, one per list item.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelFlow;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;

public class FlowView extends View {

    private ArrayList<ModelFlow> listModelFlow;
    private Canvas canvas;
    private Context context;
    private Currency currency;
    private int top;
    private int bottom;
    private int left;
    private int right;
    private int viewTop;
    private int viewBottom;
    private int viewLeft;
    private int viewRight;
    private boolean isEmpty = false;
    private int viewWidth;
    private int viewHeight;
    private int maxHeight;
    private int background;
    private int colorIncome;
    private int colorExpense;
    private int totalElements;
    /**
     * Color of the dashed value lines.
     */
    private int colorLine = Color.GRAY;
    private Paint paintText;
    /**
     * A horizontal scale of 0.7 draws text at 70% of its normal width.
     */
    private float textScaleX = (float) 0.7;
    private Function func;

    // textSizeType selects the text dimension (1, 2 or 3); any other value uses text_size_2
    public FlowView(Context context, int colorText, int background, int textSizeType, ArrayList<ModelFlow> listModelFlow, boolean emptyView) {
        super(context);

        this.context = context;
        currency = new Currency(context);
        paintText = new Paint();
        this.listModelFlow = listModelFlow;
        this.background = background;
        totalElements = listModelFlow.size();
        func = new Function(context);
        isEmpty = emptyView;
        int textSize = 0;
        switch (textSizeType) {
            case 1:
                textSize = getTextSize((R.dimen.text_size_1));
                break;
            case 2:
                textSize = getTextSize((R.dimen.text_size_2));
                break;
            case 3:
                textSize = getTextSize((R.dimen.text_size_3));
                break;
            default:
                textSize = getTextSize((R.dimen.text_size_2));
                break;
        }

        paintText.setAntiAlias(true);
        paintText.setColor(colorText);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        // Right alignment makes each drawText x the right end of the text: value labels end just
        // left of the bar area and dates end at their bar's right edge.
        paintText.setTextAlign(Paint.Align.RIGHT);

        if (background == colorIncome) {
            colorIncome = getColor(R.color.blue_700);
        }
        // For emptyView the text turns grey and both bar colors use light tints.
        if (emptyView) {
            paintText.setColor(getColor(R.color.grey_400));
            colorIncome = getColor(R.color.blue_100);
            colorExpense = getColor(R.color.blue_grey_100);
        } else {
            colorIncome = getColor(R.color.blue_500);
            colorExpense = getColor(R.color.blue_grey_700);
        }
    }

    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void drawChartFlow() {

        Paint pLine = new Paint();
        Paint pb1 = new Paint();
        Paint pb2 = new Paint();

        // The height is split into seven rows, and bars may reach three rows above or below the
        // baseline at bottom / 2. With height 700 and top 0, separator is 100, bars reach 300,
        // value lines fall at 50, 150 and so on to 650, and the zero line at 350 matches the
        // baseline.
        int separator = maxHeight / 7;
        int maxBarHeight = separator * 3;

        int maxHDate = left;
        int maxVDate = top + (separator / 2);

        double incomeMax = getMaxValue("income");
        double expenseMax = getMaxValue("expense");

        // Both bar kinds share one scale, so income and expense heights compare directly.
        double maxVal = incomeMax > expenseMax ? incomeMax : expenseMax;

        String t = currency.format(maxVal);
        int maxWPax = getTextWidth(t, paintText);
        int maxWVal = getTextHeight(paintText);

        // Left edge of the bar area: the width of the widest label, the formatted maximum, plus a
        // 20 px gap.
        int minRightBar = maxHDate + maxWPax + 20;

        // Room for seven bars with 20 px gaps; with right 720 and minRightBar 160, barWidth is 560
        // / 7 - 20 = 60, the first bar spans 640 to 700 and the next 560 to 620.
        int barWidth = (right - minRightBar) / 7 - 20;
        int maxLeftBoxBar = right - 20;

        int maxRightBottom = bottom / 2;

        pLine.setColor(colorLine);
        // Dashes of 2 px on and 4 px off.
        PathEffect pathEffect = new DashPathEffect(new float[]{2, 4}, 50);
        pLine.setPathEffect(pathEffect);
        pLine.setStrokeWidth(1);

        pb1.setAntiAlias(true);
        pb1.setColor(colorIncome);

        pb2.setAntiAlias(true);
        pb2.setColor(colorExpense);

        String showMax = "";

        // Rows and bars share the loop counter, so a list of n items draws n bars and n dashed
        // lines, and items from the eighth on get an empty label.
        for (int i = 0; i < totalElements; i++) {
            int myI = i;
            // Rows 0 to 3 are labelled max, two thirds, one third and zero; rows 4 to 6 take the
            // same fractions negated, going down to -max.
            switch (myI) {
                case 0:
                    showMax = currency.format(maxVal);
                    break;
                case 1:
                    showMax = currency.format((maxVal / 3) * 2);
                    break;
                case 2:
                    showMax = currency.format(maxVal / 3);
                    break;
                case 3:
                    showMax = currency.format(0.0);
                    break;
                case 5:
                    showMax = "-" + currency.format((maxVal / 3) * 2);
                    break;
                case 6:
                    showMax = "-" + currency.format(maxVal);
                    break;
                case 4:
                    showMax = "-" + currency.format(maxVal / 3);
                    break;
                default:
                    showMax = "";
            }

            // Heights are scaled to maxBarHeight; when every value is 0, 0 / 0.0 is NaN and the
            // int cast turns it into 0, so no bar is drawn.
            int barHeightBottom = (int) (maxBarHeight * getIncome(i) / maxVal);
            int barHeightTop = (int) (maxBarHeight * getExpense(i) / maxVal);

            canvas.drawRect(maxLeftBoxBar - barWidth, maxRightBottom - barHeightBottom, maxLeftBoxBar, maxRightBottom, pb1);
            canvas.drawRect(maxLeftBoxBar - barWidth, maxRightBottom, maxLeftBoxBar, maxRightBottom + barHeightTop, pb2);
            // Dates use the view's bottom edge as their text baseline and end at the bar's right
            // edge.
            canvas.drawText(getDate(i), maxLeftBoxBar, bottom, paintText);
            // Adding half the digit height lowers the baseline so the label sits roughly centred
            // on its dashed line.
            canvas.drawText(showMax, minRightBar - 15, maxWVal / 2 + maxVDate, paintText);
            canvas.drawLine(minRightBar, maxVDate, right, maxVDate, pLine);
            // The next bar moves one bar width plus the 20 px gap to the left, and the next row
            // one separator down.
            maxLeftBoxBar = maxLeftBoxBar - barWidth - 20;
            maxVDate = (maxVDate + separator);
        }
    }

    private int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    private String getDate(int position) {
        return listModelFlow.get(position).getDate();
    }

    private double getExpense(int position) {
        return listModelFlow.get(position).getExpense();
    }

    private double getIncome(int position) {
        return listModelFlow.get(position).getIncome();
    }

    private double getMaxValue(String whos) {
        double returnValue;
        ArrayList<Double> tempIncome = new ArrayList<>();
        ArrayList<Double> tempExpense = new ArrayList<>();

        for (ModelFlow mft : listModelFlow) {
            tempIncome.add(mft.getIncome());
            tempExpense.add(mft.getExpense());
        }

        // Any argument other than "income" returns the expense maximum, and Collections.max throws
        // NoSuchElementException on an empty list; for incomes 5, 12 and 3, "income" gives 12.
        returnValue = whos.equals("income") ? Collections.max(tempIncome) : Collections.max(tempExpense);
        return returnValue;
    }

    /**
     * The height of "0" plus a 3 px margin serves as the line height for numbers.
     */
    private int getTextHeight(Paint paint) {
        Rect rect = new Rect();
        String vt = "0";
        paint.getTextBounds(vt, 0, vt.length(), rect);
        int margin = 3;
        return (rect.height()) + margin;
    }

    private int getTextSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    private int getTextWidth(String word, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(word, 0, word.length(), rect);
        return rect.width();
    }

    private int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    private void setTextExample(Canvas canvas) {
        Paint paintEmptyText = new Paint();
        paintText.setAntiAlias(true);
        paintEmptyText.setTextAlign(Paint.Align.CENTER);
        paintEmptyText.setColor(getColor(R.color.grey_400));
        paintEmptyText.setTextSize(getTextSize(R.dimen.text_size_3));

        int maxWSi = right / 2;
        int maxWSd = bottom / 2;
        int textWidth = getTextWidth("This period has not data enough to create the resume.", paintEmptyText);
        int textHeight = getTextHeight(paintEmptyText);

        Paint paintBackground = new Paint();
        paintBackground.setColor(background);
        paintBackground.setAlpha(150);
        paintBackground.setAntiAlias(true);

        canvas.drawRect(maxWSi - textWidth/2 - 20, maxWSd - textHeight - 20, maxWSi + textWidth/2 + 20, maxWSd + textHeight/2 + 20, paintBackground);
        canvas.drawText("This period has not data enough to create the resume.", maxWSi, maxWSd, paintEmptyText);
    }

    private void updateScreenMetrics() {
        // getWidth and getHeight give the view's own size in its local coordinates. They replace
        // the size set in onDraw and match it once the view has been laid out.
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

        drawChartFlow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
