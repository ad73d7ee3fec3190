/*
 * Robolectric tests for user lists, driven from the main menu against AppHost's backend; they
 * check its JSON state and its log of request lines. setUp starts AppHost and makes frames arrive
 * on a 16 ms clock, and tearDown stops AppHost. The helpers find a backend list by name, fill a
 * text field, and tap a view with real touch events. One test creates a list and adds a design to
 * it through the account screen's picker. The other covers a refused create, a refusal that comes
 * back after the screen is closed, a blank rename, and deleting a list that is gone from the
 * backend.
 */
package v4.app.sketchon.b2b.menu_lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

// Lists: create one from the main menu, and the refusals of create, rename and delete.
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() throws Exception {
        // AppHost.start comes before any FeedHost.signedIn call in the tests, and tearDown's
        // AppHost.stop pairs with it.
        AppHost.start();
        // frames come at a phone's rate: the own-upload cards re-lay themselves out on every frame
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    static JsonObject list(String name) {
        // Scans the backend's "lists" array in order, so with duplicate names the earliest match
        // wins; it returns null when none matches, and a caller chaining .get on that result then
        // throws NullPointerException.
        for (var l : AppHost.backend.state.getAsJsonArray("lists")) if (l.getAsJsonObject().get("listName").getAsString().equals(name)) return l.getAsJsonObject();
        return null;
    }

    /**
     * The cast throws ClassCastException if the id is not an EditText.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    // A finger's tap: a button takes it only while enabled.
    static void tap(View button) {
        // Sends a down and an up event at (1,1) instead of calling performClick, which runs the
        // listener even when the view is disabled; that is why the double tap below can show that
        // done stops taking taps.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        // Runs the main looper's pending work, so the first tap's handling is done before the
        // second tap arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createdListShowsInTheMenuAndTheAddToListPicker() throws Exception {
        MainMenu menu = FeedHost.signedIn("free");
        ViewGroup lists = menu.findViewById(R.id.main_menu_lists_list);
        AppHost.waitUntil(() -> lists.getChildCount() == 3);
        menu.findViewById(R.id.main_menu_new_list).performClick();
        Activity create = AppHost.next(menu);
        type(create, R.id.lists_group_create_name, "Flash");
        // a quick second tap on done, as a finger does, sends no second list
        tap(create.findViewById(R.id.group_create_done_btn));
        tap(create.findViewById(R.id.group_create_done_btn));
        AppHost.waitUntil(create::isFinishing);
        // The new list is stored with userId 101, the signed-in account.
        assertEquals(101, list("Flash").get("userId").getAsInt());
        // Matches the exact request line, so two taps must produce a count of one.
        assertEquals(1, AppHost.backend.requests.stream().filter(r -> r.equals("POST /app/lists/add")).count());
        AppHost.waitUntil(() -> lists.getChildCount() == 4);
        assertEquals("Flash", ((Button) lists.getChildAt(3)).getText().toString());

        // the account screen's add-to-list picker offers it, and the design goes into it
        menu.findViewById(R.id.main_menu_account).performClick();
        Activity account = AppHost.next(menu);
        ViewGroup cards = account.findViewById(R.id.lists);
        AppHost.waitUntil(() -> cards.getChildCount() == 2);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) cards.getChildAt(1)).getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        // The click is repeated on each poll, because the picker is rebuilt until it lists three
        // entries, the new list among them.
        AppHost.waitUntil(() -> {
            account.findViewById(R.id.lists_img_modify_add_group).performClick();
            return ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 3;
        });
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Flash", picker.getListView().getItemAtPosition(2));
        shadowOf(picker).clickOnItem(2);
        // Choosing item 2 adds design 12 to "Flash", which the backend shows as the array [12].
        AppHost.waitUntil(() -> list("Flash").get("designs").toString().equals("[12]"));
    }

    @Test
    public void refusedNamesAndAVanishedListShowTheirErrors() throws Exception {
        MainMenu menu = FeedHost.signedIn("free");
        menu.findViewById(R.id.main_menu_new_list).performClick();
        Activity create = AppHost.next(menu);
        create.findViewById(R.id.group_create_done_btn).performClick();
        type(create, R.id.lists_group_create_name, "   ");
        create.findViewById(R.id.group_create_done_btn).performClick();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(create.getString(R.string.lists_group_create_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, AppHost.backend.requests.stream().filter(r -> r.equals("POST /app/lists/add")).count());
        assertFalse(create.isFinishing());
        // the same refusal after back has closed the screen shows no dialog on it
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        create.findViewById(R.id.group_create_done_btn).performClick();
        // Back is pressed straight after done, before the reply arrives.
        create.onBackPressed();
        long settled = System.currentTimeMillis() + 1000;
        AppHost.waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(2, AppHost.backend.requests.stream().filter(r -> r.equals("POST /app/lists/add")).count());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // rename to blanks, then delete a list that is gone from the backend
        ShadowAlertDialog.reset();
        MainMenu.listsMenuButton.performClick();
        ViewGroup lists = menu.findViewById(R.id.main_menu_lists_list);
        AppHost.waitUntil(() -> lists.getChildCount() == 3);
        // Opens the second list's feed, which the checks below expect to be "Favourites".
        lists.getChildAt(1).performClick();
        Activity feed = AppHost.next(menu);
        AppHost.waitUntil(() -> feed.findViewById(R.id.listTitle_tv) != null);
        ViewGroup header = (ViewGroup) feed.findViewById(R.id.listTitle_tv).getParent();
        // Clicks every Button next to the title, one of which brings up the bottom edit control.
        for (int i = 0; i < header.getChildCount(); i++) if (header.getChildAt(i) instanceof Button) header.getChildAt(i).performClick();
        feed.findViewById(R.id.listsBottomEdit_layout).performClick();
        Activity modify = AppHost.next(feed);
        type(modify, R.id.lists_list_name, "  ");
        modify.findViewById(R.id.list_modify_done_btn).performClick();
        AppHost.waitUntil(() -> modify.getString(R.string.lists_list_modify_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Favourites", list("Favourites").get("listName").getAsString());
        ShadowToast.reset();
        // Removes "Favourites" from the backend state directly, so the delete that follows targets
        // a list that no longer exists.
        AppHost.backend.state.getAsJsonArray("lists").remove(list("Favourites"));
        modify.findViewById(R.id.lists_list_delete_btn).performClick();
        // Confirms the delete dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> modify.getString(R.string.lists_list_modify_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failed delete shows the same toast and leaves the edit screen open.
        assertFalse(modify.isFinishing());
    }
}
