/*
 * Runs a two-step sign-up screen. Step "0" collects an email, an emailed verification code, a
 * nickname, a password pair and a gender. Step "1" collects the safe-mode choice, and the
 * agreement checkbox when it is required, then posts the account. SendCodeTask and SignUpTask make
 * their HTTP calls on a background thread and apply the results through runOnUiThread. The step,
 * codeEmail, verificationCode and codeVerified fields link the two steps: a code must be
 * requested, then confirmed, for the same address that is still in the email field before
 * submitJoin will advance.
 */
package v4.app.sketchon.b2b.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.TextGradientHelper;

import org.json.JSONObject;

import printer.DeviceErrorDialog;

import timber.log.Timber;

import api.ApiConfig;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Pri;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Term;

public class Join extends Activity {

    // 뷰 요소
    private InputMethodManager inputMethodManager;
    /**
     * progressLayout is a full overlay that swallows touches while sign-up is running; emailGroup
     * and detailGroup are the two step panels that are swapped according to step; joinButton is a
     * layout whose label lives in joinButtonText.
     */
    private RelativeLayout backgroundLayout, progressLayout, emailGroup, detailGroup, joinButton;
    private EditText emailInput, codeInput, nicknameInput, passwordInput, passwordConfirmInput;
    private TextView sendCodeButton, codeConfirmButton, joinButtonText;
    private Spinner genderSpinner;
    private Context context;
    private FrameLayout parentalTrueOuter, parentalFalseOuter;
    private RelativeLayout parentalTrueInner, parentalFalseInner;
    private TextView parentalTrueText, parentalFalseText;
    // 상태 값
    private String gender = "0";
    /**
     * "0" shows the first panel and "1" the second; the join button, the back button and
     * onBackPressed all branch on this value.
     */
    private String step = "0";
    /**
     * Sent as the isSafeMode string; it starts as "true" because onCreate performs a click on the
     * yes option.
     */
    private String safeMode = "true";
    // 서버에서 받은 인증코드
    private String verificationCode;
    /**
     * Set to "1" only when the typed code matches verificationCode; it resets to "0" on every new
     * send, on a send success and on a mismatch.
     */
    private String codeVerified = "0";
    // 인증코드를 요청한 이메일
    private String codeEmail;

    // 터치 이벤트 차단용
    private static boolean consumeTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the overlay, so the views beneath it do not react
        // while sign-up is in flight.
        return true;
    }

    // 인증코드 요청
    private class SendCodeTask extends AsyncTask<Void, Void, Void> {
        /**
         * Sends a GET to /auth/email with codeEmail in the query, then reads the JSON reply's
         * result, responseObject and code fields; the returned code is only stored here and is
         * compared later, on the device, by the confirm button.
         */
        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection conn = null;
            BufferedReader br = null;
            try {
                URL url = new URL(StartApp.apiBaseUrl + "/auth/email?email=" + codeEmail);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json");
                // For an error HTTP status getInputStream throws, so server errors also end up in
                // the catch block and show the network toast.
                InputStreamReader impr = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(impr);
                StringBuilder sb = new StringBuilder();
                String line;
                // The lines are joined with newlines, which the JSON parser ignores as whitespace.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                Log.e("TEST", "Join -> 인증코드 서버 수신");
                JSONObject jo = new JSONObject(sb.toString());
                // getString throws if a key is missing, which sends a malformed reply to the catch
                // path; verificationCode is assigned before result is checked, so it holds the
                // server's value even when the send failed.
                String result = jo.getString("result");
                verificationCode = jo.getString("responseObject");
                String code = jo.getString("code");

                // View changes must run on the main thread; result and code are effectively final
                // locals, so the lambda can capture them.
                Join.this.runOnUiThread(() -> {
                    if (result.equals("true")) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Join.this, R.style.myDialog);
                        // Only dismissing the success dialog unlocks code entry: the input and
                        // confirm button are enabled, and the confirm button's look is reset,
                        // which undoes the blue "verified" style left by an earlier confirmation.
                        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                            codeVerified = "0";
                            codeInput.setEnabled(true);
                            codeInput.setText("");
                            codeInput.setTextColor(Color.parseColor("#FFFFFF"));
                            sendCodeButton.setEnabled(true);
                            codeConfirmButton.setEnabled(true);
                            codeConfirmButton.setText(R.string.join_code_verify);
                            codeConfirmButton.setBackgroundResource(R.drawable.edge_white_round);
                            codeConfirmButton.setTextColor(Color.parseColor("#FFFFFF"));
                            dialog.dismiss();
                        }).create();
                        builder.setMessage(R.string.popup_join_send_code_success);
                        // Because the dialog cannot be cancelled, the OK handler is the only route
                        // that restores the controls.
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        String toastText;
                        // Server code "U200" selects its own message; any other failing result
                        // gets the generic failure text.
                        if (code.equals("U200")) {
                            toastText = Join.this.getString(R.string.popup_join_send_code_exist);
                        } else {
                            toastText = Join.this.getString(R.string.popup_join_send_code_failed);
                        }
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Join.this, R.style.myDialog);
                        // On failure the code input and confirm button stay disabled, while the
                        // send button is re-enabled so the user can try again.
                        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                            codeInput.setEnabled(false);
                            codeInput.setText("");
                            codeInput.setTextColor(Color.parseColor("#FFFFFF"));
                            sendCodeButton.setEnabled(true);
                            codeConfirmButton.setEnabled(false);
                            codeConfirmButton.setText(R.string.join_code_verify);
                            codeConfirmButton.setBackgroundResource(R.drawable.edge_white_round);
                            codeConfirmButton.setTextColor(Color.parseColor("#FFFFFF"));
                            dialog.dismiss();
                        }).create();
                        builder.setMessage(toastText);
                        builder.setCancelable(false);
                        builder.show();
                    }
                });
            } catch (Exception e) {
                // Covers network, HTTP-status and JSON errors alike: it leaves the same disabled
                // state as a refused send, but shows a toast instead of a dialog.
                Join.this.runOnUiThread(() -> {
                    Toast.makeText(Join.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    codeInput.setEnabled(false);
                    codeInput.setText("");
                    codeInput.setTextColor(Color.parseColor("#FFFFFF"));
                    sendCodeButton.setEnabled(true);
                    codeConfirmButton.setEnabled(false);
                    codeConfirmButton.setText(R.string.join_code_verify);
                    codeConfirmButton.setBackgroundResource(R.drawable.edge_white_round);
                    codeConfirmButton.setTextColor(Color.parseColor("#FFFFFF"));
                });
            } finally {
                // Closing the reader also closes the connection's input stream; disconnect then
                // releases the connection.
                try {
                    if (br != null) br.close();
                } catch (Exception ignored) {
                }
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    // 회원가입
    private class SignUpTask extends AsyncTask<Void, Void, Void> {
        /**
         * Posts the account to /users/add as JSON with loginId, password, username, isSafeMode
         * (the string "true" or "false") and gender, then reads only the reply's result field.
         */
        @SuppressLint("NewApi")
        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection conn = null;
            PrintWriter writer = null;
            BufferedReader br = null;
            try {
                URL url = new URL(StartApp.apiBaseUrl + "/users/add");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("loginId", emailInput.getText().toString());
                jsonObject.put("password", passwordInput.getText().toString());
                jsonObject.put("username", nicknameInput.getText().toString());
                jsonObject.put("isSafeMode", safeMode);
                jsonObject.put("gender", gender);
                // The body must be written and flushed before getInputStream, which completes the
                // request and reads the reply; without the flush the PrintWriter buffer might
                // never reach the connection.
                OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                writer = new PrintWriter(os);
                writer.write(jsonObject.toString());
                writer.flush();
                CookieManager.getInstance().flush();

                InputStreamReader impr = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(impr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                Log.e("TEST", "Join -> 회원가입 정보 서버 수신 : " + sb.toString());
                JSONObject jo = new JSONObject(sb.toString());
                // Any value other than "true" is reported with the same network toast as an
                // exception.
                String signupResult = jo.getString("result");

                // Every outcome re-enables joinButton and hides the overlay, undoing what
                // submitJoin set before it started this task.
                Join.this.runOnUiThread(() -> {
                    joinButton.setEnabled(true);
                    if (signupResult.equals("true")) {
                        // Success is shown through DeviceErrorDialog using the join-success title
                        // and description strings.
                        new DeviceErrorDialog(Join.this).show(getString(R.string.popup_join_success_title),
                                getString(R.string.popup_join_success_des), "", "Join");
                    } else {
                        Toast.makeText(Join.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    }
                    progressLayout.setVisibility(View.GONE);
                });
            } catch (Exception e) {
                Join.this.runOnUiThread(() -> {
                    joinButton.setEnabled(true);
                    Toast.makeText(Join.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    progressLayout.setVisibility(View.GONE);
                });
            } finally {
                // Closing the writer also closes the connection's output stream.
                if (writer != null) writer.close();
                try {
                    if (br != null) br.close();
                } catch (Exception ignored) {
                }
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds every view and listener. The password watcher reads passwordConfirmInput, which is
        // assigned further down; this works because watchers fire only on later edits, after
        // onCreate has finished.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        progressLayout = findViewById(R.id.progressbar_layout);
        // The overlay starts hidden; only the second step of submitJoin shows it.
        progressLayout.setVisibility(View.GONE);
        progressLayout.setOnTouchListener(Join::consumeTouch);
        context = this;
        backgroundLayout = findViewById(R.id.join_background);
        Button backButton = findViewById(R.id.join_back_btn);
        // Matches onBackPressed: in step "1" it returns to the first panel and keeps what was
        // typed; otherwise it closes the screen with the reverse slide.
        backButton.setOnClickListener(v -> {
            if (step.equals("1")) {
                step = "0";
                emailGroup.setVisibility(View.VISIBLE);
                detailGroup.setVisibility(View.GONE);
                joinButtonText.setText(getString(R.string.join_next_btn));
            } else {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            }
        });

        CheckBox isAgree = findViewById(R.id.isAgreeCheckBox);

        // When agreement is required, the checkbox is shown and the label gets a fixed Chinese
        // sentence; submitJoin then refuses to sign up unless the box is checked. Otherwise the
        // checkbox keeps its layout visibility.
        if (ApiConfig.agreementRequired) {
            isAgree.setVisibility(View.VISIBLE);
            TextView tos = findViewById(R.id.join_txt1);
            tos.setText("我已阅读并同意使用条款和隐私政策。");
        }

        ScrollView joinGroupScroll = findViewById(R.id.join_group_scroll);
        // Tapping anywhere in the scroll area hides the keyboard.
        joinGroupScroll.setOnTouchListener(this::hideKeyboardOnTouch);

        emailGroup = findViewById(R.id.join_group_1);
        emailInput = findViewById(R.id.join_insert_email);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Pattern pattern2 = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
                Matcher match2 = pattern2.matcher(emailInput.getText().toString());
                if (match2.matches()) {
                    emailInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else {
                    emailInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }
            }
        });

        sendCodeButton = findViewById(R.id.join_insert_email_send_code);
        sendCodeButton.setOnClickListener(v -> {
            // Checking for an empty field first gives it a separate message from a badly formatted
            // one.
            if (emailInput.getText().toString().equals("")) {
                Toast.makeText(Join.this, getString(R.string.toast_email_empty_check), Toast.LENGTH_LONG).show();
                return;
            }
            Pattern pattern2 = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
            Matcher match2 = pattern2.matcher(emailInput.getText().toString());
            if (!match2.matches()) {
                Toast.makeText(Join.this, getString(R.string.toast_email_format_check), Toast.LENGTH_LONG).show();
                return;
            }
            // The button stays disabled until the task reports back. codeEmail is captured at
            // click time, so later edits to the field cannot change which address counts as
            // verified.
            sendCodeButton.setEnabled(false);
            codeVerified = "0";
            codeEmail = emailInput.getText().toString();
            sendCodeRequest();
        });

        codeInput = findViewById(R.id.join_insert_code_txt);
        // The code input and confirm button start disabled; only the OK button of the send-success
        // dialog enables them.
        codeInput.setEnabled(false);
        codeConfirmButton = findViewById(R.id.join_insert_code_confirm_btn);
        codeConfirmButton.setEnabled(false);
        codeConfirmButton.setOnClickListener(v -> {
            // Plain, case-sensitive string equality against the server's code. A match locks the
            // input, greys its text and turns the confirm button into the blue "verified" state,
            // so it cannot be pressed again until a new code is sent.
            if (verificationCode.equals(codeInput.getText().toString())) {
                codeVerified = "1";
                codeInput.setEnabled(false);
                codeInput.setTextColor(Color.parseColor("#8E8E93"));
                codeConfirmButton.setEnabled(false);
                codeConfirmButton.setText(R.string.join_code_verified);
                codeConfirmButton.setBackgroundResource(R.drawable.edge_blue_round);
                codeConfirmButton.setTextColor(Color.parseColor("#007AFF"));
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Join.this, R.style.myDialog);
                builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dialog.dismiss()).create();
                builder.setMessage(R.string.popup_join_insert_code_1);
                builder.setCancelable(false);
                builder.show();
            } else if (!verificationCode.equals(codeInput.getText().toString())) {
                codeVerified = "0";
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Join.this, R.style.myDialog);
                builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dialog.dismiss()).create();
                builder.setMessage(R.string.popup_join_insert_code_2);
                builder.setCancelable(false);
                builder.show();
            } else {
                codeVerified = "0";
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Join.this, R.style.myDialog);
                builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dialog.dismiss()).create();
                builder.setMessage(R.string.popup_join_insert_code_3);
                builder.setCancelable(false);
                builder.show();
            }
        });

        nicknameInput = findViewById(R.id.join_insert_nickname);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A nickname is valid whenever it is not empty.
                if (!nicknameInput.getText().toString().equals("")) {
                    nicknameInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else {
                    nicknameInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }
            }
        });

        passwordInput = findViewById(R.id.join_insert_pwd1);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A password needs at least 8 characters. The confirm border is recomputed here as
                // well, because editing the first field can create or break a match: "abcdefgh" in
                // both fields marks both valid, while shortening the first to 7 characters marks
                // both invalid.
                if (passwordInput.getText().toString().length() >= 8) {
                    passwordInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else {
                    passwordInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }
                if (passwordInput.getText().toString().length() >= 8 && passwordConfirmInput.getText().toString().equals(passwordInput.getText().toString())) {
                    passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else {
                    passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }
            }
        });

        passwordConfirmInput = findViewById(R.id.join_insert_pwd2);
        passwordConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirmation is valid only when the first password has 8 or more characters
                // and both fields are equal.
                if (passwordInput.getText().toString().length() >= 8 && passwordConfirmInput.getText().toString().equals(passwordInput.getText().toString())) {
                    passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else {
                    passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
                }
            }
        });

        // The list order sets the index-to-gender mapping used below (0 placeholder, 1 female, 2
        // male, 3 other), so reordering these items changes which value is sent.
        ArrayList<String> arrays = new ArrayList<>();
        arrays.add(getString(R.string.join_gender_gender));
        arrays.add(getString(R.string.join_gender_female));
        arrays.add(getString(R.string.join_gender_male));
        arrays.add(getString(R.string.join_gender_other));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, arrays);
        genderSpinner = findViewById(R.id.gender_spinner);
        genderSpinner.setOnTouchListener(this::hideKeyboardOnSpinnerTouch);
        genderSpinner.setAdapter(arrayAdapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Choosing the placeholder clears the gender but leaves the border as it is;
                // submitJoin marks the spinner invalid later.
                if (i == 0) {
                    gender = "0";
                } else if (i == 1) {
                    gender = "female";
                    genderSpinner.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else if (i == 2) {
                    gender = "male";
                    genderSpinner.setBackgroundResource(R.drawable.edge_round_insert_box);
                } else if (i == 3) {
                    gender = "other";
                    genderSpinner.setBackgroundResource(R.drawable.edge_round_insert_box);
                }
                // If the selected view is null or is not a TextView, the exception is logged and
                // the selection still counts.
                try {
                    TextView selectedText = (TextView) view;
                    selectedText.setTextColor(Color.parseColor("#8E8E93"));
                } catch (Exception e) {
                    Timber.tag("Join").e(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        detailGroup = findViewById(R.id.join_group_2);
        // The second panel stays hidden until step "0" passes validation.
        detailGroup.setVisibility(View.GONE);

        parentalTrueOuter = findViewById(R.id.parental_true_outer);
        parentalTrueInner = findViewById(R.id.parental_true_inner);
        parentalFalseOuter = findViewById(R.id.parental_false_outer);
        parentalFalseInner = findViewById(R.id.parental_false_inner);
        parentalTrueText = findViewById(R.id.parental_true_txt);
        TextGradientHelper.applyGradient(parentalTrueText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        parentalFalseText = findViewById(R.id.parental_false_txt);
        TextGradientHelper.applyGradient(parentalFalseText, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
        parentalTrueOuter.setOnClickListener(this::selectParentalYes);
        parentalFalseOuter.setOnClickListener(this::selectParentalNo);
        // Running the click runs selectParentalYes, so safeMode and the highlight begin in the yes
        // state.
        parentalTrueOuter.performClick();

        TextView joinTxt2 = findViewById(R.id.join_txt2);
        // OR-ing the underline flag keeps the paint flags the view already has.
        joinTxt2.setPaintFlags(joinTxt2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        joinTxt2.setText(getString(R.string.join_bottom_txt2));
        // The listener returns false, so the touch is not consumed.
        joinTxt2.setOnTouchListener(this::openTerms);

        TextView joinTxt3 = findViewById(R.id.join_txt3);
        joinTxt3.setText(" & ");

        TextView joinTxt4 = findViewById(R.id.join_txt4);
        joinTxt4.setPaintFlags(joinTxt4.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        joinTxt4.setText(getString(R.string.join_bottom_txt3));
        joinTxt4.setOnTouchListener(this::openPrivacy);

        joinButton = findViewById(R.id.join_join_btn);
        // The checkbox is passed in because it is a local variable of onCreate.
        joinButton.setOnClickListener(v -> submitJoin(isAgree, v));
        joinButtonText = findViewById(R.id.join_join_txt);
        TextGradientHelper.applyGradient(joinButtonText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
    }

    /**
     * Sets safeMode to "true" and moves the highlight: the yes pair gets the selected backgrounds
     * and the gradient text, and the no pair goes back to plain backgrounds with white text.
     */
    private void selectParentalYes(View v) {
        safeMode = "true";
        parentalTrueOuter.setBackgroundResource(R.drawable.edge_round_join_parental_select1);
        parentalTrueInner.setBackgroundResource(R.drawable.edge_round_join_parental_select2);
        parentalFalseOuter.setBackgroundResource(R.drawable.edge_round_join_parental1);
        parentalFalseInner.setBackgroundResource(R.drawable.edge_round_join_parental2);
        TextGradientHelper.applyGradient(parentalTrueText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        TextGradientHelper.applyGradient(parentalFalseText, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
    }

    /**
     * The mirror of selectParentalYes: sets safeMode to "false" and highlights the no pair
     * instead.
     */
    private void selectParentalNo(View v) {
        safeMode = "false";
        parentalTrueOuter.setBackgroundResource(R.drawable.edge_round_join_parental1);
        parentalTrueInner.setBackgroundResource(R.drawable.edge_round_join_parental2);
        parentalFalseOuter.setBackgroundResource(R.drawable.edge_round_join_parental_select1);
        parentalFalseInner.setBackgroundResource(R.drawable.edge_round_join_parental_select2);
        TextGradientHelper.applyGradient(parentalTrueText, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
        TextGradientHelper.applyGradient(parentalFalseText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
    }

    /**
     * Returning false leaves the touch unconsumed.
     */
    private boolean openTerms(View v, MotionEvent event) {
        startActivity(new Intent(this, Setting_Term.class));
        return false;
    }

    private boolean openPrivacy(View v, MotionEvent event) {
        startActivity(new Intent(this, Setting_Pri.class));
        return false;
    }

    /**
     * In step "0" every empty field is flagged at once before a single toast appears; the checks
     * then run in order: blanks, password rules, verification. In step "1" it checks the email
     * format and, when required, the agreement, then starts SignUpTask.
     */
    private void submitJoin(CheckBox isAgree, View v) {
        if (step.equals("0")) {
            if (emailInput.getText().toString().equals("")) {
                emailInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (nicknameInput.getText().toString().equals("")) {
                nicknameInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (passwordInput.getText().toString().equals("")) {
                passwordInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (passwordConfirmInput.getText().toString().equals("")) {
                passwordConfirmInput.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (gender.equals("0")) {
                genderSpinner.setBackgroundResource(R.drawable.edge_round_insert_box_invalid);
            }
            if (emailInput.getText().toString().equals("")
                    || nicknameInput.getText().toString().equals("")
                    || passwordInput.getText().toString().equals("")
                    || passwordConfirmInput.getText().toString().equals("")
                    || gender.equals("0")) {
                Toast.makeText(Join.this, getString(R.string.toast_insert_info_blank), Toast.LENGTH_LONG).show();
                return;
            }
            if (passwordInput.getText().toString().length() < 8
                    || passwordConfirmInput.getText().toString().length() < 8
                    || !passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                Toast.makeText(Join.this, R.string.toast_pwd_check, Toast.LENGTH_LONG).show();
                return;
            }
            if (!codeVerified.equals("1") || !emailInput.getText().toString().equals(codeEmail)) {
                Toast.makeText(Join.this, R.string.toast_email_varify, Toast.LENGTH_LONG).show();
                return;
            }
            // Passing every check moves to step "1" and turns the button into the final join
            // button.
            step = "1";
            emailGroup.setVisibility(View.GONE);
            detailGroup.setVisibility(View.VISIBLE);
            joinButtonText.setText(getString(R.string.join_join_btn));
        } else {

            // The overlay is shown and the button disabled before the checks run; each failing
            // branch undoes both, and on success SignUpTask undoes them when it finishes.
            progressLayout.setVisibility(View.VISIBLE);
            joinButton.setEnabled(false);
            // Checks the email against the same pattern once more before sending.
            Pattern pattern = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
            Matcher match = pattern.matcher(emailInput.getText().toString());
            if (!match.matches()) {
                progressLayout.setVisibility(View.GONE);
                joinButton.setEnabled(true);
                Toast.makeText(Join.this, getString(R.string.toast_email_format_check), Toast.LENGTH_LONG).show();
            } else {
                // The agreement only matters when ApiConfig.agreementRequired is set.
                if (ApiConfig.agreementRequired && !isAgree.isChecked()) {
                    progressLayout.setVisibility(View.GONE);
                    joinButton.setEnabled(true);
                    Toast.makeText(this, "请仔细阅读并同意使用条款和隐私政策。", Toast.LENGTH_SHORT).show();
                } else {
                    Join.this.signUp();
                }
            }
        }
    }

    /**
     * Acts only on ACTION_DOWN. When nothing has focus, getCurrentFocus returns null, and the
     * resulting exception is logged. Returning false lets the scroll view still handle the
     * gesture.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return false;
    }

    /**
     * Unlike the scroll handler, this one runs on every touch event, whatever its action, and
     * returns false so the spinner still opens.
     */
    private boolean hideKeyboardOnSpinnerTouch(View v, MotionEvent event) {
        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight
        );
        this.backgroundLayout.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        // Does not call super in either branch: in step "1" it returns to the first panel with its
        // values kept, otherwise it finishes with the reverse slide.
        if (step.equals("1")) {
            step = "0";
            emailGroup.setVisibility(View.VISIBLE);
            detailGroup.setVisibility(View.GONE);
            joinButtonText.setText(getString(R.string.join_next_btn));
        } else {
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    private void sendCodeRequest() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        SendCodeTask task = new SendCodeTask();
        task.execute(null, null, null);
    }

    private void signUp() {
        // Also creates a fresh task on each call, for the same reason; submitJoin calls this only
        // after its step "1" checks pass.
        SignUpTask task = new SignUpTask();
        task.execute(null, null, null);
    }
}
