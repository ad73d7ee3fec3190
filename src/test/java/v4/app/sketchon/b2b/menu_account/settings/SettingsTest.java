package v4.app.sketchon.b2b.menu_account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.login.Login;
import v4.app.sketchon.b2b.menu_account.Account_Main;

// Settings and the masters' tools, reached as a signed-in user does: start -> main menu -> account -> settings.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final String USER = "settings-user-token", MASTER = "settings-master-token";

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // Starts the app up to Login, sets what a sign-in leaves (token prefs, the user's MainMenu state), then
    // goes main menu -> account -> settings.
    static Setting_Main arrive(String token) throws Exception {
        AppHost.start();
        assertEquals(Login.class, AppHost.next(AppHost.launch(StartApp.class, new Intent(RuntimeEnvironment.getApplication(), StartApp.class))).getClass());
        JsonObject account = account(token);
        RuntimeEnvironment.getApplication().getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", token).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("user_id_cash00", 0).edit().putString("user_id_cash_XML00", account.get("loginId").getAsString()).commit();
        MainMenu.userId = MainMenu.userKey = account.get("userId").getAsString();
        MainMenu.isSafeMode = account.get("isSafeMode").getAsBoolean();
        MainMenu.isMasterAccount = account.has("isMaster");
        Activity main = AppHost.launch(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        main.findViewById(R.id.main_menu_account).performClick();
        Activity accountScreen = AppHost.next(main);
        assertEquals(Account_Main.class, accountScreen.getClass());
        accountScreen.findViewById(R.id.account_setting).performClick();
        return (Setting_Main) AppHost.next(accountScreen);
    }

    static JsonObject account(String token) {
        for (var e : AppHost.backend.state.getAsJsonArray("settingsAccounts")) {
            if (e.getAsJsonObject().get("token").getAsString().equals(token)) return e.getAsJsonObject();
        }
        throw new AssertionError(token);
    }

    static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return AppHost.next(from);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensEachEntryAndShowsMasterToolsOnlyToMasters() throws Exception {
        Setting_Main settings = arrive(USER);
        assertEquals(View.GONE, settings.findViewById(R.id.account_master_group).getVisibility());
        int[] ids = {R.id.account_setting_concurrent, R.id.account_setting_counter, R.id.safemode_switch, R.id.account_setting_notice, R.id.account_setting_app,
                R.id.account_setting_manual, R.id.account_setting_terms, R.id.account_setting_pri, R.id.account_setting_license, R.id.account_setting_pwchange,
                R.id.account_setting_lab, R.id.account_setting_object_controller, R.id.account_setting_master_device};
        Class<?>[] screens = {Setting_Concurrent.class, Setting_Counter.class, Setting_User_Check.class, Setting_Notice.class, Setting_App.class,
                Setting_Manual.class, Setting_Term.class, Setting_Pri.class, Setting_Opensource_License.class, Setting_Pwd_Change.class,
                Setting_Lab.class, Setting_Object_Controller.class, Master.class};
        for (int i = 0; i < ids.length; i++) assertEquals(screens[i], open(settings, ids[i]).getClass());
        AppHost.stop();
        assertEquals(View.VISIBLE, arrive(MASTER).findViewById(R.id.account_master_group).getVisibility());
    }
}
