/*
 * Forwards a click to Account_Main.openSizeSetting, passing the seven views captured at
 * construction followed by the clicked view. The fields are final and set only in the constructor,
 * so each listener stays bound to one fixed set of views.
 */
package account.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.DesignInfo;

import v4.app.sketchon.b2b.menu_account.Account_Main;

public final class MenuClickListener implements View.OnClickListener {
    public final RelativeLayout rootLayout;
    public final LinearLayout panelLayout;
    public final TextView titleView;
    public final DesignInfo infoView;
    public final ImageView iconView;
    public final TextView labelView;
    public final TextView valueView;

    public MenuClickListener(RelativeLayout rootLayout, LinearLayout panelLayout, TextView titleView,
                      DesignInfo infoView, ImageView iconView, TextView labelView, TextView valueView) {
        this.rootLayout = rootLayout;
        this.panelLayout = panelLayout;
        this.titleView = titleView;
        this.infoView = infoView;
        this.iconView = iconView;
        this.labelView = labelView;
        this.valueView = valueView;
    }

    /**
     * The clicked view goes last, so the static handler gets the captured views in constructor
     * order and can tell which view fired.
     */
    @Override public final void onClick(View v) {
        Account_Main.openSizeSetting(rootLayout, panelLayout, titleView, infoView, iconView, labelView, valueView, v);
    }
}
