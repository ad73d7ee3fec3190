/*
 * Tests Login and holds the helpers the other login tests import. openLogin reaches Login through
 * StartApp, and type sets an EditText. signIn fills and submits the form, while shownDialog,
 * message and ok handle AlertDialogs. Tests steer the app through shared preferences (the welcome
 * flag and the stored token) and the backend's JSON state. They assert on MainMenu's static
 * session fields and the backend's device records. The helpers assume AppHost was already started
 * by the caller's setUp.
 */
package v4.app.sketchon.b2b.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    /**
     * This is the Robolectric application; preferences and string resources are read through it.
     */
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // StartApp's first screen, Login.
    public static Activity openLogin() throws Exception {
        // AppHost.next returns the activity that StartApp started, not StartApp itself.
        return AppHost.next(AppHost.launch(StartApp.class, new Intent(app(), StartApp.class)));
    }

    /**
     * The id must name an EditText, since the view is cast without a check.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the Login activity, not the next screen, and does not wait after the click. Callers
     * then use AppHost.next, shownDialog or the toast.
     */
    public static Activity signIn(String email, String password) throws Exception {
        Activity login = openLogin();
        type(login, R.id.insert_email, email);
        type(login, R.id.insert_password, password);
        login.findViewById(R.id.signin_Btn).performClick();
        return login;
    }

    // The dialog shown since the last one was answered.
    static Dialog shownDialog() {
        // isShowing is checked as well, because a dismissed dialog stays the latest one until
        // ShadowDialog.reset.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // Only AlertDialogs work here; the cast fails for other dialogs.
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for dismissal before resetting, so a later shownDialog waits for a fresh dialog
        // instead of returning this one.
        AppHost.waitUntil(() -> !dialog.isShowing());
        ShadowDialog.reset();
    }

    @Test
    public void signInWithEmailSetsTheSessionAndPrefillsTheEmail() throws Exception {
        // The welcome value "1" lets sign-in land on MainMenu instead of the tutorial.
        app().getSharedPreferences("start_welcome00", 0).edit().putString("start_welcome_XML00", "1").commit();
        // a master signed in before on this phone
        AppHost.next(signIn("master@example.com", "masterpass1"));
        // isMasterAccount is set after MainMenu opens, so it is waited for. The later assertion
        // proves the next sign-in clears it.
        AppHost.waitUntil(() -> MainMenu.isMasterAccount);
        // Clearing the stored token stops the next Login from signing in automatically as the
        // previous account.
        app().getSharedPreferences("user_token_cash00", 0).edit().clear().commit();
        Activity main = AppHost.next(signIn("jun@example.com", "prink5678"));
        assertEquals(MainMenu.class, main.getClass());
        // userId is filled in after the sign-in reply; "2" matches the device record checked next.
        AppHost.waitUntil(() -> MainMenu.userId.equals("2"));
        // The backend's device record for the access token belongs to user 2.
        assertEquals(2, AppHost.backend.device(MainMenu.accessToken).get("userId").getAsInt());
        assertEquals("free", MainMenu.subscriptionPlan);
        assertEquals("jun", MainMenu.userAccount);
        assertEquals(false, MainMenu.isSafeMode);
        assertEquals(false, MainMenu.isMasterAccount);
        // Exactly one device record exists for user 2 after a single sign-in.
        assertEquals(1, AppHost.backend.state.getAsJsonArray("devices").asList().stream().filter(d -> d.getAsJsonObject().get("userId").getAsInt() == 2).count());
        app().getSharedPreferences("user_token_cash00", 0).edit().clear().commit();
        // With the token cleared, Login shows its form, and the email field is prefilled with the
        // last signed-in address.
        assertEquals("jun@example.com", ((EditText) openLogin().findViewById(R.id.insert_email)).getText().toString());
    }

    @Test
    public void everySeededAccountSignsIn() throws Exception {
        app().getSharedPreferences("start_welcome00", 0).edit().putString("start_welcome_XML00", "1").commit();
        // Signs in as every seeded account except those marked blocked. The token is cleared each
        // round so every sign-in goes through the form, and each waits for its own userId.
        for (JsonElement e : AppHost.backend.state.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("blocked") && a.get("blocked").getAsBoolean()) continue;
            app().getSharedPreferences("user_token_cash00", 0).edit().clear().commit();
            assertEquals(MainMenu.class, AppHost.next(signIn(a.get("loginId").getAsString(), a.get("password").getAsString())).getClass());
            AppHost.waitUntil(() -> MainMenu.userId.equals(a.get("userId").getAsString()));
        }
        // each new device record takes the next id after the highest (the seed's are 11-18), so no two share one
        JsonArray devices = AppHost.backend.state.getAsJsonArray("devices");
        assertEquals(devices.size(), devices.asList().stream().map(d -> d.getAsJsonObject().get("deviceId")).distinct().count());
        // For example, 8 seeded records with ids 11-18 plus n new ones give size 8+n and a highest
        // id of 18+n, which equals 10 + size.
        assertEquals(10 + devices.size(), devices.asList().stream().mapToInt(d -> d.getAsJsonObject().get("deviceId").getAsInt()).max().getAsInt());
    }

    @Test
    public void signInMistakesAreRefused() throws Exception {
        // The device list is saved as JSON text and compared at the end to show that no refused
        // attempt made a device record.
        String devices = AppHost.backend.state.getAsJsonArray("devices").toString();
        // An empty password is refused with a toast, with no dialog.
        signIn("mina@example.com", "");
        assertEquals(app().getString(R.string.login_toast_insert_info), ShadowToast.getTextOfLatestToast());
        // Each case holds an email, a password and the expected message resource name. An address
        // with no domain and an unknown address give the same incorrect-email message.
        String[][] cases = {{"mina", "x", "popup_signin_incorrect_email"}, {"nobody@example.com", "x", "popup_signin_incorrect_email"},
                {"mina@example.com", "wrong", "toast_pwd_check"}, {"blocked@example.com", "blocked123", "toast_user_block_check"}};
        for (String[] c : cases) {
            Activity login = signIn(c[0], c[1]);
            Dialog popup = shownDialog();
            // The email is used as the assertion message, so a failure names its case.
            assertEquals(c[0], app().getString(app().getResources().getIdentifier(c[2], "string", app().getPackageName())), message(popup));
            ok(popup);
            // After each refusal the progress overlay is gone, so the form can be used again.
            assertEquals(View.GONE, login.findViewById(R.id.progressbar_layout).getVisibility());
        }
        assertEquals(devices, AppHost.backend.state.getAsJsonArray("devices").toString());
        // With no active network, the same valid sign-in only shows the network-check toast.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn("mina@example.com", "sketch1234");
        assertEquals(app().getString(R.string.toast_network_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoSignInWithTheStoredToken() throws Exception {
        // A stored token plus the welcome flag takes openLogin's next screen straight to MainMenu
        // through the auto-login endpoint.
        app().getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", "token-mina").commit();
        app().getSharedPreferences("start_welcome00", 0).edit().putString("start_welcome_XML00", "1").commit();
        assertEquals(MainMenu.class, AppHost.next(openLogin()).getClass());
        assertTrue(AppHost.backend.requests.contains("POST /auth/auto-login/app"));
    }

    @Test
    public void refusedTokenGoesBackToTheForm() throws Exception {
        // A token the backend refuses gives the password-check dialog.
        app().getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", "expired").commit();
        Activity login = openLogin();
        Dialog popup = shownDialog();
        assertEquals(app().getString(R.string.toast_pwd_check), message(popup));
        ok(popup);
        assertEquals(View.GONE, login.findViewById(R.id.progressbar_layout).getVisibility());
        // No activity is started after OK, so the user stays on the form.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void googleSignInFailsAndTheFormStays() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.login_google).performClick();
        // Google sign-in is started for a result, and the test answers with the same intent and
        // RESULT_CANCELED.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, login.findViewById(R.id.progressbar_layout).getVisibility());
        // A cancelled sign-in sends no request to any /auth/social path.
        assertTrue(AppHost.backend.requests.stream().noneMatch(r -> r.contains("/auth/social")));
    }
}
