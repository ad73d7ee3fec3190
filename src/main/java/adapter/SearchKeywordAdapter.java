/*
 * Shows search suggestions in a RecyclerView, with every row built in code instead of from a
 * layout. getItemCount and getItemViewType both follow the public isLoading flag: while it is true
 * the list is one spinner row, otherwise one thumbnail-and-text row per SearchItem. The caller
 * owns the items list and must call one of the adapter's notify methods after changing it or
 * isLoading. Tapping a row passes that item's keyword and type to the listener.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import model.SearchItem;

/**
 * Search suggestions: one row per SearchItem (thumbnail and keyword), or a single loading row
 * while isLoading. A tap hands the keyword and its type to the listener.
 */
public class SearchKeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * Read on every count and type query; flipping it without a notify call leaves the
     * RecyclerView with a stale item count.
     */
    public boolean isLoading;

    private final ArrayList<SearchItem> items;
    private final Context context;
    private final OnSearchSuggestionListener listener;

    public SearchKeywordAdapter(ArrayList<SearchItem> items, Context context, OnSearchSuggestionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on the flag, not on position, so at any moment every row is of the same
        // kind.
        return isLoading ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return isLoading ? 1 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = dp(12);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is half the horizontal: 12 dp at the sides, 6 dp at top and bottom.
        row.setPadding(padding, padding / 2, padding, padding / 2);
        if (viewType == TYPE_LOADING) {
            row.setGravity(Gravity.CENTER);
            row.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(32), dp(32)));
            // The spinner row has no fields to bind, so a bare anonymous holder is enough;
            // onBindViewHolder knows it by its not being a KeywordHolder.
            return new RecyclerView.ViewHolder(row) { };
        }
        KeywordHolder holder = new KeywordHolder(row);
        row.addView(holder.thumbnail, new LinearLayout.LayoutParams(dp(40), dp(40)));
        // Width 0 with weight 1 gives the text all the width left after the 40 dp thumbnail and
        // the margin.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = padding;
        row.addView(holder.keyword, textParams);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data, and items may be empty while loading, so nothing is read.
        if (!(holder instanceof KeywordHolder)) {
            return;
        }
        SearchItem item = items.get(position);
        KeywordHolder row = (KeywordHolder) holder;
        row.keyword.setText(item.keyword);
        // Glide loads into the reused ImageView and replaces any earlier load still aimed at it.
        Glide.with(context).load(item.thumbnail).into(row.thumbnail);
        // Set again on every bind, so a recycled row reports the item it shows now, captured at
        // bind time.
        row.itemView.setOnClickListener(v -> listener.onSuggestionSelected(item.keyword, item.type));
    }

    private int dp(int value) {
        // dp to whole pixels: dp(40) at density 1.5 gives 60.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    static class KeywordHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView keyword;

        KeywordHolder(LinearLayout row) {
            super(row);
            thumbnail = new ImageView(row.getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            keyword = new TextView(row.getContext());
            // The one-argument setTextSize uses sp units.
            keyword.setTextSize(16);
        }
    }
}
