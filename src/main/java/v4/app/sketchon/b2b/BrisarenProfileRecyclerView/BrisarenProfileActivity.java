/*
 * Shows another user's profile with a paged list of their designs, and passes a tapped design to
 * the main menu's print flow. onCreate reads the "userId" extra and builds the list and its scroll
 * listener. loadProfile then fetches the profile: if its loginId matches MainMenu.loginId the
 * account screen opens instead, otherwise an adapter is built around the shared items list and
 * requestPage loads pages of 10. Scrolling to the last adapter position asks for the next page
 * while hasNext is true and isLoading is false. The activity reads and writes MainMenu's static
 * fields for the token, the current activity and printing.
 */
package v4.app.sketchon.b2b.BrisarenProfileRecyclerView;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiConfig;

import okhttp3.ResponseBody;

import base.BaseActivity;

import model.ListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import model.DesignInfo;
import model.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.json.JSONException;

import app.brisaren.list.BrisarenListAdapter;
import app.brisaren.list.BrisarenListListener;

import printer.ble.BlePrinter;
import printer.ble.Constants;

import timber.log.Timber;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.Account_Main;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

public class BrisarenProfileActivity extends BaseActivity implements BrisarenListListener
{
    /**
     * Built once when the instance is created, so it keeps whatever MainMenu.accessToken held at
     * that moment.
     */
    private final String authHeader = "Bearer " + MainMenu.accessToken;

    /**
     * Taken from the "userId" intent extra; used to fetch the profile and to filter designs on the
     * last page.
     */
    private String userId;

    /**
     * Set from profile.username once the profile loads; requestPage sends it, so pages can only be
     * requested after loadProfile succeeds.
     */
    protected String userKey;

    private RecyclerView  recyclerView;
    /**
     * The notify calls here treat position 0 as the profile header, positions 1..items.size() as
     * designs, and items.size()+1 as the footer whose loading indicator follows wrapContent.
     */
    BrisarenListAdapter adapter;

    private UserInfo profile;

    /**
     * The same list instance is handed to the adapter, so rows are added here and then announced
     * with notify calls.
     */
    ArrayList<DesignInfo> items;

    /**
     * Copied from the response's "isNext"; the scroll listener only requests more while it is
     * true.
     */
    boolean hasNext;

    /**
     * elapsedRealtime of the last handled item click, used for the 2-second debounce.
     */
    private long lastClickTime = 0;

    /**
     * Page index for the next request; starts at 0 and is then replaced by the server's
     * "nextPageCount".
     */
    private int nextPage = 0;

    /**
     * Set when a user or tag click opens the image preview, so back closes that preview before
     * leaving.
     */
    private boolean hasError = false;

    /**
     * True while a page request is in flight; the response and failure paths clear it so scrolling
     * can request again.
     */
    private boolean isLoading = false;

    /**
     * Points MainMenu's current activity and screen "0" back at the main menu before finishing, so
     * its static state does not refer to this closed screen.
     */
    private void returnToMain ()
    {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        finish();
    }


    private void requestPage()
    {
        createService().getUserDesigns(authHeader, userKey, nextPage, 10).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try
                {
                    if (response.body() != null)
                    {
                        ListResponse res = new ListResponse(JsonParser.parseString(response.body().string()).getAsJsonObject());

                        JsonArray contents = res.getResponseObject().get("contents").getAsJsonArray();

                        // The server's safe-mode flag is copied into MainMenu's static field on
                        // every page.
                        MainMenu.isSafeMode = res.getResponseObject().get("isSafeMode").getAsBoolean();
                        // Total post count is shown by the header row, hence the refresh of
                        // position 0.
                        adapter.postCount = res.getResponseObject().get("total").getAsInt();
                        adapter.notifyItemChanged(0);

                        hasNext = res.getResponseObject().get("isNext").getAsBoolean();

                        int totalPage = res.getResponseObject().get("totalPage").getAsInt();

                        if (response.body() == null)
                        {
                            Timber.tag("Brisaren Profile RecyclerView").e("response.body null");
                            isLoading = false;
                        }
                        else if (!res.getResponseObject().get("hasContents").getAsBoolean())
                        {
                            Timber.tag("Brisaren Profile RecyclerView").e("requestDesign 컨텐츠 없음");
                            isLoading = false;
                        }
                        else if (response.isSuccessful())
                        {
                            // Assigns hasNext to wrapContent, so the footer spinner stays only
                            // while more pages exist; this branch handles the last page.
                            if (!(adapter.wrapContent = hasNext))
                            {
                                int before = items.size();
                                for (int i = 0; i < contents.size(); i++)
                                {
                                    DesignInfo designInfo = new DesignInfo(contents.get(i).getAsJsonObject());
                                    // On the last page only designs whose userId matches this
                                    // profile's id are kept; earlier pages are appended
                                    // unfiltered.
                                    if (userId.equals(String.valueOf(designInfo.userId)))
                                    {
                                        items.add(designInfo);
                                    }
                                }

                                if (contents.size() > 0)
                                {
                                    // The +1 skips the header row: with 12 items before and 3
                                    // kept, positions 13 to 15 are inserted.
                                    adapter.notifyItemRangeInserted(before + 1, items.size() - before);
                                }
                                else
                                {
                                    adapter.wrapContent = false;
                                }

                                // Refreshes the footer so its spinner disappears after the last
                                // page.
                                adapter.notifyItemChanged(items.size() + 1);
                            }
                            else
                            {
                                if (contents.size() > 0)
                                {
                                    for (int i = 0; i < contents.size(); i++)
                                    {
                                        DesignInfo designInfo = new DesignInfo(contents.get(i).getAsJsonObject());

                                        items.add(designInfo);
                                    }

                                    if (nextPage != 0)
                                    {
                                        // Start is the old size plus one for the header: with 10
                                        // items before and 10 new, items.size() is 20 and start is
                                        // 20 - 9 = 11.
                                        adapter.notifyItemRangeInserted((items.size()) - (contents.size() - 1), contents.size());
                                        adapter.notifyItemChanged(items.size() + 1);
                                    }
                                    else
                                    {
                                        // The first page fills an empty list, so the whole adapter
                                        // is refreshed.
                                        adapter.notifyDataSetChanged();
                                    }

                                    if (nextPage <= totalPage)
                                    {
                                        // The next page number comes from the server rather than
                                        // being incremented here.
                                        nextPage = res.getResponseObject().get("nextPageCount").getAsInt();
                                    }
                                }
                                else
                                {
                                    // An empty page while more are announced still hides the
                                    // spinner.
                                    adapter.wrapContent = false;
                                    adapter.notifyItemChanged(items.size() + 1);
                                }
                            }
                        }
                        else
                        {
                            Timber.tag("Retrofit Response Error").e("Failed");
                        }

                        // Reached after every branch above, including the logged error for an
                        // unsuccessful response.
                        isLoading = false;
                    }
                    else
                    {
                        isLoading = false;
                    }
                }
                catch (IOException e)
                {
                    // Only an IOException from reading the body is caught; isLoading is cleared so
                    // scrolling can retry.
                    e.printStackTrace();
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable)
            {
                Timber.tag("Profile").e("Retrofit Response Error");
                Timber.e(throwable);
                isLoading = false;
                // Hides the spinner after a network failure; nextPage and hasNext are unchanged,
                // so scrolling to the bottom again retries the same page.
                adapter.wrapContent = false;
                adapter.notifyItemChanged(items.size() + 1);
            }
        });
    }

    private void loadProfile ()
    {
        createService().getUserProfile(authHeader, userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful())
                {
                    try
                    {
                        JsonElement jsonObject = JsonParser.parseString(response.body().string()).getAsJsonObject();

                        profile = new UserInfo(jsonObject.getAsJsonObject().get("responseObject").getAsJsonObject());


                        // For the user's own profile the account screen opens instead; no adapter
                        // is made, no pages load, and this activity stays open beneath it.
                        if (profile.loginId.equals(MainMenu.loginId))
                        {
                            /* 현재 사용자의 프린커 프로필 선택한 경우에는 RecyclerView 띄우지 않고 실제 프로필 화면으로 이동 */
                            Intent intent = new Intent (BrisarenProfileActivity.this, Account_Main.class);
                            startActivity(intent);
                        }
                        else
                        {
                            // The adapter only exists after this line, so no page is requested
                            // before the profile arrives.
                            adapter = new BrisarenListAdapter(BrisarenProfileActivity.this, true, profile, BrisarenProfileActivity.this, items);
                            recyclerView.setAdapter(adapter);
                            // userKey must be set before requestPage, which sends it with the
                            // request.
                            userKey = profile.username;

                            requestPage();
                        }

                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // An unsuccessful profile response is only logged; the list stays empty and no
                    // pages load.
                    Timber.tag("Profile").e("Retrofit Request Failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable)
            {
                Timber.tag("Profile").e("Retrofit Response Error");
                Timber.e(throwable);
            }
        });
    }

    /**
     * Builds a new Retrofit client on every call; bodies are read as raw ResponseBody and parsed
     * by hand with JsonParser.
     */
    private ApiConfig.ApiCatalog.ApiService createService()
    {
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.ApiCatalog.baseUrl())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(ApiConfig.ApiCatalog.ApiService.class);
    }

    private void initViews()
    {
        recyclerView = findViewById(R.id.mainContentsView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created before loadProfile runs so the adapter can be given this list.
        items = new ArrayList<>();

        BrisarenProfileActivity activity = this;

        // The back button takes the same path as system back when no preview is open.
        findViewById(R.id.back_bt).setOnClickListener((v) -> activity.onBackClick(v));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                /* 끝에 도달했는지 아닌지 알기위해 */
                int visibleItemPosition = ((LinearLayoutManager)Objects.requireNonNull(recyclerView.getLayoutManager())).findLastVisibleItemPosition();
                // Index of the last adapter position, the footer: with 20 designs plus header and
                // footer the count is 22 and this is 21.
                int itemTotalCount = Objects.requireNonNull(recyclerView.getAdapter()).getItemCount() - 1;

                if (visibleItemPosition == itemTotalCount)
                {
                    Timber.tag("RecyclerView Scroll").d("최하단 스크를 됨");
                    if (hasNext && !isLoading)
                    {
                        // Set before the request so scroll events during the call cannot send the
                        // same page twice.
                        isLoading = true;
                        adapter.wrapContent = true;
                        adapter.notifyItemChanged(items.size() + 1);
                        requestPage();
                    }
                }
            }
        });
    }

    private void onBackClick (View v)
    {
        returnToMain();
    }

    @Override
    public void onItemClick (DesignInfo designInfo)
    {
        //중복클릭 막기
        if(Math.abs(SystemClock.elapsedRealtime() - lastClickTime) < 2000){
            return;
        }

        // Keeps the part before the first underscore, prefixes "1056" on P4 unless it already
        // starts so, then appends the limit padded to four digits: "abc_x" with limit 7 gives
        // "abc_0007", or "1056abc_0007" on P4. The result is written back into designInfo, so a
        // second click does not add the prefix again.
        designInfo.filename = (((MainMenu.deviceModel.equals(Constants.DeviceModel.P4) && !designInfo.filename.split("_")[0].startsWith("1056")) ? "1056" : "") + designInfo.filename.split("_")[0]) + "_" + String.format("%04d", designInfo.limit);

        BlePrinter.getInstance().setDesign(designInfo);

        // "R" when the design is ready, else "N"; it ends the print file name, e.g. "abc_0007_R".
        MainMenu.rotationFlag = designInfo.ready ? "R" : "N";
        MainMenu.selectedDesignId = String.valueOf(designInfo.designId);
        MainMenu.printFileName = designInfo.filename + "_" + MainMenu.rotationFlag;

        // Starts printing through the main menu's button, so the design and print fields above
        // must be set first.
        MainMenu.printButton.performClick();

        MainMenu.analytics.logEvent("Lists_Prink_" + designInfo.designId, MainMenu.eventParams);

        // Updated only after the print has been dispatched, so the debounce counts from the last
        // handled click.
        lastClickTime = SystemClock.elapsedRealtime();

    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();

        // Also covers exits that do not go through returnToMain, such as onMentionClick's finish.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
    }

    @Override
    public void onMentionClick (String userName)
    {
        //@멘션 눌렀을 경우 실행되는 작업
        Intent searchUser = new Intent(BrisarenProfileActivity.this, Search_Main.class);
        // Search opens with category id "3" and the mentioned name as keyword, and this screen
        // closes.
        searchUser.putExtra("category_id", "3");
        searchUser.putExtra("keyword", userName);
        startActivity(searchUser);
        finish();
    }

    @Override
    public void onItemLongClick (DesignInfo designInfo)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(R.string.image_re_send_message);
        dialog.setPositiveButton(R.string.image_re_send_positive, (dialogInterface, which) -> {
            Timber.tag("BrisarenProfileActivity").d("Long Clicked");
            ((MainMenu)MainMenu.mainMenuActivity).resendImage();
        });
        dialog.setNegativeButton(R.string.image_re_send_negative, (dialogInterface, which) -> {
            Timber.tag("BrisarenProfileActivity").d("Long Clicked Cancel, 사용자 UI 표시 없음");
        });

        // The resend dialog is shown only on the P3 model; elsewhere a long press has no visible
        // effect.
        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3))
        {
            dialog.show();
        }
    }

    @Override
    public void onDragStart ()
    {
        // While dragging, the list ignores clicks and does not show overscroll.
        recyclerView.setClickable(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); /* 오버스크롤 제거 */
    }

    @Override
    public void onUserClick (String userName)
    {
        hideKeyboard((ViewGroup)findViewById(R.id.rootView));
        // Marks the preview as opened from here so onBackPressed closes it first.
        hasError = true;
        showImagePreview(userName);
    }

    @Override
    public void onTagClick (String tag)
    {
        hideKeyboard((ViewGroup)findViewById(R.id.rootView));
        hasError = true;
        showImagePreview(tag);
    }

    @Override
    public void onEditClick (DesignInfo designInfo)
    {
        Intent intent = new Intent(this, Setting_User_Check.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed ()
    {
        // A preview opened from a user or tag click is closed first; in all other cases back
        // leaves the screen, clearing the flag if it was set.
        if (isZoomShowing() && hasError)
        {
            hasError = false;
            hideImagePreview();
        }
        else if (!isZoomShowing() && hasError)
        {
            hasError = false;
            returnToMain();
        }
        else
        {
            returnToMain();
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brisaren_profile);

        MainMenu.currentActivity = this;

        Bundle extras = getIntent().getExtras();
        userId = Objects.requireNonNull(extras).getString("userId");

        initViews();

        loadProfile();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        // The root view's height is set to the full display height on every focus change.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        findViewById(R.id.rootView).setLayoutParams(params);
    }
}
