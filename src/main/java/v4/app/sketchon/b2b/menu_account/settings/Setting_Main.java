/*
 * Settings menu screen that opens the account sub-screens and runs the sign-out flow. onCreate
 * wires each row to a method that usually logs an analytics event through MainMenu and starts
 * another activity; the master-only group is shown or hidden from MainMenu.isMasterAccount.
 * Signing out goes from a confirm dialog to a Firebase sign-out, then to LogoutTask, which sends a
 * PUT to the server off the UI thread. When the server answers "true", the task deletes a folder
 * on external storage, empties the stored userToken and shows a dialog that closes every activity
 * and ends the process. Any exception in that request leads to a dialog that also empties the
 * token and ends the process.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.Account_Main;

public class Setting_Main extends Activity {

    /**
     * Its height is set in onWindowFocusChanged and not from the layout file.
     */
    RelativeLayout backgroundLayout;
    RelativeLayout masterGroupLayout, masterDeviceLayout, objectControllerLayout, labLayout, paymentLayout, concurrentLayout, counterLayout, noticeLayout, appLayout, manualLayout, termsLayout, privacyLayout, licenseLayout;
    RelativeLayout pwChangeLayout, logoutLayout;
    /**
     * Kept public static so code outside this activity can reach the switch.
     */
    public static Switch safeModeSwitch;
    Button backButton;
    private FirebaseAuth auth;
    /**
     * Only ever set to the empty string in this class, and saveUserToken writes it to
     * SharedPreferences right after.
     */
    public static String userToken;
    private static SharedPreferences prefs;
    /**
     * Holds the display height in pixels and is overwritten on every window focus change.
     */
    public static int screenHeight;

    @Override
    public void onBackPressed() {
        // Same as closeSettings: the transition is set right after finish so the screen slides out
        // to the left.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST", "Setting_Main 진입");

        backgroundLayout = findViewById(R.id.setting_main_background);
        backButton = findViewById(R.id.setting_main_back_btn);
        backButton.setOnClickListener((v) -> { closeSettings(v); });

        masterGroupLayout = findViewById(R.id.account_master_group);
        // Hidden by default and only shown for a master account; the flag is read once here, so a
        // later change shows only after the activity is created again.
        masterGroupLayout.setVisibility(View.GONE);
        if (MainMenu.isMasterAccount) {
            // 마스터 계정일 때.
            masterGroupLayout.setVisibility(View.VISIBLE);
        }
        masterDeviceLayout = findViewById(R.id.account_setting_master_device);
        masterDeviceLayout.setOnClickListener((v) -> { openMaster(v); });
        objectControllerLayout = findViewById(R.id.account_setting_object_controller);
        objectControllerLayout.setOnClickListener((v) -> { openObjectController(v); });
        labLayout = findViewById(R.id.account_setting_lab);
        labLayout.setOnClickListener((v) -> { openLab(v); });
        paymentLayout = findViewById(R.id.account_setting_payment);
        paymentLayout.setOnClickListener((v) -> { openPayment(v); });
        concurrentLayout = findViewById(R.id.account_setting_concurrent);
        concurrentLayout.setOnClickListener((v) -> { openConcurrent(v); });
        counterLayout = findViewById(R.id.account_setting_counter);
        counterLayout.setOnClickListener((v) -> { openCounter(v); });

        RelativeLayout safeModeLayout = findViewById(R.id.account_setting_safe_search);
        safeModeSwitch = findViewById(R.id.safemode_switch);
        // The initial state mirrors MainMenu.isSafeMode.
        if (MainMenu.isSafeMode) safeModeSwitch.setChecked(true);
        else safeModeSwitch.setChecked(false);
        safeModeSwitch.setOnClickListener((v) -> { toggleSafeMode(v); });

        noticeLayout = findViewById(R.id.account_setting_notice);
        noticeLayout.setOnClickListener((v) -> { openNotice(v); });
        appLayout = findViewById(R.id.account_setting_app);
        appLayout.setOnClickListener((v) -> { openApp(v); });
        manualLayout = findViewById(R.id.account_setting_manual);
        manualLayout.setOnClickListener((v) -> { openManual(v); });
        termsLayout = findViewById(R.id.account_setting_terms);
        termsLayout.setOnClickListener((v) -> { openTerms(v); });
        privacyLayout = findViewById(R.id.account_setting_pri);
        privacyLayout.setOnClickListener((v) -> { openPrivacy(v); });
        licenseLayout = findViewById(R.id.account_setting_license);
        licenseLayout.setOnClickListener((v) -> { openLicenseMenu(v); });

        pwChangeLayout = findViewById(R.id.account_setting_pwchange);
        pwChangeLayout.setOnClickListener((v) -> { openPwdChangeMenu(v); });

        logoutLayout = findViewById(R.id.account_setting_logout);
        logoutLayout.setOnClickListener((v) -> { showSignOutDialog(v); });

        // Must be set before the sign-out dialog can run, because the dialog reads the current
        // user from it.
        auth = FirebaseAuth.getInstance();



    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on every focus change, whether focus is gained or lost, so the background
        // always matches the current display height.
        Display margindisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        margindisplay.getSize(size);
        screenHeight = size.y;


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(layoutParams);
    }

    private void closeSettings(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void openMaster(View view) {
        startActivity(new Intent(Setting_Main.this, Master.class));
    }
    private void openObjectController(View view) {
        startActivity(new Intent(Setting_Main.this, Setting_Object_Controller.class));
    }
    private void openLab(View view) {
        startActivity(new Intent(Setting_Main.this, Setting_Lab.class));
    }
    private void openPayment(View view) {
        MainMenu.analytics.logEvent("Account_Payment_Menu", MainMenu.eventParams);
        // Plan code "G" opens the Play Store account page, and setPackage limits the intent to the
        // Play Store app; any other code only gets an information dialog.
        if (Account_Main.planCode.equals("G")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/account?utm_source=google&utm_medium=account&utm_campaign=my-account"));
            i.setPackage("com.android.vending");
            startActivity(i);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Main.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_account_payment_platform));
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, id) -> {
                dialog.dismiss();
            });
            builder.show();
        }
    }
    private void openConcurrent(View view) {
        MainMenu.analytics.logEvent("Account_Concurrent_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_Concurrent.class));
    }
    private void openCounter(View view) {
        MainMenu.analytics.logEvent("Account_Counter_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_Counter.class));
    }
    /**
     * A Switch has already flipped itself by the time its click listener runs, so flipping it
     * again puts back the state from before the tap, and the check screen opens instead.
     */
    private void toggleSafeMode(View view) {
        if (safeModeSwitch.isChecked()) {
            safeModeSwitch.setChecked(false);
        } else {
            safeModeSwitch.setChecked(true);
        }
        startActivity(new Intent(Setting_Main.this, Setting_User_Check.class));
    }
    private void openNotice(View view) {
        MainMenu.analytics.logEvent("Account_Notice_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_Notice.class));
    }
    private void openApp(View view) {
        MainMenu.analytics.logEvent("Account_App_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_App.class));
    }
    private void openManual(View view) {
        MainMenu.analytics.logEvent("Account_Manual_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_Manual.class));
    }
    private void openTerms(View view) {
        MainMenu.analytics.logEvent("Account_Terms_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_Term.class));
    }
    private void openPrivacy(View view) {
        MainMenu.analytics.logEvent("Account_Pri_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_Pri.class));
    }
    private void openLicenseMenu(View view) {
        MainMenu.analytics.logEvent("Account_Opensource_license_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_Opensource_License.class));
    }
    private void openPwdChangeMenu(View view) {
        MainMenu.analytics.logEvent("Account_Pwd_Change_Menu", MainMenu.eventParams);
        startActivity(new Intent(Setting_Main.this, Setting_Pwd_Change.class));
    }

    private void showSignOutDialog(View view) {
        // Read before the dialog is shown; it is null when no Firebase user is signed in.
        FirebaseUser account = auth.getCurrentUser();

        // Alert Dialog 생성
        AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Main.this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.popup_signout));
        builder.setPositiveButton(getString(R.string.account_signin_signout), (dialog, id) -> {
            try {
                // signOut runs first; if account is null, getUid throws, the catch logs it, and
                // the server logout below still runs.
                auth.signOut();
                Log.e("TEST", "로그인 중인 구글아이디 로그아웃 : " + account.getUid());
            } catch (Exception e) {
                Log.e("TEST", "로그인 중인 구글아이디 없음");
            }

            logoutFromServer();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, id) -> {
            dialog.dismiss();
        }).create();
        builder.show();
    }

    private void logoutFromServer() {
        // AsyncTask keeps the network call off the UI thread; results come back to the UI through
        // runOnUiThread.
        new LogoutTask().execute();
    }

    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            BufferedReader br = null;
            try {
                // A PUT with no body; the bearer token comes from MainMenu.accessToken.
                URL url = new URL(StartApp.apiBaseUrl + "/auth/logout/app");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // HttpURLConnection throws an IOException here for an HTTP error status, so such a
                // response also ends in the catch below.
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // The lines are joined with newlines, and JSONObject ignores the trailing
                    // whitespace.
                    sb.append(line).append("\n");
                }
                String result = sb.toString();
                Log.e("TEST", "logout -> 로그아웃 정보 서버 수신: " + result);

                JSONObject jsonObject = new JSONObject(result);
                // getString throws when "result" is missing, which sends control to the catch; a
                // JSON boolean true also comes back as the string "true".
                String logoutState = jsonObject.getString("result");
                if (logoutState.equals("true")) {
                    // deleteFolder removes the folder and everything in it, from the root of
                    // external storage.
                    String deleteFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SampleVendor/";
                    deleteFolder(deleteFolderPath);

                    userToken = "";
                    saveUserToken();

                    // Dialogs and toasts have to be created on the UI thread, not inside
                    // doInBackground.
                    runOnUiThread(() -> {
                        showSignOutSuccessDialog();
                    });

                } else {
                    runOnUiThread(() -> {
                        showNetworkError();
                    });
                }

            } catch (Exception e) {
                // Every failure takes this path: network errors, an HTTP error status, bad JSON or
                // a missing key.
                Log.e("TEST", "logout -> 중복로그인으로 인한 로그아웃 : " + e);
                runOnUiThread(() -> {
                    showConcurrentUserDialog();
                });
            } finally {
                // Runs on both success and failure, so the reader is closed and the connection
                // released either way.
                if (br != null) try { br.close(); } catch (Exception ignored) { }
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        private void showSignOutSuccessDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Main.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_signout_success));
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, id) -> {
                exitApp(dialog, id);
            }).create();
            builder.show();
        }

        private void showConcurrentUserDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Main.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_concurrentuser));
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, id) -> {
                clearSessionAndExit(dialog, id);
            }).create();
            builder.show();
        }

        private void showNetworkError() {
            Toast.makeText(Setting_Main.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
        }

        /**
         * finishAffinity finishes this task's activities, and System.exit then ends the whole
         * process.
         */
        private void exitApp(DialogInterface dialog, int id) {
            dialog.dismiss();
            ActivityCompat.finishAffinity(Setting_Main.this);
            System.exit(0);
        }

        /**
         * Same as exitApp, except that the stored token is emptied first.
         */
        private void clearSessionAndExit(DialogInterface dialog, int id) {
            dialog.dismiss();
            userToken = "";
            saveUserToken();
            ActivityCompat.finishAffinity(Setting_Main.this);
            System.exit(0);
        }
    }

    private void saveUserToken() {
        // The preferences are fetched again on each call, and apply writes the change in the
        // background.
        prefs = getSharedPreferences("user_token_cash00", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor_v = prefs.edit();
        editor_v.putString("user_token_cash_XML00", userToken);
        editor_v.apply();
    }

    /**
     * Walks the tree depth first, so each directory is emptied before it is deleted, since
     * File.delete cannot remove a non-empty directory.
     */
    public static void deleteFolder(String path) {
        try {
            File dir= new File(path);
            // listFiles returns null for a missing or unreadable path, so the loop throws and the
            // catch only logs; an exception partway through leaves the remaining entries in place.
            File[] fileList = dir.listFiles();
            for (File file : fileList) {
                if (file.isDirectory()) {
                    deleteFolder(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
            // Deleted last, after its contents have been removed.
            dir.delete();
        } catch (Exception e) {
            Log.e("TEST", "MainMenu -> 삭제할 폴더 없음");
        }
    }



}
