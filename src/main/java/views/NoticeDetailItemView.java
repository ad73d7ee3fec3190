/*
 * Inflates row_notice_detail into this LinearLayout when constructed, so that layout's views
 * become its children.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import v4.app.sketchon.b2b.R;

/**
 * The two message paragraphs of a notice (row_notice_detail).
 */
public class NoticeDetailItemView extends LinearLayout {

    public NoticeDetailItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.row_notice_detail, this, true);
    }
}
