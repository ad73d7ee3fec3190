/*
 * Shows one reusable custom dialog whose top image, texts and buttons depend on a string code D_CT
 * and on the static MainMenu.deviceModel. show() builds a fresh Dialog on every call, fills in the
 * title and two messages, and picks an image for device codes (D/…), cartridge codes (CT/…) and a
 * few app codes. The confirm button routes through onConfirmClick, the second "never" button
 * appears only for the offline and version_update codes, and tapping the content area simply
 * dismisses. The handlers cast the stored context to specific activities, so the context type must
 * match the codes used.
 */
package printer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.BrisarenDesignRecyclerView.BrisarenDesignRecyclerActivity;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.login.Login;

import printer.ble.Constants;

public class DeviceErrorDialog {

    /**
     * Used both to build each Dialog and, in the handlers, as the activity that gets cast or that
     * starts new screens.
     */
    private final Context context;
    /**
     * Reassigned on every show(), so after a second call these fields point at the newest dialog's
     * views.
     */
    RelativeLayout contentsView;
    TextView confirmButton;

    public DeviceErrorDialog(Context context) {
        this.context = context;
    }

    /**
     * Takes the clicked view only so it matches the click-listener lambda; it just closes the
     * dialog.
     */
    private static void dismissOnClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * context must be a BrisarenDesignRecyclerActivity or the cast throws; the flag is set before
     * startOffline runs.
     */
    private void onOfflineConfirm(Dialog dialog, View view) {
        BrisarenDesignRecyclerActivity.offlineStart = "1";
        ((BrisarenDesignRecyclerActivity) context).startOffline();
        dialog.dismiss();
    }

    /**
     * Sets the shared MainMenu flag to "1" before notifying the activity, so onUpdateLaterSelected
     * already sees it set; the context must be a MainMenu or the cast throws.
     */
    private void onVersionUpdateLater(Dialog dialog, View view) {
        MainMenu.versionUpdateLater = "1";
        ((MainMenu) context).onUpdateLaterSelected();
        dialog.dismiss();
    }

    /**
     * Both "Notice" and "Join" open the Login screen, and "Offline" ends the whole app process.
     * Any other code only closes the dialog. The matching is case-sensitive, so the lowercase
     * "offline" code used in show() takes none of these branches.
     */
    private void onConfirmClick(String D_CT, Dialog dialog, View view) {
        Intent intent;
        if (D_CT.equals("Notice")) {
            intent = new Intent(context, Login.class);
            context.startActivity(intent);
        } else if (D_CT.equals("Join")) {
            intent = new Intent(context, Login.class);
            context.startActivity(intent);
        } else if (D_CT.equals("Offline")) {
            // Killing the app's own process means the dismiss below never runs for this code.
            Process.killProcess(Process.myPid());
        }

        dialog.dismiss();
    }


    /**
     * D_CT must be non-null, because equals is called on it. For every device and cartridge code,
     * MainMenu.deviceModel must be non-null as well.
     */
    public void show(String title, String msg1, String msg2, String D_CT) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // Together with the outside-touch setting, this blocks back-button and outside-tap
        // closing. The buttons and the content-area tap are then the only ways out.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


        TextView customTitle =
                dialog.findViewById(R.id.custom_dialog_title);
        customTitle.setText(title);


        final ImageView topImg =
                dialog.findViewById(R.id.custom_dialog_top_img_group);
        // The image starts hidden, so any code not matched below shows a dialog with no top image.
        topImg.setVisibility(View.GONE);

        confirmButton = dialog.findViewById(R.id.confirmButton);
        confirmButton.setText(R.string.select_confirm);

        contentsView = dialog.findViewById(R.id.contentsView);
        // Even though the dialog is not cancelable, a tap anywhere on the content area still
        // dismisses it through this listener.
        contentsView.setOnClickListener(view -> dismissOnClick(dialog, view));

        if (D_CT.equals("D/C")) {
            topImg.setVisibility(View.VISIBLE);
            // The C1 and P4 models get their own cover images, and every other model falls back to
            // the generic one.
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.device_error_cover_popup_c1);
            } else if (MainMenu.deviceModel.equals(Constants.DeviceModel.P4)) {
                topImg.setBackgroundResource(R.drawable.cover_warning);
            } else {
                topImg.setBackgroundResource(R.mipmap.device_error_cover_popup);
            }
        } else if (D_CT.equals("D/S")) {
            topImg.setVisibility(View.VISIBLE);
            // Unlike the other device codes, this one has no fallback. On a model other than P3,
            // P4 or C1, the image is shown but no background is set.
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3)) {
                topImg.setBackgroundResource(R.mipmap.device_error_slide_popup_p3);
            } else if (MainMenu.deviceModel.equals(Constants.DeviceModel.P4)) {
                topImg.setBackgroundResource(R.mipmap.device_error_slide_popup_p4);
            } else if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.device_error_slide_popup_c1);
            }
        }else if (D_CT.equals("D/E")) {
            topImg.setVisibility(View.VISIBLE);
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3)) {
                topImg.setBackgroundResource(R.mipmap.device_error_all_popup_p3);
            } else if (MainMenu.deviceModel.equals(Constants.DeviceModel.P4)) {
                topImg.setBackgroundResource(R.mipmap.device_error_all_popup_p4);
            } else {
                topImg.setBackgroundResource(R.mipmap.device_error_all_popup_c1);
            }
        } else if (D_CT.equals("CT/SA")) {
            topImg.setVisibility(View.VISIBLE);
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_short_popup_c1);
            } else {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_short_popup);
            }
        } else if (D_CT.equals("CT/SL")) {
            topImg.setVisibility(View.VISIBLE);
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_short_popup_c1);
            } else {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_short_popup);
            }
        } else if (D_CT.equals("CT/SR")) {
            topImg.setVisibility(View.VISIBLE);
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_short_popup_c1);
            } else {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_short_popup);
            }
        } else if (D_CT.equals("CT/NoALL")) {
            topImg.setVisibility(View.VISIBLE);
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_no_popup_c1);
            } else {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_no_popup);
            }
        } else if (D_CT.equals("CT/NL")) {
            topImg.setVisibility(View.VISIBLE);
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_no_popup_c1);
            } else {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_no_popup);
            }
        } else if (D_CT.equals("CT/NR")) {
            topImg.setVisibility(View.VISIBLE);
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_no_popup_c1);
            } else {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_no_popup);
            }
        } else if (D_CT.equals("CT/LECK")) {
            topImg.setVisibility(View.VISIBLE);
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_empty_popup_c1);
            } else {
                topImg.setBackgroundResource(R.mipmap.cartridge_error_empty_popup);
            }
        } else if(D_CT.equals("Join")) {
            topImg.setVisibility(View.VISIBLE);
            topImg.setBackgroundResource(R.mipmap.join_popup);
        } else if(D_CT.equals("offline")) {
            topImg.setVisibility(View.VISIBLE);
            topImg.setBackgroundResource(R.drawable.offline_mode_popup);
        } else if(D_CT.equals("sizeAdjust")) {
            topImg.setVisibility(View.VISIBLE);
            topImg.setImageResource(R.drawable.size_adjust_update_popup);
        } else if(D_CT.equals("version_update")) {
            // Builds a 96dp square placed below the title and centered. At density 2.0 that is 192
            // px per side.
            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(toPixels(96), toPixels(96));
            imgParam.addRule(RelativeLayout.BELOW, customTitle.getId());
            imgParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topImg.setVisibility(View.VISIBLE);
            topImg.setLayoutParams(imgParam);
            topImg.setImageResource(R.drawable.ic_android_black_24dp);
            topImg.setAdjustViewBounds(false);

            TextView msg1Text = dialog.findViewById(R.id.custom_dialog_message1);
            // The message is hidden here, but its text is still set below. It keeps the text while
            // staying invisible.
            msg1Text.setVisibility(View.GONE);
        }

        TextView errorMsg1 =
                dialog.findViewById(R.id.custom_dialog_message1);
        errorMsg1.setText(msg1);

        TextView errorMsg2 =
                dialog.findViewById(R.id.custom_dialog_message2);
        errorMsg2.setText(msg2);
        TextView checkedButton =
                dialog.findViewById(R.id.checkedButton);
        checkedButton.setText(R.string.select_never);

        // oflline popup
        if(D_CT.equals("offline")) {
            checkedButton.setVisibility(View.VISIBLE);
            checkedButton.setOnClickListener(view -> onOfflineConfirm(dialog, view));
        } else if(D_CT.equals("version_update")) {
            checkedButton.setVisibility(View.VISIBLE);
            checkedButton.setOnClickListener(view -> onVersionUpdateLater(dialog, view));
        }
        else {
            checkedButton.setVisibility(View.GONE);
        }


        // D_CT is captured at show() time, so the confirm action matches the code this dialog was
        // built with.
        confirmButton.setOnClickListener(view -> onConfirmClick(D_CT, dialog, view));

    }

    /**
     * Converts dp to pixels by multiplying by the display density and rounding. For example, 96 dp
     * at density 2.625 gives 252 px.
     */
    public int toPixels(int dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dipValue * density);
    }
}
