/*
 * Lists notices fetched from the third server for the device's country. On every onResume, a
 * Notice_List task posts the country code, parses a "SUCCESS+<json array>" reply into four static
 * arrays that share an index, and then rebuilds the list. Tapping a row passes that row's four
 * fields to Setting_Notice_Detail. Any failure is only logged, and the list then stays as it was.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import views.NoticeListItemView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Setting_Notice extends Activity {
    Button backButton;
    RelativeLayout background;
    /**
     * Built when the activity object is created, from the value StartApp.thirdServerPath holds at
     * that moment.
     */
    String serverUrl = StartApp.thirdServerPath + "/APP_ACCOUNT_NOTICE_AOS.php";
    public static int screenHeight = 0;
    /**
     * Parallel arrays, where the same index in all four describes one notice. onPostExecute
     * replaces them as a group, and openNoticeDetail reads them by row index. Being static, they
     * outlive this activity.
     */
    public static  String[] noticeDates, noticeTitles, noticeMessages1, noticeMessages2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_notice);

        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        background = (RelativeLayout) findViewById(R.id.notice_background);
        backButton = (Button) findViewById(R.id.notice_back);
        backButton.setOnClickListener(view -> onBackButtonClick(view));
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocused) {
        super.onWindowFocusChanged(windowFocused);

        Point size;

        Display display = getWindowManager().getDefaultDisplay();

        size = new Point();
        display.getSize(size);
        Setting_Notice.screenHeight = size.y;

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Setting_Notice.screenHeight);
        background.setLayoutParams(params2);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same handler as the on-screen button, so both
        // close with the same animation.
        onBackButtonClick(backButton);
    }

    //-------------------------------------------------------------------------------

    //백 버튼 이벤트 처리
    private void onBackButtonClick(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void openNoticeDetail(int index, View view) {
        // The index is the loop position captured when the row was built. It points into whichever
        // arrays are current when the row is tapped.
        Intent intent = new Intent(Setting_Notice.this, Setting_Notice_Detail.class);
        intent.putExtra("notice_date", noticeDates[index]);
        intent.putExtra("notice_title", noticeTitles[index]);
        intent.putExtra("notice_message1", noticeMessages1[index]);
        intent.putExtra("notice_message2", noticeMessages2[index]);
        startActivity(intent);
    }

    /**
     * 리스트 보여주기 기능
     **/
    private void populateNoticeList() {
        //리스트 보여주는 부분
        Log.e("TEST", "Setting_Notice -> 공지사항 개수 : " + noticeDates.length);
        LinearLayout ll = (LinearLayout) findViewById(R.id.notice_list);
        // Cleared first because onResume fetches again on every return to this screen, and without
        // this the rows would pile up.
        ll.removeAllViews();
        for (int i = 0; i < noticeDates.length; i++) {

            //리스트 항목 (Title , Date)
            NoticeListItemView noticeListItemView = new NoticeListItemView(getApplicationContext());
            ll.addView(noticeListItemView);
            // Each new item view is looked up by its layout id and then given the id i + 1. Once
            // renamed, earlier rows no longer carry the layout ids, so on the next pass the lookup
            // reaches only the newly added item.
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.notice_list_box);
            rl.setId(i + 1);
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            int finalI = i;

            rl.setOnClickListener(view -> openNoticeDetail(finalI, view));

            TextView title = (TextView) findViewById(R.id.notice_list_title);
            title.setId(i + 1);
            title.setText(noticeTitles[i]);

            TextView date = (TextView) findViewById(R.id.notice_list_date);
            date.setId(i + 1);
            StringBuffer dateBuffer = new StringBuffer(noticeDates[i]);
            // Dots go in at 4, 7 and 10, each position counted after the earlier inserts. Tracing
            // "12345678" gives "1234.5678", then "1234.56.78", then "1234.56.78." with a trailing
            // dot. The insert at 10 appends because the length is 10 at that point. A value
            // shorter than 8 characters throws StringIndexOutOfBoundsException.
            dateBuffer.insert(4, ".");
            dateBuffer.insert(7, ".");
            dateBuffer.insert(10, ".");
            date.setText(dateBuffer);
            //리스트 항목 (Title , Date) END
        }
    }

    /**서버에서 공지사항 가져오기**/
    class Notice_List extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String local = params[0];
                // The body is form-encoded, so a device in Korea sends "local=KR".
                String data = URLEncoder.encode("local", "UTF-8") + "=" + URLEncoder.encode(local, "UTF-8");

                URL url = new URL(serverUrl);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(data);
                    wr.flush();
                }

                StringBuilder sb = new StringBuilder();
                String line;

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first line of the reply is read, so the whole reply must arrive on
                    // a single line.
                    line = reader.readLine();
                }

                if (line != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                Log.e("TEST", "Setting_Notice -> Error : " + e);
                // Any network or I/O failure yields "". onPostExecute then sees data[0] as "", so
                // the list is left unchanged.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("TEST", "Setting_Notice -> 공지사항 리스트 서버 수신: " + result);

            // The reply format is "SUCCESS+<json array>". The plus is escaped because split takes
            // a regex, and data[1] holds the rest of the reply after the first plus.
            String[] data = result.split("\\+", 2);
            if (data[0].equals("SUCCESS")) {
                try {
                    //json 처리
                    JSONArray jsonArray = new JSONArray(data[1]);

                    String[] dates = new String[jsonArray.length()], titles = new String[jsonArray.length()],
                            messages1 = new String[jsonArray.length()], messages2 = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // Each field is stored at the same index, giving one array entry per
                        // notice.
                        dates[i] = json.getString("notice_date");
                        titles[i] = json.getString("notice_title");
                        messages1[i] = json.getString("notice_message1");
                        messages2[i] = json.getString("notice_message2");
                    }

                    // The statics are assigned only after every object has parsed. A missing key
                    // in any notice therefore leaves the earlier arrays in place.
                    Setting_Notice.noticeDates = dates;
                    Setting_Notice.noticeTitles = titles;
                    Setting_Notice.noticeMessages1 = messages1;
                    Setting_Notice.noticeMessages2 = messages2;

                    // onPostExecute already runs on the UI thread, so runOnUiThread runs the
                    // rebuild at once rather than queuing it.
                    Setting_Notice.this.runOnUiThread(() -> populateNoticeList());

                } catch (Exception e) {
                    Log.e("TEST", "Setting_Notice -> 공지사항 검색 에러 : " + e);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("TEST", "Setting_Notice -> 공지사항 리스트 호출!");

        //공지사항 리스트 가져오기
        String local = Locale.getDefault().getCountry();
        // Any country other than KR, US or CN, including an empty code, is sent as "US".
        if (!local.equals("KR") && !local.equals("US") && !local.equals("CN")) {
            local = "US";
        }
        Notice_List noticeList = new Notice_List();
        // A new task is created on each resume because an AsyncTask instance can be executed only
        // once.
        noticeList.execute(local);
    }
}
