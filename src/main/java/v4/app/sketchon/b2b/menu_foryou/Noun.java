/*
 * Shows a paged, scrollable list of designs fetched from the server and lets the user preview,
 * rotate or print each one. A background task first posts for one page of image ids, then requests
 * each id's details. It appends every field to comma-joined strings, which are re-split into
 * parallel arrays indexed by list position. populateList then inflates one row per new index and
 * binds that row's click handlers to its index. The field page drives both the request and the
 * first index to render. listLoading and loadingMore keep a scroll near the bottom from starting a
 * second load while one runs.
 */
package v4.app.sketchon.b2b.menu_foryou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.ListItemView;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

import base.BaseActivity;

public class Noun extends BaseActivity {

    Button backButton;
    RelativeLayout background;
    ScrollView scrollView;
    LinearLayout listLayout;
    ImageView screenBlock;
    RelativeLayout progressLayout;

    /**
     * Time of the last accepted print tap, from SystemClock.elapsedRealtime; the initial 0 lets
     * the first tap through.
     */
    private long lastClickTime = 0;

    /**
     * Display height in pixels, refreshed on every window focus change and used as the fixed
     * height of the background.
     */
    public static int screenHeight;

    /**
     * Parallel arrays: index i in each one describes the same design, and they grow together as
     * pages load.
     */
    String[] imageIds = null;
    String[] descriptions = null;
    String[] skonPaths = null;
    String[] thumbnailPaths = null;
    String[] filenames = null;
    String[] profileImagePaths = null;
    String[] usernames;
    String[] tags = null;
    String[] rotations = null;

    /**
     * Comma-joined accumulators covering every page loaded so far. Each is split into the matching
     * array after each design is read, so a comma inside a value would shift every later index.
     */
    String imageIdList = "";
    String descriptionList = "";
    String skonPathList = "";
    String thumbnailPathList = "";
    String filenameList = "";
    String usernameList = "";
    String profileImagePathList = "";
    String tagList = "";
    String rotationList = "";

    /**
     * Number of pages already rendered. page * MainMenu.pageSize is the first index fetched and
     * drawn in the next pass; e.g. with pageSize 10, the second load covers indices 10 to 19.
     */
    int page = 0;

    /**
     * "1" while an image preview is open. While it is, back and taps on the screen block close the
     * preview instead of the screen.
     */
    String detailShown = "0";
    /**
     * Set to 1 after a bottom-of-list load is triggered and reset to 0 once the user scrolls away
     * from the bottom, so each arrival at the bottom starts at most one load.
     */
    int loadingMore = 0;

    /**
     * True from the start of a load until its rows are drawn or the server reports no content.
     */
    private boolean listLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_noun);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // Registers this screen in MainMenu's shared state; every exit path resets it back to the
        // main menu.
        MainMenu.currentActivity = Noun.this;
        MainMenu.currentScreen = "noun";

        background = findViewById(R.id.lists_online_background);
        progressLayout = findViewById(R.id.progressbar_layout_imgloading);
        backButton = findViewById(R.id.lists_back_btn);
        listLayout = findViewById(R.id.P_mylist_list);
        scrollView = findViewById(R.id.noun_list_scroll);
        screenBlock = findViewById(R.id.Lists_screen_block);

        // Events
        backButton.setOnClickListener(view -> closeScreen(view));
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onListScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY));
        screenBlock.setVisibility(View.GONE);
        screenBlock.setOnClickListener(view -> hideDetail(view));

        // List Setup
        loadList();
    }

    /**
     * listLoading is set before the task starts, so a scroll event arriving meanwhile cannot queue
     * a second request.
     */
    private void loadList() {
        listLoading = true;
        ListLoader asyncTask = new ListLoader();
        asyncTask.execute(null, null, null);
    }

    private void openUserCheck(View view) {
        Intent intent = new Intent(this, Setting_User_Check.class);
        startActivity(intent);
    }

    /**
     * Uses the tapped row's thumbnail path as the preview source and marks the preview as open for
     * back and hideDetail.
     */
    private void openImage(int position, View view) {
        detailShown = "1";
        showImagePreview(thumbnailPaths[position]);
    }

    /**
     * Flips the row's stored flag between "N" and "R" and turns the image 180 degrees to match.
     * prinkImage sends this flag, so what is shown and what is printed stay in step.
     */
    private void toggleRotation(int position, ImageView imgBoxImg, View view) {
        if(rotations[position].equals("N")) {
            rotations[position] = "R";
            imgBoxImg.setRotation(180);
        } else {
            rotations[position] = "N";
            imgBoxImg.setRotation(0);
        }
    }

    /**
     * Ignores taps within 2000 ms of the last accepted one. Otherwise copies the row's rotation
     * flag, filename, file path and id into MainMenu and triggers its print button; e.g. filename
     * "abc" with flag "R" gives printFileName "abc_R". The time is stored only after an accepted
     * tap, so rejected taps do not extend the wait.
     */
    private void prinkImage(int position, View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
            return;
        }

        MainMenu.rotationFlag = rotations[position];
        MainMenu.printFileName = filenames[position] + "_" + MainMenu.rotationFlag;
        MainMenu.printSkonPath = skonPaths[position];
        MainMenu.selectedDesignId = imageIds[position];

        MainMenu.analytics.logEvent("Banner_Noun_Prink_"+imageIds[position], MainMenu.eventParams);

        MainMenu.printButton.performClick();
        lastClickTime = SystemClock.elapsedRealtime();
    }

    /**
     * Resets MainMenu's current screen to the main menu before finishing, as back and both load
     * failures also do.
     */
    private void closeScreen(View view) {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Fetches one page in two stages off the UI thread and hands each outcome to the UI thread
     * through runOnUiThread.
     */
    private class ListLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // page is read when the task runs, so it must stay unchanged until populateList
            // increments it after drawing.
            String server_url_1st = StartApp.firstServerPath + "/app/collaboration/noun?size="+ MainMenu.pageSize +"&page="+ page;

            HttpURLConnection con = null;
            try {
                URL url = new URL(server_url_1st);
                con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("content-type", "application/json");
                con.setRequestProperty("Authorization", "Bearer "+ MainMenu.accessToken);

                InputStreamReader tmp = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();
                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str);
                    builder.append("\n");
                }
                reader.close();
                con.disconnect();
                String receivedData = builder.toString();
                Log.e("TEST", "ForYou -> Noun -> img_list_setup 이미지 정보 : "+ receivedData);

                JSONObject jsonObject = new JSONObject(receivedData);

                // hasContent is read as a string, and only the exact text "false" ends loading
                // with no rows; this is how a request past the last page stops the spinner.
                String hasContent = jsonObject.getString("hasContent");
                // Stores the server's safe-mode flag in MainMenu for other screens to read.
                MainMenu.isSafeMode = jsonObject.getBoolean("isSafeMode");

                if(hasContent.equals("false")) {

                    runOnUiThread(() -> hideProgress());

                } else {

                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject subJsonObject = jsonArray.getJSONObject(i);
                        // Ids from every page accumulate in imageIdList, so imageIds covers all
                        // pages and the detail loop starts at this page's first index.
                        imageIdList += subJsonObject.getString("imageId")+",";
                    }

                    imageIds = imageIdList.split(",");

                    // Requests each new id's details one by one; e.g. with pageSize 10 on page 1
                    // and 20 ids known, indices 10 to 19 are fetched.
                    for(int i = (page * MainMenu.pageSize); i < imageIds.length; i++) {

                        String server_url_2nd = StartApp.firstServerPath + "/app/collaboration/noun/id/" + imageIds[i];

                        try {
                            url = new URL(server_url_2nd);
                            con = (HttpURLConnection) url.openConnection();
                            con.setDefaultUseCaches(false);
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            con.setRequestMethod("POST");
                            con.setRequestProperty("content-type", "application/json");
                            con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                            tmp = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8);
                            reader = new BufferedReader(tmp);
                            builder = new StringBuilder();
                            while ((str = reader.readLine()) != null) {
                                builder.append(str + "\n");
                            }
                            reader.close();
                            receivedData = builder.toString();
                            Log.e("TEST", "ForYou -> Noun -> img_list_setup 이미지 수신 : "+ receivedData);

                            JSONArray jsonArray_sub = new JSONArray(receivedData);
                            JSONObject jsonObject_sub = jsonArray_sub.getJSONObject(0);

                            String descriptionTemp = jsonObject_sub.getString("description");
                            // An empty description becomes a space because split drops trailing
                            // empty strings. A blank last entry would otherwise shorten
                            // descriptions and break its index match with the other arrays.
                            if (descriptionTemp.equals("")){
                                descriptionTemp = " ";
                            }
                            // Commas are the list separator, so any inside the description are
                            // replaced with spaces.
                            descriptionTemp = descriptionTemp.replace(",", " ");
                            descriptionList += descriptionTemp + ",";
                            skonPathList += jsonObject_sub.getString("skonPath")+",";
                            thumbnailPathList += jsonObject_sub.getString("thumbnailPath")+",";
                            filenameList += jsonObject_sub.getString("filename")+",";
                            usernameList += jsonObject_sub.getString("username")+",";
                            profileImagePathList += jsonObject_sub.getString("profileImagePath")+",";
                            // The tags value arrives as JSON array text. Stripping brackets and
                            // quotes and splitting on commas turns ["cat","dog"] into cat and dog,
                            // stored as "#catexamplesystemtag#dogexamplesystemtag" plus the row
                            // comma. An empty array yields the single entry "#examplesystemtag",
                            // which populateList treats as no tags.
                            String tempTags = jsonObject_sub.getString("tags");
                            tempTags = tempTags.replace("[", "");
                            tempTags = tempTags.replace("]", "");
                            tempTags = tempTags.replace("\"","");
                            String[] tagArr = tempTags.split(",");
                            for (int j=0; j<tagArr.length; j++){
                                tagArr[j] = "#" + tagArr[j] + "examplesystemtag";
                                tagList += tagArr[j];
                            }
                            tagList += ",";
                            // Every design starts unrotated.
                            rotationList += "N,";

                            // All arrays are re-split after each design, so their lengths stay
                            // equal even if a later request fails.
                            descriptions = descriptionList.split(",");
                            skonPaths = skonPathList.split(",");
                            thumbnailPaths = thumbnailPathList.split(",");
                            filenames = filenameList.split(",");
                            usernames = usernameList.split(",");
                            profileImagePaths = profileImagePathList.split(",");
                            tags = tagList.split(",");
                            rotations = rotationList.split(",");
                        } catch (Exception e1) {
                            Log.e("TEST", "ForYou -> Noun -> img_list_setup : "+ e1);

                            runOnUiThread(() -> showLoadError());
                            return null;
                        } finally {
                            con.disconnect();
                        }
                    }

                    // Rows are drawn only after every design of the page has loaded.
                    runOnUiThread(() -> populateAfterLoad());

                }
            } catch (Exception e) {
                Log.e("TEST", "Foryou -> Noun -> img_list_setup : "+ e);

                runOnUiThread(() -> showLoadFailure());
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        /**
         * Shown when a detail request fails; leaves the screen the same way closeScreen does.
         */
        private void showLoadError() {

            Toast.makeText(Noun.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

        /**
         * Clears the loading flag so a later scroll to the bottom may try again.
         */
        private void hideProgress(){

            listLoading = false;
            progressLayout.setVisibility(View.GONE);
        }

        private void populateAfterLoad() {

            populateList();
        }

        /**
         * Shown when the page request or its parsing fails.
         */
        private void showLoadFailure() {

            Toast.makeText(Noun.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    /**
     * Triggers when the scroll position is within 50 px of the bottom of the content. For example,
     * with content bottom 3000 and view height 1000, any scrollY above 1950 qualifies.
     */
    private void onListScrolled(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (scrollView.getScrollY() > (scrollView.getChildAt(0).getBottom() - scrollView.getHeight() - 50)) {

            if (loadingMore == 0 && !listLoading){
                loadingMore = 1;
                loadList();
            }
        } else {
            loadingMore = 0;
        }
    }

    /**
     * Draws rows for indices from page * MainMenu.pageSize up to descriptions.length, then
     * advances page. Each ListItemView is added before its views are looked up by layout id, and
     * each found view is then renamed to id i + 1. Because earlier rows were renamed, the next
     * lookup of the same layout id reaches the newly added row.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void populateList() {

        Log.e("TEST", "ForYou -> Noun -> 리스트에 노출 된 이미지 개수 : "+descriptions.length);

        // The spinner stays visible after a full page, since more pages may follow.
        progressLayout.setVisibility(View.VISIBLE);
        for(int i = (page * MainMenu.pageSize); i < descriptions.length; i++) {

            ListItemView mlv = new ListItemView(getApplicationContext());
            listLayout.addView(mlv);
            final RelativeLayout imgBox = findViewById(R.id.img_box);
            imgBox.setId(i+1);

            final RelativeLayout safBox = findViewById(R.id.img_box_safebox);
            safBox.setId(i+1);
            // The safe-mode cover starts hidden on every row.
            safBox.setVisibility(View.GONE);

            final RelativeLayout safBoxUnLockBtn = findViewById(R.id.img_box_safebox_unlock_btn_group);
            safBoxUnLockBtn.setId(i+1);
            safBoxUnLockBtn.setOnClickListener(view -> openUserCheck(view));

            final ImageView profile_img = findViewById(R.id.profile_img);
            profile_img.setId(i+1);

            com.bumptech.glide.Glide.with(getApplicationContext())
                    .load(profileImagePaths[i])
                    .thumbnail(0.02f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .timeout(60000)
                    .into(profile_img);

            final TextView username = findViewById(R.id.profile_username);
            username.setId(i+1);
            username.setText("Example Company");

            // Image
            final ImageView imgBoxImg = findViewById(R.id.img_box_img);
            imgBoxImg.setId(i+1);

            com.bumptech.glide.Glide.with(getApplicationContext())
                    .load(thumbnailPaths[i])
                    .thumbnail(0.02f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .timeout(60000)
                    .into(imgBoxImg);

            // Each listener captures its own copy of i, because a lambda needs an effectively
            // final value.
            int finalI1 = i;
            imgBoxImg.setOnClickListener(view -> openImage(finalI1, view));

            // For printer code "PKCL", the thumbnail is shown in grayscale by setting saturation
            // to 0.
            if (MainMenu.printerCode.equals("PKCL")){
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                imgBoxImg.setColorFilter(filter);
            }

            // Category
            final TextView category = findViewById(R.id.img_box_category);
            category.setId(i+1);
            category.setText("Noun Project");
            category.setBackgroundResource(R.drawable.edge_round_bg_category);

            final TextView description = findViewById(R.id.img_box_description);
            description.setId(i+1);
            description.setText(descriptions[i]);

            // "#examplesystemtag" is the stored form of a design with no tags, so the plain
            // description is kept.
            if (tags[i].equals("#examplesystemtag")) {
                try {
                    description.setText(descriptions[i]);
                } catch (Exception e) {
                    description.setText("");
                }
            } else {
                // Splitting on the marker gives the tags with their leading #, e.g. "#cat" and
                // "#dog". Each tag is linked where it appears in the description.
                String str[] = tags[i].split("examplesystemtag");
                Spannable spannable = Spannable.Factory.getInstance().newSpannable(descriptions[i]);
                String stringed = spannable.toString();

                int[] startArray = new int[str.length];
                int start = 0;
                int end = 0;

                try {
                    // Link each tag in the description; a repeated tag takes its next occurrence
                    for (int j = 0; j < str.length; j++) {
                        start = stringed.indexOf(str[j]);
                        end = start + str[j].length();

                        // If this start equals an earlier tag's start, the search resumes after
                        // the current match and the check restarts from k = 0 (k = -1 before the
                        // increment). E.g. tags "#a","#a" in "x #a y #a" link index 2, then index
                        // 7.
                        for (int k = 0; k < j && start >= 0; k++) {
                            if (start == startArray[k]) {
                                start = stringed.indexOf(str[j], end);
                                end = start + str[j].length();
                                k = -1;
                            }
                        }

                        startArray[j] = start;
                        if (start < 0) continue;
                        // Drops the leading # so the search keyword is the bare tag.
                        String str_sub = str[j].substring(1);

                        ClickableSpan clickSpan = new ClickableSpan() {

                            @Override
                            public void onClick(View view) {
                                // Opens search with category "3" and the tag as keyword, then
                                // closes this list.
                                Intent i = new Intent(Noun.this, Search_Main.class);
                                i.putExtra("category_id", "3");
                                i.putExtra("keyword", str_sub);
                                startActivity(i);

                                finish();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                                ds.setColor(Color.parseColor("#449AFF"));
                            }
                        };
                        // A tag missing from the text gives start -1 and is skipped above.
                        spannable.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    description.setText(spannable);
                    description.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    Log.e("TEST", "해당 이미지의 태그 이상으로 표시 안함 : "+e);
                }
            }

            final Button rotateBtn = findViewById(R.id.img_box_rotate_btn);
            rotateBtn.setId(i+1);
            int finalI = i;
            rotateBtn.setOnClickListener(view -> toggleRotation(finalI, imgBoxImg, view));

            final FrameLayout prinkBtnContainer = findViewById(R.id.img_box_prink_btn);
            prinkBtnContainer.setId(i+1);
            int finalI2 = i;
            prinkBtnContainer.setOnClickListener(view -> prinkImage(finalI2, view));
        }
        // Advancing page here makes the next load start right after the rows just drawn.
        page++;
        listLoading = false;
        background.requestFocus();

        // A row count that is not a multiple of the page size means the last page was short, so
        // the spinner is hidden. E.g. with pageSize 10, 23 rows hides it, while 20 rows leave it
        // for the next load to settle.
        if(descriptions.length % MainMenu.pageSize != 0) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void hideDetail(View view) {

        if(detailShown.equals("1")){
            detailShown = "0";
            hideImagePreview();
            screenBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Pins the background to the full display height each time the window gains or loses focus.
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

    /**
     * Closes an open preview first; only a second back press leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if(detailShown.equals("1")){
            detailShown = "0";
            hideImagePreview();
            screenBlock.setVisibility(View.GONE);
        } else {
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }
}
