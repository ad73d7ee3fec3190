/*
 * Provides a hidden, rounded-edge popup that fills its parent minus a 24dp margin. It contains a
 * full-size image rotated a quarter turn and a small close button in the top-right corner.
 * showImage loads a URL through Glide and makes the popup visible, and hide() makes it gone again.
 * The close button does nothing until a listener is supplied through setCloseOnClickListener. For
 * printer code PKCL, the loaded image is shown in grayscale.
 */
package printer;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

public class ImagePopupView extends RelativeLayout  {

    private ImageView image;
    private Button closeButton;

    public ImagePopupView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // The popup stays out of layout until showImage is called.
        setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(toPixels(24), toPixels(24), toPixels(24), toPixels(24));
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.edge_round));

        image = new ImageView(getContext());
        closeButton = new Button(getContext());

        // These are RelativeLayout parameters, so the 24dp margins only take effect inside a
        // RelativeLayout parent.
        setLayoutParams(params);

        LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        childParams.topMargin = toPixels(8);
        childParams.bottomMargin = toPixels(8);
        childParams.leftMargin = toPixels(8);
        childParams.rightMargin = toPixels(8);
        // Rotates the image by 90 degrees around its center. Rotation is applied after layout, so
        // the view's bounds do not change.
        image.setRotation((float) 90);
        image.setLayoutParams(childParams);


        // Reuses the params variable for a new 24dp square anchored top-right, inset 8dp from both
        // edges.
        params = new LayoutParams(toPixels(24), toPixels(24));
        params.alignWithParent = true;
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.topMargin = toPixels(8);
        params.rightMargin = toPixels(8);
        closeButton.setLayoutParams(params);
        closeButton.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.x_black_circle));

        addView(image);
        addView(closeButton);
    }

    /**
     * Converts dp to pixels by multiplying by the density and rounding. For example, 24 dp at
     * density 3.0 gives 72 px.
     */
    public int toPixels(int dipValue) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipValue * density);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Starts the image load first and shows the popup right away. The picture arrives
     * asynchronously.
     */
    public void showImage(String imageUrl) {
        setImage(imageUrl);
        setVisibility(VISIBLE);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setImage(String imageUrl) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(imageUrl).thumbnail(0.02f);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(image);

        // MainMenu.printerCode must be non-null here. Saturation 0 turns the image grayscale, and
        // no branch removes the filter, so it stays on this view for later images too.
        if(MainMenu.printerCode.equals("PKCL")) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            image.setColorFilter(filter);
        }
    }
}
