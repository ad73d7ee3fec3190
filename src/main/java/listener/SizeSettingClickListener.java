/*
 * Keeps the views captured by the adapter-package base class and replaces only the click handling.
 * Each click passes those views and the clicked view to BloomWork's static bindSizeSettings, so
 * the size controls follow BloomWork's rules.
 */
package listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.DesignInfo;

import v4.app.sketchon.b2b.menu_foryou.BloomWork;

/**
 * The same captured size views for one BloomWork design row; a click opens BloomWork's size controls.
 */
public final class SizeSettingClickListener extends adapter.SizeSettingClickListener {
    public SizeSettingClickListener(RelativeLayout bottomButtonGroup, LinearLayout sizeSettingLayout, TextView largeText,
                                    DesignInfo item, ImageView movingBar, TextView smallText, TextView mediumText) {
        // The base constructor stores the views in fields that onClick reads later.
        super(bottomButtonGroup, sizeSettingLayout, largeText, item, movingBar, smallText, mediumText);
    }

    @Override public void onClick(View v) {
        BloomWork.bindSizeSettings(bottomButtonGroup, sizeSettingLayout, largeText, item, movingBar, smallText, mediumText, v);
    }
}
