/*
 * Drives BrisarenDesignRecyclerActivity, the design feed screen, against a live backend through
 * AppHost and FeedHost. signedIn gives a MainMenu for a plan, cards reads the design ids on screen
 * in order, and inCard finds a view in a design's card. Feeds are reached by clicking through the
 * menus and catching the started intent with AppHost.next, or are launched directly with the type,
 * title and per-type extras. The asserts check what the screen shows and also the backend's state
 * and request log, which hold what the app sent.
 */
package v4.app.sketchon.b2b.BrisarenDesignRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.cards;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.inCard;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.signedIn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.recyclerview.widget.RecyclerView;
import model.ListInfo;
import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.Account_Subscribe;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_lists.Lists_Modify;

@RunWith(RobolectricTestRunner.class)
public class BrisarenDesignRecyclerActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend, so deletions and list edits made in one test do not
        // carry into the next.
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * Waits until exactly count cards are shown. A feed that keeps loading past count, or stops
     * short of it, times out after 15 seconds.
     */
    private static Activity shown(Activity screen, int count) {
        AppHost.waitUntil(() -> cards(screen).size() == count);
        return screen;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.listTitle_tv)).getText().toString();
    }

    @Test
    public void eachFeedOpensWithItsTitleAndPages() throws Exception {
        MainMenu menu = signedIn("free");
        menu.findViewById(R.id.main_menu_foryou).performClick();
        // The for-you feed shows these four design ids, in the server's order.
        assertEquals(Arrays.asList(1, 3, 7, 8), cards(shown(AppHost.next(menu), 4)));
        menu.findViewById(R.id.main_menu_brisaren).performClick();
        // Six cards, plus the artist header filled from the same load.
        Activity brisaren = shown(AppHost.next(menu), 6);
        assertEquals("Brisaren Artist", title(brisaren));
        assertEquals("inkmaster", ((TextView) brisaren.findViewById(R.id.artistName_tv)).getText().toString());
        assertEquals("Bold lines", ((TextView) brisaren.findViewById(R.id.artistDescription)).getText().toString());

        // Search's category boxes open the artist, category, popular and latest feeds
        menu.findViewById(R.id.main_menu_search).performClick();
        Activity search = AppHost.next(menu);
        // Each row gives the search box to tap, the feed title it should show and the design ids
        // expected in order. Popular is not in id order, so the test also checks that the server's
        // ranking is kept.
        Object[][] feeds = {
                {R.id.all_designs_category_artists_box, "Artists", Arrays.asList(1, 2, 3, 4, 5, 6)},
                {R.id.all_designs_category_linework_box, "Linework", Arrays.asList(3, 7)},
                {R.id.all_designs_category_popular_box, "Popular", Arrays.asList(8, 1, 5, 2, 3, 6, 10, 12, 4, 7)},
        };
        for (Object[] feed : feeds) {
            search.findViewById((Integer) feed[0]).performClick();
            List<?> expected = (List<?>) feed[2];
            // The search screen starts the feed; next() catches the intent and launches it.
            Activity screen = shown(AppHost.next(search), expected.size());
            assertEquals(expected, cards(screen));
            assertEquals(feed[1], title(screen));
        }
        // nothing in the app opens the MD and list feeds: they are started as their callers' extras say
        Activity md = shown(AppHost.launch(BrisarenDesignRecyclerActivity.class,
                new Intent(menu, BrisarenDesignRecyclerActivity.class).putExtra("type", "md").putExtra("title", "MD").putExtra("MD_type", "monthly")), 2);
        assertEquals(Arrays.asList(2, 5), cards(md));
        // The count is used for designTotal, the listCount extra and the expected cards, and the
        // header shows it as "3 designs".
        Activity list = listFeed(menu, "1", "Favourites", 3);
        assertEquals("Favourites", title(list));
        assertEquals("3 designs", ((TextView) list.findViewById(R.id.listsItemCount_tv)).getText().toString());

        search.findViewById(R.id.all_designs_category_latest_box).performClick();
        // The first page of latest holds 10 of the 12 designs.
        Activity latest = shown(AppHost.next(search), 10);
        assertEquals("Latest", title(latest));
        // The recycler's first child is a ScrollView; scrolling it to the bottom of its content
        // asks for the next page.
        ScrollView scroller = (ScrollView) ((RecyclerView) latest.findViewById(R.id.mainContentsRecyclerView)).getChildAt(0);
        scroller.scrollTo(0, scroller.getChildAt(0).getHeight());
        // After paging, all 12 are shown, newest first.
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), cards(shown(latest, 12)));
        // Exactly two latest requests: the first page and the next one. A scroll that reloaded
        // again would add a third.
        assertEquals(Arrays.asList("GET /app/designs/latest", "GET /app/designs/latest"),
                AppHost.backend.requests.stream().filter(r -> r.contains("latest")).collect(java.util.stream.Collectors.toList()));
        // with the backend gone, the recommended feed opens without the earlier load's artist
        AppHost.stop();
        menu.findViewById(R.id.main_menu_brisaren).performClick();
        Activity unreachable = AppHost.next(menu);
        AppHost.waitUntil(() -> unreachable.findViewById(R.id.artistName_tv) != null);
        // Without a reply the artist name stays hidden instead of showing earlier data.
        assertEquals(View.GONE, unreachable.findViewById(R.id.artistName_tv).getVisibility());
    }

    /**
     * The type is also passed as the title.
     */
    private static BrisarenDesignRecyclerActivity feed(Activity from, String type, int count) {
        return (BrisarenDesignRecyclerActivity) shown(AppHost.launch(BrisarenDesignRecyclerActivity.class,
                new Intent(from, BrisarenDesignRecyclerActivity.class).putExtra("type", type).putExtra("title", type)), count);
    }

    /**
     * Builds the ListInfo extra from JSON; listId is a string, and the list screen loads that
     * list's designs by it.
     */
    static BrisarenDesignRecyclerActivity listFeed(Activity from, String id, String name, int count) {
        ListInfo list = new ListInfo(JsonParser.parseString("{listId:'" + id + "',listName:'" + name + "',listImagePath:'',designTotal:" + count + ",isLikeList:false,isOfflineList:false}").getAsJsonObject());
        return (BrisarenDesignRecyclerActivity) shown(AppHost.launch(BrisarenDesignRecyclerActivity.class,
                new Intent(from, BrisarenDesignRecyclerActivity.class).putExtra("type", "list").putExtra("title", "").putExtra("list", list).putExtra("listCount", count)), count);
    }

    /**
     * Returns null once the design is gone from the backend, which the delete check relies on.
     */
    private static JsonObject design(int id) {
        for (JsonElement d : AppHost.backend.state.getAsJsonArray("designs")) if (d.getAsJsonObject().get("designId").getAsInt() == id) return d.getAsJsonObject();
        return null;
    }

    /**
     * Index 0 is the list with id "1" (Favourites), as the remove check shows.
     */
    private static String listDesigns(int index) {
        return AppHost.backend.state.getAsJsonArray("lists").get(index).getAsJsonObject().get("designs").toString();
    }

    private static String dialogMessage() {
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Exactly one dialog may be showing, so a duplicate popup fails the test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(android.app.Dialog::isShowing).count());
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void cardJobsWorkOnTheFeed() throws Exception {
        MainMenu menu = signedIn("free");
        BrisarenDesignRecyclerActivity latest = feed(menu, "latest", 10);
        // view big, then back closes the preview first
        inCard(latest, 10, R.id.img_box_img).performClick();
        assertTrue(latest.isZoomShowing());
        latest.onBackPressed();
        assertFalse(latest.isZoomShowing() || latest.isFinishing());
        // like toggles on the server and in the count
        inCard(latest, 10, R.id.img_box_heart_btn).performClick();
        // The count changes locally at once; the server's like list then gains the new id after
        // the existing one.
        assertEquals("2 Likes", ((TextView) inCard(latest, 10, R.id.img_box_total_like)).getText().toString());
        AppHost.waitUntil(() -> design(10).get("likes").toString().equals("[102,101]"));
        // print hands the design to MainMenu's print button (a phone's clock is past the 2-second tap guard)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Rotating adds the trailing R to the print file name.
        inCard(latest, 10, R.id.rotate_button).performClick();
        // a plain tap (no move) on the medium size label prints at 70
        inCard(latest, 10, R.id.imageSetting_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View medium = inCard(latest, 10, R.id.imageSizeMedium);
        // A down and an up at the same point, with no move between, count as a plain tap on the
        // label.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) medium.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, medium.getWidth() / 2f, 0, 0));
        inCard(latest, 10, R.id.closeButton).performClick();
        inCard(latest, 10, R.id.img_box_prink_btn).performClick();
        // Design 10, the medium size 70, and R for the rotation.
        assertEquals("d10_0070_R", MainMenu.printFileName);
        // add to a list picked by name
        inCard(latest, 10, R.id.lists_img_modify_btn).performClick();
        latest.findViewById(R.id.designListAdd_layout).performClick();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Picks the second list in the dialog; the backend's list at index 1 then holds design 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.waitUntil(() -> listDesigns(1).equals("[10]"));
        // report another user's design
        inCard(latest, 9, R.id.lists_img_modify_btn).performClick();
        // Design 9 belongs to another user, so the card's menu offers report instead of delete.
        assertEquals(latest.getString(R.string.lists_image_modify_report), ((TextView) latest.findViewById(R.id.designDeleteReport_tv)).getText().toString());
        latest.findViewById(R.id.designDeleteReport_layout).performClick();
        assertEquals(latest.getString(R.string.lists_image_modify_report_success), dialogMessage());
        // The backend stores one report for design 9.
        assertEquals(1, design(9).getAsJsonArray("reports").size());
        // delete an own design
        inCard(latest, 12, R.id.lists_img_modify_btn).performClick();
        // For the user's own design 12 the same row deletes it; the card leaves the feed and the
        // backend drops the design.
        latest.findViewById(R.id.designDeleteReport_layout).performClick();
        AppHost.waitUntil(() -> !cards(latest).contains(12));
        assertNull(design(12));
        // profile tap opens the uploader's profile
        inCard(latest, 9, R.id.profile_img).performClick();
        // The profile intent carries the uploader's id as a string extra.
        assertEquals("103", shadowOf(latest).getNextStartedActivity().getStringExtra("userId"));

        // in a list: remove from this list
        BrisarenDesignRecyclerActivity list = listFeed(menu, "1", "Favourites", 3);
        inCard(list, 3, R.id.lists_img_modify_btn).performClick();
        list.findViewById(R.id.lists_img_modify_remove_list_group).performClick();
        // Removing design 3 leaves 1 and 8, both on screen and in the backend.
        AppHost.waitUntil(() -> cards(list).equals(Arrays.asList(1, 8)));
        assertEquals("[1,8]", listDesigns(0));
        // a #tag in the description searches for it
        TextView description = (TextView) inCard(list, 1, R.id.img_box_description);
        ((android.text.Spanned) description.getText()).getSpans(0, description.length(), android.text.style.ClickableSpan.class)[0].onClick(description);
        // The search keyword is the tag without its #.
        assertEquals("rose", shadowOf(list).getNextStartedActivity().getStringExtra("keyword"));
    }

    // The list header's "more" button (its id is replaced by its position when bound).
    private static void openListMenu(Activity list) {
        // The header is the title's parent, and the button is found by its type because its id is
        // replaced when it is bound.
        android.view.ViewGroup header = (android.view.ViewGroup) list.findViewById(R.id.listTitle_tv).getParent();
        // Clicks every Button in the header; the test expects there to be only one.
        for (int i = 0; i < header.getChildCount(); i++) if (header.getChildAt(i) instanceof android.widget.Button) header.getChildAt(i).performClick();
    }

    private static Lists_Modify edit(Activity list) {
        openListMenu(list);
        list.findViewById(R.id.listsBottomEdit_layout).performClick();
        // peek leaves the intent queued, so returnResult can take it later with
        // getNextStartedActivity.
        return AppHost.launch(Lists_Modify.class, shadowOf(list).peekNextStartedActivity());
    }

    private static void returnResult(Activity list, Lists_Modify modify) {
        AppHost.waitUntil(modify::isFinishing);
        // Hands the edit screen's result code and intent back to the list screen, as the system
        // would when the edit screen finishes.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
    }

    @Test
    public void listMenuEditRenamesOrClosesTheList() throws Exception {
        BrisarenDesignRecyclerActivity list = listFeed(signedIn("free"), "1", "Favourites", 3);
        assertEquals("Favourites", title(list));
        Lists_Modify modify = edit(list);
        ((EditText) modify.findViewById(R.id.lists_list_name)).setText("Flash");
        modify.findViewById(R.id.list_modify_done_btn).performClick();
        returnResult(list, modify);
        // The title changes only after the result is delivered, and the backend stores the new
        // name.
        AppHost.waitUntil(() -> title(list).equals("Flash"));
        assertEquals("Flash", AppHost.backend.state.getAsJsonArray("lists").get(0).getAsJsonObject().get("listName").getAsString());

        modify = edit(list);
        modify.findViewById(R.id.lists_list_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(list, modify);
        // Deleting the list closes the list screen, and the backend keeps the three other lists.
        assertTrue(list.isFinishing());
        assertEquals(3, AppHost.backend.state.getAsJsonArray("lists").size());
    }

    @Test
    public void savingAListOfflineNeedsAPaidPlan() throws Exception {
        BrisarenDesignRecyclerActivity list = listFeed(signedIn("free"), "1", "Favourites", 3);
        openListMenu(list);
        list.findViewById(R.id.listsBottomOffline_layout).performClick();
        // On the free plan, saving offline opens the subscribe screen instead.
        assertEquals(Account_Subscribe.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // s04 is a paid plan; a new list screen is opened under it.
        MainMenu menu = signedIn("s04");
        list = listFeed(menu, "1", "Favourites", 3);
        openListMenu(list);
        list.findViewById(R.id.listsBottomOffline_layout).performClick();
        assertEquals(list.getString(R.string.popup_offline_mode_des), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(list::isFinishing);
        AppHost.waitUntil(() -> menu.getString(R.string.toast_save_success).equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Designs 1, 3 and 8 of the list are saved under the OFFLINE_IMAGE_ prefix.
        for (String name : Arrays.asList("d1", "d3", "d8")) assertTrue(new java.io.File(menu.getFilesDir(), "OFFLINE_IMAGE_" + name + ".png").exists());
    }

    @Test
    public void refusedListSaveAndReportShowTheirErrors() throws Exception {
        BrisarenDesignRecyclerActivity latest = feed(signedIn("free"), "latest", 10);
        // The app must load the lists before the backend drops one, so the picker still offers a
        // list that the server will refuse.
        AppHost.waitUntil(() -> AppHost.backend.requests.contains("GET /app/lists"));
        AppHost.backend.state.getAsJsonArray("lists").remove(1);
        inCard(latest, 10, R.id.lists_img_modify_btn).performClick();
        latest.findViewById(R.id.designListAdd_layout).performClick();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The refused add shows the network-check toast.
        AppHost.waitUntil(() -> latest.getString(R.string.toast_network_check).equals(ShadowToast.getTextOfLatestToast()));

        // With design 9 gone on the server, reporting it fails and shows the failed message.
        AppHost.backend.state.getAsJsonArray("designs").remove(design(9));
        inCard(latest, 9, R.id.lists_img_modify_btn).performClick();
        latest.findViewById(R.id.designDeleteReport_layout).performClick();
        assertEquals(latest.getString(R.string.lists_image_modify_report_failed), dialogMessage());
        // with the backend down the report fails on the network, and says so
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissed dialog close so that the one-showing check in dialogMessage holds for
        // the next dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppHost.stop();
        inCard(latest, 10, R.id.lists_img_modify_btn).performClick();
        latest.findViewById(R.id.designDeleteReport_layout).performClick();
        // A network failure shows the same failed message as a refused report.
        assertEquals(latest.getString(R.string.lists_image_modify_report_failed), dialogMessage());
    }

    @Test
    public void safeModeCoversAdultDesignsAndAnEmptyFeedShowsNone() throws Exception {
        MainMenu menu = signedIn("free");
        BrisarenDesignRecyclerActivity artist = feed(menu, "artist", 6);
        // Design 6 is covered by the safe box and design 5 is not.
        assertEquals(android.view.View.VISIBLE, inCard(artist, 6, R.id.img_box_safebox).getVisibility());
        assertEquals(android.view.View.GONE, inCard(artist, 5, R.id.img_box_safebox).getVisibility());
        inCard(artist, 6, R.id.img_box_safebox_unlock_btn_group).performClick();
        // Unlocking a covered design asks for the user check screen.
        assertEquals(Setting_User_Check.class.getName(), shadowOf(artist).getNextStartedActivity().getComponent().getClassName());

        // The weekly MD feed returns no designs.
        Activity empty = AppHost.launch(BrisarenDesignRecyclerActivity.class, new Intent(menu, BrisarenDesignRecyclerActivity.class).putExtra("type", "md").putExtra("title", "MD").putExtra("MD_type", "weekly"));
        AppHost.waitUntil(() -> AppHost.backend.requests.contains("GET /app/designs/md"));
        // shown() cannot wait for zero cards, since zero holds before the reply arrives, so the
        // test waits for the request and then idles a second for the empty reply to be drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, cards(empty).size());
        assertEquals("MD", title(empty));
    }
}
