/*
 * Runs the sign-in screen and carries a user from credentials to the next screen. Sign-in can
 * start in three ways: the email/password form posts through Retrofit in requestLogin, a stored
 * token is replayed by AutoLoginTask, and a Google account is exchanged with Firebase before
 * GoogleLoginTask posts it. Each path ends the same way on success: it saves the token and user id
 * to SharedPreferences and rebuilds the external image folder. It may then read Play subscriptions
 * through the bound billing service, and PaymentCheckTask posts a receipt. fetchUserInfo then
 * stores the subscription code and opens MainMenu or the tutorial. The paths share the token,
 * billing binder, FCM token, deeplink and purchase fields below.
 */
package v4.app.sketchon.b2b.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import api.ApiConfig;

import com.google.android.gms.tasks.Task;

import okhttp3.ResponseBody;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import model.ListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.json.JSONObject;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import timber.log.Timber;
import ui.TextGradientHelper;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.Start_Welcome_Tutorial;

public class Login extends Activity
{
    /**
     * Handle to the "user_id_cash00" preferences file. It is static and reassigned by
     * getUserIdFromPref and by each successful login before it is written.
     */
    private static SharedPreferences user_id_pref;
    private static SharedPreferences user_token_pref;

    /**
     * Extra "pushLink" from the launching intent, possibly null. It becomes deeplink when no
     * dynamic link is found.
     */
    private String pushLink;
    /**
     * Package versionName read in onCreate. It stays "0" if the lookup throws. Each login request
     * sends it URL-encoded.
     */
    private String app_version = "0";
    /**
     * Filled from the first subscription entry returned by getPurchases, then posted as
     * billingToken and productCode by PaymentCheckTask.
     */
    private String product_id = "", purchase_token = "";
    /**
     * FCM registration token, set asynchronously by the listener in onCreate. It remains null
     * until that task succeeds and is sent as firebaseToken in every login request.
     */
    private String dev_token;
    /**
     * Starts as "0" and is replaced by the dynamic-link URL or by pushLink, which can be null.
     * fetchUserInfo maps it to a route name by substring.
     */
    private String deeplink = "0";

    private EditText email_edittext;
    private EditText pwd_edittext;

    /**
     * Last email saved under "user_id_cash_XML00". onCreate reads it back to pre-fill the email
     * field.
     */
    private String user_id_STR;
    /**
     * Token from the most recent successful login. fetchUserInfo sends it as the Bearer
     * credential, so every success path assigns it before calling fetchUserInfo.
     */
    private String user_token_STR;
    /**
     * Subscription code written to "subscription_cash00" by fetchUserInfo; either "free" or the
     * server's productCode.
     */
    private String user_subscription_STR;

    // 1. 변수 선언
    private InputMethodManager imm;
    /**
     * Play billing AIDL proxy. It is non-null only between onServiceConnected and
     * onServiceDisconnected. The login success handlers check it to decide whether to query
     * purchases.
     */
    private IInAppBillingService mService;

    // 2. Handler 선언
    private final Handler handler = new Handler();

    //로그인 기다릴때 처리하는 부분
    private RelativeLayout progress;

    // API client
    private final Retrofit httpsClient = new Retrofit.Builder()
            .baseUrl(ApiConfig.ApiClient.baseUrl())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .build();

    /**
     * Built in onCreate with requestIdToken, so the account returned in onActivityResult carries
     * an ID token for Firebase.
     */
    private GoogleSignInClient mGoogleSigninClient;
    private FirebaseAuth mFireAuth;
    /**
     * Set when Firebase credential sign-in succeeds. GoogleLoginTask reads its email and display
     * name, so it must be assigned before that task starts.
     */
    private FirebaseUser mFireUser;
    /**
     * Receives the asynchronous result of bindService. onCreate's auto-login branch and
     * onLoginBtnClick bind it. fetchUserInfo unbinds it only when a product code comes back and
     * billing is not skipped.
     */
    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clears the proxy so later login callbacks take the fetchUserInfo path instead of
            // calling a dead binder.
            mService = null;
            bindOK = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Wraps the raw binder in the generated AIDL proxy; from this point getPurchases can
            // be called.
            mService = IInAppBillingService.Stub.asInterface(service);
            bindOK = true;
        }
    };

    /**
     * Set alongside mService by the two connection callbacks.
     */
    private boolean bindOK;

    /**
     * Request code 9001 matches the one passed to startActivityForResult in onGoogleBtnClick;
     * other request codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 9001)
        {
            // Google Sign In was successful, authenticate with Firebase
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                // getResult throws ApiException when the user cancels or Google sign-in fails. The
                // catch then hides the overlay that onGoogleBtnClick showed.
                GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
                // The ID token exists because the sign-in options requested it with the web client
                // id.
                firebaseAuthWithGoogle(account.getIdToken());
            }
            catch (com.google.android.gms.common.api.ApiException e)
            {
                // Google Sign In failed, update UI appropriately
                progress.setVisibility(View.GONE);
                Log.e("TEST", "구글 로그인 취소 : " + e);
            }
        }
    }

    /**
     * Exchanges a Google ID token for a Firebase session on the main thread. On success it copies
     * the account email into the form and runs GoogleLoginTask for the app server. On failure it
     * only shows a toast.
     */
    private void firebaseAuthWithGoogle(String idToken)
    {
        // The second argument is the access token; only the ID token is used here.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mFireAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task ->
                {
                    // The overlay is hidden for both outcomes, so GoogleLoginTask runs without it
                    // visible.
                    progress.setVisibility(View.GONE);

                    if (task.isSuccessful())
                    {
                        // Sign in success, update UI with the signed-in user's information
                        mFireUser = mFireAuth.getCurrentUser();
                        // GoogleLoginTask later saves the email field's text as the user id, so
                        // this line decides what is stored for Google users.
                        email_edittext.setText(mFireUser.getEmail());

                        GoogleLoginTask googleLogin = new GoogleLoginTask();
                        // The null arguments fill the unused Void varargs of AsyncTask.
                        googleLogin.execute(null, null, null);
                    } else
                    {
                        // 로그인 실패
                        Toast.makeText(getApplicationContext(), "구글 로그인 실패", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns "" when the flag was never written. fetchUserInfo treats only "1" as tutorial done.
     */
    private String getStartWelcomeTutorial()
    {
        SharedPreferences prefs = getSharedPreferences("start_welcome00", MODE_PRIVATE);
        return prefs.getString("start_welcome_XML00", "");
    }

    /**
     * Returns "" when no user has logged in on this device; onCreate uses that to skip
     * pre-filling.
     */
    private String getUserIdFromPref()
    {
        user_id_pref = getSharedPreferences("user_id_cash00", MODE_PRIVATE);
        return user_id_pref.getString("user_id_cash_XML00", "");
    }

    /**
     * Returns "" when no token is stored; a non-empty value is what turns on the auto-login branch
     * in onCreate.
     */
    private String getUserTokenFromPref()
    {
        user_token_pref = getSharedPreferences("user_token_cash00", MODE_PRIVATE);
        return user_token_pref.getString("user_token_cash_XML00", "");
    }

    // 로그인
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Builds the form, then wires buttons and pre-fills the last email. When a token is stored
        // it starts auto-login. It reads the app version, requests the FCM token, configures
        // Google and Firebase auth, and resolves the deeplink. The FCM token and deeplink arrive
        // through listeners that may finish after the auto-login task has already started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Passing 0 for both animations makes the activity appear with no transition.
        overridePendingTransition(0, 0);

        // 3. InputMethodManager 생성 (키보드 내리기 위함)
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        progress = (RelativeLayout) findViewById(R.id.progressbar_layout);

        // The overlay starts hidden. The touch listener set next returns true, which consumes
        // every touch, so while the overlay is visible the form underneath cannot be used.
        progress.setVisibility(View.GONE);

        // touch event 처리
        progress.setOnTouchListener((v, event) -> true);

        Intent intent = getIntent();
        // Null when the launching intent has no such extra.
        pushLink = intent.getStringExtra("pushLink");

        final RelativeLayout confirmGroup = (RelativeLayout) findViewById(R.id.confirm_group);
        final RelativeLayout join_btn = (RelativeLayout) findViewById(R.id.join_Btn);
        join_btn.setOnClickListener(this::openJoinPage);
        // Paints the join label with a gradient between two fixed colors; the sign-in label gets
        // the same treatment below.
        TextGradientHelper.applyGradient((TextView) findViewById(R.id.login_join_txt),Color.parseColor("#FF436E"),Color.parseColor("#4674FF"));

        // 이메일, 비밀번호 입력하는 곳 레이아웃에 연결
        email_edittext = (EditText) findViewById(R.id.insert_email);
        pwd_edittext = (EditText) findViewById(R.id.insert_password);

        // 마지막에 로그인했던 나의 유저 아이디를 로그인 창에 채워주는 코드
        if (!getUserIdFromPref().equals(""))
        {
            // Puts the saved email back so the user only has to type a password. AutoLoginTask
            // also reads this field as the user id.
            email_edittext.setText(getUserIdFromPref());
        }

        // 로그인 버튼 레이아웃에 연결 + 시작 (자세한 코드 아래에 있음)
        final RelativeLayout Sign_in_Btn = (RelativeLayout) findViewById(R.id.signin_Btn);
        Sign_in_Btn.setOnClickListener(this::onLoginBtnClick);
        TextGradientHelper.applyGradient((TextView) findViewById(R.id.login_signin_txt),Color.parseColor("#FF436E"),Color.parseColor("#4674FF"));

        final RelativeLayout forgot_pwd_Btn = (RelativeLayout) findViewById(R.id.login_forgot_pwd);
        forgot_pwd_Btn.setOnClickListener(this::OpenForgotPwdPage);

        // A stored token means a previous login succeeded, so the server is asked to renew the
        // session without any typed credentials.
        if (!getUserTokenFromPref().equals(""))
        {
            //자동로그인을 체크한 경우

            // 현재 인터넷 상태가 어떤건지 확인
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            boolean isMobile;
            // True for any active network that is connected or connecting, not only cellular. No
            // active network gives null, which counts as offline.
            isMobile = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (!isMobile)
            {
                Toast mtoast = Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG);
                mtoast.show();
                // With a stored token but no network, the screen closes instead of showing the
                // form.
                finish();
            } else
            {
                // The overlay stays up until a popup's OK button hides it or the activity finishes
                // after a successful login.
                progress.setVisibility(View.VISIBLE);

                //in-app 시작
                Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                i.setPackage("com.android.vending");
                // Binding completes asynchronously, so mService may still be null when
                // AutoLoginTask reaches its success branch. In that case the purchase query is
                // skipped and fetchUserInfo runs directly.
                bindService(i, mServiceConn, Context.BIND_AUTO_CREATE);

                AutoLoginTask autologin = new AutoLoginTask();
                // Runs the token renewal on an AsyncTask worker thread. app_version is only
                // assigned a few lines below, while this task is already running.
                autologin.execute(null, null, null);
            }
        }

        final PackageInfo pInfo;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If getPackageInfo throws, the catch keeps "0" as the version sent to the server.
            app_version = pInfo.versionName;
        } catch (Exception e)
        {
            app_version = "0";
        }

        //구글 로그인 버튼은 숨김
        FrameLayout google_login_group = (FrameLayout) findViewById(R.id.login_google);
        // The Google group is hidden but still gets a click listener, so showing it again is all
        // that is needed to enable Google sign-in.
        google_login_group.setVisibility(View.GONE);
        google_login_group.setOnClickListener(this::onGoogleBtnClick);

        // The token arrives asynchronously. Any login request built before it lands sends a null
        // firebaseToken.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
        {
            if (!task.isSuccessful())
            {
                // On failure dev_token simply stays null.
                return;
            }

            // Get new FCM registration token
            dev_token = task.getResult();

            Timber.tag("TEST").e("FirebaseMessaging : %s", dev_token);
        });

        //google oauth
        mGoogleSigninClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build());
        // Shared Firebase instance used by onGoogleBtnClick and firebaseAuthWithGoogle.
        mFireAuth = FirebaseAuth.getInstance();

        // Only the success listener is attached. If retrieval fails, deeplink keeps its initial
        // "0", which fetchUserInfo maps to the "0" route.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData ->
                {
                    if (pendingDynamicLinkData != null)
                    {
                        // The full link URL is stored; fetchUserInfo later reduces it to one of
                        // six route names by substring.
                        deeplink = pendingDynamicLinkData.getLink().toString();
                        Timber.tag("mDeeplinkString").e(deeplink);

                    } else
                    {
                        // With no dynamic link the push extra is used, and it may be null.
                        // fetchUserInfo then adds no Deep_Link extra at all.
                        deeplink = pushLink;
                        Timber.tag("mDeeplinkString").e(deeplink);
                    }
                });


    }

    /**
     * getCurrentUser returns null when no Firebase user is signed in, so getEmail throws. The
     * catch is what launches the Google sign-in intent with request code 9001. When a user is
     * already signed in, the click only logs that email.
     */
    private void onGoogleBtnClick(View v)
    {
        FirebaseUser currentUser = mFireAuth.getCurrentUser();
        try
        {
            Log.e("TEST", "이미 로그인 중인 구글아이디 : " + currentUser.getEmail());
        } catch (Exception e)
        {
            Log.e("TEST", "구글 로그인 시작");
            progress.setVisibility(View.VISIBLE);

            startActivityForResult(mGoogleSigninClient.getSignInIntent(), 9001);

        }
    }


    //로그인 팝업창 처리 부분
    private void showErrorPopupOnMain(LoginErrorType errorType)
    {

        // Builds a modal dialog whose message depends on errorType. For example,
        // LoginErrorType.PASSWORD shows the password-check string. DEFAULT and any unmatched value
        // show the concurrent-user message.
        AlertDialog.Builder lbuilder = new AlertDialog.Builder(this, R.style.myDialog);

        // Not cancelable, so the OK button is the only way to close it and to hide the progress
        // overlay.
        lbuilder.setCancelable(false);

        if (errorType == LoginErrorType.EMAIL)
        {
            //이메일 틀림
            lbuilder.setMessage(R.string.popup_signin_incorrect_email);
        } else if (errorType == LoginErrorType.PASSWORD)
        {
            //패스워드 틀림
            lbuilder.setMessage(R.string.toast_pwd_check);
        } else if (errorType == LoginErrorType.BLOCKED)
        {
            //차단된 계정
            lbuilder.setMessage(R.string.toast_user_block_check);
        } else
        {
            //기타
            lbuilder.setMessage(getString(R.string.popup_concurrentuser));
        }
        // OK hides the overlay and dismisses the dialog. The dialog from create() is not kept;
        // show() on the builder builds and shows its own.
        lbuilder.setPositiveButton(getString(R.string.select_ok), (dialog, which) ->
        {

            //팝업 확인을 누른 경우 보여지는 처리사항

            //progress 삭제
            progress.setVisibility(View.GONE);

            //팝업창닫기
            dialog.dismiss();

        }).create();
        lbuilder.show();

    }

    /**
     * Shows the concurrent-user dialog for fetchUserInfo failures. Any exception while building or
     * showing it is caught and logged, so the calling callback does not fail because of the
     * dialog.
     */
    private void showConcurrentUserPopup()
    {
        try
        {
            AlertDialog.Builder lbuilder = new AlertDialog.Builder(this, R.style.myDialog);

            lbuilder.setCancelable(false);
            lbuilder.setMessage(getString(R.string.popup_concurrentuser));

            lbuilder.setPositiveButton(getString(R.string.select_ok), (dialog, which) ->
            {
                //progress 삭제
                progress.setVisibility(View.GONE);

                //팝업창닫기
                dialog.dismiss();

            }).create();
            lbuilder.show();
        } catch (Exception e)
        {
            Timber.e(e);
        }
    }

    /**
     * Opens the sign-up screen on top of this one; Login stays in the back stack.
     */
    private void openJoinPage(View v)
    {
        Intent intent = new Intent(Login.this, Join.class);
        startActivity(intent);
    }

    /**
     * Opens the password-reset screen; Login stays underneath.
     */
    private void OpenForgotPwdPage(View v)
    {
        Intent intent = new Intent(Login.this, Forgot_Password.class);
        startActivity(intent);
    }

    // 이메일/비번 쓰고 로그인 버튼 누를 경우
    private void onLoginBtnClick(View v)
    {

        // text편집 부분의 에디트 텍스트 길이확인
        if (!email_edittext.getText().toString().equals("") && !pwd_edittext.getText().toString().equals(""))
        {
            // 이메일 형식이 맞게 들어갔는지 확인
            if (!Patterns.EMAIL_ADDRESS.matcher(email_edittext.getText()).matches())
            {
                showErrorPopupOnMain(LoginErrorType.EMAIL);
            } else
            {
                // 현재 인터넷 상태가 어떤건지 확인
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                boolean isMobile;
                // Same any-network test as in onCreate; null network info counts as offline.
                isMobile = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if (!isMobile)
                {
                    Toast mtoast = Toast.makeText(getApplicationContext(), getString(R.string.toast_network_check), Toast.LENGTH_LONG);
                    // Offline here only shows a toast. No overlay was shown, so the form stays
                    // usable.
                    mtoast.show();
                } else
                {
                    // 4. 이메일 클릭하여 커서가 가있을 경우, 사용자가 키보드 내려가게 하기 위한 코드
                    try
                    {
                        // getCurrentFocus returns null when no view has focus. The resulting
                        // NullPointerException is caught, so login continues with the keyboard
                        // left as it is.
                        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                    }
                    catch (Exception e)
                    {
                        Log.e("TEST", "뭔가의 이유로 getWindowToken 가 null 값(포커스가 없어지는 상황이 뭘까?)");
                    }

                    // Shown before the request; hidden again only by a popup's OK button or ended
                    // by finish() on success.
                    progress.setVisibility(View.VISIBLE);

                    //in-app 시작
                    if (!ApiConfig.skipBilling)
                    {
                        Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                        i.setPackage("com.android.vending");
                        // Binding is asynchronous. If the server answers before onServiceConnected
                        // runs, the success handler sees mService as null and skips the purchase
                        // query.
                        bindService(i, mServiceConn, Context.BIND_AUTO_CREATE);
                    }

                    // 서버에 보낼 메세지를 작성해서 전송하는 코드
                    requestLogin();
                }
            }
        } else
        {
            //길이가 맞지 않을 경우 알림
            Toast mtoast1 = Toast.makeText(getApplicationContext(), getString(R.string.login_toast_insert_info), Toast.LENGTH_SHORT);
            mtoast1.show();
        }
    }

    // 하위 폴더까지 재귀적으로 파일을 지운 뒤 폴더 자체를 삭제
    public static void deleteDirectoryRecursively(String path)
    {
        // Deletes depth-first: files first, then each subdirectory through recursion, then the
        // directory itself. If path does not exist or is not a directory, listFiles returns null
        // and the loop throws. The catch then logs and nothing is deleted. Results of delete are
        // ignored, so a file that cannot be removed is skipped silently.
        try
        {
            File dir = new File(path);
            for (File child : dir.listFiles())
            {
                if (child.isDirectory())
                {
                    deleteDirectoryRecursively(child.getAbsolutePath());
                } else
                {
                    child.delete();
                }
            }
            // Runs last because File.delete fails on a non-empty directory.
            dir.delete();
        } catch (Exception e)
        {
            Log.e("TEST", "Login -> 삭제할 목록 없음");
        }
    }

    /**
     * Sends the typed credentials plus device details as a map through the Retrofit ApiService
     * body call. Retrofit runs the callbacks on the main thread. Success stores the token and
     * email, resets the image folder, then reads purchases or goes straight to fetchUserInfo.
     * Server-side errors and exceptions end in a modal popup.
     */
    private void requestLogin()
    {
        String email_string;
        String pwd_string;
        String andId_string;
        String appver_string;
        String osVer_string;
        String devName_string;
        String firebase_token;

        try
        {
            // 이메일, 비밀번호 입력한 값 스트링에 저장
            email_string = email_edittext.getText().toString();
            pwd_string = pwd_edittext.getText().toString();

            //기계고유 번호 가져오는 부분
            andId_string = URLEncoder.encode(Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8");
            appver_string = URLEncoder.encode(app_version, "UTF-8");
            osVer_string = URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8");
            devName_string = URLEncoder.encode(Build.MODEL, "UTF-8");
            // Null if the FCM token has not arrived yet; HashMap accepts the null value.
            firebase_token = dev_token;

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("loginId", email_string);
            hashMap.put("password", pwd_string);
            hashMap.put("mac", andId_string);
            hashMap.put("appVersion", appver_string);
            hashMap.put("osVersion", osVer_string);
            hashMap.put("deviceName", devName_string);
            hashMap.put("firebaseToken", firebase_token);

            // A new service proxy is created for each request from the shared Retrofit instance.
            httpsClient.create(ApiConfig.ApiClient.ApiService.class)
                    .body(hashMap)
                    .enqueue(new Callback<ResponseBody>()
                    {
                        // Asks the billing service (API version 3, type "subs", no continuation
                        // token) for subscriptions and uses only the first entry. RESPONSE_CODE 0
                        // means success. An empty list makes get(0) throw, and the catch sends the
                        // user on as a free account through fetchUserInfo.
                        private void checkPurchasesAndLogin()
                        {
                            try
                            {
                                Bundle bundle = mService.getPurchases(3, getPackageName(), "subs", null);
                                if (bundle.getInt("RESPONSE_CODE") == 0)
                                {
                                    ArrayList<String> jsonList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                    JSONObject jo_sub = new JSONObject(jsonList.get(0));
                                    product_id = jo_sub.getString("productId");
                                    purchase_token = jo_sub.getString("purchaseToken");

                                    // 결제권 체크 후 로그인 프로세스 진행
                                    PaymentCheckTask postProduct = new PaymentCheckTask();
                                    // PaymentCheckTask calls fetchUserInfo itself after posting
                                    // the receipt, so this branch must not call it too.
                                    postProduct.execute(null, null, null);
                                } else
                                {
                                    // 사용자의 구매권 확인
                                    fetchUserInfo();
                                }
                            } catch (Exception e)
                            {
                                Timber.tag("Play Service").e(e, "Login -> requestLogin : 구매내역이 획득 실패");
                                Timber.tag("API").e("Login -> requestLogin : 무료 계정으로 취급하고 로그인 프로세스 진행");
                                fetchUserInfo();
                            }
                        }

                        // For a non-2xx response body() is null, and the exception lands in the
                        // catch with status_msg still "". code is read before responseObject, so a
                        // failure body such as result "false", code "U405", responseObject null
                        // throws at getJSONObject. The catch then shows the PASSWORD popup.
                        // getString returns "true" for a JSON boolean true as well as for the
                        // string.
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                        {
                            String status_msg = "";
                            String urlString;
                            try
                            {
                                urlString = response.body().string();
                                Timber.tag("API").d("Login -> " + call.request().url());

                                String[] temp = urlString.split("/");

                                JSONObject jsonObject = new JSONObject(urlString);
                                String status = jsonObject.getString("result");
                                status_msg = jsonObject.getString("code");
                                JSONObject obj = jsonObject.getJSONObject("responseObject");

                                if (status.equals("true"))
                                {
                                    Timber.tag("API").d("Login -> requestLogin -> 로그인 정상");

                                    // 로그인하며 발급된 토큰을 preference에 저장
                                    user_token_pref = getSharedPreferences("user_token_cash00", MODE_PRIVATE);
                                    SharedPreferences.Editor user_token_editor = user_token_pref.edit();
                                    // The token is stored both in preferences, for future
                                    // auto-login, and in user_token_STR, which fetchUserInfo sends
                                    // right away.
                                    user_token_STR = obj.getString("token");
                                    user_token_editor.putString("user_token_cash_XML00", user_token_STR);
                                    user_token_editor.apply();


                                    // 디자인 이미지 저장 디렉토리 생성
                                    deleteDirectoryRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrisarenKorea/");
                                    String mSaveDirectoryUsersImages = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrisarenKorea/.nomedia/users/images/";
                                    File mFolder = new File(mSaveDirectoryUsersImages);
                                    if (!mFolder.exists())
                                    {
                                        mFolder.mkdirs();
                                    }

                                    user_id_pref = getSharedPreferences("user_id_cash00", MODE_PRIVATE);
                                    SharedPreferences.Editor user_id_editor = user_id_pref.edit();
                                    // Saves the email as typed, so the next launch pre-fills it.
                                    user_id_STR = email_string;
                                    user_id_editor.putString("user_id_cash_XML00", user_id_STR);
                                    user_id_editor.apply();

                                    if (!ApiConfig.skipBilling)
                                    {
                                        if (mService != null)
                                        {
                                            // Runs on the main-thread handler after 1000 ms.
                                            // checkPurchasesAndLogin then queries the binder and
                                            // may start PaymentCheckTask from the main thread.
                                            handler.postDelayed(this::checkPurchasesAndLogin, 1000);
                                        } else
                                        {
                                            // 사용자의 구매권 확인
                                            fetchUserInfo();
                                        }
                                    } else
                                    {
                                        fetchUserInfo();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                Timber.tag("API").e("Login -> requestLogin : " + e.getMessage());
                                Timber.tag("API").e(e.getStackTrace().toString());
                                // status_msg is "" unless the code field was read. U403, U404 and
                                // U405 map to the blocked, email and password popups. Anything
                                // else, including "", shows the default message.
                                switch (status_msg)
                                {
                                    case "U403":
                                        getString(R.string.toast_user_block_check);
                                        runOnUiThread(() -> showErrorPopupOnMain(LoginErrorType.BLOCKED));
                                        break;
                                    case "U404":
                                        getString(R.string.toast_email_check);
                                        runOnUiThread(() -> showErrorPopupOnMain(LoginErrorType.EMAIL));
                                        break;
                                    case "U405":
                                        getString(R.string.toast_pwd_check);
                                        runOnUiThread(() -> showErrorPopupOnMain(LoginErrorType.PASSWORD));
                                        break;
                                    default:
                                        runOnUiThread(() -> showErrorPopupOnMain(LoginErrorType.DEFAULT));
                                        break;
                                }
                            }
                        }

                        // Called for network or conversion failures with no HTTP response; the
                        // user always gets the default popup.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable throwable)
                        {
                            Timber.tag("API").e("Login -> " + call.request().url() + " : " + throwable.getMessage());
                            Timber.tag("API").e(throwable.getStackTrace().toString());
                            runOnUiThread(() -> showErrorPopupOnMain(LoginErrorType.DEFAULT));
                        }
                    });
        } catch (Exception e)
        {
            Timber.tag("API").e("Login -> requestLogin : " + e.getMessage());
            Timber.tag("API").e(e.getStackTrace().toString());
            // Catches errors raised while building the request, such as the URL-encoding calls.
            runOnUiThread(() -> showErrorPopupOnMain(LoginErrorType.DEFAULT));
        }
    }

    /**
     * Fetches the user's subscription with user_token_STR as Bearer and stores the code under
     * "subscription_cash00". It then opens MainMenu, with a route from deeplink, or the welcome
     * tutorial, and finishes Login. Every success path ends here. Any exception or network failure
     * shows the concurrent-user popup instead.
     */
    private void fetchUserInfo()
    {
        httpsClient.create(ApiConfig.ApiClient.ApiService.class)
                .authorization("Bearer " + user_token_STR)
                .enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        // Null for non-2xx responses; urlBody.string() then throws and the catch
                        // shows the concurrent-user popup.
                        ResponseBody urlBody = response.body();
                        String urlString;
                        try
                        {
                            urlString = urlBody.string();
                            Timber.d(urlString);

                            JsonObject obj = JsonParser.parseString(urlString).getAsJsonObject();

                            ListResponse list = new ListResponse();
                            list.result = obj.get("result").getAsBoolean();
                            list.code = obj.get("code").getAsString();
                            // A JSON null responseObject becomes Java null, which the next check
                            // treats as a free account.
                            list.responseObject = obj.get("responseObject").isJsonNull() ? null : obj.get("responseObject").getAsJsonObject();
                            JsonObject obj2 = list.getResponseObject();

                            // Three cases: no responseObject or no productCode key gives "free",
                            // an explicit null productCode gives "free", and any other value is
                            // stored as is. For example, productCode "P1" stores "P1". Only that
                            // last case releases the billing binding.
                            if (obj2 == null || !obj2.has("productCode"))
                            {
                                user_subscription_STR = "free";
                                SharedPreferences.Editor subscribe_code_editor = getSharedPreferences("subscription_cash00", MODE_PRIVATE).edit();
                                subscribe_code_editor.putString("subscription_cash_XML00", user_subscription_STR);
                                subscribe_code_editor.apply();
                            } else if (obj2.get("productCode").isJsonNull())
                            {
                                user_subscription_STR = "free";
                                SharedPreferences.Editor subscribe_code_editor = getSharedPreferences("subscription_cash00", MODE_PRIVATE).edit();
                                subscribe_code_editor.putString("subscription_cash_XML00", user_subscription_STR);
                                subscribe_code_editor.apply();
                            } else
                            {
                                user_subscription_STR = obj2.get("productCode").getAsString();
                                SharedPreferences.Editor subscribe_code_editor = getSharedPreferences("subscription_cash00", MODE_PRIVATE).edit();
                                subscribe_code_editor.putString("subscription_cash_XML00", user_subscription_STR);
                                subscribe_code_editor.apply();

                                if (!ApiConfig.skipBilling)
                                {
                                    unbindService(mServiceConn);
                                }
                            }

                            // "1" means the tutorial was completed; any other value, including the
                            // default "", opens the tutorial first.
                            String sWelcome_tut = getStartWelcomeTutorial();
                            if (sWelcome_tut.equals("1"))
                            {
                                Intent intent = new Intent(Login.this, MainMenu.class);
                                // The first matching substring wins. A link ending in
                                // "/recommend/md" yields "recommend/md", and a link matching none
                                // of the six gives "0". A null deeplink adds no extra.
                                if (deeplink != null)
                                {
                                    if (deeplink.contains("recommend/like"))
                                    {
                                        intent.putExtra("Deep_Link", "recommend/like");
                                    } else if (deeplink.contains("recommend/md"))
                                    {
                                        intent.putExtra("Deep_Link", "recommend/md");
                                    } else if (deeplink.contains("recommend/monthly"))
                                    {
                                        intent.putExtra("Deep_Link", "recommend/monthly");
                                    } else if (deeplink.contains("designs/upload"))
                                    {
                                        intent.putExtra("Deep_Link", "designs/upload");
                                    } else if (deeplink.contains("recommend/artist"))
                                    {
                                        intent.putExtra("Deep_Link", "recommend/artist");
                                    } else if (deeplink.contains("recommend/sponsor"))
                                    {
                                        intent.putExtra("Deep_Link", "recommend/sponsor");
                                    } else
                                    {
                                        intent.putExtra("Deep_Link", "0");
                                    }
                                }
                                startActivity(intent);
                            } else
                            {
                                Intent intent = new Intent(Login.this, Start_Welcome_Tutorial.class);
                                // The "start" type tells the tutorial screen it was opened right
                                // after login.
                                intent.putExtra("type", "start");
                                startActivity(intent);
                            }

                            // Closes Login so back navigation from the next screen does not return
                            // to the form.
                            finish();
                        }
                        catch (Exception e)
                        {
                            Timber.e(e);
                            // Refers to the outer activity's popup, which wraps its own dialog
                            // code in a try/catch.
                            runOnUiThread(Login.this::showConcurrentUserPopup);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable)
                    {
                        Timber.tag("API").e(throwable);
                        runOnUiThread(Login.this::showConcurrentUserPopup);
                    }
                });
    }

    @Override
    protected void onDestroy()
    {
        // Only delegates; the billing binding is released solely in fetchUserInfo.
        super.onDestroy();
    }

    /**
     * Renews the session on a worker thread by POSTing device details as JSON with the stored
     * token as Bearer. Its success handling matches requestLogin. UI work is sent back with
     * runOnUiThread, and the purchase query is posted to the main handler.
     */
    private class AutoLoginTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... unused)
        {
            HttpURLConnection httpConn = null;
            StringBuilder sb = new StringBuilder();

            try
            {
                String urlString = ApiConfig.ApiClient.baseUrl() + "auth/auto-login/app";
                URL url = new URL(urlString);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDefaultUseCaches(false);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/json");
                // The token is read from preferences, not from user_token_STR, because no login
                // has run yet in this session.
                httpConn.setRequestProperty("Authorization", "Bearer " + getUserTokenFromPref());

                //보낼 데이터 put
                JSONObject json = new JSONObject();

                // Values are URL-encoded even though they travel in a JSON body, so spaces arrive
                // as "+".
                json.put("deviceName", URLEncoder.encode(Build.MODEL, "UTF-8"));
                json.put("mac", URLEncoder.encode(Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8"));
                json.put("osVersion", URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8"));
                json.put("appVersion", URLEncoder.encode(app_version, "UTF-8"));
                // JSONObject.put with a null value removes the key, so firebaseToken is left out
                // entirely while the FCM token is still pending.
                json.put("firebaseToken", dev_token);

                //SEND REQUEST
                OutputStreamWriter outputStream = new OutputStreamWriter(httpConn.getOutputStream());
                PrintWriter printStream = new PrintWriter(outputStream);
                printStream.write(json.toString());
                printStream.flush();
                // Closing the writer closes the connection's output stream, which finishes the
                // request body before the response is read.
                printStream.close();
                // Persists the WebView cookie store to disk.
                CookieManager.getInstance().flush();

                //RECEIVE REQUEST
                InputStreamReader in = new InputStreamReader(httpConn.getInputStream());
                BufferedReader br = new BufferedReader(in);

                String line = null;
                while (null != (line = br.readLine()))
                {
                    // Each line gets a newline appended; the JSON parser ignores the extra
                    // whitespace.
                    sb.append(line).append("\n");
                }
                br.close();

                Log.e("TEST", "login_post_auto -> 서버 수신");

                JSONObject jo = new JSONObject(sb.toString());
                String status = jo.getString("result");
                String status_msg = jo.getString("code");

                if (status.equals("true"))
                {
                    Log.e("TEST", "login_post_auto -> 로그인 정상");
                    // getString on a nested object returns its JSON text, which is parsed again
                    // here. A JSON null responseObject would fail and reach the catch.
                    JSONObject obj = new JSONObject(jo.getString("responseObject"));
                    user_token_pref = getSharedPreferences("user_token_cash00", MODE_PRIVATE);
                    SharedPreferences.Editor user_token_editor = user_token_pref.edit();
                    user_token_STR = obj.getString("token");
                    user_token_editor.putString("user_token_cash_XML00", user_token_STR);
                    user_token_editor.apply();

                    // 디자인 이미지 저장 디렉토리 생성
                    deleteDirectoryRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrisarenKorea/");
                    String mSaveDirectoryUsersImages = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrisarenKorea/.nomedia/users/images/";
                    File mFolder = new File(mSaveDirectoryUsersImages);
                    if (!mFolder.exists())
                    {
                        mFolder.mkdirs();
                    }

                    user_id_pref = getSharedPreferences("user_id_cash00", MODE_PRIVATE);
                    SharedPreferences.Editor user_id_editor = user_id_pref.edit();
                    // The email field was pre-filled from saved preferences in onCreate, so this
                    // normally writes the same id back.
                    user_id_STR = email_edittext.getText().toString();
                    user_id_editor.putString("user_id_cash_XML00", user_id_STR);
                    user_id_editor.apply();

                    if (!ApiConfig.skipBilling)
                    {
                        if (mService != null)
                        {
                            // The handler belongs to the main thread, so checkPurchasesAndLogin
                            // and the AsyncTask it may start run there, not on this worker.
                            handler.postDelayed(this::checkPurchasesAndLogin, 1000);
                        } else
                        {
                            // 사용자의 구매권 확인
                            fetchUserInfo();
                        }
                    } else
                    {
                        fetchUserInfo();
                    }

                } else
                {
                    // U403 maps to the blocked message and U404 to the email message. Every other
                    // code falls back to the password message.
                    String status_msg1;
                    if (status_msg.equals("U403"))
                    {
                        status_msg1 = getString(R.string.toast_user_block_check);
                    } else if (status_msg.equals("U404"))
                    {
                        status_msg1 = getString(R.string.toast_email_check);
                    } else
                    {
                        status_msg1 = getString(R.string.toast_pwd_check);
                    }
                    // Dialogs must be built on the main thread, while doInBackground runs on a
                    // worker.
                    runOnUiThread(() -> showErrorMessage(status_msg1));

                }

            } catch (Exception e)
            {
                Log.e("TEST", "서버에서 값을 못받으면 여기(서버 반영안되어 있고 앱에만 있을 떄) : " + e);
                // Any exception, from network, HTTP error status or JSON parsing, ends in the
                // concurrent-user popup.
                runOnUiThread(AutoLoginTask.this::showConcurrentUserPopup);
            } finally
            {
                if (httpConn != null)
                {
                    // Runs for every outcome, releasing the connection whether the request
                    // succeeded or threw.
                    httpConn.disconnect();
                }
            }
            return null;
        }

        /**
         * Same purchase check as the one in requestLogin, called through the main handler.
         * AsyncTask.execute for PaymentCheckTask must run on the main thread. A missing or empty
         * purchase list throws and continues as a free account.
         */
        private void checkPurchasesAndLogin()
        {
            Bundle bundle = null;
            try
            {
                bundle = mService.getPurchases(3, getPackageName(), "subs", null);

                int response = bundle.getInt("RESPONSE_CODE");
                if (response == 0)
                {
                    ArrayList<String> jsonList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    JSONObject jo_sub = new JSONObject(jsonList.get(0));

                    product_id = jo_sub.getString("productId");
                    purchase_token = jo_sub.getString("purchaseToken");

                    // 결제권 체크 후 로그인 프로세스 진행
                    PaymentCheckTask postProduct = new PaymentCheckTask();
                    postProduct.execute(null, null, null);

                } else
                {
                    // 사용자의 구매권 확인
                    fetchUserInfo();
                }
            } catch (Exception e)
            {
                //구매가 없으면 로그인 진행
                Log.e("TEST", "구매내역이 없어서 무료계정으로 통과 : " + e);
                // 사용자의 구매권 확인
                fetchUserInfo();
            }
        }

        /**
         * Unlike the outer popup, OK here also clears the password field before hiding the
         * overlay.
         */
        private void showErrorMessage(String status_msg1)
        {
            AlertDialog.Builder lbuilder = new AlertDialog.Builder(Login.this, R.style.myDialog);

            lbuilder.setCancelable(false);
            lbuilder.setMessage(status_msg1);

            lbuilder.setPositiveButton(getString(R.string.select_ok), (dialog, which) ->
            {

                //팝업 확인을 누른 경우 보여지는 처리사항

                //비번 삭제
                pwd_edittext.setText("");

                //progress 삭제
                progress.setVisibility(View.GONE);

                //팝업창닫기
                dialog.dismiss();

            }).create();
            lbuilder.show();
        }

        /**
         * Shown for exceptions in doInBackground; OK hides the overlay and leaves the form usable.
         */
        private void showConcurrentUserPopup()
        {
            AlertDialog.Builder lbuilder = new AlertDialog.Builder(Login.this, R.style.myDialog);

            lbuilder.setCancelable(false);
            lbuilder.setMessage(getString(R.string.popup_concurrentuser));

            lbuilder.setPositiveButton(getString(R.string.select_ok), (dialog, which) ->
            {

                //팝업 확인을 누른 경우 보여지는 처리사항

                //progress 삭제
                progress.setVisibility(View.GONE);

                //팝업창닫기
                dialog.dismiss();

            }).create();
            lbuilder.show();
        }
    }

    /**
     * Registers or logs in the Firebase Google user with the app server by POSTing email, display
     * name and device details, with no Authorization header. Success and error handling mirror
     * AutoLoginTask. The purchase check here depends only on whether mService is bound.
     */
    private class GoogleLoginTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... unused)
        {
            HttpURLConnection httpConn = null;
            StringBuilder sb = new StringBuilder();

            try
            {
                String urlString = ApiConfig.ApiClient.baseUrl() + "auth/social/login/app/google";
                URL url = new URL(urlString);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDefaultUseCaches(false);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/json");

                //보낼 데이터 put
                JSONObject json = new JSONObject();

                // mFireUser was assigned in firebaseAuthWithGoogle just before this task was
                // started.
                json.put("loginId", mFireUser.getEmail());
                json.put("username", mFireUser.getDisplayName());
                json.put("mac", URLEncoder.encode(Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8"));
                json.put("appVersion", URLEncoder.encode(app_version, "UTF-8"));
                json.put("osVersion", URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8"));
                json.put("deviceName", URLEncoder.encode(Build.MODEL, "UTF-8"));
                // Omitted from the JSON when dev_token is null, since put with null removes the
                // key.
                json.put("firebaseToken", dev_token);

                //SEND REQUEST
                OutputStreamWriter outputStream = new OutputStreamWriter(httpConn.getOutputStream());
                PrintWriter printStream = new PrintWriter(outputStream);
                printStream.write(json.toString());
                printStream.flush();
                // Closing completes the request body before the response is read.
                printStream.close();
                CookieManager.getInstance().flush();

                //RECEIVE REQUEST
                InputStreamReader in = new InputStreamReader(httpConn.getInputStream());
                BufferedReader br = new BufferedReader(in);

                String line;
                while (null != (line = br.readLine()))
                {
                    sb.append(line).append("\n");
                }
                // From here the body is parsed the same way as in AutoLoginTask; "true" also
                // matches a JSON boolean.
                br.close();

                Log.e("TEST", "login_post_google -> 서버 수신");

                JSONObject jo = new JSONObject(sb.toString());
                String status = jo.getString("result");
                String status_msg = jo.getString("code");

                if (status.equals("true"))
                {
                    Log.e("TEST", "login_post_google -> 로그인 정상");
                    // The nested object is re-parsed from its JSON text to read the token.
                    JSONObject obj = new JSONObject(jo.getString("responseObject"));
                    user_token_pref = getSharedPreferences("user_token_cash00", MODE_PRIVATE);
                    SharedPreferences.Editor user_token_editor = user_token_pref.edit();
                    user_token_STR = obj.getString("token");
                    user_token_editor.putString("user_token_cash_XML00", user_token_STR);
                    user_token_editor.apply();

                    // 디자인 이미지 저장 디렉토리 생성
                    deleteDirectoryRecursively(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrisarenKorea/");
                    String mSaveDirectoryUsersImages = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BrisarenKorea/.nomedia/users/images/";
                    File mFolder = new File(mSaveDirectoryUsersImages);
                    if (!mFolder.exists())
                    {
                        mFolder.mkdirs();
                    }

                    user_id_pref = getSharedPreferences("user_id_cash00", MODE_PRIVATE);
                    SharedPreferences.Editor user_id_editor = user_id_pref.edit();
                    // Holds the Google email copied into the field by firebaseAuthWithGoogle.
                    user_id_STR = email_edittext.getText().toString();
                    user_id_editor.putString("user_id_cash_XML00", user_id_STR);
                    user_id_editor.apply();


                    // No skipBilling test here. A bound binder always leads to the delayed
                    // purchase query on the main handler.
                    if (mService != null)
                    {
                        handler.postDelayed(this::checkPurchasesAndLogin, 1000);
                    } else
                    {
                        // 사용자의 구매권 확인
                        fetchUserInfo();
                    }

                } else
                {
                    // Same code mapping as AutoLoginTask: U403 blocked, U404 email, anything else
                    // the password message.
                    String resultCode;
                    if (status_msg.equals("U403"))
                    {
                        resultCode = getString(R.string.toast_user_block_check);
                    } else if (status_msg.equals("U404"))
                    {
                        resultCode = getString(R.string.toast_email_check);
                    } else
                    {
                        resultCode = getString(R.string.toast_pwd_check);
                    }
                    // Posted to the main thread because dialogs cannot be built on the worker.
                    runOnUiThread(() -> showErrorMessage(resultCode));

                }

            } catch (Exception e)
            {
                Timber.tag("TEST").e(e, "서버에서 값을 못받으면 여기(서버 반영안되어 있고 앱에만 있을 떄)");
                // Network, HTTP-status and parsing failures all end in the concurrent-user popup.
                runOnUiThread(GoogleLoginTask.this::showConcurrentUserPopup);
            } finally
            {
                if (httpConn != null)
                {
                    httpConn.disconnect();
                }
            }
            return null;
        }

        /**
         * Same subscription read as the other two copies. It runs on the main thread through the
         * handler so that PaymentCheckTask can be executed.
         */
        private void checkPurchasesAndLogin()
        {
            try
            {
                Bundle bundle = mService.getPurchases(3, getPackageName(), "subs", null);
                int response = bundle.getInt("RESPONSE_CODE");
                if (response == 0)
                {
                    ArrayList<String> jsonList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    JSONObject jo_sub = new JSONObject(jsonList.get(0));
                    product_id = jo_sub.getString("productId");
                    purchase_token = jo_sub.getString("purchaseToken");

                    // 결제권 체크 후 로그인 프로세스 진행
                    PaymentCheckTask postProduct = new PaymentCheckTask();
                    postProduct.execute(null, null, null);
                } else
                {
                    // 사용자의 구매권 확인
                    fetchUserInfo();
                }
            } catch (Exception e)
            {
                //구매가 없으면 로그인 진행
                Log.e("TEST", "구매내역이 없어서 무료계정으로 통과 : " + e);
                // 사용자의 구매권 확인
                fetchUserInfo();
            }
        }

        /**
         * OK clears the password, hides the overlay and dismisses the dialog.
         */
        private void showErrorMessage(final String resultCode)
        {
            AlertDialog.Builder lbuilder = new AlertDialog.Builder(Login.this, R.style.myDialog);

            lbuilder.setCancelable(false);
            lbuilder.setMessage(resultCode);

            lbuilder.setPositiveButton(getString(R.string.select_ok), (dialog, which) ->
            {

                //팝업 확인을 누른 경우 보여지는 처리사항

                //비번 삭제
                pwd_edittext.setText("");

                //progress 삭제
                progress.setVisibility(View.GONE);

                //팝업창닫기
                dialog.dismiss();

            }).create();
            lbuilder.show();
        }

        /**
         * OK hides the overlay so the user can retry.
         */
        private void showConcurrentUserPopup()
        {
            AlertDialog.Builder lbuilder = new AlertDialog.Builder(Login.this, R.style.myDialog);

            lbuilder.setCancelable(false);
            lbuilder.setMessage(getString(R.string.popup_concurrentuser));

            lbuilder.setPositiveButton(getString(R.string.select_ok), (dialog, which) ->
            {

                //팝업 확인을 누른 경우 보여지는 처리사항

                //progress 삭제
                progress.setVisibility(View.GONE);

                //팝업창닫기
                dialog.dismiss();

            }).create();
            lbuilder.show();
        }
    }

    /**
     * Posts the subscription receipt to the server on a worker thread, then continues to
     * fetchUserInfo whatever the response body says. The body is only logged. Exceptions,
     * including an HTTP error status on getInputStream, show the concurrent-user popup instead,
     * and fetchUserInfo is not reached.
     */
    private class PaymentCheckTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... unused)
        {
            HttpURLConnection httpConn = null;
            StringBuilder sb = new StringBuilder();

            String urlString;
            // Built from StartApp.apiBaseUrl plus a leading-slash path, not from ApiConfig's base
            // URL used by the other requests.
            urlString = StartApp.apiBaseUrl + "/app/subscriptions/check/receipt/google";
            try
            {
                URL url = new URL(urlString);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDefaultUseCaches(false);
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/json");
                // Reads the token saved by the login that just succeeded.
                httpConn.setRequestProperty("Authorization", "Bearer " + getUserTokenFromPref());

                //보낼 데이터 put
                JSONObject json = new JSONObject();
                // Both values were set by checkPurchasesAndLogin right before this task was
                // executed.
                json.put("billingToken", purchase_token);
                json.put("productCode", product_id);

                //SEND REQUEST
                OutputStreamWriter outputStream = new OutputStreamWriter(httpConn.getOutputStream());
                PrintWriter printStream = new PrintWriter(outputStream);
                printStream.write(json.toString());
                // Flushing sends the JSON body; the writer is not closed before the response is
                // read.
                printStream.flush();
                CookieManager.getInstance().flush();

                //RECEIVE REQUEST
                InputStreamReader in = new InputStreamReader(httpConn.getInputStream());
                BufferedReader br = new BufferedReader(in);

                String line;
                while (null != (line = br.readLine()))
                {
                    sb.append(line).append("\n");
                }

                Log.e("TEST", "Login -> payment_check : " + sb.toString());

                // Called from the worker thread; Retrofit's enqueue runs the request itself and
                // delivers its callbacks on the main thread.
                fetchUserInfo();

            } catch (Exception e)
            {
                Log.e("TEST", "누구냐 넌 : " + e);
                runOnUiThread(this::showConcurrentUserPopup);
            }
            return null;
        }

        /**
         * OK hides the overlay so the form can be used again.
         */
        private void showConcurrentUserPopup()
        {
            AlertDialog.Builder lbuilder = new AlertDialog.Builder(Login.this, R.style.myDialog);

            lbuilder.setCancelable(false);
            lbuilder.setMessage(getString(R.string.popup_concurrentuser));

            lbuilder.setPositiveButton(getString(R.string.select_ok), (dialog, which) ->
            {

                //팝업 확인을 누른 경우 보여지는 처리사항

                //progress 삭제
                progress.setVisibility(View.GONE);

                //팝업창닫기
                dialog.dismiss();

            }).create();
            lbuilder.show();
        }
    }

    /**
     * Chooses the message in showErrorPopupOnMain. requestLogin maps server codes U403 to BLOCKED,
     * U404 to EMAIL and U405 to PASSWORD. DEFAULT covers every other failure and shows the
     * concurrent-user text.
     */
    enum LoginErrorType
    {
        DEFAULT,
        EMAIL,
        PASSWORD,
        BLOCKED
    }
}
