/*
 * Shows the installed app version and the latest published one. When the latest is newer, it
 * reveals an update button that opens the store listing. onCreate reads the installed versionName
 * and versionCode, wires the buttons, then fetches the latest version once. The fetch goes through
 * a Retrofit service or a plain HTTP POST, depending on ApiConfig.useHttpVersionCheck. Both paths
 * compare an integer build code with versionCode and toggle updateButton. onWindowFocusChanged
 * stretches the background to the screen height, which it also keeps in the static screenHeight.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import api.ApiConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import timber.log.Timber;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONObject;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Setting_App extends Activity {

	RelativeLayout background;
	/**
	 * Shared by all instances and rewritten on every window focus change.
	 */
	public static int screenHeight;

	Context context;

	TextView latestText;
	TextView currentText;

	Button updateButton;
	Button backButton;

	/**
	 * Filled in onCreate from PackageInfo; both stay null if the package lookup fails.
	 */
	String versionName;
	String versionCode;

	/**
	 * Endpoint for the HTTP path, built from StartApp.thirdServerPath when the activity is
	 * created.
	 */
	String versionInfoUrl = StartApp.thirdServerPath+"/APP_VERSION_INFO.php";

	private void openMarket(View view) {
		// 마켓 이동 //
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the store details page for this package. The button that calls it is shown only
		// when a newer build was reported.
		intent.setData(Uri.parse("market://details?id=v4.app.sketchon.b2b"));
		context.startActivity(intent);
	}

	private void exitWithAnimation(View view) {
		finish();
		// finish comes first, then the transition is overridden so the closing animation slides
		// left; onBackPressed does the same.
		overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
	}

	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);

	}

	/**
	 * Builds a fresh Retrofit instance for each call. The version endpoint returns a raw body,
	 * which is parsed by hand below.
	 */
	private ApiConfig.ApiClient.ApiService createService() {
		return new Retrofit.Builder()
				.baseUrl(ApiConfig.ApiClient.baseUrl())
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(ApiConfig.ApiClient.ApiService.class);
	}

	private void fetchVersionViaApi() {
		// On Android, Retrofit delivers these callbacks on the main thread, so the views are
		// updated directly.
		createService().getAppVersion().enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					// Any failure here lands in the catch and hides the latest label. This
					// includes a missing body on an error status or a versionCode that fails to
					// parse.
					String json = response.body().string();
					JSONObject root = new JSONObject(json);
					JSONObject responseObject = root.getJSONObject("responseObject");

					String latestVersionName = responseObject.getString("appVersion");
					int latestVersionCode = responseObject.getInt("buildVersion");

					latestText.setText(getString(R.string.account_information_menu_app_latest) + " : v" + latestVersionName);

					// Only the last three digits of the server build number are compared. For
					// example, 2045 becomes 45, and 45 or lower than the installed code counts as
					// up to date.
					int actualVersionCode = latestVersionCode % 1000;
					int currentVersionCode = Integer.parseInt(versionCode);

					if (actualVersionCode <= currentVersionCode) {
						Timber.tag("SettingApp").i("최신버전 사용중");
						updateButton.setVisibility(View.GONE);
					} else {
						Timber.tag("SettingApp").d("업데이트 필요");
						updateButton.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					latestText.setVisibility(View.GONE);
					Timber.e(e);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// A network failure leaves the labels untouched and only shows a toast.
				Timber.tag("API").d("StartApp -> " + call.request().url() + " : " + t.getMessage());
				Timber.tag("API").d(t.getStackTrace().toString());
				call.request().url();
				runOnUiThread(() -> {
					Toast.makeText(Setting_App.this, R.string.toast_network_check, Toast.LENGTH_LONG).show();
				});
			}
		});
	}

	private void fetchVersionViaHttp() {
		// A local task: doInBackground posts os=A and reads the reply off the main thread, then
		// onPostExecute updates the views back on it.
		class CheckVersion extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... strings) {
				try {
					// Each side is URL-encoded. Because setDoOutput is on, the connection sends
					// this text as a POST body.
					String os = URLEncoder.encode("os", "UTF-8") + "=" + URLEncoder.encode("A", "UTF-8");

					URL url = new URL(versionInfoUrl);
					URLConnection con = url.openConnection();
					con.setDoOutput(true);
					try (OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream())) {
						wr.write( os );
						wr.flush();
					}
					//BufferedReader를 이용해 페이지 결과 가져오기
					StringBuilder sb = new StringBuilder();
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
						String line = null;

						// Read Server Response
						while((line = reader.readLine()) != null)
						{
							sb.append(line);
							// The loop exits after its first pass, so only the first line of the
							// reply is kept.
							break;
						}
					}
					return sb.toString();
				} catch(Exception e) {
					// Errors become a string that never starts with SUCCESS, so onPostExecute
					// changes nothing.
					return new String("Exception: " + e);
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.e("TEST","앱 버전 검사(Setting_App.java - 102) : "+result);

				// The expected shape is SUCCESS/name/code. For example, SUCCESS/abc/45 sets the
				// label to "vabc" and compares 45 with versionCode.
				String[] parsedResult = result.split("/");

				try
				{
					if(parsedResult[0].equals("SUCCESS"))
					{
						latestText.setText(getString(R.string.account_information_menu_app_latest)+" : v"+parsedResult[1]);
						int cur_Version_code = Integer.parseInt(versionCode);
						int lat_Version_code = Integer.parseInt(parsedResult[2]);
						if(lat_Version_code<=cur_Version_code)
						{
							Log.e("TEST","최신버전 사용중");
							updateButton.setVisibility(View.GONE);
						}
						else
						{
							Log.e("TEST","업데이트 해야 함");
							updateButton.setVisibility(View.VISIBLE);
						}
					}
				}
				catch (Exception e)
				{
					// Missing parts or non-numeric codes throw here and end in the network toast.
					Toast.makeText(Setting_App.this, R.string.toast_network_check, Toast.LENGTH_LONG).show();
				}
			}
		}

		CheckVersion Version_task = new CheckVersion();
		Version_task.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_app);
		overridePendingTransition(R.anim.slide_in_right,R.anim.mainmenu_slide_left);
		context = this;
		Timber.tag("SettingApp").i("Setting_App 진입");
		background=(RelativeLayout) findViewById(R.id.app_background);

		//현재버전 정보
		PackageInfo info= null;
		try
		{
			// Flag 0 asks for the basic package info only.
			info = this.getPackageManager().getPackageInfo(getPackageName(),0);
			versionName=info.versionName;
			versionCode=String.valueOf(info.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{

			Timber.e(e);
		}

		latestText=(TextView) findViewById(R.id.app_latest_text);
		currentText=(TextView) findViewById(R.id.app_current_text);
		// Set before the fetch, so the installed version shows even if the fetch fails.
		currentText.setText(getString(R.string.account_information_menu_app_current)+" : v"+versionName);

		updateButton=(Button) findViewById(R.id.app_update_btn);
		// Stays hidden until a fetch reports a newer build.
		updateButton.setVisibility(View.GONE);
		updateButton.setBackgroundColor(Color.rgb(0x20,0x20,0x20));
		updateButton.setOnClickListener(this::openMarket);

		backButton=(Button) findViewById(R.id.app_back_btn);
		backButton.setOnClickListener(this::exitWithAnimation);

		if (ApiConfig.useHttpVersionCheck) {
			fetchVersionViaHttp();
		} else {
			fetchVersionViaApi();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		//화면 높이 구하기
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight=size.y;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
		background.setLayoutParams(params);
	}
}
