/*
 * Builds a scrollable "what's new" page in code: a vertical LinearLayout is the ScrollView's only
 * child, and the add methods put titles, paragraphs, remote images with optional captions, and
 * dividers into it in call order. Each add call names its section. When that differs from the
 * current section counter, a divider goes in first and the counter moves up by one. Section 1 gets
 * a large bold title, sans-serif text and edge-to-edge images; later sections get smaller titles
 * and inset images.
 */
package v4.app.sketchon.b2b.menu_foryou;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class Whats_New_ScrollView extends ScrollView {

    private LinearLayout listLayout;

    /**
     * Current section, starting at 1. It grows by only one per change, so addTitle("A", 1) then
     * addText("B", 3) adds one divider and leaves section at 2; a further call with 3 adds a
     * second divider.
     */
    private int section = 1;
    /**
     * Slot for the next add-method view. Rows are inserted here and the index advanced, so they
     * keep call order and stay ahead of any children appended through addView(View, LayoutParams).
     */
    private int insertIndex = 0;

    private int dpToPx(int dp){
        return Math.round(dp*(getResources().getDisplayMetrics().density));
    }

    private float spToPx(int sp){
        // Converts sp to pixels, then divides by the font-scaled density; setTextSize treats the
        // result as sp. At density 3.0 and font scale 1.0, 16 gives 48 / 3.0 = 16.0; at
        // scaledDensity 3.9 it gives about 12.3, which still renders near 48 px.
        return dpToPx(sp) / getContext().getResources().getDisplayMetrics().scaledDensity;
    }

    private void loadImage(ImageView view, String path){
        // Skipping the memory cache makes each load come from Glide's disk cache or the network;
        // the disk cache keeps both source and resized data.
        Glide.with(getContext()).load(path)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(view);
    }

    private void initLayout(){
        listLayout = new LinearLayout(this.getContext());

        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );

        listLayout.setLayoutParams(rlp);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(Color.alpha(0));

        // Calls ScrollView's own addView, not the override below, so listLayout becomes the single
        // direct child.
        super.addView(listLayout);
    }

    @Override
    public void addView(View v, ViewGroup.LayoutParams lp) {
        listLayout.addView(v, lp);
    }

    @Override
    public LinearLayout getRootView(){
        return listLayout;
    }

    public Whats_New_ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public void addTitle(String str, int secIndex){

        if(section != secIndex){
            addDivider();
            section++;
        }

        TextView titleTv = new TextView(getContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        rlp.topMargin = dpToPx(24);
        rlp.leftMargin = dpToPx(16);

        titleTv.setLayoutParams(rlp);
        titleTv.setTextSize(spToPx(16));

        titleTv.setText(str);
        titleTv.setTextColor(Color.parseColor("#FFFFFF"));

        titleTv.setFontFeatureSettings("apple_sd_gothic_neo_medium");
        titleTv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        if(section == 1){
            titleTv.setTextSize(spToPx(32));
            titleTv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }

        listLayout.addView(titleTv, insertIndex);
        insertIndex++;
    }

    public void addText(String str, int secIndex){

        if(section != secIndex){
            addDivider();
            section++;
        }

        TextView textTv = new TextView(getContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        rlp.topMargin = dpToPx(14);
        rlp.leftMargin = dpToPx(16);
        rlp.rightMargin = dpToPx(16);

        textTv.setLayoutParams(rlp);
        textTv.setText(str);
        textTv.setTextSize(spToPx(12));
        textTv.setTextColor(Color.parseColor("#8e8e93"));

        if(section != 1){
            textTv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }else{
            textTv.setTypeface(Typeface.SANS_SERIF);
        }

        listLayout.addView(textTv, insertIndex);
        insertIndex++;
    }

    public void addImage(String url, String caption, int secIndex){

        if(section != secIndex){
            addDivider();
            section++;
        }

        ImageView imgView = new ImageView(getContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // Section 1 images span the full width with no margins; later ones are inset by 16 dp on
        // top and sides.
        if(section != 1){
            rlp.topMargin = dpToPx(16);
            rlp.leftMargin = dpToPx(16);
            rlp.rightMargin = dpToPx(16);
        }

        imgView.setLayoutParams(rlp);
        imgView.setAdjustViewBounds(true);

        // Added before Glide starts loading, so the row keeps its place; adjustViewBounds lets the
        // wrap_content height follow the picture's aspect ratio.
        listLayout.addView(imgView, insertIndex);
        insertIndex++;

        loadImage(imgView, url);

        // A null caption adds no row; an empty string still adds an empty tinted strip.
        if(caption != null){
            TextView captionTv = new TextView(getContext());
            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            rlp2.leftMargin = dpToPx(16);
            rlp2.rightMargin = dpToPx(16);

            captionTv.setLayoutParams(rlp2);
            captionTv.setText(caption);
            captionTv.setFontFeatureSettings("apple_sd_gothic_neo");
            captionTv.setGravity(Gravity.CENTER);
            captionTv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            captionTv.setTextColor(Color.parseColor("#8E8E93"));
            captionTv.setBackgroundColor(Color.parseColor("#158E8E93"));
            captionTv.setTextSize(spToPx(12));
            captionTv.setPadding(0, dpToPx(2), 0, dpToPx(2));

            listLayout.addView(captionTv, insertIndex);
            insertIndex++;
        }
    }

    /**
     * Also used by the add methods on a section change; the hairline goes in at insertIndex, right
     * after the last added row.
     */
    public void addDivider(){
        ImageView divider = new ImageView(getContext());
        // Half a dp in whole pixels, truncated by integer division, but never less than 1 px. At
        // density 3.0 this is 3 / 2 = 1 px.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(1)/2));

        flp.topMargin = dpToPx(24);
        flp.leftMargin = dpToPx(16);
        flp.rightMargin = dpToPx(16);

        divider.setLayoutParams(flp);
        divider.setBackgroundColor(Color.parseColor("#8e8e93"));

        listLayout.addView(divider, insertIndex);
        insertIndex++;
    }
}
