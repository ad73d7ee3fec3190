/*
 * Shows print counts for a date range taken from the launching intent, in two tabs: one lists a
 * count per device serial, and the other lists a count per design thumbnail plus a separate figure
 * for entries typed "create". Tapping a tab restyles both tab buttons, shows that tab's result
 * layout, sets the shared mode field and starts a load. Each load sends a GET request and parses
 * the JSON reply on a background thread. It then posts three steps to the UI thread in order:
 * rendering, any error toast, and hiding the progress overlay. onCreate clicks the device tab
 * itself, so the device list loads first.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.CountDeviceListItem;
import printer.CountImageListItem;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

/**
 * Views are looked up once in onCreate, and the click handlers and the background load read these
 * fields afterwards, so they must be set before brisarenTab is clicked.
 */
public class Setting_Counter_Detail extends Activity {

    RelativeLayout backgroundLayout;
    Button backButton;
    TextView dateText;
    Button brisarenTab, designTab;
    /**
     * Only one of these two result layouts is visible at a time, matching the selected tab.
     */
    RelativeLayout brisarenLayout, designLayout;
    TextView unsavedCountText;

    /**
     * Raw date strings from the intent extras go unchanged into the request query; dateText shows
     * a dotted copy built separately.
     */
    String startDate;
    String endDate;

    RelativeLayout progressLayout;

    /**
     * Static, so it holds the height from whichever instance of this screen last had a focus
     * change.
     */
    public static int windowHeight;
    /**
     * Each load copies this when it starts, and uses that copy to pick the endpoint and the
     * parser.
     */
    String mode = "0"; // 0 : 프린커, 1 : 디자인

    /**
     * Parallel arrays: deviceSerials[i] goes with deviceCounts[i], and thumbnails[j] with
     * thumbCounts[j]. Each load of a tab replaces both arrays of its pair, and they stay null
     * until that tab's first successful reply.
     */
    String[] deviceSerials = null;
    String[] deviceCounts = null;
    String[] thumbnails = null;
    String[] thumbCounts = null;

    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, gained or lost, and pins the background layout to the
        // current display height in pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        windowHeight = size.y;

        // Full width with the measured height; the params type assumes backgroundLayout sits in a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight);

        backgroundLayout.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_counter_detail);

        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        backgroundLayout=findViewById(R.id.counter_background);
        progressLayout=findViewById(R.id.progressbar_layout);

        backButton=findViewById(R.id.counter_back);
        backButton.setOnClickListener( view -> { goBack(view); });

        Intent intent=getIntent();
        // getExtras() is null when the intent carries no extras, so launching this screen without
        // start_date and end_date throws here.
        startDate=intent.getExtras().getString("start_date");
        endDate=intent.getExtras().getString("end_date");

        dateText=findViewById(R.id.setting_counter_device_mid_group_date);

        // Dots go in at offsets 4, 7 and 10 of the growing buffer, so "12345678" becomes
        // "1234.56.78." with a trailing dot, because 10 is by then the end. Any string shorter
        // than 8 characters makes one of the inserts throw.
        StringBuffer start=new StringBuffer(intent.getExtras().getString("start_date"));
        start.insert(4,".");
        start.insert(7,".");
        start.insert(10,".");

        StringBuffer end=new StringBuffer(intent.getExtras().getString("end_date"));
        end.insert(4,".");
        end.insert(7,".");
        end.insert(10,".");

        dateText.setText(start + " ~ " + end);

        brisarenLayout=findViewById(R.id.setting_counter_device_mid_group_count_brisaren);
        designLayout=findViewById(R.id.setting_counter_device_mid_group_count_design);

        brisarenTab=findViewById(R.id.account_account_menu_counter_brisaren);
        brisarenTab.setOnClickListener( view -> { showPrinterCounts(view); });

        designTab=findViewById(R.id.account_account_menu_counter_designs);
        designTab.setOnClickListener( view -> { showDesignCounts(view); });

        unsavedCountText=findViewById(R.id.unsaved_counter);

        Log.e("TEST", "디바이스 별 카운트 : " + MainMenu.B2 + "/" + intent.getExtras().getString("start_date") + "/" + intent.getExtras().getString("end_date"));

        // Starts the first load through the same path as a user tap, so the device tab starts out
        // selected with mode "0".
        brisarenTab.performClick();
    }

    private void goBack(View v) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void showPrinterCounts(View v) {
        // The selected tab gets the pressed background and dark text, and the other tab gets a
        // side-rounded background and grey text.
        brisarenTab.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
        brisarenTab.setTextColor(Color.parseColor("#121212"));

        designTab.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
        designTab.setTextColor(Color.parseColor("#8E8E93"));

        brisarenLayout.setVisibility(View.VISIBLE);
        designLayout.setVisibility(View.GONE);

        // mode must be set before loadCounts, because the Runnable copies it when it is built. The
        // overlay stays up until that load posts hideProgress.
        mode="0";
        progressLayout.setVisibility(View.VISIBLE);
        loadCounts();
    }

    private void showDesignCounts(View v) {
        brisarenTab.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_left_radius);
        brisarenTab.setTextColor(Color.parseColor("#8E8E93"));

        designTab.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
        designTab.setTextColor(Color.parseColor("#121212"));

        brisarenLayout.setVisibility(View.GONE);
        designLayout.setVisibility(View.VISIBLE);

        mode="1";
        progressLayout.setVisibility(View.VISIBLE);

        loadCounts();
    }

    private void loadCounts() {
        // AsyncTask.execute queues the Runnable on AsyncTask's serial executor, so quick tab taps
        // run their loads one after another. The first load to finish hides the shared overlay
        // even while later loads are still queued.
        AsyncTask.execute(new Runnable() {

            private final String requestMode=mode;

            private void hideProgress() {
                progressLayout.setVisibility(View.GONE);
            }

            // Runs on the UI thread. Only the exact string "true" renders anything; any other
            // value logs and toasts. An exception while rendering, such as a count that is not an
            // integer, is caught and toasted, and any rows added before it stay on screen.
            private void showResults(String result, JSONArray responseObject) {
                if(result.equals("true")) {
                    try {
                        if(requestMode.equals("0")) {
                            String tmpDeviceSerials="";
                            String tmpDeviceSerialCounts="";

                            // Values are first joined into comma-terminated strings, for example
                            // serials A and B give "A,B,", which split turns back into two
                            // entries.
                            for (int i = 0; i < responseObject.length(); i++) {
                                JSONObject object = responseObject.getJSONObject(i);

                                tmpDeviceSerials+=object.getString("deviceSerial") + ",";
                                tmpDeviceSerialCounts+=object.getString("count") + ",";
                            }

                            // split drops the trailing comma's empty entry, and an empty array
                            // leaves both lists empty.
                            deviceSerials=tmpDeviceSerials.isEmpty() ? new String[0] : tmpDeviceSerials.split(",");
                            deviceCounts=tmpDeviceSerialCounts.isEmpty() ? new String[0] : tmpDeviceSerialCounts.split(",");

                            LinearLayout layout=findViewById(R.id.count_device_list_online);
                            // Clears rows from any earlier load so that a reload replaces the list
                            // instead of adding to it.
                            layout.removeAllViews();

                            for(int i=0; i<deviceSerials.length; i++) {
                                CountDeviceListItem li=new CountDeviceListItem(getApplicationContext());
                                layout.addView(li);

                                // Re-id the new row's cells so the next lookup finds the next row's views
                                TextView deviceSerialCell=findViewById(R.id.count_device_list_device_serial_online);
                                deviceSerialCell.setId(i + 1);
                                deviceSerialCell.setText(deviceSerials[i]);

                                TextView countCell=findViewById(R.id.count_device_list_device_serial_count_online);
                                countCell.setId(i + 1);

                                String countUnit="";
                                // Counts below 2 take the singular, so 0 and 1 give " time" and 2
                                // gives " times". NumberFormat groups digits by the default
                                // locale, so 1234 shows as "1,234 times" in an English locale.
                                int count=Integer.parseInt(deviceCounts[i]);

                                if (count<2) {
                                    countUnit = " time";
                                } else {
                                    countUnit = " times";
                                }

                                String countText=NumberFormat.getInstance().format(count);
                                countCell.setText(countText + countUnit);
                            }
                        } else {
                            String tmpThumbnails="";
                            String tmpThumbnailCounts="";

                            for (int i = 0; i < responseObject.length(); i++) {
                                JSONObject object = responseObject.getJSONObject(i);

                                // getString throws if printType is missing, which ends the loop
                                // early and jumps to the catch.
                                String printType=object.getString("printType");

                                // A "create" entry sets the unsaved-count text and adds no row; if
                                // several appear, the last one's text is what stays.
                                if(printType.equals("create")) {
                                    int count=Integer.parseInt(object.getString("count"));

                                    String countText=NumberFormat.getInstance().format(count);

                                    if (count<2) {
                                        unsavedCountText.setText(countText + " time");
                                    } else {
                                        unsavedCountText.setText(countText + " times");
                                    }
                                } else {
                                    tmpThumbnails+=object.getString("thumbnail") + ",";
                                    tmpThumbnailCounts+=object.getString("count") + ",";
                                }
                            }

                            // If every entry was "create", or there are none, both lists are
                            // empty.
                            thumbnails=tmpThumbnails.isEmpty() ? new String[0] : tmpThumbnails.split(",");
                            thumbCounts=tmpThumbnailCounts.isEmpty() ? new String[0] : tmpThumbnailCounts.split(",");

                            LinearLayout layout=findViewById(R.id.count_images_list_online);
                            layout.removeAllViews();

                            for(int j=0; j<thumbnails.length; j++) {
                                CountImageListItem li=new CountImageListItem(getApplicationContext());
                                layout.addView(li);

                                // Uses the same re-id lookup as the device list, first for the
                                // image cell and then for the count cell.
                                ImageView imageView=findViewById(R.id.count_images_list_img_online);
                                imageView.setId(j + 1);

                                // Glide.with on the activity ties the request to its lifecycle.
                                // thumbnail(0.02f) first shows a copy at 2% of full size, and
                                // DiskCacheStrategy.ALL caches both the source and the resized
                                // image on disk.
                                Glide.with(Setting_Counter_Detail.this)
                                        .load(thumbnails[j])
                                        .thumbnail(0.02f)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                        .into(imageView);

                                TextView countCell=findViewById(R.id.count_images_list_count_online);
                                countCell.setId(j + 1);

                                String countUnit="";
                                int count=Integer.parseInt(thumbCounts[j]);

                                if (count<2) {
                                    countUnit = " time";
                                } else {
                                    countUnit = " times";
                                }

                                String countText=NumberFormat.getInstance().format(count);
                                countCell.setText(countText + countUnit);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("TEST", "Setting_Counter_Detail -> 검색 에러(1) : " + mode + e);
                        Toast.makeText(Setting_Counter_Detail.this, "Please check your wifi & brisaren device", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("TEST", "Setting_Counter_Detail -> 검색 에러(2)");
                    Toast.makeText(Setting_Counter_Detail.this, "Please check your wifi & brisaren device", Toast.LENGTH_SHORT).show();
                }
            }

            // Used only when run fails to fetch or parse; a reply whose result is not "true" goes
            // through showResults instead.
            private void showError() {
                Toast.makeText(Setting_Counter_Detail.this, "Please check your wifi & brisaren device", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void run() {
                try {
                    String url=StartApp.apiBaseUrl + "/app/prints/count/";
                    // The copied mode picks the path segment: "0" gives brisaren, and any other
                    // value gives design.
                    if(requestMode.equals("0")) {
                        url+="brisaren?start=" + startDate + "&end=" + endDate;
                    } else {
                        url+="design?start=" + startDate + "&end=" + endDate;
                    }

                    URL countServer=new URL(url);

                    HttpURLConnection countServerCon=(HttpURLConnection) countServer.openConnection();
                    countServerCon.setDefaultUseCaches(false);
                    countServerCon.setDoInput(true);
                    countServerCon.setRequestMethod("GET");
                    countServerCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                    // The bearer token is read from MainMenu.accessToken when the request is
                    // built.
                    countServerCon.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                    StringBuilder builder=new StringBuilder();
                    // The nested finally blocks close the reader and then disconnect, even when
                    // reading fails.
                    try {
                        InputStreamReader isr_count_detail=new InputStreamReader(countServerCon.getInputStream(), StandardCharsets.UTF_8);
                        BufferedReader reader=new BufferedReader(isr_count_detail);
                        try {
                            String line;

                            while((line=reader.readLine()) != null) {
                                // Lines are rejoined with newlines, which the JSON parser treats
                                // as whitespace.
                                builder.append(line).append("\n");
                            }
                        } finally {
                            reader.close();
                        }
                    } finally {
                        countServerCon.disconnect();
                    }

                    String img_count_detail=builder.toString();
                    Log.e("TEST", "Settings -> Setting_Counter_Detail -> img_count_detail : " + img_count_detail);

                    // The reply must be an object with a result and an array named responseObject.
                    // If either key is missing, this throws JSONException before anything is
                    // posted to the UI.
                    JSONObject tokenObject=new JSONObject(img_count_detail);
                    String result=tokenObject.getString("result");
                    JSONArray responseObject=tokenObject.getJSONArray("responseObject");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResults(result, responseObject);
                        }
                    });
                } catch (Exception e) {
                    Log.e("TEST", "Setting_Counter_Detail -> 검색 에러(3) : " + mode + e);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    });
                }

                // Posted after the success or error Runnable, so the main thread runs it last and
                // the overlay hides on both paths.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });
    }
}
