/*
 * An EditText that also accepts its text colour as a colour string.
 */
package v4.app.sketchon.b2b.menu_create.tool.Text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The movable text box Create places over its canvas.
 */
public class RotatableAutofitEditText extends EditText {
    public RotatableAutofitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setTextColor(String color) {
        setTextColor(Color.parseColor(color));
    }
}
