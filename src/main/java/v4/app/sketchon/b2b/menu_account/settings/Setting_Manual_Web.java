/*
 * Shows a manual menu of five tiles; each tile opens Setting_Manual_Detail with a "select" extra
 * that names its section, and each tile's picture is fetched from the second server. onCreate
 * wires every listener and starts every image load. onWindowFocusChanged then stretches the
 * background to the display height. Leaving by the on-screen back button or the hardware back key
 * finishes the activity with the same slide-out animation.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Setting_Manual_Web extends Activity {
    /**
     * Static, so one value is shared by every instance of this class. It is refreshed from the
     * display each time window focus changes.
     */
    public static int screenHeight = 0;
    RelativeLayout background;
    Button backButton;
    RelativeLayout subscribeCoupon, uploadDesign, creationOfList, creationOfOfflineList, counter;
    ImageView subscribeCouponImg, uploadDesignImg, creationOfListImg, creationOfOfflineListImg, counterImg;

    @Override
    public void onBackPressed() {
        // The exit animation is set right after finish() so the closing transition uses these
        // slides. The back button listener uses the same pair, so both ways out look alike.
        this.finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual_web);
        // Called straight after setContentView so the entrance slide replaces the default
        // transition when this screen opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST", "Setting_Manual_Web 진입");

        /**어플 뒤로가기 버튼**/
        background = (RelativeLayout) findViewById(R.id.manual_background);
        backButton = (Button) findViewById(R.id.app_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Setting_Manual_Web.this.finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            }
        });//어플 뒤로가기 버튼 END

        /**어플 사용 설명서 페이지 넘어가기**/
        subscribeCoupon = (RelativeLayout) findViewById(R.id.subscribe_coupon);
        subscribeCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five tiles start the same detail activity, and only this "select" value
                // differs. Each value, such as "subscribe_coupon", matches the tile's view id and
                // its image file name.
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "subscribe_coupon");
                startActivity(intent);
            }
        });

        uploadDesign = (RelativeLayout) findViewById(R.id.upload_design);
        uploadDesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "upload_design");
                startActivity(intent);
            }
        });

        creationOfList = (RelativeLayout) findViewById(R.id.creation_of_list);
        creationOfList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "creation_of_list");
                startActivity(intent);
            }
        });

        creationOfOfflineList = (RelativeLayout) findViewById(R.id.creation_of_offline_list);
        creationOfOfflineList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "creation_of_offline_list");
                startActivity(intent);
            }
        });

        counter = (RelativeLayout) findViewById(R.id.counter);
        counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Web.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "counter");
                startActivity(intent);
            }
        });//어플 사용 설명서 페이지 넘어가기 END

        //Glide 라이브러리로 이미지 가져옴
        subscribeCouponImg = (ImageView) findViewById(R.id.subscribe_coupon_img);
        // The URL is StartApp.secondServerPath plus a fixed resource path. DiskCacheStrategy.ALL
        // keeps the download on disk, and skipMemoryCache(true) bypasses the in-memory cache, so a
        // later visit is served from disk rather than memory. Glide.with(this) ties the request to
        // this activity's lifecycle.
        Glide.with(this).load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/subscribe_coupon.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(subscribeCouponImg);

        uploadDesignImg = (ImageView) findViewById(R.id.upload_design_img);
        Glide.with(this).load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/upload_design.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(uploadDesignImg);

        creationOfListImg = (ImageView) findViewById(R.id.creation_of_list_img);
        Glide.with(this).load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/creation_of_list.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(creationOfListImg);

        creationOfOfflineListImg = (ImageView) findViewById(R.id.creation_of_offline_list_img);
        Glide.with(this).load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/creation_of_offline_list.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(creationOfOfflineListImg);

        counterImg = (ImageView) findViewById(R.id.counter_img);
        Glide.with(this).load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/WEB/counter.png").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(counterImg);
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocused) {
        super.onWindowFocusChanged(windowFocused);

        Point size;

        Display display = getWindowManager().getDefaultDisplay();

        size = new Point();
        display.getSize(size);
        Setting_Manual_Web.screenHeight = size.y;
        // This runs on both focus gain and focus loss, so it can repeat many times. It always sets
        // the background to full width and to the display height in pixels as reported by getSize.
        // It needs background to have been found in onCreate first.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Setting_Manual_Web.screenHeight);
        background.setLayoutParams(params);
    }
}
