/*
 * Inflates the count-device row into itself when built. Attaching to root makes this LinearLayout
 * the row's parent, so callers add the view directly.
 */
package printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

/**
 * One device's print count row (row_count_device).
 */
public class CountDeviceListItem extends LinearLayout {

    public CountDeviceListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_count_device, this, true);
    }
}
