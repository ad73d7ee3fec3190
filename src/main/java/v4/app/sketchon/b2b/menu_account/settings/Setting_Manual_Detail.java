/*
 * Plays one manual video in a WebView, picked by the "select" string extra that the launching
 * screen puts in its Intent. onCreate sets up the WebView, then walks a chain of exact string
 * comparisons that maps each key to one URL. Keys prefixed "m-" load a web page that carries a
 * language parameter. The other keys load mp4 files under StartApp.secondServerPath.
 * onWindowFocusChanged then stretches the background frame to the display height through the
 * static manualBackground field, which onCreate must set first and onDestroy clears.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Locale;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Setting_Manual_Detail extends Activity {
    /**
     * Static, so the reference outlives this instance. Each onCreate overwrites it with the newest
     * instance's frame, and onWindowFocusChanged reads it back instead of a local view.
     */
    public static FrameLayout manualBackground;

    /**
     * Display height in pixels from the latest focus change of any instance. It stays zero until
     * the first one.
     */
    public static int screenHeight;

    WebView webView;
    @Override
    public void onBackPressed()
    {
        // overridePendingTransition must follow finish() so that these two animations replace the
        // default exit transition for this close.
        finish();

        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual_detail);

        // Called right after the activity is created, so the slide-in replaces the default opening
        // animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST", "Setting_Manual_Detail 진입");

        manualBackground=(FrameLayout)findViewById(R.id.manual_detail_background);

        Intent intent = getIntent();

        // 이동한 페이지에서 받은 값
        Bundle bundle = intent.getExtras();
        // This key alone decides which URL loads. The chain below compares it with equals, so
        // matching is exact and case-sensitive, and a key that matches no branch leaves the
        // WebView blank.
        StringBuffer titleId = new StringBuffer(bundle.getString("select"));

        // Every setting below is applied before any loadUrl call, so the loaded page already runs
        // with JavaScript and these access rules. The settings must stay above the chain.
        webView = (WebView)findViewById(R.id.device_manual);
        //웹뷰 세팅
        WebSettings settings = webView.getSettings();
        //웹뷰에서 자바스크립트 실행가능
        settings.setJavaScriptEnabled(true);
        //새창 띄우기 허용 여부
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 웹뷰 캐시 허용
        settings.setAppCacheEnabled(true);
        // 파일 URL에서 호출되는 이미지를 출력
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);

        // 언어  코드
        String languageCode = "KR".equals(Locale.getDefault().getCountry()) ? "ko" : "en";


        // languageCode is "ko" only when the default locale's country is KR. For example, ko_KR
        // gives "ko", while en_US, or Korean with any other country, gives "en". Only the "m-"
        // branches use it. The unprefixed keys here map in order to files 01 through 11 in the
        // android folder.
        if (titleId.toString().equals("preparation"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/01.mp4");
        }
        else if (titleId.toString().equals("connectingandroid"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/02.mp4");
        }
        else if (titleId.toString().equals("prinkeroperation"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/03.mp4");
        }
        else if (titleId.toString().equals("blackinkcartridge"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/04.mp4");
        }
        else if (titleId.toString().equals("keepingcartridges"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/05.mp4");
        }
        else if (titleId.toString().equals("colorcartridgeinstalllation"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/06.mp4");
        }
        else if (titleId.toString().equals("colorinkcartridges"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/07.mp4");
        }
        else if (titleId.toString().equals("blackvscolor"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/08.mp4");
        }
        else if (titleId.toString().equals("maintenance"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/09.mp4");
        }
        else if (titleId.toString().equals("washoffthetatoo"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/10.mp4");
        }
        else if (titleId.toString().equals("commonmistakes"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-s/android/11.mp4");
        }
        // M 모델
        else if (titleId.toString().equals("m-preparation"))
        {
            // The "m-" keys load a page rather than a file: no= picks entries 1 to 8 and ln=
            // carries languageCode. For example, m-blackinkcartridge on a ko_KR device loads
            // no=4&ln=ko.
            webView.loadUrl("https://www.vendor.example/manual/video/model-m?no=1&ln="+languageCode);
        }
        else if (titleId.toString().equals("m-connectingandroid"))
        {
            webView.loadUrl("https://www.vendor.example/manual/video/model-m?no=2&ln="+languageCode);
        }
        else if (titleId.toString().equals("m-prinkeroperation"))
        {
            webView.loadUrl("https://www.vendor.example/manual/video/model-m?no=3&ln="+languageCode);
        }
        else if (titleId.toString().equals("m-blackinkcartridge"))
        {
            webView.loadUrl("https://www.vendor.example/manual/video/model-m?no=4&ln="+languageCode);
        }
        else if (titleId.toString().equals("m-keepingcartridges"))
        {
            webView.loadUrl("https://www.vendor.example/manual/video/model-m?no=5&ln="+languageCode);
        }
        else if (titleId.toString().equals("m-colorcartridgeinstalllation"))
        {
            webView.loadUrl("https://www.vendor.example/manual/video/model-m?no=6&ln="+languageCode);
        }
        else if (titleId.toString().equals("m-colorinkcartridges"))
        {
            webView.loadUrl("https://www.vendor.example/manual/video/model-m?no=7&ln="+languageCode);
        }
        else if (titleId.toString().equals("m-blackvscolor"))
        {
            webView.loadUrl("https://www.vendor.example/manual/video/model-m?no=8&ln="+languageCode);
        }

        // Pro 모델
        else if (titleId.toString().equals("what_is_in_the_box"))
        {
            // These file names are already URL-encoded: + stands for a space, and %3F and %26
            // stand for ? and &. A new entry must be written encoded the same way, or loadUrl
            // requests a different path.
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/01.+What+is+in+the+box%3F.mp4");
        }
        else if (titleId.toString().equals("setting_brisaren"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/02.+Setting+up+Brisaren.mp4");
        }
        else if (titleId.toString().equals("pairing_connecting"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/03.+Pairing+%26+Connecting.mp4");
        }
        else if (titleId.toString().equals("brisaren_app"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/04.+Brisaren+App.mp4");
        }
        else if (titleId.toString().equals("offline_mode"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/05.+Offline+mode.mp4");
        }
        else if (titleId.toString().equals("how_to_apply_tattoos"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/06.+How+to+apply+tattoos%3F.mp4");
        }
        else if (titleId.toString().equals("sending_tattoo"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/07.+Sending+tattoo.mp4");
        }
        else if (titleId.toString().equals("how_not_to_apply_tattoos"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/08.+How+not+to+apply+tattoos.mp4");
        }
        else if (titleId.toString().equals("error_msg"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/09.+Error+messages.mp4");
        }
        else if (titleId.toString().equals("turning_off"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/10.+Turning+off+%26+Storing+cartridges.mp4");
        }
        else if (titleId.toString().equals("trouble_shooting"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/11.+Trouble+shooting_clogged+nozzles.mp4");
        }
        else if (titleId.toString().equals("water_proof"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/brisaren-pro/12.+Making+tattoos+waterproof.mp4");
        }

        // 웹 메뉴얼
        else if (titleId.toString().equals("subscribe_coupon"))
        {
            // In this group the file names do not always follow the key: creation_of_offline_list
            // loads offline_mode.mp4 and upload_design loads upload.mp4. Check the path rather
            // than deriving it from the key.
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/web/subscribe%26coupon.mp4");
        }
        else if (titleId.toString().equals("upload_design"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/web/upload.mp4");
        }
        else if (titleId.toString().equals("creation_of_list"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/web/creation_of_list.mp4");
        }
        else if (titleId.toString().equals("creation_of_offline_list"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/web/offline_mode.mp4");
        }
        else if (titleId.toString().equals("counter"))
        {
            webView.loadUrl(StartApp.secondServerPath+"/MANUAL/web/counter.mp4");
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs both when focus is gained and when it is lost, so the height is measured and
        // applied again each time.
        super.onWindowFocusChanged(hasFocus);

        //가로세로 값 가져오기
        Display display=getWindowManager().getDefaultDisplay();

        //가로세로 크기를 담을 객체 생성
        Point point= new Point();

        //point 객체에 값을 넣어준다
        display.getSize(point);

        //x 와 y 좌표값이 각각 들어간다
        //point.x, point.y 이렇게 사용하면된다.
        screenHeight=point.y;

        // 배경 높이를 화면 높이에 맞춤
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        // Relies on onCreate having set the static field. The new params replace those from the
        // layout file: width matches the parent and height is fixed to screenHeight in pixels. For
        // example, a display reporting 1080x2340 gives a frame 2340 px tall.
        manualBackground.setLayoutParams(params);


    }

    @Override
    protected void onDestroy() {
        // Release the static reference only if it still points at this instance's background.
        if (manualBackground != null && manualBackground.getContext() == this) {
            // Destroying an older detail screen after a newer one has opened must not null the
            // newer frame, because that screen's onWindowFocusChanged still reads the field.
            manualBackground = null;
        }
        super.onDestroy();
    }
}
