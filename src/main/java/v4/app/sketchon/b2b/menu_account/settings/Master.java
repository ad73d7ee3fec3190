/*
 * Runs an admin screen with four search tabs: device, cartridge, user and order number. The top
 * radio group picks which scroll view is visible. Each search starts an AsyncTask that posts to a
 * server script and reads the reply. On the UI thread it splits a delimited reply (or parses JSON,
 * for the user lookup) and writes the fields into TextViews. A device search also stores the last
 * user, cartridges and order number in fields. Tapping those values switches tab, fills that tab's
 * search box and clicks its Search button, so the two searches chain. onCreate binds every view
 * and listener, so no handler can run before it has finished.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.SerialItemView;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

import printer.ble.Constants;

public class Master extends Activity {
    /**
     * Filled from reply fields 9 and 10 of a device search and tapped to jump to a cartridge
     * search for that value.
     */
    TextView lastCartridgeLText, lastCartridgeRText;

    Button deviceSearchButton;

    RadioGroup colorRadioGroup;
    Button changeDeviceButton;

    /**
     * Raw last left/right cartridge strings from the device search. The click handlers use only
     * the part after the first dash.
     */
    String lastLCartridge;
    String lastRCartridge;

    EditText cartridgeSearch;
    Button cartridgeSearchButton;
    RelativeLayout cartridgeResultGroup;

    TextView cartridgeSubText, cartridgeStartText, cartridgeEndText;

    EditText userSearch;
    Button userSearchButton;
    RelativeLayout userResultGroup;

    TextView userSubText, userSubStartText, userSubEndText;

    // 주문 번호 조회 화면
    ScrollView orderNumInfo;
    EditText orderNumSearch;
    Button orderNumSearchButton;
    RelativeLayout orderNumResultGroup;
    LinearLayout blueSerialLayout, redSerialLayout;
    TextView orderUserText, orderCountryText, orderDateText, deliveryDateText, blueCount, redCount;
    /**
     * Set from reply field 8 of a device search and used by onOrderNumClicked as the order search
     * term.
     */
    String lastOrderNum;


    // 디바이스 상태 조회 DB의 주소
    String deviceSelectUrl = StartApp.thirdServerPath + "/APP_DEVICE_SELECT_MASTER.php";
    // 디바이스 차단 DB의 주소
    String deviceBlockUrl = StartApp.thirdServerPath + "/APP_DEVICE_BLOCK_MASTER.php";
    // 카트리지 조회 DB의 주소
    String cartridgeSelectUrl = StartApp.thirdServerPath + "/cartridge_Select.php";
    // 주문 번호 조회 DB의 주소
    String ordernumSelectUrl = StartApp.thirdServerPath + "/ordernum_Select.php";

    // 관리자 모드 화면 height값
    public static int screenHeight;

    /**
     * Its listener sets searchMode to "0" (search), "1" (change), "2" (block) or "3" (anything
     * else), and onDeviceSearchClicked acts only on "0" and "2".
     */
    RadioGroup deviceRadioGroup;
    // 선택한 라디오 버튼을 나타냄
    String searchMode = "0";

    // 관리자 모드 배경 화면
    RelativeLayout masterBackground;

    // 디바이스 조회 화면
    ScrollView deviceInfo;

    // 디바이스 변경 Serial 입력 EditText
    public static EditText changeDeviceSerial1, changeDeviceSerial2;
    // 선택된 색상을 저장하는 변수
    public static String selectedColor = "Blue";
    // Key(환경설정) 조회 및 변경 화면
    RelativeLayout selectDeviceGroup, changeDeviceGroup;
    // 디바이스 조회 버튼 클릭하면 결과 화면 출력
    RelativeLayout deviceResultGroup;
    // 관리자 모드 - 카트리지 조회 화면
    ScrollView cartridgeInfo;
    // 관리자 모드 - 카트리지 조회에서 L, R 선택
    RadioGroup cartridgeLrRadioGroup;
    // 관리자 모드 - 카트리지 조회에서 PAC 또는 PKC 선택
    RadioGroup cartridgeSelectRadioGroup;
    // 관리자 모드 - 유저 정보 조회 화면
    ScrollView userInfo;
    // 관리자 모드 - 유저 정보 조회 화면에서 나타나는 유저 이름(아이디)
    String lastUser;
    // 상단 메뉴 버튼(디바이스 조회, 카트리지 조회, 유저 정보 조회, 주문 번호 조회) 가진 radioGroup
    RadioGroup topRadioGroup;
    // 조회할 디바이스의 시리얼 넘버
    EditText deviceSerial;
    // 사용 시작 날짜
    TextView deviceFirstDateText;
    // 마지막 날짜
    TextView deviceLastDateText;
    // 디바이스가 있는 위치(나라)
    TextView deviceLastLocationText;
    // 카트리지 검색에서 선택한 L 또는 R 저장
    String cartridgeLr = "L";
    // 카트리지 검색에서 PAC 또는 PKC 저장
    String cartridgeType = "PAC";
    // 디바이스 차단 사유
    TextView deviceBlockCommentText;
    // 주문 번호 조회 결과 중 Blue 디바이스 모음
    String[] blueSerials = null;
    // 주문 번호 조회 결과 중 Red 디바이스 모음
    String[] redSerials = null;
    /**
     * Status, order number and last user of the searched device. The last two also act as links to
     * the order and user tabs.
     */
    TextView deviceStatusText, deviceOrderNumText, deviceLastUserText;
    // 디바이스 차단 사유 표시 영역
    RelativeLayout deviceBlockCommentGroup;
    /**
     * Used to close the soft keyboard once the serial field holds 15 characters.
     */
    InputMethodManager inputMethodManager;

    //마지막에 누른 유저로 가기 눌리면 유저 검색 화면으로 넘어감
    private void onLastUserClicked(View view) {
        // Checking the tab fires onTopTabChanged to show the user view. The text must be set
        // before performClick, because the click starts a task that reads userSearch.
        topRadioGroup.check(R.id.master_user_con);
        userSearch.setText(lastUser);
        userSearchButton.performClick();
    }

    //마지막에 사용한 카트리지 L이 눌리면 카트리지 검색 화면으로 넘어감(L이 미리 체크되게)
    private void onLastCartridgeLClicked(View view) {
        // Needs a dash in the value. For example "X-123" splits into ["X","123"] and "123" becomes
        // the search term; any text after a second dash is dropped.
        if (lastLCartridge == null || lastLCartridge.split("-").length < 2) return;
        topRadioGroup.check(R.id.master_cartridge_con);
        cartridgeLrRadioGroup.check(R.id.select_l_cartridge);
        // Forces the PAC type and the left side, so the cartridge listeners build the key from PAC
        // and L before the click below runs the search.
        cartridgeSelectRadioGroup.check(R.id.select_pacl_cartridge);
        String[] s = lastLCartridge.split("-");
        cartridgeSearch.setText(s[1]);
        cartridgeSearchButton.performClick();
    }

    //마지막에 사용한 카트리지 R이 눌리면 카트리지 검색 화면으로 넘어감(R이 미리 체크되게)
    private void onLastCartridgeRClicked(View view) {
        // Same guard and split as the left handler, but it selects the right side, so the key is
        // built with R.
        if (lastRCartridge == null || lastRCartridge.split("-").length < 2) return;
        topRadioGroup.check(R.id.master_cartridge_con);
        cartridgeLrRadioGroup.check(R.id.select_r_cartridge);
        cartridgeSelectRadioGroup.check(R.id.select_pacl_cartridge);
        String[] s = lastRCartridge.split("-");
        cartridgeSearch.setText(s[1]);
        cartridgeSearchButton.performClick();
    }

    //모드에 따라서 검색, 블록을 딱 알맞게 해준다.
    private void onDeviceSearchClicked(View view) {
        // Only mode "0" (search) and mode "2" (block) do anything. Modes "1" and "3" return
        // without a message. In the two active modes the serial must be exactly 15 characters, or
        // the toast at the end is shown.
        if (searchMode.equals("0")) {
            if (deviceSerial.getText().toString().length() == 15) {
                // The result area is shown before the reply arrives. Its fields keep the previous
                // values until onPostExecute overwrites them.
                deviceResultGroup.setVisibility(View.VISIBLE);
                searchDevice(deviceSerial.getText().toString());
                return;
            }
        } else if (searchMode.equals("2")) {
            if (deviceSerial.getText().toString().length() == 15) {
                // Sends the logged-in admin's id with the serial, and the reply is reported only
                // as a toast.
                blockDevice(deviceSerial.getText().toString(), MainMenu.userId);
                return;
            }
        } else {
            return;
        }
        Toast.makeText(this, "Please Insert correct Serial", Toast.LENGTH_SHORT).show();
    }

    // 디바이스 조회 화면에서 Blue를 눌렀는지 Red를 눌렀는지 판단
    private static void onColorChanged(RadioGroup group, int checkedId) {
        // Any id other than the blue or red button maps to "Black". The value is stored in a
        // public static field, not per activity.
        if (checkedId == R.id.blue_d) {
            selectedColor = "Blue";
        } else if (checkedId == R.id.red_d) {
            selectedColor = "Red";
        } else {
            selectedColor = "Black";
        }
    }

    //변경 중 OK 눌리면 변경해줌
    private static void onChangeConfirmed(DialogInterface dialog, int id) {
        // The change itself is not done here. It is handed to the click handler of MainMenu's
        // static deviceChangeButton, and the dialog is closed afterwards.
        MainMenu.deviceChangeButton.performClick();
        dialog.dismiss();
    }

    //변경취소 눌리면 팝업 종료
    private static void onChangeCancelled(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    //유저 정보 조회 요청
    private void requestUserInfo() {
        // An AsyncTask can execute only once, so each request builds a new task.
        UserInfoTask userInfoTask = new UserInfoTask();
        userInfoTask.execute(null, null, null);
    }

    //유저 정보(상품명, 구독 시작일, 구독 종료일) 받아오는 클래스
    private class UserInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            try {
                // Unlike the other searches, this one posts a JSON body to the API base URL and
                // authenticates with the bearer access token held by MainMenu.
                URL url = new URL(StartApp.apiBaseUrl + "/app/user/info");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("content-type", "application/json");
                urlConnection.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject jsonObject = new JSONObject();
                // The login id is read from the EditText on the background thread at send time, so
                // it reflects what the field holds when the task runs.
                jsonObject.put("loginId", userSearch.getText().toString());
                String postData = jsonObject.toString();

                OutputStreamWriter outStream = new OutputStreamWriter(urlConnection.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(postData);
                writer.flush();
                writer.close();

                CookieManager.getInstance().flush();

                InputStreamReader in_reader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(in_reader);
                StringBuilder response = new StringBuilder();
                String line;
                // Reads every line of the reply and joins them with newlines, because the JSON
                // body may span several lines. The form-based tasks below keep only the first
                // line.
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line + "\n");
                }
                bufferedReader.close();
                String rr = response.toString();
                Log.e("TEST", "유저정보 호출 정보(관리자) : " + rr);
                // A missing key makes getString throw, and so does an HTTP error status when
                // getInputStream runs. Both go to the catch, which hides the result area and shows
                // a toast.
                JSONObject jsonObject1 = new JSONObject(rr);
                String productName = jsonObject1.getString("productName");
                String startDate = jsonObject1.getString("subscriptionStart");
                String endDate = jsonObject1.getString("subscriptionEnd");
                // The views may only be touched on the main thread, so the parsed values are
                // posted there.
                runOnUiThread(() -> showUserInfo(productName, startDate, endDate));
            } catch (Exception e) {
                runOnUiThread(() -> {
                    userResultGroup.setVisibility(View.GONE);
                    Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                });
            } finally {
                // Runs on success and on failure, so the connection is released either way.
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        //위에서 받은거 보여줌
        private void showUserInfo(String username, String startDate, String endDate) {
            // The first argument carries the product name from the reply, not a user name, and is
            // drawn in green.
            userResultGroup.setVisibility(View.VISIBLE);
            userSubText.setText(username);
            userSubText.setTextColor(Color.GREEN);
            userSubStartText.setText(startDate);
            userSubEndText.setText(endDate);
        }
    }

    //카트리지 조회 결과(사용 횟수, 시작 날짜, 종료 날짜)를 받아온다.
    @SuppressLint("StaticFieldLeak")
    private void searchCartridge(String search_cartridge, String CartridgeLRResponse) {
        // A local task class. Each search creates its own instance holding the serial and side
        // passed to execute.
        class CartridgeSearchTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    String me = params[0];
                    String rs = params[1];
                    // Builds a form body such as cartridge_serial=PACL101-123&cartridge_lr=L. Both
                    // keys and values are URL-encoded as UTF-8.
                    String data = URLEncoder.encode("cartridge_serial", "UTF-8") + "=" + URLEncoder.encode(me, "UTF-8");
                    data += "&" + URLEncoder.encode("cartridge_lr", "UTF-8") + "=" + URLEncoder.encode(rs, "UTF-8");

                    URL url = new URL(cartridgeSelectUrl);
                    URLConnection conn = url.openConnection();
                    // Requesting output makes the HTTP connection send a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();

                    // 보내기(POST) 결과 반환
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    // Only the first line of the reply is kept, so the server's whole answer must
                    // fit on one line.
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    return sb.toString();
                } catch (Exception e) {
                    // Errors come back as text. Because it does not start with "SUCCESS",
                    // onPostExecute shows the error toast.
                    return "Exception: " + e;
                }

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Master.java(카트리지 검색) : " + result);
                // Slash-separated reply: [0] status, [1] start date, [2] end date, [3] use count.
                // For "SUCCESS/a/b/3" the count shows "3 회", start shows a and end shows b. A
                // count of "0" blanks both dates.
                String[] resultsAll = result.split("/");
                if (resultsAll[0].equals("SUCCESS")) {
                    try {
                        cartridgeResultGroup.setVisibility(View.VISIBLE);
                        cartridgeSubText.setText(resultsAll[3] + " 회");
                        if (resultsAll[3].equals("0")) {
                            cartridgeStartText.setText("");
                            cartridgeEndText.setText("");
                        } else {
                            cartridgeStartText.setText(resultsAll[1]);
                            cartridgeEndText.setText(resultsAll[2]);
                        }
                    } catch (Exception e) {
                        // Reached when the reply has fewer than four fields. The result area stays
                        // visible with empty texts.
                        cartridgeSubText.setText("");
                        cartridgeStartText.setText("");
                        cartridgeEndText.setText("");
                    }
                } else {
                    Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        CartridgeSearchTask cartridgeSearchTask = new CartridgeSearchTask();
        cartridgeSearchTask.execute(search_cartridge, CartridgeLRResponse);

    }

    //디바이스 정보 가져오는 항목 -> 최근 사용자, 상태, 처음사용일, 마지막사용일, 위치, 오더넘버, 최근에 사용한 카트리지(L, R)
    @SuppressLint("StaticFieldLeak")
    private void searchDevice(String search_device) {
        class DeviceSearchTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    String me = params[0];
                    // Posts the serial as the single form field device_serial, with the same
                    // single-line read as the cartridge task.
                    String data = URLEncoder.encode("device_serial", "UTF-8") + "=" + URLEncoder.encode(me, "UTF-8");

                    URL url = new URL(deviceSelectUrl);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();

                    // 보내기(POST) 결과 반환
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    return sb.toString();
                } catch (Exception e) {
                    return "Exception: " + e;
                }

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Master.java(디바이스 검색) : " + result);
                // Splits on '+', which must be escaped because split takes a regex. Field map: 1
                // last user, 2 block flag, 3 use count, 4/5 first and last date, 6/7 location, 8
                // order number, 9/10 last left and right cartridge, 11 value shown after the
                // count, 12 blocking admin, 13 block reason. split drops trailing empty fields, so
                // a field absent at the end throws and is caught by that field's own try.
                String[] results_all = result.split("\\+");
                //사용한 적이 없을때는 공백으로 들어옴
                for (int i = 0; i < results_all.length; i++) {
                    if (results_all[i].equals("")) {
                        results_all[i] = "";
                    }
                }

                if (results_all[0].equals("SUCCESS")) {
                    try {//최근 사용한 유저, 아래와 같이 또 나눔
                        // "N" means no user. The text is cleared and disabled so the link does
                        // nothing, but lastUser keeps whatever an earlier search stored.
                        if (results_all[1].equals("N")) {
                            deviceLastUserText.setText("");
                            deviceLastUserText.setEnabled(false);
                        } else {
                            deviceLastUserText.setText(results_all[1]);
                            deviceLastUserText.setEnabled(true);
                            lastUser = results_all[1];
                        }
                    } catch (Exception e) {
                        deviceLastUserText.setText("");
                    }
                    //상태 체크(사용중, 차단, 미등록), 사용 횟수, 차단 사유 구해옴
                    try {
                        // Hidden first so a block reason from an earlier search does not stay on
                        // screen for an unblocked device.
                        deviceBlockCommentGroup.setVisibility(View.GONE);
                        if (results_all[2].equals("N")) {
                            deviceStatusText.setTextColor(Color.GREEN);
                            // With fields 3 = "5" and 11 = "x", this reads "사용중 - 5 회 사용 (x)". Any
                            // flag other than "N" or "Y" is treated as an unregistered device.
                            deviceStatusText.setText("사용중" + " - " + results_all[3] + " 회 사용 (" + results_all[11] + ")");
                        } else if (results_all[2].equals("Y")) {
                            deviceStatusText.setTextColor(Color.RED);
                            deviceStatusText.setText("관리자(" + results_all[12] + ")에 의한 사용정지" + " - " + results_all[3] + " 회 사용 (" + results_all[11] + ")");
                            deviceBlockCommentGroup.setVisibility(View.VISIBLE);
                            deviceBlockCommentText.setText(results_all[13]);
                        } else {
                            deviceStatusText.setTextColor(Color.RED);
                            deviceStatusText.setText("미 등록 기기");
                        }
                    } catch (Exception e) {
                        deviceStatusText.setText("");
                    }
                    // 시작날짜와 끝 날짜 응답시 가끔 db에서 date_default_timezone_get()으로 나오는 것 방지
                    try {//최초 사용날짜
                        if (results_all[4].equals("date_default_timezone_get()")) {
                            deviceFirstDateText.setText("");
                        } else {
                            deviceFirstDateText.setText(results_all[4]);
                        }
                    } catch (Exception e) {
                        // A missing field 4 clears both dates, because field 5 cannot exist either
                        // when field 4 is absent.
                        deviceFirstDateText.setText("");
                        deviceLastDateText.setText("");
                    }
                    try {//마지막 날짜
                        if (results_all[5].equals("date_default_timezone_get()")) {
                            deviceLastDateText.setText("");
                        } else {
                            deviceLastDateText.setText(results_all[5]);
                        }
                    } catch (Exception e) {
                        deviceFirstDateText.setText("");
                        deviceLastDateText.setText("");
                    }
                    try {//디바이스가 있는 위치
                        // Field 7 is shown first, then field 6.
                        deviceLastLocationText.setText(results_all[7] + " - " + results_all[6]);
                    } catch (Exception e) {
                        deviceLastLocationText.setText("");
                    }
                    try {//오더넘버 항목
                        deviceOrderNumText.setText(results_all[8]);
                        lastOrderNum = results_all[8];
                    } catch (Exception e) {
                        deviceOrderNumText.setText("");
                    }
                    try {//최근 카트리지 사용한 항목
                        // The trailing comma separates the left value from the right cartridge
                        // text shown next to it.
                        lastCartridgeLText.setText(results_all[9] + ",");
                        lastLCartridge = results_all[9];
                    } catch (Exception e) {
                        lastCartridgeLText.setText("");
                    }
                    try {
                        // If field 10 is missing, only the text is cleared and lastRCartridge
                        // keeps its previous value, which its click handler may still use.
                        lastCartridgeRText.setText(results_all[10]);
                        lastRCartridge = results_all[10];
                    } catch (Exception e) {
                        lastCartridgeRText.setText("");
                    }
                } else {
                    // Only the texts are cleared. lastUser, lastOrderNum and the cartridge fields
                    // keep their earlier values, and the block reason group keeps its visibility.
                    deviceStatusText.setText("");
                    deviceOrderNumText.setText("");
                    deviceFirstDateText.setText("");
                    deviceLastDateText.setText("");
                    deviceLastUserText.setText("");
                    deviceLastLocationText.setText("");
                    lastCartridgeLText.setText("");
                    lastCartridgeRText.setText("");
                    Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        DeviceSearchTask deviceSearchTask = new DeviceSearchTask();
        deviceSearchTask.execute(search_device);
    }

    //주문번호(orderNum)해서 그거 가져오는 항목
    @SuppressLint("StaticFieldLeak")
    private void searchOrderNum(String ordernum) {
        class OrderNumSearchTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    String me = params[0];
                    String data = URLEncoder.encode("ordernum", "UTF-8") + "=" + URLEncoder.encode(me, "UTF-8");

                    URL url = new URL(ordernumSelectUrl);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();

                    // 보내기(POST) 결과 반환
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    return sb.toString();
                } catch (Exception e) {
                    return "Exception: " + e;
                }

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Master.java(주문번호 검색) : " + result);
                // '+'-separated reply: [1] JSON array of blue devices, [2] JSON array of red
                // devices, each entry an object with device_serial; [3] user, [4] country, [5]
                // order date, [6] delivery date.
                String[] results_all = result.split("\\+");
                if (results_all[0].equals("SUCCESS")) {
                    try {
                        //포문을 돌면서 파싱해서 디바이스 시리얼만 가져오는 항목
                        String serials_general = "";
                        JSONArray jsonArray_general = new JSONArray(results_all[1]);
                        int i_general = jsonArray_general.length();
                        String serials_red = "";
                        JSONArray jsonArray_red = new JSONArray(results_all[2]);
                        int i_red = jsonArray_red.length();

                        //blue 갯수 만큼 view 생성하고 거기에 각 부품들과, 시리얼 넘버 입력하는 항목
                        if (i_general == 0) {
                            blueCount.setText("Blue : " + "0 대");
                        } else {
                            for (int i = 0; i < jsonArray_general.length(); i++) {
                                // Builds a comma-joined list and splits it again. Serials A and B
                                // give "A,B,", which splits to ["A","B"] because the trailing
                                // empty piece is dropped, so the count shows 2.
                                serials_general += jsonArray_general.getJSONObject(i).getString("device_serial") + ",";
                            }
                            blueSerials = serials_general.split(",");
                            for (int i = 0; i < blueSerials.length; i++) {
                                // For each serial a SerialItemView is added. The view found by the
                                // ordernum_device_serial id is then renumbered to i+1, so that id
                                // stops matching it and the next pass's lookup finds a different
                                // view.
                                SerialItemView serialItemView = new SerialItemView(getApplicationContext());
                                blueSerialLayout.addView(serialItemView);
                                TextView textView = findViewById(R.id.ordernum_device_serial);
                                textView.setId(i + 1);
                                textView.setText(blueSerials[i]);
                            }
                            blueCount.setText("Blue : " + blueSerials.length + " 대");
                        }
                        //위와 동일
                        if (i_red == 0) {
                            redCount.setText("Red : " + "0 대");
                        } else {
                            for (int i = 0; i < jsonArray_red.length(); i++) {
                                serials_red += jsonArray_red.getJSONObject(i).getString("device_serial") + ",";
                            }
                            redSerials = serials_red.split(",");
                            // Same pattern as the blue list, and the renumbering also starts at 1
                            // here.
                            for (int i = 0; i < redSerials.length; i++) {
                                SerialItemView serialItemView = new SerialItemView(getApplicationContext());
                                redSerialLayout.addView(serialItemView);
                                TextView textView = findViewById(R.id.ordernum_device_serial);
                                textView.setId(i + 1);
                                textView.setText(redSerials[i]);
                            }
                            redCount.setText("Red : " + redSerials.length + " 대");
                        }

                        orderUserText.setText(results_all[3]);
                        orderCountryText.setText(results_all[4]);
                        orderDateText.setText(results_all[5]);
                        deliveryDateText.setText(results_all[6]);
                    } catch (Exception e) {
                        // Any JSON or index failure lands here. Serial views already added before
                        // the failure stay on screen.
                        Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Master.this, "Search Error.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        OrderNumSearchTask orderNumSearchTask = new OrderNumSearchTask();
        orderNumSearchTask.execute(ordernum);
    }


    // 디바이스 차단하는 항목
    @SuppressLint("StaticFieldLeak")
    private void blockDevice(String serial, String userID) {
        class DeviceBlockTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    String device_serial = params[0];
                    String user_id = params[1];

                    // Posts the serial and the admin's id as form fields device_serial and
                    // user_id.
                    String data = URLEncoder.encode("device_serial", "UTF-8") + "=" + URLEncoder.encode(device_serial, "UTF-8");
                    data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");

                    URL url = new URL(deviceBlockUrl);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();

                    // 보내기(POST) 결과 반환
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    if ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();

                    return sb.toString();
                } catch (Exception e) {
                    return "Exception: " + e;
                }

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("TEST", "Master.java(디바이스 블락) : " + result);
                // Slash-separated reply. Field [1] equal to "Y" reports a block, and any other
                // value reports a release.
                String[] results_all = result.split("/");

                if (results_all[0].equals("SUCCESS")) {
                    try {
                        if (results_all[1].equals("Y")) {
                            Toast.makeText(Master.this, "디바이스 블락", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Master.this, "디바이스 블락 해제", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(Master.this, "Please Insert correct serial", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Master.this, "Please Insert correct serial", Toast.LENGTH_SHORT).show();
                }
            }
        }
        DeviceBlockTask deviceBlockTask = new DeviceBlockTask();
        deviceBlockTask.execute(serial, userID);
    }

    //디바이스 조회, 카트리지 조회, 유저 조회, 주문번호 조회 눌리는 것
    private void onTopTabChanged(RadioGroup group, int checkedId) {
        // The first three branches fall through to hide the order view. The order tab branch shows
        // that view and returns early so it stays visible.
        if (checkedId == R.id.master_device_con) {
            deviceInfo.setVisibility(View.VISIBLE);
            cartridgeInfo.setVisibility(View.GONE);
            userInfo.setVisibility(View.GONE);
        } else if (checkedId == R.id.master_cartridge_con) {
            deviceInfo.setVisibility(View.GONE);
            cartridgeInfo.setVisibility(View.VISIBLE);
            userInfo.setVisibility(View.GONE);
        } else if (checkedId == R.id.master_user_con) {
            deviceInfo.setVisibility(View.GONE);
            cartridgeInfo.setVisibility(View.GONE);
            userInfo.setVisibility(View.VISIBLE);
        } else {
            deviceInfo.setVisibility(View.GONE);
            cartridgeInfo.setVisibility(View.GONE);
            userInfo.setVisibility(View.GONE);
            orderNumInfo.setVisibility(View.VISIBLE);
            return;
        }
        orderNumInfo.setVisibility(View.GONE);
    }

    //mode가 뭐냐에 따라서 보여지는 것이 달라지는 항목
    private void onDeviceModeChanged(RadioGroup group, int checkedId) {
        // Every mode change hides the previous device result. Change mode returns early so the
        // change layout stays shown and the button text is left as it was. The other modes fall
        // through and hide the change layout.
        deviceResultGroup.setVisibility(View.GONE);
        if (checkedId == R.id.select_device) {
            searchMode = "0";
            deviceSearchButton.setText("Search");
            selectDeviceGroup.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.change_device) {
            searchMode = "1";
            selectDeviceGroup.setVisibility(View.GONE);
            changeDeviceGroup.setVisibility(View.VISIBLE);
            return;
        } else if (checkedId == R.id.block_device) {
            searchMode = "2";
            deviceSearchButton.setText("Block");
            selectDeviceGroup.setVisibility(View.VISIBLE);
        } else {
            searchMode = "3";
            deviceSearchButton.setText("Search");
            selectDeviceGroup.setVisibility(View.GONE);
        }
        changeDeviceGroup.setVisibility(View.GONE);
    }

    //변경 확인 다이얼로그 띄움
    private void onChangeDeviceClicked(View view) {
        // Asks for confirmation. OK hands off to onChangeConfirmed and Cancel only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(Master.this, R.style.myDialog);
        builder.setMessage("변경하시겠습니까?");

        builder.setPositiveButton(getString(R.string.select_ok), (dialog, id) -> onChangeConfirmed(dialog, id))
                .setNegativeButton(getString(R.string.select_cancel), (dialog, id) -> onChangeCancelled(dialog, id)).create();

        builder.show();
    }

    private void onCartridgeLrChanged(RadioGroup group, int checkedId){
        // Any selection other than the left button counts as "R".
        if (checkedId == R.id.select_l_cartridge) {
            cartridgeLr = "L";
        } else {
            cartridgeLr = "R";
        }
    }

    private void onCartridgeTypeChanged(RadioGroup group, int checkedId){
       // Any selection other than the PAC button counts as "PKC".
       if (checkedId == R.id.select_pacl_cartridge) {
            cartridgeType = "PAC";
        } else {
            cartridgeType = "PKC";
        }
    }
    private void onCartridgeSearchClicked(View view) {
        // The key is type + side + "101-" + input. For PAC, L and "123" it becomes "PACL101-123",
        // and "L" is sent separately as cartridge_lr.
        Log.e("TEST", "검색 카트리지 : " + cartridgeType + cartridgeLr + "101-" + cartridgeSearch.getText().toString());
        searchCartridge(cartridgeType + cartridgeLr + "101-" + cartridgeSearch.getText().toString(), cartridgeLr);
    }
    private void onUserSearchClicked(View view) {
        requestUserInfo();
    }

    private void onOrderNumSearchClicked(View view) {
        // Both serial lists are emptied before the new search, so views from the previous order do
        // not pile up. The result area is shown right away.
        orderNumResultGroup.setVisibility(View.VISIBLE);
        blueSerialLayout.removeAllViews();
        redSerialLayout.removeAllViews();
        searchOrderNum(orderNumSearch.getText().toString());
    }
    private void onOrderNumClicked(View view) {
        // Switches to the order tab, fills it with the order number stored by the last device
        // search, then runs that search.
        topRadioGroup.check(R.id.master_order_con);
        orderNumSearch.setText(lastOrderNum);
        orderNumSearchButton.performClick();
    }

    @Override
    public void onBackPressed() {
        // The activity is closed first, then the exit animation replaces the default transition.
        finish();
        // 이전 활동 화면으로 돌아갈때 애니메이션 있게
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    // 처음 액티비티 시작하는 항목이다.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master);

        // 이전 활동 화면에서 넘어올때 애니메이션 있게
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // 기종에 따라 국가 코드 표시
        if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
            TextView countryCode = findViewById(R.id.countryCode);
            countryCode.setText("c0182");
        } else {
            TextView countryCode = findViewById(R.id.countryCode);
            countryCode.setText("b0182");
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        Log.e("TEST", "Master -> 관리자 모드 시작");

        // 관리자 모드 배경 화면(Layout) 가져옴
        masterBackground = findViewById(R.id.master_background);
        // 디바이스 정보 조회하는 Layout을 불러옴
        deviceInfo = findViewById(R.id.device_info);
        // 카트리지 정보 조회하는 Layout을 불러오고 초기 화면에서는 안보이게
        cartridgeInfo = findViewById(R.id.cartridge_info);
        // The device tab starts out visible and the other three tab views are hidden. No radio
        // button is checked from code, so the listener has not run yet at this point.
        cartridgeInfo.setVisibility(View.GONE);
        // 유저 정보 조회하는 Layout을 불러오고 초기 화면에서는 안보이게
        userInfo = findViewById(R.id.user_info);
        userInfo.setVisibility(View.GONE);
        // 주문 번호 조회하는 Layout을 불러오고 초기 화면에서는 안보이게
        orderNumInfo = findViewById(R.id.ordernum_info);
        orderNumInfo.setVisibility(View.GONE);

        // 상단 메뉴 선택에 따라 조회 화면 전환
        topRadioGroup = findViewById(R.id.radioGroup_top);
        topRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onTopTabChanged(group, checkedId));

        // 디바이스 조회 결과 화면은 초기에 안보이게
        deviceResultGroup = findViewById(R.id.device_result_group);
        deviceResultGroup.setVisibility(View.GONE);

        // Key(환경설정) 조회 화면과 조회/변경/차단 모드 선택 radioGroup 불러옴
        selectDeviceGroup = findViewById(R.id.select_device_group);
        deviceRadioGroup = findViewById(R.id.deivce_radio_group);
        deviceRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onDeviceModeChanged(group, checkedId));

        //디바이스 serial 입력 EditText를 불러옴
        deviceSerial = findViewById(R.id.device_serial);
        // Closes the keyboard once 15 characters are typed, the exact length onDeviceSearchClicked
        // requires.
        deviceSerial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (deviceSerial.length() == 15) {
                    inputMethodManager.hideSoftInputFromWindow(deviceSerial.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 해당 디바이스에 대한 상태를 나타내주는 TextView를 불러옴
        deviceStatusText = findViewById(R.id.device_status_txt2);
        // 주문번호 TextView를 불러오고 누르면 주문번호 검색 화면 나타남
        deviceOrderNumText = findViewById(R.id.device_ordernum_txt2);
        deviceOrderNumText.setOnClickListener(this::onOrderNumClicked);
        //디바이스 차단한 사유 불러옴
        deviceBlockCommentGroup = findViewById(R.id.device_detail_block_comment_group);
        deviceBlockCommentText = findViewById(R.id.device_status_block_comment_txt2);
        //최근 사용한 아이디 TextView 불러옴
        deviceLastUserText = findViewById(R.id.device_lastuser_txt2);
        deviceLastUserText.setOnClickListener(this::onLastUserClicked);
        // 사용 시작 날짜 및 끝난 날짜 불러옴
        deviceFirstDateText = findViewById(R.id.device_first_date_txt2);
        deviceLastDateText = findViewById(R.id.device_last_date_txt2);
        // 디바이스가 있는 위치를 불러옴
        deviceLastLocationText = findViewById(R.id.device_lastlocation_txt2);
        // 마지막에 사용한 카트리지 L TextView를 불러오고 누르면 마스터에서 카트리지 검색 화면 나타남
        lastCartridgeLText = findViewById(R.id.device_lastcartridge_l_txt2);
        lastCartridgeLText.setOnClickListener(this::onLastCartridgeLClicked);
        // 마지막에 사용한 카트리지 R TextView를 불러오고 누르면 마스터에서 카트리지 검색 화면 나타남
        lastCartridgeRText = findViewById(R.id.device_lastcartridge_r_txt2);
        lastCartridgeRText.setOnClickListener(this::onLastCartridgeRClicked);
        deviceSearchButton = findViewById(R.id.device_search);
        deviceSearchButton.setText("Search");
        deviceSearchButton.setOnClickListener(this::onDeviceSearchClicked);

        // 초기 Key(환경설정) 변경 Layout은 안보이게
        changeDeviceGroup = findViewById(R.id.change_device_group);
        changeDeviceGroup.setVisibility(View.GONE);

        // Stored in public static fields, so each new Master instance overwrites them.
        changeDeviceSerial1 = findViewById(R.id.change_device_s1);
        changeDeviceSerial2 = findViewById(R.id.change_device_s2);

        //첫번째 serial 입력하고 글자수가 4가 되면 다음 EditText로 넘어감
        TextWatcher textWatcher1 = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Focus moves on only when the length is exactly 4. Text that reaches a different
                // length in one edit, such as a longer paste, leaves focus where it is.
                if (s.toString().length() == 4) {
                    changeDeviceSerial2.requestFocus();
                }
            }
        };
        changeDeviceSerial1.addTextChangedListener(textWatcher1);

        // Key(환경설정) 변경 Layout의 색상 선택
        colorRadioGroup = findViewById(R.id.radioGroup);
        colorRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onColorChanged(group, checkedId));
        changeDeviceButton = findViewById(R.id.change_device_btn);
        changeDeviceButton.setOnClickListener(this::onChangeDeviceClicked);

        // 카트리지 정보 조회 Layout - 검색어 입력 EditText
        cartridgeSearch = findViewById(R.id.cartridge_search);

        cartridgeLrRadioGroup = findViewById(R.id.cartridge_lr_radio_group);
        cartridgeLrRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onCartridgeLrChanged(group, checkedId));

        cartridgeSelectRadioGroup = findViewById(R.id.cartridge_select_radio_group);
        cartridgeSelectRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onCartridgeTypeChanged(group, checkedId));
        // 카트리지 조회 시작 버튼(Search)
        cartridgeSearchButton = findViewById(R.id.cartridge_search_btn);
        cartridgeSearchButton.setOnClickListener(this::onCartridgeSearchClicked);
        // 초기 카트리지 조회 결과 화면 Layout은 안보이게
        cartridgeResultGroup = findViewById(R.id.cartridge_result_group);
        cartridgeResultGroup.setVisibility(View.GONE);
        // 해당 카트리지에 대한 조회 결과가 나오게 할 TextView를 불러옴
        cartridgeSubText = findViewById(R.id.cartridge_sub_txt2);
        // 결과에 성공 했을때 시작 날짜 나오는 TextView 불러오기
        cartridgeStartText = findViewById(R.id.cartridge_sub_start_txt2);
        // 결과에 성공 했을때 종료 날짜 나오는 TextView 불러오기
        cartridgeEndText = findViewById(R.id.cartridge_sub_end_txt2);

        //  유저 정보 조회 Layout - EditText(서브 아이디 = User Search ID 부분)
        userSearch = findViewById(R.id.user_search);

        // 유저 정보 조회 Layout - Search 버튼
        userSearchButton = findViewById(R.id.user_search_btn);
        userSearchButton.setOnClickListener(this::onUserSearchClicked);
        // 유저 정보 조회 Layout - 결과 화면 Layout
        userResultGroup = findViewById(R.id.user_result_group);
        // 유저 정보 조회 결과 화면은 초기에 안보이게
        userResultGroup.setVisibility(View.GONE);
        // 해당 유저에 대한 조회 결과가 나오게 할 TextView를 불러옴
        userSubText = findViewById(R.id.user_sub_txt2);
        // 결과에 성공 했을때 구독 시작 날짜 나오는 TextView 불러오기
        userSubStartText = findViewById(R.id.user_sub_start_txt2);
        // 결과에 성공 했을때 구독 종료 날짜 나오는 TextView 불러오기
        userSubEndText = findViewById(R.id.user_sub_end_txt2);

        orderNumSearch = findViewById(R.id.ordernum_search);

        orderNumResultGroup = findViewById(R.id.ordernum_result_group);
        orderNumResultGroup.setVisibility(View.GONE);

        orderNumSearchButton = findViewById(R.id.ordernum_search_btn);
        orderNumSearchButton.setOnClickListener(this::onOrderNumSearchClicked);
        orderUserText = findViewById(R.id.ordernum_order_user_txt2);
        orderCountryText = findViewById(R.id.ordernum_order_country_txt2);
        orderDateText = findViewById(R.id.ordernum_order_date_txt2);
        deliveryDateText = findViewById(R.id.ordernum_delivery_date_txt2);
        blueSerialLayout = findViewById(R.id.ordernum_device_serial_blue);
        redSerialLayout = findViewById(R.id.ordernum_device_serial_red);
        blueCount = findViewById(R.id.blue_count);
        redCount = findViewById(R.id.red_count);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain and loss. Each time it sets the background to the full display
        // height, so the layout does not depend on how tall the content is.
        super.onWindowFocusChanged(hasFocus);

        // 기기 정보 가져오기
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Size 변수에 기기 정보 담기
        display.getSize(size);
        // 변수에 값 대입하기
        screenHeight = size.y;
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Master.screenHeight);
        masterBackground.setLayoutParams(backgroundParams);
    }


}
