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

import ba.g0_2;

import base.BaseActivity;

import data.ListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import model.DesignInfo;
import model.UserInfo;

import na.b_2;
import na.d_2;
import na.t_2;
import na.u_2;

import org.json.JSONException;

import app.brisaren.list.BrisarenListAdapter;
import app.brisaren.list.BrisarenListListener;

import printer.ble.BlePrinter;
import printer.ble.Constants;

import qa.a_2;

import u8.g_2;
import u8.j_2;
import u8.o_2;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.Account_Main;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

public class BrisarenProfileActivity extends BaseActivity implements BrisarenListListener
{
    /**
     * Built once per activity instance, so a token changed after creation is not picked up.
     */
    private final String authHeader = "Bearer " + MainMenu.accessToken;

    private String userId;

    protected String userKey;

    private RecyclerView  recyclerView;
    BrisarenListAdapter adapter;

    private UserInfo profile;

    ArrayList<DesignInfo> items;

    boolean hasNext;

    private long lastClickTime = 0;

    private int nextPage = 0;

    private boolean hasError = false;

    private boolean isLoading = false;

    private void returnToMain ()
    {
        MainMenu.currentActivity = MainMenu.mainActivity;
        MainMenu.code = "0";

        // The transition is set before finish so it applies to this screen's exit.
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        finish();
    }


    /**
     * Fetches the next page of this user's designs and appends them to items.
     */
    private void requestPage()
    {
        // Requests pages of 10 items, starting at page 0.
        createService().getUserDesigns(authHeader, userKey, nextPage, 10).N(new d_2<g0_2>() {
            @Override
            public void a(b_2<g0_2> call, t_2<g0_2> response)
            {
                try
                {
                    if (response.a() != null)
                    {
                        ListResponse res = new ListResponse(o_2.c(response.a().A()).i());

                        g_2 contents = res.getJson().x("contents").f();

                        // These fields are read before the hasContents and success checks, so an
                        // empty page still updates safe mode, the total count and hasNext.
                        MainMenu.isSafeMode = res.getJson().x("isSafeMode").c();
                        adapter.postCount = res.getJson().x("total").d();
                        adapter.j(0);

                        hasNext = res.getJson().x("isNext").c();

                        int totalPage = res.getJson().x("totalPage").d();

                        if (response.a() == null)
                        {
                            a_2.e("Brisaren Profile RecyclerView").b("response.body null");
                            isLoading = false;
                        }
                        else if (!res.getJson().x("hasContents").c())
                        {
                            a_2.e("Brisaren Profile RecyclerView").b("requestDesign 컨텐츠 없음");
                            isLoading = false;
                        }
                        else if (response.d())
                        {
                            // Stores hasNext in adapter.wrapContent and branches on it. The first
                            // branch handles the last page, where only designs whose userId
                            // matches this profile are kept.
                            if (!(adapter.wrapContent = hasNext))
                            {
                                for (int i = 0; i < contents.size(); i++)
                                {
                                    DesignInfo designInfo = new DesignInfo(contents.w(i).i());
                                    if (userId.equals(String.valueOf(designInfo.userId)))
                                    {
                                        items.add(designInfo);
                                    }
                                }

                                if (contents.size() > 0)
                                {
                                    adapter.k((items.size()) - (contents.size() - 1), contents.size());
                                }
                                else
                                {
                                    adapter.wrapContent = false;
                                }

                                adapter.j(items.size() + 1);
                            }
                            else
                            {
                                if (contents.size() > 0)
                                {
                                    for (int i = 0; i < contents.size(); i++)
                                    {
                                        DesignInfo designInfo = new DesignInfo(contents.w(i).i());

                                        items.add(designInfo);
                                    }

                                    // The first page (nextPage 0) and later pages take different
                                    // adapter calls.
                                    if (nextPage != 0)
                                    {
                                        adapter.k((items.size()) - (contents.size() - 1), contents.size());
                                        adapter.j(items.size() + 1);
                                    }
                                    else
                                    {
                                        adapter.i();
                                    }

                                    // The next page number comes from the server's nextPageCount
                                    // and only advances while nextPage is at most totalPage.
                                    if (nextPage <= totalPage)
                                    {
                                        nextPage = res.getJson().x("nextPageCount").d();
                                    }
                                }
                                else
                                {
                                    adapter.wrapContent = false;
                                    adapter.j(items.size() + 1);
                                }
                            }
                        }
                        else
                        {
                            a_2.e("Retrofit Response Error").b("Failed");
                        }

                        isLoading = false;
                    }
                }
                catch (IOException | JSONException e)
                {
                    e.printStackTrace();
                    isLoading = false;
                }
            }

            @Override
            public void b(b_2<g0_2> call, Throwable throwable)
            {
                a_2.e("Profile").b("Retrofit Response Error");
                a_2.c(throwable);
            }
        });
    }

    /**
     * Fetches the profile for userId. The user's own profile opens the account screen; any other
     * profile starts paging its designs.
     */
    private void loadProfile ()
    {
        createService().getUserProfile(authHeader, userId).N(new d_2<g0_2>() {
            @Override
            public void a(b_2<g0_2> call, t_2<g0_2> response)
            {
                if (response.d())
                {
                    try
                    {
                        j_2 jsonObject = o_2.c(response.a().A()).i();

                        profile = new UserInfo(jsonObject.i().x("responseObject").i());


                        // In this branch no adapter is set and no page is requested.
                        if (profile.loginId.equals(MainMenu.loginId))
                        {
                            /* 현재 사용자의 프린커 프로필 선택한 경우에는 RecyclerView 띄우지 않고 실제 프로필 화면으로 이동 */
                            Intent intent = new Intent (BrisarenProfileActivity.this, Account_Main.class);
                            startActivity(intent);
                        }
                        else
                        {
                            // The adapter is created before the first page request, because the
                            // page callback writes to it.
                            adapter = new BrisarenListAdapter(BrisarenProfileActivity.this, true, profile, BrisarenProfileActivity.this, items);
                            recyclerView.setAdapter(adapter);
                            // userKey must be set before requestPage, which sends it as the
                            // request's user key.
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
                    a_2.e("Profile").b("Retrofit Request Failed");
                }
            }

            @Override
            public void b(b_2<g0_2> call, Throwable throwable)
            {
                a_2.e("Profile").b("Retrofit Response Error");
                a_2.c(throwable);
            }
        });
    }

    /**
     * Builds a new service for each request.
     */
    private ApiConfig.ApiCatalog.ApiService createService()
    {
        return new u_2.b_2()
                .c(ApiConfig.ApiCatalog.baseUrl())
                .a(oa.a_2.f())
                .d()
                .b(ApiConfig.ApiCatalog.ApiService.class);
    }

    private void initViews()
    {
        recyclerView = findViewById(R.id.mainContentsView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        items = new ArrayList<>();

        BrisarenProfileActivity activity = this;

        findViewById(R.id.back_bt).setOnClickListener((v) -> activity.onBackClick(v));

        recyclerView.k(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                /* 끝에 도달했는지 아닌지 알기위해 */
                int visibleItemPosition = ((LinearLayoutManager)Objects.requireNonNull(recyclerView.getLayoutManager())).Z1();
                int itemTotalCount = Objects.requireNonNull(recyclerView.getAdapter()).d() - 1;

                // Loads more only when the position from the layout manager equals the adapter
                // count less one.
                if (visibleItemPosition == itemTotalCount)
                {
                    a_2.e("RecyclerView Scroll").a("최하단 스크를 됨");
                    // isLoading is set before requesting and cleared in the response callback, so
                    // scrolling again while a page is in flight sends no second request.
                    if (hasNext && !isLoading)
                    {
                        isLoading = true;
                        adapter.wrapContent = true;
                        adapter.j(items.size() + 1);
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

        // Rewrites designInfo.filename in place before setDesign receives it: the part before the
        // first "_" plus the limit padded to four digits. For example "ab_cd" with limit 7 becomes
        // "ab_0007", or "1056ab_0007" on a P4.
        designInfo.filename = (((MainMenu.deviceName.equals(Constants.DeviceModel.P4)) ? "1056" : "") + designInfo.filename.split("_")[0]) + "_" + String.format("%04d", designInfo.limit);

        BlePrinter.getInstance().setDesign(designInfo);

        MainMenu.printTypeDetailCode = designInfo.ready ? "R" : "N";
        MainMenu.designCount = String.valueOf(designInfo.designId);
        // For example filename "ab_0007" with a ready design gives "ab_0007_R".
        MainMenu.printData = designInfo.filename + "_" + MainMenu.printTypeDetailCode;

        // The globals above must be set before this click triggers printing in the main activity.
        MainMenu.printImage.performClick();

        MainMenu.mFirebaseAnalytics.logEvent("Lists_Prink_" + designInfo.designId, MainMenu.analyticsParams);

        // Stamped only after a click is fully handled, so ignored clicks do not extend the wait.
        lastClickTime = SystemClock.elapsedRealtime();

    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();

        // Points the main menu back at its own activity even when this screen closes without going
        // through returnToMain.
        MainMenu.currentActivity = MainMenu.mainActivity;
    }

    @Override
    public void onMentionClick (String userName)
    {
        //@멘션 눌렀을 경우 실행되는 작업
        Intent searchUser = new Intent(BrisarenProfileActivity.this, Search_Main.class);
        searchUser.putExtra("category_id", "3");
        searchUser.putExtra("keyword", userName);
        startActivity(searchUser);
        // Finishes after opening search, so back from search does not return here.
        finish();
    }

    @Override
    public void onItemLongClick (DesignInfo designInfo)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(R.string.image_re_send_message);
        dialog.setPositiveButton(R.string.image_re_send_positive, (dialogInterface, which) -> {
            a_2.e("BrisarenProfileActivity").a("Long Clicked");
            ((MainMenu)MainMenu.mainActivity).resendImage();
        });
        dialog.setNegativeButton(R.string.image_re_send_negative, (dialogInterface, which) -> {
            a_2.e("BrisarenProfileActivity").a("Long Clicked Cancel, 사용자 UI 표시 없음");
        });

        // Only P3 devices get the resend dialog; on other models a long click does nothing.
        if (MainMenu.deviceName.equals(Constants.DeviceModel.P3))
        {
            dialog.show();
        }
    }

    @Override
    public void onDragStart ()
    {
        recyclerView.setClickable(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); /* 오버스크롤 제거 */
    }

    @Override
    public void onUserClick (String userName)
    {
        hideKeyboard((ViewGroup)findViewById(R.id.rootView));
        // hasError makes the next back press pop this transaction instead of leaving the screen.
        hasError = true;
        pushTransaction(userName);
    }

    @Override
    public void onTagClick (String tag)
    {
        hideKeyboard((ViewGroup)findViewById(R.id.rootView));
        hasError = true;
        pushTransaction(tag);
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
        // With hasError set, back pops a pushed transaction if one exists. In every other case it
        // returns to the main menu, and hasError is cleared first.
        if (hasBack() && hasError)
        {
            hasError = false;
            popTransaction();
        }
        else if (!hasBack() && hasError)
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
        // Missing extras throw here. A missing "userId" key leaves userId null.
        userId = Objects.requireNonNull(extras).getString("userId");

        initViews();

        loadProfile();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Pins rootView to the full display height on every focus change.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        findViewById(R.id.rootView).setLayoutParams(params);
    }
}
