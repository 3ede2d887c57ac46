// Stand-in for the time-chart library's chart view (shrunk name b.a.b_2): draws each series as a
// line in the renderer's ranges, pans x by dragging and zooms x by pinching.
package b.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class b_2 extends View
{
    private final b.a.b.d dataset;
    private final b.a.c.d renderer;
    private final SimpleDateFormat format;
    private final List<b.a.d.d> panListeners = new ArrayList<>();
    private final List<b.a.d.g> zoomListeners = new ArrayList<>();
    private final ScaleGestureDetector scaler;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private float left, top, right, bottom;     // plot area, set by onSizeChanged
    private float lastX = Float.NaN;            // NaN: no one-finger drag under way
    private boolean panned;

    b_2(Context context, b.a.b.d dataset, b.a.c.d renderer, String pattern)
    {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        format = new SimpleDateFormat(pattern, Locale.getDefault());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                zoom(detector.getScaleFactor(), detector.getFocusX());
                return true;
            }
        });
    }

    // Adds a pan listener.
    public void a(b.a.d.d listener)
    {
        panListeners.add(listener);
    }

    // Adds a zoom listener; the two flags (zoom buttons, pinch) change nothing here.
    public void a(b.a.d.g listener, boolean buttons, boolean pinch)
    {
        zoomListeners.add(listener);
    }

    // Redraws.
    public void d()
    {
        invalidate();
    }

    // Runs when no OnTouchListener is set or it returns false for the event.
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaler.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaler.isInProgress())
                {
                    if (!Float.isNaN(lastX))
                        pan(lastX - event.getX());
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = Float.NaN;
                if (panned)
                {
                    panned = false;
                    for (b.a.d.d listener : new ArrayList<>(panListeners))
                        listener.a();
                    invalidate();
                }
                break;
        }
        return true;
    }

    // Moves the x range by dx pixels, within the pan limits.
    private void pan(float dx)
    {
        double min = renderer.N(), max = renderer.O();
        // Only the x range moves here; panY and the y entries of panLimits are never read, whereas
        // the library's chart also pans the y range when y panning is enabled.
        if (!renderer.panX || right <= left)
            return;
        double shift = dx / (right - left) * (max - min);
        double[] limits = renderer.panLimits;
        if (limits != null)
            shift = Math.max(limits[0] - min, Math.min(limits[1] - max, shift));
        if (shift == 0)
            return;
        renderer.a(min + shift);
        renderer.b(max + shift);
        panned = true;
        invalidate();
    }

    // Scales the x range about the focus, not below the narrowest span and within the pan limits.
    private void zoom(float factor, float focusX)
    {
        double min = renderer.N(), max = renderer.O();
        // zoomY is never read, so a pinch here leaves the y range as it is; the library's chart
        // also zooms y when that is enabled.
        if (!renderer.zoomX || right <= left || factor <= 0 || max <= min)
            return;
        double span = Math.max((max - min) / factor, Math.min(renderer.minSpanX, max - min));
        double share = Math.max(0, Math.min(1, (focusX - left) / (right - left)));
        double newMin = min + share * (max - min) - share * span;
        double[] limits = renderer.panLimits;
        if (limits != null && limits[1] > limits[0])
        {
            span = Math.min(span, limits[1] - limits[0]);
            newMin = Math.max(limits[0], Math.min(limits[1] - span, newMin));
        }
        renderer.a(newMin);
        renderer.b(newMin + span);
        b.a.d.f event = new b.a.d.f();
        for (b.a.d.g listener : new ArrayList<>(zoomListeners))
            listener.a(event);
        invalidate();
    }

    private static double span(double lo, double hi)
    {
        double s = hi - lo;
        return s > 0 && !Double.isInfinite(s) ? s : 1;
    }

    // The plot area: room for the value labels on the left and the time labels below.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        paint.setTextSize(textSize);
        left = paint.measureText("0000.00") + textSize;
        top = textSize;
        right = w - textSize;
        bottom = h - textSize * 3;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setTextSize(textSize);
        double minX = renderer.N(), spanX = span(minX, renderer.O());
        double minY = renderer.minY, spanY = span(minY, renderer.maxY);

        // Axes and labels: four times below, five values on the left.
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k < 4; k++)
        {
            float x = left + (right - left) * (k + 0.5f) / 4;
            canvas.drawLine(x, bottom, x, bottom + textSize / 3, paint);
            String[] lines = format.format(new Date((long) (minX + spanX * (k + 0.5) / 4))).split("\n");
            for (int i = 0; i < lines.length; i++)
                canvas.drawText(lines[i], x, bottom + textSize * (i + 1.3f), paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int k = 0; k <= 4; k++)
        {
            float y = bottom - (bottom - top) * k / 4;
            String label = String.format(Locale.US, spanY < 2 ? "%.2f" : "%.1f", minY + spanY * k / 4);
            canvas.drawText(label, left - textSize / 3, y + textSize / 3, paint);
        }

        // Series: a filled area for each fill (above the line), then the line.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < dataset.series.size(); s++)
        {
            b.a.b.c series = dataset.series.get(s);
            b.a.c.f style = s < renderer.styles.size() ? renderer.styles.get(s) : new b.a.c.f();
            int count = series.g();
            if (count == 0)
                continue;
            Path line = new Path();
            float firstX = 0, x = 0;
            for (int i = 0; i < count; i++)
            {
                x = (float) (left + (series.b(i) - minX) / spanX * (right - left));
                float y = (float) (bottom - (series.c(i) - minY) / spanY * (bottom - top));
                if (i == 0)
                {
                    line.moveTo(x, y);
                    firstX = x;
                } else
                    line.lineTo(x, y);
            }
            for (b.a.c.g fill : style.fills)
            {
                Path area = new Path(line);
                area.lineTo(x, top);
                area.lineTo(firstX, top);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.colour);
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.lineWidth);
            paint.setColor(style.colour);
            canvas.drawPath(line, paint);
        }
        canvas.restore();
    }
}
