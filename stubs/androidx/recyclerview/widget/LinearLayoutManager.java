// Stand-in for AndroidX LinearLayoutManager (androidx.recyclerview.widget): a vertical list for the RecyclerView stand-in; not the library's code.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.findLastVisiblePosition();
    }
}
