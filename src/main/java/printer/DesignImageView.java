/*
 * Builds a horizontal-content row that inflates the recycler row layout into itself and reduces it
 * to the design image alone. The constructor runs the inflate step once. That step attaches the
 * row views, replaces the image's layout parameters with wrap-content ones, and hides the like,
 * like-count and add controls.
 */
package printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

public class DesignImageView extends LinearLayout {

    public DesignImageView(Context context) {
        super(context);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the inflated views children of this layout, so
        // the findViewById calls below can reach them.
        inflater.inflate(R.layout.recyclerview_contents, this, true);

        // These parameters replace whatever width, height and margins the inflated layout gave the
        // image, leaving it wrapped to its content with no start margin.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); //width, height

        params.setMarginStart(0);

        //Apply the margins
        findViewById(R.id.designImageZoom_iv).setLayoutParams(params);
        // Only the image stays visible; the like button, total-like group and add-image group are
        // removed from layout with GONE, not just made invisible.
        findViewById(R.id.img_box_heart_btn).setVisibility(GONE);
        findViewById(R.id.img_box_total_like_group).setVisibility(GONE);
        findViewById(R.id.add_img_btn_group).setVisibility(GONE);
    }
}
