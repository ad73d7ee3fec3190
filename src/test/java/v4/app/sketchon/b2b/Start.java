/*
 * Boots AppHost's backend, launches StartApp under Robolectric, and prints two screens: the launch
 * screen and the activity that AppHost.next returns for it. Each line gives the activity's simple
 * class name, then every non-empty text of its visible TextViews. The texts appear in depth-first
 * layout order. AppHost.stop is called last.
 */
package v4.app.sketchon.b2b;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: runs the backend stand-in and launches StartApp on the host, then reports each screen reached and what it shows.
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The URL is printed so the run's output shows where the app's requests go.
        System.out.println("backend stand-in at " + AppHost.start().url());
        Activity screen = AppHost.launch(StartApp.class, new Intent(RuntimeEnvironment.getApplication(), StartApp.class));
        report(screen);
        report(AppHost.next(screen));
        AppHost.stop();
    }

    private static void report(Activity screen) {
        StringBuilder shown = new StringBuilder();
        texts(screen.getWindow().getDecorView(), shown);
        // The output looks like "screen StartApp: [a] [b]", where each bracket is one shown text.
        System.out.println("screen " + screen.getClass().getSimpleName() + ":" + shown);
    }

    private static void texts(View view, StringBuilder shown) {
        // A view that is not VISIBLE prunes its whole subtree, so texts under a hidden or gone
        // parent are never reported.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, and each kept text is appended as " [text]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) shown.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            // Children are visited in index order before their later siblings, so the report
            // follows the view tree depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
