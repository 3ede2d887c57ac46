/*
 * Draws a dial gauge for a reading such as air pressure. The dial has a 285-degree scale that
 * starts at minValue and spans maxSpeed units. On it sit a needle, an optional highlighted zone, a
 * numeric readout and a storm icon. The static parts are the ticks, labels, outer band, logo text
 * and icon. drawFace renders them once into a cached bitmap, which onDraw reuses until a setter
 * clears faceInvalid or the view size changes. The zone, needle and value are drawn over that
 * bitmap on every frame. Every element is placed from the centered square returned by faceBounds,
 * and every element uses the same value-to-angle mapping. animateTo and animateSpeed move the
 * needle position (speed) and the displayed reading (realSpeed) through ValueAnimators.
 */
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import caldezo.barotool.barotool.R;

public class AnalogView extends View implements View.OnClickListener {
    private static final String tag = AnalogView.class.getSimpleName();

    /**
     * Each paint is built once in initPaints. setDefaultColor recolors the tick, label, logo and
     * arc paints, and drawFace resets bandPaint's color each time the face is rebuilt.
     */
    private Paint centerDotPaint,bezelPaint,bitmapPaint,needlePaint,arcPaint,zoneFillPaint,majorTickPaint,
            minorTickPaint,tickLabelPaint,logoPaint, valuePaint,alertValuePaint,bandPaint,iconPaint;

    private int labelTextSize;

    /**
     * Scale for text sizes and tick lengths. initPaints sets it to half the display density, and
     * the one-argument constructor then restores the full display density.
     */
    private float density;

    /**
     * faceBitmap holds the static face at the view's size. The three icons are decoded once, in
     * initPaints.
     */
    private Bitmap faceBitmap,sunIcon,partlyCloudyIcon,stormIcon;

    // false while the cached face bitmap still has to be drawn
    private boolean faceInvalid = false;

    public double defaultMaxSpeed = 60.00;

    private int logoTextSize, valueTextSize, tickTextSize;

    public int defaultMinorTicks = 5;

    /**
     * speed is the needle position as an offset above minValue, from 0 to maxSpeed. realSpeed is
     * the absolute reading shown as text. targetSpeed is minValue plus the offset most recently
     * requested from animateSpeed.
     */
    private double maxSpeed = defaultMaxSpeed, speed = 0.0, targetSpeed = 0.0, realSpeed = 0.0,extraSpeed = 0.0;

    private int defaultColor = Color.rgb(117, 117, 117);

    /**
     * Value units per major tick. With maxSpeed 60, major ticks are 285*10/60 = 47.5 degrees
     * apart.
     */
    private double majorTickStep = 10.0;

    private int minorTicks = defaultMinorTicks;

    /**
     * Zone limits on the same offset scale as speed. The draw methods clamp them to maxSpeed, and
     * setRange clamps negatives to 0.
     */
    private double zoneStart = 0,zoneEnd = 0;

    /**
     * "arc" draws the zone as an outline arc and "con" draws it as a filled wedge. Any other value
     * draws no zone.
     */
    private String indicatorStyle = "none"; // arc,con

    /**
     * Value at the start of the scale, used as the first tick label. It is added to animation
     * offsets to form targetSpeed.
     */
    public int minValue = 920;

    public double baseValue = 0.0;

    /**
     * Drawn inside the cached face. It also selects the change threshold that animateTo uses.
     */
    public String logoText = "hPa";

    /**
     * Only index 6 draws an icon, the storm bitmap.
     */
    public int weatherIndex=0;

    private float touchX = 0;

    private float touchY = 0;

    private LabelConverter labelConverter;

    private long lastUpdateTime = -1L;

    /**
     * Raw list read by drawFace, which draws each entry as a colored stretch of the outer band.
     */
    private List zones = new ArrayList();

    /**
     * initPaints has already sized the paints at half density. This constructor then restores full
     * density and recomputes the size fields. Only the tick label paint takes the new size,
     * through setLabelTextSize. The logo and value paints keep the sizes from initPaints, and
     * drawFace's tick lengths use the full density.
     */
    public AnalogView(Context context) {
        super(context);
        initPaints();
        setClickable(true);
        this.density = getResources().getDisplayMetrics().density;
        setLabelTextSize(Math.round(12.0F * this.density));
        this.logoTextSize = Math.round(20.0F * this.density);
        this.valueTextSize = Math.round(23.0F * this.density);
        this.tickTextSize = Math.round(14.0F * this.density);
    }

    /**
     * Density and every text size come from initPaints alone, so this path keeps the half-density
     * values.
     */
    public AnalogView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float screenDensity = getResources().getDisplayMetrics().density;

        context.getTheme().obtainStyledAttributes(attributeSet, caldezo.barotool.barotool.Styleable.AnalogView, 0, 0).recycle();

        initPaints();
    }

    /**
     * Returns a square whose side is scale times the smaller of the content width and twice the
     * content height. The square is centered in the padded area.
     */
    private RectF faceBounds(Canvas canvas, float scale) {
        int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
        RectF bounds;
        // For example, 400x300 content gives 600 >= 400, so the side is 400*scale. 400x150 content
        // gives 300 < 400, so the side is 300*scale.
        if (2 * height >= width) {
            bounds = new RectF(0.0F, 0.0F, scale * width, scale * width);
        } else {
            bounds = new RectF(0.0F, 0.0F, scale * (2 * height), scale * (2 * height));
        }
        // When the side exceeds the content height, the vertical offset is negative. In the
        // 400x300 case the square starts 50 px above the top padding.
        bounds.offset((width - bounds.width()) / 2.0F + getPaddingLeft(), (height - bounds.height()) / 2.0F + getPaddingTop());
        return bounds;
    }

    private void initPaints() {
        // Requests a hardware layer on API 11 and later. The layout editor preview is excluded.
        if ((Build.VERSION.SDK_INT >= 11) && (!isInEditMode())) {
            setLayerType(2, null);
        }

        this.density = (0.5F * getResources().getDisplayMetrics().density);
        // tickLabelPaint is still null on this call, so setLabelTextSize only stores the size. The
        // tick label paint is then created with tickTextSize.
        setLabelTextSize(Math.round(12.0F * this.density));
        logoTextSize = Math.round(20.0F * this.density);
        valueTextSize = Math.round(34.0F * this.density);
        tickTextSize = Math.round(18.0F * this.density);

        // maxSpeed is still 60 here, so every view starts with 9 minor ticks. setMaxSpeed does not
        // revisit this.
        if (maxSpeed < 100) minorTicks = 9;

        centerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerDotPaint.setStyle(Paint.Style.FILL);
        centerDotPaint.setColor(Color.rgb(127, 127, 127));

        iconPaint = new Paint();

        bezelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bezelPaint.setStyle(Paint.Style.FILL);
        bezelPaint.setColor(Color.rgb(150, 150, 150));
        tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickLabelPaint.setColor(this.defaultColor);
        tickLabelPaint.setTextSize(this.tickTextSize);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);
        tickLabelPaint.setStyle(Paint.Style.FILL);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.argb(125, 46, 154, 254));
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(Typeface.SANS_SERIF);

        alertValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alertValuePaint.setColor(Color.argb(125, 255, 0, 0));
        alertValuePaint.setTextSize(valueTextSize);
        alertValuePaint.setTextAlign(Paint.Align.CENTER);
        alertValuePaint.setTypeface(Typeface.SANS_SERIF);

        logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        logoPaint.setColor(this.defaultColor);
        logoPaint.setTextSize(this.logoTextSize);
        logoPaint.setTextAlign(Paint.Align.CENTER);
        logoPaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorTickPaint.setStrokeWidth(3.0F);
        majorTickPaint.setStyle(Paint.Style.STROKE);
        majorTickPaint.setColor(this.defaultColor);
        minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minorTickPaint.setStrokeWidth(1.0F);
        minorTickPaint.setStyle(Paint.Style.STROKE);
        minorTickPaint.setColor(this.defaultColor);
        bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandPaint.setStyle(Paint.Style.STROKE);
        bandPaint.setStrokeWidth(5.0F);
        bandPaint.setColor(this.defaultColor);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2.0F);
        arcPaint.setColor(this.defaultColor);
        zoneFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zoneFillPaint.setStyle(Paint.Style.FILL);
        zoneFillPaint.setStrokeWidth(2.0F);
        zoneFillPaint.setColor(Color.argb(50, 46, 154, 254));
        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStrokeWidth(5.0F);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setColor(Color.argb(200, 255, 0, 0));
        sunIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_sun_white);
        partlyCloudyIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_partly_cloudy_day_white);
        stormIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.chance_of_storm_inverted);
    }

    /**
     * Angles are measured clockwise from the left horizontal: 0 points left, 90 points up, and the
     * scale runs from -50 (lower left) to 235 (lower right). A point at radius r is (cx -
     * cos(a)*r, cy - sin(a)*r).
     */
    private void drawNeedle(Canvas canvas) {
        RectF faceRect = faceBounds(canvas, 1.0F);
        float needleLength = 0.457F * faceRect.width();
        RectF hubRect = faceBounds(canvas, 0.1F);
        // Example with maxSpeed 60 and speed 30: -50 + 285*0.5 = 92.5 degrees, just clockwise of
        // straight up.
        float angle = -50.0F + (float) (285.0D * (getSpeed() / getMaxSpeed()));
        // The main needle runs from the hub's edge (half the 0.1-scale hub width) out to 45.7% of
        // the face width.
        canvas.drawLine(
                (float) (faceRect.centerX() + 0.5D * (Math.cos((180.0F - angle) / 180.0F * 3.141592653589793D) * hubRect.width()))
                , (float) (faceRect.centerY() - 0.5D * (Math.sin(angle / 180.0F * 3.141592653589793D) * hubRect.width()))
                , (float) (faceRect.centerX() + Math.cos((180.0F - angle) / 180.0F * 3.141592653589793D) * needleLength)
                , (float) (faceRect.centerY() - Math.sin(angle / 180.0F * 3.141592653589793D) * needleLength)
                , this.needlePaint);
        // The tail uses angle+180, which flips both coordinates, and reaches a quarter of the
        // needle length on the opposite side.
        canvas.drawLine((float) (faceRect.centerX() + 0.5D * (Math.cos((180.0F - angle + 180.0F) / 180.0F * 3.141592653589793D) * hubRect.width()))
                , (float) (faceRect.centerY() - 0.5D * (hubRect.width() * Math.sin((180.0F + angle) / 180.0F * 3.141592653589793D)))
                , (float) (faceRect.centerX() + Math.cos((180.0F - angle + 180.0F) / 180.0F * 3.141592653589793D) * (needleLength * 0.25D))
                , (float) (faceRect.centerY() - needleLength * 0.25D * Math.sin((180.0F + angle) / 180.0F * 3.141592653589793D))
                , this.needlePaint);
        // The hub is drawn last, so it covers the inner ends of both lines.
        canvas.drawArc(hubRect, 0.0F, 360.0F, true, this.centerDotPaint);
    }

    private void drawLogo(Canvas canvas) {
        RectF faceRect = faceBounds(canvas, 1.0F);
        // The y position is 0.7 times the absolute center y, so padding and offset shift it along
        // with the center.
        canvas.drawText(this.logoText, faceRect.centerX(),
                faceRect.centerY() * 0.7F, this.logoPaint);
    }

    private void drawValue(Canvas canvas) {
        RectF faceRect = faceBounds(canvas, 1.0F);
        double speed = realSpeed;

        // With minValue 920 and maxSpeed 60, a reading of 985 is drawn in translucent red and 950
        // in translucent blue.
        if (speed < minValue || speed > minValue + getMaxSpeed()) {
            canvas.drawText(String.format("%.1f", speed), faceRect.centerX() * 0.99F, faceRect.centerY() * 1.8F,
                    alertValuePaint);

        } else {

            canvas.drawText(String.format("%.1f", speed), faceRect.centerX() * 0.99F, faceRect.centerY() * 1.8F,
                    valuePaint);
        }

    }

    private void drawStormIcon(Canvas canvas) {

        RectF faceRect = faceBounds(canvas, 1.0F);
        // The rectangle scales the absolute center coordinates. A center at (200,150) gives
        // (250,112.5) to (350,187.5), right of the hub.
        RectF iconRect = new RectF(faceRect.centerX() +(faceRect.centerX()/4) ,
                faceRect.centerY()-(faceRect.centerY()/4),
                faceRect.centerX()*2-(faceRect.centerX()/4),  faceRect.centerY()
                +(faceRect.centerY()/4));

        // drawFace calls this method, so the icon lives in the cached face. That is why setWIndex
        // marks the face for rebuild.
        if(weatherIndex ==6) canvas.drawBitmap(stormIcon, null, iconRect , iconPaint);

    }

     private void drawZoneArc(Canvas canvas) {

        RectF arcRect = faceBounds(canvas, 0.7F);
        float rectWidth =arcRect.width() * 0.6F;
        // The clamps write back to the fields, so an oversized zone stays clamped after this draw.
        if (this.zoneEnd > getMaxSpeed())  this.zoneEnd = getMaxSpeed();
        if (this.zoneStart > getMaxSpeed())  this.zoneStart = getMaxSpeed();
        // Uses the same value-to-angle mapping as the needle, so zone edges line up with the
        // scale.
        float startAngle = -50.0F + (float)(285.0D * (this.zoneStart / getMaxSpeed()));
        float endAngle = -50.0F + (float)(285.0D * (this.zoneEnd / getMaxSpeed()));
        // Adding 180 converts this view's angle into Canvas's convention, which starts at 3
        // o'clock and runs clockwise.
        canvas.drawArc(arcRect, 180.0F + startAngle, endAngle - startAngle, false, this.arcPaint);

    }

    private void drawZoneFill(Canvas canvas) {

        RectF fillRect = faceBounds(canvas, 0.98F);
        if (this.zoneEnd > getMaxSpeed())  this.zoneEnd = getMaxSpeed();
        if (this.zoneStart > getMaxSpeed()) this.zoneStart = getMaxSpeed();
        float startAngle = -50.0F + (float)(285.0D * (this.zoneStart / getMaxSpeed()));
        float endAngle = -50.0F + (float)(285.0D * (this.zoneEnd / getMaxSpeed()));
        // useCenter true closes the arc through the center, producing a translucent pie wedge
        // instead of an outline.
        canvas.drawArc(fillRect, 180.0F + startAngle, endAngle - startAngle, true, this.zoneFillPaint);

    }

    /**
     * Renders the ticks, labels, outer band, band zones, logo and icon onto the canvas it is
     * given. onDraw passes the canvas of the cached face bitmap.
     */
    private void drawFace(Canvas canvas) {
        int showLabel = 1; double tickOffset = 0.0;
        // Defaults: majorStep = 47.5 degrees and minorStep = 47.5/10 = 4.75 degrees.
        float majorStep = (float)(285.0D * (this.majorTickStep / this.maxSpeed));
        float minorStep = majorStep / (1 + minorTicks);
        float tickLength = 15.0F * density;
        float minorTickLength = tickLength / 2.0F;
        float midTickLength = tickLength / 1.7F;
        RectF faceRect = faceBounds(canvas, 1.0F);
        // Ticks center on 46% of the face width, inside the 0.98-scale outer band.
        float radius = faceRect.width() * 0.46F - 0.0F;
        float angle = -50.0F;

        double tickValue = this.minValue;
        // With the defaults, major ticks fall at -50, -2.5, 45, 92.5, 140, 187.5 and 235. That
        // gives 7 labels, 920 through 980.
        while (angle <= 235.0F)
        {
            // Each major tick straddles the radius, reaching tickLength/2 inward and outward.
            canvas.drawLine((float)(faceRect.centerX() + Math.cos((180.0F - angle) / 180.0F * 3.141592653589793D) * (radius - tickLength / 2.0F + 0.0F)),
                    (float)(faceRect.centerY() - Math.sin(angle / 180.0F * 3.141592653589793D) * (radius - tickLength / 2.0F + 0.0F)),
                    (float)(faceRect.centerX() + Math.cos((180.0F - angle) / 180.0F * 3.141592653589793D) * (tickLength / 2.0F + radius + 0.0F)),
                    (float)(faceRect.centerY() - Math.sin(angle / 180.0F * 3.141592653589793D) * (tickLength / 2.0F + radius + 0.0F)),
                    this.majorTickPaint);

            for (int minor = 1; minor <= this.minorTicks; minor++)
            {
                float minorAngle = angle + minor * minorStep;
                // Stops minor ticks past the scale end. The half-step margin tolerates float
                // rounding, so 235 + 4.75 >= 237.375 ends the run after the last major tick.
                if(minorAngle >= 235.0F + minorStep / 2.0F) {break;}


                // Minor ticks grow outward from the radius only.
                canvas.drawLine((float)(faceRect.centerX() + Math.cos((180.0F - minorAngle) / 180.0F * 3.141592653589793D) * (radius + 0.0F)),
                        (float)(faceRect.centerY() - Math.sin(minorAngle / 180.0F * 3.141592653589793D) * (radius + 0.0F)),
                        (float)(faceRect.centerX() + Math.cos((180.0F - minorAngle) / 180.0F * 3.141592653589793D) * (radius + minorTickLength)),
                        (float)(faceRect.centerY() - Math.sin(minorAngle / 180.0F * 3.141592653589793D) * (radius + minorTickLength)),
                        this.minorTickPaint);

                // With 9 minor ticks, minor 5 sits at 5*4.75 = 23.75 degrees, halfway between
                // majors, and gets an extra inward mark.
                if(minor == 5) {
                    canvas.drawLine((float)(faceRect.centerX() + Math.cos((180.0F - minorAngle) / 180.0F * 3.141592653589793D) * (radius + 0.0F)),
                            (float)(faceRect.centerY() - Math.sin(minorAngle / 180.0F * 3.141592653589793D) * (radius + 0.0F)),
                            (float)(faceRect.centerX() + Math.cos((180.0F - minorAngle) / 180.0F * 3.141592653589793D) * (radius - midTickLength + 0.0F)),
                            (float)(faceRect.centerY() - Math.sin(minorAngle / 180.0F * 3.141592653589793D) * (radius - midTickLength + 0.0F)),
                            this.minorTickPaint);
                }

            }
            canvas.save();
            // Rotating by 180+angle aligns the canvas x axis with the tick direction. The label
            // sits 32*density inside the tick's outer end. The second rotation turns the text to
            // run along the dial.
            canvas.rotate(180.0F + angle, faceRect.centerX(), faceRect.centerY());
            float labelX = faceRect.centerX() + radius + tickLength / 2.0F - 32.0F * density;
            float labelY = faceRect.centerY();
            canvas.rotate(90.0F, labelX, labelY);

            // on wide ranges only every second label is drawn
            if (maxSpeed > 200) {
                if(showLabel == 1) {
                    // A tickValue of 920.0 prints as 920. In the alternating case, showLabel goes
                    // 1, 0, 1, ..., so the 1st, 3rd and 5th ticks are labeled.
                    canvas.drawText(("" + tickValue).replace(".0", ""), labelX, labelY, this.tickLabelPaint); showLabel = 0;
                } else { showLabel = (showLabel + 1) % 2; }
            } else { canvas.drawText(("" + tickValue).replace(".0", ""), labelX, labelY, this.tickLabelPaint); }

            canvas.restore();
            tickOffset += this.majorTickStep; tickValue = this.majorTickStep + tickValue;
            angle += majorStep;
        }

        RectF bandRect = faceBounds(canvas, 0.98F);
        // Sweeps canvas angles 125 to 420, which is this view's -55 to 240. That is 5 degrees
        // wider than the ticks at each end.
        bandPaint.setColor(defaultColor); canvas.drawArc(bandRect, 125.0F, 295.0F, false, this.bandPaint);

        // The cast is unchecked; zones must hold only GaugeBand items or the loop throws
        // ClassCastException.
        for (GaugeBand zone : (List<GaugeBand>) this.zones)
        {
            this.bandPaint.setColor(zone.getColor());

            // Each band maps onto a 160-degree span starting at canvas angle 190. With maxSpeed
            // 60, a band from 30 to 45 starts at 270 and sweeps 40 degrees.
            float sweepStart = (float)(190.0D + 160.0D * (zone.getStart() / maxSpeed));
            float sweepLength = (float)(160.0D * ((zone.getEnd() - zone.getStart()) / this.maxSpeed));
            canvas.drawArc(bandRect, sweepStart, sweepLength, false, this.bandPaint);
        }

        this.drawLogo(canvas);
        drawStormIcon(canvas);
    }

    @TargetApi(11)
    public ValueAnimator animateSpeed(double value, long duration, long delay) {
        this.targetSpeed = minValue + value;

        if (value < 0.0D) {
            value = 0.0D;
        }
        if (value < 0.0D) {
            throw new IllegalArgumentException("Non-positive value specified as a speed.");
        }

        if (value > this.maxSpeed) {
            value = this.maxSpeed;
        }
        // The speed, realSpeed and trail animators each run for half the duration. The minValue
        // sweep runs for a tenth and starts after a quarter of delay. animateTo's 3000 ms and 200
        // ms give 1500, 1500, 300 and 50 ms.
        long halfDuration = duration / 2L;

        // SPEED ANIMATOR
        ValueAnimator speedAnimator = ValueAnimator
                .ofObject(new AnalogViewSpeedEvaluator(this), getSpeed(), value);

        speedAnimator.setDuration(halfDuration);
        speedAnimator.setStartDelay(0L);
        speedAnimator.addUpdateListener(new AnalogViewSpeedListener(this));

        duration = duration / 2L;

        // REAL SPEED ANIMATOR
        ValueAnimator realSpeedAnimator = ValueAnimator
                .ofObject(new AnalogViewRealSpeedEvaluator(this), this.realSpeed, this.targetSpeed);
        realSpeedAnimator.setDuration(duration);
        realSpeedAnimator.setStartDelay(0L);
        realSpeedAnimator.addUpdateListener(new AnalogViewRealSpeedListener(this));

        // MIN VALUE ANIMATOR
        ValueAnimator minValueAnimator = ValueAnimator
                .ofObject(new AnalogViewSweepEvaluator(this), this.realSpeed, (double) this.minValue);
        minValueAnimator.setDuration(duration / 5L);
        minValueAnimator.setStartDelay(delay / 4L);
        minValueAnimator.addUpdateListener(new AnalogViewSweepListener(this));

        // TARGET VALUE ANIMATOR
        ValueAnimator valueAnimator = ValueAnimator
                .ofObject(new AnalogViewTrailEvaluator(this), (double) this.minValue, this.targetSpeed);
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(0L);
        valueAnimator.addUpdateListener(new AnalogViewTrailListener(this));

        AnimatorSet animatorSet = new AnimatorSet();

        // When the reading climbs from below the scale into it, the readout first sweeps up to
        // minValue. The needle animation and the trail from minValue to the target then play
        // together. Otherwise the needle and the realSpeed animation play together.
        if (realSpeed < this.minValue && this.targetSpeed > this.minValue) {
            animatorSet.play(minValueAnimator).before(speedAnimator);
            animatorSet.play(speedAnimator).with(valueAnimator);
        } else {

            animatorSet.play(speedAnimator).with(realSpeedAnimator);
        }

        animatorSet.start();

        // The set is already started, so the returned animator is only a handle on the needle
        // animation.
        return speedAnimator;
    }

    @TargetApi(11)
    public ValueAnimator animateTo(double newSpeed, boolean animate) {

        long duration = 3000L;


        long delay = 200L;
        if (logoText.equalsIgnoreCase("hPa") || logoText.equalsIgnoreCase("mmHg")) {

            if (Math.abs(speed - newSpeed) > 2) {
                duration = 3000L;} else {duration = 1000L;}
        } else  {
            if (Math.abs(speed - newSpeed) > 0.1) {
                duration = 3000L;
            } else {
                duration = 1000L;
            }

        }
        return animateSpeed(newSpeed, duration, delay);
    }

    /**
     * Clears faceInvalid, which makes the next onDraw rebuild the cached face even though the zone
     * itself is drawn per frame.
     */
    public void setRange(double zoneStart, double zoneEnd, String indicator) {

        if(zoneEnd < 0.0D) zoneEnd = 0.0D;
        this.zoneStart = (zoneStart < 0.0D ? 0.0D : zoneStart);
        this.zoneEnd = zoneEnd;
        this.indicatorStyle = indicator;
        faceInvalid = false;
        invalidate();
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public LabelConverter getLabelConverter() {
        return labelConverter;
    }

    public int getLabelTextSize() {
        return labelTextSize;
    }

    public double getMajorTickStep() {
        return majorTickStep;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public int getMinorTicks() {

        return minorTicks;
    }

    public double getSpeed() {

        return this.speed;
    }

    @Override  public void onClick(View view) {}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        // Rebuilds the face bitmap when it is marked or the view's size has changed, and recycles
        // the old one. The zone, needle and value are drawn fresh on top every frame.
        if (this.faceInvalid != true || faceBitmap.getWidth() != getWidth() || faceBitmap.getHeight() != getHeight()) {
            // faceBitmap is null only before the first draw, while faceInvalid is still false. The
            // condition therefore short-circuits before reading its width.
            if (this.faceBitmap != null) {
                this.faceBitmap.recycle();
            }
            this.faceBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas faceCanvas = new Canvas(this.faceBitmap);
            drawFace(faceCanvas);
            canvas.drawBitmap(this.faceBitmap, 0.0F, 0.0F, this.bitmapPaint);

            faceInvalid = true;
        } else {

            canvas.drawBitmap(this.faceBitmap, 0.0F, 0.0F, this.bitmapPaint);
        }
        // The zone is drawn over the cached face, so the needle stays on top of it.
        if (indicatorStyle.equals("arc") == true) drawZoneArc(canvas);
        if ( indicatorStyle.equals("con" )  == true) drawZoneFill(canvas) ;

        drawNeedle(canvas);
        drawValue(canvas);

    }

    /**
     * Treats AT_MOST like EXACTLY. Known width and height give a square of the smaller one. Width
     * alone gives width x width/2, height alone gives 2*height x height, and neither gives 0x0.
     * For example, only width 400 measures 400x200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = -1;
        int height = -1;
        int measuredWidth = 0;
        int measuredHeight = 0;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED leaves the size at -1.
        if (widthMode == View.MeasureSpec.EXACTLY)
            width = widthSize;
        else if (widthMode == View.MeasureSpec.AT_MOST)
            width = widthSize;
        if (heightMode == View.MeasureSpec.EXACTLY)
            height = heightSize;
        else if (heightMode == View.MeasureSpec.AT_MOST)
            height = heightSize;
        if ((height < 0) || (width < 0)) {
            if (width >= 0) {
                measuredWidth = width;
                measuredHeight = width / 2;
            } else if (height >= 0) {
                measuredWidth = 2 * height;
                measuredHeight = height;
            }

        } else {
            measuredHeight = Math.min(height, width);
            measuredWidth = measuredHeight;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setDefaultColor(int color) {
        // bandPaint is not recolored here. drawFace applies defaultColor to it when the face is
        // rebuilt.
        this.defaultColor = color;
        tickLabelPaint.setColor(color);
        logoPaint.setColor(color);
        majorTickPaint.setColor(color);
        minorTickPaint.setColor(color);
        arcPaint.setColor(color);
        // The labels, logo and ticks live in the cached face.
        this.faceInvalid = false;
        invalidate();
    }

    public void setLabelConverter(LabelConverter converter) {
        this.labelConverter = converter;
        invalidate();
    }

    public void setLabelTextSize(int textSize) {
        this.labelTextSize = textSize;
        // The null check covers the call from initPaints, made before tickLabelPaint is created.
        if (this.tickLabelPaint != null) {
            this.tickLabelPaint.setTextSize(textSize);
            this.faceInvalid = false;
            invalidate();
        }
    }

    public void setLogoText(String text) {
        this.logoText = text;
        this.faceInvalid = false;
        invalidate();
    }

    public void setMajorTickStep(double step) {

        if (step <= 0.0D) {
            throw new IllegalArgumentException("Non-positive value specified as a major tick step.");
        }
        this.majorTickStep = step;
        // Ticks live in the cached face, so it is marked for rebuild.
        this.faceInvalid = false;
        invalidate();
    }

    public void setMaxSpeed(double max) {

        if (max <= 0.0D) {
            throw new IllegalArgumentException("Non-positive");
        }
        // Pulls the needle back inside the new range. minorTicks is kept as it is.
        if (this.speed > max) {
            this.speed = max;
        }
        this.maxSpeed = max;
        this.faceInvalid = false;
        invalidate();
    }

    public void setMinValue(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Non-positieve");
        }
        this.minValue = value;
        // No invalidate here, so the new labels appear on the next redraw requested elsewhere.
        this.faceInvalid = false;
    }

    public void setMinorTicks(int ticks) {

        // Zero makes minorStep equal majorStep and skips the minor loop, leaving no minor ticks.
        this.minorTicks = ticks;
        this.faceInvalid = false;
        invalidate();
    }

    public void setRealSpeed(double value) {
        if (value < 0.0D) {
            throw new IllegalArgumentException("Non-positive");
        }
        // No redraw is requested. The new value shows on the next frame.
        this.realSpeed = value;
    }

    public void setSpeed(double value) {
        if (value < 0.0D) {
            throw new IllegalArgumentException("Non-positive");
        }
        // Only the lower bound is checked. Values above maxSpeed would take the needle past 235
        // degrees.
        this.speed = value;
        invalidate();
    }

    public void setWIndex(int index) {

        // The icon is part of the cached face, so the face is marked for rebuild.
        this.weatherIndex = index;
        this.faceInvalid = false;
        invalidate();
    }

}
