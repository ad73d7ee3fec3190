/*
 * Opens the For You screens from MainMenu and checks them against AppHost's backend state and a
 * PrinterStandIn. arrive() stores a token and plan, lets StartApp run until it starts its next
 * screen, then opens MainMenu. open() clicks a MainMenu button and takes the screen it starts. The
 * screens rename a card's views, so the helpers find a view by its path of child indexes in a
 * freshly built card. Expected values come from the backend's designs array, through design(id),
 * and from text of the cards' descriptions, which begin "Design <id> ".
 */
package v4.app.sketchon.b2b.menu_foryou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.PrinterStandIn;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import printer.ble.BlePrinter;

// The For You screens from MainMenu: what's new, the design-card jobs, like pick, the Noun gallery, the shops and
// the print tutorial, against the backend and printer stand-ins.
@RunWith(RobolectricTestRunner.class)
public class ForYouTest {

    /**
     * Taken from Robolectric once per test instance; used for preferences, string resources and
     * intents.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new printer is created in each setUp and turned off in tearDown, so tests never share
     * printer commands.
     */
    PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        // The cards resize their safe box on every layout: frames come with the clock, as on a phone, not back to back.
        ShadowChoreographer.setPaused(true);
        AppHost.start();
        // It is the only printer around, so connect() picks it as row 0 of the device list.
        printer = new PrinterStandIn("BrisarenM P3", "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
        printer.off();
        AppHost.stop();
    }

    // The app starts (server paths, printer link), then MainMenu opens with the token and plan Login stores.
    MainMenu arrive() {
        // Both values are committed synchronously before StartApp is launched, so they are in
        // place when the app reads them.
        app.getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", "feed-token").commit();
        app.getSharedPreferences("subscription_cash00", 0).edit().putString("subscription_cash_XML00", "free").commit();
        StartApp start = AppHost.launch(StartApp.class, new Intent(app, StartApp.class));
        // StartApp's work is done once it starts its next activity; that intent is left unused and
        // MainMenu is launched directly.
        AppHost.waitUntil(() -> shadowOf(start).getNextStartedActivity() != null);
        return AppHost.launch(MainMenu.class, new Intent(app, MainMenu.class));
    }

    static Activity open(MainMenu menu, int button) throws Exception {
        menu.findViewById(button).performClick();
        // AppHost.next yields the activity that MainMenu started in response to the click.
        return AppHost.next(menu);
    }

    void connect(MainMenu menu) {
        // deviceChangeButton is a static field of MainMenu; the wait ends once the connection has
        // set a printer address.
        MainMenu.deviceChangeButton.performClick();
        ((ListView) menu.findViewById(R.id.main_menu_device_list)).performItemClick(null, 0, 0);
        AppHost.waitUntil(() -> !MainMenu.printerAddress.isEmpty());
    }

    // The screens rename a card's views to the design's id: a view is found by its place in a fresh card.
    static View at(View card, int id) {
        View fresh;
        try {
            // The card's class must have a public constructor taking a Context; the fresh card
            // only serves as a map of the layout.
            fresh = card.getClass().getConstructor(Context.class).newInstance(card.getContext());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        List<Integer> path = new ArrayList<>();
        // Walks from the view with this id up to the fresh card's root, putting each child index
        // at the front, so the path runs root first. For example, child 2 of child 0 gives [0, 2].
        // An id missing from the fresh card throws here.
        for (View v = fresh.findViewById(id); v != fresh; v = (View) v.getParent()) path.add(0, ((ViewGroup) v.getParent()).indexOfChild(v));
        View v = card;
        // The same indexes are followed in the real card, which must have the same shape as a
        // fresh one.
        for (int i : path) v = ((ViewGroup) v).getChildAt(i);
        return v;
    }

    static List<View> cards(Activity screen) {
        ViewGroup list = screen.findViewById(R.id.P_mylist_list);
        List<View> cards = new ArrayList<>();
        // Only the list's direct children are taken, in display order, so only cards already added
        // count.
        for (int i = 0; i < list.getChildCount(); i++) cards.add(list.getChildAt(i));
        return cards;
    }

    static String text(View card, int id) {
        return ((TextView) at(card, id)).getText().toString();
    }

    // The design ids the cards show (each description starts "Design <id>").
    static List<Integer> ids(Activity screen) {
        List<Integer> ids = new ArrayList<>();
        // Splits the description on spaces and takes the second word: "Design 12 sunny" gives 12.
        for (View card : cards(screen)) ids.add(Integer.parseInt(text(card, R.id.img_box_description).split(" ")[1]));
        return ids;
    }

    static View card(Activity screen, int designId) {
        // The trailing space keeps design 1 from matching a card that starts "Design 12 ".
        for (View card : cards(screen)) if (text(card, R.id.img_box_description).startsWith("Design " + designId + " ")) return card;
        throw new AssertionError("no card for design " + designId);
    }

    static JsonObject design(int id) {
        // A linear search of the backend's designs; null when the id is absent, which is how a
        // deletion is waited for.
        for (JsonElement d : AppHost.backend.state.getAsJsonArray("designs")) if (d.getAsJsonObject().get("designId").getAsInt() == id) return d.getAsJsonObject();
        return null;
    }

    static String dialog() {
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Waits for a showing dialog and returns its message as a string.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void pause(long millis) {
        // Runs the paused main looper's tasks due within this many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // A finger put down, moved and lifted over a size label (S, M or L) of a card's size bar.
    static void touchSize(View card, int label) {
        View bar = at(card, R.id.movingBar_iv), frame = at(card, R.id.sizeButtonGroup_layout), l = at(card, label);
        // x is the label's centre within the frame, shifted by the frame's own x and half the
        // moving bar's width. All three events are sent to the label at that x with y 0.
        float x = l.getX() + l.getWidth() / 2f + frame.getX() + bar.getWidth() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) l.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
    }

    // A plain tap on a size label: pressed and lifted at its centre, without a move.
    static void tapSize(View card, int label) {
        View l = at(card, label);
        // x is half the label's width, in the label's own coordinates, with no MOVE between press
        // and lift.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) l.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, l.getWidth() / 2f, 0, 0));
    }

    @Test
    public void whatsNewShowsItsSectionsAndPagesTheNewestDesigns() throws Exception {
        // a description that leaves out its design's tag is still shown
        design(12).addProperty("description", "Design 12 sunny");
        Activity news = open(arrive(), R.id.main_menu_whats_new);
        // The first page holds 10 cards.
        AppHost.waitUntil(() -> cards(news).size() == 10);
        assertEquals("Design 12 sunny", text(card(news, 12), R.id.img_box_description));
        ViewGroup sections = ((Whats_New_ScrollView) news.findViewById(R.id.lists_list_scroll)).getRootView();
        List<String> texts = new ArrayList<>();
        // Only TextView children of the section container are collected, and the first four of
        // them are compared.
        for (int i = 0; i < sections.getChildCount(); i++) if (sections.getChildAt(i) instanceof TextView) texts.add(((TextView) sections.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("New this week", "Fresh linework from our artists", "Rose sleeve", "Flash sheets"), texts.subList(0, 4));
        // Designs come newest first, ids 12 down to 3 on the first page.
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), ids(news));

        Whats_New_ScrollView scroll = news.findViewById(R.id.lists_list_scroll);
        // Frames are paused (setUp), so time has to pass before the layout heights used below are
        // settled.
        pause(100);
        // Scrolling to the bottom of the content loads the next page, which adds designs 2 and 1
        // for 12 cards in all.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppHost.waitUntil(() -> cards(news).size() == 12);
        assertEquals(Arrays.asList(2, 1), ids(news).subList(10, 12));
    }

    @Test
    public void cardJobsWorkOnTheWhatsNewFeed() throws Exception {
        MainMenu menu = arrive();
        // Connecting before the feed opens gives its print buttons a printer to send to.
        connect(menu);
        // Design 11 is made blind in the backend before the feed loads it.
        design(11).addProperty("isBlind", true);
        Whats_New news = (Whats_New) open(menu, R.id.main_menu_whats_new);
        AppHost.waitUntil(() -> cards(news).size() == 10);
        View ten = card(news, 10);
        // a blind design's card loses its print buttons
        assertTrue(at(ten, R.id.img_box_prink_btn).isShown() && !at(card(news, 11), R.id.img_box_prink_btn).isShown());
        // preview, closed first by back
        at(ten, R.id.img_box_img).performClick();
        assertTrue(news.isZoomShowing());
        news.onBackPressed();
        // Back closes only the preview; the feed stays open.
        assertFalse(news.isZoomShowing() || news.isFinishing());
        // like, then unlike: the backend's count follows
        at(ten, R.id.img_box_heart_btn).performClick();
        // One like makes two, and the backend adds user 101 after the existing like from 102; a
        // second press removes it again.
        assertEquals("2 Likes", text(ten, R.id.img_box_total_like));
        AppHost.waitUntil(() -> design(10).get("likes").toString().equals("[102,101]"));
        at(ten, R.id.img_box_heart_btn).performClick();
        AppHost.waitUntil(() -> design(10).get("likes").toString().equals("[102]"));
        // sizes S, M and L with the estimate (22 mm on a P3; the design is half as wide as high)
        at(ten, R.id.imageSetting_button).performClick();
        pause(100);
        touchSize(ten, R.id.imageSizeSmall);
        assertEquals("Approx. H11 * W6 mm", text(ten, R.id.img_box_img_size));
        touchSize(ten, R.id.imageSizeLarge);
        assertEquals("Approx. H22 * W11 mm", text(ten, R.id.img_box_img_size));
        touchSize(ten, R.id.imageSizeMedium);
        assertEquals("Approx. H15 * W8 mm", text(ten, R.id.img_box_img_size));
        at(ten, R.id.closeButton).performClick();
        // rotate, print through MainMenu's print, then resend (P3's long press)
        at(ten, R.id.rotate_button).performClick();
        // One press of rotate turns the card's image by 180 degrees.
        assertEquals(180f, at(ten, R.id.img_box_img).getRotation(), 0);
        pause(2000);
        at(ten, R.id.img_box_prink_btn).performClick();
        AppHost.waitUntil(() -> printer.fileDone);
        // Exactly one command reaches the printer for this print.
        assertEquals(Arrays.asList("d10_0070_R"), printer.commands);
        at(ten, R.id.img_box_prink_btn).performLongClick();
        // The long press asks before resending; its positive button sends a second command.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> printer.commands.size() == 2);
        // the uploader's profile; the safe box over an adult design opens the user check
        at(ten, R.id.profile_img).performClick();
        // The profile button opens the uploader's page with userId "103" as an extra.
        assertEquals("103", shadowOf(news).getNextStartedActivity().getStringExtra("userId"));
        // Design 6's card is covered by the safe box and design 5's is not.
        assertEquals(View.VISIBLE, at(card(news, 6), R.id.img_box_safebox).getVisibility());
        assertEquals(View.GONE, at(card(news, 5), R.id.img_box_safebox).getVisibility());
        at(card(news, 6), R.id.img_box_safebox_unlock_btn_group).performClick();
        assertEquals(Setting_User_Check.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        // add to a list picked by name
        at(ten, R.id.lists_img_modify_btn).performClick();
        news.findViewById(R.id.lists_img_modify_add_group).performClick();
        // Item 1 is the second list by name, and the backend's second list then holds design 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.waitUntil(() -> AppHost.backend.state.getAsJsonArray("lists").get(1).getAsJsonObject().get("designs").toString().equals("[10]"));
        AppHost.waitUntil(() -> app.getString(R.string.toast_save_success).equals(ShadowToast.getTextOfLatestToast()));
        // report another's design; delete an own one (the feed reloads without it)
        at(card(news, 9), R.id.lists_img_modify_btn).performClick();
        // Design 9 is not the user's own, so the menu's action reads Report; choosing it shows the
        // success dialog and records one report.
        assertEquals(app.getString(R.string.lists_image_modify_report), ((TextView) news.findViewById(R.id.lists_img_modify_delete_n_report_txt)).getText().toString());
        news.findViewById(R.id.lists_img_modify_delete_n_report_group).performClick();
        assertEquals(app.getString(R.string.lists_image_modify_report_success), dialog());
        assertEquals(1, design(9).getAsJsonArray("reports").size());
        at(card(news, 12), R.id.lists_img_modify_btn).performClick();
        news.findViewById(R.id.lists_img_modify_delete_n_report_group).performClick();
        // Design 12 is the user's own, so the same action deletes it.
        AppHost.waitUntil(() -> design(12) == null);
        // The reloaded feed still shows 10 cards, now starting at design 11.
        AppHost.waitUntil(() -> cards(news).size() == 10 && text(cards(news).get(0), R.id.img_box_description).startsWith("Design 11 "));
        // a #tag searches for it
        TextView description = (TextView) at(card(news, 9), R.id.img_box_description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        assertEquals("anchor", shadowOf(news).getNextStartedActivity().getStringExtra("keyword"));
        assertTrue(news.isFinishing());
    }

    @Test
    public void likePickLikesTilesAndOpensForYouAtTen() throws Exception {
        // the user already likes designs 1 and 3: the pick counts on from 2
        design(8).getAsJsonArray("likes").remove(new JsonPrimitive(101));
        Activity pick = open(arrive(), R.id.main_menu_like_pick);
        AppHost.waitUntil(() -> cards(pick).size() == 10);
        // With designs 1 and 3 already liked the counter starts at 2 of 10.
        assertTrue(((TextView) pick.findViewById(R.id.like_pick_done_btn)).getText().toString().endsWith("( 2/10 )"));
        // These are card positions, not design ids. Seven taps (1, 3 to 8) take the count from 2
        // to 9, so Done at i 9 still asks for more; the tap on 9 makes 10.
        for (int i : new int[]{1, 3, 4, 5, 6, 7, 8, 9}) {
            if (i == 9) {
                pick.findViewById(R.id.like_pick_done_btn).performClick();
                assertEquals(app.getString(R.string.foryou_like_pick_more_toast), ShadowToast.getTextOfLatestToast());
            }
            // The target count is read before the tap, so the wait below ends only once the
            // backend has stored this like.
            int liked = likedBy101() + 1;
            at(cards(pick).get(i), R.id.img_box).performClick();
            assertEquals(View.VISIBLE, at(cards(pick).get(i), R.id.img_box_like_pick_img).getVisibility());
            AppHost.waitUntil(() -> likedBy101() == liked);
        }
        pick.findViewById(R.id.like_pick_done_btn).performClick();
        assertEquals("foryou", shadowOf(pick).getNextStartedActivity().getStringExtra("type"));
    }

    static int likedBy101() {
        // Counts the designs whose likes include user 101.
        int n = 0;
        for (JsonElement d : AppHost.backend.state.getAsJsonArray("designs")) if (d.getAsJsonObject().getAsJsonArray("likes").contains(new JsonPrimitive(101))) n++;
        return n;
    }

    @Test
    public void nounGalleryPreviewsRotatesAndPrints() throws Exception {
        MainMenu menu = arrive();
        connect(menu);
        Noun noun = (Noun) open(menu, R.id.main_menu_noun);
        // The Noun gallery shows 2 cards.
        AppHost.waitUntil(() -> cards(noun).size() == 2);
        View leaf = cards(noun).get(0);
        assertEquals("Leaf #leaf", text(leaf, R.id.img_box_description));
        at(leaf, R.id.img_box_img).performClick();
        assertTrue(noun.isZoomShowing());
        noun.onBackPressed();
        assertFalse(noun.isZoomShowing() || noun.isFinishing());
        at(leaf, R.id.img_box_rotate_btn).performClick();
        pause(2000);
        at(leaf, R.id.img_box_prink_btn).performClick();
        AppHost.waitUntil(() -> printer.fileDone);
        // After a rotation the single print command sent is this one.
        assertEquals(Arrays.asList("n1_0100_R"), printer.commands);
    }

    @Test
    public void shopsShowTheirFeedVideoAndContacts() throws Exception {
        MainMenu menu = arrive();
        // A template for the shops' video URLs on the backend, filled with a folder and a file
        // name.
        String media = AppHost.backend.url() + "/%s/FORYOU/SHOP_AD/%s.mp4";
        // Each row holds a MainMenu button, the design ids its screen should show, its video URL
        // (null where none is checked) and the intent action of its first contact.
        Object[][] shops = {
                {R.id.main_menu_shop_1, Arrays.asList(1, 2, 3), String.format(media, "BRISAREN_APP_RES", "Shop_AD_1"), Intent.ACTION_SEND},
                {R.id.main_menu_shop_2, Arrays.asList(4, 5), String.format(media, "EXAMPLE_APP_RES", "Shop_AD_2"), Intent.ACTION_VIEW},
                {R.id.main_menu_shop_3, Arrays.asList(6, 7), String.format(media, "BRISAREN_APP_RES", "Shop_AD_3"), Intent.ACTION_SEND},
                {R.id.main_menu_bloom_work, Arrays.asList(8, 9), null, Intent.ACTION_VIEW},
        };
        // each shop's last design is blind: its card loses its print buttons
        for (int blind : new int[]{3, 5, 7, 9}) design(blind).addProperty("isBlind", true);
        // One estimate per shop, compared with each other after the loop.
        List<String> estimates = new ArrayList<>();
        for (Object[] shop : shops) {
            Activity screen = open(menu, (Integer) shop[0]);
            // Waits until the screen has as many cards as the row's list of ids.
            AppHost.waitUntil(() -> cards(screen).size() == ((List<?>) shop[1]).size());
            assertEquals(shop[1], ids(screen));
            View plain = cards(screen).get(0), blinded = cards(screen).get(cards(screen).size() - 1);
            assertTrue(at(plain, R.id.img_box_prink_btn).isShown() && !at(blinded, R.id.img_box_prink_btn).isShown());
            // the heart's preview is closed first by back; the designs are alike, and so are their size estimates
            at(plain, R.id.img_box_heart_btn_group).performClick();
            screen.onBackPressed();
            // isZoomShowing comes from base.BaseActivity, which these screens extend.
            assertFalse(((base.BaseActivity) screen).isZoomShowing() || screen.isFinishing());
            estimates.add(text(plain, R.id.img_box_img_size));
            // plain taps on S, then L, come back to the large estimate
            at(plain, R.id.imageSetting_button).performClick();
            pause(100);
            tapSize(plain, R.id.imageSizeSmall);
            tapSize(plain, R.id.imageSizeLarge);
            assertEquals(estimates.get(estimates.size() - 1), text(plain, R.id.img_box_img_size));
            at(plain, R.id.closeButton).performClick();
            // Only the shops whose row has a URL are checked for a playing video.
            if (shop[2] != null) {
                PlayerView video = screen.findViewById(R.id.shop_ad_movie);
                assertEquals(shop[2], video.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
                assertTrue(video.getPlayer().isPlaying());
            }
            screen.findViewById(R.id.shop_ad_mid_contact_1).performClick();
            // The first contact starts a share (ACTION_SEND) or a view (ACTION_VIEW), depending on
            // the shop.
            assertEquals(shop[3], shadowOf(screen).getNextStartedActivity().getAction());
        }
        // Every shop's first card gives the same estimate as the first shop's.
        assertEquals(Collections.nCopies(shops.length, estimates.get(0)), estimates);
        // the first shop: dial, preview from the heart, print hand-off
        Activity first = open(menu, R.id.main_menu_shop_1);
        AppHost.waitUntil(() -> cards(first).size() == 3);
        first.findViewById(R.id.shop_ad_mid_contact_2).performClick();
        // The second contact starts a dial intent with this number.
        assertEquals("tel:+820000000000", shadowOf(first).getNextStartedActivity().getDataString());
        View one = card(first, 1);
        at(one, R.id.img_box_heart_btn_group).performClick();
        assertTrue(((Shop_Ad_1) first).isZoomShowing());
        pause(2000);
        // No printer is connected in this test; the press still leaves design 1 pending with
        // BlePrinter.
        at(one, R.id.img_box_prink_btn).performClick();
        // MainMenu keeps the file name of the print handed over.
        assertEquals("d1_0100_N", MainMenu.printFileName);
        assertEquals(1, BlePrinter.getInstance().getPendingDesign().designId);
    }

    // Robolectric draws no frames: the page's slide-in animation is run to its end as drawing would.
    static void played(View page) {
        // The animation's time base: the first call starts it at this time, and a time 10 seconds
        // later ends any animation shorter than that.
        long now = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
        page.getAnimation().getTransformation(now, new android.view.animation.Transformation());
        page.getAnimation().getTransformation(now + 10000, new android.view.animation.Transformation());
        // The idle then runs whatever was posted when the animation ended.
        pause(100);
    }

    @Test
    public void printTutorialTurnsThreePagesThenCloses() throws Exception {
        Activity tutorial = open(arrive(), R.id.main_menu_print_tutorial);
        tutorial.findViewById(R.id.start_welcome_1page_btn).performClick();
        played(tutorial.findViewById(R.id.start_welcome_2page));
        // The second page shows once its slide-in has been run to its end.
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.start_welcome_2page).getVisibility());
        tutorial.findViewById(R.id.start_welcome_2page_btn).performClick();
        played(tutorial.findViewById(R.id.start_welcome_3page));
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.start_welcome_3page).getVisibility());
        tutorial.findViewById(R.id.start_welcome_3page_btn).performClick();
        // The button on the third page closes the tutorial.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aRefusedLoadShowsTheToastAndCloses() throws Exception {
        MainMenu menu = arrive();
        // The device entry for the stored token is given the token "ended", so the app's later
        // loads are refused.
        AppHost.backend.device("feed-token").addProperty("token", "ended");
        for (int button : new int[]{R.id.main_menu_whats_new, R.id.main_menu_like_pick, R.id.main_menu_noun, R.id.main_menu_shop_1}) {
            // Cleared for each screen, so a toast from the previous screen cannot satisfy the
            // check.
            ShadowToast.reset();
            Activity screen = open(menu, button);
            // A refused load closes the screen; the wait ends once it is finishing.
            AppHost.waitUntil(screen::isFinishing);
            assertEquals(app.getString(R.string.toast_list_call_error), ShadowToast.getTextOfLatestToast());
        }
    }
}
