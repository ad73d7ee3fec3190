/*
 * Lists the devices signed in to the current account and lets the user sign out any other device.
 * loadDevices starts DeviceListTask, which GETs the list with MainMenu's bearer token and fills
 * four parallel arrays. It then posts showDeviceList to the UI thread, which rebuilds one
 * DeviceItemView row per device. A row's sign-out button stores that device's id in
 * select_deviceId and starts LogoutTask. LogoutTask PUTs the id and, on success, loads the list
 * again. While rows are built, the same field first holds this device's ANDROID_ID.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

import views.DeviceItemView;

public class Setting_Concurrent extends Activity {

	RelativeLayout background;
	public static int screenHeight;

	Button backButton;
	/**
	 * Holds this device's ANDROID_ID during showDeviceList, and the server device id to sign out
	 * after a tap.
	 */
	String select_deviceId="";

	/**
	 * Parallel arrays with one entry per device at the same index, filled by DeviceListTask.
	 */
	String[] deviceName=null;
	String[] loginDate=null;
	String[] macAddress=null;
	String[] deviceId=null;

	private void exitWithAnimation(View view) {
		finish();
		overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
	}

	/****************************************************
	 *                 End (이전버튼)                     *
	 ****************************************************/

	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);

	}

	private void loadDevices() {
		new DeviceListTask().execute(null,null,null);
	}

	private class DeviceListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String urlString = StartApp.apiBaseUrl + "/app/users/my-devices";
				URL url = new URL(urlString);

				HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

				// Setting Connection
				httpConn.setDefaultUseCaches(false);
				httpConn.setDoInput(true);
				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("Content-Type", "application/json");
				httpConn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

				// HttpURLConnection throws from getInputStream on error statuses, which ends in
				// the catch toast.
				InputStreamReader dataReader=new InputStreamReader(httpConn.getInputStream());
				BufferedReader bufferedReader=new BufferedReader(dataReader);

				StringBuilder sb = new StringBuilder();
				String inputLine = null;
				while ((inputLine = bufferedReader.readLine()) != null)
				{
					sb.append(inputLine);
					sb.append("\n");
				}
				bufferedReader.close();
				Log.e("TEST","다른 디바이스 로그인 정보 : "+sb.toString());

				JSONObject jsonObj=new JSONObject(sb.toString());
				// responseObject is read as a string and parsed a second time. Its contents array
				// holds one object per device.
				String responseObject=jsonObj.getString("responseObject");

				JSONObject responseObject_obj = new JSONObject(responseObject);
				JSONArray jArr = responseObject_obj.getJSONArray("contents");

				String[] DeviceName=new String[jArr.length()];
				String LoginDate="";
				String MacAddress="";
				String DeviceId="";

				//모든 값 읽기
				for (int i=0; i < jArr.length(); i++)
				{
					JSONObject sit = jArr.getJSONObject(i);
					DeviceName[i] = sit.getString("deviceName");

					// Empty values become "0" because split drops trailing empty strings. Values
					// "a" and "" would join to "a,," and split to just ["a"], so the placeholder
					// keeps these arrays as long as deviceName.
					if(sit.getString("loginDate").equals(""))
						LoginDate += "0"+",";
					else
						LoginDate += sit.getString("loginDate")+",";

					if(sit.getString("macAddress").equals(""))
						MacAddress += "0"+",";
					else
						MacAddress += sit.getString("macAddress")+",";

					DeviceId += sit.getString("deviceId")+",";
				}

				// The arrays are assigned on the background thread and read only once
				// showDeviceList runs from the posted runnable.
				deviceName = DeviceName;
				loginDate = LoginDate.split(",");
				macAddress = MacAddress.split(",");
				deviceId=DeviceId.split(",");

				// Views may only be touched on the UI thread, so list building is posted there.
				runOnUiThread(() -> {
					showDeviceList();
				});
			} catch (Exception e) {
				runOnUiThread(()-> {
					Toast.makeText(Setting_Concurrent.this, getString(R.string.toast_network_check)+"(1)", Toast.LENGTH_LONG).show();
				});
			}

			return null;
		}
	}

	private void showDeviceList() {

		// Compared with each macAddress so that the row for this device gets no sign-out button.
		select_deviceId = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);

		Log.e("TEST","다중 로그인 (Concurrent.java) : "+loginDate.length);

		final LinearLayout listBoxid_ll = (LinearLayout) findViewById(R.id.concurrent_list);
		// Rows are rebuilt from scratch on each load, including the reload after a sign-out.
		listBoxid_ll.removeAllViews();

		for(int i=0; i<deviceName.length; i++)
		{
			DeviceItemView deviceView = new DeviceItemView(getApplicationContext());
			listBoxid_ll.addView(deviceView);

			// findViewById returns the first match in the layout. Renaming each found view to i +
			// 1 stops earlier rows from matching, so the next pass finds the views of the row just
			// added.
			final TextView deviceNameTV = (TextView) findViewById(R.id.concurrent_left_box_device_name);
			deviceNameTV.setId(i + 1);
			deviceNameTV.setText(deviceName[i]);

			final TextView loginDateTV = (TextView) findViewById(R.id.concurrent_left_box_login_date);
			loginDateTV.setId(i + 1);
			// "0" is the empty-date placeholder written by DeviceListTask.
			if(loginDate[i].equals("0"))
				loginDateTV.setVisibility(View.GONE);
			else
				loginDateTV.setVisibility(View.VISIBLE);

			loginDateTV.setText(loginDate[i]);

			final Button signOutBtn = (Button)findViewById(R.id.concurrent_right_box_sign_out);
			signOutBtn.setId(i + 1);
			// Hidden for rows with no address and for the row matching this device's ANDROID_ID.
			if(macAddress[i].equals("0")||macAddress[i].equals(select_deviceId))//이기기가 접속한 기기입니다
				signOutBtn.setVisibility(View.GONE);
			else//이기기가 접속한 기기가 아닙니다.
				signOutBtn.setVisibility(View.VISIBLE);
			// The index is copied into a final local for the lambda; it picks the entry from
			// deviceId when tapped.
			final int deviceId = i;
			signOutBtn.setOnClickListener((view) -> signOutDevice(deviceId,view));
		}
	}

	private void signOutDevice(int deviceId,View view) {

		Log.e("TEST","어떤기기 로갓? : "+deviceName[deviceId]);
		// Overwrites the ANDROID_ID with the server id. LogoutTask copies it when the task is
		// constructed.
		select_deviceId=this.deviceId[deviceId];
		logoutSelectedDevice();

	}


	private void logoutSelectedDevice() {
		new LogoutTask().execute(null,null,null);
	}

	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Captured at construction, so a later tap that changes select_deviceId does not alter a
		 * request already started.
		 */
		private final String targetDeviceId = select_deviceId;
		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection httpConn = null;
			try {
				String urlString = StartApp.apiBaseUrl + "/app/users/my-devices/logout";
				URL url = new URL(urlString);

				httpConn = (HttpURLConnection) url.openConnection();

				// Setting Connection
				httpConn.setDefaultUseCaches(false);
				httpConn.setDoInput(true);
				httpConn.setDoOutput(true);
				// Sends a JSON body holding only deviceId.
				httpConn.setRequestMethod("PUT");
				httpConn.setRequestProperty("Content-Type", "application/json");
				httpConn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("deviceId", targetDeviceId);

				OutputStreamWriter outStream = new OutputStreamWriter(httpConn.getOutputStream());
				PrintWriter writer = new PrintWriter(outStream);

				writer.write(jsonObject.toString());
				writer.flush();
				CookieManager cookieManager = CookieManager.getInstance();
				// Writes pending WebView cookies to storage.
				cookieManager.flush();

				// Error statuses throw here and end in the catch toast.
				InputStreamReader dataReader=new InputStreamReader(httpConn.getInputStream());
				BufferedReader bufferedReader=new BufferedReader(dataReader);

				String inputLine = null;
				// The reply is read to the end and discarded.
				while ((inputLine = bufferedReader.readLine()) != null)
				{

				}
				bufferedReader.close();
				writer.close();
				// On success the list is fetched again, so the rows reflect the server state after
				// the logout.
				loadDevices();
			} catch (Exception e) {
					runOnUiThread(()-> {
						Log.e("TEST", "Settings_Concurrent -> logout() : " + e);
						Toast.makeText(Setting_Concurrent.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
					});
			} finally {
				// Disconnect runs on both success and failure.
				if (httpConn != null)
					httpConn.disconnect();
			}

			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_concurrent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.mainmenu_slide_left);
		Log.e("TEST","Setting_Concurrent 진입");
		// Lifts the thread policy for this thread, so disk and network calls made on it are not
		// flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		background=(RelativeLayout) findViewById(R.id.concurrent_background);

		backButton=(Button) findViewById(R.id.concurrent_back);
		backButton.setOnClickListener(this::exitWithAnimation);
		// The first load. Later loads happen only after a sign-out.
		loadDevices();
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
