/*
 * Lets the user rename or delete one list, passed in as a ListInfo under the "list" intent extra.
 * Done sends a PUT with the new listName to the update endpoint keyed by listId. Delete, after a
 * confirmation dialog, sends a DELETE whose JSON body carries the listId. Each request runs on an
 * AsyncTask, reads the whole reply as text and checks its "result" field: "true" finishes with
 * result code 100 and an extra telling the caller what happened, anything else shows a toast. Both
 * tasks read the list field set in onCreate.
 */
package v4.app.sketchon.b2b.menu_lists;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import model.ListInfo;

import org.json.JSONObject;

import timber.log.Timber;

import ui.TextGradientHelper;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

public class Lists_Modify extends Activity {

    Button backButton;                // 뒤로가기 버튼
    TextView doneButton;                // 완성 버튼
    EditText nameInput;                // 그룹명 입력
    Button deleteButton;            // 리스트 삭제
    RelativeLayout background;        // 배경(키보드 안 보이기)

    /**
     * Set once in onCreate from the intent; both tasks read its listId, so it must be non-null
     * before either runs.
     */
    ListInfo list = null;            // 수정하려는 그룹

    // 입력 제어 관련
    InputMethodManager inputManager;


    private void goBack(View v) {
        this.finish();
    }

    /**
     * An empty name is only logged; no request is sent and the screen stays open.
     */
    private void onDoneClicked(View v){
        if (nameInput.getText().toString().length() == 0) {
            Timber.tag("TEST").e("그룹명 미 입력");
        } else requestUpdate();
    }

    // 전체 배경 터치 이벤트
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // and logged. Returning true consumes the touch on the background.
        try {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception e) {
            Timber.e(e);
        }

        return true;
    }

    /**
     * Dismisses the confirmation first, then starts the delete task; this is the only path that
     * removes the list.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which){
        dialog.dismiss();
        requestDelete();
    }

    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    /**
     * The dialog ignores outside taps and the back key, so only OK (delete) or Cancel closes it.
     */
    private void showDeleteDialog(View v){
        // Custom Alert Dialog 생성
        /* 다이얼로그 생성 부모 */
        AlertDialog.Builder alert = new AlertDialog.Builder(Lists_Modify.this, R.style.myDialog);

        // 터치로 dismiss 금지
        alert.setCancelable(false);

        // 리스트 삭제
        alert.setMessage(R.string.lists_list_modify_delete);

        // 확인 버튼 리스너
        alert.setPositiveButton(R.string.select_ok, (dialog, which) -> onDeleteConfirmed(dialog, which));

        // 취소 버튼 리스너
        alert.setNegativeButton(R.string.select_cancel, (dialog, which) -> dismissDialog(dialog, which))
                .create();

        // 다이얼로그 생성
        alert.show();
    }

    // 리스트 삭제
    private class DeleteListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                String urlpath = "/app/lists/delete";
                URL url = new URL(StartApp.apiBaseUrl + urlpath);
                conn = (HttpURLConnection) url.openConnection();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The listId travels in a JSON body here, not in the URL as with the update
                // request.
                conn.setRequestMethod("DELETE");

                conn.setRequestProperty("Content-Type", "application/json");
                String accessToken = MainMenu.accessToken;
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);

                JSONObject par = new JSONObject();
                par.put("listId", list.listId);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(wr);
                writer.write(par.toString());
                writer.flush();
                // Closing the writer ends the request body before the reply is read.
                writer.close();
                CookieManager.getInstance().flush();

                // getInputStream throws for an error status, which lands in the outer catch and
                // shows the failure toast.
                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }
                reader.close();

                String output = builder.toString();

                Timber.tag("TEST").d("lists_delete -> 리스트명 삭제 서버 수신 : %s", output);

                // A reply that isn't JSON or has no "result" key is only logged here; no toast
                // appears and the screen stays open.
                try {
                    JSONObject jsonObj = new JSONObject(output);
                    String result = jsonObj.getString("result");

                    // org.json's getString turns a boolean true into "true", so both
                    // {"result":true} and {"result":"true"} count as success.
                    if (result.equals("true")) {
                        runOnUiThread(() -> onDeleteSuccess());
                    } else {
                        Timber.tag("TEST").e("리스트 삭제 실패");
                        runOnUiThread(() -> showDeleteError());
                    }

                } catch (Exception e) {
                    Timber.e(e);
                }
            } catch (Exception e) {
                Timber.tag("TEST").e("lists_delete ->");
                Timber.e(e);
                runOnUiThread(() -> showDeleteError());
            } finally {
                // Runs on success and failure alike, releasing the connection once the reply has
                // been read or the request failed.
                if (conn != null) conn.disconnect();
            }

            return null;
        }

        /**
         * Runs on the UI thread. Sets MainMenu.listCountText to "0" and triggers the main menu
         * button, then finishes with code 100 and exit=gone, so the caller can tell a delete from
         * a rename, which carries "name" instead.
         */
        private void onDeleteSuccess(){
            Timber.tag("TEST").d("리스트 삭제 성공");

            MainMenu.listCountText = "0";
            MainMenu.mainMenuButton.performClick();

            Intent it = new Intent();
            it.putExtra("exit", "gone");
            setResult(100, it);
            finish();
        }

        private void showDeleteError(){
            Toast.makeText(Lists_Modify.this, getString(R.string.lists_list_modify_failed), Toast.LENGTH_LONG).show();
        }
    }

    // 리스트 업데이트를 위한 task
    private class UpdateListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            HttpURLConnection conn = null;
            try {
                // The listId is part of the path; the body carries only the new name.
                URL url = new URL(StartApp.apiBaseUrl + "/app/lists/update/" + list.listId);

                conn = (HttpURLConnection) url.openConnection();

                conn.setDefaultUseCaches(false); //캐시 사용 x
                conn.setDoInput(true); //입력 가능
                conn.setDoOutput(true); //출력 가능
                conn.setRequestMethod("PUT"); // 요청 방식
                conn.setRequestProperty("Content-Type", "application/json"); //데이터 타입
                String accessToken = MainMenu.accessToken;
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);


                JSONObject par = new JSONObject();
                // Read on the background thread; whatever the field holds when the task runs is
                // what gets sent.
                par.put("listName", nameInput.getText().toString());

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                PrintWriter writer = new PrintWriter(wr);
                writer.write(par.toString());
                writer.flush();
                writer.close();
                CookieManager.getInstance().flush();

                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                reader.close();

                String output = builder.toString();
                // Logged at error level even for a successful reply.
                Timber.tag("TEST").e("Lists_Modify -> 리스트명 수정 서버 수신 : %s", output);

                // As in the delete task, a reply that can't be parsed is only logged and gives no
                // feedback.
                try {
                    JSONObject jsonObj = new JSONObject(output);
                    String result = jsonObj.getString("result");

                    if (result.equals("true")) {

                        runOnUiThread(() -> onUpdateSuccess());

                    } else {
                        Timber.tag("TEST").e("리스트 수정 실패");
                        runOnUiThread(() -> showUpdateError());
                    }
                }catch (Exception e){
                    Timber.e(e);
                }
            } catch (Exception e) {
                Timber.tag("TEST").e( "lists_name_update");
                Timber.e(e);
                runOnUiThread(() -> showUpdateError());
            } finally {
                if (conn != null) conn.disconnect();
            }

            return null;
        }


        private void onUpdateSuccess(){
            Timber.tag("TEST").d("리스트 수정 성공");

            Intent it = new Intent();
            // Reads the field again on the UI thread and returns it under "name" with result code
            // 100.
            it.putExtra("name", nameInput.getText().toString());
            setResult(100, it);
            finish();
        }

        private void showUpdateError(){
            Toast.makeText(Lists_Modify.this, getString(R.string.lists_list_modify_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A fresh task per call, since an AsyncTask instance can be executed only once.
     */
    private void requestUpdate() {
        UpdateListTask task = new UpdateListTask();
        task.execute(null, null, null);
    }

    private void requestDelete() {
        DeleteListTask task = new DeleteListTask();
        task.execute(null, null, null);
    }


    /* 안드로이드 기본 기능 매니저 */

    // 물리 백버튼 누를시 이전 화면으로
    @Override
    public void onBackPressed(){
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no extras.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists_modify);

        // 버튼 연결
        backButton = (Button)findViewById(R.id.list_modify_back_btn);
        backButton.setOnClickListener(this::goBack);

        doneButton = findViewById(R.id.list_modify_done_btn);
        TextGradientHelper.applyGradient(doneButton, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        doneButton.setOnClickListener(v -> onDoneClicked(v));

        background = (RelativeLayout)findViewById(R.id.lists_modify_background);
        background.setOnTouchListener((v, event) -> hideKeyboardOnTouch(v, event));

        inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // getSerializableExtra returns null when "list" is missing, and the setText below then
        // throws.
        list = (ListInfo) getIntent().getSerializableExtra("list");

        nameInput = findViewById(R.id.lists_list_name);
        nameInput.setText(list.listName);

        deleteButton = findViewById(R.id.lists_list_delete_btn);
        deleteButton.setOnClickListener(v -> showDeleteDialog(v));

    }

}
