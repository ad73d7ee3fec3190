package v4.app.sketchon.b2b.menu_lists;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

/**
 * Screen for creating a new list from a name. On success it closes the same way as the back button
 * does.
 */
public class Group_Create extends Activity {

	Button backButton;				// 뒤로가기 버튼
	TextView doneButton;				// 완성 버튼
	EditText nameInput;				// 그룹명 입력
	RelativeLayout background;		// 배경(키보드 안 보이기)

	// 입력 제어 관련
	InputMethodManager inputManager;

	// 생성 요청
	private void requestCreate() {
		// Runs the POST on a background thread. The task reads the name field only when it runs.
		// The done button stays off until the request fails, so a second tap sends no second list.
		doneButton.setEnabled(false);
		CreateListTask task = new CreateListTask();
		task.execute(null, null, null);
	}


	// 버튼
	private void goBack(View v){

		/* 클로징 베이스 */
		MainMenu.mainMenuButton.performClick();

		// 액티비티 종료
		finish();

		// Must come after finish() to set this screen's closing animation. goBack, onBackPressed
		// and a successful create share this closing sequence, so keep the three alike.
		overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

	}

	private void onDoneClicked(View v){

		// Only a completely empty name is rejected, and only with a log line. Names made only of
		// spaces are still sent.
		if(nameInput.getText().toString().length() == 0)
			Log.e("TEST", "그룹명 미 입력");
		else
			requestCreate();
	}


	// 전체 배경 터치 이벤트
	private boolean hideKeyboardOnTouch(View v, MotionEvent event){

		try{
			// getCurrentFocus() is null when no view has focus; the resulting exception is
			// swallowed.
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}catch(Exception e){

		}

		// Consumes every touch on the background.
		return true;
	}


	/* 안드로이드 기본 생명주기 매니저 & 버튼 연결 */

	@Override
	public void onBackPressed(){
		/* 클로징 베이스 */
		MainMenu.mainMenuButton.performClick();

		// 액티비티 종료
		finish();

		overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.group_create);
    	overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

    	// 키보드 매니저
		inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// 버튼 연결
		backButton = (Button)findViewById(R.id.group_create_back_btn);
		backButton.setOnClickListener(v -> goBack(v));

		doneButton = findViewById(R.id.group_create_done_btn);
		TextGradientHelper.applyGradient(doneButton, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
		doneButton.setOnClickListener(v -> onDoneClicked(v));

		background = (RelativeLayout)findViewById(R.id.group_create_background);
		background.setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));

		nameInput = (EditText)findViewById(R.id.lists_group_create_name);

	}


	// 리스트 생성
	private class CreateListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any response that can be read counts as success. The body is read to the end but
				// never parsed.
				URL url = new URL(StartApp.apiBaseUrl + "/app/lists/add");

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setDefaultUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");

				String accessToken = MainMenu.accessToken;
				conn.setRequestProperty("Authorization", "Bearer " + accessToken);

				JSONObject par = new JSONObject();
				par.put("listName", nameInput.getText().toString());

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

				PrintWriter writer = new PrintWriter(wr);
				writer.write(par.toString());
				writer.flush();

				CookieManager.getInstance().flush();

				// HttpURLConnection throws here for error status codes, which leads to the failure
				// dialog.
				InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
				BufferedReader reader = new BufferedReader(tmp);
				while (reader.readLine() != null) {
				}

				// UI changes have to be posted back to the main thread.
				runOnUiThread(() -> {

					/* 클로징 베이스 */
					MainMenu.mainMenuButton.performClick();

					// 액티비티 종료
					finish();

					overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);

				});

			} catch (Exception e) {

				runOnUiThread(() -> {
					// A screen closed by back meanwhile has no window left for the dialog.
					if (isFinishing()) return;
					doneButton.setEnabled(true);
					// Custom Alert Dialog 생성
					/* 다이얼로그 생성 부모 */
					AlertDialog.Builder alert = new AlertDialog.Builder(Group_Create.this, R.style.myDialog);

					// 터치로 dismiss 금지
					alert.setCancelable(false);

					/* 알림 메세지 */
					alert.setMessage(getString(R.string.lists_group_create_failed));

					// 확인 버튼 리스너
					alert.setPositiveButton(R.string.select_ok, (dialog, which) -> dismissDialog(dialog, which));

					// 다이얼로그 생성
					alert.show();
				});
			}

			return null;
		}

		private void dismissDialog(DialogInterface dialog, int which){
			dialog.dismiss();
		}

	}

}
