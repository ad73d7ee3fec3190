package v4.app.sketchon.b2b.menu_account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import okhttp3.ResponseBody;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import model.ListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import api.ApiConfig;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Pri;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Term;

public class Account_Subscribe extends Activity implements PurchasesUpdatedListener
{
    Button  backButton;
    Button  groupBackButton;
    Button  groupTenderfootButton;
    Button  groupShowcaseButton;
    RelativeLayout backgroundLayout;
    TextView joinText2;
    TextView joinText3;
    TextView joinText4;
    RelativeLayout progressLayout;

    private  String userId;
    private long lastClickTime = 0;
    public static  int screenHeight;
    private BillingClient billingClient;
    private SkuDetails tenderfootSku;
    private SkuDetails showcaseSku;
    /**
     * Shared by every instance of this screen and not reset in onCreate. It is "1" while the
     * Google Play sheet is open, and onBackPressed does nothing then. Every failure path sets it
     * back to "0" before calling onBackPressed, because otherwise that call would be ignored.
     */
    public static String purchaseState = "0";  // 결제창 열린 후 뒤로가기를 막기 위한 변수.
    boolean         connected;   // 네트워크 연결 상태 확인용

    // ***************************** 액티비티에 필요한 리스너에 대한 정의 ***********************************
    ConsumeResponseListener consumeListener = (billingResult, s) -> onConsumeResponse(billingResult, s);      // 구매 상품 소비 결과 수신 리스너


    // *************************************** 결제 버튼 클릭 이벤트 ********************************************
    private void onShowcaseClick(View view)
    {
        // Ignores taps less than 2000 ms after the last accepted one. lastClickTime is updated on
        // both branches, so a tap that showed the offline dialog also starts the 2-second window.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000)
            return;

        if (connected)
        {
            // showcaseSku is set only when the SKU query returns "s05". Until then this passes
            // null.
            launchBillingFlow(showcaseSku);  // 결제 버튼 누르면 구글 결제 화면으로 가게하는 메소드  호출
            purchaseState = "1";
            progressLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
            // Not cancelable, so OK is the only way out, and OK closes this screen as well.
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.toast_network_check));
            builder.setPositiveButton(R.string.select_ok, (dialogInterface, i) -> onNetworkDialogOkShowcase(dialogInterface, i));
            builder.show();
        }

        lastClickTime = SystemClock.elapsedRealtime();
    }

    // *************************************** 다이얼로그 확인 클릭 이벤트 *******************************************
    private void onNetworkDialogOkShowcase(DialogInterface dialog, int btnId)
    {
        dialog.dismiss();

        finish();
        // Must follow finish() so that the closing animation uses these transitions.
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }


    // *************************************** 결제 버튼 클릭 이벤트 ********************************************
    private void onTenderfootClick(View view)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000)
            return;

        if (connected)
        {
            // tenderfootSku is set only when the SKU query returns "s04". Until then this passes
            // null.
            launchBillingFlow(tenderfootSku);  // 결제 버튼 누르면 구글 결제 화면으로 가게하는 메소드  호출
            progressLayout.setVisibility(View.VISIBLE);
            purchaseState = "1";
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.toast_network_check));
            builder.setPositiveButton(R.string.select_ok, (dialogInterface, i) -> onNetworkDialogOk(dialogInterface, i));
            builder.show();
        }

        lastClickTime = SystemClock.elapsedRealtime();

    }

    // *************************************** 다이얼로그 확인 클릭 이벤트 *******************************************
    private void onNetworkDialogOk(DialogInterface dialog, int btnId)
    {
        dialog.dismiss();

        finish();
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }

    // *************************************** 뒤로가기 버튼 클릭 이벤트 ********************************************
    private void onBackClick(View view)
    {
        finish();
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }

    // ****************************************** 프로그레스 화면 터치 차단 **********************************************
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return true;
    }

    // ***************************************** 최초 생성 시 수행하는 메소드 *************************************
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_subscribe);

        // 애니메이션 효과 설정
        overridePendingTransition(R.anim.sub_menu_bottom_to_center, R.anim.slide_out_center);

        backgroundLayout = findViewById(R.id.account_subs_background);
        progressLayout  = findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setOnTouchListener((view, event) -> ignoreTouch(view, event));  // 진행 중 화면 터치를 막기 위한 이벤트 리스너


        // ************************************* 회원 정보 조회 api 결과 수신 및 처리 **************************************
        // 구매 정보와 함께 보낼 userId 를 세팅한다.
        Call<ResponseBody> call = new Retrofit.Builder().baseUrl(ApiConfig.Server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiConfig.Server.Service.class).getUserInfo("Bearer "+MainMenu.accessToken, MainMenu.userKey);

        // The overlay is shown before the request is enqueued, and every callback path hides it.
        progressLayout.setVisibility(View.VISIBLE);  // 회원 프로필정보 조회시작하는 시점에서 progressbar 출력을 시작하게 한다.  조회 결과 콜백에서 없앤다.

        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful())
                {
                    try
                    {
                        // ************* 서버에서 보내온 ResponseBody 를 객체화 시키는 부분 ***************
                        String strBody = response.body().string();       // 데이터를 plain text 형태로 변환시키는 것
                        ListResponse resultService = new ListResponse(JsonParser.parseString(strBody).getAsJsonObject());
                        // **** 서버로부터 받은 JsonNode 타입의 데이터 객체로 변환  *******
                        JsonObject profileInfo = resultService.getResponseObject();

                        userId = profileInfo.get("userId").getAsString();  // 회원정보의 userId

                        progressLayout.setVisibility(View.GONE);
                        // The return skips the onBackPressed below, so only a parsed userId keeps
                        // the screen open. An IOException or an unsuccessful response falls
                        // through and closes it, unless purchaseState is "1" at that moment.
                        return;
                    }
                    catch (IOException e)
                    {
                        progressLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
                else
                {
                    progressLayout.setVisibility(View.GONE);
                    Timber.tag("Profile").e("Retrofit Request Failed");
                    purchaseState = "0";
                }
                onBackPressed();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                progressLayout.setVisibility(View.GONE);
                Timber.tag("UserInformation").e("Retrofit Request Failed");
                purchaseState = "0";
                onBackPressed();
            }
        });


        //  구글 플레이 결제 IAP 시스템에 필요한 객체 초기화
        initBilling();

        backButton  = findViewById(R.id.account_subs_back);
        backButton.setOnClickListener(view -> onBackClick(view));

        // 네트워크 연결 상태 확인
        ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network.
        // isConnectedOrConnecting also counts a connection that is still being set up. The value
        // is read only here, so later network changes are not seen by the click handlers.
        connected = info != null && info.isConnectedOrConnecting();

        groupBackButton = findViewById(R.id.account_subs_btn_group_bback);
        // Hidden and given no click listener.
        groupBackButton.setVisibility(View.INVISIBLE);  // 단체회원 결제 버튼, 현재 숨김

        groupTenderfootButton = findViewById(R.id.account_subs_btn_group_tenderfoot);
        groupTenderfootButton.setOnClickListener(view -> onTenderfootClick(view));
        groupShowcaseButton = findViewById(R.id.account_subs_btn_group_showcase);
        groupShowcaseButton.setOnClickListener(view -> onShowcaseClick(view));

        String termStr = "<u>" + getString(R.string.join_bottom_txt2) + "</u>";
        joinText2 = findViewById(R.id.join_txt2);
        joinText2.setText(Html.fromHtml(termStr));
        joinText2.setOnTouchListener((view, motionEvent) -> onTermTouch(view, motionEvent));

        joinText3 = findViewById(R.id.join_txt3);
        joinText3.setText(" & ");

        String priStr = "<u>" + getString(R.string.join_bottom_txt3) + "</u>";
        joinText4 = findViewById(R.id.join_txt4);
        joinText4.setText(Html.fromHtml(priStr));
        joinText4.setOnTouchListener((view, motionEvent) -> onPrivacyTouch(view, motionEvent));


    }

    // ****************************************  텍스트 터치 이벤트 : 이용약관 *********************************************
    private boolean onTermTouch(View view, MotionEvent event)
    {
        final Intent intent = new Intent(this, Setting_Term.class);   						// 이용약관 화면으로 이동
        startActivity(intent);                                                        // 실행시킨다.
        return false;
    }

    // *******************************************  텍스트 터치 이벤트 : 개인정보 취급방침 *********************************
    private boolean onPrivacyTouch(View view, MotionEvent event)
    {
        final Intent intent = new Intent(this, Setting_Pri.class);                   // 개인정보취급방침 화면으로 이동
        startActivity(intent);                                                             // 실행시킨다.
        return false;
    }

    // ************************************ 백버튼 작동 ******************************************
    @Override
    public void onBackPressed()
    {
        if (purchaseState.equals("1"))  // 결제 과정 진행중일 때, 뒤로가기 작동하지 않게 한다.
            return;

        finish();
        overridePendingTransition(R.anim.slide_in_center, R.anim.sub_menu_center_to_bottom);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 엑티비티 창 크기 조절
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        // The background is pinned to the full display height in pixels and recomputed on every
        // focus change.
        screenHeight = size.y;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(layoutParams);
    }



    // ****************************  IAP 기능 구현 부분  > 결제 진행 후 앱에 반영  **************************************

    //  구글 플레이 결제시스템 연동 및 관련 메소드등

    // 결제 시스템 초기화하는 메소드
    private void initBilling()
    {
        // setListener(this) sends purchase results to onPurchasesUpdated. The Billing library
        // requires enablePendingPurchases before build().
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // 결제 시스템 연결 시작
        billingClient.startConnection(new BillingClientStateListener()
        {
            // ******************************* 서버에 보낸 상품정보 요청에 대한 응답 ********************************
            private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list)
            {
                // Only "s04" and "s05" are kept and any other SKU is skipped. An OK result that
                // lacks one of them leaves that field null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
                {
                    for (SkuDetails skuDetails : list)
                    {
                        String sku = skuDetails.getSku();

                        if ("s04".equals(sku))
                        {
                            tenderfootSku = skuDetails;

                        }
                        else if ("s05".equals(sku))
                        {
                            showcaseSku = skuDetails;

                        }
                    }
                }
                else
                {
                    Timber.tag("BillingService").e("Error");

                    progressLayout.setVisibility(View.GONE);
                    purchaseState = "0";
                    onBackPressed();
                }

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                List<String> skuList = new ArrayList<>();  // 결제시스템에 구글플레이 서버쪽으로 요청하는 SKU List 생성

                skuList.add("s04");  // 구글플레이에 등록해놓은 인앱상품 SKU 넣기.
                skuList.add("s05");

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();  // 구글 플레이 서버에 요청하는 파라미터 정보 설정
                // "subs" is the subscription product type. The ids must match the subscription
                // products registered for the app in Play.
                params.setSkusList(skuList).setType("subs");  // 파라미터에 SKU, 결제타입(구독) 정보 넣기

                billingClient.querySkuDetailsAsync(params.build(), (billingResult1, list) -> onSkuDetailsResponse(billingResult1, list));  // 리스너 등록.구글플레이 서버에 요청하고 응답받으면 리스너의 메소드를 호출하게 한다.
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // A dropped billing connection is not retried; the screen closes.
                Timber.tag("BillingService").e("Error");

                progressLayout.setVisibility(View.GONE);
                purchaseState = "0";
                onBackPressed();
            }

        });
    }


    /**************************************
     *  결제 결과를 수신하는 부분
     *  결제가 성공하면 구매 내역을 처리하고, 사용자가 취소하거나 에러가 발생하면 화면을 닫는다.
     */

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
    {
        // The list can be null even with an OK code. Each purchase in the list is consumed and
        // posted on its own.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)  // 사용자가 성공적으로 결제한 경우
        {
            for (Purchase purchase : list)
            {
                handlePurchase(purchase);   // 결제 완료된 상품 정보를 넘겨서 서버에 전송하게 한다
            }
        }
        else
        {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                Timber.tag("응답").e("Cancel");
            }
            else
            {
                Timber.tag("응답").e("Error");
            }

            // Cancel and every other error are treated the same: clear the flag and close the
            // screen.
            purchaseState = "0";
            onBackPressed();
        }
    }


    //****************************
    // 결제가 성공적으로 완료된 경우 수행하는 부분

    private void handlePurchase(Purchase purchase) {
        // 구매한 상품 소비 처리 요청
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The consume result arrives later through consumeListener. It runs in parallel with the
        // server post below, and either one may finish first.
        billingClient.consumeAsync(params, consumeListener);


        // 구매시스템을 통해 얻어온 응답내용을 json 파싱하여 회원 개인정보와 함께 서버로 전송
        JsonObject object = JsonParser.parseString(purchase.getOriginalJson()).getAsJsonObject();

        String purchaseToken = object.get("purchaseToken").getAsString();
        String productID = object.get("productId").getAsString();

        // 서버로 구매 정보 전송
        try
        {
            // sendPurchaseToServer only enqueues the request. The catch sees errors raised while
            // building or enqueuing it, such as a missing JSON field; network errors arrive in
            // onFailure instead.
            sendPurchaseToServer(purchaseToken, productID);   // 결제 정보를 서버에 전송하고 구매처리 요청
        }
        catch (Exception e)
        {
            Timber.tag("Account_Subscribe").e("Purchase Failed");
            purchaseState = "0";
            onBackPressed();
        }

    }  // 결제 완료 과정 메소드 handlePurchase 의 제일 끝 부분
    //******************************** 결제 구매 과정 완료 **************************************

    // 앱에서 (로컬) 결제 과정을 처리하고 구매 상품에 대한 상세정보를 서버에 전송  ***************
    private void sendPurchaseToServer(String purchaseToken, String productID)
    {
        ApiConfig.Server.Service service = new Retrofit.Builder().baseUrl(ApiConfig.Server.baseUrl()).addConverterFactory(GsonConverterFactory.create())
                                            .build().create(ApiConfig.Server.Service.class);
        // Server fields: billingToken, productCode, platform fixed to "google", and userId when it
        // is known.
        HashMap<String, String> data = new HashMap<>();

        data.put("billingToken", purchaseToken);
        data.put("productCode", productID);
        data.put("platform", "google");
        // userId is null until the user-info request in onCreate succeeds. If the purchase
        // completes before then, or that request failed, nothing is posted and only the overlay is
        // hidden.
        if(userId != null)
        {
            data.put("userId", userId);

            Timber.tag("classUserId").e(userId);
            Timber.tag("productCode").e(productID);

            service.sendPurchase("Bearer "+MainMenu.accessToken, data).enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    if(response.body() == null)
                    {
                        // The flag is cleared first so that onBackPressed is not swallowed by the
                        // purchase guard.
                        purchaseState = "0";
                        onBackPressed();
                    }

                    if (response.isSuccessful())  // 구매요청 성공
                    {
                        Timber.tag("Purchase").e("Success");
                        Timber.tag("Purchase").e(response.body().toString());

                        // On success purchaseState stays "1", so the back key stays blocked after
                        // the upload; only the back button, which calls finish directly, closes
                        // the screen.
                        progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    Timber.tag("Purchase").e("Failed");

                    progressLayout.setVisibility(View.GONE);
                    purchaseState = "0";
                    onBackPressed();

                    Timber.e(t);
                }
            });
        }
        else
            progressLayout.setVisibility(View.GONE);

    }
    //***************************************************************************************
    //***************** 사용자가 구매 처리가 완료된 이후 상품의 소비상태를 소진으로 바꾸는 부분 ********************
    private void onConsumeResponse(BillingResult billingResult, String purchaseToken)
    {
        // Only ERROR closes the screen. Other non-OK codes are logged nowhere and leave the screen
        // open.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            // 사용자의 구매 내역상품을 소비처리함.
            Timber.tag("consumeResponseListener").d("BillingClient.BillingResponseCode.OK");
        }
        else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR)
        {
            Timber.tag("Account_Subscribe").e("Purchase Failed");
            purchaseState = "0";
            onBackPressed();
        }
    }


    // 구글 플레이 인증결제 시스템에 결제요청하는 메소드 ( 인앱 상품 SKU 와 함께 결제정보 전달 )
    private void launchBillingFlow(SkuDetails skuDetails)
    {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        // an activity reference from which the billing flow will be launched
        BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);  // 구글플레이 결제 시스템에 결제 요청

        Timber.tag("doBillingFlow").d(String.valueOf(responseCode));
    }



}
