/*
 * Shows the signed-in user's profile for editing and saves the changes. ProfileInfoTask GETs the
 * user's info with the bearer token from MainMenu and fills the image, login id, nickname,
 * description and gender spinner on the UI thread; UpdateProfileTask PUTs the edited nickname,
 * description and gender as JSON. The gender field is the state both sides share: the spinner
 * listener writes it, the confirm handler refuses to save while it holds "0", and loading the
 * profile sets it indirectly by moving the spinner. Both tasks' logout path stores an empty user
 * id in shared preferences before opening the login screen.
 */
package v4.app.sketchon.b2b.menu_account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ui.TextGradientHelper;

import org.json.JSONObject;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.login.Login;

/**
 * Profile edit screen. It reloads the current user's info on every resume and sends nickname,
 * description and gender with a PUT. A token the backend refuses (401) in either request is handled
 * as a forced logout for concurrent login; any other failure shows the network toast.
 */
public class Account_Edit_Profile extends Activity {

    // UI references
    RelativeLayout progressLayout;
    RelativeLayout backgroundLayout;
    Button closeButton;
    ImageView userImage;
    TextView emailText;
    EditText nicknameInput;
    ImageView nicknameClearButton;
    EditText descriptionInput;
    ImageView descriptionClearButton;
    Spinner genderSpinner;
    ArrayList<String> genderItems;
    ArrayAdapter<String> genderAdapter;
    TextView confirmButton;
    InputMethodManager inputMethodManager;
    /**
     * Public and static, so it keeps the height from the last focus change of any instance and
     * stays readable after this screen closes.
     */
    public static int windowHeight;

    String userId;
    /**
     * Holds "0" while the spinner shows its placeholder row, otherwise the exact string sent as
     * "gender": "female", "male" or "other".
     */
    String gender = "0"; //female, male, other
    /**
     * Static and assigned only in saveUserId, so it stays null until that method has run in this
     * process.
     */
    private static SharedPreferences prefs;

    //정보 업데이트 : Account_Edit_Profile -> edit_profile_update
    private void startProfileUpdate() {
        // A fresh task per call, since an AsyncTask instance can run only once.
        new UpdateProfileTask().execute(null, null, null);
    }

    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the event, so the visible progress overlay blocks touches on the
        // views beneath it.
        return true;
    }

    private boolean hideKeyboardOnTouch(View view, MotionEvent motionEvent) {
        try {
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // swallowed so such a touch just does nothing.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        // True consumes the touch on the background.
        return true;
    }

    //프로필 이미지 수정 화면 열기
    private void openProfileImageEditor(View view) {
        Intent intent = new Intent(Account_Edit_Profile.this, ProfileImageModifyActivity.class);
        startActivity(intent);
    }

    //창닫기
    private void closeScreen(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    //유저 이름 입력창 글자 지우기
    private void clearNickname(View view) {
        nicknameInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
    }

    //설명 입력창 글자 지우기
    private void clearDescription(View view) {
        descriptionInput.setText("");
        inputMethodManager.hideSoftInputFromWindow(descriptionInput.getWindowToken(), 0);
    }

    //스피너 터치시 키보드 내리기
    private boolean hideKeyboardOnSpinnerTouch(View view, MotionEvent motionEvent) {
        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        // Unlike the background handler this returns false, so the spinner still receives the
        // touch and opens its dropdown after the keyboard is hidden.
        return false;
    }

    //업데이트 확인
    private void onConfirmClicked(View view) {
        // "0" is the placeholder row, so a save is refused until a real gender is picked.
        if (gender.equals("0")) {
            Toast.makeText(this, getString(R.string.toast_gender_check), Toast.LENGTH_SHORT).show();
        } else {
            Log.e("TEST", "정보 업데이트 고고!");
            // Shown before the task starts; UpdateProfileTask hides it again except on the
            // forced-logout path.
            progressLayout.setVisibility(View.VISIBLE);
            startProfileUpdate();
        }
    }

    //사용자 정보 불러오기
    private void loadProfileInfo() {
        new ProfileInfoTask().execute(null, null, null);
    }

    //유저id 저장
    private void saveUserId() {
        prefs = getSharedPreferences("user_id_cash00", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_id_cash_XML00", userId);
        // apply writes to disk in the background, while readers of the same preferences see the
        // new value at once.
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    //화면 길이
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Updated on every focus change, gained or lost, not only once.
        windowHeight = size.y;
        // These params assume backgroundLayout sits in a FrameLayout; its height becomes a fixed
        // pixel size equal to the display height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                windowHeight
        );
        backgroundLayout.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_edit_profile);
        // Applied right after the layout is set so the slide-in runs for the transition that
        // opened this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left); //시작될때 에니메이션 효과
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //진행바
        progressLayout = findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
        backgroundLayout = findViewById(R.id.edit_profile_background);
        backgroundLayout.setOnTouchListener((view, motionEvent) -> hideKeyboardOnTouch(view, motionEvent));
        //프로필 이미지 수정 버튼
        View profileImageEdit = findViewById(R.id.profileImageUpload_iv);
        profileImageEdit.setOnClickListener(view -> openProfileImageEditor(view));
        //작은 x 버튼
        closeButton = findViewById(R.id.edit_profile_close);
        closeButton.setOnClickListener(view -> closeScreen(view));
        //유저 아이콘 이미지
        userImage = findViewById(R.id.account_edit_user_img);
        //아이디, 이메일 코드
        emailText = findViewById(R.id.account_edit_user_email);
        //유저 이름
        nicknameInput = findViewById(R.id.edit_profile_nickname);
        nicknameClearButton = findViewById(R.id.edit_profile_nickname_clear_btn);
        nicknameClearButton.setOnClickListener(view -> clearNickname(view));
        //설명
        descriptionInput = findViewById(R.id.edit_profile_description);
        descriptionClearButton = findViewById(R.id.edit_profile_description_clear_btn);
        descriptionClearButton.setOnClickListener(view -> clearDescription(view));
        //성별
        genderItems = new ArrayList<>();
        // The order here fixes the positions the listener maps and ProfileInfoTask selects: 0
        // placeholder, 1 female, 2 male, 3 other.
        genderItems.add(getString(R.string.join_gender_gender));
        genderItems.add(getString(R.string.join_gender_female));
        genderItems.add(getString(R.string.join_gender_male));
        genderItems.add(getString(R.string.join_gender_other));

        genderAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, genderItems);

        genderSpinner = findViewById(R.id.gender_spinner);
        genderSpinner.setOnTouchListener((view, motionEvent) -> hideKeyboardOnSpinnerTouch(view, motionEvent));
        //스피너 어댑터 설정
        genderSpinner.setAdapter(genderAdapter);
        //스피너 아이템 선택 리스너 설정
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps a row position to the gender value; picking the third row, position 2,
                // stores "male".
                if (position == 0) {
                    gender = "0";
                } else if (position == 1) {
                    gender = "female";
                } else if (position == 2) {
                    gender = "male";
                } else if (position == 3) {
                    gender = "other";
                }

                // The selected row view is cast to TextView so its text can be recolored gray.
                TextView textView = (TextView) view;
                textView.setTextColor(Color.parseColor("#8E8E93")); // 선택된 스피너 아이템 글꼴 색 지정
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //업데이트 버튼
        confirmButton = findViewById(R.id.account_edit_profile_confirm_btn);
        TextGradientHelper.applyGradient(confirmButton, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        confirmButton.setOnClickListener(view -> onConfirmClicked(view));
        //사용자 정보 띄우기
        loadProfileInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //사용자 정보 띄우기
        loadProfileInfo();
    }

    // The backend answers a token that a later sign-in replaced with 401; other failures are the network's.
    private static boolean isTokenRefused(HttpURLConnection conn) {
        try {
            // In the catch blocks the request was already sent, so getResponseCode reports the
            // status that made getInputStream throw; with no response at all it throws IOException
            // and this returns false, as it does for a null conn.
            return conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
        } catch (IOException e) {
            return false;
        }
    }

    private class UpdateProfileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpURLConnection conn = null;
            try {
                String api = StartApp.apiBaseUrl + "/app/users/update";
                URL urlCon = new URL(api);
                conn = (HttpURLConnection) urlCon.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("PUT");
                conn.setRequestProperty("Content-Type", "application/json");
                // The token is read from MainMenu when the task runs, not when the screen opened.
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject postDataParams = new JSONObject();
                // The body looks like {"username":"abc","description":"","gender":"male"}; cleared
                // fields are sent as empty strings.
                postDataParams.put("username", nicknameInput.getText().toString());
                postDataParams.put("description", descriptionInput.getText().toString());
                postDataParams.put("gender", gender);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(wr);
                writer.write(postDataParams.toString());
                // Flushing sends the body before the response is read below.
                writer.flush();
                CookieManager.getInstance().flush();

                // An error status such as 401 makes getInputStream throw, so only a successful
                // reply reaches the JSON parse.
                InputStreamReader returnedResult = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(returnedResult);
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }
                Log.e("TEST", "Account_Edit_Profile -> edit_profile_update : " + response.toString());

                //성공
                JSONObject jsonObject = new JSONObject(response.toString());
                // A reply without "result" throws here and ends in the catch block as a network
                // failure.
                String result = jsonObject.getString("result");
                if (result.equals("true")) {
                    runOnUiThread(() -> showSaveSuccess());
                } else {
                    // A result other than "true" keeps the screen open with the entered values.
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
                }

                // Only reached without an exception. On a refused token the overlay stays up behind
                // the logout dialog, which finishes the screen.
                runOnUiThread(() -> hideProgress());
            } catch (Exception e) {
                Log.e("TEST", "Account_Edit_Profile -> edit_profile_update : " + e);
                // Network errors, other error status codes and malformed JSON keep the screen, so
                // the save can be tried again.
                if (!isTokenRefused(conn)) {
                    runOnUiThread(() -> {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        hideProgress();
                    });
                    // Returning here skips building the logout dialog below.
                    return null;
                }
                runOnUiThread(() -> {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Account_Edit_Profile.this, R.style.myDialog);
                    // Not cancelable, so the user can only confirm, which logs out.
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.popup_concurrentuser));
                    builder.setPositiveButton(R.string.select_ok, (dialog, which) -> logoutAndOpenLogin(dialog, which))
                            .create();
                    builder.show();
                });
            }

            return null;
        }

        private void showSaveSuccess() {
            // The toast uses the application context so it stays on screen after this activity
            // finishes.
            Toast.makeText(getApplicationContext(), getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

        private void hideProgress() {
            progressLayout.setVisibility(View.GONE);
        }

        //강제 로그아웃
        private void logoutAndOpenLogin(DialogInterface dialog, int which) {
            // The empty id is written through saveUserId, replacing the stored one before the
            // login screen opens.
            userId = "";
            saveUserId();

            Intent intent = new Intent(Account_Edit_Profile.this, Login.class);
            startActivity(intent);
            // Login is started before this screen finishes so it ends up on top; the dialog is
            // dismissed last.
            finish();
            dialog.dismiss();
        }
    }


    /**
     * Runs from onCreate and on every onResume; a successful load overwrites whatever the user had
     * typed into the fields.
     */
    private class ProfileInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpURLConnection conn = null;
            try {
                String api = StartApp.apiBaseUrl + "/app/users/my-info";
                URL urlCon = new URL(api);
                conn = (HttpURLConnection) urlCon.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);


                InputStreamReader returnedResult = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(returnedResult);
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }
                Log.e("TEST", "Account_Edit_Profile -> 유저정보 호출 정보 : " + response.toString());

                JSONObject jsonObject = new JSONObject(response.toString());
                // responseObject is read as text and parsed again, which works whether the server
                // sends it as a nested object or as a string holding JSON.
                JSONObject response_Object = new JSONObject(jsonObject.getString("responseObject"));

                // Each getString throws if its key is missing, so one absent field skips the whole
                // UI update and ends in the catch block; a JSON null comes back as the string
                // "null".
                String profileImagePath = response_Object.getString("profileImagePath");
                String loginId = response_Object.getString("loginId");
                String username = response_Object.getString("username");
                String description = response_Object.getString("description");
                // This local shadows the gender field, which is only updated when setSelection
                // below fires the spinner listener.
                String gender = response_Object.getString("gender");

                runOnUiThread(() -> {
                    // Glide loads the image path with a circle crop into the user image, using the
                    // application context.
                    com.bumptech.glide.Glide.with(getApplicationContext())
                            .load(profileImagePath)
                            .apply(new RequestOptions().circleCrop())
                            .into(userImage);

                    emailText.setText(loginId);

                    // Turns the "null" text that a JSON null yields into an empty field.
                    if (username.equals("null")) {
                        nicknameInput.setText("");
                    } else {
                        nicknameInput.setText(username);
                    }

                    if (description.equals("null")) {
                        descriptionInput.setText("");
                    } else {
                        descriptionInput.setText(description);
                    }

                    // Any value other than female or male, including "null", selects row 3,
                    // "other".
                    if (gender.equals("female")) {
                        genderSpinner.setSelection(1);
                    } else if (gender.equals("male")) {
                        genderSpinner.setSelection(2);
                    } else {
                        genderSpinner.setSelection(3);
                    }
                });

            } catch (Exception e) {
                // Only a refused token, a duplicate login, is handled as a forced logout.
                Log.e("TEST", "Account_Edit_Profile -> 중복로그인으로 인한 로그아웃 - edit_profile_info : " + e);
                // For any failure other than a refused token only the toast is shown, and the
                // fields keep their earlier content.
                if (!isTokenRefused(conn)) {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
                    return null;
                }
                runOnUiThread(() -> {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Account_Edit_Profile.this, R.style.myDialog);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.popup_concurrentuser));
                    builder.setPositiveButton(R.string.select_ok, (dialog, which) -> logoutAndOpenLogin(dialog, which))
                            .create();
                    builder.show();
                });
            }
            return null;
        }

        //팝업 확인시
        private void logoutAndOpenLogin(DialogInterface dialog, int which) {
            // Same steps as the update task's logout: clear and store the user id, open Login,
            // finish, then dismiss.
            userId = "";
            saveUserId();

            Intent intent = new Intent(Account_Edit_Profile.this, Login.class);
            startActivity(intent);
            finish();
            dialog.dismiss();
        }

    }
}
