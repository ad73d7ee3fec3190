/*
 * Two-step password change screen. First the user re-enters the current password, and a background
 * task posts it to the check endpoint. Only when the server confirms it does the screen hide the
 * first input group and reveal the second. The second group takes the new password twice and
 * checks locally that both entries match and are 8 to 20 characters long. A second background task
 * then sends it with a PUT and closes the screen on success. Both tasks read the static
 * MainMenu.accessToken, keep a full-screen progress overlay up while they run, and post every view
 * change back to the UI thread.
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
import android.view.MotionEvent;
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
import java.io.Closeable;
import java.io.IOException;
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

public class Setting_Pwd_Change extends Activity {
    // For View
    RelativeLayout progressLayout, background, beforeGroup, afterGroup,confirmButton,submitButton;
    TextView confirmText, titleText;
    Button backButton;
    EditText currentPasswordInput,newPasswordInput,confirmPasswordInput;

    // For Inside Class
    InputMethodManager inputMethodManager;
    /**
     * Display height in pixels, refreshed on every window focus change. It is static, so all
     * instances of this activity share it.
     */
    public static int screenHeight;


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Click handler for the back button. The View argument is ignored, and the exit animation is
     * the same one onBackPressed uses.
     */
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
        // Fixes the background's height at the display height instead of letting the parent size
        // it. This runs on both focus gain and focus loss, always after onCreate, so background is
        // already set.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenHeight);
        background.setLayoutParams(lparams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_pwd_change);
        // The slide-in here is paired with the slide-out used on every finish path below.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Log.e("TEST", "Setting_Pwd_Change 진입");

        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        // The overlay returns true for every touch, so views under it get no input while a request
        // is running.
        progressLayout.setOnTouchListener((view, event) -> consumeTouch(view, event));
        
        background = (RelativeLayout) findViewById(R.id.setting_pwd_change_background);
        backButton = (Button) findViewById(R.id.setting_pwd_change_back_btn);
        backButton.setOnClickListener(v -> closeActivity(v));
        // Before
        beforeGroup = (RelativeLayout) findViewById(R.id.setting_pwd_change_mid_before_group);
        // Touching empty space in the first group hides the keyboard.
        beforeGroup.setOnTouchListener((view, event) -> setOnTouchListener_2(view, event));
        currentPasswordInput = (EditText) findViewById(R.id.setting_pwd_change_insert_password_before);
        confirmButton = (RelativeLayout) findViewById(R.id.setting_pwd_confirm_Btn);
        confirmButton.setOnClickListener(v -> onClick_passwordCheck(v));
        confirmText = (TextView) findViewById(R.id.setting_pwd_change_confirm_txt);
        TextGradientHelper.applyGradient(confirmText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        // After
        afterGroup = (RelativeLayout) findViewById(R.id.setting_pwd_change_mid_after_group);
        // The second group stays hidden until the server confirms the current password.
        afterGroup.setVisibility(View.GONE);
        afterGroup.setOnTouchListener((view, event) -> setOnTouchListener_3(view, event));
        newPasswordInput = (EditText) findViewById(R.id.setting_pwd_change_insert_password_after_1);
        confirmPasswordInput = (EditText) findViewById(R.id.setting_pwd_change_insert_password_after_2);
        submitButton = (RelativeLayout) findViewById(R.id.setting_pwd_change_Btn);
        submitButton.setOnClickListener(v -> onClick_passwordChange(v));
        titleText = (TextView) findViewById(R.id.setting_pwd_change_txt);
        TextGradientHelper.applyGradient(titleText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
    }
    /*------------------- View -------------------*/
    private void onClick_passwordCheck(View view) {
        Toast toast;
        // Only an empty field is rejected. A whitespace-only password passes and is sent as typed.
        if (currentPasswordInput.getText().toString().equals("")) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT);
        } else {
            boolean  connected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no network. A network that is still
            // connecting counts as connected.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting())
                connected = true;
            if (connected) {
                // The keyboard is hidden and the overlay shown before the task starts. The task
                // itself hides the overlay when it ends.
                inputMethodManager.hideSoftInputFromWindow(currentPasswordInput.getWindowToken(), 0);
                progressLayout.setVisibility(View.VISIBLE);
                startPasswordCheck();
                return;
            }
            toast = Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG);
        }
        toast.show();
    }

    private void onClick_passwordChange(View view) {
        Toast toast;
        if (newPasswordInput.getText().toString().equals("") || confirmPasswordInput.getText().toString().equals("")) {
            toast = Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT);
        } else {
            boolean checkPwd;
            // All three conditions must hold for checkPwd to be true. For example, "abc12345"
            // typed twice (8 chars) passes, a 7-char or 21-char password fails, and "abc12345" vs
            // "abc12346" fails on the mismatch.
            if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString()) || newPasswordInput.getText().toString().length() < 8 || newPasswordInput.getText().toString().length() > 20) checkPwd = false;
            else checkPwd = true;
            if (checkPwd) {
                Log.e("TEST", "비밀번호 변경");
                progressLayout.setVisibility(View.VISIBLE);
                changePassword();
                return;
            }
            // Mismatch and out-of-range length share this one toast string.
            toast = Toast.makeText(this, getString(R.string.toast_pwd_check), Toast.LENGTH_LONG);
        }
        toast.show();
    }

    // keyboard 종료
    private boolean setOnTouchListener_2(View v, MotionEvent event) {
        // getCurrentFocus may return null, and the resulting NullPointerException is swallowed.
        // Returning true consumes the touch.
        try{ inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); }catch (Exception e){}
        return true;
    }
    private boolean setOnTouchListener_3(View v, MotionEvent event) {
        try{ inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); }catch (Exception e){}
        return true;
    }
    // swallows touches while the progress overlay is shown
    private static boolean consumeTouch(View view, MotionEvent event) { return true; }

    /**
     * Null-safe close that ignores close failures, so cleanup in finally never throws.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try { c.close(); } catch (IOException ignored) {}
    }
    /*------------------- Communication with server -------------------*/
    private void startPasswordCheck() {
        // The three null arguments are ignored, because doInBackground does not read its
        // parameters.
        new CheckPasswordTask().execute((Void)null, (Void)null, (Void)null);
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
                // Runs off the main thread, so all view updates below go through runOnUiThread.
                url = new URL(StartApp.apiBaseUrl + "/auth/check/password");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                // The token is read when the request is built, so a token refreshed elsewhere is
                // picked up on the next tap.
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                jsonObject = new JSONObject();
                // JSONObject escapes quotes and backslashes in the typed password when building
                // the body.
                jsonObject.put("password", currentPasswordInput.getText().toString());

                outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                printWriter = new PrintWriter(outputStreamWriter);
                printWriter.write(jsonObject.toString());
                printWriter.flush();

                CookieManager.getInstance().flush();

                // getInputStream sends the request. For HTTP error statuses it throws an
                // IOException, so those cases land in the catch block.
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                bufferedReader = new BufferedReader(inputStreamReader);
                stringBuilder = new StringBuilder();

                // readLine strips line endings and a newline is added back, so the response ends
                // with "\n"; the JSON parser tolerates that trailing whitespace.
                while ((str = bufferedReader.readLine()) != null) { stringBuilder.append(str + "\n"); }

                response = stringBuilder.toString();
                Log.e("TEST", "Settings_Pwd_Change -> pwd_check : " + response);

                jsonObject = new JSONObject(response);
                // On Android, getString coerces the value, so both JSON true and "true" compare
                // equal to "true". A missing key throws and falls to the catch block.
                String checkResult = jsonObject.getString("result");
                String checkValue = jsonObject.getString("responseObject");
                // Three outcomes: result and responseObject both "true" swaps to the new-password
                // group. result "true" with any other responseObject shows the wrong-password
                // toast. Any other result shows the network toast.
                runOnUiThread(() -> {
                    Toast toast;
                    if (checkResult.equals("true"))
                        if (checkValue.equals("true")) {
                            beforeGroup.setVisibility(View.GONE);
                            afterGroup.setVisibility(View.VISIBLE);
                            // This return leaves only the lambda. The overlay is still hidden by
                            // the post after the finally block.
                            return;
                        }else {
                            Log.e("TEST", "Settings_Pwd_Change -> pwd_check -> " + "아이디 인증완료");
                            toast = Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_pwd_check), Toast.LENGTH_SHORT);
                        }
                    else toast = Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG);
                    toast.show();
                });
            }catch (Exception e) {
                // Malformed JSON, HTTP errors and missing keys all end here with the network
                // toast.
                runOnUiThread(() -> Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
            } finally {
                // The PrintWriter closes its underlying writer first, so the second close on that
                // pair does nothing further. The reader pair is closed the same way.
                closeQuietly(printWriter);
                closeQuietly(outputStreamWriter);
                closeQuietly(bufferedReader);
                closeQuietly(inputStreamReader);
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Posted after the result lambda, so it runs after the group switch or toast, on
            // success and failure alike.
            runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
            return null;
        }
    }

    private void changePassword() {
        new ChangePasswordTask().execute((Void)null, (Void)null, (Void)null);
    }

    private class ChangePasswordTask extends AsyncTask<Void, Void, Void> {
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
                // Uses PUT with a JSON body, unlike the POST used for the check.
                url = new URL(StartApp.apiBaseUrl + "/app/users/update/password");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDefaultUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("PUT");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                jsonObject = new JSONObject();
                // The body carries only the new password. The current password from step one is
                // not sent again, and the request relies on the bearer token.
                jsonObject.put("password", newPasswordInput.getText().toString());

                outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream());
                printWriter = new PrintWriter(outputStreamWriter);
                printWriter.write(jsonObject.toString());
                printWriter.flush();

                CookieManager.getInstance().flush();

                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                bufferedReader = new BufferedReader(inputStreamReader);
                stringBuilder = new StringBuilder();

                while ((str = bufferedReader.readLine()) != null) { stringBuilder.append(str + "\n"); }

                response = stringBuilder.toString();
                Log.e("TEST", "Settings_Pwd_Change -> change_password : " + response);

                jsonObject = new JSONObject(response);
                String checkResult = jsonObject.getString("result");
                runOnUiThread(() -> {
                    // Only result "true" counts as success: the success toast is shown and the
                    // screen closes with the slide-out animation.
                    if (checkResult.equals("true")){
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
                        finish();
                        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
                    }else
                        runOnUiThread(() -> Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
                });
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(Setting_Pwd_Change.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
            } finally {
                closeQuietly(printWriter);
                closeQuietly(outputStreamWriter);
                closeQuietly(bufferedReader);
                closeQuietly(inputStreamReader);
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Also runs after a successful finish, hiding the overlay on the closing activity.
            runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
            return null;
        }
    }
}
