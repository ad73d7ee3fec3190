package ui;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

/**
 * Paints a TextView's text with a left-to-right gradient over the width of its current text.
 */
public class TextGradientHelper {
    public static void applyGradient(TextView tv, int startColor, int endColor) {
        float width = tv.getPaint().measureText(tv.getText().toString());
        tv.getPaint().setShader(new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP));
        tv.invalidate();
    }
}
