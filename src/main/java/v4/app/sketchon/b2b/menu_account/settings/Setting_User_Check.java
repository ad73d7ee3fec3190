/*
 * Password gate for flipping the parental-control setting. The entered password is first checked
 * with the server. On success, a second, body-less PUT goes to the parental-control endpoint, and
 * if that reports success the static MainMenu.isSafeMode flag and the static switch on
 * Setting_Main are flipped before the screen closes. The two AsyncTasks run back to back: the
 * first leaves the progress overlay up when it hands off, and the second hides it when it ends. A
 * failure at either step shows a toast and leaves the screen open.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import ui.TextGradientHelper;

import org.json.JSONObject;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Setting_User_Check extends Activity {
    // For View
    RelativeLayout progressLayout, background, checkButton;
    TextView titleText;
    Button backButton;
    EditText passwordInput;

    // For Inside Class
    InputMethodManager inputMethodManager;
    /**
     * Display height in pixels, static and shared across instances, refreshed on each focus
     * change.
     */
    public static int screenHeight;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void closeActivity(View v) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenHeight);
        // Fixes the background at the display height. This runs on both focus gain and loss, after
        // onCreate.
        background.setLayoutParams(lparams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_user_check);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Log.e("TEST", "Setting_User_Check 진입");

        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
        // The overlay starts hidden and is shown only while a request is running.
        progressLayout.setVisibility(View.GONE);

        background = (RelativeLayout) findViewById(R.id.user_check_background);
        backButton = (Button) findViewById(R.id.user_check_back_btn);
        backButton.setOnClickListener(v -> closeActivity(v));
        
        passwordInput = (EditText) findViewById(R.id.user_check_insert_password);
        checkButton = (RelativeLayout) findViewById(R.id.user_check_Btn);
        checkButton.setOnClickListener(v -> onClick_passwordCheck(v));
        titleText = (TextView) findViewById(R.id.user_check_signin_txt);
        TextGradientHelper.applyGradient(titleText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
    }

    /*------------------- View -------------------*/
    private void onClick_passwordCheck(View view) {
        Toast toast;
        // Only an empty field is rejected. Whitespace is sent as typed.
        if (passwordInput.getText().toString().equals("")) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT);
        } else {
            boolean  connected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null NetworkInfo means no network. A network that is still connecting counts as
            // connected.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting())
                connected = true;
            if (connected) {
                // The keyboard is hidden and the overlay shown before the first task starts.
                inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                progressLayout.setVisibility(View.VISIBLE);
                checkPassword();
                return;
            }
            toast = Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG);
        }
        toast.show();
    }


    /*------------------- Communication with server -------------------*/
    private void checkPassword() {
        // The null arguments are ignored by doInBackground.
        new Setting_User_Check.CheckPasswordTask().execute((Void)null, (Void)null, (Void)null);
    }

    private class CheckPasswordTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... nothing) {
            JSONObject jsonObject;
            String response;
            URL url;
            HttpURLConnection httpURLConnection = null;
            OutputStreamWriter outputStreamWriter = null;
            PrintWriter printWriter = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = null;
            String str;
            try {
                url = new URL(StartApp.apiBaseUrl + "/auth/check/password");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                // The static token is read at request time, on this background thread.
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                jsonObject = new JSONObject();
                jsonObject.put("password", passwordInput.getText().toString());

                outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                printWriter = new PrintWriter(outputStreamWriter);
                printWriter.write(jsonObject.toString());
                printWriter.flush();

                CookieManager.getInstance().flush();

                // getInputStream sends the request and throws an IOException for HTTP error
                // statuses, which sends those cases to the catch block.
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                bufferedReader = new BufferedReader(inputStreamReader);
                stringBuilder = new StringBuilder();

                while ((str = bufferedReader.readLine()) != null) { stringBuilder.append(str + "\n"); }

                response = stringBuilder.toString();
                Log.e("TEST", "Settings_User_Check -> pwd_check : " + response);

                jsonObject = new JSONObject(response);
                // getString coerces JSON true to "true" and throws if a key is missing, which
                // leads to the catch block.
                String checkResult = jsonObject.getString("result");
                String checkValue = jsonObject.getString("responseObject");
                // Both fields "true" chains to the second task. result "true" alone means a wrong
                // password. Any other result is treated as a network problem.
                if (checkResult.equals("true")) {
                    if (checkValue.equals("true")) {
                        Log.e("TEST", "Settings_User_Check -> pwd_check -> " + "아이디 인증완료");
                        // The overlay is left visible for the second task, which hides it when it
                        // ends. Returning here still runs the finally block.
                        updateParentalControl();
                        return null;
                    }
                    runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
                    runOnUiThread(this::showPasswordToast);
                }else
                    runOnUiThread(() -> {
                        progressLayout.setVisibility(View.GONE);
                        runOnUiThread(this::showNetworkToast);
                    });
            }catch (Exception e) {
                // Malformed JSON, HTTP errors and missing keys all end here: the overlay is hidden
                // and the network toast shown.
                runOnUiThread(() -> {
                    progressLayout.setVisibility(View.GONE);
                    runOnUiThread(this::showNetworkError);
                });
            } finally {
                // Closing the PrintWriter closes its OutputStreamWriter, and closing the
                // BufferedReader closes its InputStreamReader.
                if (printWriter != null) printWriter.close();
                try { if (bufferedReader != null) bufferedReader.close(); } catch (Exception ignored) {}
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            return null;
        }
        /**
         * These helpers build their toasts with the activity as context. Two of them show the same
         * network string.
         */
        private void showPasswordToast() { Toast.makeText(Setting_User_Check.this, getString(R.string.toast_pwd_check), Toast.LENGTH_SHORT).show(); }
        private void showNetworkToast() { Toast.makeText(Setting_User_Check.this, getString(R.string.toast_network_check), Toast.LENGTH_SHORT).show(); }
        private void showNetworkError() { Toast.makeText(Setting_User_Check.this, getString(R.string.toast_network_check), Toast.LENGTH_SHORT).show(); }
    }

    private void updateParentalControl() {
        // Called from the first task's background thread once the password is confirmed.
        new Setting_User_Check.UpdateParentalControlTask().execute((Void)null, (Void)null, (Void)null);
    }

    private class UpdateParentalControlTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... nothing) {
            JSONObject jsonObject;
            String response;
            URL url;
            HttpURLConnection httpURLConnection = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = null;
            String str;
            try {
                // No request body is written. Opening the input stream sends the PUT with just the
                // headers.
                url = new URL(StartApp.apiBaseUrl + "/app/users/update/parental-control");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("PUT");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                bufferedReader = new BufferedReader(inputStreamReader);
                stringBuilder = new StringBuilder();

                while ((str = bufferedReader.readLine()) != null) { stringBuilder.append(str + "\n"); }

                response = stringBuilder.toString();
                Log.e("TEST", "Settings_User_Check -> active_safemode : " + response);

                jsonObject = new JSONObject(response);
                String checkResult = jsonObject.getString("result");
                runOnUiThread(() -> {
                    // Only result "true" counts as success. Everything below runs on the UI
                    // thread.
                    if (checkResult.equals("true")) {
                        Log.e("TEST", "Settings_User_Check -> active_safemode -> " + "변경 완료");
                        // The event name uses the flag's value before it is flipped, e.g.
                        // "Account_Parental_Controls_false" when isSafeMode was false.
                        MainMenu.analytics.logEvent("Account_Parental_Controls_" + MainMenu.isSafeMode, MainMenu.eventParams);
                        try {
                            // Flips the flag: true becomes false and false becomes true. The
                            // switch on Setting_Main is set to the new value.
                            boolean changedSettingValue = true;
                            if (MainMenu.isSafeMode) changedSettingValue = false;
                            MainMenu.isSafeMode = changedSettingValue;
                            Setting_Main.safeModeSwitch.setChecked(changedSettingValue);
                        }catch (Exception e){ MainMenu.isSafeMode = MainMenu.isSafeMode ?false :true; }
                        // The screen closes whether or not the switch update succeeded.
                        finish();
                        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
                    } else
                        runOnUiThread(this::postPasswordToast);
                });
            }catch (Exception e) {
                // This failure path and a non-true result show the same password toast string.
                runOnUiThread(this::postFailureToast);
            } finally {
                try { if (bufferedReader != null) bufferedReader.close(); } catch (Exception ignored) {}
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Posted after the result lambda, so the overlay hides on every path, including after
            // finish.
            runOnUiThread(this::hideProgress);
            return null;
        }
        /**
         * Posts to the UI thread a second time. When called from the UI thread, the inner
         * runOnUiThread runs the toast at once.
         */
        private void postPasswordToast() { runOnUiThread(this::showPasswordToast); }
        private void postFailureToast() { runOnUiThread(this::showFailureToast); }
        private void hideProgress() { progressLayout.setVisibility(View.GONE); }
        private void showPasswordToast() { Toast.makeText(Setting_User_Check.this, getString(R.string.toast_pwd_check), Toast.LENGTH_SHORT).show(); }
        private void showFailureToast() { Toast.makeText(Setting_User_Check.this, getString(R.string.toast_pwd_check), Toast.LENGTH_SHORT).show(); }
    }
}
