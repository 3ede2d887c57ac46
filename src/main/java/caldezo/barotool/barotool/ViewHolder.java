/*
 * Holds a list row's two text views in the row's tag, so ReadingAdapter looks them up only once.
 */
package caldezo.barotool.barotool;

import android.widget.TextView;

class ViewHolder {
    public TextView pressureView;
    public TextView timeView;
}
