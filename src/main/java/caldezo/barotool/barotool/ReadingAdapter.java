/*
 * Backs the readings ListView with the list it is given, which it shares with the activity, so
 * removals made there show after notifyDataSetChanged. Rows are inflated once and then reused
 * through a ViewHolder stored in each row's tag.
 */
package caldezo.barotool.barotool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ReadingAdapter extends BaseAdapter{

    Context context;
    ArrayList readings;

    LayoutInflater inflater;

    private int lastPosition = -1;

    ReadingAdapter(Context ctx, ArrayList objects) {
        context = ctx;
        readings = objects;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    Reading getReading(int position){
        return (Reading) getItem(position);
    }

    @Override
    public int getCount() {
        return readings.size();
    }

    @Override
    public Object getItem(int position) {
        return readings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier item is removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            holder = new ViewHolder();
            holder.pressureView = (TextView) convertView.findViewById(R.id.textView);
            holder.timeView = (TextView) convertView.findViewById(R.id.textView2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Reading r;
        r = getReading(position);

        // pressureView (R.id.textView) receives the formatted time, and timeView (R.id.textView2)
        // receives the value.
        holder.pressureView.setText(DataUtils.formatTime(r.time));
        holder.timeView.setText(r.value);

        lastPosition = position;

        return convertView;
    }
}
