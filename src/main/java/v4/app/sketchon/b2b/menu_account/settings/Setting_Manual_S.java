/*
 * Shows a manual menu of eleven sections, each a tappable row with a numbered preview image
 * fetched from the resource server at StartApp.secondServerPath. Each row's listener starts
 * Setting_Manual_Detail and passes a "select" key that names the section. onCreate finds the
 * views, wires the listeners and starts the image loads. onWindowFocusChanged then sizes
 * manualBackground to the display height and records it in this class's own static screenHeight,
 * which is a separate field from the one in the Pro manual. Both back paths close the screen with
 * the same slide-out.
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

/**
 * Activity with no state saved or restored; all wiring is done again on each creation.
 */
public class Setting_Manual_S extends Activity {

    /**
     * Assigned early in onCreate and resized on each focus change, so any layout replacement must
     * keep the manual_background id.
     */
    RelativeLayout manualBackground;
    /**
     * Class-level, so all instances share it; it stays 0 until the first focus change and then
     * holds the height in pixels.
     */
    public static int screenHeight;

    Button backButton;

    /**
     * Eleven rows, one per section; the listeners below map each to a detail key.
     */
    RelativeLayout  preparation;
    RelativeLayout  connectingToAndroid;
    RelativeLayout  brisarenOperation;
    RelativeLayout  blackInkCartridge;
    RelativeLayout  keepingCartridges;
    RelativeLayout  colorCartridgeInstallation;
    RelativeLayout  colorInkCartridges;
    RelativeLayout  blackVsColor;
    RelativeLayout  maintenance;
    RelativeLayout  washOffTheTatoo;
    RelativeLayout  commonMistakes;


    /**
     * Preview images paired with the rows through ids ending in _img, each filled by a Glide
     * request in onCreate.
     */
    ImageView   preparationImg;
    ImageView   connectingToAndroidImg;
    ImageView   brisarenOperationImg;
    ImageView   blackInkCartridgeImg;
    ImageView   keepingCartridgesImg;
    ImageView   colorCartridgeInstallationImg;
    ImageView  colorInkCartridgesImg;
    ImageView  blackVsColorImg;
    ImageView  maintenanceImg;
    ImageView  washOffTheTatooImg;
    ImageView  commonMistakesImg;



    /**
     * Back key handling that does not call super; finish comes first so the following transition
     * applies to this screen closing.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual_s);
        // Sets the entry slide right after the content view, while this screen is opening.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        manualBackground = (RelativeLayout) findViewById(R.id.manual_background);

        // Entry log at error level under tag TEST; it has no effect on behaviour.
        Log.e("TEST", "Setting_Manual_S 진입");

        //버튼 제어 부분 시작
        backButton = (Button)findViewById(R.id.app_back_btn);
        // Mirrors onBackPressed so both exits animate the same way.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            }
        });


        // Pattern for every row: find the view, attach a listener, send an explicit Intent to
        // Setting_Manual_Detail carrying one "select" string. That string, not the view id, is
        // what the detail screen receives; tapping this row sends "preparation".
        preparation = (RelativeLayout)findViewById(R.id.preparation);
        preparation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "preparation");
                startActivity(intent);
            }
        });

        connectingToAndroid = (RelativeLayout)findViewById(R.id.connectingtoandroid);
        connectingToAndroid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view id is connectingtoandroid but the key sent is "connectingandroid"; the
                // detail screen only sees the key, so changing one side alone breaks the lookup.
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "connectingandroid");
                startActivity(intent);
            }
        });

        // The field name and the id differ here; the key "prinkeroperation" follows the id, and
        // that key is what the detail screen receives.
        brisarenOperation = (RelativeLayout)findViewById(R.id.prinkeroperation);
        brisarenOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "prinkeroperation");
                startActivity(intent);
            }
        });

        blackInkCartridge = (RelativeLayout)findViewById(R.id.blackinkcartridge);
        blackInkCartridge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "blackinkcartridge");
                startActivity(intent);
            }
        });

        keepingCartridges = (RelativeLayout)findViewById(R.id.keepingcartridges);
        keepingCartridges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "keepingcartridges");
                startActivity(intent);
            }
        });

        // The id, the key and the image id all use the spelling colorcartridgeinstalllation, so a
        // rename must change all three together with the layout.
        colorCartridgeInstallation = (RelativeLayout)findViewById(R.id.colorcartridgeinstalllation);
        colorCartridgeInstallation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "colorcartridgeinstalllation");
                startActivity(intent);
            }
        });

        colorInkCartridges = (RelativeLayout)findViewById(R.id.colorinkcartridges);
        colorInkCartridges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "colorinkcartridges");
                startActivity(intent);
            }
        });

        blackVsColor = (RelativeLayout)findViewById(R.id.blackvscolor);
        blackVsColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "blackvscolor");
                startActivity(intent);
            }
        });

        maintenance = (RelativeLayout)findViewById(R.id.maintenance);
        maintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "maintenance");
                startActivity(intent);
            }
        });

        washOffTheTatoo = (RelativeLayout)findViewById(R.id.washoffthetatoo);
        washOffTheTatoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "washoffthetatoo");
                startActivity(intent);
            }
        });

        commonMistakes = (RelativeLayout)findViewById(R.id.commonmistakes);
        commonMistakes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_S.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "commonmistakes");
                // Starts the detail screen on top without finishing, so pressing back there
                // returns to this list.
                startActivity(intent);
            }
        });


        //Preparation
        preparationImg = (ImageView) findViewById(R.id.preparation_img);
        // Images are numbered 01 to 11 in the same order as the rows; the seventh row,
        // colorInkCartridges, loads 07.png. ALL keeps the file on disk and skipMemoryCache(true)
        // keeps the decoded image out of memory, so a later visit reads from disk.
        // Glide.with(this) stops pending loads when this activity is destroyed.
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/01.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(preparationImg);

        connectingToAndroidImg = (ImageView) findViewById(R.id.connectingtoandroid_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/02.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(connectingToAndroidImg);

        brisarenOperationImg = (ImageView) findViewById(R.id.prinkeroperation_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/03.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(brisarenOperationImg);

        blackInkCartridgeImg = (ImageView) findViewById(R.id.blackinkcartridge_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/04.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(blackInkCartridgeImg);

        keepingCartridgesImg = (ImageView) findViewById(R.id.keepingcartridges_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/05.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(keepingCartridgesImg);

        colorCartridgeInstallationImg = (ImageView) findViewById(R.id.colorcartridgeinstalllation_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/06.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(colorCartridgeInstallationImg);

        colorInkCartridgesImg = (ImageView) findViewById(R.id.colorinkcartridges_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/07.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(colorInkCartridgesImg);

        blackVsColorImg = (ImageView) findViewById(R.id.blackvscolor_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/08.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(blackVsColorImg);

        maintenanceImg = (ImageView) findViewById(R.id.maintenance_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/09.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(maintenanceImg);

        washOffTheTatooImg = (ImageView) findViewById(R.id.washoffthetatoo_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/10.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(washOffTheTatooImg);

        commonMistakesImg = (ImageView) findViewById(R.id.commonmistakes_img);
        // Final load; the eleven requests run independently and each writes only to its own view.
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/S/android/11.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(commonMistakesImg);

    }

    /**
     * Called on both focus gain and focus loss since hasFocus is ignored, so the params are
     * rebuilt every time another window covers or uncovers this one. Measuring here, once the
     * window is attached, gives a real display size.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //측정된 레이아웃에 대해서 화면의 크기를 구해서 설정할 수 있도록 처리
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // For a usable area of 720 by 1184 pixels, screenHeight becomes 1184 and the background is
        // resized to full width by 1184.
        display.getSize(size);
        screenHeight = size.y;
        // The width uses FILL_PARENT, the older name for MATCH_PARENT, and the height is a fixed
        // pixel count; FrameLayout.LayoutParams are only read by a FrameLayout parent.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, screenHeight);
        // Replacing the params triggers a relayout, so each focus change causes at least one extra
        // layout pass.
        manualBackground.setLayoutParams(params);
    }

}
