/*
 * Shows one notice whose title, date and two message texts arrive as intent extras from
 * Setting_Notice. Each message text is split on the marker "system-linespacing", and the pieces
 * are paired by index into one item row per piece. The window-height sizing and back handling
 * match the notice list screen.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import views.NoticeDetailItemView;

import v4.app.sketchon.b2b.R;

public class Setting_Notice_Detail extends Activity{
    Button backButton;
    RelativeLayout background;
    public static int screenHeight = 0;
    TextView date, title;
    /**
     * messages1[i] and messages2[i] fill the two text views of the same row.
     */
    String[] messages1, messages2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_notice_detail);

        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST", "공지사항 상세 호출!");

        background = (RelativeLayout) findViewById(R.id.notice_detail_background);
        backButton = (Button) findViewById(R.id.notice_detail_back);
        backButton.setOnClickListener(view -> onBackButtonClick(view));

        /**데이터 처리**/
        Intent intent = getIntent();
        title = (TextView) findViewById(R.id.setting_notice_detail_title);
        title.setText(intent.getExtras().getString("notice_title"));

        date = (TextView) findViewById(R.id.setting_notice_detail_date);
        // The date is formatted the same way as in the list, so "12345678" shows as "1234.56.78.".
        // The text needs at least 8 characters, or insert throws StringIndexOutOfBoundsException.
        StringBuffer dateBuffer = new StringBuffer(intent.getExtras().getString("notice_date"));
        dateBuffer.insert(4, ".");
        dateBuffer.insert(7, ".");
        dateBuffer.insert(10, ".");
        date.setText(dateBuffer);

        // split takes a regex, but this marker has no special characters, so it matches literally.
        // For example, "Asystem-linespacingB" becomes {"A", "B"}, and trailing empty pieces are
        // dropped.
        messages1 = intent.getExtras().getString("notice_message1").split("system-linespacing");
        messages2 = intent.getExtras().getString("notice_message2").split("system-linespacing");

        populateMessages();
        //데이터 처리 END
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocused) {
        super.onWindowFocusChanged(windowFocused);

        Point size;

        Display display = getWindowManager().getDefaultDisplay();

        size = new Point();
        display.getSize(size);
        Setting_Notice_Detail.screenHeight = size.y;

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Setting_Notice_Detail.screenHeight);
        background.setLayoutParams(params2);
    }

    @Override
    public void onBackPressed() {
        onBackButtonClick(backButton);
    }

    //-------------------------------------------------------------------------------

    //백 버튼 이벤트 처리
    private void onBackButtonClick(View view) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void populateMessages(){
        //리스트 보여주는 부분
        LinearLayout ll = (LinearLayout) findViewById(R.id.notice_detail_list);
        ll.removeAllViews();
        // The row count comes from messages1 alone, so messages2 must split into at least as many
        // pieces or indexing it throws.
        for (int i = 0; i < messages1.length; i++) {

            NoticeDetailItemView noticeDetailItemView = new NoticeDetailItemView(getApplicationContext());
            ll.addView(noticeDetailItemView);

            // As in the notice list, renaming each found view to i + 1 makes the next lookup find
            // only the newly added row's views.
            TextView message1 = (TextView) findViewById(R.id.notice_detail_message1);
            message1.setId(i+1);
            message1.setText(messages1[i]);

            TextView message2 = (TextView) findViewById(R.id.notice_detail_message2);
            message2.setId(i+1);
            message2.setText(messages2[i]);
        }
    }
}
