package printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

/**
 * A design row (recyclerview_contents) with all its controls, for the account, search and for-you lists.
 */
public class DesignItemView extends LinearLayout {

    public DesignItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.recyclerview_contents, this, true);
    }
}
