/*
 * Settings screen with a single entry: tapping the hair layout opens LiveHairColorActivity on top
 * of this screen. The back button and system back both close the screen with the same slide-out
 * animation.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.preview.activities.LiveHairColorActivity;

public class Setting_Lab extends Activity {

    Button backButton;

    RelativeLayout hairLayout;

    @Override
    public void onBackPressed(){
        // Finishes without calling super, then plays the exit slide, the same as goBack.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lab);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Log.e("TEST", "Setting_Lab 진입");

        backButton=findViewById(R.id.setting_lab_back_btn);
        backButton.setOnClickListener( view -> { goBack(view); });

        hairLayout=findViewById(R.id.account_setting_lab_hair);
        hairLayout.setOnClickListener( view -> { openHairColor(view); });
    }

    private void goBack(View v) {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void openHairColor(View v) {
        // This screen is not finished here, so pressing back in the hair colour screen returns
        // here.
        Intent hairColor=new Intent(Setting_Lab.this, LiveHairColorActivity.class);
        startActivity(hairColor);
    }
}
