package v4.app.sketchon.b2b;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import retrofit2.Retrofit;

// The host the tests and the start run the app on: the backend stand-in, and Robolectric driving the real screens as a phone does.
public final class AppHost {

    public static Backend backend;

    // Starts a fresh backend, points the app's API setting at it and grants the permissions the app asks for.
    public static Backend start() throws IOException {
        backend = Backend.start();
        System.setProperty("api.baseUrl", backend.apiBaseUrl());
        actAsPhone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The Play Store's billing service binds (its stand-in answers: no purchases).
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        return backend;
    }

    public static void stop() {
        BillingClient.setTestPurchases(null);
        backend.stop();
    }

    // Buys the plan as a user does, Play (the billing stand-in) set by this test call to return the purchase: main menu ->
    // account -> upgrade -> the plan's button; the app posts the receipt, the backend records the plan, and the main
    // screen, started again, reads it.
    public static MainMenu buy(MainMenu menu, String plan) throws Exception {
        BillingClient.setTestPurchases(List.of(new Purchase("{\"productId\":\"" + plan + "\",\"purchaseToken\":\"play-" + plan + "\"}", "signature")));
        // frames come at a phone's rate: the account screen's own-upload cards re-lay themselves out on every frame
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        menu.findViewById(R.id.main_menu_account).performClick();
        Activity account = next(menu);
        account.findViewById(R.id.account_upgradeplan_btn).performClick();
        Activity subscribe = next(account);
        View progress = subscribe.findViewById(R.id.progressbar_layout);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        // past the screen's 2-second tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        subscribe.findViewById(plan.equals("s04") ? R.id.account_subs_btn_group_tenderfoot : R.id.account_subs_btn_group_showcase).performClick();
        waitUntil(() -> progress.getVisibility() == View.GONE);
        MainMenu again = launch(MainMenu.class, new Intent(menu, MainMenu.class));
        waitUntil(() -> MainMenu.subscriptionPlan.equals(plan));
        return again;
    }

    // Retrofit picks its platform from java.vm.name once: as on a phone, its callbacks then run on the main thread.
    static void actAsPhone() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    // Runs the main looper (and its clock) until the condition holds; network replies arrive meanwhile. The condition is
    // read under the backend's lock, as its state changes on the server's thread.
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        Object lock = backend == null ? new Object() : backend;
        while (!holds(lock, done)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static boolean holds(Object lock, BooleanSupplier done) {
        synchronized (lock) {
            return done.getAsBoolean();
        }
    }

    // Waits for the screen `from` starts, then creates and shows it as the system would.
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch((Class<Activity>) Class.forName(started[0].getComponent().getClassName()), started[0]);
    }
}
