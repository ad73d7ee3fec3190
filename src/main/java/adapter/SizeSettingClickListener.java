/*
 * Click listener for one Search_Main design row. It holds that row's bottom button group,
 * size-setting layout, small, medium and large labels, moving bar and DesignInfo, and on click
 * passes them to the static Search_Main.showSizeControls. The fields are set once in the
 * constructor, so each row needs its own instance.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.DesignInfo;

import v4.app.sketchon.b2b.menu_search.Search_Main;

/**
 * Captures one Search_Main design row's size views so a click opens its size controls.
 */
public class SizeSettingClickListener implements View.OnClickListener {
    public final RelativeLayout bottomButtonGroup;
    public final LinearLayout sizeSettingLayout;
    public final TextView largeText;
    public final DesignInfo item;
    public final ImageView movingBar;
    public final TextView smallText;
    public final TextView mediumText;

    /**
     * Parameters are stored in the same order that onClick passes them on, so the constructor and
     * the call match one to one.
     */
    public SizeSettingClickListener(RelativeLayout bottomButtonGroup, LinearLayout sizeSettingLayout, TextView largeText,
                                    DesignInfo item, ImageView movingBar, TextView smallText, TextView mediumText) {
        this.bottomButtonGroup = bottomButtonGroup;
        this.sizeSettingLayout = sizeSettingLayout;
        this.largeText = largeText;
        this.item = item;
        this.movingBar = movingBar;
        this.smallText = smallText;
        this.mediumText = mediumText;
    }

    @Override public void onClick(View v) {
        // showSizeControls does not use its last argument.
        Search_Main.showSizeControls(bottomButtonGroup, sizeSettingLayout, largeText, item, movingBar, smallText, mediumText, null);
    }
}
