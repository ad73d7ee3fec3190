/*
 * Shows the BLE printer's connection state, stored address and device model, and writes a typed
 * raw command to the printer. The state line reads the BlePrinter singleton and MainMenu's static
 * fields afresh on every resume and after each send.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import printer.ble.BlePrinter;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

//master tool: printer state and a raw command line to the connected printer
public class Setting_Object_Controller extends Activity {
    TextView stateText;
    EditText commandText;

    @Override
    public void onBackPressed() {
        // finish comes first so that the override right after it replaces the default closing
        // animation with the slide.
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_object_controller);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        Log.e("TEST", "Setting_Object_Controller 진입");
        stateText = findViewById(R.id.setting_object_controller_state);
        commandText = findViewById(R.id.setting_object_controller_command);
        Button backButton = findViewById(R.id.setting_object_controller_back_btn);
        backButton.setOnClickListener(v -> onBackPressed());
        Button sendButton = findViewById(R.id.setting_object_controller_send_btn);
        sendButton.setOnClickListener(v -> sendCommand());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume, not only in onCreate, because the connection can change while
        // another screen is on top.
        showState();
    }

    private void showState() {
        stateText.setText(getString(R.string.object_controller_state, BlePrinter.getInstance().getState().name(), MainMenu.printerAddress, MainMenu.deviceModel.name()));
    }

    private void sendCommand() {
        String command = commandText.getText().toString();
        // Nothing is written for an empty field or for any state other than CONNECTED, such as one
        // still connecting; the user gets a toast instead.
        if (command.isEmpty() || BlePrinter.getInstance().getState() != BlePrinter.ConnectionState.CONNECTED) {
            Toast.makeText(this, R.string.object_controller_not_sent, Toast.LENGTH_SHORT).show();
            return;
        }
        BlePrinter.getInstance().writeCommand(command);
        // With the field emptied, a second tap finds it empty and sends nothing again.
        commandText.setText("");
        showState();
    }
}
