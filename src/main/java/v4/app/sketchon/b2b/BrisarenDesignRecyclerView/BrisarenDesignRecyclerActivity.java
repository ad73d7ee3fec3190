/*
 * Shows a paged, scrolling list of designs fetched from the server and handles the adapter's
 * clicks as its DesignListener. onCreate maps the intent's "type" extra to a RequestType, plus a
 * targetId or ListInfo for some types, then calls requestLists, setupViews and requestDesigns in
 * that order. setupViews must run before requestDesigns because the response callback writes into
 * the designs list and adapter it creates. The scroll listener asks for further pages of 10 only
 * when hasNext is true and isLoading is false, and nextPage advances from the server's
 * nextPageCount. menuState records which overlay is open so that back presses and screen-block
 * taps close it before the activity is left, and tapping a design renames its file and hands it to
 * the BLE printer through MainMenu's static print state.
 */
package v4.app.sketchon.b2b.BrisarenDesignRecyclerView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiConfig.ApiClient;

import base.BaseActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import model.ListResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import listener.DesignListener;

import model.DesignInfo;
import model.ListInfo;

import okhttp3.ResponseBody;

import org.json.JSONException;

import printer.DeviceErrorDialog;
import printer.ble.BlePrinter;
import printer.ble.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.BrisarenProfileRecyclerView.BrisarenProfileActivity;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.Account_Subscribe;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_lists.Lists_Modify;
import v4.app.sketchon.b2b.menu_search.Search_Main;

public class BrisarenDesignRecyclerActivity extends BaseActivity implements DesignListener {
    /**
     * Records which overlay is open. onBackPressed and onScreenBlockClick switch on it to close
     * that overlay, and BEGINNING means none is open, so back leaves the activity.
     */
    public enum MenuState { BEGINNING, ZOOM, DESIGN_LIST_BOTTOM_MENU, DESIGN_ITEM_BOTTOM_MENU }
    /**
     * Selects which ApiService call requestDesigns makes. It is set once in onCreate from the
     * "type" extra and is also handed to the adapter.
     */
    public enum RequestType { FORYOU, RECOMMENDED_ARTIST, ARTIST, MD, CATEGORY, POPULAR, LATEST, LIST }
    /**
     * The same list object is given to the adapter, so every add or remove here must be followed
     * by a notify call. The code treats adapter position 0 as the title row and designs.size()+1
     * as the row after the last design, so design i sits at adapter position i+1.
     */
    private ArrayList<DesignInfo> designs;
    /**
     * Filled by requestLists with the user's lists, leaving out those flagged likeList. The
     * add-to-list dialog and the name-to-id lookup both read from it.
     */
    private ArrayList<ListInfo> lists;
    private RecyclerView recyclerView;
    private BrisarenDesignRecyclerAdapter adapter;
    private String title;
    private RequestType requestType = RequestType.FORYOU;
    public MenuState menuState = MenuState.BEGINNING;
    /**
     * Assigned each time saveUpdateFlag runs.
     */
    public static SharedPreferences prefs;
    /**
     * saveUpdateFlag writes this static value to preferences.
     */
    public static String updateFlag;
    public static String offlineStart;
    /**
     * Set to true by the scroll listener before it asks for a page, and set back to false by the
     * request callbacks. It stops a second page request from starting while one is outstanding.
     */
    boolean isLoading = false;
    /**
     * Copied from the server's isNext field. It is false until the first response arrives, so
     * scrolling cannot ask for a page before then.
     */
    boolean hasNext;
    /**
     * For LIST, requestDesigns overwrites this with list.listId on every call, and the special id
     * "liked" switches to the liked-designs endpoint.
     */
    private String targetId = null; // 카테고리 ID, MD 추천 타입
    /**
     * Set only for the LIST type from the intent's "list" extra, and null for every other type;
     * onOfflineConfirm checks for that null.
     */
    private ListInfo list = null;
    /**
     * Page index sent with each request, which always asks for 10 items. It starts at 0 and is
     * replaced by the server's nextPageCount after a non-final page that has contents.
     */
    private int nextPage = 0;
    /**
     * Read from the "listCount" extra for LIST and otherwise left at 0. setupViews copies it into
     * the adapter once.
     */
    private int designCount;
    /**
     * Built once when the activity object is created, from whatever MainMenu.accessToken holds at
     * that moment; a token changed later does not reach this header.
     */
    private final String authHeader = "Bearer " + MainMenu.accessToken;
    /**
     * elapsedRealtime of the last tap that onItemClick accepted; taps closer than 2000 ms to it
     * are dropped.
     */
    private long lastClickTime=0;

    /**
     * Writes the static updateFlag into its own private preferences file and keeps the opened
     * preferences in the static prefs; apply() saves asynchronously.
     */
    public void saveUpdateFlag(){

        prefs = getSharedPreferences("update_popup_open_flag_cash00", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("update_popup_open_flag_cash_XML00", BrisarenDesignRecyclerActivity.updateFlag);
        editor.apply();
    }

    /**
     * Turns on the stored offline flag and reopens MainMenu with FLAG_ACTIVITY_CLEAR_TOP, which
     * removes the activities above it in the task, then finishes this one.
     */
    public void startOffline() {
        getSharedPreferences("offline_mode00", MODE_PRIVATE).edit().putBoolean("offline_mode_XML00", true).apply();
        startActivity(new Intent(this, MainMenu.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * Points MainMenu's current activity and screen back at the main menu before finishing. The
     * transition is overridden before finish() so that the main menu slides back in.
     */
    private void exitActivity() {
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        finish();
    }

    /**
     * Builds one page request for the current requestType and nextPage and enqueues it. The raw
     * body is parsed by hand in the callback, and the MD endpoint is the only one called without
     * the auth header.
     */
    private void requestDesigns() {
        ApiClient.ApiService apiService = createApiService();
        Call<ResponseBody> request;

        switch (requestType) {
            case FORYOU:
                request = apiService.getForYouDesigns(authHeader, nextPage, 10);
                break;
            case RECOMMENDED_ARTIST:
                request = apiService.getRecommendedArtistDesigns(authHeader, nextPage, 10);
                break;
            case POPULAR:
                request = apiService.getPopularDesigns(authHeader, nextPage, 10);
                break;
            case MD:
                request = apiService.getMdDesigns(nextPage, 10, targetId);
                break;
            case ARTIST:
                request = apiService.getArtistDesigns(authHeader, nextPage, 10);
                break;
            case CATEGORY:
                request = apiService.getCategoryDesigns(authHeader, targetId, nextPage, 10);
                break;
            case LATEST:
                request = apiService.getLatestDesigns(authHeader, nextPage, 10);
                break;
            case LIST:
                // The list id is read again on each call, so a page request always targets the
                // list this screen was opened with.
                targetId = list.listId;
                if(targetId == null) {
                    timber.log.Timber.tag("Brisaren Design RecyclerView").e("requestObject == null Error");
                    return;
                }
                if (targetId.equals("liked")) {
                    request = apiService.getLikedDesigns(authHeader, nextPage, 10);
                } else {
                    request = apiService.getListDesigns(authHeader, targetId, nextPage, 10);
                }
                break;
            default:
                // Every RequestType constant has its own case above, so the current enum never
                // reaches this branch.
                request = null;
                timber.log.Timber.tag("Brisaren Design RecyclerView").e("Design Request Type Error");
                break;
        }

        // Retrofit on Android delivers these callbacks on the main thread, which lets them change
        // designs and notify the adapter directly.
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        // The body stream can be read only once, so it is read here into a string
                        // and parsed into a JsonObject, which ListResponse wraps to expose the
                        // payload through getResponseObject.
                        JsonObject jsonNode = JsonParser.parseString(response.body().string()).getAsJsonObject();
                        ListResponse listResponse = new ListResponse(jsonNode);

                        JsonArray contents = listResponse.getResponseObject().get("contents").getAsJsonArray();
                        MainMenu.isSafeMode = listResponse.getResponseObject().get("isSafeMode").getAsBoolean();
                        // hasNext is updated before the hasContents check, so an empty final page
                        // still stops the scroll listener from asking for more.
                        hasNext = listResponse.getResponseObject().get("isNext").getAsBoolean();

                        int totalPage = listResponse.getResponseObject().get("totalPage").getAsInt();
                        if (response.body() == null) {
                            timber.log.Timber.tag("Brisaren Design RecyclerView").e("response.body null");
                            isLoading = false;
                            return;
                        }

                        // A page without contents returns here without changing designs or the
                        // adapter.
                        if (!listResponse.getResponseObject().get("hasContents").getAsBoolean()) {
                            timber.log.Timber.tag("Brisaren Design RecyclerView").e("requestDesign 컨텐츠 없음");
                            isLoading = false;
                            return;
                        }

                        if (response.isSuccessful()) {
                            // The adapter's expanded flag follows hasNext, and the row at
                            // designs.size()+1 is refreshed after each change so it matches the
                            // flag.
                            adapter.expanded = hasNext;

                            // Final page: the contents are appended and the footer row is
                            // refreshed. nextPage is left as it is because hasNext is now false
                            // and no further page will be asked for.
                            if (!adapter.expanded) {
                                for (int i = 0; i < contents.size(); i++) {
                                    DesignInfo design = new DesignInfo((contents.get(i)).getAsJsonObject());
                                    designs.add(design);
                                }
                                if (contents.size() > 0) {
                                    // Start of the inserted range in adapter positions. For
                                    // example, with 10 designs before and 4 new ones, the size
                                    // becomes 14 and the range starts at 14 - 4 + 1 = 11, which is
                                    // the adapter position of designs index 10.
                                    adapter.notifyItemRangeInserted(designs.size()-contents.size()+1, contents.size());
                                } else {
                                    adapter.expanded = false;
                                }
                                adapter.notifyItemChanged(designs.size()+1);
                            } else {
                                if (contents.size() > 0) {
                                    for (int i = 0; i < contents.size(); i++) {
                                        DesignInfo design = new DesignInfo((contents.get(i)).getAsJsonObject());
                                        designs.add(design);
                                    }

                                    // nextPage 0 means this is the first page, so the whole list,
                                    // including the title row, is redrawn; later pages notify only
                                    // the inserted range and the footer row.
                                    if (nextPage != 0) {
                                        adapter.notifyItemRangeInserted(designs.size()-contents.size()+1, contents.size());
                                        adapter.notifyItemChanged(designs.size()+1);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }

                                    // The next index is taken from the server while nextPage has
                                    // not passed totalPage; for example, with nextPage 2 and
                                    // totalPage 5, nextPage becomes the returned nextPageCount.
                                    if (nextPage <= totalPage)
                                        nextPage = listResponse.getResponseObject().get("nextPageCount").getAsInt();
                                } else {
                                    adapter.expanded = false;
                                    adapter.notifyItemChanged(designs.size()+1);
                                }
                            }
                        }
                        // Cleared whether or not the response was successful, so a later scroll
                        // can try again.
                        isLoading = false;
                    } else {
                        isLoading = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Clearing isLoading lets the next scroll to the bottom retry the same nextPage.
                timber.log.Timber.tag("Brisaren Design RecyclerView").e("Request Error");
                timber.log.Timber.e(t);
                isLoading = false;
                // A list that can't be loaded for want of network offers the list saved for offline use.
                if (requestType == RequestType.LIST && ((MainMenu) MainMenu.mainMenuActivity).canUseOffline() && new File(getFilesDir(), "offline_list.json").exists())
                    new DeviceErrorDialog(BrisarenDesignRecyclerActivity.this).show(getString(R.string.popup_offline_mode_title), getString(R.string.toast_network_check), getString(R.string.popup_offline_start_des), "offline");
            }
        });
    }

    /**
     * Fetches the user's lists through Gson conversion into ListResponse and replaces the contents
     * of lists. It runs before setupViews in onCreate, and until it returns, the add-to-list
     * dialog shows whatever lists holds, which is empty at first.
     */
    private void requestLists() {
        ApiClient.ApiService apiService = new Retrofit.Builder()
                .baseUrl(ApiClient.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiClient.ApiService.class);
        Call<ListResponse> request = apiService.getMyLists(authHeader);

            request.enqueue(new Callback<ListResponse>() {
                @Override
                public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        ListResponse listResponse = response.body();
                        if (listResponse.result) {
                            JsonObject jsonNode = listResponse.getResponseObject();
                            // A payload without "contents" leaves the previous lists unchanged.
                            if (!jsonNode.has("contents")) return;

                            JsonArray contents = jsonNode.get("contents").getAsJsonArray();
                            // The list is cleared before refilling so that a repeated call does
                            // not add duplicates.
                            lists.clear();
                            for (JsonElement element : contents) {
                                ListInfo listInfo = new ListInfo(element.getAsJsonObject());
                                if (!listInfo.likeList) lists.add(listInfo);
                            }
                        } else {
                            Toast.makeText(BrisarenDesignRecyclerActivity.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(BrisarenDesignRecyclerActivity.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ListResponse> call, Throwable t) {
                    timber.log.Timber.tag("MyList").e("MyList Load Failed");
                    timber.log.Timber.tag("TEST").e(t);
                    // On a network failure a non-cancellable dialog built from the
                    // popup_concurrentuser text is shown on the UI thread, and its only button
                    // ends the app.
                    runOnUiThread(() -> showConcurrentUserDialog());
                }

                private void showConcurrentUserDialog() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrisarenDesignRecyclerActivity.this, R.style.myDialog);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.popup_concurrentuser));
                    builder.setPositiveButton(getString(R.string.select_ok),
                            (dialog, which) -> exitApp(dialog, which)).create();
                    builder.show();
                }

                // finishAffinity closes this task's activities, and System.exit then ends the
                // process.
                private void exitApp(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.finishAffinity(BrisarenDesignRecyclerActivity.this);
                    System.exit(0);
                }
            });
    }

    /**
     * Builds a new Retrofit client with Gson conversion against ApiClient.baseUrl() on every call;
     * each request method calls this for its own service.
     */
    private ApiClient.ApiService createApiService() {
        return new Retrofit.Builder()
                .baseUrl(ApiClient.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiClient.ApiService.class);
    }


    /**
     * Creates the list and the adapter that the request callbacks fill, wires the back button and
     * the screen block, and installs the paging scroll listener.
     */
    private void setupViews() {
        ImageView screenBlock = findViewById(R.id.screenBlock_iv);
        recyclerView = findViewById(R.id.mainContentsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        designs = new ArrayList<>();
        lists = new ArrayList<>();
        // designs is passed by reference, so later changes made by the callbacks are what the
        // adapter shows.
        adapter = new BrisarenDesignRecyclerAdapter(designs, title, requestType, this, this, true);
        recyclerView.setAdapter(adapter);
        // The count is set after the adapter is constructed, so row 0, the title row, is redrawn
        // to show it.
        adapter.designCount=designCount;
        adapter.notifyItemChanged(0);
        BrisarenDesignRecyclerActivity activity = this;
        findViewById(R.id.back_bt).setOnClickListener(activity::onBackClick);
        // A tap on the dimmed block closes whichever bottom menu is open, through
        // onScreenBlockClick.
        screenBlock.setOnClickListener(view -> activity.onScreenBlockClick(screenBlock, view));

        // This layout manager replaces the one set above. It blocks vertical scrolling while the
        // adapter reports that a drag is in progress.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return !adapter.isDragging;
            }
        });

        // When the last visible position is the adapter's final row, and more pages exist with
        // none loading, it marks loading, shows the footer as expanded and asks for the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).findLastVisibleItemPosition();
                if (lastVisibleItem == Objects.requireNonNull(recyclerView.getAdapter()).getItemCount() - 1) {
                    timber.log.Timber.tag("RecyclerView Scroll").d("최하단 스크를 됨");
                    if (hasNext && !isLoading) {
                        isLoading = true;
                        adapter.expanded = true;
                        adapter.notifyItemChanged(designs.size() + 1);
                        requestDesigns();
                    }
                }
            }
        });
    }

    /**
     * "item" hides the design item menu and any other string hides the list menu. Both paths reset
     * menuState and hide the screen block, and the exit animation is started on the view just
     * before it is set to GONE.
     */
    private void hideMoreMenu(String type) {
        Animation animation;
        int viewId;

        if (type.equals("item")) {
            menuState = MenuState.BEGINNING;
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            viewId = R.id.designItemMore_layout;
        } else {
            menuState = MenuState.BEGINNING;
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            viewId = R.id.designListsMore_layout;
        }
        findViewById(viewId).startAnimation(animation);
        findViewById(viewId).setVisibility(View.GONE);
        findViewById(R.id.screenBlock_iv).setVisibility(View.GONE);
    }

    private void onBackClick(View view) {
        exitActivity();
    }

    /**
     * Only the two bottom menus are closed here; taps in BEGINNING or ZOOM change nothing.
     */
    private void onScreenBlockClick(ImageView screenBlock, View view) {
        if (menuState == MenuState.DESIGN_LIST_BOTTOM_MENU) {
            menuState = MenuState.BEGINNING;
            screenBlock.setVisibility(View.GONE);
            findViewById(R.id.designListsMore_layout).setVisibility(View.GONE);
        } else if (menuState == MenuState.DESIGN_ITEM_BOTTOM_MENU) {
            menuState = MenuState.BEGINNING;
            screenBlock.setVisibility(View.GONE);
            findViewById(R.id.designItemMore_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Wired only in LIST mode. position is the designs index captured when the menu was opened,
     * and on success that entry is removed and adapter position position+1 is notified because of
     * the title row.
     */
    private void onRemoveFromListClick(DesignInfo designInfo, int position, View view) {
        hideMoreMenu("item");
        ApiClient.ApiService apiService = createApiService();
        HashMap<String, String> body = new HashMap<>();
        // The design id is sent as a string inside a JSON map body.
        body.put("designId", String.valueOf(designInfo.designId));

        apiService.removeDesignFromList(authHeader, list.listId, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    designs.remove(position);
                    adapter.notifyItemRemoved(position + 1);
                    timber.log.Timber.tag("Brisaren Design RecyclerView").d("현재 리스트에서 Design 제거 성공");
                } else {
                    timber.log.Timber.tag("Brisaren Design RecyclerView").e("현재 리스트에서 Design 제거 실패");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                timber.log.Timber.tag("Brisaren Design RecyclerView").e("Retrofit Connecting Error");
                timber.log.Timber.e(t);
            }
        });
    }

    /**
     * Turns the picked dialog row back into a list id by matching names, then saves the design
     * there. Any exception thrown in this block shows the "Please Refresh List." toast.
     */
    private void saveToSelectedList(ArrayAdapter adapter, ApiClient.ApiService apiService, HashMap body, DialogInterface dialog, int item) {
        try {
            String listName = (String) adapter.getItem(item);
            String listId = null;

            // There is no break, so when two lists share a name, the last matching list's id is
            // used; with no match the id stays null.
            for (ListInfo listInfo : lists) {
                if (listName.equals(listInfo.listName)) {
                    listId = listInfo.listId;
                }
            }

            apiService.saveDesignToList(authHeader, listId, body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Toast.makeText(BrisarenDesignRecyclerActivity.this, getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
                        timber.log.Timber.tag("Brisaren Design RecyclerView").d("다른 리스트에 이미지 저장 성공");
                    } else {
                        Toast.makeText(BrisarenDesignRecyclerActivity.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        timber.log.Timber.tag("Brisaren Design RecyclerView").e("다른 리스트에 이미지 저장 실패");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(BrisarenDesignRecyclerActivity.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    timber.log.Timber.tag("Brisaren Design RecyclerView").e("Retrofit Connecting Error");
                    timber.log.Timber.e(t);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAddToListDialog(DesignInfo designInfo, View view) {
        hideMoreMenu("item");
        ApiClient.ApiService apiService = createApiService();
        HashMap<String, String> body = new HashMap<>();
        body.put("designId", String.valueOf(designInfo.designId));

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setTitle("Select Group");

        ArrayAdapter adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);

        for (ListInfo listInfo : lists) {
            adapter.add(listInfo.listName);
        }

        // item is the row index in the ArrayAdapter, whose names were added in the same order as
        // lists.
        builder.setAdapter(adapter, (dialog, item) -> saveToSelectedList(adapter, apiService, body, dialog, item));
        builder.show();
    }

    /**
     * Reached only for designs the user owns (see onItemMenuClick). On success it removes
     * designs[position] and notifies position+1, the same way as removing from a list.
     */
    private void deleteDesign(DesignInfo designInfo, int position, View view) {
        hideMoreMenu("item");
        ApiClient.ApiService apiService = createApiService();
        HashMap<String, String> body = new HashMap<>();
        body.put("designId", String.valueOf(designInfo.designId));

        apiService.deleteDesign(authHeader, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    designs.remove(position);
                    adapter.notifyItemRemoved(position + 1);
                    timber.log.Timber.tag("Brisaren Design RecyclerView").d("디자인 영구 삭제 성공");
                } else {
                    timber.log.Timber.tag("Brisaren Design RecyclerView").e("디자인 영구 삭제 실패");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                timber.log.Timber.tag("Brisaren Design RecyclerView").e("Retrofit Connecting Error");
                timber.log.Timber.e(t);
            }
        });
    }

    /**
     * Sends a fixed report reason. The dialog builder is made before the call, and its message,
     * success or failure, is chosen in the callback that shows it.
     */
    private void reportDesign(DesignInfo designInfo, View view) {
        hideMoreMenu("item");
        ApiClient.ApiService apiService = createApiService();
        HashMap<String, String> body = new HashMap<>();
        body.put("designId", String.valueOf(designInfo.designId));
        body.put("reportReason", "부적절한 이미지");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);

        apiService.reportDesign(authHeader, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    builder.setMessage(R.string.lists_image_modify_report_success);
                } else {
                    builder.setMessage(R.string.lists_image_modify_report_failed);
                }
                builder.setNegativeButton(R.string.select_ok, (dialog, which) -> dialog.dismiss()).create();
                builder.show();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                builder.setMessage(R.string.lists_image_modify_report_failed);
                builder.setNegativeButton(R.string.select_ok, (dialog, which) -> dialog.dismiss()).create();
                builder.show();
                timber.log.Timber.tag("Brisaren Design RecyclerView").e("Retrofit Connecting Error");
                timber.log.Timber.e(t);
            }
        });
    }

    /**
     * Only subscription plans "s04" and "s05" reach the offline prompt, and any other plan opens
     * the subscribe screen. If the plan matches but canUseOffline is false, nothing happens and
     * the menu stays open.
     */
    private void onOfflineClick(View view) {
        if (MainMenu.subscriptionPlan.equals("s04") || MainMenu.subscriptionPlan.equals("s05")) {
            if (((MainMenu) MainMenu.mainMenuActivity).canUseOffline()) {
                hideMoreMenu("lists");

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.popup_offline_mode_title));
                builder.setMessage(getString(R.string.popup_offline_mode_des));
                builder.setPositiveButton(getString(R.string.popup_offline_select_ok),
                        (dialog, which) -> onOfflineConfirm(dialog, which));
                builder.setNegativeButton(getString(R.string.popup_offline_select_cancel),
                        (dialog, which) -> onOfflineCancel(dialog, which)).create();
                builder.show();
            }
        } else {
            startActivity(new Intent(this, Account_Subscribe.class));
        }
    }

    /**
     * Opens Lists_Modify for the current list with request code 100; onActivityResult applies the
     * rename or the exit it returns.
     */
    private void onEditListClick(View view) {
        hideMoreMenu("lists");
        Intent intent = new Intent(this, Lists_Modify.class);
        intent.putExtra("list", list);
        startActivityForResult(intent, 100);
    }

    /**
     * Saves the current list for offline use through MainMenu, then sets menuState to BEGINNING so
     * that onBackPressed takes the exit path.
     */
    private void onOfflineConfirm(DialogInterface dialog, int which) {
        if (list == null) {
            dialog.dismiss();
            return;
        }
        ((MainMenu) MainMenu.mainMenuActivity).saveListOffline(list);
        dialog.dismiss();
        menuState = MenuState.BEGINNING;
        onBackPressed();
    }

    private static void onOfflineCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Confirming asks MainMenu to resend the image.
     */
    private static void onLongClickConfirm(DialogInterface dialog, int which) {
        timber.log.Timber.tag("Brisaren Design RecyclerView").d("Long Clicked");
        ((MainMenu) MainMenu.mainMenuActivity).resendImage();
    }

    private static void onLongClickCancel(DialogInterface dialog, int which) {
        timber.log.Timber.tag("Brisaren Design RecyclerView").d("Long Clicked Cancel, 사용자 UI 표시 없음");
    }

    /**
     * The 2000 ms window is measured from the last accepted tap, because lastClickTime is written
     * only at the end of this method.
     */
    @Override
    public void onItemClick(DesignInfo designInfo) {
        //중복클릭 방지
        if(Math.abs(SystemClock.elapsedRealtime() - lastClickTime) < 2000) return;

        // The prefix is added only on a P4 device and only when the part of the name before the
        // first underscore does not already start with "1056".
        String model="";
        if(MainMenu.deviceModel.equals(Constants.DeviceModel.P4) && !designInfo.filename.split("_")[0].startsWith("1056")) model= "1056";

        // Keeps the part of the name before the first underscore and appends the limit padded to
        // four digits. On P4 a fixed prefix is also added. For example, "abc_0001" with limit 7 on
        // P4 becomes "1056abc_0007". A limit above 9999 yields more than four digits. This mutates
        // the passed DesignInfo, so a second accepted tap re-splits the rebuilt name; a stem that
        // already starts with the prefix gets no second one.
        designInfo.filename= model+ designInfo.filename.split("_")[0]+"_"+String.format("%04d",designInfo.limit);
        BlePrinter.getInstance().setDesign(designInfo);

        // The rotation flag is "R" when the design is ready and "N" otherwise, and it ends the
        // print name. For example, "1056abc_0007" becomes "1056abc_0007_R". The click on
        // MainMenu's print button then starts printing with these static values.
        MainMenu.rotationFlag = designInfo.ready ? "R" : "N";
        MainMenu.selectedDesignId = String.valueOf(designInfo.designId);
        MainMenu.printFileName = designInfo.filename + "_" + MainMenu.rotationFlag;
        MainMenu.printButton.performClick();
        MainMenu.analytics.logEvent("Lists_Prink_" + designInfo.designId, MainMenu.eventParams);

        lastClickTime=SystemClock.elapsedRealtime();
    }

    /**
     * Opens search with category "3" and the nickname as the keyword, and finishes this screen.
     */
    @Override
    public void onMentionClick(String nickname) {
        Intent intent = new Intent(this, Search_Main.class);
        intent.putExtra("category_id", "3");
        intent.putExtra("keyword", nickname);
        startActivity(intent);
        finish();
    }

    /**
     * The resend dialog is built for every long press but shown only when the connected model is
     * P3.
     */
    @Override
    public void onItemLongClick(DesignInfo designInfo) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(R.string.image_re_send_message);
        alertBuilder.setPositiveButton(R.string.image_re_send_positive,
                (dialog, which) -> onLongClickConfirm(dialog, which));
        alertBuilder.setNegativeButton(R.string.image_re_send_negative,
                (dialog, which) -> onLongClickCancel(dialog, which));

        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3)) {
            alertBuilder.show();
        }
    }

    /**
     * Stops click and overscroll effects while dragging; vertical scrolling is already blocked by
     * the layout manager through adapter.isDragging.
     */
    @Override
    public void onDragStart() {
        recyclerView.setClickable(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * ZOOM makes the next back press hide the preview instead of leaving the activity.
     */
    @Override
    public void onUserClick(String userId) {
        hideKeyboard((ViewGroup) findViewById(R.id.rootView));
        menuState = MenuState.ZOOM;
        showImagePreview(userId);
    }

    /**
     * Same as onUserClick, except that the tag query is shown in the preview.
     */
    @Override
    public void onTagClick(String query) {
        hideKeyboard((ViewGroup) findViewById(R.id.rootView));
        menuState = MenuState.ZOOM;
        showImagePreview(query);
    }

    /**
     * Only logs the result; nothing on screen changes here.
     */
    @Override
    public void onLikeClick(DesignInfo designInfo) {
        ApiClient.ApiService apiService = createApiService();
        HashMap<String, String> body = new HashMap<>();
        body.put("designId", String.valueOf(designInfo.designId));

        apiService.likeDesign(authHeader, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    timber.log.Timber.tag("Brisaren Design RecyclerView").d("Like 저장 성공");
                } else {
                    timber.log.Timber.tag("Brisaren Design RecyclerView").e("Like 저장 실패");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                timber.log.Timber.tag("Brisaren Design RecyclerView").e("Retrofit Connecting Error");
                timber.log.Timber.e(t);
            }
        });
    }

    /**
     * Opens the item bottom menu and configures it for this design. The listeners are bound again
     * on each opening, so they capture this design and position.
     */
    @Override
    public void onItemMenuClick(DesignInfo designInfo, int position) {
        findViewById(R.id.screenBlock_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.designItemMore_layout).setVisibility(View.VISIBLE);
        menuState = MenuState.DESIGN_ITEM_BOTTOM_MENU;

        RelativeLayout removeLayout = findViewById(R.id.lists_img_modify_remove_list_group);
        RelativeLayout addLayout = findViewById(R.id.designListAdd_layout);
        RelativeLayout deleteReportLayout = findViewById(R.id.designDeleteReport_layout);
        BrisarenDesignRecyclerActivity activity = this;

        if (requestType == RequestType.LIST) {
            if (removeLayout.getVisibility() == View.GONE)
                removeLayout.setVisibility(View.VISIBLE);
            TextView removeTextView = findViewById(R.id.designItemRemove_tv);
            removeTextView.setText(String.format("%s%s", list.listName, getString(R.string.lists_image_modify_remove_list_back_txt)));
            removeLayout.setOnClickListener(v -> activity.onRemoveFromListClick(designInfo, position, v));
        } else {
            // Outside LIST mode the remove row is hidden and the menu is given a fixed height of
            // 112 dp at the parent's bottom, for example 224 px at density 2.0. This happens only
            // when the row was visible, so it is done once.
            if (removeLayout.getVisibility() == View.VISIBLE) {
                removeLayout.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        Math.round(112 * getResources().getDisplayMetrics().density));
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                findViewById(R.id.designItemMore_layout).setLayoutParams(params);
            }
        }
        addLayout.setOnClickListener(view -> activity.showAddToListDialog(designInfo, view));

        // Owners get the delete action, and everyone else gets the report action, in the same row.
        if (designInfo.owner) {
            ((TextView) findViewById(R.id.designDeleteReport_tv)).setText(getString(R.string.lists_image_modify_delete));
            findViewById(R.id.designDeleteReport_iv).setBackgroundResource(R.mipmap.lists_img_delete_btn);
            deleteReportLayout.setOnClickListener(view -> activity.deleteDesign(designInfo, position, view));
        } else {
            ((TextView) findViewById(R.id.designDeleteReport_tv)).setText(getString(R.string.lists_image_modify_report));
            findViewById(R.id.designDeleteReport_iv).setBackgroundResource(R.mipmap.lists_img_report_btn);
            deleteReportLayout.setOnClickListener(view -> activity.reportDesign(designInfo, view));
        }
    }

    /**
     * Opens the list bottom menu and binds its edit and offline rows.
     */
    @Override
    public void onListMenuClick() {
        menuState = MenuState.DESIGN_LIST_BOTTOM_MENU;
        findViewById(R.id.designListsMore_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.screenBlock_iv).setVisibility(View.VISIBLE);
        BrisarenDesignRecyclerActivity activity = this;
        findViewById(R.id.listsBottomEdit_layout).setOnClickListener(view -> activity.onEditListClick(view));
        findViewById(R.id.listsBottomOffline_layout).setOnClickListener(view -> activity.onOfflineClick(view));
    }

    @Override
    public void onProfileClick(String userId) {
        Intent intent = new Intent(BrisarenDesignRecyclerActivity.this, BrisarenProfileActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    @Override
    public void onSettingClick() {
        startActivity(new Intent(BrisarenDesignRecyclerActivity.this, Setting_User_Check.class));
    }

    /**
     * Handles the result of Lists_Modify, where both codes equal 100. "exit" equal to "gone"
     * finishes the activity, and a returned "name" renames the title field, the adapter's title
     * row and the ListInfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 100) {
            if (Objects.equals(Objects.requireNonNull(data.getExtras()).getString("exit"), "gone")) finish();

            String name = Objects.requireNonNull(data.getExtras()).getString("name");
            if (name != null) {
                title = name;
                adapter.title = name;
                adapter.notifyItemChanged(0);
                list.listName = name;
            }
        }
    }

    /**
     * Closes the open overlay first and leaves the activity only from BEGINNING, through
     * exitActivity rather than the default back handling.
     */
    @Override
    public void onBackPressed() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);

        // A ZOOM state whose preview has already closed is reset to BEGINNING so that the press
        // leaves the screen.
        if (menuState == MenuState.ZOOM && !isZoomShowing()) {
            menuState = MenuState.BEGINNING;
            exitActivity();
        }

        switch (menuState) {
            case BEGINNING:
                exitActivity();
                break;
            case ZOOM:
                menuState = MenuState.BEGINNING;
                findViewById(R.id.screenBlock_iv).setVisibility(View.GONE);
                hideImagePreview();
                break;
            case DESIGN_LIST_BOTTOM_MENU:
                menuState = MenuState.BEGINNING;
                findViewById(R.id.designListsMore_layout).startAnimation(animation);
                findViewById(R.id.designListsMore_layout).setVisibility(View.GONE);
                findViewById(R.id.screenBlock_iv).setVisibility(View.GONE);
                break;
            case DESIGN_ITEM_BOTTOM_MENU:
                menuState = MenuState.BEGINNING;
                findViewById(R.id.designItemMore_layout).startAnimation(animation);
                findViewById(R.id.designItemMore_layout).setVisibility(View.GONE);
                findViewById(R.id.screenBlock_iv).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Requires launch extras; without them requireNonNull throws. "title" is read for every type,
     * and "type" selects the request source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brisaren_design_reycycler_view);
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Intent intent = getIntent();
        title = Objects.requireNonNull(intent.getExtras()).getString("title");
        String type = intent.getExtras().getString("type");
        MainMenu.currentActivity = this;

        // For example, "category" sets CATEGORY and reads "categoryId" into targetId, while an
        // unknown string keeps FORYOU and logs an error.
        if (type != null) {
            switch (type) {
                case "foryou":
                    requestType = RequestType.FORYOU;
                    MainMenu.currentScreen = "foryou";
                    break;
                case "recommended":
                    requestType = RequestType.RECOMMENDED_ARTIST;
                    MainMenu.currentScreen = "search_main_detail";
                    break;
                case "artist":
                    requestType = RequestType.ARTIST;
                    MainMenu.currentScreen = "artist";
                    break;
                case "md":
                    requestType = RequestType.MD;
                    targetId = intent.getExtras().getString("MD_type");
                    MainMenu.currentScreen = "md_recommend";
                    break;
                case "category":
                    requestType = RequestType.CATEGORY;
                    targetId = intent.getExtras().getString("categoryId");
                    MainMenu.currentScreen = "search_main_detail";
                    break;
                case "popular":
                    requestType = RequestType.POPULAR;
                    MainMenu.currentScreen = "search_main_detail";
                    break;
                case "latest":
                    requestType = RequestType.LATEST;
                    MainMenu.currentScreen = "search_main_detail";
                    break;
                case "list":
                    requestType = RequestType.LIST;
                    // The "list" extra must be present for this type because its name replaces the
                    // title at once.
                    list = (ListInfo) intent.getSerializableExtra("list");
                    designCount= intent.getExtras().getInt("listCount");
                    title = list.listName;
                    MainMenu.currentScreen = "lists";
                    break;
                default:
                    requestType = RequestType.FORYOU;
                    timber.log.Timber.tag("Brisaren Design RecyclerView").e("Type Null Error");
                    break;
            }
        } else {
            timber.log.Timber.tag("Brisaren Design RecyclerView").e("Type Null Error");
        }
        // setupViews must come before requestDesigns so that the callback finds designs and the
        // adapter already created.
        requestLists();
        setupViews();
        requestDesigns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets MainMenu's current activity in case the activity ends without exitActivity.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
    }

    /**
     * On each focus change the root view is given the display's full height in pixels, as measured
     * by getSize.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size.y);
        findViewById(R.id.rootView).setLayoutParams(params);
    }
}
