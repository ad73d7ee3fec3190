/*
 * Collects a start and end date, each as a two-digit day, a four-digit year and a month picked
 * from a slide-up list, and shows how many times the server counted between them. Every day or
 * year edit and every month pick repeats the same completeness check. Once all six parts are
 * filled, it builds startDate and endDate and starts a CountFetchTask. That task reads those two
 * fields, calls the count endpoint off the UI thread and posts the answer back to the result
 * views. panelState and selectingSide track the picker between opening and picking, and the detail
 * link reuses the last built dates.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;

/**
 * Single screen with no saved-state handling, so the entered fields and chosen month codes exist
 * only in the views and fields of the live instance.
 */
public class Setting_Counter extends Activity {
    RelativeLayout backgroundLayout;
    Button backButton;
    ScrollView monthListScroll;
    ImageView screenBlock;
    TextView fromMonthText, toMonthText;
    /**
     * Each of these is bound in onCreate to one entry of the month list, and its click goes to the
     * selectMonth method for that same list position.
     */
    TextView monthOption1,monthOption2,monthOption4,monthOption5,monthOption6,monthOption7,monthOption8,monthOption9,monthOption10;
    TextView monthOption11,monthOption12,monthOption122, resultDetailText,resultText,noResultText;
    /**
     * Completeness is judged only by text length: two characters for a day, four for a year.
     */
    EditText fromDayEdit, fromYearEdit, toDayEdit, toYearEdit;
    FrameLayout fromMonthGroup, toMonthGroup;

    // panelState is "1" while the month list is shown; selectingSide is "1" for the start month, "2" for the end month
    String startDate, endDate, panelState="0", fromMonthCode="0", toMonthCode="0", selectingSide="0";
    /**
     * Static, so any class can read the last measured display height. It is written on every
     * window focus change of this screen.
     */
    public static int  screenHeight;
    InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_counter);
        // Slides the screen in from the bottom; leaveScreen and onBackPressed use the reverse
        // animation.
        overridePendingTransition(R.anim.sub_menu_bottom_to_center, R.anim.slide_out_center);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        backgroundLayout = (RelativeLayout) findViewById(R.id.counter_background);
        // The handler returns false, so the touch is not consumed and the background still gets
        // normal touch handling after the keyboard is dismissed.
        backgroundLayout.setOnTouchListener((view, event) -> hideKeyboardOnTouch(view, event));

        backButton = (Button)findViewById(R.id.counter_back);
        backButton.setOnClickListener(view -> leaveScreen(view));

        monthListScroll = (ScrollView)findViewById(R.id.counter_select_mon_list);
        // The month list starts hidden and is shown only by openFromMonthPicker or
        // openToMonthPicker.
        monthListScroll.setVisibility(View.GONE);

        screenBlock = (ImageView)findViewById(R.id.counter_screen_block);
        screenBlock.setVisibility(View.GONE);
        // screenBlock is shown behind the list while it is open, so a tap anywhere outside the
        // list closes the picker without choosing a month.
        screenBlock.setOnClickListener(view -> closeMonthPicker(view));

        fromMonthText = (TextView)findViewById(R.id.from_mon);
        toMonthText = (TextView)findViewById(R.id.to_mon);

        monthOption1 = (TextView) findViewById(R.id.account_account_menu_counter_mon_1);
        // The eleven listeners below repeat this pattern for list positions two to twelve; their
        // month code is fixed in the called method, not here.
        monthOption1.setOnClickListener(view -> selectMonth1(view));

        monthOption2 = (TextView) findViewById(R.id.account_account_menu_counter_mon_2);
        monthOption2.setOnClickListener(view -> selectMonth2(view));

        monthOption4 = (TextView) findViewById(R.id.account_account_menu_counter_mon_3);
        monthOption4.setOnClickListener(view -> selectMonth3(view));

        monthOption5 = (TextView) findViewById(R.id.account_account_menu_counter_mon_4);
        monthOption5.setOnClickListener(view -> selectMonth4(view));

        monthOption6 = (TextView) findViewById(R.id.account_account_menu_counter_mon_5);
        monthOption6.setOnClickListener(view -> selectMonth5(view));

        monthOption7 = (TextView) findViewById(R.id.account_account_menu_counter_mon_6);
        monthOption7.setOnClickListener(view -> selectMonth6(view));

        monthOption8 = (TextView) findViewById(R.id.account_account_menu_counter_mon_7);
        monthOption8.setOnClickListener(view -> selectMonth7(view));

        monthOption9 = (TextView) findViewById(R.id.account_account_menu_counter_mon_8);
        monthOption9.setOnClickListener(view -> selectMonth8(view));

        monthOption10 = (TextView) findViewById(R.id.account_account_menu_counter_mon_9);
        monthOption10.setOnClickListener(view -> selectMonth9(view));

        monthOption11 = (TextView) findViewById(R.id.account_account_menu_counter_mon_10);
        monthOption11.setOnClickListener(view -> selectMonth10(view));

        monthOption12 = (TextView) findViewById(R.id.account_account_menu_counter_mon_11);
        monthOption12.setOnClickListener(view -> selectMonth11(view));

        monthOption122 = (TextView) findViewById(R.id.account_account_menu_counter_mon_12);
        monthOption122.setOnClickListener(view -> selectMonth12(view));

        fromDayEdit = (EditText)findViewById(R.id.from_day);
        // This watcher also reads fromYearEdit and the two end-date edits, which are assigned
        // further down in onCreate. It works because afterTextChanged fires only on later edits,
        // not when the listener is registered.
        fromDayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Closes the keyboard as soon as the day reaches its full two characters, so the
                // user can move to the next part.
                if (fromDayEdit.getText().toString().length()==2) {
                    inputMethodManager.hideSoftInputFromWindow(fromDayEdit.getWindowToken(), 0);
                }

                // All six parts must be complete: both days 2 characters, both years 4, and both
                // month codes changed from the initial "0". Only lengths are checked, so any two
                // characters pass as a day.
                if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                        (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

                    // Concatenates year, month code and day into an eight-character string, 4 + 2
                    // + 2. For example, year "1234", month "05" and day "06" give "12340506".
                    // These must be set before runSearch because the background task reads the
                    // fields when it runs.
                    startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
                    endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
                    // Each edit that leaves all six parts complete starts another request.
                    // Retyping a digit of a complete field therefore searches again.
                    runSearch();
                }
            }
        });

        fromMonthGroup = (FrameLayout)findViewById(R.id.from_mon_group);
        // Opens the picker with selectingSide "1", so the next month tapped fills the start date.
        fromMonthGroup.setOnClickListener(view -> openFromMonthPicker(view));

        fromYearEdit = (EditText)findViewById(R.id.from_year);
        fromYearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the day watcher, but the keyboard closes at four characters.
                if (fromYearEdit.getText().toString().length()==4) {
                    inputMethodManager.hideSoftInputFromWindow(fromYearEdit.getWindowToken(), 0);
                }

                // Same six-part check as in every other watcher. Whichever field completes last
                // triggers the search.
                if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                        (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

                    startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
                    endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
                    runSearch();
                }
            }
        });

        toDayEdit = (EditText)findViewById(R.id.to_day);
        // The end-day watcher differs from the start-day watcher only in which field closes the
        // keyboard; the completeness check and date building are identical.
        toDayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (toDayEdit.getText().toString().length()==2) {
                    inputMethodManager.hideSoftInputFromWindow(toDayEdit.getWindowToken(), 0);
                }

                if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                        (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

                    startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
                    endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
                    runSearch();
                }
            }
        });

        toMonthGroup = (FrameLayout)findViewById(R.id.to_mon_group);
        // Opens the picker with selectingSide "2"; every month method treats any side other than
        // "1" as the end date.
        toMonthGroup.setOnClickListener(view -> openToMonthPicker(view));

        toYearEdit = (EditText)findViewById(R.id.to_year);
        // End-year watcher: the keyboard closes at four characters, then the shared completeness
        // check runs.
        toYearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (toYearEdit.getText().toString().length()==4) {
                    inputMethodManager.hideSoftInputFromWindow(toYearEdit.getWindowToken(), 0);
                }

                if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                        (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

                    startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
                    endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
                    runSearch();
                }
            }
        });

        resultText = (TextView)findViewById(R.id.counter_result_txt);
        // The count and detail views start hidden. noResultText keeps its layout visibility until
        // a response arrives.
        resultText.setVisibility(View.GONE);

        noResultText = (TextView)findViewById(R.id.counter_result_txt_no);

        resultDetailText = (TextView)findViewById(R.id.counter_result_detail);
        // The detail label is built from the string resource plus a trailing " >". Tapping it
        // calls openDetail.
        resultDetailText.setText(getString(R.string.account_account_menu_counter_detail) + " >");
        resultDetailText.setVisibility(View.GONE);
        resultDetailText.setOnClickListener(view -> openDetail(view));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display.getSize gives the usable display area, so this height can differ from the
        // physical screen height.
        screenHeight = size.y;
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(imageParams);
    }

    @Override
    public void onBackPressed() {
        if(panelState.equals("1")){
            // Resetting panelState here keeps it in step with the list's visibility; otherwise the
            // next back press would run this branch again on an already hidden list.
            panelState = "0";

            Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            monthListScroll.startAnimation(slideOutBottom);
            monthListScroll.setVisibility(View.GONE);
            screenBlock.setVisibility(View.GONE);

        }else{
            this.finish();
            // Must follow finish() for the exit animation to replace the default transition.
            overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
        }
    }

    /**
     * Back-button handler. Unlike onBackPressed it finishes even when the month picker is open.
     */
    private void leaveScreen(View v) {
        this.finish();
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }

    /**
     * Marks the picker as open for the start side, so the month methods write fromMonthCode and
     * fromMonthText.
     */
    private void openFromMonthPicker(View v) {
        panelState="1";
        selectingSide = "1";

        try{
            // getCurrentFocus() returns null when no view has focus. The resulting exception is
            // swallowed so the picker still opens.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){

        }

        Animation slideInBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
        // The animation starts before the list is made visible, so the slide-in plays as the list
        // appears.
        monthListScroll.startAnimation(slideInBottom);
        monthListScroll.setVisibility(View.VISIBLE);

        screenBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors openFromMonthPicker, but with selectingSide "2", so the picked month goes to the end
     * date.
     */
    private void openToMonthPicker(View v) {
        panelState="1";
        selectingSide = "2";

        try{
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){

        }

        Animation slideInBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
        monthListScroll.startAnimation(slideInBottom);
        monthListScroll.setVisibility(View.VISIBLE);

        screenBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while panelState is "1". A tap on the block when the picker is already closed
     * changes nothing.
     */
    private void closeMonthPicker(View v) {
        if(panelState.equals("1")) {
            panelState = "0";

            Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            monthListScroll.startAnimation(slideOutBottom);
            monthListScroll.setVisibility(View.GONE);

            screenBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Stores "01" as the month code for the side set when the picker opened and shows the matching
     * month label. It then runs the shared completeness check, so picking the last missing part
     * starts the search.
     */
    private void selectMonth1(View v){

        // selectingSide is always "1" or "2" here, because the list can only be tapped after one
        // of the open methods has set it.
        if(selectingSide.equals("1")){
            fromMonthCode = "01";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_1);

        }else{
            toMonthCode = "01";
            toMonthText.setText(R.string.account_account_menu_counter_mon_1);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        // The picker closes after any search has been launched. The request runs asynchronously,
        // so closing does not wait for it.
        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Same flow as selectMonth1 with code "02". Picking a month for a side that already had one
     * overwrites it and may start a new search.
     */
    private void selectMonth2(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "02";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_2);

        }else{
            toMonthCode = "02";
            toMonthText.setText(R.string.account_account_menu_counter_mon_2);
        }


        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Third list position. The code is "03", zero-padded to keep the built date eight characters
     * long.
     */
    private void selectMonth3(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "03";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_3);

        }else{
            toMonthCode = "03";
            toMonthText.setText(R.string.account_account_menu_counter_mon_3);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Fourth list position, code "04". Same check, search and closing order as the other month
     * methods.
     */
    private void selectMonth4(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "04";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_4);

        }else{
            toMonthCode = "04";
            toMonthText.setText(R.string.account_account_menu_counter_mon_4);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Fifth list position, code "05".
     */
    private void selectMonth5(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "05";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_5);

        }else{
            toMonthCode = "05";
            toMonthText.setText(R.string.account_account_menu_counter_mon_5);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Sixth list position, code "06".
     */
    private void selectMonth6(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "06";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_6);

        }else{
            toMonthCode = "06";
            toMonthText.setText(R.string.account_account_menu_counter_mon_6);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Seventh list position, code "07".
     */
    private void selectMonth7(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "07";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_7);

        }else{
            toMonthCode = "07";
            toMonthText.setText(R.string.account_account_menu_counter_mon_7);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Eighth list position, code "08".
     */
    private void selectMonth8(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "08";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_8);

        }else{
            toMonthCode = "08";
            toMonthText.setText(R.string.account_account_menu_counter_mon_8);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Ninth list position, code "09"; the last single-digit month, stored with its leading zero.
     */
    private void selectMonth9(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "09";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_9);

        }else{
            toMonthCode = "09";
            toMonthText.setText(R.string.account_account_menu_counter_mon_9);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Tenth list position, code "10". From here on the code is already two digits, with no
     * padding.
     */
    private void selectMonth10(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "10";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_10);

        }else{
            toMonthCode = "10";
            toMonthText.setText(R.string.account_account_menu_counter_mon_10);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Eleventh list position, code "11".
     */
    private void selectMonth11(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "11";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_11);

        }else{
            toMonthCode = "11";
            toMonthText.setText(R.string.account_account_menu_counter_mon_11);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Twelfth list position, code "12". Its closing steps match closeMonthPicker but skip the
     * panelState check, since the list is known to be open.
     */
    private void selectMonth12(View v){

        if(selectingSide.equals("1")){
            fromMonthCode = "12";
            fromMonthText.setText(R.string.account_account_menu_counter_mon_12);

        }else{
            toMonthCode = "12";
            toMonthText.setText(R.string.account_account_menu_counter_mon_12);
        }

        if ((fromDayEdit.getText().toString().length()==2)&&(fromYearEdit.getText().toString().length()==4)&&(!fromMonthCode.equals("0"))&&
                (toDayEdit.getText().toString().length()==2)&&(toYearEdit.getText().toString().length()==4)&&(!toMonthCode.equals("0"))){

            startDate = fromYearEdit.getText().toString()+fromMonthCode+fromDayEdit.getText().toString();
            endDate = toYearEdit.getText().toString()+toMonthCode+toDayEdit.getText().toString();
            runSearch();
        }

        panelState="0";

        Animation slideOutBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        monthListScroll.startAnimation(slideOutBottom);
        monthListScroll.setVisibility(View.GONE);

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * Creates a fresh task on every call because an AsyncTask instance can be executed only once.
     * The null arguments are ignored by doInBackground.
     */
    private void runSearch(){
        new CountFetchTask().execute(null, null, null);
    }

    /**
     * Hides the keyboard only on the first touch-down, not on move or up events. A missing focused
     * view is tolerated through the swallowed exception.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent evt) {
        int eventaction = evt.getAction();

        if(eventaction == MotionEvent.ACTION_DOWN) {
            try{
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }catch(Exception e){

            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * Runs the count request off the UI thread and switches back to it with runOnUiThread for
     * every view change or toast, since views may only be touched on the UI thread.
     */
    private class CountFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            HttpURLConnection httpConn = null;
            BufferedReader in = null;
            try{
                // Reads startDate and endDate when the task runs, not when it was created. Two
                // overlapping tasks can therefore both send the latest dates.
                URL url = new URL(StartApp.apiBaseUrl + "/app/prints/count" +
                        "?start=" + startDate + "&end=" + endDate);

                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDefaultUseCaches(false);
                httpConn.setDoInput(true);
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
                // Authenticates with the access token held in MainMenu.accessToken as a Bearer
                // header.
                httpConn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                // For an error HTTP status, getInputStream throws, which routes the request to the
                // catch block and the no-result view.
                InputStreamReader responseBodyReader =
                        new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8);
                in = new BufferedReader(responseBodyReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;

                // readLine strips line endings, so each line gets a newline back. This does not
                // change how the JSON is parsed.
                while ((inputLine = in.readLine()) != null) {
                    stringBuilder.append(inputLine);
                    stringBuilder.append("\n");
                }

                String printeResult = stringBuilder.toString();
                Log.e("TEST","Settings -> Settings_Counter -> img_count_select : "+printeResult);

                // A body that is not a JSON object, or that lacks "result" or "responseObject",
                // throws here and also ends in the no-result view.
                JSONObject countSelectResult = new JSONObject(printeResult);
                // JSONObject.getString turns non-string values into text, so a boolean true
                // becomes "true" and a number 5 becomes "5", which the string comparisons below
                // rely on.
                String result = countSelectResult.getString("result");
                String responseObject = countSelectResult.getString("responseObject");

                // Only a result of "true" shows the count. Any other value shows a toast and
                // leaves the previous result views as they were.
                if(result.equals("true")) {
                    Setting_Counter.this.runOnUiThread(() -> showResultCount(responseObject));

                }else{
                    Log.e("TEST","Setting_Counter -> 달력 검색 에러");

                    Setting_Counter.this.runOnUiThread(() ->
                            Toast.makeText(Setting_Counter.this, "Please check your wifi & brisaren device", Toast.LENGTH_SHORT).show());
                }

            }catch(Exception e){
                // Covers network failure, error status and malformed or incomplete JSON alike: all
                // of them show the no-result state.
                Setting_Counter.this.runOnUiThread(() -> showNoResult());
                Log.e("TEST","Setting_Counter -> 달력 검색 에러 혹은 검색결과 없음(현재 시간보다 앞선 시간일 경우 디비에 데이터 없음) : "+e);
            }finally{
                // Closes the reader and the connection whether or not the request succeeded. The
                // null checks cover a failure before either was assigned.
                try{
                    if (in != null) in.close();
                }catch(Exception e){

                }
                if (httpConn != null) httpConn.disconnect();
            }

            return null;
        }

        /**
         * Chooses the view by exact string match: "0" shows the no-result text and hides the
         * detail link, "1" shows "1 time", and any other value, for example "5", shows "5 times"
         * with the detail link. In the "0" branch the "0 time" text is set on a view that stays
         * hidden.
         */
        private void showResultCount(String responseObject) {
            if(responseObject.equals("0")){
                resultText.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
                resultDetailText.setVisibility(View.GONE);
                resultText.setText(responseObject + " time");

            }else if(!responseObject.equals("1")){
                resultText.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                resultDetailText.setVisibility(View.VISIBLE);
                resultText.setText(responseObject + " times");

            }else{
                resultText.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                resultDetailText.setVisibility(View.VISIBLE);
                resultText.setText(responseObject + " time");
            }
        }

        /**
         * Same visibility as the "0" branch of showResultCount, but resultText keeps whatever
         * count it last held, hidden.
         */
        private void showNoResult() {
            resultText.setVisibility(View.GONE);
            noResultText.setVisibility(View.VISIBLE);
            resultDetailText.setVisibility(View.GONE);
        }
    }

    /**
     * The link is visible only after a nonzero count, so both dates are set by then. They are the
     * dates of the last complete entry, which can differ from the fields if the user has since
     * cleared part of one.
     */
    private void openDetail(View v){
        Intent countStartButton = new Intent(Setting_Counter.this, Setting_Counter_Detail.class);

        // The detail screen receives the two eight-character date strings under the keys
        // "start_date" and "end_date".
        countStartButton.putExtra("start_date", startDate);
        countStartButton.putExtra("end_date", endDate);

        startActivity(countStartButton);
    }
}
