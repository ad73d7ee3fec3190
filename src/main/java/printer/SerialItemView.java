package printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

/**
 * One device serial line of the Master screen (row_serial_item).
 */
public class SerialItemView extends LinearLayout {

    public SerialItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_serial_item, this, true);
    }
}
