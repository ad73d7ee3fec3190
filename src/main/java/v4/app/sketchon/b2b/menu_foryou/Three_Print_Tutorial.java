/*
 * Runs a three-page tutorial in which each page's button slides the next page in, and the last
 * button closes the screen. Pages 2 and 3 start invisible. A button disables itself, records the
 * target page in currentPage and starts the one shared slide-in animation on the next layout. When
 * that animation ends, PageAnimationListener reads currentPage to swap the visible layout and the
 * page indicator, so currentPage must be set before the animation starts.
 */
package v4.app.sketchon.b2b.menu_foryou;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import v4.app.sketchon.b2b.R;

public class Three_Print_Tutorial extends Activity {

    RelativeLayout background;
    Button page1Button;
    Button page2Button;
    Button page3Button;
    RelativeLayout page1Layout;
    RelativeLayout page2Layout;
    RelativeLayout page3Layout;
    ImageView pageControl;
    ImageView page1Image;
    ImageView page2Image;
    ImageView page3Image;

    /**
     * One animation object serves both transitions; its listener tells them apart by currentPage.
     */
    Animation slideInAnimation;

    /**
     * Holds "1", "2" or "3" and is read by the listener when an animation ends.
     */
    String currentPage = "1";

    public static int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.three_print_tutorial);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // Animation
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        PageAnimationListener listener = new PageAnimationListener();
        slideInAnimation.setAnimationListener(listener);

        // Layout & Button
        background = findViewById(R.id.three_print_tutiral_background);
        page1Layout = findViewById(R.id.start_welcome_1page);
        page2Layout = findViewById(R.id.start_welcome_2page); page2Layout.setVisibility(View.INVISIBLE);
        page3Layout = findViewById(R.id.start_welcome_3page); page3Layout.setVisibility(View.INVISIBLE);

        page1Image = findViewById(R.id.start_welcome_1page_img);
        com.bumptech.glide.Glide.with(this).load(R.drawable.progressbar_tips_start_blurred).into(page1Image);
        page2Image = findViewById(R.id.start_welcome_2page_img);
        com.bumptech.glide.Glide.with(this).load(R.drawable.progressbar_tips_start_partially).into(page2Image);
        page3Image = findViewById(R.id.start_welcome_3page_img);
        com.bumptech.glide.Glide.with(this).load(R.drawable.progressbar_tips_start_smudged).into(page3Image);

        page1Button = findViewById(R.id.start_welcome_1page_btn);
        page1Button.setOnClickListener(view -> goToPage2(view));
        page2Button = findViewById(R.id.start_welcome_2page_btn);
        page2Button.setOnClickListener(view -> goToPage3(view));
        page3Button = findViewById(R.id.start_welcome_3page_btn);
        page3Button.setOnClickListener(view -> finishTutorial(view));

        pageControl = findViewById(R.id.start_welcome_page_control);
        pageControl.setBackgroundResource(R.mipmap.start_welcome_1page_control);
    }

    // Page 2
    private void goToPage2(View view) {

        // Disabling the button stops a second tap from starting the same slide again.
        page1Button.setEnabled(false);
        currentPage = "2";
        page2Layout.startAnimation(slideInAnimation);
    }

    // Page 3
    private void goToPage3(View view) {

        // Same steps as goToPage2, one page further on.
        page2Button.setEnabled(false);
        currentPage = "3";
        page3Layout.startAnimation(slideInAnimation);
    }

    private void finishTutorial(View view) {

        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Fixes the background to the display height on each focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        background.setLayoutParams(params);
    }

    private class PageAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation slideInAnimation) {

            // Any value other than "2" is treated as page 3, the only other value set before an
            // animation.
            if(currentPage.equals("2")) {
                pageControl.setBackgroundResource(R.mipmap.start_welcome_2page_control);
                page1Layout.setVisibility(View.GONE);
                page2Layout.setVisibility(View.VISIBLE);
            } else {
                pageControl.setBackgroundResource(R.mipmap.start_welcome_3page_control);
                page2Layout.setVisibility(View.GONE);
                page3Layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation slideInAnimation) {

        }

        @Override
        public void onAnimationStart(Animation slideInAnimation) {

        }
    }

    /**
     * Back leaves the tutorial from any page, using the same transition as the last button.
     */
    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }
}
