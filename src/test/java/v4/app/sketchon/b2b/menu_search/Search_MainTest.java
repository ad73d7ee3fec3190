/*
 * Robolectric tests for Search_Main, opened from MainMenu as a signed-in "free" user against
 * AppHost's backend. The helpers read the screen through its view tree. texts walks it depth-first
 * and collects shown TextViews, which suggestions and pick apply to the keyword list. rows and
 * cards turn the result list into design ids by parsing "Design <id>" from each row's sixth child,
 * and part reaches a view inside a design's row by a path of child indexes. The tests also read
 * static fields that the app sets, such as Search_Main.searchType and MainMenu.printFileName, and
 * they change the backend's state to produce refusals.
 */
package v4.app.sketchon.b2b.menu_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.signedIn;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.BrisarenDesignRecyclerView.BrisarenDesignRecyclerActivity;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;

// Search: keyword suggestions, tag and artist searches, browsing, and the card jobs on the results, from MainMenu.
@RunWith(RobolectricTestRunner.class)
public class Search_MainTest {

    @Before
    public void setUp() throws Exception {
        // The cards resize their safe box on every layout: frames come with the clock, as on a phone, not back to back.
        ShadowChoreographer.setPaused(true);
        AppHost.start();
    }

    @After
    public void tearDown() {
        // Undoes setUp's pause before AppHost is stopped.
        ShadowChoreographer.setPaused(false);
        AppHost.stop();
    }

    static Search_Main search() throws Exception {
        MainMenu menu = signedIn("free");
        menu.findViewById(R.id.main_menu_search).performClick();
        // The cast fails if the menu's search button starts any activity other than Search_Main.
        return (Search_Main) AppHost.next(menu);
    }

    static EditText input(Search_Main search) {
        return search.findViewById(R.id.search_main_keyword_insert);
    }

    // Taps the input and types, as a user does after a search (Robolectric's activity reports the focus it is told).
    static void type(Search_Main search, String text) {
        input(search).requestFocus();
        shadowOf(search).setCurrentFocus(input(search));
        input(search).performClick();
        // The text is set only after the focus and click steps, so the change arrives while the
        // input is focused, as it does when a user types.
        input(search).setText(text);
    }

    static List<TextView> texts(View view, List<TextView> found) {
        // isShown is false for hidden views and for views under a hidden parent, so off-screen
        // leftovers are not counted; the depth-first order is the layout order that the assertions
        // compare.
        if (view instanceof TextView && view.isShown()) found.add((TextView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    static List<String> suggestions(Search_Main search) {
        return texts(search.findViewById(R.id.searchKeywordRecyclerView), new ArrayList<>()).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    static void pick(Search_Main search, String keyword) {
        // Clicks the parent of each matching text, since that row container handles the pick; if
        // several rows match, each one is clicked.
        for (TextView t : texts(search.findViewById(R.id.searchKeywordRecyclerView), new ArrayList<>())) if (t.getText().toString().equals(keyword)) ((View) t.getParent()).performClick();
    }

    // The result rows (each row's views are renamed to its design id; its description starts "Design <id>").
    static List<ViewGroup> rows(Search_Main search) {
        List<ViewGroup> rows = new ArrayList<>();
        ViewGroup list = search.findViewById(R.id.P_mylist_list);
        // Each child of P_mylist_list wraps its row in its first child.
        for (int i = 0; i < list.getChildCount(); i++) rows.add((ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0));
        return rows;
    }

    static List<Integer> cards(Search_Main search) {
        List<Integer> ids = new ArrayList<>();
        for (ViewGroup row : rows(search)) {
            // For example, a description "Design 12 …" yields 12, and find takes only the first
            // match; rows without a match add no id.
            Matcher m = Pattern.compile("Design (\\d+)").matcher(((TextView) row.getChildAt(5)).getText());
            if (m.find()) ids.add(Integer.parseInt(m.group(1)));
        }
        return ids;
    }

    static void shows(Search_Main search, Integer... ids) {
        // Waits until the ids match exactly and in the same order, so extra or reordered cards
        // keep the wait going.
        AppHost.waitUntil(() -> cards(search).equals(Arrays.asList(ids)));
    }

    // A view of design `id`'s row, by its place in the row's layout.
    static View part(Search_Main search, int id, int... path) {
        // indexOf returns -1 for an id that is not shown, and get then throws; part(search, 10, 2,
        // 0, 0) takes design 10's row, then child 2, child 0 and child 0.
        View view = rows(search).get(cards(search).indexOf(id));
        for (int i : path) view = ((ViewGroup) view).getChildAt(i);
        return view;
    }

    static JsonObject design(int id) {
        // Same linear scan as a name lookup: the first design with a matching designId, or null.
        for (JsonElement d : AppHost.backend.state.getAsJsonArray("designs")) if (d.getAsJsonObject().get("designId").getAsInt() == id) return d.getAsJsonObject();
        return null;
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so comparisons against it do not
        // throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedKeywordsSuggestAndSearch() throws Exception {
        Search_Main search = search();
        type(search, "in");
        AppHost.waitUntil(() -> suggestions(search).size() == 4);
        // Typing "in" suggests three plain keywords and one tag, in this order.
        assertEquals(Arrays.asList("mina", "inkmaster", "linelover", "#line"), suggestions(search));
        pick(search, "inkmaster");
        shows(search, 1, 2, 3, 4, 5, 6);
        assertEquals("2", Search_Main.searchType);

        type(search, "#wa");
        AppHost.waitUntil(() -> suggestions(search).equals(Arrays.asList("#wave")));
        pick(search, "#wave");
        shows(search, 7);
        assertEquals("1", Search_Main.searchType);

        // the search button and the keyboard's search key search tags first, without the '#'
        input(search).setText("#rose");
        search.findViewById(R.id.search_main_text_search_btn).performClick();
        shows(search, 1, 3);
        assertEquals("rose", input(search).getText().toString());
        input(search).setText("inkm");
        // Fires the keyboard's search action directly on the field.
        input(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(search, 1, 2, 3, 4, 5, 6);
        assertEquals("4", Search_Main.searchType);
    }

    @Test
    public void tagAndArtistTabsAndATagTapSearch() throws Exception {
        Search_Main search = search();
        input(search).setText("line");
        search.findViewById(R.id.search_main_tag).performClick();
        // The same keyword "line" gives different results in the tag tab and the artist tab.
        shows(search, 3, 7);
        search.findViewById(R.id.search_main_artist).performClick();
        shows(search, 7, 8, 9, 10);

        TextView description = (TextView) part(search, 7, 5);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[1].onClick(description);
        Search_Main tagged = (Search_Main) AppHost.next(search);
        assertTrue(search.isFinishing());
        shows(tagged, 7);
        assertEquals("wave", input(tagged).getText().toString());
    }

    @Test
    public void browseBoxesOpenTheirFeeds() throws Exception {
        Search_Main search = search();
        // Each entry holds the box id, then the expected type, categoryId (null where none is
        // sent) and title extras.
        Object[][] boxes = {
                {R.id.all_designs_category_popular_box, "popular", null, "Popular"},
                {R.id.all_designs_category_latest_box, "latest", null, "Latest"},
                {R.id.all_designs_category_artists_box, "artist", null, "Artists"},
                {R.id.all_designs_category_school_box, "category", "1", "Old and new school"},
                {R.id.all_designs_category_blackwork_box, "category", "2", "Blackwork"},
                {R.id.all_designs_category_lettering_box, "category", "3", "Lettering"},
                {R.id.all_designs_category_lllust_box, "category", "4", "Illust"},
                {R.id.all_designs_category_linework_box, "category", "5", "Linework"},
                {R.id.all_designs_category_mini_box, "category", "6", "Mini"},
                {R.id.all_designs_category_mandala_box, "category", "7", "Mandala"},
                {R.id.all_designs_category_template_box, "category", "8", "Template"},
                {R.id.all_designs_category_extra_box, "category", "9", "Extra"},
        };
        for (Object[] box : boxes) {
            search.findViewById((Integer) box[0]).performClick();
            // getNextStartedActivity takes intents off the queue, so each pass of the loop reads
            // the intent its own click started.
            Intent started = shadowOf(search).getNextStartedActivity();
            assertEquals(BrisarenDesignRecyclerActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Arrays.asList(box[1], box[2], box[3]), Arrays.asList(started.getStringExtra("type"), started.getStringExtra("categoryId"), started.getStringExtra("title")));
        }
    }

    @Test
    public void cardJobsClearCancelAndTheBottomMenu() throws Exception {
        Search_Main search = search();
        input(search).setText("s");
        search.findViewById(R.id.search_main_text_search_btn).performClick();
        // Searching "s" returns these seven designs, in this order.
        shows(search, 1, 2, 3, 4, 6, 10, 12);
        // view big; back closes it first
        part(search, 10, 1, 0).performClick();
        assertTrue(search.isZoomShowing());
        // Back closes the enlarged view first, and the screen stays open.
        search.onBackPressed();
        assertFalse(search.isZoomShowing() || search.isFinishing());
        // like
        part(search, 10, 2, 0, 0).performClick();
        // The like count on the card changes at once, and the backend then lists 101 after the
        // existing liker 102.
        assertEquals("2 Likes", ((TextView) part(search, 10, 2, 0, 1, 0)).getText().toString());
        AppHost.waitUntil(() -> design(10).get("likes").toString().equals("[102,101]"));
        // rotate and print hand the design to MainMenu
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clicks children 1 and 2 of design 10's control group at 6/0, after which
        // MainMenu.printFileName holds the value checked below.
        part(search, 10, 6, 0, 1).performClick();
        part(search, 10, 6, 0, 2).performClick();
        assertEquals("d10_0100_R", MainMenu.printFileName);
        // add to a list
        part(search, 10, 0, 2).performClick();
        search.findViewById(R.id.lists_img_modify_add_group).performClick();
        // Item 1 in the picker is the second backend list, which then holds design 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.waitUntil(() -> search.getString(R.string.toast_save_success).equals(toast()));
        assertEquals("[10]", AppHost.backend.state.getAsJsonArray("lists").get(1).getAsJsonObject().get("designs").toString());
        // report another's design, delete an own one
        part(search, 2, 0, 2).performClick();
        search.findViewById(R.id.lists_img_modify_delete_n_report_group).performClick();
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(search.getString(R.string.lists_image_modify_report_success), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(1, design(2).getAsJsonArray("reports").size());
        part(search, 12, 0, 2).performClick();
        search.findViewById(R.id.lists_img_modify_delete_n_report_group).performClick();
        shows(search, 1, 2, 3, 4, 6, 10);
        assertNull(design(12));
        // the uploader's profile; the adult design's cover leads to the age check
        part(search, 2, 0, 0).performClick();
        assertEquals("102", shadowOf(search).getNextStartedActivity().getStringExtra("userId"));
        // Only design 6 shows a cover here, and clicking it starts Setting_User_Check instead of
        // opening the design.
        assertEquals(View.VISIBLE, part(search, 6, 1, 1).getVisibility());
        part(search, 6, 1, 1, 0).performClick();
        assertEquals(Setting_User_Check.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // clear empties the keyword, cancel also hides the results
        search.findViewById(R.id.search_main_text_clear_btn).performClick();
        assertEquals("", input(search).getText().toString());
        input(search).setText("s");
        // Cancel empties the keyword as clear does, and also hides the results scroller.
        search.findViewById(R.id.search_main_search_cancel).performClick();
        assertEquals("", input(search).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.lists_list_scroll).getVisibility());
        // a bottom tab goes through MainMenu
        search.findViewById(R.id.brisaren_menu_btn).performClick();
        assertTrue(search.isFinishing());
        // The bottom tab finishes the search screen, and the next screen started from
        // MainMenu.mainMenuActivity carries type "recommended".
        assertEquals("recommended", AppHost.next(MainMenu.mainMenuActivity).getIntent().getStringExtra("type"));
    }

    @Test
    public void emptyKeywordsNoResultsMorePagesAndARefusal() throws Exception {
        Search_Main search = search();
        // With the input empty, each of the three buttons shows the insert-keyword toast;
        // resetting the toasts first keeps an earlier toast from passing the check.
        for (int button : new int[]{R.id.search_main_text_search_btn, R.id.search_main_tag, R.id.search_main_artist}) {
            ShadowToast.reset();
            search.findViewById(button).performClick();
            assertEquals(search.getString(R.string.search_main_insert_keyword), toast());
        }
        // a keyword that is neither a tag nor an artist: the tag search falls back to artists, then shows no result
        input(search).setText("zebra");
        input(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitUntil(() -> search.findViewById(R.id.search_no_result_txt).getVisibility() == View.VISIBLE);
        // The request log shows both the tag call and the artist fallback that came after it.
        assertTrue(AppHost.backend.requests.containsAll(Arrays.asList("GET /app/search/tag", "GET /app/search/artist")));
        // more results load at the bottom
        input(search).setText("e");
        search.findViewById(R.id.search_main_artist).performClick();
        // The first page holds 10 cards; the next wait runs until the content is taller than the
        // scroller, because only then can a scroll reach the bottom and load the next 2.
        AppHost.waitUntil(() -> cards(search).size() == 10);
        ScrollView scroller = search.findViewById(R.id.lists_list_scroll);
        AppHost.waitUntil(() -> scroller.getChildAt(0).getHeight() > scroller.getHeight());
        scroller.scrollTo(0, scroller.getChildAt(0).getHeight());
        AppHost.waitUntil(() -> cards(search).size() == 12);
        // a refused search closes the screen
        AppHost.backend.device("feed-token").addProperty("token", "other");
        search.findViewById(R.id.search_main_tag).performClick();
        AppHost.waitUntil(search::isFinishing);
        assertEquals(search.getString(R.string.toast_list_call_error), toast());
    }
}
