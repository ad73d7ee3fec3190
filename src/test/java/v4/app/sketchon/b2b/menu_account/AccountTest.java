/*
 * Robolectric tests of the account area. A user signed in through FeedHost.signedIn opens
 * Account_Main from MainMenu, and from there the profile editor, the photo picker with its crop
 * box, and the subscription screen. setUp pauses the Choreographer with 16 ms frames and turns on
 * real spinner selection. tearDown clears that property and the billing test purchases, and resets
 * the static purchaseState and planCode, which outlive each activity. The helpers account,
 * editProfile and subscribe wait for their screen's replies before returning. Assertions read the
 * backend account through feeder.
 */
package v4.app.sketchon.b2b.menu_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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
        // The property is cleared so later tests get the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // null removes any purchases a test installed.
        BillingClient.setTestPurchases(null);
        // Both statics hold values from the last purchase or plan load, so they are set back to
        // "0" and "free" for the next test.
        Account_Subscribe.purchaseState = "0";
        Account_Main.planCode = "free";
        AppHost.stop();
    }

    static JsonObject feeder() {
        // The record is looked up again on each call, so assertions see the backend's latest
        // state.
        return AppHost.backend.account("loginId", "feeder@example.com");
    }

    static Account_Main account(String plan) throws Exception {
        // userId is cleared first so the wait passes only once this sign-in sets it to "101".
        MainMenu.userId = "";
        MainMenu menu = FeedHost.signedIn(plan);
        AppHost.waitUntil(() -> MainMenu.userId.equals("101"));
        menu.findViewById(R.id.main_menu_account).performClick();
        Account_Main account = (Account_Main) AppHost.next(menu);
        // Returns only after the shown user name equals the backend record, which means the
        // profile reply has been applied.
        AppHost.waitUntil(() -> account.userName.getText().toString().equals(feeder().get("username").getAsString()));
        return account;
    }

    // The card of the i-th own upload: its root, whose children are the header, image, buttons ... description.
    static ViewGroup card(Account_Main account, int i) {
        // Each child of designListContainer wraps the card root as its first child, hence the two
        // getChildAt calls.
        return (ViewGroup) ((ViewGroup) account.designListContainer.getChildAt(i)).getChildAt(0);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static void pause(long millis) {
        // Advances the main looper by the given time and runs the tasks and frames that fall due
        // in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void accountShowsProfilePlanAndOwnUploadsWithTheirCardJobs() throws Exception {
        // a tag need not be written in the description
        AppHost.backend.state.getAsJsonArray("designs").get(10).getAsJsonObject().addProperty("description", "Design 11");
        Account_Main account = account("free");
        // The account owns two uploads; card 0 is design 11 and card 1 is design 12.
        AppHost.waitUntil(() -> account.designListContainer.getChildCount() == 2);
        assertEquals(View.GONE, account.userProfile.getVisibility());
        assertEquals("2 posts", text(account.userPosts));
        assertEquals("Free plan", text(account.subscribePlan));
        assertEquals("3 left", text(account.uploadCountText));
        assertNotNull(account.uploadCountImage.getBackground());
        assertEquals(View.GONE, account.paymentButton.getVisibility());
        // Child 5 of a card is the description text.
        assertEquals("Design 12 #sun", text((TextView) card(account, 1).getChildAt(5)));
        assertEquals("Design 11", text((TextView) card(account, 0).getChildAt(5)));

        // like toggles on the backend; delete asks first, then the uploads reload
        ((ViewGroup) ((ViewGroup) card(account, 1).getChildAt(2)).getChildAt(0)).getChildAt(0).performClick();
        // The like button is child 0 of child 0 of card 1's child 2. The likes are compared as
        // JSON text, so 101 must be appended after the existing 103.
        AppHost.waitUntil(() -> AppHost.backend.state.getAsJsonArray("designs").get(11).getAsJsonObject().get("likes").toString().equals("[103,101]"));
        ((ViewGroup) card(account, 0).getChildAt(0)).getChildAt(2).performClick();
        account.deleteGroup.performClick();
        assertEquals(account.getString(R.string.account_post_delete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the list reloads to one card and the backend's designs array drops to 13.
        AppHost.waitUntil(() -> account.designListContainer.getChildCount() == 1);
        assertEquals(13, AppHost.backend.state.getAsJsonArray("designs").size());

        account.upgradePlanButton.performClick();
        // Only the started intent's target class is checked, since Account_Subscribe is not
        // created here.
        assertEquals(Account_Subscribe.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    static Account_Edit_Profile editProfile() throws Exception {
        Account_Main account = account("free");
        account.editProfileLayout.performClick();
        Account_Edit_Profile edit = (Account_Edit_Profile) AppHost.next(account);
        // the screen asks for the profile on create and on resume: both replies are in before typing
        AppHost.waitUntil(() -> Collections.frequency(new ArrayList<>(AppHost.backend.requests), "GET /app/users/my-info") == 5 && text(edit.emailText).equals("feeder@example.com"));
        long settled = System.currentTimeMillis() + 500;
        // settled is a wall-clock deadline 500 ms later. gender must also move off "0", which it
        // holds until the spinner reports the loaded row.
        AppHost.waitUntil(() -> System.currentTimeMillis() > settled && !edit.gender.equals("0"));
        return edit;
    }

    @Test
    public void editProfileSavesNameDescriptionAndGenderOnTheBackend() throws Exception {
        Account_Edit_Profile edit = editProfile();
        assertEquals("feeder", text(edit.nicknameInput));
        assertEquals("", text(edit.descriptionInput));
        // The loaded gender shows as spinner row 3.
        assertEquals(3, edit.genderSpinner.getSelectedItemPosition());
        edit.nicknameClearButton.performClick();
        assertEquals("", text(edit.nicknameInput));
        edit.nicknameInput.setText("Inkfan");
        edit.descriptionInput.setText("Fine lines");
        edit.descriptionClearButton.performClick();
        assertEquals("", text(edit.descriptionInput));
        edit.descriptionInput.setText("Fine lines");
        // a picked row is reported once the spinner has laid it out
        edit.genderSpinner.setSelection(0);
        AppHost.waitUntil(() -> edit.gender.equals("0"));
        edit.confirmButton.performClick();
        // Row 0 leaves gender at "0", so confirm is refused with the gender toast and nothing is
        // saved.
        assertEquals(edit.getString(R.string.toast_gender_check), ShadowToast.getTextOfLatestToast());
        edit.genderSpinner.setSelection(1);
        // Row 1 is reported as "female".
        AppHost.waitUntil(() -> edit.gender.equals("female"));
        edit.confirmButton.performClick();
        // A successful save finishes the screen, after which the toast and the backend record are
        // read.
        AppHost.waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Inkfan", feeder().get("username").getAsString());
        assertEquals("Fine lines", feeder().get("description").getAsString());
        assertEquals("female", feeder().get("gender").getAsString());
    }

    @Test
    public void refusedNameAndFailedProfileLoadAreShown() throws Exception {
        Account_Edit_Profile edit = editProfile();
        edit.nicknameClearButton.performClick();
        edit.confirmButton.performClick();
        // An emptied nickname is refused, the reply shows the network-check toast, the screen
        // stays open, and the stored name is unchanged.
        AppHost.waitUntil(() -> edit.getString(R.string.toast_network_check).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("feeder", feeder().get("username").getAsString());

        // a token the backend no longer knows: the profile load fails, and OK signs out to Login
        AppHost.backend.device("feed-token").addProperty("token", "ended");
        // A fresh instance is launched so its profile load uses the changed token.
        Account_Edit_Profile again = AppHost.launch(Account_Edit_Profile.class, new Intent(edit, Account_Edit_Profile.class));
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(edit.getString(R.string.popup_concurrentuser), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(again::isFinishing);
        assertEquals(Login.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Signing out leaves the cached user id as an empty string rather than removing it.
        assertEquals("", edit.getSharedPreferences("user_id_cash00", 0).getString("user_id_cash_XML00", null));
    }

    @Test
    public void networkFailuresOnTheProfileKeepTheUserSignedIn() throws Exception {
        Account_Edit_Profile edit = editProfile();
        AppHost.stop();
        // The toast count is taken after the backend stops, so each failed request adds exactly
        // one toast.
        int toasts = ShadowToast.shownToastCount();
        edit.nicknameInput.setText("Inkfan");
        edit.confirmButton.performClick();
        AppHost.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        // The progress overlay is hidden again after the failed save.
        assertEquals(View.GONE, edit.progressLayout.getVisibility());
        // opened again, the screen loads the profile on create and on resume: both fail on the network
        Account_Edit_Profile again = AppHost.launch(Account_Edit_Profile.class, new Intent(edit, Account_Edit_Profile.class));
        // Count +1 is the failed save; +2 and +3 are the create and resume loads of the new
        // instance.
        AppHost.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 3);
        assertEquals(edit.getString(R.string.toast_network_check), ShadowToast.getTextOfLatestToast());
        // A network failure shows no sign-out dialog, and the cached email stays, unlike the
        // refused-token case.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(edit.isFinishing() || again.isFinishing());
        assertEquals("feeder@example.com", edit.getSharedPreferences("user_id_cash00", 0).getString("user_id_cash_XML00", null));
    }

    static MotionEvent touch(int action, float x, float y) {
        // Builds a single-pointer event at (x, y) with the current uptime and no meta state.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void newPhotoIsCroppedUploadedAndServed() throws Exception {
        Account_Edit_Profile edit = editProfile();
        edit.findViewById(R.id.profileImageUpload_iv).performClick();
        ProfileImageModifyActivity photo = (ProfileImageModifyActivity) AppHost.next(edit);
        // Opening the photo screen starts a gallery request for a result, which is answered below.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(photo.getCacheDir(), "picked.jpg");
        // A 600 by 400 JPEG in the cache directory acts as the picked image, and its EXIF
        // orientation is written as normal.
        Bitmap picked = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        // The main looper is advanced 100 ms before the picked image is delivered.
        pause(100);
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        View image = photo.findViewById(R.id.profileImage_iv);
        // The crop view is the second child of the content root.
        CropSelectionView crop = (CropSelectionView) ((ViewGroup) photo.findViewById(R.id.contentsRootView_layout)).getChildAt(1);
        float width = crop.cropWidth, left = crop.cropLeft;
        // drag the box right by 10, then spread two fingers to grow it
        crop.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, left + 5, crop.cropTop + 5));
        crop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, left + 15, crop.cropTop + 5));
        // Down at left+5 and a move to left+15 shift the box by 10.
        assertEquals(left + 10, crop.cropLeft, 0.01);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = at[1].y = 8;
        // Pointer 0 stays at (0,0) and pointer 1 is at (8,8). The two-finger move grows cropWidth
        // by 8.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(width + 8, crop.cropWidth, 0.01);

        photo.findViewById(R.id.confirm_tv).performClick();
        AppHost.waitUntil(photo::isFinishing);
        String path = feeder().get("profileImagePath").getAsString();
        assertTrue(path.startsWith("/photos/"));
        // The uploaded width is the crop width scaled from view pixels to the 600-pixel image. For
        // example, a 300-pixel view and a box of 100+8 give (int)(108*600/300) = 216. The served
        // file is read back through the backend URL.
        assertEquals((int) ((width + 8) * 600f / image.getWidth()), ImageIO.read(new URL(AppHost.backend.url() + path)).getWidth());
    }

    @Test
    public void cancelledGalleryClosesThePhotoScreen() throws Exception {
        Account_Edit_Profile edit = editProfile();
        edit.findViewById(R.id.profileImageUpload_iv).performClick();
        ProfileImageModifyActivity photo = (ProfileImageModifyActivity) AppHost.next(edit);
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancelling finishes the photo screen at once, and the profile keeps its seeded image
        // path.
        assertTrue(photo.isFinishing());
        assertEquals("/images/u101.png", feeder().get("profileImagePath").getAsString());
    }

    static Account_Subscribe subscribe() throws Exception {
        Account_Main account = account("free");
        account.upgradePlanButton.performClick();
        Account_Subscribe subscribe = (Account_Subscribe) AppHost.next(account);
        // Waits until the progress overlay is hidden, then runs 2000 ms more of main-looper time
        // so delayed tasks are done before the test clicks.
        AppHost.waitUntil(() -> subscribe.progressLayout.getVisibility() == View.GONE);
        pause(2000);
        return subscribe;
    }

    @Test
    public void unpaidBillingClosesSubscribeAndThePlanStaysFree() throws Exception {
        Account_Subscribe subscribe = subscribe();
        // The terms and privacy texts are driven by a touch-down at (1,1); only the started
        // intents are checked.
        subscribe.joinText2.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(Setting_Term.class.getName(), shadowOf(subscribe).getNextStartedActivity().getComponent().getClassName());
        subscribe.joinText4.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertEquals(Setting_Pri.class.getName(), shadowOf(subscribe).getNextStartedActivity().getComponent().getClassName());
        // With no test purchases, choosing a plan finishes the screen, purchaseState stays "0",
        // and no receipt is sent.
        subscribe.groupTenderfootButton.performClick();
        AppHost.waitUntil(subscribe::isFinishing);
        assertEquals("0", Account_Subscribe.purchaseState);
        assertEquals("free", feeder().get("productCode").getAsString());
        assertFalse(AppHost.backend.requests.contains("POST /app/subscriptions/check/receipt/google"));
    }

    @Test
    public void paidPurchaseSendsTheReceiptAndPaymentOpensPlay() throws Exception {
        // The purchase JSON names product s05 and token play-token-1, and the test expects both to
        // reach the backend.
        BillingClient.setTestPurchases(List.of(new Purchase("{\"productId\":\"s05\",\"purchaseToken\":\"play-token-1\"}", "signature")));
        Account_Subscribe subscribe = subscribe();
        subscribe.groupShowcaseButton.performClick();
        // The backend plan becomes s05, and the stored receipt carries the purchase token.
        AppHost.waitUntil(() -> feeder().get("productCode").getAsString().equals("s05"));
        assertEquals("play-token-1", AppHost.backend.state.getAsJsonArray("receipts").get(0).getAsJsonObject().get("billingToken").getAsString());
        subscribe.onBackPressed();
        // Pressing back does not finish the screen.
        assertFalse(subscribe.isFinishing());

        // A fresh account screen on the s05 plan shows the premium label and hides the upgrade
        // button.
        Account_Main account = account("s05");
        assertEquals("Premium plan", text(account.subscribePlan));
        assertEquals(View.GONE, account.upgradePlanButton.getVisibility());
        // planCode is set to "G" asynchronously, so it is waited for before payment is pressed.
        AppHost.waitUntil(() -> Account_Main.planCode.equals("G"));
        account.paymentButton.performClick();
        // The payment button starts an intent aimed at the com.android.vending package.
        assertEquals("com.android.vending", shadowOf(account).getNextStartedActivity().getPackage());
    }
}
