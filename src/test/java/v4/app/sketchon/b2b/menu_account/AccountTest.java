package v4.app.sketchon.b2b.menu_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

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
import v4.app.sketchon.b2b.login.Login;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Pri;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Term;

// The account screens, reached as a signed-in user does: main menu -> account -> edit profile / photo / subscribe.
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // frames come at a phone's rate: the own-upload cards re-lay themselves out on every frame
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // the gender spinner reports its selection after layout, with the selected row, as on a phone
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        BillingClient.setTestPurchases(null);
        Account_Subscribe.purchaseState = "0";
        Account_Main.planCode = "free";
        AppHost.stop();
    }

    static JsonObject feeder() {
        return AppHost.backend.state.getAsJsonArray("feedAccounts").get(0).getAsJsonObject();
    }

    static Account_Main account(String plan) throws Exception {
        MainMenu.userId = "";
        MainMenu menu = FeedHost.signedIn(plan);
        AppHost.waitUntil(() -> MainMenu.userId.equals("101"));
        menu.findViewById(R.id.main_menu_account).performClick();
        Account_Main account = (Account_Main) AppHost.next(menu);
        AppHost.waitUntil(() -> account.userName.getText().toString().equals(feeder().get("username").getAsString()));
        return account;
    }

    // The card of the i-th own upload: its root, whose children are the header, image, buttons ... description.
    static ViewGroup card(Account_Main account, int i) {
        return (ViewGroup) ((ViewGroup) account.designListContainer.getChildAt(i)).getChildAt(0);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void accountShowsProfilePlanAndOwnUploadsWithTheirCardJobs() throws Exception {
        Account_Main account = account("free");
        AppHost.waitUntil(() -> account.designListContainer.getChildCount() == 2);
        assertEquals(View.GONE, account.userProfile.getVisibility());
        assertEquals("2 posts", text(account.userPosts));
        assertEquals("Free plan", text(account.subscribePlan));
        assertEquals("3 left", text(account.uploadCountText));
        assertNotNull(account.uploadCountImage.getBackground());
        assertEquals(View.GONE, account.paymentButton.getVisibility());
        assertEquals("Design 12 #sun", text((TextView) card(account, 1).getChildAt(5)));

        // like toggles on the backend; delete asks first, then the uploads reload
        ((ViewGroup) ((ViewGroup) card(account, 1).getChildAt(2)).getChildAt(0)).getChildAt(0).performClick();
        AppHost.waitUntil(() -> AppHost.backend.state.getAsJsonArray("designs").get(11).getAsJsonObject().get("likes").toString().equals("[103,101]"));
        ((ViewGroup) card(account, 0).getChildAt(0)).getChildAt(2).performClick();
        account.deleteGroup.performClick();
        assertEquals(account.getString(R.string.account_post_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> account.designListContainer.getChildCount() == 1);
        assertEquals(11, AppHost.backend.state.getAsJsonArray("designs").size());

        account.upgradePlanButton.performClick();
        assertEquals(Account_Subscribe.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    static Account_Edit_Profile editProfile() throws Exception {
        Account_Main account = account("free");
        account.editProfileLayout.performClick();
        Account_Edit_Profile edit = (Account_Edit_Profile) AppHost.next(account);
        // the screen asks for the profile on create and on resume: both replies are in before typing
        AppHost.waitUntil(() -> AppHost.backend.requests.stream().filter(r -> r.equals("GET /app/users/my-info")).count() == 5 && text(edit.emailText).equals("feeder@example.com"));
        pause(500);
        return edit;
    }

    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    static Account_Subscribe subscribe() throws Exception {
        Account_Main account = account("free");
        account.upgradePlanButton.performClick();
        Account_Subscribe subscribe = (Account_Subscribe) AppHost.next(account);
        AppHost.waitUntil(() -> subscribe.progressLayout.getVisibility() == View.GONE);
        pause(2000);
        return subscribe;
    }

    @Test
    public void unpaidBillingClosesSubscribeAndThePlanStaysFree() throws Exception {
        Account_Subscribe subscribe = subscribe();
        subscribe.joinText2.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(Setting_Term.class.getName(), shadowOf(subscribe).getNextStartedActivity().getComponent().getClassName());
        subscribe.joinText4.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(Setting_Pri.class.getName(), shadowOf(subscribe).getNextStartedActivity().getComponent().getClassName());
        subscribe.groupTenderfootButton.performClick();
        AppHost.waitUntil(subscribe::isFinishing);
        assertEquals("0", Account_Subscribe.purchaseState);
        assertEquals("free", feeder().get("productCode").getAsString());
        assertFalse(AppHost.backend.requests.contains("POST /app/subscriptions/check/receipt/google"));
    }

    @Test
    public void paidPurchaseSendsTheReceiptAndPaymentOpensPlay() throws Exception {
        BillingClient.setTestPurchases(List.of(new Purchase("{\"productId\":\"s05\",\"purchaseToken\":\"play-token-1\"}", "signature")));
        Account_Subscribe subscribe = subscribe();
        subscribe.groupShowcaseButton.performClick();
        AppHost.waitUntil(() -> feeder().get("productCode").getAsString().equals("s05"));
        assertEquals("play-token-1", AppHost.backend.state.getAsJsonArray("receipts").get(0).getAsJsonObject().get("billingToken").getAsString());
        subscribe.onBackPressed();
        assertFalse(subscribe.isFinishing());

        Account_Main account = account("free");
        assertEquals("Premium plan", text(account.subscribePlan));
        assertEquals(View.GONE, account.upgradePlanButton.getVisibility());
        AppHost.waitUntil(() -> Account_Main.planCode.equals("G"));
        account.paymentButton.performClick();
        assertEquals("com.android.vending", shadowOf(account).getNextStartedActivity().getPackage());
    }
}
