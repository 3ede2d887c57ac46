package caldezo.barotool.barotool.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Arc gauge of the second home-screen widget: an open arc of arcAngle degrees with its gap at the
 * bottom, the part progress / max of it in the finished colour, the value and suffix in the middle
 * and the bottom text level with the arc's ends.
 */
public class CircleProgressView extends View {
    private Paint finishedPaint;
    private Paint unfinishedPaint;
    private Paint textPaint;
    private Paint bottomTextPaint;

    private float arcAngle = 360.0F;
    private float strokeWidth = 8.0F;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.GRAY;
    private int textColor = Color.WHITE;
    private float textSize = 28.0F;
    private float bottomTextSize = 19.0F;
    private int max = 100;
    private int progress = 0;
    private double progressVal = 0.0D;
    private String bottomText = "";
    private String suffixText = "";

    public CircleProgressView(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        this.finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.finishedPaint.setStyle(Paint.Style.STROKE);
        this.finishedPaint.setStrokeCap(Paint.Cap.ROUND);
        this.unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.unfinishedPaint.setStyle(Paint.Style.STROKE);
        this.unfinishedPaint.setStrokeCap(Paint.Cap.ROUND);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.bottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bottomTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = this.strokeWidth / 2.0F;
        RectF arcRect = new RectF(half, half, this.getWidth() - half, this.getHeight() - half);
        float radius = arcRect.width() / 2.0F;

        // Canvas angles run clockwise from 3 o'clock, so 270 is the top; the arc is centred on it.
        // With arcAngle 260 it runs from 140 to 400 degrees, leaving a 100 degree gap at the bottom.
        float startAngle = 270.0F - this.arcAngle / 2.0F;
        float finishedSweep = this.max > 0 ? this.arcAngle * Math.min(this.progress, this.max) / this.max : 0.0F;

        this.unfinishedPaint.setColor(this.unfinishedStrokeColor);
        this.unfinishedPaint.setStrokeWidth(this.strokeWidth);
        canvas.drawArc(arcRect, startAngle, this.arcAngle, false, this.unfinishedPaint);
        this.finishedPaint.setColor(this.finishedStrokeColor);
        this.finishedPaint.setStrokeWidth(this.strokeWidth);
        canvas.drawArc(arcRect, startAngle, finishedSweep, false, this.finishedPaint);

        // The value is centred vertically on the middle of the view.
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.textSize);
        float textY = arcRect.centerY() - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0F;
        canvas.drawText(this.progressVal + this.suffixText, arcRect.centerX(), textY, this.textPaint);

        // The bottom text is centred on the height of the arc's two ends.
        this.bottomTextPaint.setColor(this.textColor);
        this.bottomTextPaint.setTextSize(this.bottomTextSize);
        float endsY = arcRect.centerY() - radius * (float) Math.cos(Math.toRadians(this.arcAngle / 2.0F));
        float bottomY = endsY - (this.bottomTextPaint.descent() + this.bottomTextPaint.ascent()) / 2.0F;
        canvas.drawText(this.bottomText, arcRect.centerX(), bottomY, this.bottomTextPaint);
    }

    public void setArcAngle(float angle) {
        this.arcAngle = angle;
        this.invalidate();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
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

    public void setTextColor(int color) {
        this.textColor = color;
        this.invalidate();
    }

    public void setTextSize(float size) {
        this.textSize = size;
        this.invalidate();
    }

    public void setBottomTextSize(float size) {
        this.bottomTextSize = size;
        this.invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        this.invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    public void setProgressVal(double value) {
        this.progressVal = value;
        this.invalidate();
    }

    public void setBottomText(String text) {
        this.bottomText = text;
        this.invalidate();
    }

    public void setSuffixText(String text) {
        this.suffixText = text;
        this.invalidate();
    }
}
