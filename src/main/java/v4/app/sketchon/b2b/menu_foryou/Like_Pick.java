/*
 * Lets the user pick designs they like from a list fetched from the server, and requires at least
 * ten likes before moving on. onCreate reads the starting like count from the intent, sets up the
 * done button and starts LoadList through get_list_setup. LoadList GETs the design list, joins its
 * fields into comma-separated strings and splits them into three parallel arrays for ids,
 * thumbnails and like flags. showImages then builds one row per design on the UI thread. Tapping a
 * row toggles its flag, updates like_count and the done button, and posts the design id through
 * sendLike and LikeToJson.
 */
package v4.app.sketchon.b2b.menu_foryou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import printer.LikeItemView;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.BrisarenDesignRecyclerView.BrisarenDesignRecyclerActivity;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Like_Pick extends Activity {
	Button like_pick_close_btn;
	TextView like_pick_done_btn, like_pick_refresh_btn;

	int like_count;
	StringBuffer str_like_count;
	String ls_like_count, ls_design_id;
	LinearLayout PmyListlist;
	String[] ls_ucet_designs_id = null;
	String[] ls_ucet_img_path = null;
	String[] ls_ucet_img_like = null;

	String ls_path_multi="", ls_like_multi="", ls_id_multi="";
	RelativeLayout progressbar_layout_img;
	LoadList loadTask;

	@Override
	public void onBackPressed() {
		// Back closes with the same animation pair as the close button.
		finish();
		overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.sub_menu_center_to_bottom);
	}

	// oncreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foryou_like_pick);

		overridePendingTransition(R.anim.sub_menu_bottom_to_center, R.anim.mainmenu_slide_left);

		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

		getWindow().getAttributes().width = dm.widthPixels;
		// The window is 90 pixels shorter than the screen and sits at the bottom, which leaves a
		// strip of the previous screen visible at the top.
		getWindow().getAttributes().height = dm.heightPixels-90;
		getWindow().setGravity(Gravity.BOTTOM);

		progressbar_layout_img=(RelativeLayout)findViewById(R.id.progressbar_layout_imgloading);
		progressbar_layout_img.setVisibility(View.VISIBLE);

		// close
		like_pick_close_btn = (Button)findViewById(R.id.like_pick_close_btn);
		like_pick_close_btn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.sub_menu_center_to_bottom);
			}
		});
		// done
		like_pick_done_btn = (TextView)findViewById(R.id.like_pick_done_btn);
		like_pick_done_btn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Only ten or more likes open the recycler screen with type "foryou"; below that a
				// toast asks for more picks and the screen stays open.
				if(like_count>=10){
					finish();
					overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
				Intent intent = new Intent(Like_Pick.this, BrisarenDesignRecyclerActivity.class);
				intent.putExtra("type", "foryou");
				startActivity(intent);
				}
				else{
					Toast.makeText(Like_Pick.this, R.string.foryou_like_pick_more_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});
		PmyListlist = (LinearLayout)findViewById(R.id.P_mylist_list);
		// like_count
		Intent intent = getIntent();
		str_like_count = new StringBuffer(intent.getExtras().getString("like_count"));
		ls_like_count = str_like_count.toString();
		// parseInt needs the "like_count" extra to be an integer string, or onCreate throws.
		like_count = Integer.parseInt(ls_like_count);
		if(like_count>=10){
			like_pick_done_btn.setBackgroundResource(R.drawable.edge_round_like_pick_select_done);
			// For example, a count of 12 shows the done drawable with "( 12/10 )", and a count of
			// 3 shows the "more" drawable with "( 3/10 )".
			like_pick_done_btn.setText(getString(R.string.foryou_like_pick_done) + " ( " + ls_like_count + "/10 )");
		}else{
			like_pick_done_btn.setBackgroundResource(R.drawable.edge_round_like_pick_select);
			like_pick_done_btn.setText(getString(R.string.foryou_like_pick_more) + " ( " + ls_like_count + "/10 )");
		}

		// refresh
		like_pick_refresh_btn = (TextView)findViewById(R.id.foryou_like_pick_refresh_btn);
		like_pick_refresh_btn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// A refresh is ignored while a load is still running, so two tasks never append to
				// the shared accumulator strings at once.
				if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) return;
				progressbar_layout_img.setVisibility(View.VISIBLE);
				ls_ucet_designs_id = null;
				ls_ucet_img_path = null;
				ls_ucet_img_like = null;
				// LoadList appends to these strings, so they must be cleared first, or every
				// earlier id, path and flag would appear again in the new arrays.
				ls_id_multi="";
				ls_path_multi = "";
				ls_like_multi = "";
				PmyListlist.removeAllViews();
				get_list_setup();
			}
		});
		// img_list_setup : 갤러리 목록 불러오기
		get_list_setup();
	}

	// img_list_setup
	private class LoadList extends AsyncTask<Void,Void,Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			// Kept null until a connection opens, so the finally block disconnects only a real
			// connection.
			HttpURLConnection iccon = null;
			try {
				URL url = new URL(StartApp.apiBaseUrl+"/app/designs/init");
				iccon = (HttpURLConnection) url.openConnection();
				iccon.setDefaultUseCaches(false);
				iccon.setDoInput(true);
				iccon.setRequestMethod("GET");
				iccon.setRequestProperty("Content-Type", "application/json");
				iccon.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);

				InputStreamReader tmp = new InputStreamReader(iccon.getInputStream());
				BufferedReader reader = new BufferedReader(tmp);
				StringBuilder builder = new StringBuilder();
				String str;
				while ((str = reader.readLine()) != null) {
					builder.append(str).append("\n");
				}
				reader.close();

				Log.e("TEST", "ForYou -> Like_Pick -> img_list_setup : "+ builder.toString());
				JSONObject jsonObject = new JSONObject(builder.toString());
				// getString returns the nested responseObject as text, which is then parsed again
				// to reach "contents".
				String ls_responseObject = jsonObject.getString("responseObject");

				// responseObject 내의 contents의 값들 정리하기
				JSONObject jsonObject_1 = new JSONObject(ls_responseObject);
				JSONArray list_jsonArray = jsonObject_1.getJSONArray("contents");
				for (int i = 0; i < list_jsonArray.length(); i++) {
					JSONObject get_args_list = list_jsonArray.getJSONObject(i);
					// Each value is followed by a comma, so three designs give "a,b,c,". split
					// drops the trailing empty piece and yields three elements.
					ls_id_multi		= ls_id_multi + get_args_list.getString("designId")+ ",";
					ls_path_multi	= ls_path_multi + get_args_list.getString("thumbnail")+ ",";
					ls_like_multi	= ls_like_multi + get_args_list.getString("isLike")+ ",";
				}

				//갤러리 해당 이미지들 배열
				ls_ucet_designs_id = ls_id_multi.isEmpty() ? new String[0] : ls_id_multi.split(",");
				ls_ucet_img_path = ls_path_multi.isEmpty() ? new String[0] : ls_path_multi.split(",");
				ls_ucet_img_like = ls_like_multi.isEmpty() ? new String[0] : ls_like_multi.split(",");

				// Views may only be changed on the UI thread, so the rows are built there after
				// parsing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//해당 이미지들 클릭 옵션 및 버튼 리스트 생성
						showImages();
					}
				});

			} catch(Exception e) {
				// Any failure, including a network error, an HTTP error status or bad JSON, ends
				// up here. It resets MainMenu's selected menu and for-you like state and closes
				// the screen.
				Log.e("TEST", "ForYou -> Like_Pick -> img_list_setup : "+e);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Like_Pick.this,
								getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
						MainMenu.selectedMenu = MainMenu.defaultMenu;
						MainMenu.forYouLikeState = "0";
						finish();
						overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
					}
				});
			} finally {
				if (iccon != null) iccon.disconnect();
			}
			return null;
		}
	}
	/**
	 * The task is kept in loadTask so the refresh button can check its status. An AsyncTask can
	 * run only once, so each load creates a new one.
	 */
	private void get_list_setup() {
		LoadList task = new LoadList();
		loadTask = task;
		task.execute();
	}

	// showImages : 이미지 버튼 리스트 가시화
	@SuppressLint("ClickableViewAccessibility")
	public void showImages() {
		//가시화 리스트 개수 불러오기 테스트
		Log.e("TEST", "ForYou -> Like_Pick -> img_button_list 개수 : "+ls_ucet_img_path.length);
		// The path and like arrays are indexed by the same idx, so all three arrays must have the
		// same length and order.
		for (int idx=0; idx<ls_ucet_designs_id.length; idx++) {
			// img_file_button : child view 생성 및 갯수 카운트 부여
			LikeItemView View_Child = new LikeItemView(getApplicationContext());
			// The new child is added before the lookups below, because they find it through the
			// activity's view tree.
			PmyListlist.addView(View_Child);

			//img_list_instance 생성
			RelativeLayout img_list_instance = (RelativeLayout)findViewById(R.id.img_box);
			// findViewById returns the first view with the id. Renumbering each row's views to idx
			// + 1 means the next pass finds the newly added child, not an earlier row. For
			// example, the first row's box becomes 1, and the second row's box still has
			// R.id.img_box until it becomes 2.
			img_list_instance.setId(idx + 1);

			// img_box_img
			ImageView img_box_img = (ImageView)findViewById(R.id.img_box_img);
			img_box_img.setId(idx + 1);

			// img 세팅
			// glide 적용
			Glide.with(getApplicationContext())
					.load(ls_ucet_img_path[idx])
					.thumbnail(0.02f)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(img_box_img);

			// Declared final so the click listener can show and hide this row's like marker.
			final RelativeLayout img_box_like_pick_img = (RelativeLayout)findViewById(R.id.img_box_like_pick_img);
			img_box_like_pick_img.setId(idx + 1);
			img_box_like_pick_img.setVisibility(View.GONE);
			// like_flag가 true여서 이미 선택이 되었을때
			if(ls_ucet_img_like[idx].equals("true")){
				img_box_like_pick_img.setVisibility(View.VISIBLE);
			}
			else{
				img_box_like_pick_img.setVisibility(View.GONE);
			}

			// The loop index is copied into a final local so each listener keeps its own row.
			final int idx_like = idx;
			img_list_instance.setOnClickListener(new View.OnClickListener(){

				public void onClick(final View v){
					// 선택 상태 토글
					if(ls_ucet_img_like[idx_like].equals("true")){
						like_count-= 1;
						ls_ucet_img_like[idx_like]="false";
						img_box_like_pick_img.setVisibility(View.GONE);
					}
					else{
						like_count+= 1;
						ls_ucet_img_like[idx_like]="true";
						img_box_like_pick_img.setVisibility(View.VISIBLE);
					}

					// view_detail_view : like_count로 조건 부여
					if(like_count>=10){
						like_pick_done_btn.setBackgroundResource(R.drawable.edge_round_like_pick_select_done);
						like_pick_done_btn.setText(getString(R.string.foryou_like_pick_done) + " ( "+like_count+"/10 )");
					}else{
						like_pick_done_btn.setBackgroundResource(R.drawable.edge_round_like_pick_select);
						like_pick_done_btn.setText(getString(R.string.foryou_like_pick_more) + " ( "+like_count+"/10 )");
					}

					// Captured by LikeToJson when it is created, so it is set just before the
					// task starts.
					ls_design_id = ls_ucet_designs_id[idx_like];
					//좋아요 보내기
					sendLike();
				}
			});
		}
		// The progress overlay is hidden once all rows exist; with no designs the loop is skipped
		// and only this runs.
		progressbar_layout_img.setVisibility(View.GONE);
	}

	// sendLike : 불러온 designId 주기
	private class LikeToJson extends AsyncTask<Void,Void,Void> {
		/**
		 * Because the id is read when the task is constructed, a later tap that changes
		 * ls_design_id does not alter the id of a request already queued.
		 */
		private final String designId = ls_design_id;
		@Override
		protected Void doInBackground(Void... arg0) {
			HttpURLConnection iccon = null;
			try {
				URL url = new URL(StartApp.apiBaseUrl+"/app/designs/like");
				iccon = (HttpURLConnection) url.openConnection();
				iccon.setDefaultUseCaches(false);
				iccon.setDoInput(true);
				iccon.setDoOutput(true);
				iccon.setRequestMethod("POST");
				iccon.setRequestProperty("Content-Type", "application/json");
				iccon.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);

				JSONObject json = new JSONObject();
				// The same request is sent whether the tap liked or unliked the design.
				json.put("designId", designId);

				OutputStreamWriter os = new OutputStreamWriter(iccon.getOutputStream());
				PrintWriter pw = new PrintWriter(os);
				pw.write(json.toString());
				pw.flush();
				pw.close();
				CookieManager.getInstance().flush();

				InputStreamReader tmp = new InputStreamReader(iccon.getInputStream());
				BufferedReader reader  = new BufferedReader(tmp);

				// The response body is read and discarded. getInputStream also throws on an error
				// status, which is caught below.
				while (reader.readLine() != null) {
				}
				reader.close();
			} catch(Exception e) {
				// Failures are only logged; the local flag and like_count stay toggled.
				Log.e("TEST", "ForYou -> Like_Pick -> img_like : "+e);
			} finally {
				if (iccon != null) iccon.disconnect();
			}
			return null;
		}
	}
	/**
	 * Each tap starts a new task, and none is tracked, so several requests can be in flight at
	 * once.
	 */
	private void sendLike() {
		LikeToJson task = new LikeToJson();
		task.execute();
	}
}
