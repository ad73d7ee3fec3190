package v4.app.sketchon.b2b;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text shown collapsed to three lines with an ellipsis; a tap shows all of it.
 */
public class ReadMoreTextView extends TextView {
    private static final int COLLAPSED_LINES = 3;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(v -> setMaxLines(Integer.MAX_VALUE));
    }
}
