package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

/**
 * One signed-in device row with its sign-out button (row_device_item).
 */
public class DeviceItemView extends LinearLayout {

    public DeviceItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_device_item, this, true);
    }
}
