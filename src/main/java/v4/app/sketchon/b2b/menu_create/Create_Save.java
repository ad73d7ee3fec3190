/*
 * Collects the publishing details for the drawing that Create saved (a description, a category, a
 * visibility and an age rating) and uploads them with the image as one multipart request. The
 * upload button hides the keyboard and picks a path by MainMenu.subscriptionPlan. Free accounts
 * first fetch their account info, which fills remainCount and either stops at a quota notice or
 * shows the confirm dialog. Other accounts go straight to the confirm dialog. The confirm dialog
 * checks the inputs, shows the progress overlay and starts uploadImage one second later. On
 * success the remaining count shown in Create drops by one and the activity closes; any failure
 * hides the overlay and shows a failure popup.
 */
package v4.app.sketchon.b2b.menu_create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import androidx.appcompat.app.AlertDialog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.bumptech.glide.Glide;

import model.ListResponse;

import java.io.File;
import java.util.ArrayList;

import model.AccountInfo;
import model.DesignInfo;

import ui.TextGradientHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONObject;

import timber.log.Timber;

import api.ApiConfig;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

/**
 * Reads Create.activityContext, Create.saveCountText, MainMenu.accessToken and
 * MainMenu.subscriptionPlan as shared static state, so Create and MainMenu must have set them
 * before this screen is used.
 */
public class Create_Save extends Activity {
	/**
	 * Height of the default display in pixels, refreshed on every window focus change and stored
	 * statically so other classes can read it.
	 */
	public static int screenHeight;
	RelativeLayout cntLay;
	Button cancelBtn;
	TextView sendBtn;
	ImageView previewImg;
	EditText descriptionEdt;
	RelativeLayout mCustomProgressLayout;
	InputMethodManager imm;
	Spinner categorySpinner, rangeSpinner, ageSpinner;
	ArrayAdapter<String> categoryArraydapter, rangeArraydapter, ageArraydapter;
	ArrayList<String> categoryArraylist, rangeArraylist, ageArraylist;
	/**
	 * Path of the image file that is previewed and uploaded, set once in onCreate.
	 */
	String imgPath;
	/**
	 * Remaining upload allowance kept as a string; checkUserInfoAndUpload sets it from the account
	 * info and a successful upload lowers it by one.
	 */
	String remainCount = "0";
	/**
	 * Spinner positions where 0 is the hint entry; age_select alone is shifted down by one when a
	 * choice is made.
	 */
	int category_select, openrange_select, age_select;
	private final Handler mHandler = new Handler();
	/**
	 * One Retrofit client shared by both requests; ApiService instances are created from it on
	 * each call.
	 */
	private Retrofit apiClient = new Retrofit.Builder()
			.baseUrl(ApiConfig.ApiClient.baseUrl())
			.client(new okhttp3.OkHttpClient())
			.addConverterFactory(GsonConverterFactory.create())
			.build();

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_save);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		cntLay = findViewById(R.id.create_save_background);
		cancelBtn = findViewById(R.id.create_save_back_btn);
		cancelBtn.setOnClickListener(v -> onBackClicked(v));
		sendBtn = findViewById(R.id.create_save_done_btn);
		int color1 = Color.parseColor("#FF436E");
		int color2 = Color.parseColor("#4674FF");

		TextGradientHelper.applyGradient(sendBtn, color1, color2);
		sendBtn.setOnClickListener(v -> onUploadClicked(v));

		// Built from Create's files directory rather than this activity's, so the image Create
		// wrote is the one previewed and sent.
		imgPath = Create.activityContext.getFilesDir() + "spen_last_img.png";
		previewImg = findViewById(R.id.create_save_img);
		// Skips the memory cache and allows up to a 60-second load for the preview image.
		Glide.with(Create_Save.this).load(imgPath)
				.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
				.timeout(60000).into(previewImg);

		descriptionEdt = findViewById(R.id.description_edt);

		// Index 0 is a hint label, so the category validation treats position 0 as "nothing
		// chosen" and positions 1 to 9 as real categories.
		categoryArraylist = new ArrayList<>();
		categoryArraylist.add(getString(R.string.create_save_cartgory));
		categoryArraylist.add(getString(R.string.search_main_oldnnewschool_title));
		categoryArraylist.add(getString(R.string.search_main_blackwork_title));
		categoryArraylist.add(getString(R.string.search_main_lettering_title));
		categoryArraylist.add(getString(R.string.search_main_lllust_title));
		categoryArraylist.add(getString(R.string.search_main_linework_title));
		categoryArraylist.add(getString(R.string.search_main_mini_title));
		categoryArraylist.add(getString(R.string.search_main_mandala_title));
		categoryArraylist.add(getString(R.string.search_main_template_title));
		categoryArraylist.add(getString(R.string.search_main_extra_title));
		categoryArraydapter = new ArrayAdapter<>(getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, categoryArraylist);

		categorySpinner = findViewById(R.id.cartegory_spinner);
		categorySpinner.setOnTouchListener((v, event) -> onCategoryTouch(v, event));
		categorySpinner.setAdapter(categoryArraydapter);
		// Stores the chosen position and recolours the selected item's text white.
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				category_select = position;
				((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Position 1 is private and position 2 is public; uploadImage marks the design as allowed
		// only for position 2.
		rangeArraylist = new ArrayList<>();
		rangeArraylist.add(getString(R.string.create_save_range));
		rangeArraylist.add(getString(R.string.create_save_private));
		rangeArraylist.add(getString(R.string.create_save_public));

		rangeArraydapter = new ArrayAdapter<>(getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item, rangeArraylist);

		rangeSpinner = findViewById(R.id.openrange_spinner);
		rangeSpinner.setOnTouchListener((v, event) -> onRangeTouch(v, event));
		rangeSpinner.setAdapter(rangeArraydapter);
		rangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				openrange_select = position;
				((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ageArraylist = new ArrayList<>();
		ageArraylist.add(getString(R.string.create_save_range_age));
		ageArraylist.add(getString(R.string.create_save_range_age_0));
		ageArraylist.add(getString(R.string.create_save_range_age_1));

		ageArraydapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, ageArraylist);

		ageSpinner = findViewById(R.id.openage_spinner);
		ageSpinner.setOnTouchListener((v, event) -> onAgeTouch(v, event));
		ageSpinner.setAdapter(ageArraydapter);
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: the hint at position 0 gives -1, the first age choice gives 0 and the
				// second gives 1, and uploadImage sends "true" only for 1.
				age_select = position;
				// the first entry is the hint, so the real choices start at 0
				age_select -= 1;

				Log.e("TEST", "openage_select : " + age_select);
				((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mCustomProgressLayout = findViewById(R.id.progressbar_layout);
		mCustomProgressLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs on both gaining and losing focus, forcing the root layout to the full display height
	 * each time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenHeight = size.y;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
		cntLay.setLayoutParams(params);
	}

	/**
	 * Wraps the file at path and the current form state into multipart parts and sends them with
	 * the bearer token. The response must have result true and code "U200" before it is parsed as
	 * a design; everything else, including a null body or a JSON error, ends in
	 * hideProgressAndShowFailure.
	 */
	private void uploadImage(String path) {
		ApiConfig.ApiClient.ApiService apiService = apiClient.create(ApiConfig.ApiClient.ApiService.class);

		File file = new File(path);

		// Create RequestBody instances for each part
		RequestBody imageFileRequestBody = RequestBody.create(MediaType.parse(path), file);
		MultipartBody.Part imageFilePart = MultipartBody.Part.createFormData("imageFile", file.getName(), imageFileRequestBody);
		// The category goes as a one-element JSON-style list of the spinner position, so position
		// 3 is sent as "[3]".
		RequestBody categoryIdBody = RequestBody.create(MultipartBody.FORM, "[" + category_select + "]");
		// Only the public entry (position 2) sends "true"; the hint and private entries send
		// "false".
		RequestBody allowTypeBody = RequestBody.create(MultipartBody.FORM, openrange_select == 2 ? "true" : "false");
		// Only the second age choice (age_select 1) sends "true"; the hint (-1) and first choice
		// (0) send "false".
		RequestBody allowAgeAbove15Body = RequestBody.create(MultipartBody.FORM, age_select == 1 ? "true" : "false");
		RequestBody deleteBody = RequestBody.create(MultipartBody.FORM, "false");
		RequestBody typeBody = RequestBody.create(MultipartBody.FORM, "original");
		RequestBody descriptionBody = RequestBody.create(MultipartBody.FORM, descriptionEdt.getText().toString());

		Call<ResponseBody> call = apiService.uploadImage("Bearer " + MainMenu.accessToken, imageFilePart, categoryIdBody, allowTypeBody, allowAgeAbove15Body, deleteBody, descriptionBody, typeBody);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				ResponseBody body = response.body();

				try {
					// A null body makes body.string() throw, which the catch below turns into the
					// failure popup.
					JSONObject jsonObject = new JSONObject(body.string());

					Timber.tag("API").d("requestUploadImage -> onResponse");
					Timber.tag("API").d(jsonObject.toString(4));

					boolean result = jsonObject.getBoolean("result");
					if (!result) {
						Timber.tag("API").d("requestUploadImage -> onResponse -> result == false");
						hideProgressAndShowFailure();
						return;
					}

					// Success needs both checks: result true alone is not enough unless code is
					// "U200".
					String code = jsonObject.getString("code");

					if (!code.equals("U200")) {
						Timber.tag("API").d("requestUploadImage -> onResponse -> code != U200 : %S=s", jsonObject.getString("code"));
						hideProgressAndShowFailure();
						return;
					}

					JSONObject responseObject = jsonObject.getJSONObject("responseObject");
					DesignInfo designInfo = new DesignInfo(responseObject);
					Timber.d(designInfo.toString());

					mCustomProgressLayout.setVisibility(View.GONE);

					// Example: an allowance of "3" from the account info becomes "2" and is shown
					// in Create's counter. A non-numeric value would throw and be reported as a
					// failure.
					int remainint = Integer.parseInt(remainCount);
					remainint -= 1;
					remainCount = String.valueOf(remainint);
					Create.saveCountText.setText(remainCount);

					// The success dialog is not cancelable; its OK button closes this activity.
					runOnUiThread(this::showUploadSuccessDialog);

				} catch (Exception e) {
					e.printStackTrace();
					hideProgressAndShowFailure();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Timber.tag("API").d("requestUploadImage -> onFailure");
				Timber.tag("API").e(t);
				hideProgressAndShowFailure();
			}

			// Shared by every failure path so the overlay never stays visible behind the failure
			// popup.
			private void hideProgressAndShowFailure() {
				mCustomProgressLayout.setVisibility(View.GONE);

				runOnUiThread(Create_Save.this::showSaveFailedPopup);
			}

			private void showUploadSuccessDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.popup_create_save_success));
				builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
					dialog.dismiss();
					finish();
				}).create();
				builder.show();
			}

		});
	}

	/**
	 * Fetches the account info before any upload. A false result or a network failure shows a
	 * failure dialog. Otherwise remainCount is set, and a free account with an allowance of zero
	 * or less sees the quota dialog instead of the upload confirmation.
	 */
	private void checkUserInfoAndUpload() {
		ApiConfig.ApiClient.ApiService apiService = apiClient.create(ApiConfig.ApiClient.ApiService.class);

		//userInfo

		Call<ListResponse> call = apiService.getUserInfo("Bearer " + MainMenu.accessToken);
		call.enqueue(new Callback<ListResponse>() {
			@Override
			public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
				ListResponse body = response.body();

				Timber.tag("API").d("requestUserInfo -> onResponse");

				// The body is read without a null check.
				if (!body.result) {
					Timber.tag("API").d("requestUserInfo -> onResponse -> result == false");
					showSaveFailedDialogOnUiThread();
					return;
				}

				com.google.gson.JsonObject jsonObject = body.getResponseObject();
				AccountInfo accountInfo = new AccountInfo(jsonObject);

				// Set for every account type before the branch, so a later successful upload
				// decrements the fetched value.
				remainCount = String.valueOf(accountInfo.allowCount);

				// Example: a free account with allowCount 0 gets the quota dialog; a free account
				// with allowCount 2, or any paid account, gets the confirm dialog.
				if (accountInfo.isFree() && accountInfo.allowCount <= 0) {
					Timber.tag("API").d("requestUserInfo -> onResponse -> 무료 이용자 이며 잔여량 없음");
					runOnUiThread(this::showPostingCountDialog);
				} else {
					Timber.tag("API").d("requestUserInfo -> onResponse -> 유료 이용자 혹은 업로드 잔여량 남음");
					runOnUiThread(this::showUploadConfirmDialog);
				}

			}

			@Override
			public void onFailure(Call<ListResponse> call, Throwable t) {
				Timber.tag("API").d("requestUserInfo -> onFailure");
				Timber.tag("API").e(t);
				showSaveFailedDialogOnUiThread();
			}

			private void showSaveFailedDialogOnUiThread() {
				runOnUiThread(this::showSaveFailedDialog);
			}

			private void showSaveFailedDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.popup_create_save_failed));
				builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
					dialog.dismiss();
				}).create();
				builder.show();
			}

			private void showUploadConfirmDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
				builder.setCancelable(false);
				builder.setMessage(R.string.create_save_upload);
				builder.setPositiveButton(R.string.select_ok, (dialog, which) -> {
					// Checks run in order and stop at the first failure: the description must not
					// be empty, and a category and a visibility must be chosen. The age spinner is
					// not checked. The dialog is dismissed in every case, so the user taps upload
					// again after fixing an input.
					if (descriptionEdt.length() == 0) {
						Toast.makeText(Create_Save.this, R.string.create_save_description, Toast.LENGTH_LONG).show();
					} else if (category_select == 0) {
						Toast.makeText(Create_Save.this, R.string.create_save_category, Toast.LENGTH_LONG).show();
					} else if (openrange_select == 0) {
						Toast.makeText(Create_Save.this, R.string.create_save_openrange, Toast.LENGTH_LONG).show();
					} else {
						mCustomProgressLayout.setVisibility(View.VISIBLE);
						// The overlay appears at once; the upload starts 1000 ms later on the
						// main-thread handler.
						mHandler.postDelayed(this::uploadAfterDelay, 1000);
						//단위 : ms
					}

					dialog.dismiss();
				}).setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
					dialog.dismiss();
				}).create();
				builder.show();
			}

			private void uploadAfterDelay() {
				uploadImage(imgPath);
			}

			// The message always shows a count of 0, and Create's counter is also set to "0"; both
			// buttons only close the dialog.
			private void showPostingCountDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.popup_create_posting_count_cn) + "0 " + getString(R.string.popup_create_posting_count));
				builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
					dialog.dismiss();
				}).setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
					dialog.dismiss();
				}).create();
				builder.show();
				Create.saveCountText.setText("0");
			}
		});
	}

	private void onBackClicked(View v) {
		finish();
	}

	/**
	 * Closes the keyboard first so it does not cover the dialog or the progress overlay.
	 */
	private void onUploadClicked(View v) {

		imm.hideSoftInputFromWindow(sendBtn.getWindowToken(), 0);

		// Only the exact string "free" takes the account check; any other plan skips it and asks
		// for confirmation directly, so remainCount keeps its value from before.
		if (MainMenu.subscriptionPlan.equals("free")) {
			checkUserInfoAndUpload();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
			builder.setCancelable(false);
			builder.setMessage(R.string.create_save_upload);
			builder.setPositiveButton(R.string.select_ok, (dialog, which) -> {
				if (descriptionEdt.length() == 0) {
					Toast.makeText(Create_Save.this, R.string.create_save_description, Toast.LENGTH_LONG).show();
				} else if (category_select == 0) {
					Toast.makeText(Create_Save.this, R.string.create_save_category, Toast.LENGTH_LONG).show();
				} else if (openrange_select == 0) {
					Toast.makeText(Create_Save.this, R.string.create_save_openrange, Toast.LENGTH_LONG).show();
				} else {
					mCustomProgressLayout.setVisibility(View.VISIBLE);

					// Same validation and one-second delay as the free path's confirm dialog, with
					// the upload started through uploadSavedImage.
					mHandler.postDelayed(Create_Save.this::uploadSavedImage, 1000);
					//단위 : ms
				}

				dialog.dismiss();
			}).setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> {
				dialog.dismiss();
			}).create();
			builder.show();
		}
	}

	private void uploadSavedImage() {
		uploadImage(imgPath);
	}

	/**
	 * Returns false so the spinner still handles the touch and opens its dropdown.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private boolean onCategoryTouch(View v, MotionEvent e) {
		try {
			// Hides the keyboard from the focused view; if nothing has focus, getCurrentFocus
			// returns null and the resulting exception is ignored.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception error) {
		}

		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	private boolean onRangeTouch(View v, MotionEvent e) {
		try {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception error) {
		}

		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	private boolean onAgeTouch(View v, MotionEvent e) {
		try {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception error) {
		}

		return false;
	}

	/**
	 * Used by the upload failure paths; the account check failure paths use their own dialog with
	 * the same message.
	 */
	private void showSaveFailedPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Create_Save.this, R.style.myDialog);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.popup_create_save_failed));
		builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
			dialog.dismiss();
		}).create();
		builder.show();
	}

}
