/*
 * Adapter for a plain list where every row is a TextView showing one font name in that font. Names
 * come only through add; getView turns each name into a font resource name and falls back to the
 * default typeface when none exists.
 */
package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Font names for Create's font list, each row drawn in its own font (res/font, e.g.
 * "NotoSerif-Bold" is R.font.notoserif_bold).
 */
public class FontAdapter extends BaseAdapter {
    private final ArrayList<String> fonts = new ArrayList<>();

    /**
     * Appends and notifies, so an attached list redraws at once; duplicates are kept and each gets
     * its own row.
     */
    public void add(String fontName) {
        fonts.add(fontName);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Reuses a recycled row when there is one; the cast holds because this method only ever
        // returns TextViews.
        TextView row = convertView != null ? (TextView) convertView : new TextView(context);
        String name = fonts.get(position);
        row.setText(name);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 12 dp turned into pixels: at density 2.0 this is round(24.0) = 24 px on each side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // "NotoSerif-Bold" becomes "notoserif_bold"; Locale.ROOT keeps the lowercasing the same in
        // any device language, and getIdentifier gives 0 when no such font resource exists.
        int fontId = context.getResources().getIdentifier(name.toLowerCase(Locale.ROOT).replace('-', '_'), "font", context.getPackageName());
        // A null typeface puts back the default, which matters on a recycled row that last showed
        // another font.
        row.setTypeface(fontId != 0 ? context.getResources().getFont(fontId) : null);
        return row;
    }
}
