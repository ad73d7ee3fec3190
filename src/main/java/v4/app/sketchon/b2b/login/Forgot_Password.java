/*
 * Lets a user ask the backend to mail a password reset for an address typed into one field. The
 * confirm handler checks in turn that the field is non-empty, that a network is connected and that
 * the text matches an address pattern, and only then starts a background task. That task sends a
 * GET carrying the email and the default locale's country code. It reads the reply's result field
 * on the worker thread, then posts a success or error dialog and the hiding of the progress
 * overlay to the UI thread.
 */
package v4.app.sketchon.b2b.login;

import android.app.Activity;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.TextGradientHelper;

import org.json.JSONObject;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Forgot_Password extends Activity {
    // UI references
    private RelativeLayout progressLayout;
    private InputMethodManager inputMethodManager;
    /**
     * Read by the click handler on the UI thread and again by the background task when it builds
     * the request, so the address sent is whatever the field holds when the task runs.
     */
    private EditText inputEmail;


    //    비밀번호 찾기 요청 전송
    private void requestForgotPassword() {
        // A new task object is made on each call because an AsyncTask instance can be executed
        // only once.
        new requestForgotPassword().execute(null, null, null);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so the exit animation applies to this screen closing; closeScreen
        // and the success dialog use the same pair.
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left); //시작될때 에니메이션 효과


        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //진행바
        progressLayout = findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        // The listener returns true, so while the overlay is visible it swallows every touch and
        // confirm cannot be pressed again mid-request.
        progressLayout.setOnTouchListener((v, event) -> consumeTouch(v, event));

        //확인 버튼 (forgot_password -> resend_mail)
        inputEmail = findViewById(R.id.insert_email);
        RelativeLayout confirmBtn = findViewById(R.id.confirm_Btn);
        confirmBtn.setOnClickListener(v -> {
            // Only an exactly empty string is caught here; input of spaces passes and is later
            // rejected by the address pattern.
            if (inputEmail.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT).show();
            }else{
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network and counts as offline.
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if(!isConnected){
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check),Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e("TEST", "비번찾으러 가자");
                // The overlay goes up before the format check, which is why the mismatch branch
                // below has to hide it again.
                progressLayout.setVisibility(View.VISIBLE); //progress 실행
                inputMethodManager.hideSoftInputFromWindow(inputEmail.getWindowToken(), 0); //키보드 내리기

                Pattern pattern = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
                Matcher matcher = pattern.matcher(inputEmail.getText().toString());
                if (matcher.matches()) {
                    requestForgotPassword();
                } else {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(this, getString(R.string.toast_email_format_check), Toast.LENGTH_LONG).show();
                }
            }
        });

        //이메일 재전송 확인 콘트롤 (forgot_password -> resend_mail)
        TextView resend_email_confirm_text = findViewById(R.id.resend_email_confirm_txt);
        TextGradientHelper.applyGradient(resend_email_confirm_text, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        TextView sendEmailAgainText = (TextView) findViewById(R.id.resend_email_txt2);
        // The string is wrapped in u tags and parsed as HTML so it renders underlined.
        sendEmailAgainText.setText(Html.fromHtml("<u>" + getString(R.string.resend_email_txt2) + "</u>")); //밑줄
        sendEmailAgainText.setOnClickListener(v -> closeScreen(v));
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    private void closeScreen(View v) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Params, progress and result are all Void; doInBackground posts each UI change itself through
     * runOnUiThread instead of using onPostExecute.
     */
    private class requestForgotPassword extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpURLConnection connection = null;
            try {
                // The country part is a region code such as "KR" for a Korean locale; the email
                // goes into the query as typed.
                connection = (HttpURLConnection) new URL(StartApp.apiBaseUrl + "/auth/forget/password?email=" + inputEmail.getText().toString() + "&lang=" + Locale.getDefault().getCountry()).openConnection();
                connection.setDefaultUseCaches(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json");
                // For an HTTP error status getInputStream throws, so such replies reach the catch
                // block rather than the JSON parse.
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }
                br.close();
                Log.e("TEST", "Resend_mail -> 재전송 정보 서버 수신 : " + response.toString());

                //성공
                JSONObject jsonObject = new JSONObject(response.toString());
                // getString throws when "result" is absent, sending that case to the catch block;
                // a boolean true in the reply comes back as the string "true".
                String result = jsonObject.getString("result");
                if(result.equals("true")) {
                    runOnUiThread(this::showSuccessDialog);
                } else {
                    runOnUiThread(this::showNetworkErrorDialog);
                }
            } catch (Exception e) {
                // Connection errors, error status codes and non-JSON bodies end here, are logged
                // and show the network dialog. Execution then falls through to hide the progress overlay.
                Log.e("TEST", "Resend_mail -> forgot_pwd : " + e);
                runOnUiThread(this::showNetworkErrorDialog);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Posted after either dialog on every path, so the overlay is hidden once the task
            // ends.
            runOnUiThread(this::hideProgress);
            return null;
        }

        private void showSuccessDialog() {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Forgot_Password.this, R.style.myDialog);
            // Not cancelable, so the only way out is OK, which also closes the screen.
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.popup_join_send_email));
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            })
            .create();
            builder.show();
        }

        private void showNetworkErrorDialog() {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Forgot_Password.this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.toast_network_check));
            // This dialog only dismisses itself, leaving the typed address in place for another
            // try.
            builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dialog.dismiss()).create();
            builder.show();
        }

        private void hideProgress() {
            progressLayout.setVisibility(View.GONE);
        }
    }
}
