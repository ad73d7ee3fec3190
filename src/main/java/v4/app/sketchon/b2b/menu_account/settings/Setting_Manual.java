/*
 * Manual menu screen listing four manual rows, each opening its own manual activity. The back
 * button and the back key both finish with the same slide-out transition. On each window focus
 * change the background is resized to the full display height in pixels, and that height is also
 * kept in a static field.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import v4.app.sketchon.b2b.R;

public class Setting_Manual extends Activity {
    /**
     * Only backgroundLayout is used after setup, for the resize in onWindowFocusChanged; the other
     * four are click targets.
     */
    RelativeLayout backgroundLayout, manualMLayout, manualSLayout, manualProLayout, manualWebLayout;
    Button backButton;
    /**
     * Overwritten on every focus change with the display height in pixels.
     */
    public static int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST","Setting_Manual 진입");

        backgroundLayout = findViewById(R.id.manual_background);
        backButton = findViewById(R.id.app_back_btn);
        backButton.setOnClickListener((v) -> { closeScreen(v); });
        manualMLayout = findViewById(R.id.manual_brisaren_m);
        manualMLayout.setOnClickListener((v) -> { openManualM(v); });
        manualSLayout = findViewById(R.id.manual_brisaren_s);
        manualSLayout.setOnClickListener((v) -> { openManualS(v); });
        manualProLayout = findViewById(R.id.manual_brisaren_pro);
        manualProLayout.setOnClickListener((v) -> { openManualPro(v); });
        manualWebLayout = findViewById(R.id.manual_brisaren_web);
        manualWebLayout.setOnClickListener((v) -> { openManualWeb(v); });

    }
    @Override
    public void onBackPressed() {
        // Matches closeScreen, so the back key and the back button animate the same way.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs whether focus is gained or lost, so the background follows the current display
        // size.
        Display margindisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        margindisplay.getSize(size);
        screenHeight = size.y;
        // The width matches the parent, and the height is fixed to the display height in pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(layoutParams);
    }

    private void closeScreen(View view) {
        finish();
        // The transition is set right after finish so this screen slides out to the left.
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }
    private void openManualM(View view) {
        startActivity(new Intent(Setting_Manual.this, Setting_Manual_M.class));
    }
    private void openManualS(View view) {
        startActivity(new Intent(Setting_Manual.this, Setting_Manual_S.class));
    }
    private void openManualPro(View view) {
        startActivity(new Intent(Setting_Manual.this, Setting_Manual_Pro.class));
    }
    private void openManualWeb(View view) {
        startActivity(new Intent(Setting_Manual.this, Setting_Manual_Web.class));
    }


}
