// Stand-in for ConstraintLayout (androidx.constraintlayout.widget): a FrameLayout whose children pinned to the parent's bottom sit at the bottom; not the library's code.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only bottomToBottom == PARENT_ID is honoured, as bottom gravity; the library lays out every
     * constraint, including startToStart and endToEnd.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLayoutParams() instanceof LayoutParams params && params.bottomToBottom == LayoutParams.PARENT_ID) {
                params.gravity = Gravity.BOTTOM;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public int startToStart = UNSET;
        public int endToEnd = UNSET;
        public int bottomToBottom = UNSET;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
