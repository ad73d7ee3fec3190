/*
 * Paints the saturation/brightness square for one hue by multiplying a vertical white-to-black
 * gradient with a horizontal white-to-hue gradient.
 */
package v4.app.sketchon.b2b.menu_create.tool.Color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/brightness square of the colour picker for one hue: saturation grows to the
 * right, brightness falls downwards.
 */
public class AmbilWarnaSquare extends View {
    private final Paint paint = new Paint();
    /**
     * Saturation and value stay 1, so HSVToColor gives the pure hue; only index 0, the hue in
     * degrees, ever changes.
     */
    private final float[] hsv = {0f, 1f, 1f};

    public AmbilWarnaSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHue(float hue) {
        hsv[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the gradients follow the current size and hue; the top-right
        // corner is white times hue, the hue itself, and the whole bottom row is black.
        Shader brightness = new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
