package v4.app.sketchon.b2b.BrisarenProfileRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.cards;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.inCard;
import static v4.app.sketchon.b2b.BrisarenDesignRecyclerView.FeedHost.signedIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import printer.ble.Constants;
import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.BrisarenDesignRecyclerView.BrisarenDesignRecyclerActivity;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.Account_Main;

@RunWith(RobolectricTestRunner.class)
public class BrisarenProfileActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // MainMenu.deviceModel is static and the first test sets it to P3 and then P4, so without
        // this reset to C1 the next test would start with a leftover printer model.
        MainMenu.deviceModel = Constants.DeviceModel.C1;
        AppHost.stop();
    }

    /**
     * The type extra doubles as the screen title; the feed is returned only once exactly count
     * cards are on screen.
     */
    private static Activity feed(MainMenu menu, String type, int count) {
        Activity feed = AppHost.launch(BrisarenDesignRecyclerActivity.class, new Intent(menu, BrisarenDesignRecyclerActivity.class).putExtra("type", type).putExtra("title", type));
        AppHost.waitUntil(() -> cards(feed).size() == count);
        return feed;
    }

    @Test
    public void aUsersProfilePagesTheirDesignsAndPrints() throws Exception {
        JsonArray designs = AppHost.backend.state.getAsJsonArray("designs");
        // Five copies of the fourth seeded design become ids 13 to 17, each with a "Design <id>
        // #script" description that cards() can parse, so the author's total reaches eleven, one
        // more than the first page of ten shows.
        for (int id = 13; id <= 17; id++) {
            JsonObject copy = designs.get(3).getAsJsonObject().deepCopy();
            copy.addProperty("designId", id);
            copy.addProperty("description", "Design " + id + " #script");
            designs.add(copy);
        }
        MainMenu menu = signedIn("free");
        MainMenu.deviceModel = Constants.DeviceModel.P3;
        Activity foryou = feed(menu, "foryou", 4);
        // Design 1's card belongs to the author whose designs are copied above.
        inCard(foryou, 1, R.id.profile_img).performClick();
        Activity profile = AppHost.next(foryou);
        AppHost.waitUntil(() -> cards(profile).size() == 10);
        assertEquals("inkmaster", ((TextView) profile.findViewById(R.id.profileName_tv)).getText().toString());
        assertEquals("11 Posts", ((TextView) profile.findViewById(R.id.totalDesignCount_tv)).getText().toString());
        // The RecyclerView's first child here is a ScrollView; scrolling it by its content's full
        // height reaches the end and makes the profile load the eleventh design.
        ScrollView scroller = (ScrollView) ((RecyclerView) profile.findViewById(R.id.mainContentsView)).getChildAt(0);
        scroller.scrollTo(0, scroller.getChildAt(0).getHeight());
        AppHost.waitUntil(() -> cards(profile).size() == 11);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 13, 14, 15, 16, 17), cards(profile));

        // Two seconds of main-looper time pass before each print tap, here and in the P4 loop
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        inCard(profile, 5, R.id.img_box_prink_btn).performClick();
        // Under P3 the print file name is the design's name with no prefix.
        assertEquals("d5_0100_N", MainMenu.printFileName);
        inCard(profile, 5, R.id.img_box_prink_btn).performLongClick();
        assertEquals(profile.getString(R.string.image_re_send_message), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // a P4 gets the prefix once, however often the design prints
        MainMenu.deviceModel = Constants.DeviceModel.P4;
        // Two prints of design 5 under P4 still give one prefix, "1056" in front of "d5_0100_N",
        // not two.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            inCard(profile, 5, R.id.img_box_prink_btn).performClick();
        }
        assertEquals("1056d5_0100_N", MainMenu.printFileName);

        inCard(profile, 5, R.id.designImageZoom_iv).performClick();
        assertTrue(((BrisarenProfileActivity) profile).isZoomShowing());
        // The first back press only closes the zoom and leaves the profile open; the second one
        // finishes it.
        profile.onBackPressed();
        assertFalse(((BrisarenProfileActivity) profile).isZoomShowing() || profile.isFinishing());
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void ownProfileOpensTheAccountScreen() throws Exception {
        Activity latest = feed(signedIn("free"), "latest", 10);
        // Design 12 is the signed-in user's own, so its profile does not list designs but hands
        // off to Account_Main, and no cards appear.
        inCard(latest, 12, R.id.profile_img).performClick();
        Activity profile = AppHost.next(latest);
        AppHost.waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(Account_Main.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, cards(profile).size());
    }
}
