package printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

/**
 * A design row of the Noun screen (row_list_item).
 */
public class ListItemView extends LinearLayout {

    public ListItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_list_item, this, true);
    }
}
