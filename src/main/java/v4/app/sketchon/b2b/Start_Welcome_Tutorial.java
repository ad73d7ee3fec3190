/*
 * Runs a three-page tutorial in which each button slides the next page in, and when the slide ends
 * a shared animation listener swaps page visibility and the page indicator according to
 * currentPage. The intent's "type" extra picks the flow. With "spit", texts, images and buttons
 * are rewritten for a printer step, and the second button sends a command through BlePrinter, then
 * waits for a "Success" or "Failed" string delivered through accept. Any other type shows the
 * welcome pages, and its last button saves a shared preference and opens MainMenu. currentPage
 * must be set before each animation starts, because the listener reads it only when the animation
 * ends.
 */
package v4.app.sketchon.b2b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import printer.DeviceErrorDialog;
import printer.StringCallback;

import printer.ble.BlePrinter;
import printer.ble.Constants;

public class Start_Welcome_Tutorial extends Activity implements StringCallback {
    private String welcomeState;
    /**
     * Page being moved to. "2" makes the animation listener show page 2, and any other value makes
     * it show page 3.
     */
    private String currentPage = "1";
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    private ImageView pageControlImage;
    private RelativeLayout backgroundLayout;
    private RelativeLayout page1Layout;
    private RelativeLayout page2Layout;
    private RelativeLayout page3Layout;
    private ImageView page1Image;
    private ImageView page2Image;
    private ImageView page3Image;
    private Button page1Button;
    private Button page2Button;
    private Button page3Button;
    /**
     * Replaced in onCreate by the intent's "type" extra. Only "spit" is tested for, so any other
     * non-null value gets the welcome flow.
     */
    String launchType = "";
    /**
     * Display height in pixels, rewritten on every window focus change.
     */
    public static int screenHeight;
    public static Context currentContext;

    ProgressBar spinProgressBar;

    /**
     * Hides the outgoing page and reveals the incoming one only after the slide-in finishes, so
     * the old page stays on screen during the slide. Which pages swap depends on currentPage
     * alone, not on which animation ended.
     */
    private class PageAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (Start_Welcome_Tutorial.this.currentPage.equals("2")) {
                Start_Welcome_Tutorial.this.pageControlImage.setBackgroundResource(R.mipmap.start_welcome_2page_control);
                // The outgoing page is removed from layout, not just hidden.
                Start_Welcome_Tutorial.this.page1Layout.setVisibility(View.GONE);
                Start_Welcome_Tutorial.this.page2Layout.setVisibility(View.VISIBLE);
                return;
            }
            // Any value other than "2" lands here: "3" set after a printer success, or "1" set by
            // the welcome flow's page 2 button.
            Start_Welcome_Tutorial.this.pageControlImage.setBackgroundResource(R.mipmap.start_welcome_3page_control);
            Start_Welcome_Tutorial.this.page2Layout.setVisibility(View.GONE);
            Start_Welcome_Tutorial.this.page3Layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public void accept(String data) {
        // accept may be called off the main thread, so the handling is posted to the UI thread,
        // where views can be touched.
        this.runOnUiThread(() -> handleResult(data));
    }

    private void handleResult(String data) {
        // The spinner shown by the page 2 button is hidden for any reply. Strings other than
        // "Success" and "Failed" change nothing else.
        spinProgressBar.setVisibility(View.GONE);
        if (data.equals("Success")) {
            // "3" sends the listener to its page 3 branch once the slide ends. Disabling the page
            // 2 button stops further commands from that page.
            Start_Welcome_Tutorial.this.currentPage = "3";
            Start_Welcome_Tutorial.this.page2Button.setEnabled(false);
            Start_Welcome_Tutorial.this.page3Layout.startAnimation(Start_Welcome_Tutorial.this.slideInAnimation);
        } else if (data.equals("Failed")) {
            DeviceErrorDialog deviceErrorDialog = new DeviceErrorDialog(Start_Welcome_Tutorial.this);
            String title = getString(R.string.device_slide_error_popup_title_m);
            String description = getString(R.string.device_slide_error_popup_des_m);
            deviceErrorDialog.show(title, description, "", "D/S");
        }
    }

    /**
     * Scales by screen density and rounds; for example, 16 dp at density 2.625 gives 42.0, so 42
     * px.
     */
    public int dpToPx(int dp) {
        return Math.round(((float) dp) * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_welcome_tutorial);
        // Plays the slide-in transition as this activity opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        currentContext = this;
        // The intent must carry extras with a non-null "type", since launchType.equals below is
        // called on it.
        this.launchType = getIntent().getExtras().getString("type");
        this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        // One listener object serves both animations, so the end of either one triggers the same
        // page swap.
        PageAnimationListener pageAnimationListener = new PageAnimationListener();
        this.slideInAnimation.setAnimationListener(pageAnimationListener);
        this.slideOutAnimation.setAnimationListener(pageAnimationListener);
        this.backgroundLayout = (RelativeLayout) findViewById(R.id.start_welcome_background);
        this.page1Layout = (RelativeLayout) findViewById(R.id.start_welcome_1page);
        this.page2Layout = (RelativeLayout) findViewById(R.id.start_welcome_2page);
        // Pages 2 and 3 start hidden, and the listener reveals each after its slide-in.
        this.page2Layout.setVisibility(View.INVISIBLE);
        this.page3Layout = (RelativeLayout) findViewById(R.id.start_welcome_3page);
        this.page3Layout.setVisibility(View.INVISIBLE);
        this.page1Image = (ImageView) findViewById(R.id.startWelcome1PageMainImageView);
        this.page2Image = (ImageView) findViewById(R.id.startWelcome2PageMainImageView);
        this.page3Image = (ImageView) findViewById(R.id.startWelcome3PageMainImageView);
        this.page1Button = (Button) findViewById(R.id.start_welcome_1page_btn);
        this.page2Button = (Button) findViewById(R.id.start_welcome_2page_btn);
        this.page3Button = (Button) findViewById(R.id.start_welcome_3page_btn);
        TextView page1TitleText = (TextView) findViewById(R.id.start_welcome_1page_txt1);
        TextView page1DesText = (TextView) findViewById(R.id.start_welcome_1page_txt2);
        TextView page2TitleText = (TextView) findViewById(R.id.start_welcome_2page_txt1);
        TextView page2DesText = (TextView) findViewById(R.id.start_welcome_2page_txt2);
        TextView page3TitleText = (TextView) findViewById(R.id.start_welcome_3page_txt1);
        TextView page3DesText = (TextView) findViewById(R.id.start_welcome_3page_txt2);
        spinProgressBar = (ProgressBar) findViewById(R.id.spitProgressBar);
        // The spit flow replaces every button's text, colour and background, and every page's
        // image and texts.
        if (this.launchType.equals("spit")) {
            this.page1Button.setText(getString(R.string.spitStep1ButtonText));
            this.page1Button.setTextColor(Color.parseColor("#ffffff"));
            this.page1Button.setBackground(ContextCompat.getDrawable(this, R.drawable.edge_round_concurrent_signout));
            this.page2Button.setText(getString(R.string.spitStep2ButtonText));
            this.page2Button.setTextColor(Color.parseColor("#ffffff"));
            this.page2Button.setBackground(ContextCompat.getDrawable(this, R.drawable.edge_round_join_parental_select1));
            this.page3Button.setText(getString(R.string.spitStep3ButtonText));
            this.page3Button.setBackground(ContextCompat.getDrawable(this, R.drawable.edge_round_concurrent_signout));
            this.page3Button.setTextColor(Color.parseColor("#ffffff"));
            this.page1Image.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.spit_step1));
            this.page2Image.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.spit_step2));
            this.page3Image.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.spit_step3));
            page1TitleText.setText(getString(R.string.spitStep1TitleText));
            page1DesText.setText(getString(R.string.spitStep1DesText));
            page2TitleText.setText(getString(R.string.spitStep2TitleText));
            page2DesText.setText(getString(R.string.spitStep2DesText));
            page3TitleText.setText(getString(R.string.spitStep3TitleText));
            page3DesText.setText(getString(R.string.spitStep3DesText));
            ((LinearLayout) findViewById(R.id.startWelcome1PageMainImageViewLayout)).setPadding(dpToPx(16), dpToPx(16), dpToPx(16), 0);
        } else {
            // The welcome flow only picks page 1 and page 3 images by device model; page 2 keeps
            // whatever its layout sets.
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                this.page1Image.setBackgroundResource(R.mipmap.start_welcome_1page_main_c1);
                this.page3Image.setBackgroundResource(R.mipmap.start_welcome_3page_main_c1);
            } else {
                this.page1Image.setBackgroundResource(R.mipmap.start_welcome_1page_main);
                this.page3Image.setBackgroundResource(R.mipmap.start_welcome_3page_main);
            }
        }
        this.page1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot restart the slide.
                Start_Welcome_Tutorial.this.page1Button.setEnabled(false);
                // Must be set before startAnimation, because the listener reads it when the
                // animation ends.
                Start_Welcome_Tutorial.this.currentPage = "2";
                Start_Welcome_Tutorial.this.page2Layout.startAnimation(Start_Welcome_Tutorial.this.slideInAnimation);
            }
        });

        this.page2Button.setOnClickListener(new View.OnClickListener() {
            /**
             * Next button clicked.  Either sends the spit command to the printer or moves on to the next page.
             * @param view
             */
            @Override
            public void onClick(View view) {
                if (launchType.equals("spit")) {
                    // onClick already runs on the UI thread, so this runnable runs at once.
                    // bringToFront raises the spinner above the pages while the printer's reply is
                    // awaited through accept.
                    runOnUiThread(() -> {
                        spinProgressBar.bringToFront();
                        spinProgressBar.setVisibility(View.VISIBLE);
                        BlePrinter.getInstance().writeCommand("SPIT_1500");

                    });
                    /**
                     * Move on to the third page
                     */
                } else {
                    // The listener only checks for "2", so "1" still takes its page 3 branch.
                    Start_Welcome_Tutorial.this.currentPage = "1";
                    Start_Welcome_Tutorial.this.page2Button.setEnabled(false);
                    Start_Welcome_Tutorial.this.page3Layout.startAnimation(Start_Welcome_Tutorial.this.slideInAnimation);
                }
            }
        });

        this.page3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the spit flow the activity just finishes back to its caller. Only the welcome
                // flow records completion and opens MainMenu.
                if (!launchType.equals("spit")) {
                    Start_Welcome_Tutorial.this.welcomeState = "1";
                    Start_Welcome_Tutorial.this.saveWelcomeState();
                    Intent intent = new Intent(Start_Welcome_Tutorial.this, MainMenu.class);
                    Start_Welcome_Tutorial.this.startActivity(intent);
                }
                // Cleared in both flows before finishing.
                MainMenu.tutorialActive = false;
                Start_Welcome_Tutorial.this.finish();
            }
        });

        this.pageControlImage = (ImageView) findViewById(R.id.start_welcome_page_control);
        this.pageControlImage.setBackgroundResource(R.mipmap.start_welcome_1page_control);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain or loss, not just once, so screenHeight and the background
        // height follow the current display size.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        // Forces the background to the full display height in pixels, using FrameLayout params for
        // its parent.
        this.backgroundLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size.y));
    }

    private void saveWelcomeState() {
        // apply() writes in the background, so the value is committed to memory before MainMenu
        // starts but may reach disk later.
        SharedPreferences.Editor editor = getSharedPreferences("start_welcome00", MODE_PRIVATE).edit();
        // Called only from the page 3 button after welcomeState is set to "1", so this key holds
        // "1" once the welcome tutorial is completed.
        editor.putString("start_welcome_XML00", this.welcomeState);
        editor.apply();
    }
}
