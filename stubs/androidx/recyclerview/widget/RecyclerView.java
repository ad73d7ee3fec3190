// Stand-in for AndroidX RecyclerView (androidx.recyclerview.widget): binds every item through the adapter into a vertical ScrollView; not the library's code.
package androidx.recyclerview.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends FrameLayout and wraps a ScrollView around a vertical LinearLayout, unlike the library's
 * RecyclerView, which extends ViewGroup and places children through its LayoutManager.
 */
public class RecyclerView extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final ScrollView scroller;
    private final LinearLayout items;
    private Adapter adapter;
    private LayoutManager layoutManager;
    private boolean rebuildPending, itemsChanged;
    private int scrollState = SCROLL_STATE_IDLE;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new ScrollView(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return canScroll() && super.onInterceptTouchEvent(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (!canScroll()) return false;
                int action = event.getActionMasked();
                // ACTION_MOVE reports dragging, and lifting the finger goes straight back to idle;
                // the library also reports SCROLL_STATE_SETTLING while a fling continues, which
                // never happens here.
                if (action == MotionEvent.ACTION_MOVE) setScrollState(SCROLL_STATE_DRAGGING);
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) setScrollState(SCROLL_STATE_IDLE);
                return super.onTouchEvent(event);
            }
        };
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(items, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scroller.setOnScrollChangeListener((v, x, y, oldX, oldY) -> dispatchScrolled(x - oldX, y - oldY));
        addView(scroller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.recyclerView = null;
        this.adapter = adapter;
        if (adapter != null) adapter.recyclerView = this;
        requestRebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        if (layout != null) layout.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    private boolean canScroll() {
        return layoutManager == null || layoutManager.canScrollVertically();
    }

    private void setScrollState(int state) {
        if (state == scrollState) return;
        scrollState = state;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrollStateChanged(this, state);
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrolled(this, dx, dy);
    }

    void requestRebuild() {
        if (rebuildPending) return;
        rebuildPending = true;
        new Handler(Looper.getMainLooper()).post(this::rebuild);
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        rebuildPending = false;
        items.removeAllViews();
        if (adapter == null) return;
        // Creates and binds a holder for every position on each rebuild, with none recycled,
        // unlike the library, which creates holders only for the items on screen.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            items.addView(holder.itemView);
        }
        itemsChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (itemsChanged) {
            itemsChanged = false;
            dispatchScrolled(0, 0);
        }
    }

    int findLastVisiblePosition() {
        int top = scroller.getScrollY(), bottom = top + scroller.getHeight();
        for (int i = items.getChildCount() - 1; i >= 0; i--) {
            View child = items.getChildAt(i);
            if (child.getTop() < bottom && child.getBottom() > top) return i;
        }
        return -1;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) recyclerView.requestRebuild();
        }

        /**
         * Item-level notifications rebuild the whole list here, whereas the library updates only
         * the changed item or range.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public boolean canScrollVertically() {
            return false;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
