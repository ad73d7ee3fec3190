/*
 * Feeds a list of DeviceItem rows to an Android list view, one row per item, each showing the
 * device name in a device_text view. The item layout is chosen by the caller through layoutId.
 */
package printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import v4.app.sketchon.b2b.R;

public class DeviceListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Keeps the caller's list reference as given. Changes the caller makes to it show up on the
     * next count or view request.
     */
    private final ArrayList<DeviceItem> items;
    private final int layoutId;

    public DeviceListAdapter(Context context, int layoutId, ArrayList<DeviceItem> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public DeviceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered and inflates a new one only when there is
        // none. The name text is set on every call either way.
        if (convertView == null) convertView = inflater.inflate(layoutId, parent, false);
        DeviceItem item = items.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.device_text);
        textView.setText(item.getName());
        return convertView;
    }
}
