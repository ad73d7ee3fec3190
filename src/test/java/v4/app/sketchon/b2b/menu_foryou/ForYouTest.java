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

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.PrinterStandIn;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

// The For You screens from MainMenu: what's new, the design-card jobs, like pick, the Noun gallery, the shops and
// the print tutorial, against the backend and printer stand-ins.
@RunWith(RobolectricTestRunner.class)
public class ForYouTest {

    final Application app = RuntimeEnvironment.getApplication();
    PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        // The cards resize their safe box on every layout: frames come with the clock, as on a phone, not back to back.
        ShadowChoreographer.setPaused(true);
        AppHost.start();
        printer = new PrinterStandIn("BrisarenM P3", "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        printer.off();
        AppHost.stop();
    }

    // The app starts (server paths, printer link), then MainMenu opens with the token and plan Login stores.
    MainMenu arrive() {
        app.getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", "feed-token").commit();
        app.getSharedPreferences("subscription_cash00", 0).edit().putString("subscription_cash_XML00", "free").commit();
        StartApp start = AppHost.launch(StartApp.class, new Intent(app, StartApp.class));
        AppHost.waitUntil(() -> shadowOf(start).getNextStartedActivity() != null);
        return AppHost.launch(MainMenu.class, new Intent(app, MainMenu.class));
    }

    static Activity open(MainMenu menu, int button) throws Exception {
        menu.findViewById(button).performClick();
        return AppHost.next(menu);
    }

    void connect(MainMenu menu) {
        MainMenu.deviceChangeButton.performClick();
        ((ListView) menu.findViewById(R.id.main_menu_device_list)).performItemClick(null, 0, 0);
        AppHost.waitUntil(() -> !MainMenu.printerAddress.isEmpty());
    }

    // The screens rename a card's views to the design's id: a view is found by its place in a fresh card.
    static View at(View card, int id) throws Exception {
        View fresh = card.getClass().getConstructor(Context.class).newInstance(card.getContext());
        List<Integer> path = new ArrayList<>();
        for (View v = fresh.findViewById(id); v != fresh; v = (View) v.getParent()) path.add(0, ((ViewGroup) v.getParent()).indexOfChild(v));
        View v = card;
        for (int i : path) v = ((ViewGroup) v).getChildAt(i);
        return v;
    }

    static List<View> cards(Activity screen) {
        ViewGroup list = screen.findViewById(R.id.P_mylist_list);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) cards.add(list.getChildAt(i));
        return cards;
    }

    static String text(View card, int id) throws Exception {
        return ((TextView) at(card, id)).getText().toString();
    }

    // The design ids the cards show (each description starts "Design <id>").
    static List<Integer> ids(Activity screen) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (View card : cards(screen)) ids.add(Integer.parseInt(text(card, R.id.img_box_description).split(" ")[1]));
        return ids;
    }

    static View card(Activity screen, int designId, int id) throws Exception {
        for (View card : cards(screen)) if (text(card, R.id.img_box_description).startsWith("Design " + designId + " ")) return at(card, id);
        throw new AssertionError("no card for design " + designId);
    }

    static JsonObject design(int id) {
        for (JsonElement d : AppHost.backend.state.getAsJsonArray("designs")) if (d.getAsJsonObject().get("designId").getAsInt() == id) return d.getAsJsonObject();
        return null;
    }

    static String dialog() {
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // A finger lifted over a size label (S, M or L) of a card's size bar.
    static void touchSize(View card, int label) {
        View bar = card.findViewById(R.id.movingBar_iv), frame = (View) bar.getParent(), l = card.findViewById(label);
        float x = l.getX() + l.getWidth() / 2f + frame.getX() + bar.getWidth() / 2f;
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
    }

    @Test
    public void whatsNewShowsItsSectionsAndPagesTheNewestDesigns() throws Exception {
        Activity news = open(arrive(), R.id.main_menu_whats_new);
        AppHost.waitUntil(() -> cards(news).size() == 10);
        ViewGroup sections = ((Whats_New_ScrollView) news.findViewById(R.id.lists_list_scroll)).getRootView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) if (sections.getChildAt(i) instanceof TextView) texts.add(((TextView) sections.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("New this week", "Fresh linework from our artists", "Rose sleeve", "Flash sheets"), texts.subList(0, 4));
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), ids(news));

        Whats_New_ScrollView scroll = news.findViewById(R.id.lists_list_scroll);
        pause(100);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        AppHost.waitUntil(() -> cards(news).size() == 12);
        assertEquals(Arrays.asList(2, 1), ids(news).subList(10, 12));
    }
}
