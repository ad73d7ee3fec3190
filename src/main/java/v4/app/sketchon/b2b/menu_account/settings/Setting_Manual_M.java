/*
 * Shows eight manual entries as tappable tiles, each with a thumbnail that Glide fetches from
 * StartApp.secondServerPath. onCreate binds every tile to its own click handler. Each handler
 * opens Setting_Manual_Detail with a "select" extra that must equal one of the "m-" keys that
 * screen compares against. The back button and the system back key both finish with the same slide
 * animation, and onWindowFocusChanged sizes the background to the display height.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import timber.log.Timber;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Setting_Manual_M extends Activity{

    /**
     * This field is separate from the one of the same name in Setting_Manual_Detail. It is written
     * on every focus change of this screen.
     */
    public static int screenHeight;

    RelativeLayout backgroundLayout;

    Button backButton;

    RelativeLayout preparationLayout;
    RelativeLayout connectingLayout;
    RelativeLayout brisarenOperationLayout;
    RelativeLayout blackInkLayout;
    RelativeLayout keepingLayout;
    RelativeLayout colorCartridgeLayout;
    RelativeLayout colorInkLayout;
    RelativeLayout blackVsColorLayout;

    ImageView preparationImage;
    ImageView connectingImage;
    ImageView brisarenOperationImage;
    ImageView blackInkImage;
    ImageView keepingImage;
    ImageView colorCartridgeImage;
    ImageView colorInkImage;
    ImageView blackVsColorImage;

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, and it must contain every id
        // looked up here.
        setContentView(R.layout.activity_setting_manual_m);

        // Placed right after creation so the slide-in replaces the default opening animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        backgroundLayout=(RelativeLayout)findViewById(R.id.manual_background);

        Timber.tag("Setting_Manual_M").i("Setting_Manual_M 진입");

        backButton = (Button)findViewById(R.id.app_back_btn);
        // Method references bind each view to a private handler. The tile order here has no
        // effect; only the key each handler sends decides what plays.
        backButton.setOnClickListener(this::onBackClick);
        preparationLayout = (RelativeLayout)findViewById(R.id.preparation);
        preparationLayout.setOnClickListener(this::onPreparationClick);
        connectingLayout = (RelativeLayout)findViewById(R.id.connectingtoandroid);
        connectingLayout.setOnClickListener(this::onConnectingClick);
        brisarenOperationLayout = (RelativeLayout)findViewById(R.id.prinkeroperation);
        brisarenOperationLayout.setOnClickListener(this::onBrisarenOperationClick);
        blackInkLayout = (RelativeLayout)findViewById(R.id.blackinkcartridge);
        blackInkLayout.setOnClickListener(this::onBlackInkClick);
        keepingLayout = (RelativeLayout)findViewById(R.id.keepingcartridges);
        keepingLayout.setOnClickListener(this::onKeepingClick);
        colorCartridgeLayout = (RelativeLayout)findViewById(R.id.colorcartridgeinstalllation);
        colorCartridgeLayout.setOnClickListener(this::onColorCartridgeClick);
        colorInkLayout =(RelativeLayout)findViewById(R.id.colorinkcartridges);
        colorInkLayout.setOnClickListener(this::onColorInkClick);
        blackVsColorLayout = (RelativeLayout)findViewById(R.id.blackvscolor);
        blackVsColorLayout.setOnClickListener(this::onBlackVsColorClick);

        preparationImage=(ImageView)findViewById(R.id.preparation_img);
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, and
        // skipMemoryCache(true) keeps them out of Glide's memory cache. Reopening the screen
        // therefore reads from disk rather than memory or the network. Glide.with ties each
        // request to this activity's lifecycle.
        Glide.with(Setting_Manual_M.this).load(StartApp.secondServerPath+"/resource/images/manual/brisaren_m_01.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(preparationImage);

        connectingImage=(ImageView)findViewById(R.id.connectingtoandroid_img);
        Glide.with(Setting_Manual_M.this).load(StartApp.secondServerPath+"/resource/images/manual/brisaren_m_02.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(connectingImage);

        brisarenOperationImage=(ImageView)findViewById(R.id.prinkeroperation_img);
        Glide.with(Setting_Manual_M.this).load(StartApp.secondServerPath+"/resource/images/manual/brisaren_m_03.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(brisarenOperationImage);

        blackInkImage=(ImageView)findViewById(R.id.blackinkcartridge_img);
        Glide.with(Setting_Manual_M.this).load(StartApp.secondServerPath+"/resource/images/manual/brisaren_m_04.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(blackInkImage);

        keepingImage=(ImageView)findViewById(R.id.keepingcartridges_img);
        Glide.with(Setting_Manual_M.this).load(StartApp.secondServerPath+"/resource/images/manual/brisaren_m_05.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(keepingImage);

        colorCartridgeImage=(ImageView)findViewById(R.id.colorcartridgeinstalllation_img);
        Glide.with(Setting_Manual_M.this).load(StartApp.secondServerPath+"/resource/images/manual/brisaren_m_06.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(colorCartridgeImage);

        colorInkImage=(ImageView)findViewById(R.id.colorinkcartridges_img);
        Glide.with(Setting_Manual_M.this).load(StartApp.secondServerPath+"/resource/images/manual/brisaren_m_07.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(colorInkImage);

        blackVsColorImage=(ImageView)findViewById(R.id.blackvscolor_img);
        Glide.with(Setting_Manual_M.this).load(StartApp.secondServerPath+"/resource/images/manual/brisaren_m_08.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(blackVsColorImage);
    }

    /**
     * Does the same finish and animation as onBackPressed, so the on-screen button and the system
     * back key leave identically.
     */
    private void onBackClick(View v)
    {
        finish();

        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void onPreparationClick(View v)
    {
        Intent intent = new Intent(Setting_Manual_M.this, Setting_Manual_Detail.class);
        // This value must match Setting_Manual_Detail's comparison character for character. There
        // it loads entry no=1 with the device's language code.
        intent.putExtra("select", "m-preparation");
        startActivity(intent);
    }

    private void onConnectingClick(View v)
    {
        Intent intent = new Intent(Setting_Manual_M.this, Setting_Manual_Detail.class);
        intent.putExtra("select", "m-connectingandroid");
        startActivity(intent);
    }

    private void onBrisarenOperationClick(View v)
    {
        Intent intent = new Intent(Setting_Manual_M.this, Setting_Manual_Detail.class);
        intent.putExtra("select", "m-prinkeroperation");
        startActivity(intent);
    }

    private void onBlackInkClick(View v)
    {
        Intent intent = new Intent(Setting_Manual_M.this, Setting_Manual_Detail.class);
        intent.putExtra("select", "m-blackinkcartridge");
        startActivity(intent);
    }

    private void onKeepingClick(View v)
    {
        Intent intent = new Intent(Setting_Manual_M.this, Setting_Manual_Detail.class);
        intent.putExtra("select", "m-keepingcartridges");
        startActivity(intent);
    }

    private void onColorCartridgeClick(View v)
    {
        Intent intent = new Intent(Setting_Manual_M.this, Setting_Manual_Detail.class);
        // The key keeps the exact spelling used in Setting_Manual_Detail's chain. Changing it here
        // alone would make the detail screen load nothing.
        intent.putExtra("select", "m-colorcartridgeinstalllation");
        startActivity(intent);
    }

    private void onColorInkClick(View v)
    {
        Intent intent = new Intent(Setting_Manual_M.this, Setting_Manual_Detail.class);
        intent.putExtra("select", "m-colorinkcartridges");
        startActivity(intent);
    }

    private void onBlackVsColorClick(View v)
    {
        Intent intent = new Intent(Setting_Manual_M.this, Setting_Manual_Detail.class);
        // This is the last of the eight keys and maps to entry no=8 on the detail screen.
        intent.putExtra("select", "m-blackvscolor");
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs both when focus is gained and when it is lost, so the background height is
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
        // Replaces the layout params: width matches the parent and height is fixed to screenHeight
        // in pixels. For example, a 1080x2340 display gives a 2340 px tall background.
        backgroundLayout.setLayoutParams(params);
    }

}
