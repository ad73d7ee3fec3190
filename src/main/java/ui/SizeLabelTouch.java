package ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a size label's touch on to its size bar. The bar centres itself under the finger and, on
 * release, snaps to the label under its last position; a plain tap on a label never moves it there.
 * A release still over the pressed label is therefore handed on after a move to that label's centre,
 * while a drag begun on a label and released elsewhere goes on as a bar drag.
 */
public class SizeLabelTouch {

    // The move to the label's centre that must reach the bar before this event, or null.
    public static MotionEvent centreBeforeRelease(View label, View bar, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || event.getX() < 0 || event.getX() > label.getWidth()) return null;
        float x = label.getX() + label.getWidth() / 2f + ((View) bar.getParent()).getX() + bar.getWidth() / 2f;
        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_MOVE, x, 0, 0);
    }

    public static void handOn(View label, View bar, MotionEvent event) {
        MotionEvent centre = centreBeforeRelease(label, bar, event);
        if (centre != null) bar.dispatchTouchEvent(centre);
        bar.dispatchTouchEvent(event);
    }
}
