/*
 * Draws a round progress gauge from fields that its setters hold. Each setter stores one value and
 * calls invalidate, so the setters can be called in any order and the next draw picks up all of
 * them. onDraw fits a ring inside the view, inset by half the wider stroke, and fills a disc
 * inside that ring. It then paints the finished and unfinished arcs so that together they close
 * the circle, centres the value text and places the smaller bottom text below it. The Paint
 * objects are made once in init; onDraw only sets their colour, width and size on each pass.
 */
package caldezo.barotool.barotool.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Donut of the first home-screen widget: a filled inner disc, a ring whose part progress / max
 * from the top is in the finished colour, the value and suffix in the middle and the inner bottom
 * text below it.
 */
public class ProgressCircleView extends View {
    /**
     * Stroke paint for the ring from the top up to progress. onDraw sets its colour and width
     * again on every pass, so the setters do not need to touch it.
     */
    private Paint finishedPaint;
    private Paint unfinishedPaint;
    private Paint innerCirclePaint;
    private Paint textPaint;
    private Paint innerBottomTextPaint;

    /**
     * Only the wider of the two stroke widths sets how far the ring is inset from the view's
     * edges.
     */
    private float finishedStrokeWidth = 8.0F;
    private float unfinishedStrokeWidth = 8.0F;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.GRAY;
    /**
     * With the transparent default the inner disc leaves the background showing until a colour is
     * set.
     */
    private int innerBackgroundColor = Color.TRANSPARENT;
    private int textColor = Color.WHITE;
    private int innerBottomTextColor = Color.WHITE;
    private float textSize = 28.0F;
    private float innerBottomTextSize = 18.0F;
    /**
     * When max is zero or less, the finished sweep is 0 and the whole ring is drawn in the
     * unfinished colour, with no division.
     */
    private int max = 100;
    private int progress = 0;
    /**
     * This number is only the text in the middle. The arc length comes from progress alone, so the
     * two can disagree if only one of them is set.
     */
    private double progressVal = 0.0D;
    private String innerBottomText = "";
    private String suffixText = "";

    public ProgressCircleView(Context context) {
        super(context);
        this.init();
    }

    /**
     * Both arc paints use STROKE, so drawArc with useCenter false draws an outline of the ring and
     * no pie slice. The disc paint uses FILL. Both text paints centre on x, so drawText can be
     * given the view's centre.
     */
    private void init() {
        this.finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.finishedPaint.setStyle(Paint.Style.STROKE);
        this.unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.unfinishedPaint.setStyle(Paint.Style.STROKE);
        this.innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.innerCirclePaint.setStyle(Paint.Style.FILL);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.innerBottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.innerBottomTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both arcs share one rectangle, and insetting it by half the wider stroke keeps them
        // inside the view. For example, a 100 px view with strokes of 8 and 12 gives a rectangle
        // from 6 to 94.
        float half = Math.max(this.finishedStrokeWidth, this.unfinishedStrokeWidth) / 2.0F;
        RectF ringRect = new RectF(half, half, this.getWidth() - half, this.getHeight() - half);
        // The disc stops at the inner edge of the ring. With that 88 px wide rectangle, the radius
        // is 44 minus 6, which is 38.
        float innerRadius = ringRect.width() / 2.0F - half;

        this.innerCirclePaint.setColor(this.innerBackgroundColor);
        canvas.drawCircle(ringRect.centerX(), ringRect.centerY(), innerRadius, this.innerCirclePaint);

        // The finished part starts at the top (270 in canvas angles, clockwise) and the unfinished
        // part closes the ring.
        float finishedSweep = this.max > 0 ? 360.0F * Math.min(this.progress, this.max) / this.max : 0.0F;
        // Worked sweep: progress 25 of max 100 gives 90 degrees, so the finished arc runs from 270
        // to 360 and the unfinished arc takes the other 270. Progress above max is clamped to a
        // full ring.
        this.finishedPaint.setColor(this.finishedStrokeColor);
        this.finishedPaint.setStrokeWidth(this.finishedStrokeWidth);
        canvas.drawArc(ringRect, 270.0F, finishedSweep, false, this.finishedPaint);
        this.unfinishedPaint.setColor(this.unfinishedStrokeColor);
        this.unfinishedPaint.setStrokeWidth(this.unfinishedStrokeWidth);
        // The unfinished arc starts where the finished one ends and sweeps the rest, so the two
        // never overlap and always add up to 360 degrees.
        canvas.drawArc(ringRect, 270.0F + finishedSweep, 360.0F - finishedSweep, false, this.unfinishedPaint);

        // The value is centred vertically on the middle of the view.
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.textSize);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs' middle sits on the centre. With ascent -26 and descent 7, the baseline
        // lands 9.5 px below the centre.
        float textY = ringRect.centerY() - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0F;
        // progressVal is joined as a double, so a value of 1013 shows as "1013.0" followed by the
        // suffix.
        canvas.drawText(this.progressVal + this.suffixText, ringRect.centerX(), textY, this.textPaint);

        // The inner bottom text is centred halfway between the middle and the inner edge.
        this.innerBottomTextPaint.setColor(this.innerBottomTextColor);
        this.innerBottomTextPaint.setTextSize(this.innerBottomTextSize);
        // The baseline is set a quarter of the disc's diameter below the centre and then adjusted
        // the same way as the value text. With innerRadius 38, the text's middle sits 19 px below
        // the centre.
        float bottomY = ringRect.centerY() + innerRadius / 2.0F
                - (this.innerBottomTextPaint.descent() + this.innerBottomTextPaint.ascent()) / 2.0F;
        canvas.drawText(this.innerBottomText, ringRect.centerX(), bottomY, this.innerBottomTextPaint);
    }

    public void setFinishedStrokeWidth(float width) {
        this.finishedStrokeWidth = width;
        this.invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        this.unfinishedStrokeWidth = width;
        this.invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        this.invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        this.unfinishedStrokeColor = color;
        this.invalidate();
    }

    public void setInnerBackgroundColor(int color) {
        this.innerBackgroundColor = color;
        this.invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.invalidate();
    }

    public void setTextSize(float size) {
        this.textSize = size;
        this.invalidate();
    }

    public void setInnerBottomTextColor(int color) {
        this.innerBottomTextColor = color;
        this.invalidate();
    }

    public void setInnerBottomTextSize(float size) {
        this.innerBottomTextSize = size;
        this.invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        this.invalidate();
    }

    /**
     * Setting progress alone does not change the number shown, which comes from setProgressVal.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    public void setProgressVal(double value) {
        this.progressVal = value;
        this.invalidate();
    }

    public void setInnerBottomText(String text) {
        this.innerBottomText = text;
        this.invalidate();
    }

    public void setSuffixText(String text) {
        this.suffixText = text;
        this.invalidate();
    }
}
