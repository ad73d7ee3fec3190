/*
 * Shows a manual menu of twelve sections, each a tappable row with a preview image downloaded from
 * the resource server at StartApp.secondServerPath. Tapping a row starts Setting_Manual_Detail
 * with a "select" string that names the section, and that string is the only data the detail
 * screen receives. onCreate wires every row and starts all image loads. onWindowFocusChanged later
 * measures the display, stretches manualBackground to that height and stores the height in the
 * static screenHeight. The back button and the system back key both leave through the same
 * slide-out animation.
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
 * Plain Activity that does not use savedInstanceState, so every view reference is looked up again
 * on each onCreate.
 */
public class Setting_Manual_Pro extends Activity {

    /**
     * Container whose height is forced to the display height in onWindowFocusChanged; it is
     * assigned in onCreate, which runs before the first focus change, so it is never null there.
     */
    RelativeLayout manualBackground;
    /**
     * Static, so one value is shared by all instances of this class and can be read from other
     * classes; it holds the last measured height in pixels and stays 0 until the window first
     * gains or loses focus.
     */
    public static int screenHeight;

    Button backButton;


    /**
     * Tappable rows, one per manual section; each one opens the detail screen with its own key.
     */
    RelativeLayout  whatIsInTheBox;
    RelativeLayout  settingBrisaren;
    RelativeLayout  pairingConnecting;
    RelativeLayout  brisarenApp;
    RelativeLayout  offlineMode;
    RelativeLayout  howToApplyTattoos;
    RelativeLayout  sendingTattoo;
    RelativeLayout  howNotToApplyTattoos;
    RelativeLayout  errorMsg;
    RelativeLayout  turningOff;
    RelativeLayout  troubleShooting;
    RelativeLayout  waterProof;


    /**
     * Preview images for the rows, found by ids ending in _img; Glide fills them asynchronously
     * after onCreate returns.
     */
    ImageView   whatIsInTheBoxImg;
    ImageView   settingBrisarenImg;
    ImageView   pairingConnectingImg;
    ImageView  brisarenAppImg;
    ImageView   offlineModeImg;
    ImageView    howToApplyTattoosImg;
    ImageView sendingTattooImg;
    ImageView  howNotToApplyTattoosImg;
    ImageView  errorMsgImg;
    ImageView  turningOffImg;
    ImageView  troubleShootingImg;
    ImageView  waterProofImg;


    /**
     * Replaces the default back handling without calling super; the transition call comes right
     * after finish so that Android applies these animations to this screen's closing.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_manual_pro);
        // Called in onCreate so the slide-in applies to this screen's opening transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // Logs entry at error level under the tag TEST, which keeps it visible when lower log
        // levels are filtered out.
        Log.e("TEST", "Setting_Manual_Pro 진입");

        //레이아웃의 정보를 가져옴
        manualBackground = (RelativeLayout) findViewById(R.id.manual_background);

        //버튼 제어 부분 시작
        backButton = (Button)findViewById(R.id.app_back_btn);
        // Same exit path as onBackPressed, so the animation is identical whichever way the user
        // leaves.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
            }
        });


        // Every row follows one pattern: find the view, then attach a listener that builds an
        // explicit Intent to Setting_Manual_Detail. The "select" value must exactly match a key
        // that screen handles; tapping this row sends "what_is_in_the_box". A new section needs a
        // layout id, a listener here and a matching key on the detail side.
        whatIsInTheBox = (RelativeLayout)findViewById(R.id.what_is_in_the_box);
        whatIsInTheBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "what_is_in_the_box");
                // Neither finish nor a transition override is called, so this menu stays on the
                // back stack and reappears when the detail screen closes.
                startActivity(intent);
            }
        });

        settingBrisaren = (RelativeLayout)findViewById(R.id.setting_brisaren);
        settingBrisaren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "setting_brisaren");
                startActivity(intent);
            }
        });

        pairingConnecting = (RelativeLayout)findViewById(R.id.pairing_connecting);
        pairingConnecting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "pairing_connecting");
                startActivity(intent);
            }
        });

        brisarenApp = (RelativeLayout)findViewById(R.id.brisaren_app);
        brisarenApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "brisaren_app");
                startActivity(intent);
            }
        });

        offlineMode = (RelativeLayout)findViewById(R.id.offline_mode);
        offlineMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "offline_mode");
                startActivity(intent);
            }
        });

        howToApplyTattoos = (RelativeLayout)findViewById(R.id.how_to_apply_tattoos);
        howToApplyTattoos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "how_to_apply_tattoos");
                startActivity(intent);
            }
        });

        sendingTattoo = (RelativeLayout)findViewById(R.id.sending_tattoo);
        sendingTattoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "sending_tattoo");
                startActivity(intent);
            }
        });

        howNotToApplyTattoos = (RelativeLayout)findViewById(R.id.how_not_to_apply_tattoos);
        howNotToApplyTattoos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "how_not_to_apply_tattoos");
                startActivity(intent);
            }
        });

        errorMsg = (RelativeLayout)findViewById(R.id.error_msg);
        errorMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "error_msg");
                startActivity(intent);
            }
        });

        turningOff = (RelativeLayout)findViewById(R.id.turning_off);
        turningOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "turning_off");
                startActivity(intent);
            }
        });

        troubleShooting = (RelativeLayout)findViewById(R.id.trouble_shooting);
        troubleShooting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "trouble_shooting");
                startActivity(intent);
            }
        });

        waterProof = (RelativeLayout)findViewById(R.id.water_proof);
        waterProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Setting_Manual_Pro.this, Setting_Manual_Detail.class);
                intent.putExtra("select", "water_proof");
                startActivity(intent);
            }
        });


        //Setting on Layout
        //What is in the box
        whatIsInTheBoxImg = (ImageView) findViewById(R.id.what_is_in_the_box_img);
        // Glide.with(this) ties the request to this activity's lifecycle, so loads still pending
        // stop when it is destroyed. DiskCacheStrategy.ALL keeps the download on disk, and
        // skipMemoryCache(true) keeps the decoded image out of memory, so reopening the screen
        // decodes from disk instead of downloading again. The path is appended to secondServerPath
        // unchanged, with spaces written as + and ? written as %3F, so it must match the server's
        // file name exactly.
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/01.+What+is+in+the+box%3F.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(whatIsInTheBoxImg);

        //Setting Brisaren
        settingBrisarenImg = (ImageView) findViewById(R.id.setting_brisaren_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/02.+Setting+up+Brisaren.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(settingBrisarenImg);

        //pairingConnecting
        pairingConnectingImg = (ImageView) findViewById(R.id.pairing_connecting_img);
        // %26 stands for & in the file name; a raw & here would split the URL.
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/03.+Pairing+%26+Connecting.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(pairingConnectingImg);

        //brisaren app
        brisarenAppImg = (ImageView) findViewById(R.id.brisaren_app_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/04.+Brisaren+App.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(brisarenAppImg);

        //offline mode
        offlineModeImg = (ImageView) findViewById(R.id.offline_mode_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/05.+Offline+mode.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(offlineModeImg);

        //How to apply tattoos
        howToApplyTattoosImg = (ImageView) findViewById(R.id.how_to_apply_tattoos_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/06.+How+to+apply+tattoos%3F.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(howToApplyTattoosImg);

        //sending tattoo
        sendingTattooImg = (ImageView) findViewById(R.id.sending_tattoo_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/07.+Sending+tattoo.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(sendingTattooImg);

        //how not to apply tattoos
        howNotToApplyTattoosImg = (ImageView) findViewById(R.id.how_not_to_apply_tattoos_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/08.+How+not+to+apply+tattoos.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(howNotToApplyTattoosImg);

        //error msg
        errorMsgImg = (ImageView) findViewById(R.id.error_msg_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/09.+Error+messages.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(errorMsgImg);

        //turning off
        turningOffImg = (ImageView) findViewById(R.id.turning_off_img);
        // Like 03, this name carries an escaped & and must keep that form.
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/10.+Turning+off+%26+Storing+cartridges.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(turningOffImg);

        //trouble shooting
        troubleShootingImg = (ImageView) findViewById(R.id.trouble_shooting_img);
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/11.+Trouble+shooting_clogged+nozzles.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(troubleShootingImg);

        //water proof
        waterProofImg = (ImageView) findViewById(R.id.water_proof_img);
        // Last of the twelve loads; all start together in onCreate and may finish in any order,
        // but each one writes only to its own view.
        Glide.with(this)
                .load(StartApp.secondServerPath + "/BRISAREN_APP_RES/ACCOUNT/SETTINGS/MANUAL/PRO/12.+Making+tattoos+waterproof.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(waterProofImg);

    }

    /**
     * Runs on every focus gain and every focus loss because hasFocus is never checked, so the
     * height is measured again and the params replaced each time, for example when the detail
     * screen covers this one. The window is already attached by the first call, which is why the
     * sizing happens here and not in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //측정된 레이아웃에 대해서 화면의 크기를 구해서 설정할 수 있도록 처리
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize reports the app's usable area in pixels; if it reports 1080 by 1794,
        // screenHeight becomes 1794 and manualBackground becomes full width and 1794 pixels tall.
        display.getSize(size);
        screenHeight = size.y;
        // FILL_PARENT is the older name for MATCH_PARENT, so the width follows the parent while
        // the height is fixed; these are FrameLayout.LayoutParams, which only a FrameLayout parent
        // reads.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, screenHeight);
        // Assigning new params requests a new layout pass, so the size changes on the next frame.
        manualBackground.setLayoutParams(params);
    }

}
