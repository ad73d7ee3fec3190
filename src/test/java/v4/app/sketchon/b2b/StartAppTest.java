/*
 * Robolectric tests for StartApp's branches. Each test starts AppHost before it runs and stops it
 * afterwards. The test changes the backend's JSON state, a shared preference, or whether the
 * backend is running, then launches StartApp. It then checks either the activity that comes next
 * or the message of the latest AlertDialog.
 */
package v4.app.sketchon.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import v4.app.sketchon.b2b.login.Login;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private StartApp launch() {
        // The intent names StartApp explicitly, and launch returns the created activity already
        // typed as StartApp.
        return AppHost.launch(StartApp.class, new Intent(RuntimeEnvironment.getApplication(), StartApp.class));
    }

    private String dialogMessage() {
        // The dialog appears only after the version reply is handled, so this polls with
        // waitUntil. Without the wait, getLatestAlertDialog could still be null and shadowOf would
        // fail.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null", so a missing message fails the
        // assertEquals rather than throwing.
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }

    @Test
    public void freshInstallReachesLogin() throws Exception {
        assertEquals(Login.class, AppHost.next(launch()).getClass());
        // The backend logs each request as "METHOD /path", which proves the version check was made
        // on the way to Login.
        assertTrue(AppHost.backend.requests.contains("GET /app/version"));
    }

    @Test
    public void forcedUpdateShowsTheUpdateDialog() {
        // Both version fields are set before launch so the very first version reply already
        // carries them.
        AppHost.backend.state.getAsJsonObject("version").addProperty("isForceUpdate", true);
        AppHost.backend.state.getAsJsonObject("version").addProperty("buildVersion", 2);
        launch();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.start_notice_message2), dialogMessage());
    }

    @Test
    public void backendDownShowsTheNetworkError() {
        // With the backend stopped before launch, the version request cannot be answered, and
        // StartApp shows the network-check message.
        AppHost.stop();
        launch();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_network_check), dialogMessage());
    }

    @Test
    public void offlineModeOpensMainMenu() throws Exception {
        // commit writes synchronously, so the offline flag is stored before StartApp reads it.
        // With the flag set, the next screen is MainMenu instead of Login.
        RuntimeEnvironment.getApplication().getSharedPreferences("offline_mode00", 0).edit().putBoolean("offline_mode_XML00", true).commit();
        assertEquals(MainMenu.class, AppHost.next(launch()).getClass());
    }
}
