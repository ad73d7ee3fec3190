/*
 * Tests the sign-up screen opened from Login's join button. An email is verified in three steps:
 * sendCode asks the backend for a code, the test reads that code from backend.state's signupCodes
 * keyed by the address, and the code is typed and confirmed. Only then does fillForm's join press
 * get past the email check. Dialogs are answered with LoginTest.ok, so each shownDialog waits for
 * a new dialog. New accounts are read from the end of the backend's accounts array.
 */
package v4.app.sketchon.b2b.login;

import static org.junit.Assert.assertEquals;
import static v4.app.sketchon.b2b.login.LoginTest.app;
import static v4.app.sketchon.b2b.login.LoginTest.message;
import static v4.app.sketchon.b2b.login.LoginTest.ok;
import static v4.app.sketchon.b2b.login.LoginTest.shownDialog;
import static v4.app.sketchon.b2b.login.LoginTest.type;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Pri;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Term;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /**
     * Reassigned in every setUp, so each test drives a freshly started screen.
     */
    private Activity join;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Activity login = LoginTest.openLogin();
        login.findViewById(R.id.join_Btn).performClick();
        join = AppHost.next(login);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private void click(int id) {
        join.findViewById(id).performClick();
    }

    // Sends a code to the email; returns the message of the dialog that answers.
    private String sendCode(String email) {
        type(join, R.id.join_insert_email, email);
        click(R.id.join_insert_email_send_code);
        Dialog answer = shownDialog();
        String text = message(answer);
        // The dialog is answered before returning, so the next shownDialog cannot return this one
        // again.
        ok(answer);
        return text;
    }

    /**
     * Sets the nickname and the first password to fixed values, the confirm password from the
     * argument, and a gender row, then presses join. Any password other than "newpass123" makes
     * the two fields differ.
     */
    private void fillForm(String password, int gender) {
        type(join, R.id.join_insert_nickname, "newbie");
        type(join, R.id.join_insert_pwd1, "newpass123");
        type(join, R.id.join_insert_pwd2, password);
        ((Spinner) join.findViewById(R.id.gender_spinner)).setSelection(gender);
        // The spinner reports the new row later, so join is pressed only once the wanted position
        // is selected.
        AppHost.waitUntil(() -> ((Spinner) join.findViewById(R.id.gender_spinner)).getSelectedItemPosition() == gender);
        click(R.id.join_join_btn);
    }

    @Test
    public void signUpCreatesTheAccountAndLeadsToLogin() throws Exception {
        assertEquals(app().getString(R.string.popup_join_send_code_success), sendCode("newbie@example.com"));
        // The code is taken straight from backend state, so no mail delivery is needed.
        type(join, R.id.join_insert_code_txt, AppHost.backend.state.getAsJsonObject("signupCodes").get("newbie@example.com").getAsString());
        click(R.id.join_insert_code_confirm_btn);
        // Answers the dialog that accepts the code.
        ok(shownDialog());
        // a changed email needs its own code
        type(join, R.id.join_insert_email, "other@example.com");
        // Join is refused with the email-verify toast because the typed address is not the one
        // that was verified.
        fillForm("newpass123", 2);
        assertEquals(app().getString(R.string.toast_email_varify), ShadowToast.getTextOfLatestToast());
        type(join, R.id.join_insert_email, "newbie@example.com");
        fillForm("newpass123", 2);
        // The parental choice is made before the second join press, and the saved account ends up
        // with isSafeMode false.
        click(R.id.parental_false_outer);
        click(R.id.join_join_btn);
        // Joining opens a custom dialog whose button has its own id, so it is clicked through
        // findViewById rather than as an AlertDialog positive button.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        assertEquals(Login.class, AppHost.next(join).getClass());
        JsonArray accounts = AppHost.backend.state.getAsJsonArray("accounts");
        // The new account is the last entry of the array.
        JsonObject account = accounts.get(accounts.size() - 1).getAsJsonObject();
        assertEquals("newbie@example.com", account.get("loginId").getAsString());
        assertEquals("newpass123", account.get("password").getAsString());
        // Gender row 2 is saved as "male".
        assertEquals("male", account.get("gender").getAsString());
        assertEquals(false, account.get("isSafeMode").getAsBoolean());
    }

    @Test
    public void signUpMistakesAreRefused() {
        // Each pair holds an email and the name of the string resource expected as a toast.
        // getIdentifier resolves that name when the test runs; for example "" maps to
        // toast_email_empty_check.
        String[][] toasts = {{"", "toast_email_empty_check"}, {"newbie@example", "toast_email_format_check"}};
        for (String[] t : toasts) {
            type(join, R.id.join_insert_email, t[0]);
            click(R.id.join_insert_email_send_code);
            assertEquals(app().getString(app().getResources().getIdentifier(t[1], "string", app().getPackageName())), ShadowToast.getTextOfLatestToast());
        }
        // An address that already has an account gets the code-exists message.
        assertEquals(app().getString(R.string.popup_join_send_code_exist), sendCode("mina@example.com"));
        sendCode("newbie@example.com");
        // A code is sent for a new address, then a wrong code is entered, which gives the
        // code-refused dialog.
        type(join, R.id.join_insert_code_txt, "wrong");
        click(R.id.join_insert_code_confirm_btn);
        Dialog refused = shownDialog();
        assertEquals(app().getString(R.string.popup_join_insert_code_2), message(refused));
        ok(refused);
        // Row 0 counts as no gender chosen, so matching passwords still give the blank-info toast.
        fillForm("newpass123", 0);
        assertEquals(app().getString(R.string.toast_insert_info_blank), ShadowToast.getTextOfLatestToast());
        // "newpass12" does not match the fixed "newpass123", so the password-check toast follows.
        fillForm("newpass12", 1);
        assertEquals(app().getString(R.string.toast_pwd_check), ShadowToast.getTextOfLatestToast());
        // Every field is valid but the code was never confirmed, so the email-verify toast is
        // shown.
        fillForm("newpass123", 1);
        assertEquals(app().getString(R.string.toast_email_varify), ShadowToast.getTextOfLatestToast());
        // The account list keeps its size of 10, so none of the refused attempts created an
        // account.
        assertEquals(10, AppHost.backend.state.getAsJsonArray("accounts").size());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        // The terms and privacy texts are driven by a raw ACTION_DOWN at (0,0) rather than
        // performClick. The started screen is then read with AppHost.next.
        join.findViewById(R.id.join_txt2).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(Setting_Term.class, AppHost.next(join).getClass());
        join.findViewById(R.id.join_txt4).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(Setting_Pri.class, AppHost.next(join).getClass());
    }
}
