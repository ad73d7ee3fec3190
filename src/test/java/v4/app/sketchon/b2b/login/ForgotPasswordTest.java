/*
 * Tests the forgot-password screen reached from Login. setUp starts AppHost, opens Login, clicks
 * its forgot link and keeps the started activity. Each test types an email, presses confirm, and
 * checks the toast or dialog that answers. It also checks the backend's passwordResets array. The
 * dialog helpers come from LoginTest; its ok also resets ShadowDialog.
 */
package v4.app.sketchon.b2b.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static v4.app.sketchon.b2b.login.LoginTest.app;
import static v4.app.sketchon.b2b.login.LoginTest.message;
import static v4.app.sketchon.b2b.login.LoginTest.ok;
import static v4.app.sketchon.b2b.login.LoginTest.shownDialog;
import static v4.app.sketchon.b2b.login.LoginTest.type;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.R;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Reassigned in every setUp, so each test drives a freshly started screen.
     */
    private Activity forgot;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Activity login = LoginTest.openLogin();
        login.findViewById(R.id.login_forgot_pwd).performClick();
        forgot = AppHost.next(login);
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * Replaces the email field's text and presses confirm without waiting. Dialog checks wait
     * through shownDialog, while toast checks read the latest toast right away.
     */
    private void confirm(String email) {
        type(forgot, R.id.insert_email, email);
        forgot.findViewById(R.id.confirm_Btn).performClick();
    }

    @Test
    public void knownEmailGetsTheResetMail() {
        confirm("mina@example.com");
        Dialog sent = shownDialog();
        assertEquals(app().getString(R.string.popup_join_send_email), message(sent));
        // OK on the sent-mail dialog closes the screen, as the finishing check shows.
        ok(sent);
        assertTrue(forgot.isFinishing());
        // The first entry is read because the reset list starts empty; the other test's final
        // assertion relies on the same fact.
        JsonObject reset = AppHost.backend.state.getAsJsonArray("passwordResets").get(0).getAsJsonObject();
        assertEquals("mina@example.com", reset.get("loginId").getAsString());
    }

    @Test
    public void resetMistakesAreRefused() {
        // Three refusals run in order: an empty field, an address with no top-level domain, and
        // then an address the backend does not know.
        confirm("");
        assertEquals(app().getString(R.string.login_toast_insert_info), ShadowToast.getTextOfLatestToast());
        confirm("mina@example");
        assertEquals(app().getString(R.string.toast_email_format_check), ShadowToast.getTextOfLatestToast());
        confirm("nobody@example.com");
        // The unknown address is answered with a dialog carrying the network-check message, not
        // with a toast.
        assertEquals(app().getString(R.string.toast_network_check), message(shownDialog()));
        // None of the three attempts stored a reset on the backend.
        assertTrue(AppHost.backend.state.getAsJsonArray("passwordResets").isEmpty());
    }
}
