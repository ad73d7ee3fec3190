/*
 * Inflates row_notice_list into this LinearLayout when constructed, so that layout's views become
 * its children.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

/**
 * One notice title and date row (row_notice_list).
 */
public class NoticeListItemView extends LinearLayout {

    public NoticeListItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_notice_list, this, true);
    }
}
