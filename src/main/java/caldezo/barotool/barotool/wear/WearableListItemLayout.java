/*
 * A list row for WearableListView that restyles itself by whether it sits at the center. A centred
 * row shows its name at full opacity and fills its circle blue, while other rows fade the name to
 * 0.8 alpha and turn the circle grey. The child views are looked up once inflation finishes, so
 * the position callbacks depend on the inflated layout providing both views.
 */
package caldezo.barotool.barotool.wear;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import caldezo.barotool.barotool.R;

public class WearableListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    /**
     * Name opacity for rows away from the center.
     */
    private final float inactiveAlpha = 0.8f;
    private final int greyColor;
    private final int blueColor;
    private TextView nameView;
    private ImageView circleView;

    public WearableListItemLayout(Context context) {
        this(context, null);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both colours are resolved once at construction and reused on every position change.
        greyColor = getResources().getColor(R.color.grey);
        blueColor = getResources().getColor(R.color.blue);
    }

    @Override
    public void onCenterPosition(boolean selected) {
        // The circle's drawable is cast to GradientDrawable, so the layout's circle image must use
        // one.
        nameView.setAlpha(1f);
        ((GradientDrawable) circleView.getDrawable()).setColor(blueColor);
    }

    @Override
    public void onNonCenterPosition(boolean flag) {
        ((GradientDrawable) circleView.getDrawable()).setColor(greyColor);
        nameView.setAlpha(inactiveAlpha);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need child views with ids circle and name. Until they run, both fields are
        // null.
        circleView = (ImageView) findViewById(R.id.circle);
        nameView = (TextView) findViewById(R.id.name);
    }
}
