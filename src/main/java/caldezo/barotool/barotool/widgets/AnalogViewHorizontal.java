package caldezo.barotool.barotool.widgets;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import caldezo.barotool.barotool.R;
import caldezo.barotool.barotool.Styleable;

/**
 * The widget itself. A custom view which draws a pretty dial, and a needle to the
 * current value. Current value may be traversed to with an animation.
 */

public class AnalogViewHorizontal extends View implements View.OnClickListener {
    /** Tag for logging */
    private static final String logTag = AnalogView.class.getSimpleName();
    /** Screen density */
    private float density;

    /* Separate paint brushes for each part of the view */
    private Paint hubPaint;
    private Paint greyFillPaint;
    private Paint majorTickPaint;
    private Paint minorTickPaint;
    private Paint needlePaint;
    private Paint rangeFillPaint;
    private Paint tickLabelPaint;
    private Paint arcPaint;
    private Bitmap backBuffer;
    private Paint bitmapPaint;

    private Paint logoPaint;
    private Paint valuePaint;
    private Paint alarmValuePaint;
    private Paint iconPaint;
    private Paint zonePaint;

    private Bitmap rainIcon;


    /* Dimensions in pixels, derived from the screen density */
    private int labelTextSize;
    private int logoTextSize;
    private int valueTextSize;
    private int zoneStrokeWidth;
    private int majorTickWidth;
    private int needleWidth;
    private int tickTextSize;

    /** An arbitrary default speed being the max of the dial. */
    public double defaultMaxSpeed = 60.0;
    /** An arbitrary default minor tick count. */
    public int defaultMinorTicks = 5;

    /** Pretty self-explanatory actually. */
    private int defaultColor = Color.rgb(180, 180, 180);
    /** Value step between two major ticks. */
    private double majorTickStep = 10.0;
    /** How many minor ticks per major tick, for example 5. */
    private int minorTicks = defaultMinorTicks;

    /** Low end of the highlighted range. */
    private double rangeLow = 0.0;
    /** High end of the highlighted range. */
    private double rangeHigh = 0.0;

    /** "arc", "con" or "none" */
    private String displayMode = "none";

    /**
     * This is the label of the first major tick. The needle speed and the range limits are offsets
     * above it, so with maxSpeed 60 the dial reads 920 to 980.
     */
    public int minValue = 920;
    public double startValue = 0.0;

    public String logoText ="hPa";

    public int iconIndex = 0;

    private float extraOffset = 0f;

    private float extraScale = 0f;

    /** Top of the dial, the needle position and the shown readout. **/
    private double maxSpeed = defaultMaxSpeed;
    /**
     * Needle position as an offset above minValue, from 0 to maxSpeed.
     */
    private double speed = 0.0;
    /**
     * Absolute target of the readout: the requested offset plus minValue, not clamped to the dial.
     */
    private double pendingTarget = 0.0;
    /**
     * Absolute value shown as text. It may lie outside the dial, which turns it red.
     */
    private double realSpeed = 0.0;
    private double tempValue = 0.0;

    private long lastTimestamp = -1;

    /** Adapter for computing and formatting labels*/
    private TickMarker labelConverter;

    /** Colored bands drawn on the dial **/
    private List zones = new ArrayList<>();

    /** Whether the back buffer holds the current dial. */
    private boolean dirty = false;

    public AnalogViewHorizontal(Context context) {
        super(context);
        init();
        setClickable(true);

        this.density = getResources().getDisplayMetrics().density;
        this.setLabelTextSize(Math.round(12f * density));

        this.logoTextSize = Math.round(20f*density);
        this.valueTextSize = Math.round(25f*density);
        this.tickTextSize = Math.round(14f*density);
    }

    public AnalogViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;

        context.getTheme().obtainStyledAttributes(attrs,
                Styleable.AnalogView, 0, 0).recycle();

        init();

    }

    /*
    * Returns the "rect of the dial".
    * Depends on padding, so all numbers are relative.
    */
    private RectF dialRect(Canvas can, float radius) {
        int w = can.getWidth() - getPaddingLeft() - getPaddingRight();
        int h = can.getHeight() - getPaddingTop() - getPaddingBottom();
        RectF fr;
        // The dial is a half circle, so its square side is the smaller of the width and twice the
        // height. For example, w=400, h=300 gives 400, and w=600, h=200 also gives 400.
        if (h * 2 >= w) {
            fr = new RectF(0, 0, w * radius, w * radius);// Keep it in 1:1.
        } else
        {
            fr = new RectF(0, 0, h * 2 * radius, h * 2 * radius);
        }

        // This centers the square horizontally and puts its center on the bottom edge of the
        // content area (y = h + paddingTop), so only the upper half shows.
        fr.offset((w - fr.width()) / 2 + getPaddingLeft(),
                (h * 2 - fr.height()) / 2 + getPaddingTop());


        return fr;
    }

    /** Sets up all paints. Used by all constructors. */
    private void init() {
			/* Hardware layer on 3.0+ */
        if (Build.VERSION.SDK_INT >= 11)
            if (!this.isInEditMode()) this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        this.density = getResources().getDisplayMetrics().density;
        this.setLabelTextSize(Math.round(12f * density));
        this.logoTextSize = Math.round(22f*density);
        this.valueTextSize = Math.round(33f*density);
        this.tickTextSize = Math.round(12f*density);

        this.zoneStrokeWidth = Math.round(3f*density);
        this.majorTickWidth = Math.round(2f*density);
        this.needleWidth = Math.round(3f*density);

        // This is checked once, against the default maxSpeed of 60, so minorTicks becomes 9.
        // setMaxSpeed does not revisit it; only setMinorTicks changes it.
        if (this.maxSpeed < (double) 100) {
            this.minorTicks = defaultMinorTicks + 4;
        }
        hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hubPaint.setStyle(Paint.Style.FILL);
        hubPaint.setColor(Color.rgb(127, 127, 127));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        greyFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greyFillPaint.setStyle(Paint.Style.FILL);
        greyFillPaint.setColor(Color.rgb(150, 150, 150));

        tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickLabelPaint.setColor(defaultColor);
        tickLabelPaint.setTextSize(tickTextSize);
        tickLabelPaint.setTextAlign(Align.CENTER);
        tickLabelPaint.setStyle(Paint.Style.FILL);

			/* Left-aligned text for the readout */
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.argb(125, 46, 154, 254));
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setTextAlign(Align.LEFT);
        valuePaint.setTypeface(Typeface.SANS_SERIF);

        alarmValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alarmValuePaint.setColor(Color.argb(125, 255, 0, 0));
        alarmValuePaint.setTextSize(valueTextSize);
        this.valuePaint.setTextAlign(Align.LEFT);
        alarmValuePaint.setTypeface(Typeface.SANS_SERIF);


        logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        logoPaint.setColor(defaultColor);
        logoPaint.setTextSize(logoTextSize);
        logoPaint.setTextAlign(Align.CENTER);
        logoPaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorTickPaint.setStrokeWidth(majorTickWidth);
        majorTickPaint.setStyle(Paint.Style.STROKE);
        majorTickPaint.setColor(Color.argb(225, 46, 154, 254));
        minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorTickPaint.setStrokeWidth(2);
        minorTickPaint.setStyle(Paint.Style.STROKE);
        minorTickPaint.setColor(defaultColor);


        zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zonePaint.setStyle(Paint.Style.STROKE);
        zonePaint.setStrokeWidth(zoneStrokeWidth);
        zonePaint.setColor(defaultColor);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setColor(defaultColor);

        rangeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rangeFillPaint.setStyle(Paint.Style.FILL);
        rangeFillPaint.setStrokeWidth(2);
        rangeFillPaint.setColor(Color.argb(50, 46, 154, 254));


        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStrokeWidth(needleWidth);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setColor(Color.argb(200, 255, 0, 0));

        // The icon is decoded once here; drawIcon only scales it into its rect.
        rainIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_rain_white);

    }

    /** Calculates intersection and draws the needle with hub. */
    private void drawNeedle(Canvas canvas) {
        RectF fr = dialRect(canvas, 1.0f);
        // The needle ends at 0.457 of the dial side, just inside the major ticks centered at 0.46.
        float nl = fr.width() * 0.457f;
        RectF hubRect = dialRect(canvas, 0.1f);

        // Speed 30 of maxSpeed 60 gives 90 degrees, straight up. Speed 0 gives 10 degrees, just
        // above the left end.
        float naa = 10 + (float) (this.getSpeed() / this.getMaxSpeed() * 160);
			/* 10 degree inset, a total of 160 degrees */
        canvas.drawLine((float) (fr.centerX() + (Math.cos((180f - naa) / 180f * Math.PI) * (hubRect.width() * 0.50))),
                (float) (fr.centerY() - Math.sin(naa / 180f * Math.PI) * (hubRect.width() * 0.50)),
                (float) (fr.centerX() + (Math.cos((180f - naa) / 180f * Math.PI) * nl)),
                (float) (fr.centerY() - nl * Math.sin(naa / 180f * Math.PI)),
                needlePaint);

        // Android angles run clockwise from 3 o'clock, so 180 to 360 is the top half. It is drawn
        // after the needle to cover the needle's base.
        canvas.drawArc(hubRect, 180, 180, true, hubPaint);
    }

    private void drawLogo(Canvas canvas) {


        RectF fr = dialRect(canvas, 0.9f);
        canvas.drawText(logoText, fr.centerX(), fr.centerY() * 0.7f, logoPaint);

    }

    private void drawValue(Canvas canvas){

        RectF fr = dialRect(canvas, 1.0f);
        double temp = realSpeed;

        /* Red when the value lies outside the dial */
        if (temp < minValue || temp > (this.minValue + this.getMaxSpeed())){
            // Rounded to two decimals, so 1013.256 shows as 1013.26.
            canvas.drawText("" + Math.round(temp * 100.0) / 100.0, fr.left, fr.centerY() * 0.1f, alarmValuePaint);
        }else {
            canvas.drawText("" + Math.round(temp * 100.0) / 100.0, fr.left, fr.centerY() * 0.1f, valuePaint);
        }
    }

    private void drawIcon(Canvas canvas) {

        RectF fr = dialRect(canvas, 1.0f);
        // A fixed 75 px square near the right edge, level with the readout. These pixel offsets
        // are not scaled by density.
        RectF iconRect = new RectF((fr.centerX()*2)-(fr.centerX()/6)-20, fr.centerY() * 0.1f-35.0f, (fr.centerX()*2)-(fr.centerX()/6)+55, fr.centerY() * 0.1f+40.0f);
        // Only index 6 has an icon; every other index draws nothing.
        switch (this.iconIndex){
            case 6:
                canvas.drawBitmap(rainIcon, null, iconRect, iconPaint);
                break;
            default:
                break;
        }
    }

    private void drawZoneArcs(Canvas canvas) {
        RectF fr = dialRect(canvas, 0.7f);
        // The marks sit on a circle of 0.35 of the dial side and are 10 dp long, centered on it.
        float hubRadius = fr.width() * 0.5f;

        // These clamps write back into the fields, so a limit above maxSpeed stays at maxSpeed
        // afterwards. Negatives were already raised to 0 in setRange.
        if (rangeHigh > getMaxSpeed()) {this.rangeHigh = getMaxSpeed();}
        if (rangeLow > getMaxSpeed()) {this.rangeLow = getMaxSpeed();}

        // The limits are offsets above minValue and use the needle's 10 to 170 degree mapping.
        float startAngle = 10 + (float) (this.rangeLow / this.getMaxSpeed() * 160);
        float endAngle = 10 + (float) (this.rangeHigh / this.getMaxSpeed() * 160);

			/* Marks at both ends of the range, joined by an arc */
        canvas.drawLine((float) (fr.centerX() + (Math.cos((180f - startAngle) / 180f * Math.PI) * (hubRadius - ((10f*this.density)/2)))),
                (float) (fr.centerY() - Math.sin(startAngle / 180f * Math.PI) * (hubRadius - ((10f*this.density)/2))),
                (float) (fr.centerX() + (Math.cos((180f - startAngle) / 180f * Math.PI) * (((10f*this.density)/2) + hubRadius))),
                (float) (fr.centerY() - Math.sin(startAngle / 180f * Math.PI) * (((10f*this.density)/2) + hubRadius)),
                minorTickPaint);

        canvas.drawLine((float) (fr.centerX() + (Math.cos((180f - endAngle) / 180f * Math.PI) * (hubRadius - ((10f*this.density)/2)))),
                (float) (fr.centerY() - Math.sin(endAngle / 180f * Math.PI) * (hubRadius - ((10f*this.density)/2))),
                (float) (fr.centerX() + (Math.cos((180f - endAngle) / 180f * Math.PI) * (((10f*this.density)/2) + hubRadius))),
                (float) (fr.centerY() - Math.sin(endAngle / 180f * Math.PI) * (((10f*this.density)/2) + hubRadius)),
                minorTickPaint);

        // 180 + naa is the same point the needle reaches at that value. The sweep runs from the
        // low limit to the high one.
        canvas.drawArc(fr, 180 + startAngle, endAngle - startAngle, false, arcPaint);
    }

    private void drawRangeArc(Canvas canvas){
        RectF fr = dialRect(canvas, 0.98f);

        if (rangeHigh > getMaxSpeed()) {this.rangeHigh = getMaxSpeed();}
        if (rangeLow > getMaxSpeed()) {this.rangeLow = getMaxSpeed();}

        float startAngle = 10 + (float) (this.rangeLow / this.getMaxSpeed() * 160);
        float endAngle = 10 + (float) (this.rangeHigh / this.getMaxSpeed() * 160);
        // With useCenter true this fills a wedge from the center out to 0.98 of the dial.
        canvas.drawArc(fr, 180 + startAngle, endAngle - startAngle, true, rangeFillPaint);
    }

    /** Draws the dial and the texts only. */
    private void drawDial(Canvas canvas) {
			/* Derive some values from user specification */
        double ccs = 0.0;
        // Degrees per major step. With the defaults, 160 * 10 / 60 = 26.67, and with 9 minor ticks
        // they are 2.67 degrees apart.
        float tick = (float) (160 * (this.majorTickStep / this.maxSpeed));
        float divs = tick / (minorTicks + 1);

        float tickWidth = 15f * density;

			/* Get the rect where to draw stuff and other values */
        RectF fr = dialRect(canvas, 1.0f);
        float hubRadius = fr.width() * 0.46f;
        float normalWidth = tickWidth / 2.0f;
        float majorWidth = tickWidth / 1.7f;

        // This local label counter starts at minValue; with the defaults the labels run 920, 930,
        // up to 980.
        double tempValue = minValue;
        boolean flicker = true;
			/* Draw ticks */
        for (float ang = 10f; ang <= 170f; ang += tick) {
				/* Major tick */
            canvas.drawLine((float) (fr.centerX() + (Math.cos((180f - ang) / 180f * Math.PI) * (hubRadius - (tickWidth / 2)))),
                    (float) (fr.centerY() - Math.sin(ang / 180f * Math.PI) * (hubRadius - (tickWidth / 2))),
                    (float) (fr.centerX() + (Math.cos((180f - ang) / 180f * Math.PI) * ((tickWidth / 2) + hubRadius))),
                    (float) (fr.centerY() - Math.sin(ang / 180f * Math.PI) * ((tickWidth / 2) + hubRadius)),
                    majorTickPaint);

				/* Minor ticks */
            for (int i = 1; i <= minorTicks; ++i) {
                float mma = ang + (i * divs);
                // Half a division of slack absorbs float drift, while still keeping minor ticks
                // from going past the last major tick at 170 degrees.
                if (mma >= 170f + divs / 2f) {
                    break;
                }
                canvas.drawLine((float) (fr.centerX() + (Math.cos((180f - mma) / 180f * Math.PI) * (hubRadius))),
                        (float) (fr.centerY() - Math.sin(mma / 180f * Math.PI) * (hubRadius)),
                        (float) (fr.centerX() + (Math.cos((180f - mma) / 180f * Math.PI) * ((normalWidth) + hubRadius))),
                        (float) (fr.centerY() - Math.sin(mma / 180f * Math.PI) * ((normalWidth) + hubRadius)),
                        minorTickPaint);

					/* The fifth minor tick also gets an inward mark */
                if (i == 5) {
                    // With 9 minor ticks this is the middle of the major interval, since 5 * divs
                    // = tick / 2.
                    canvas.drawLine((float) (fr.centerX() + (Math.cos((180f - mma) / 180f * Math.PI) * hubRadius)),
                            (float) (fr.centerY() - Math.sin(mma / 180f * Math.PI) * hubRadius),
                            (float) (fr.centerX() + (Math.cos((180f - mma) / 180f * Math.PI) * (hubRadius - majorWidth))),
                            (float) (fr.centerY() - Math.sin(mma / 180f * Math.PI) * (hubRadius - majorWidth)),
                            minorTickPaint);
                }
            }
				/* Draw text rotated along the tick */
            canvas.save();
            // After this rotation the positive x axis points outward along the tick, so the label
            // is placed on that axis.
            canvas.rotate(180f + ang, fr.centerX(), fr.centerY());
            // The label sits 30 dp inward from the outer end of a minor tick. dialRect reads the
            // canvas size, which rotation does not change.
            float cx = dialRect(canvas, 1.0f).centerX() + hubRadius + (normalWidth) - 30 * density;
            float cy = dialRect(canvas, 1.0f).centerY();

            // The turn by 90 degrees makes the text run along the arc instead of along the tick.
            canvas.rotate(90, cx, cy);
				/* On large scales only every other label is drawn */
            if (this.maxSpeed > 100) {
                // Drawing starts with the first label, so labels land on the 1st, 3rd, 5th major
                // tick and so on.
                if (flicker) {
                    // Whole values lose the trailing ".0", so 930.0 prints as 930.
                    canvas.drawText(("" + tempValue).replace(".0", ""), cx, cy, tickLabelPaint);
                    flicker = false;
                } else {
                    flicker = true;
                }
            } else {
                canvas.drawText(("" + tempValue).replace(".0", ""), cx, cy, tickLabelPaint);
            }
            canvas.restore();

				/* Next label value */
            ccs += majorTickStep;
            tempValue += majorTickStep;
        }

        RectF arcFr = dialRect(canvas, 0.98f);
        zonePaint.setColor(defaultColor);
        // The base arc runs from 185 to 355 degrees, overhanging the 190 to 350 scale by 5 degrees
        // at each end.
        canvas.drawArc(arcFr, 185, 170, false, zonePaint);
			/* Colored zones */
        Iterator it = zones.iterator();
        while (it.hasNext()) {
            // Every element of zones must be a DialBand, or this cast throws ClassCastException.
            DialBand fradia = (DialBand) it.next();
            zonePaint.setColor(fradia.getColor());
            // Band limits use the same offset-above-minValue scale as the needle.
            canvas.drawArc(arcFr, (float) (190 + (fradia.getStart() / maxSpeed * 160)), (float) ((fradia.getEnd() - fradia.getStart()) / maxSpeed * 160), false, zonePaint);

        }

        // Logo and icon are drawn into the back buffer with the dial, so changing either one
        // requires dirty to be cleared.
        drawLogo(canvas);
        drawIcon(canvas);
    }

    /**
     * Animates the needle to the new value. When the readout comes from below the
     * minimum and goes above it, it first sweeps to the minimum and then to the target.
     */
    @TargetApi(11)
    public ValueAnimator animateSpeed(double newSpeed, long duration, long delay) {

        // This is computed before clamping, so the readout heads for the requested value even when
        // the needle stops at the end of the dial.
        pendingTarget = newSpeed + (double)minValue;
        if (newSpeed < 0) newSpeed = 0;
        if (newSpeed < 0)
            throw new IllegalArgumentException("Non-positive value specified as a speed.");
			/* If user specifies a higher speed, the needle will temporary exceed
			 * the top of the dial, and that doesn't look too nice.
			 */
        if (newSpeed > maxSpeed) {
            newSpeed = maxSpeed;
        }
        // The needle runs from its current offset to the clamped target over half the duration.
        ValueAnimator speedAnimator = ValueAnimator.ofObject(new AnalogViewHorizontalSpeedEvaluator(this), getSpeed(), newSpeed);

        speedAnimator.setDuration(duration / 2);

        speedAnimator.setStartDelay(0);
        /* Use a custom listener, and invalidate to force redraw */
        speedAnimator.addUpdateListener(new AnalogViewHorizontalSpeedListener(AnalogViewHorizontal.this));

			/* Readout from the current value to the target */
        ValueAnimator realSpeedAnimator = ValueAnimator.ofObject(new AnalogViewHorizontalRealSpeedEvaluator(this), realSpeed, pendingTarget);
        realSpeedAnimator.setDuration(duration / 2);
        realSpeedAnimator.setStartDelay(0);
        realSpeedAnimator.addUpdateListener(new AnalogViewHorizontalRealSpeedListener(AnalogViewHorizontal.this));

        // The sweep moves the readout up to minValue in a tenth of the duration, after a quarter
        // of the delay. With duration 3000 and delay 200 it runs for 300 ms after 50 ms, while the
        // other parts take 1500 ms.
        final ValueAnimator sweepAnimator = ValueAnimator.ofObject(new AnalogViewHorizontalSweepEvaluator(this), realSpeed, (double)minValue);
        sweepAnimator.setDuration(duration / 10);
        sweepAnimator.setStartDelay(delay/4);
        sweepAnimator.addUpdateListener(new AnalogViewHorizontalSweepListener(AnalogViewHorizontal.this));

        ValueAnimator trailAnimator = ValueAnimator.ofObject(new AnalogViewHorizontalTrailEvaluator(this), (double)minValue, pendingTarget);
        trailAnimator.setDuration(duration / 2);
        trailAnimator.setStartDelay(0);
        trailAnimator.addUpdateListener(new AnalogViewHorizontalTrailListener(AnalogViewHorizontal.this));

        /* Use an animation set to run together with better results, too */
        AnimatorSet as = new AnimatorSet();
        // Only when the readout crosses up through minValue does the sweep play first, followed by
        // the needle and the readout from minValue together. Otherwise needle and readout start at
        // once and the delay has no effect.
        if (realSpeed < minValue && pendingTarget > minValue){
            as.play(sweepAnimator).before(speedAnimator);
            as.play(speedAnimator).with(trailAnimator);
        }else {
            as.play(speedAnimator).with(realSpeedAnimator);
        }

        /* Play */
        as.start();
        // Returns the needle animator, already started by the set.
        return speedAnimator;
    }

    @TargetApi(11)
    public ValueAnimator animateTo(double newSpeed, boolean skip) {

        // Pressure units use a threshold of 2, others 0.1. A larger jump gets the 3000 ms
        // animation and a smaller one 1000 ms, both with a 200 ms delay.
        if (this.logoText.equalsIgnoreCase("hPa") | this.logoText.equalsIgnoreCase("mmHg")) {
            if (Math.abs(this.speed - newSpeed) > 2) {
                return animateSpeed(newSpeed,3000,200);
            } else {
                return animateSpeed(newSpeed,1000,200);
            }
        } else {
            if (Math.abs(this.speed - newSpeed) > 0.1) {
                return animateSpeed(newSpeed,3000,200);
            } else {
                return animateSpeed(newSpeed,1000,200);
            }
        }

    }
    public void setRange(double lowRangeLimit, double hiRangeLimit, String mode) {
        // Negative limits become 0; the upper clamp to maxSpeed happens at draw time. Mode "arc"
        // draws end marks joined by an arc, "con" draws a filled wedge, and anything else draws
        // nothing.
        if (hiRangeLimit<0) {
            hiRangeLimit = 0;
        }
        if (lowRangeLimit<0) {
            lowRangeLimit = 0;
        }
        this.rangeLow = lowRangeLimit;
        this.rangeHigh = hiRangeLimit;
        this.displayMode = mode;
        dirty = false;
        invalidate(); // Again, just a redraw.
    }

    /**
     * Getter for defaultColor
     *
     * @return The value of defaultColor, as specified.
     */
    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Returns the current label converter
     *
     * @return The label converter
     */
    public TickMarker getLabelConverter() {
        return labelConverter;
    }

    /**
     * Returns the label text size
     *
     * @return Text size, as defined
     */
    public int getLabelTextSize() {
        return labelTextSize;
    }

    /**
     * Getter for the major tick step
     *
     * @return The major tick step, as specified
     */
    public double getMajorTickStep() {
        return majorTickStep;
    }

    /**
     * Retrieves maximal speed of the view
     *
     * @return Maximal speed that the view represents
     */
    public double getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Gets the minor tick count
     *
     * @return The number of minor ticks
     */
    public int getMinorTicks() {
        return minorTicks;
    }

    /**
     * Gets current speed.
     *
     * @return Current speed.
     */
    public double getSpeed() {
        return speed;
    }

    /**
     * Ignored.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
			/* As of now, its just ignored. */

    }

    /**
     * Draws the widget
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

			/* Drawing disk to bitmap */
        // The buffer is also rebuilt when the view's size has changed since it was drawn.
        if (!dirty || backBuffer.getWidth() != getWidth() || backBuffer.getHeight() != getHeight()) {
            if (backBuffer != null) {
                backBuffer.recycle();
            }
            backBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bc = new Canvas(backBuffer);
            drawDial(bc); // Draw it into the buffer
            canvas.drawBitmap(backBuffer, 0, 0, bitmapPaint);
            dirty = true;
        } else {
            canvas.drawBitmap(backBuffer, 0, 0, bitmapPaint);
        }

        // The range overlays, needle and readout change often, so they are drawn over the buffer
        // on every frame.
        if (displayMode.equals("arc")){
            drawZoneArcs(canvas);
        }
        if (displayMode.equals("con")){
            drawRangeArc(canvas);
        }
			/* Needle is drawn over the dial */
        drawNeedle(canvas);
        drawValue(canvas);
    }

    /**
     * Determines proper width and height of the view
     */
    @Override
    protected void onMeasure(int wms, int hms) {
        int w = -1;
        int h = -1;
        int wm = MeasureSpec.getMode(wms);
        int wl = MeasureSpec.getSize(wms);
        int hm = MeasureSpec.getMode(hms);
        int hl = MeasureSpec.getSize(hms);
        // An UNSPECIFIED mode leaves the size at -1.
        if ((wm == MeasureSpec.EXACTLY) || (wm == MeasureSpec.AT_MOST)) {
            w = wl;
        }
        if ((hm == MeasureSpec.EXACTLY) || (hm == MeasureSpec.AT_MOST)) {
            h = hl;
        }
			/* If both are ok, this acts as a min */
        if (h >= 0 && w >= 0) {
            // Width becomes the larger of the two and height stays as given. For example, 300 x
            // 500 becomes 500 x 500, and 600 x 300 stays as it is.
            w = Math.max(h, w);
            h = Math.min(h, w);
        } else if (w < 0 && h < 0) {
				/* Nothing is defined */
            w = h = 0;
        } else if (h < 0) {
            // One side known: the half dial is twice as wide as it is tall.
            h = w / 2;
        } else {
            w = h * 2;
        }
        setMeasuredDimension(w, h);
    }

    /**
     * Setter for default color. Will invalidate the tree.
     *
     * @param newDefaultColor Preferred default color of the view
     */
    public void setDefaultColor(int newDefaultColor) {
        defaultColor = newDefaultColor;
        tickLabelPaint.setColor(defaultColor);
        logoPaint.setColor(defaultColor);
        minorTickPaint.setColor(defaultColor);
        arcPaint.setColor(defaultColor);
        // The labels, logo and minor ticks live in the buffered dial.
        dirty = false;
        invalidate();
    }

    /**
     * Overrides current label converter with the specified object
     *
     * @param converter Converter of numbers to texts
     */
    public void setLabelConverter(TickMarker converter) {
        labelConverter = converter;
        invalidate();
    }

    /**
     * Assigns a new label text size and invalidates this view
     *
     * @param newTextSize Preffered text size of the labels
     */
    public void setLabelTextSize(int newTextSize) {
        labelTextSize = newTextSize;
			/* The paint does not exist yet during setup */
        if (tickLabelPaint != null) {
            tickLabelPaint.setTextSize(newTextSize);
            dirty = false;
            invalidate();
        }
    }

    /**
     * The logo and the icon are part of the buffered dial, so these setters clear dirty to rebuild
     * it.
     */
    public void setLogoText(String newLogoText) {
        this.logoText = newLogoText;
        this.dirty = false;
        invalidate();
    }



    public void setMajorTickStep(double newMajorTickStep) {
        if (newMajorTickStep <= 0)
            throw new IllegalArgumentException("Non-positive value specified as a major tick step.");
        majorTickStep = newMajorTickStep;
        dirty = false;
        invalidate();
    }


    public void setMaxSpeed(double newMaxSpeed) {
        if (newMaxSpeed <= 0)
            throw new IllegalArgumentException("Non-positive");
			/* Cuts the needle a bit if exceeds bounds */
        if (speed > newMaxSpeed) {
            speed = newMaxSpeed;
        }
        maxSpeed = newMaxSpeed;
			/* Requests full redraw */
        dirty = false;
        invalidate();
    }

    public void setMinValue(int newMinValue) {
        if (newMinValue < 0)
            throw new IllegalArgumentException("Non-positieve");
        minValue = newMinValue;
			/* Dial is redrawn on the next draw */
        dirty = false;
    }

    public void setMinorTicks(int newMinorTicks) {
        minorTicks = newMinorTicks;
        dirty = false;
        invalidate();
    }

    public void setRealSpeed(double newSpeed) {
        // There is no invalidate here; the readout changes on the next draw.
        if (newSpeed < 0)
            throw new IllegalArgumentException("Non-positive");
        realSpeed = newSpeed;
    }

    public void setSpeed(double newSpeed) {
        if (newSpeed < 0)
            throw new IllegalArgumentException("Non-positive");
        speed = newSpeed;
        invalidate();
    }


    public void setWIndex(int index) {
        this.iconIndex = index;
        this.dirty = false;
        invalidate();
    }



}
