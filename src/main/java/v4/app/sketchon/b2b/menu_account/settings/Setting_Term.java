/*
 * Settings screen that shows the terms page in a WebView. The URL is StartApp.firstServerPath
 * followed by the relative path from page(), and the screen uses the same slide transitions and
 * full-height background as the other settings screens.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

//terms
public class Setting_Term extends Activity {
    // For View
    RelativeLayout background;
    WebView webView;
    // For Inside Class
    public static int screenHeight;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        // Fixes the background at the display height on every focus change, after onCreate has
        // assigned it.
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenHeight);
        background.setLayoutParams(lparams);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_term);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        Log.e("TEST", "Setting_Term 진입");
        background = (RelativeLayout) findViewById(R.id.term_background);
        webView = (WebView) findViewById(R.id.term);
        // The page loads as soon as the screen is created.
        webView.loadUrl(StartApp.firstServerPath + page());
    }

    /**
     * Relative path for the terms page. onCreate appends it to StartApp.firstServerPath.
     */
    String page() {
        return "/public/pop/terms";
    }
}
