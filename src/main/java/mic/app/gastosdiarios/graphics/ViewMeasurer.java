/*
 * Draws a horizontal gauge for a balance in one of three modes chosen through setMeasurer: a
 * progress bar filled from the left edge with a percentage in the middle, or a bar growing left
 * (negative) or right (positive) from a zero mark at the centre, with the balance and limit as
 * currency labels. The constructor takes colors from Theme and starts in positive mode, and
 * onSizeChanged stores the size that onDraw reads. onDraw keeps the canvas in a field so the
 * drawLine, drawRectangle, drawText and drawTriangle helpers can use it, and each draw uses the
 * values from the last setMeasurer call.
 */
package mic.app.gastosdiarios.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ViewMeasurer extends View {

    private static final int TYPE_NEGATIVE = 0;
    private static final int TYPE_POSITIVE = 1;
    private static final int TYPE_PROGRESS = 2;
    private Currency currency;
    private Function func;
    private Canvas canvas;
    private double maximumNegative;
    private double maximumPositive;
    private double currentBalance;
    private int viewWidth;
    private int viewHeight;
    private int typeMeasurer;
    private int background;
    private int colorText = Color.BLACK;
    /**
     * Field initializers run after the View super constructor, so getResources is already usable
     * here.
     */
    private int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
    private float textScaleX = (float) 0.8;
    /**
     * Shared by drawLine and drawRectangle, which set its color and width on every call.
     */
    private Paint paint = new Paint();
    private Paint paintBox = new Paint();
    private Paint paintBackground = new Paint();
    private Paint paintText = new Paint();

    public ViewMeasurer(Context context, AttributeSet attrs) {
        super(context, attrs);
        currency = new Currency(context);
        func = new Function(context);
        Theme theme = new Theme(context, this);
        background = theme.getCardviewBackgroundColor();
        paintBox.setColor(theme.getAccentColor());
        colorText = theme.getCardviewTextColor();
        typeMeasurer = TYPE_POSITIVE;
        paint.setAntiAlias(true);
    }

    private void drawLine(float startX, float startY, float endX, float endY, int color, int width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    private void drawRectangle(float left, float top, float right, float bottom, int color, int width) {
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
    }

    private void drawText(String text, int left, int top, int color, Paint.Align align) {
        paintText.setTextAlign(align);
        paintText.setColor(color);
        canvas.drawText(text, left, top, paintText);
    }

    /**
     * The triangle points down with its tip at (x1, y1) and a base h wide lying at y1 - h; onDraw
     * puts the base on the bar's top edge, so the tip marks the value.
     */
    private void drawTriangle(float x1, float y1, float h, int color) {
        Paint paint = new Paint();
        Path path = new Path();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0f);
        paint.setColor(color);
        path.moveTo(x1, y1);
        path.lineTo(x1 - h / 2, y1 - h);
        path.lineTo(x1 + h / 2, y1 - h);
        canvas.drawPath(path, paint);
    }

    /**
     * Height of "0" plus a 5 px margin, measured at paintText's current size.
     */
    private int getTextHeight() {
        Rect rect = new Rect();
        String vt = "0";
        paintText.getTextBounds(vt, 0, vt.length(), rect);
        int margin = 5;
        return (rect.height()) + margin;
    }

    /**
     * Horizontal gradient across the whole view width, mirrored beyond it.
     */
    private LinearGradient gradient(int one, int two) {
        return new LinearGradient(0, 0, getWidth(), 0, one, two, Shader.TileMode.MIRROR);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(background);

        paintText.setAntiAlias(true);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);

        this.canvas = canvas;

        int wS = viewWidth;
        int hS = viewHeight;

        int textHeight = getTextHeight();
        int spaceLeftRight = 1;
        // Text height plus 5 px above and below leaves room for the balance label over the bar and
        // for the limit and zero labels under it.
        int spaceTopBottom = textHeight + 5;
        int spaceBottom = textHeight + 5;
        int thickness = 6;

        if (typeMeasurer == TYPE_PROGRESS) {
            // This writes the textSize field, so every later onDraw also starts from text_size_3;
            // the progress bar needs no label space, so the margins drop to 0.
            textSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            paintText.setTextSize(textSize);
            textHeight = getTextHeight();
            spaceLeftRight = spaceTopBottom = spaceBottom = 0;

        }

        // Adjust the coordinates of rectangle
        int left = 0 + spaceLeftRight;
        int top = 0 + spaceTopBottom;
        int right = wS - spaceLeftRight;
        int bottom = hS - spaceBottom;

        // Get the measurer width and height
        int w = right - left;
        int h = bottom - top;

        //divide by 2 the width
        int w2 = w / 2;

        // Coordinate X of the box edge; the zero point is in the middle (left + w2)
        int x = 0;

        // Fill of background color
        paintBackground.setColor(background);
        canvas.drawRect(left, top, right, bottom, paintBackground);

        if (typeMeasurer == TYPE_PROGRESS) {
            // Draw the progress measurement
            double percent = currentBalance / maximumPositive * 100;
            x = ((int) (w * percent) / 100) + left;
            if (x > right) x = right;
            // The shader must be cleared, because a gradient left by the other modes would
            // override the cyan color.
            paintBox.setShader(null);
            paintBox.setColor(Color.CYAN);
            canvas.drawRect(left, top, x, bottom, paintBox);

            //Draw text of percent
            int posY = (h / 2) + (textHeight / 2);
            drawText(func.roundDouble(percent) + " %", (0 + spaceLeftRight) + w2, posY, colorText, Paint.Align.CENTER);

            //Draw border around measurement
            drawRectangle(left, top, right, bottom, Color.DKGRAY, thickness);

            //Draw triangle measurer
            drawTriangle(x, top + textHeight, textHeight, Color.DKGRAY);

        } else {

            // Draw the side of negative or positive
            if (typeMeasurer == TYPE_NEGATIVE) {
                // The bar grows left from the centre; with w 400, left 1, balance -50 and
                // maximumNegative -100, the ratio is 0.5, the offset is 50 * 200 / 100 = 100 and x
                // is 201 - 100 = 101, clamped to left.
                x = right - w2 - (int) (currentBalance / maximumNegative * 100 * w2) / 100;
                if (x < left) x = left;
                paintBox.setShader(gradient(Color.RED, Color.YELLOW));
                canvas.drawRect(x, top, right - w2, bottom, paintBox);
                // The balance label starts at the bar's end just above it, and the limit sits
                // under the left edge.
                drawText(currency.format(currentBalance), x, top - 6, colorText, Paint.Align.LEFT);
                drawText(currency.format(maximumNegative), left, bottom + textHeight, colorText, Paint.Align.LEFT);
            } else if (typeMeasurer == TYPE_POSITIVE) {
                // With w 400, left 1, balance 30 and maximumPositive 60, the offset is 100 and x
                // is 301; x is clamped to right.
                x = (int) (currentBalance / maximumPositive * 100 * w2) / 100 + (w2 + left);
                if (x > right) x = right;
                paintBox.setShader(gradient(Color.rgb(186, 216, 88), Color.rgb(153, 199, 0)));
                canvas.drawRect(w2 + left, top, x, bottom, paintBox);
                drawText(currency.format(currentBalance), x, top - 6, colorText, Paint.Align.RIGHT);
                drawText(currency.format(maximumPositive), right, bottom + textHeight, colorText, Paint.Align.RIGHT);
            }
            //Draw border around measurement
            drawRectangle(left, top, right, bottom, Color.DKGRAY, 3);

            //Draw a line nearby zero
            drawLine(0 + spaceLeftRight + w2, top, 0 + spaceLeftRight + w2, hS - spaceBottom, Color.DKGRAY, 2);

            //Draw triangle measurer
            drawTriangle(x, top + textHeight, textHeight, Color.DKGRAY);

            //Draw zero point
            drawText("0", 0 + spaceLeftRight + w2, bottom + textHeight, colorText, Paint.Align.CENTER);

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Switches to progress mode; the values take effect on the next onDraw.
     */
    public void setMeasurer(double current, double maximum) {
        maximumPositive = maximum;
        currentBalance = current;
        typeMeasurer = TYPE_PROGRESS;
    }

    /**
     * typeMeasurer takes 0 for negative, 1 for positive or 2 for progress, matching the private
     * constants; any other value draws only the border, zero line, marker and zero label.
     */
    public void setMeasurer(String codeISO, double current, double maximumNegative, double maximumPositive, int typeMeasurer) {
        currency.setIsoCode(codeISO);
        this.maximumNegative = maximumNegative;
        this.maximumPositive = maximumPositive;
        currentBalance = current;
        this.typeMeasurer = typeMeasurer;
    }
}
