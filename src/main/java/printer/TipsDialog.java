/*
 * Shows a full-screen, non-cancelable loading dialog with a text line and one randomly chosen
 * printing tip. The tip is an image plus a description. Everything is built in onCreate, which
 * Android runs when the dialog is first shown, so the tip is picked once per dialog instance.
 */
package printer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Random;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

import printer.ble.Constants;

public class TipsDialog extends Dialog {

    /**
     * This stays null until onCreate has run. Callers that set its text must wait until the dialog
     * has been shown.
     */
    public TextView tipText;

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tips_popup);
        tipText = findViewById(R.id.progressbar_layout_txt);
        // 다이얼로그 넓이를 화면에 맞추기
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //특정 부분 말고 다른 곳 터치할 때
        setCanceledOnTouchOutside(false);
        //back버튼으로 닫기막기
        setCancelable(false);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //이미지처리
        ImageView img = findViewById(R.id.progressbar_layout_tips_img);
        TextView text = findViewById(R.id.progressbar_layout_tips_des);
        Random random = new Random();
        // nextInt(7) yields 0 to 6. Values 0 to 5 have their own branches, and 6 falls through to
        // the final else.
        int ran = random.nextInt(7);
        if (ran == 0) {
            // The start-point tip has one image for the P3 and P4 models and another for any other
            // model. MainMenu.deviceModel must be non-null here.
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.P4) || MainMenu.deviceModel.equals(Constants.DeviceModel.P3)) {
                img.setBackgroundResource(R.mipmap.progressbar_tips_start_point);
            } else {
                img.setBackgroundResource(R.mipmap.progressbar_tips_start_point_c1);
            }
            text.setText(R.string.popup_progress_tip_start_point);
        } else if (ran == 1) {
            img.setBackgroundResource(R.mipmap.progressbar_tips_cartridge_bag);
            text.setText(R.string.popup_progress_tip_cartridge_bag);
        } else if (ran == 2) {
            img.setBackgroundResource(R.mipmap.progressbar_tips_subscribe_offline_list);
            text.setText(R.string.popup_progress_tip_subscribe_offline_list);
        } else if (ran == 3) {
            img.setBackgroundResource(R.mipmap.progressbar_tips_subscribe_list);
            text.setText(R.string.popup_progress_tip_subscribe_list);
        } else if (ran == 4) {
            // Tips 4 to 6 load through Glide into the image content asynchronously, while tips 0
            // to 3 set the view's background immediately.
            Glide.with(getContext())
                    .load(R.drawable.progressbar_tips_start_blurred)
                    .into(img);
            text.setText(R.string.popup_progress_tip_blurred);
        } else if (ran == 5) {
            Glide.with(getContext())
                    .load(R.drawable.progressbar_tips_start_partially)
                    .into(img);
            text.setText(R.string.popup_progress_tip_particlly_cut);
        }else {
            Glide.with(getContext())
                    .load(R.drawable.progressbar_tips_start_smudged)
                    .into(img);
            text.setText(R.string.popup_progress_tip_smudged);
        }
    }
}
