package printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

/**
 * A liked-design tile of the Like_Pick screen (row_like_item).
 */
public class LikeItemView extends LinearLayout {

    public LikeItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_like_item, this, true);
    }
}
