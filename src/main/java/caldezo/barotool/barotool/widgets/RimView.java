/*
 * Draws a glowing dial rim: a blurred ring arc with a gap near the bottom, a blurred glow around a
 * small hub, and a colored arc on the same ring for each band in the zones list. Each onDraw
 * redraws straight onto the canvas from the current fields, so setters only need to call
 * invalidate. All geometry comes from dialRect, which sizes a square from the padded content area;
 * onMeasure picks the view size. Both constructors call init, which builds the two paints.
 */
package caldezo.barotool.barotool.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import caldezo.barotool.barotool.Styleable;

public class RimView extends View implements View.OnClickListener {
    private static final String TAG = RimView.class.getSimpleName();
    private int ringStrokeWidth;
    private ZoneMarker labelConverter;
    private Paint glowPaint;
    private Paint ringPaint;
    private int labelTextSize;
    public double defaultMaxSpeed = 60.0D;
    public int defaultMinorTicks = 5;
    private double maxSpeed = defaultMaxSpeed;
    private int defaultColor = Color.rgb(180, 180, 180);
    private double majorTickStep = 10.0D;
    public int minValue = 0;
    private List zones = new ArrayList<>();
    private float density;

    public RimView(Context context) {
        super(context);
        this.init();
        this.setClickable(true);
        this.density = this.getResources().getDisplayMetrics().density;
        this.setLabelTextSize(Math.round(12.0F * this.density));
    }

    public RimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = this.getResources().getDisplayMetrics().density;
        context.getTheme().obtainStyledAttributes(attrs, Styleable.AnalogView, 0, 0).recycle();
        this.init();
    }

    /**
     * The square's side is the content width times radius, or twice the content height times
     * radius when that is smaller; it is then centered in the content area. Example: a 200x100
     * content area with radius 0.98 gives a 196x196 square offset to (2, -48), centered at (100,
     * 50), so it extends past the top and bottom.
     */
    private RectF dialRect(Canvas canvas, float radius) {
        int width = canvas.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int height = canvas.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        RectF rect;
        if(height * 2 >= width) {
            rect = new RectF(0.0F, 0.0F, (float)width * radius, (float)width * radius);
        } else {
            rect = new RectF(0.0F, 0.0F, (float)(height * 2) * radius, (float)(height * 2) * radius);
        }

        rect.offset((width - rect.width()) / 2.0F + (float)this.getPaddingLeft(), (height - rect.height()) / 2.0F + (float)this.getPaddingTop());
        return rect;
    }

    private void init() {
        // The software layer lets the two blur mask filters set below be rendered.
        if(Build.VERSION.SDK_INT >= 11 && !this.isInEditMode()) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.density = this.getResources().getDisplayMetrics().density;
        // This only stores the size; the paints are created afterwards.
        this.setLabelTextSize(Math.round(12.0F * this.density));
        this.ringStrokeWidth = Math.round(3.0F * this.density);
        this.glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.glowPaint.setStyle(Paint.Style.FILL);
        this.glowPaint.setColor(Color.argb(125, 46, 154, 254));
        // OUTER blur draws the glow only outside the filled shape's edge.
        this.glowPaint.setMaskFilter(new BlurMaskFilter(this.density * 10.0F, BlurMaskFilter.Blur.OUTER));
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth((float)this.ringStrokeWidth);
        this.ringPaint.setColor(this.defaultColor);
        this.ringPaint.setMaskFilter(new BlurMaskFilter(this.density * 10.0F, BlurMaskFilter.Blur.OUTER));
    }

    /** Draws the glowing rim, the hub glow and the colored zones. */
    private void drawRing(Canvas canvas) {
        RectF ringRect = this.dialRect(canvas, 0.98F);
        RectF hubRect = this.dialRect(canvas, 0.1F);
        // The color is reset on every draw because the zone loop below leaves the paint set to the
        // last band's color.
        this.ringPaint.setColor(this.defaultColor);
        // Angles run clockwise from three o'clock, so a 295 degree sweep from 122 ends at 57
        // degrees and leaves a gap around the bottom.
        canvas.drawArc(ringRect, 122.0F, 295.0F, false, this.ringPaint);
        canvas.drawArc(hubRect, 0.0F, 360.0F, true, this.glowPaint);
        Iterator it = this.zones.iterator();

        while(it.hasNext()) {
            // Each element of zones must be a NeedleBand, or the cast throws.
            NeedleBand band = (NeedleBand)it.next();
            this.ringPaint.setColor(band.getColor());
            // A band's start maps to 190 degrees plus its share of 160 degrees. Example: with
            // maxSpeed 60, a band from 30 to 45 starts at 190 + 80 = 270 (straight up) and sweeps
            // 15 / 60 * 160 = 40 degrees.
            canvas.drawArc(ringRect, (float)(190.0D + band.getStart() / this.maxSpeed * 160.0D), (float)((band.getEnd() - band.getStart()) / this.maxSpeed * 160.0D), false, this.ringPaint);
        }

    }

    public int getDefaultColor() {
        return this.defaultColor;
    }

    public ZoneMarker getLabelConverter() {
        return this.labelConverter;
    }

    public int getLabelTextSize() {
        return this.labelTextSize;
    }

    public double getMajorTickStep() {
        return this.majorTickStep;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0);
        this.drawRing(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = -1;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        this.density = this.getResources().getDisplayMetrics().density;
        // A size given under UNSPECIFIED is ignored by marking it -1.
        if(widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST) {
            widthSize = -1;
        }

        if(heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
            heightSize = -1;
        }

        // When both sides are bounded, the view is a square of the smaller one, e.g. 400 by 300
        // gives 300 by 300.
        if(heightSize >= 0 && widthSize >= 0) {
            heightSize = Math.min(heightSize, widthSize);
            width = heightSize;
            height = heightSize;
        } else if(widthSize >= 0) {
            width = widthSize;
            // With only the width bounded, the height is half of it.
            height = widthSize / 2;
        } else if(heightSize >= 0) {
            width = heightSize * 2;
            height = heightSize;
        } else {
            // With no bound on either side, the height keeps its initial 0, so the view measures 0
            // by 0.
            width = 0;
        }

        this.setMeasuredDimension(width, height);
    }

    public void setDefaultColor(int color) {
        // drawRing reads defaultColor on each draw, so invalidating is enough to recolor the ring.
        this.defaultColor = color;
        this.invalidate();
    }

    public void setLabelConverter(ZoneMarker converter) {
        this.labelConverter = converter;
        this.invalidate();
    }

    public void setLabelTextSize(int textSize) {
        // Unlike the other setters, this does not invalidate the view.
        this.labelTextSize = textSize;
    }

    public void setMajorTickStep(double step) {
        // Zero and negative steps throw; the stored step is left unchanged.
        if(step <= 0.0D) {
            throw new IllegalArgumentException("Non-positive value specified as a major tick step.");
        } else {
            this.majorTickStep = step;
            this.invalidate();
        }
    }

}
