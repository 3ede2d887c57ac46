/*
 * Draws the upper half of a gauge rim: a grey arc, a small glowing half-disc at its centre, and
 * one coloured arc for each zone in the zones list. Both constructors run initPaints, which sets
 * up blurred fill and stroke paints before any drawing happens. onMeasure keeps the view twice as
 * wide as tall when only one side is fixed, and computeArcBounds fits concentric squares to that
 * space so that only their top halves fall inside it. The label, tick and default-color properties
 * are stored with getters and setters, but drawing only reads the default color.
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
import java.util.List;

import caldezo.barotool.barotool.Styleable;

public class RimViewHorizontal extends View implements View.OnClickListener {

    private static final String TAG = RimViewHorizontal.class.getSimpleName();
    public double maxValue = 60;
    public int minorTickCount = 5;
    private Paint fillPaint;
    private Paint strokePaint;
    private int strokeWidth;
    /**
     * Zone angles divide by range, which takes maxValue's value (60) when the object is built.
     */
    private double range = maxValue;
    private int defaultColor = Color.rgb(180, 180, 180);
    private LabelConverter labelConverter;
    private double majorTickStep = 10;
    private int labelTextSize;
    public int minValue = 0;
    /**
     * drawGauge casts every element to ZoneBand, so anything else in this list throws
     * ClassCastException while drawing.
     */
    private List zones = new ArrayList();
    private float density;

    public RimViewHorizontal(Context context) {
        super(context);
        initPaints();
        this.setClickable(true);
        // Density converts dp to pixels; the label size becomes 12 dp.
        density = getResources().getDisplayMetrics().density;
        setLabelTextSize(Math.round(12 * density));
    }



    public RimViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;

        // The styled attributes are recycled at once without reading any value, so XML attributes
        // do not change the view.
        context.getTheme().obtainStyledAttributes(attrs, Styleable.AnalogView, 0, 0).recycle();
        initPaints();

    }

    /**
     * Builds a square whose side is ratio times the smaller of the width and twice the height. It
     * is centred horizontally and centred vertically in a box twice the height, so its top half
     * fills the view. For width 400 and height 150 at ratio 1: the side is 300, the x offset is 50
     * and the y offset is 0.
     */
    private RectF computeArcBounds(Canvas canvas, float ratio) {
        int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
        RectF result;
        if (height * 2 >= width) {
            result = new RectF(0, 0, width * ratio, width * ratio);
        } else {
            result = new RectF(0, 0, height * 2 * ratio, height * 2 * ratio);
        }
        result.offset((width - result.width()) / 2f + getPaddingLeft(), (height * 2 - result.height()) / 2f + getPaddingTop());

        return result;
    }

    private void initPaints() {
        // Blur mask filters need a software layer on hardware-accelerated canvases; edit mode
        // skips this for the layout preview.
        if (Build.VERSION.SDK_INT >= 11) {
            if (!this.isInEditMode()) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        density = getResources().getDisplayMetrics().density;
        setLabelTextSize(Math.round(12 * density));
        strokeWidth = Math.round(3 * density);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(125, 46, 154, 254));

        // The OUTER blur draws only a glow outside each shape, 10 dp wide.
        BlurMaskFilter filter = new BlurMaskFilter(10 * density, BlurMaskFilter.Blur.OUTER);
        fillPaint.setMaskFilter( filter );

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(defaultColor);

        BlurMaskFilter filter2 = new BlurMaskFilter(10 * density, BlurMaskFilter.Blur.OUTER);
        strokePaint.setMaskFilter( filter2 );
    }

    @Override
    public void onClick(View view) {
    }

    private void drawGauge(Canvas canvas) {
        RectF r = computeArcBounds(canvas, 1f);
        RectF r1 = computeArcBounds(canvas, 0.98f);
        RectF r2 = computeArcBounds(canvas, 0.1f);
        strokePaint.setColor(defaultColor);
        // Rim arc from 185 to 355 degrees, leaving a 5-degree gap above each end of the horizontal
        // diameter.
        canvas.drawArc(r1, 180 + 5, 170, false, strokePaint);
        // Ratio 0.1 gives a small filled half-disc at the centre, drawn with the glowing blue
        // fill.
        canvas.drawArc(r2, 180, 180, true, fillPaint);

        for(Object z: zones) {
            ZoneBand zb = (ZoneBand)z;
            strokePaint.setColor(zb.getColor());
            // Maps zone values 0 to range onto the angles 190 to 350, inside the rim arc. With
            // range 60, a zone from 15 to 30 starts at 230 degrees and sweeps 40.
            float start = (float)(190 + zb.getStart() / range * 160);
            float sweep = (float)(((zb.getEnd() - zb.getStart()) / range )* 160);
            canvas.drawArc(r1, start, sweep, false, strokePaint);

        }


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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        drawGauge(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth, chosenHeight;
        density = getResources().getDisplayMetrics().density;

        if (widthMode == View.MeasureSpec.EXACTLY || widthMode == View.MeasureSpec.AT_MOST) {
            chosenWidth = widthSize;
        } else {
            // -1 marks a side the parent leaves unspecified.
            chosenWidth = -1;
        }

        if (heightMode == View.MeasureSpec.EXACTLY || heightMode == View.MeasureSpec.AT_MOST) {
            chosenHeight = heightSize;
        } else {
            chosenHeight = -1;
        }

        if (chosenWidth >= 0  && chosenHeight >= 0) {
            // The width becomes the larger side, and because that is at least the height, the
            // height stays as given. For example, 300 wide by 500 tall measures 500 by 500.
            chosenWidth = Math.max(chosenHeight, chosenWidth);
            chosenHeight = Math.min(chosenHeight, chosenWidth);
        } else if (chosenWidth < 0 && chosenHeight < 0) {
            // With no size from the parent, the view measures 0 by 0.
            chosenWidth = 0;
            chosenHeight = 0;
        } else if (chosenHeight < 0) {
            // One side known: the half rim is twice as wide as it is tall.
            chosenHeight = chosenWidth / 2;
        } else {
            // Height only known: the width is set to twice the height.
            chosenWidth = chosenHeight * 2;
        }


        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        this.invalidate();
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        this.invalidate();
    }

    public void setLabelTextSize(int labelTextSize) {
        this.labelTextSize = labelTextSize;
    }


    public void setMajorTickStep(double majorTickStep) {
        // Zero or negative steps are rejected before the stored value changes.
        if (majorTickStep <= 0) {
            throw new IllegalArgumentException("Non-positive value specified as a major tick step.");
        }
        this.majorTickStep = majorTickStep;
        this.invalidate();
    }


}
