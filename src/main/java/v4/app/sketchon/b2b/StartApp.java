/*
 * Runs the launch screen: after a one-second delay it either opens MainMenu when the stored
 * offline flag is set, or downloads a server-selection string, configures the API paths from it
 * and builds the second Retrofit client. It then checks runtime permissions and, once they are all
 * granted, runs one of two forced-update checks before handing over to Login. A missing permission
 * first triggers the system permission prompt, and the flow resumes in onRequestPermissionsResult.
 * Network or parsing failures end in a non-cancelable dialog that closes the activity. The offline
 * flag lives in SharedPreferences and is shared between the launch path and the permission
 * callback.
 */
package v4.app.sketchon.b2b;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import api.ApiConfig;

import okhttp3.ResponseBody;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.json.JSONObject;

import printer.ble.BlePrinter;
import timber.log.Timber;

import v4.app.sketchon.b2b.login.Login;

public class StartApp extends Activity {
    /**
     * Static copies of the values fetchServerConfig derives from the server string; the three path
     * fields hold the raw segments without the trailing slash that ApiConfig receives.
     */
    @Deprecated
    public static String apiBaseUrl;
    @Deprecated
    public static String firstServerPath;
    @Deprecated
    public static String secondServerPath;
    @Deprecated
    public static String thirdServerPath;
    /**
     * Reassigned from getSharedPreferences on every read and write of the offline flag, so it
     * never has to be set up before use.
     */
    private static SharedPreferences preferences;
    /**
     * Runs the delayed startNextScreen; onDestroy clears it so the start never fires after the
     * activity is gone.
     */
    private final Handler handler = new Handler();
    /**
     * Taken from the launch intent's "link" extra and passed on to Login under the key "pushLink".
     */
    String pushLink;
    private RelativeLayout backgroundLayout;
    /**
     * Filled by checkForceUpdateByVersion before its request and read in that request's callback;
     * it stays 0 if the package lookup fails.
     */
    int currentVersion; // 현재 앱의 빌드 버전을 저장할 변수.
    /**
     * Built at construction from the fixed base URL and used for the server-selection and country
     * update requests, which do not depend on the downloaded paths.
     */
    private final Retrofit baseClient = new Retrofit.Builder()
            .baseUrl(ApiConfig.ServerUrls.baseUrl())
            .build();
    /**
     * Null until fetchServerConfig succeeds, so checkForceUpdateByVersion may only run after that
     * point, which every path in this class respects.
     */
    private Retrofit appClient;

    /**
     * Finishes this activity so that Back from Login does not return to the launch screen.
     */
    private void goToLogin() {
        Intent i = new Intent(this, Login.class);
        if (pushLink != null) {
            i.putExtra("pushLink", pushLink);
        }
        startActivity(i);
        finish();
    }

    /**
     * Checks the four permissions in a fixed order, where -1 is PackageManager.PERMISSION_DENIED.
     * The first denied one requests all four together with request code 12, and the method returns
     * false so the caller stops; the answer arrives later in onRequestPermissionsResult. It
     * returns true only when none is denied.
     */
    private boolean checkPermissions() {
        boolean allGranted = false;
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == -1) {
            Timber.tag("Permission").d("StartApp -> 권한요청 팝업 호출(쓰기 권한에서)");
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,
                    ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA}, 12);
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == -1) {
            Timber.tag("Permission").d("StartApp -> 권한요청 팝업 호출(사용자위치정보 권한에서)");
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,
                    ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA}, 12);
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == -1) {
            Timber.tag("Permission").d("StartApp -> 권한요청 팝업 호출(사용자위치정보2 권한에서)");
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,
                    ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA}, 12);
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, CAMERA) == -1) {
            Timber.tag("Permission").d("StartApp -> 권한요청 팝업 호출(카메라 권한에서)");
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE,
                    ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA}, 12);
        } else {
            allGranted = true;
        }
        return allGranted;
    }

    /**
     * Reads the offline flag as a boolean. If the key holds a string instead, getBoolean throws,
     * so the string is read, "1" is treated as true, and the value is written back as a boolean so
     * later reads succeed.
     */
    private Boolean isOfflineMode() {
        preferences = getSharedPreferences("offline_mode00", Activity.MODE_PRIVATE);
        boolean offline;
        try {
            offline = preferences.getBoolean("offline_mode_XML00", false);
        } catch (Throwable ignored) {
            offline = preferences.getString("offline_mode_XML00", "0").equals("1");
            setOfflineMode(offline);
        }
        return offline;
    }

    /**
     * Clearing the flag before fetchServerConfig means the permission callback, which reads the
     * flag again, sees the online value on this path.
     */
    private void startNextScreen() {
        if (isOfflineMode()) {
            Intent i = new Intent(this, MainMenu.class);
            startActivity(i);
            finish();
        } else {
            setOfflineMode(false);
            fetchServerConfig();
        }
    }

    /**
     * Positive-button handler for the denial dialog shown when fewer than four results arrive: it
     * opens this package's system settings page, then ends every activity in the task and the
     * process so the app starts fresh after the user changes permissions.
     */
    private void openAppSettings(final DialogInterface di, final int i) {
        di.dismiss();
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", "v4.app.sketchon.b2b", null));
        startActivity(intent);
        androidx.core.app.ActivityCompat.finishAffinity(this);
        System.exit(0);
    }

    /**
     * Same steps as openAppSettings, used by the dialog for the case where all four results
     * arrived but at least one was denied.
     */
    private void openAppSettingsFromDialog(final DialogInterface di, final int i) {
        di.dismiss();
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", "v4.app.sketchon.b2b", null));
        startActivity(intent);
        androidx.core.app.ActivityCompat.finishAffinity(this);
        System.exit(0);
    }

    /**
     * Closing the activity is the only way out of the network error dialog, since that dialog
     * cannot be cancelled.
     */
    private void finishOnDialogClose(final DialogInterface di, final int i) {
        finish();
        di.dismiss();
    }

    /**
     * Uses apply, so the write goes to disk asynchronously while later reads in this process
     * already see the new value.
     */
    private void setOfflineMode(Boolean offline) {
        preferences = getSharedPreferences("offline_mode00", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("offline_mode_XML00", offline);
        editor.apply();
    }

    /**
     * 버전 체킹하는 메소드(중국).
     */
    private void checkUpdateByCountry() {
        // Any locale outside KR, US and CN is sent as US; for example, JP becomes US, while KR
        // stays KR.
        String country = Locale.getDefault().getCountry();
        // 한국, 미국, 중국을 제외한 다른 국가의 경우 기본으로 미국으로 설정.
        country = (!(country.equals("KR") || country.equals("US") || country.equals("CN"))) ? "US" : country;
        // The reply is plain text split on "/": index 1 equal to "N" means no forced update;
        // otherwise index 2 is the minimum version number.
        baseClient.create(ApiConfig.ServerUrls.ConfigService.class).getUpdateInfo(country).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null for unsuccessful HTTP responses, so that case lands in the
                    // catch below and shows the network error dialog.
                    String str = response.body().string();
                    Timber.tag("API").d("StartApp -> " + call.request().url() + " : " + str);
                    String[] result = str.split("/");
                    // A reply with fewer than two segments throws here, and one with fewer than
                    // three throws at the parse below; both show the network error dialog.
                    if (result[1].equals("N")) {
                        Timber.tag("API").d("StartApp -> 강제 업데이트 없음");
                        goToLogin();
                    } else {
                        // buildVersion의 뒷 부분만 취해서 변수에 대입.
                        int currentVersion = getPackageManager().
                                getPackageInfo(getPackageName(), 0).versionCode % 1000;
                        // Only the last three digits of versionCode are compared: versionCode 2045
                        // gives 45, so a reply "x/Y/50" shows the update dialog, while "x/Y/40"
                        // goes to Login.
                        if (currentVersion < Integer.parseInt(result[2])) {
                            Timber.tag("API").d("StartApp -> 강제 업데이트 있음(스토어로), 현재 버전 : " + currentVersion);
                            runOnUiThread(() -> showUpdateDialog());
                        } else {
                            Timber.tag("API").d("Start_App -> 강제 업데이트 있음(업데이트 했음), 현재버전 : " + currentVersion);
                            goToLogin();
                        }
                    }
                } catch (Exception e) {
                    // Parsing and package lookup errors are treated the same as network errors.
                    Timber.tag("API").e("StartApp -> " + call.request().url() + " : " + e.getMessage());
                    Timber.tag("API").e(e.getStackTrace().toString());
                    call.request().url();
                    runOnUiThread(() -> showNetworkErrorRetry());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures, such as no connection or a timeout, come here rather than to
                // onResponse.
                Timber.tag("API").e("StartApp -> " + call.request().url() + " : " + t.getMessage());
                Timber.tag("API").e(t.getStackTrace().toString());
                call.request().url();
                runOnUiThread(() -> retryNetworkError());
            }

            /**
             * 네트워크 오류 팝업창 띄우는 메소드
             */
            private void retryNetworkError() {
                showNetworkError();
            }

            /**
             *  외부 스토어로 이동
             */
            private void openMarket(final DialogInterface dialog, final int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=v4.app.sketchon.b2b"));
                // StartApp.this is required because a plain startActivity call would refer to this
                // callback object.
                StartApp.this.startActivity(intent);
            }

            /**
             * 강제 업데이트 형식으로 팝업창 띄우는 메소드
             */
            private void showUpdateDialog() {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(StartApp.this, R.style.myDialog);
                // Not cancelable, so Back cannot dismiss it; its only button opens the store page,
                // and the flow does not continue to Login.
                alert.setCancelable(false);
                alert.setTitle(R.string.start_notice_message1);
                alert.setMessage(R.string.start_notice_message2);
                alert.setPositiveButton(R.string.select_confirm, (dialog, which) -> openMarket(dialog,
                        which));
                alert.show();
            }

            /**
             * 네트워크 오류 팝업창 띄우는 메소드
             */
            private void showNetworkErrorRetry() {
                showNetworkError();
            }
        });
    }

    /**
     * 버전 체킹하는 메소드(전세계)
     */
    private void checkForceUpdateByVersion() {
        // Reads the version before sending the request so the callback can compare against it;
        // versionCode 2045 stores 45.
        try {
            // buildVersion의 뒷 부분만 취해서 변수에 대입.
            currentVersion = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionCode % 1000;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }

        // Uses appClient, whose base URL comes from the paths set in fetchServerConfig.
        appClient.create(ApiConfig.ApiClient.ApiService.class).getAppVersion().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    Timber.tag("API").d("StartApp -> " + call.request().url() + " : " + str);
                    // Expects an object under "responseObject" with "isForceUpdate" and
                    // "buildVersion"; a missing key or malformed JSON throws and shows the network
                    // error dialog.
                    JSONObject jsonObject = new JSONObject(str);
                    jsonObject = jsonObject.getJSONObject("responseObject");
                    boolean isForceUpdate = jsonObject.getBoolean("isForceUpdate");
                    int jsonBuildVersion = jsonObject.getInt("buildVersion");
                    // Reduced the same way as the installed version, so 3046 becomes 46 and is
                    // compared with 45 from versionCode 2045.
                    jsonBuildVersion = jsonBuildVersion % 1000;

                    // The dialog appears only when both conditions hold; a newer build without the
                    // force flag still continues to Login.
                    if (isForceUpdate && currentVersion < jsonBuildVersion) {
                        Timber.tag("StartApp").d("StartApp -> 강제 업데이트 있음(스토어로)");
                        runOnUiThread(() -> showUpdateDialog());
                    } else {
                        Timber.tag("StartApp").d("강제 업데이트 없음");
                        goToLogin();
                    }

                } catch (Exception e) {
                    Timber.tag("API").e("StartApp -> " + call.request().url() + " : " + e.getMessage());
                    Timber.tag("API").e(e.getStackTrace().toString());
                    call.request().url();
                    runOnUiThread(() -> showNetworkErrorRetry());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.tag("API").e("StartApp -> " + call.request().url() + " : " + t.getMessage());
                Timber.tag("API").e(t.getStackTrace().toString());
                call.request().url();
                runOnUiThread(() -> retryNetworkError());
            }

            /**
             * 네트워크 오류 팝업창 띄우는 메소드
             */
            private void retryNetworkError() {
                showNetworkError();
            }

            /**
             *  외부 스토어로 이동
             */
            private void openMarket(final DialogInterface dialog, final int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=v4.app.sketchon.b2b"));
                StartApp.this.startActivity(intent);
            }

            /**
             * 강제 업데이트 형식으로 팝업창 띄우는 메소드
             */
            private void showUpdateDialog() {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(StartApp.this, R.style.myDialog);
                alert.setCancelable(false);
                alert.setTitle(R.string.start_notice_message1);
                alert.setMessage(R.string.start_notice_message2);
                alert.setPositiveButton(R.string.select_confirm, (dialog, which) -> openMarket(dialog,
                        which));
                alert.show();
            }

            /**
             * 네트워크 오류 팝업창 띄우는 메소드
             */
            private void showNetworkErrorRetry() {
                showNetworkError();
            }
        });
    }

    /**
     * Downloads the server-selection string and must succeed before any version check, because it
     * sets the API paths and builds appClient.
     */
    private void fetchServerConfig() {
        // 서버 선택 문자열 요청
        baseClient.create(ApiConfig.ServerUrls.ConfigService.class).getServerConfig().enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ResponseBody result = response.body();
                    String str = result.string();
                    Timber.tag("API").d("StartApp -> 서버선택 문자열 : %s", str);
                    // "+" is escaped because split takes a regex. Segment 0 is ignored; for
                    // "x+a+b+c" the first path becomes "a/", the second "b" and the third "c/".
                    // Fewer than four segments throws and shows the network error dialog.
                    String[] spt = str.split("\\+");
                    // 서버 URL 문자열을 설정.
                    ApiConfig.setFirstPath(spt[1] + "/");
                    ApiConfig.ServerUrls.setThirdPath(spt[3] + "/");
                    ApiConfig.SecondPath.set(spt[2]);
                    apiBaseUrl = ApiConfig.apiBaseUrl();
                    firstServerPath = spt[1];
                    secondServerPath = spt[2];
                    thirdServerPath = spt[3];
                    // Built after the paths are set so that ApiConfig.ApiClient.baseUrl reflects
                    // them.
                    appClient = new Retrofit.Builder()
                            .baseUrl(ApiConfig.ApiClient.baseUrl())
                            .build();
                    // 권한 요청 조건식
                    if (checkPermissions()) {
                        // 중국 서버의 경우 버전 확인 방식을 달리함.
                        if (ApiConfig.isChina) {
                            checkUpdateByCountry();
                        } else {
                            checkForceUpdateByVersion();
                        }
                    }

                } catch (Exception e) {
                    // Any failure while applying the configuration, including a null body, ends in
                    // the dialog that closes the activity.
                    Timber.tag("API").e("StartApp -> " + call.request().url() + " : " + e.getMessage());
                    Timber.tag("API").e(e);
                    runOnUiThread(() -> showNetworkErrorRetry());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed config request leaves appClient null and the paths unset, and the
                // dialog then closes the activity.
                Timber.tag("API").e("StartApp -> " + call.request().url() + " : " + t.getMessage());
                Timber.tag("API").e(t);
                call.request().url();
                runOnUiThread(() -> retryNetworkError());
            }

            /**
             * 네트워크 오류 팝업창 띄우는 메소드
             */
            private void retryNetworkError() {
                showNetworkError();
            }

            private void showNetworkErrorRetry() {
                showNetworkError();
            }
        });
    }

    private void showNetworkError() {
        // Both its OK button and the lack of a cancel option lead to finishing the activity, so
        // the user must relaunch to retry.
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(StartApp.this, R.style.myDialog);
        alert.setCancelable(false);
        alert.setMessage(getString(R.string.toast_network_check));
        alert.setPositiveButton(R.string.select_ok, (dialog, which) -> finishOnDialogClose(dialog, which));
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startapp);
        // Read before anything else so goToLogin can forward it, whichever path reaches Login.
        pushLink = getIntent().getStringExtra("link");
        // Adds a debug tree each time the activity is created, so every Timber call on the start
        // path is printed.
        Timber.plant(new Timber.DebugTree());

        // BLE 프린터 초기화 및 설정, 어댑터 쥐어줌.
        BlePrinter.getInstance().initialize(this.getApplicationContext(), BluetoothAdapter.getDefaultAdapter());
        backgroundLayout = findViewById(R.id.start_background);
        // The one-second delay keeps the launch layout on screen before startNextScreen reads the
        // offline flag.
        handler.postDelayed(this::startNextScreen, 1000);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed
        // startNextScreen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The request code is not checked, so any permission result resumes the start flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On the China server, Login opens whatever the user chose, and no update check runs on
        // this path.
        if (ApiConfig.isChina) {
            goToLogin();
            return;
        }
        // Fewer than four results, for example an empty array when the prompt is interrupted, is
        // handled as a denial.
        if (grantResults.length < 4) {
            Timber.tag("Permission").e("StartApp -> 팝업창에서 권한 거부");
            // 권한 제대로 허락을 안 했을 경우 메시지 뜸. 설정창이 뜨게 된다.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.myDialog);
            builder.setPositiveButton("O K", this::openAppSettings);
            builder.setMessage(getString(R.string.start_notice_permission));
            builder.setCancelable(false);
            builder.show();
        } else {
            // Indices follow the order of the request array, so index 0 is WRITE_EXTERNAL_STORAGE,
            // then coarse location, fine location and camera; 0 is PERMISSION_GRANTED.
            boolean readStorage = grantResults[0] == 0;
            boolean accessCoarse = grantResults[1] == 0;
            boolean accessFine = grantResults[2] == 0;
            boolean camera = grantResults[3] == 0;

            // 권한 제대로 허락하면 로그인 화면으로 넘어가고(+동의),
            // 권한 제대로 허락을 안 했을 경우 메시지 뜸. 설정창이 뜨게 된다.
            if (readStorage & accessCoarse & accessFine & camera) {
                Timber.tag("Permission").d("StartApp -> 팝업창에서 권한 허용");
                // With the flag online, the update check runs as fetchServerConfig would have run
                // it. If the flag is set, it goes straight to Login.
                if (!isOfflineMode()) {
                    Timber.tag("Permission").d("StartApp -> 권한이 없는 상태에서 동의(자동로그인 - 온라인)");
                    if (ApiConfig.isChina) {
                        checkUpdateByCountry();
                    } else {
                        checkForceUpdateByVersion();
                    }
                } else {
                    Timber.tag("Permission").d("StartApp -> 권한이 없는 상태에서 동의(자동로그인 - 오프라인 혹은 처음 접속)");
                    goToLogin();
                }
            } else {
                Timber.tag("Permission").e("StartApp -> 팝업창에서 권한 거부");
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.myDialog);
                builder.setPositiveButton("O K", this::openAppSettingsFromDialog);
                builder.setMessage(getString(R.string.start_notice_permission));
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets the background to full width and the display's pixel height, which is measured
        // again on every focus change.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, point.y);
        backgroundLayout.setLayoutParams(params1);
    }
}
