/*
 * Runs the drawing screen: it binds toolbar buttons, popup panels, a hue and saturation-brightness
 * color picker, eight stored color slots, a font list and thirteen background templates to one
 * DrawingCanvas held in a static field. Nearly every tool change ends in pen1Btn.performClick,
 * which closes off pending text or template/import placement and resets the canvas operation;
 * handlers set toolMode to "20" first to force that reset path. Dragging a size handle widens or
 * narrows the canvas in 20 px steps. The canvas can be snapshotted to a PNG for the save screen,
 * or snapshotted and handed to MainMenu's print flow. Account data fetched with Retrofit supplies
 * the remaining save count for free accounts.
 */
package v4.app.sketchon.b2b.menu_create;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import adapter.FontAdapter;

import api.ApiConfig;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import db.CanvasState;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import model.AccountInfo;
import model.DesignInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import model.ListResponse;

import printer.ble.BlePrinter;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_create.tool.Color.AmbilWarnaSquare;
import v4.app.sketchon.b2b.menu_create.tool.DrawingCanvas;
import v4.app.sketchon.b2b.menu_create.tool.Text.RotatableAutofitEditText;

/**
 * Most view references and mode flags are static, so they belong to the class rather than an
 * instance and keep their values between openings of the screen; onCreate reassigns the views each
 * time, but textMode, currentColor and the sizes carry over.
 */
public class Create extends Activity {

    // View Component
    FrameLayout spenBackground;
    /**
     * Built once in the constructor with a Gson converter; requestUserInfo is the only method here
     * that uses it.
     */
    private Retrofit apiClient;

    // Main & sub Btn
    ImageView exitBtn, undoBtn, redoBtn, fillBtn, eraserBtn, pen1Btn, pen2Btn, pen3Btn, textBtn, newBtn, prinkBtn, importBtn, templateBtn, selectColorBtn, screenBlock;
    /**
     * Shows the color that was current when the color panel last closed. The picker and slot
     * handlers recolor selectColorBtn and the toolbar swatch but not this view, so it only catches
     * up in onColorPopupClose.
     */
    public static ImageView selectBeforeColor;
    ImageView colorAddBtn, colorAddBtn1, colorAddBtn2, colorAddBtn3, colorAddBtn4, colorAddBtn5, colorAddBtn6, colorAddBtn7, colorAddBtn8;
    ImageView colorCloseBtn, textCloseBtn, eraserCloseBtn, penCloseBtn, templateCloseBtn;
    ImageView canvasSizeImageBtn;
    SeekBar eraserSeekBar, brushSeekBar;

    // Text components
    FontAdapter textFontAdapter = new FontAdapter();
    /**
     * Set in onFontSelected and read by applyTextToBox; it is null until a font is picked. Closing
     * the text popup resets only inputText's typeface, so the last chosen font is still used for
     * the next text box.
     */
    public static Typeface textTypeface;

    // template components
    ImageView templateBtn1, templateBtn2, templateBtn3, templateBtn4, templateBtn5, templateBtn6, templateBtn7, templateBtn8, templateBtn9, templateBtn10;
    ImageView templateBtn11, templateBtn12, templateBtn13;

    // View Component
    RelativeLayout saveBtn, stickerBtnGroup, eraserPanel, penPanel, canvasSizeImage, textPanel, templatePanel;
    RelativeLayout uploadBadgeGroup;
    FrameLayout inputTextEnter;
    LinearLayout colorPanel;
    ListView textFontList;

    /**
     * The movable text box over the canvas. applyTextToBox gives it a border background, and every
     * tool handler strips that border with setBackground(null) when it leaves operation 4.
     */
    public static RotatableAutofitEditText textBox;
    EditText inputText;
    TextView canvasSizeText;

    // Overlap area View Component
    public static RelativeLayout editTextPanel, editImagePanel;

    // Bitmap, Canvas Component
    public static Bitmap canvasBitmap;
    /**
     * Static so the static dialog callbacks clearCanvasOnNew and loadCanvasState, and the static
     * undo handler, can reach the canvas without an instance.
     */
    public static DrawingCanvas drawingCanvas;
    /**
     * Holds the canvas horizontally; in both bindMainViews and onCanvasSizeTouch its width and the
     * canvas width are set together from canvasScale.
     */
    public static HorizontalScrollView canvasScroll;

    // Variable Value
    public static String textMode = "0";
    // 0 : default, 1~3 : pen, 10 : eraser, 20 : another tool
    String toolMode = "0";
    /**
     * "1" while an image is being handed to the print flow; onBackPressed refuses to leave while
     * it holds "1". uploadCanvasImage clears it again only on the too-small-file path.
     */
    public static String uploadingFlag = "0";
    /**
     * "1" while a tool popup is open, and onBackPressed ignores the back key in that state. Each
     * popup close handler, the template apply methods and onFillBtnClick (through the color close
     * button) set it back to "0".
     */
    String panelVisible = "0";
    /**
     * Direction of the current size drag: "R" while widening, "L" while narrowing, "0" otherwise.
     * It only decides which handle animation to start, so each animation starts once per change of
     * direction instead of on every move event.
     */
    String sizeDragState = "0";
    /**
     * eraserSize and brushSize mirror their seek bars and start at 50. canvasWidth is written only
     * on API 23 devices, from the display width, in onTextEnterClick and onWindowFocusChanged.
     */
    public static int canvasWidth, eraserSize = 50, brushSize = 50, alphaValue = 255;
    /**
     * Width in pixels shared by the scroll view and the canvas; starts at 1500 and moves in steps
     * of 20. The label shows it times 0.026 * 13 / 20, which is 0.0169, truncated: 1500 gives
     * 25.35, shown as 25mm.
     */
    float canvasScale;
    float touchX;
    /**
     * Masking 0 and formatting with "#%06X" gives "#000000" as the start value. The picker
     * handlers write it the same way and the slot handlers copy a slot string, so it is always six
     * hex digits without alpha, which Color.parseColor treats as fully opaque.
     */
    public static String currentColor = String.format("#%06X", (0xffffff & 0));
    /**
     * The round swatch on the main toolbar; its background is a GradientDrawable that every color
     * change recolors.
     */
    ImageView selectColorInCanvas;

    // Save Upload
    Handler uiHandler;

    // Use in save_upload
    String saveCount;

    // S pen
    String saveDirectory;
    /**
     * Filled from the account response in showAccountInfo with the number of saves still allowed.
     */
    public static TextView saveCountText;
    public static Context appContext;
    /**
     * Set at the start of onCreate; toasts and the snapshot file paths read it, so it has to be
     * assigned before any handler can run.
     */
    public static Context activityContext;
    /**
     * Full-screen overlay shown while an upload runs; its touch listener consumes every touch, so
     * the screen beneath can't be used while it is visible.
     */
    public static RelativeLayout progressLayout;
    public static TextView progressText;
    /**
     * Started in startPrinkUpload for each attempt that already has storage permission; a new
     * trace replaces the field each time.
     */
    Trace createTrace;

    //============================================================================================================
    // Color picker component
    //============================================================================================================
    float[] hsv = new float[3];
    /**
     * The hsv array above holds hue in degrees from 0 to 360 and saturation and brightness as
     * fractions from 0 to 1; onHueTouch and onSatBriTouch write it, and currentColorRgb turns it
     * into the working color.
     */
    View hueBar;
    /**
     * The saturation-brightness square; onHueTouch passes it the hue so its shading follows the
     * hue bar.
     */
    AmbilWarnaSquare satBriView;
    ImageView hueCursor, pickTarget;

    //============================================================================================================
    // 색상 저장
    //============================================================================================================
    //현재 저장된 색상을 불러오는 변수
    private static SharedPreferences colorPrefs1 = null;
    /**
     * The getters and savers reassign each colorPrefsN on every call before using it, so no call
     * depends on an earlier one having filled these fields.
     */
    private static SharedPreferences colorPrefs2 = null;
    private static SharedPreferences colorPrefs3 = null;
    private static SharedPreferences colorPrefs4 = null;
    private static SharedPreferences colorPrefs5 = null;
    private static SharedPreferences colorPrefs6 = null;
    private static SharedPreferences colorPrefs7 = null;
    private static SharedPreferences colorPrefs8 = null;

    /**
     * Staging values for the savers: saveColorSlotN writes colorSlotN, so the field must be set
     * before that call. They are never reloaded from preferences, and the click handlers read
     * getColorSlotN instead.
     */
    String colorSlot1, colorSlot2, colorSlot3, colorSlot4, colorSlot5, colorSlot6, colorSlot7, colorSlot8;

    /**
     * Runs before onCreate, so it touches no views; it only creates the main-thread handler, sets
     * the 1500 px starting width and builds the Retrofit client.
     */
    public Create() {
        String imageUploadUrl = StartApp.firstServerPath + "/app/images/upload";
        uiHandler = new Handler(Looper.getMainLooper());
        canvasScale = 1500f;
        this.apiClient = new Retrofit.Builder()
                .baseUrl(ApiConfig.ApiClient.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Switches the canvas to operation 4 and opens the text popup. If a template or import left
     * textMode at "1", that placement is closed off first: the dirty flag is cleared, operationId
     * advances, the last point resets to (0, 0) and the selection is dropped. Unlike the pen
     * handlers it doesn't mark textBtn as selected. The popup's touch listener returns true so
     * touches on it never fall through to the canvas beneath.
     */
    private void selectTextTool(View view) {

        if (textMode.equals("1")) {
            CanvasState.dirty = false;
            DrawingCanvas.operationId++;
            DrawingCanvas.lastX = 0;
            DrawingCanvas.lastY = 0;
            drawingCanvas.clearSelection();
            textMode = "0";
        }

        // Operation 4 is the value this method sets, so tapping text again while text is active
        // removes the current box's editing border before a new one is entered.
        if (DrawingCanvas.currentOperation == 4) {
            textBox.setBackground(null);
            drawingCanvas.clearSelection();
        }

        drawingCanvas.setCurrentOperation(4);
        toolMode = "0";
        eraserBtn.setSelected(false);
        pen1Btn.setSelected(false);
        pen2Btn.setSelected(false);
        pen3Btn.setSelected(false);

        // toolMode was reset to "0" above, so a later pen 1 click takes its select branch rather
        // than opening the pen popup.
        panelVisible = "1";
        textPanel.setVisibility(View.VISIBLE);
        textPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Finds the toolbar views, wires each to its handler and sizes the scroll view and canvas from
     * canvasScale. It reads drawingCanvas and canvasSizeText, so onCreate calls it only after both
     * have been found.
     */
    public void bindMainViews() {
        //================================
        // main
        //================================
        exitBtn = (ImageView) findViewById(R.id.exit_Btn);
        exitBtn.setOnClickListener(v -> onExitBtnClick(v));

        undoBtn = (ImageView) findViewById(R.id.undo_Btn);
        undoBtn.setOnClickListener(v -> onUndoBtnClick(v));

        redoBtn = (ImageView) findViewById(R.id.redo_Btn);
        redoBtn.setOnClickListener(v -> onRedoBtnClick(v));

        //현재 색상 선택
        selectColorInCanvas = (ImageView) findViewById(R.id.current_color_selection);
        // The cast requires the swatch's background to be a GradientDrawable; it starts black to
        // match the initial currentColor of "#000000".
        GradientDrawable selectColorDrawable = (GradientDrawable) selectColorInCanvas.getBackground();
        selectColorDrawable.setColor(Color.parseColor("#000000"));
        selectColorInCanvas.setOnClickListener(view -> onCurrentColorClick(view));

        fillBtn = (ImageView) findViewById(R.id.fill_btn);
        fillBtn.setOnClickListener(v -> onFillBtnClick(v));

        // Eraser
        eraserBtn = (ImageView) findViewById(R.id.eraser_btn);
        eraserBtn.setOnClickListener(v -> onEraserBtnClick(v));

        // Pen
        pen1Btn = (ImageView) findViewById(R.id.pen_1_btn);
        pen1Btn.setOnClickListener(v -> onPen1BtnClick(v));

        pen2Btn = (ImageView) findViewById(R.id.pen_2_btn);
        pen2Btn.setOnClickListener(v -> onPen2BtnClick(v));

        pen3Btn = (ImageView) findViewById(R.id.pen_3_btn);
        pen3Btn.setOnClickListener(v -> onPen3BtnClick(v));

        // Text
        textBtn = (ImageView) findViewById(R.id.text_Btn);
        textBtn.setOnClickListener(v -> selectTextTool(v));

        // S-pen Menu
        stickerBtnGroup = (RelativeLayout) findViewById(R.id.sticker_Btn_group);
        // The sticker group is hidden, and its click handler has an empty body.
        stickerBtnGroup.setVisibility(View.GONE);
        stickerBtnGroup.setOnClickListener(v -> onStickerBtnClick(v));

        templateBtn = (ImageView) findViewById(R.id.template_Btn);
        templateBtn.setOnClickListener(v -> onTemplateBtnClick(v));

        importBtn = (ImageView) findViewById(R.id.import_Btn);
        importBtn.setOnClickListener(v -> onImportBtnClick(v));

        saveBtn = (RelativeLayout) findViewById(R.id.save_Btn);
        saveBtn.setOnClickListener(v -> onSaveBtnClick(v));

        // count badge
        uploadBadgeGroup = (RelativeLayout) findViewById(R.id.create_upload_count_badge_group);
        saveCountText = (TextView) findViewById(R.id.save_count_badge_txt);
        // First guess at the badge from MainMenu.subscriptionPlan; showAccountInfo later sets it
        // again from the server's answer, using INVISIBLE instead of GONE for paid accounts.
        if (MainMenu.subscriptionPlan.equals("free")) {
            uploadBadgeGroup.setVisibility(View.VISIBLE);
        } else {
            uploadBadgeGroup.setVisibility(View.GONE);
        }

        // Prink button
        prinkBtn = (ImageView) findViewById(R.id.prink_Btn);
        prinkBtn.setOnClickListener(v -> onPrinkBtnClick(v));

        // New button
        newBtn = (ImageView) findViewById(R.id.new_Btn);
        newBtn.setOnClickListener(v -> onNewBtnClick(v));

        // Popup close button
        eraserCloseBtn = (ImageView) findViewById(R.id.spen_popup_close_eraser);
        eraserCloseBtn.setOnClickListener(v -> onEraserPopupClose(v));

        textCloseBtn = (ImageView) findViewById(R.id.spen_popup_close_text);
        textCloseBtn.setOnClickListener(v -> onTextPopupClose(v));

        penCloseBtn = (ImageView) findViewById(R.id.spen_popup_close_pen);
        penCloseBtn.setOnClickListener(v -> onPenPopupClose(v));

        templateCloseBtn = (ImageView) findViewById(R.id.spen_popup_close_template);
        templateCloseBtn.setOnClickListener(v -> onTemplatePopupClose(v));

        // ScrollView size init
        canvasScroll = (HorizontalScrollView) findViewById(R.id.drawing_canvas_scroll);
        // The scroll view and the canvas get the same width, so with canvasScale at 1500 both
        // start 1500 px wide.
        ViewGroup.LayoutParams canvasSizeInfo = canvasScroll.getLayoutParams();
        canvasSizeInfo.width = (int) canvasScale;
        canvasScroll.setLayoutParams(canvasSizeInfo);

        canvasScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // See isSinglePointer: single-finger events are consumed here and only
                // multi-pointer events go on to the scroll view's own handling.
                return isSinglePointer(v, event);
            }
        });

        // Canvas size init
        ViewGroup.LayoutParams canvasSize = drawingCanvas.getLayoutParams();
        canvasSize.width = (int) canvasScale;
        drawingCanvas.setLayoutParams(canvasSize);

        editImagePanel = (RelativeLayout) findViewById(R.id.edit_ImageView);
        editImagePanel.setVisibility(View.INVISIBLE);
        editTextPanel = (RelativeLayout) findViewById(R.id.edit_TextView);
        editTextPanel.setVisibility(View.GONE);
        // 1500 * 0.026 * 13 / 20 = 25.35, cast to 25, so the first label reads "25mm * 22mm"; the
        // 22mm height is fixed text.
        canvasSizeText.setText((int)(canvasScale * 0.026 * 13 / 20)  + "mm * " + "22mm");
    }

    //============================================================================================================
    // checking the permission
    //============================================================================================================

    /**
     * 권한 체크 메서드
     * 파일 쓰기 권한 요청 필요
     *
     * @return true if permissions were requested
     */
    @TargetApi(23)
    public boolean requestStoragePermissions() {
        // Starts from both storage permissions and drops each one already granted. Whatever
        // remains is requested under code 1, which onRequestPermissionsResult doesn't examine, so
        // callers just return and the user repeats the action after granting.
        final String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        };
        ArrayList<String> requestPermissions = new ArrayList<String>(Arrays.asList(PERMISSIONS_STORAGE));

        // 권한 확인
        // 권한을 이미 가지고 있는 경우 해당 permission 을 permission string array 에서 제거
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            requestPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            requestPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // 권한을 체크하는 코드
        if (requestPermissions.size() > 0) {
            // 권한을 요청
            final int requestCode = 1;
            // Requests only the missing permissions; with one already granted, the array holds a
            // single entry.
            requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), requestCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wires the HSV picker and the eight color slots. Each slot shows its stored color or, when
     * nothing is stored, stores and shows a default, so every slot holds a parseable string before
     * any click handler passes it to Color.parseColor. It registers a layout listener on
     * colorPanel, so onCreate must find that panel first.
     */
    public void bindColorViews() {
        //================================
        // color
        //================================
        // view mode
        selectColorBtn = (ImageView) findViewById(R.id.select_color);
        selectBeforeColor = (ImageView) findViewById(R.id.select_before_color);
        selectBeforeColor.setBackgroundColor(android.graphics.Color.parseColor(currentColor));

        hueBar = findViewById(R.id.ambilwarna_viewHue);
        satBriView = (AmbilWarnaSquare) findViewById(R.id.ambilwarna_viewSatBri);
        hueCursor = (ImageView) findViewById(R.id.ambilwarna_cursor);
        pickTarget = (ImageView) findViewById(R.id.ambilwarna_target);
        ViewGroup mContainer = (ViewGroup) findViewById(R.id.color_Pick_viewContainer);

        satBriView.setOnTouchListener(this::onSatBriTouch);
        hueBar.setOnTouchListener(this::onHueTouch);
        // Saturation and brightness start at 0 and hue is 0 from the array's default, so the
        // picker starts at black, matching currentColor.
        setSaturation(0.f);
        setBrightness(0.f);

        // The cursor and target positions depend on measured sizes, which are zero before layout;
        // this listener is never removed, so it repositions both after every layout pass of the
        // panel.
        colorPanel.getViewTreeObserver().addOnGlobalLayoutListener(() -> onColorLayoutReady());

        colorAddBtn = (ImageView) findViewById(R.id.color_pick_add_btn);
        colorAddBtn.setOnClickListener(v -> onSaveColorsClick(v));

        colorAddBtn1 = (ImageView) findViewById(R.id.color_pick_add_btn_1);
        GradientDrawable bgShape1 = (GradientDrawable) colorAddBtn1.getBackground();
        // An empty string means the key was never written; the default is then both shown and
        // persisted, so later getColorSlot1 calls return it instead of "".
        if (getColorSlot1().equals("")) {
            bgShape1.setColor(Color.parseColor("#ff1a54"));  //기본 색상 값
            colorSlot1 = "#ff1a54";
            saveColorSlot1();
        } else {
            bgShape1.setColor(Color.parseColor(getColorSlot1()));
        }
        colorAddBtn1.setOnClickListener(v -> onColorAddBtn1Click(v));
        //
        colorAddBtn2 = (ImageView) findViewById(R.id.color_pick_add_btn_2);
        GradientDrawable bgShape2 = (GradientDrawable) colorAddBtn2.getBackground();
        if (getColorSlot2().equals("")) {
            bgShape2.setColor(Color.parseColor("#ffb000"));  //기본 색상 값
            colorSlot2 = "#ffb000";
            saveColorSlot2();
        } else {
            bgShape2.setColor(Color.parseColor(getColorSlot2()));
        }
        colorAddBtn2.setOnClickListener(v -> onColorAddBtn2Click(v));
        //
        colorAddBtn3 = (ImageView) findViewById(R.id.color_pick_add_btn_3);
        GradientDrawable bgShape3 = (GradientDrawable) colorAddBtn3.getBackground();
        if (getColorSlot3().equals("")) {
            bgShape3.setColor(Color.parseColor("#00cb8d"));  //기본 색상 값
            colorSlot3 = "#00cb8d";
            saveColorSlot3();
        } else {
            bgShape3.setColor(Color.parseColor(getColorSlot3()));
        }
        colorAddBtn3.setOnClickListener(v -> onColorAddBtn3Click(v));
        //
        colorAddBtn4 = (ImageView) findViewById(R.id.color_pick_add_btn_4);
        GradientDrawable bgShape4 = (GradientDrawable) colorAddBtn4.getBackground();
        if (getColorSlot4().equals("")) {
            bgShape4.setColor(Color.parseColor("#00c2ff"));  //기본 색상 값
            colorSlot4 = "#00c2ff";
            saveColorSlot4();
        } else {
            bgShape4.setColor(Color.parseColor(getColorSlot4()));
        }
        colorAddBtn4.setOnClickListener(v -> onColorAddBtn4Click(v));
        //
        colorAddBtn5 = (ImageView) findViewById(R.id.color_pick_add_btn_5);
        GradientDrawable bgShape5 = (GradientDrawable) colorAddBtn5.getBackground();
        if (getColorSlot5().equals("")) {
            bgShape5.setColor(Color.parseColor("#0066ff"));  //기본 색상 값 : 파란색
            colorSlot5 = "#0066ff";
            saveColorSlot5();
        } else {
            bgShape5.setColor(Color.parseColor(getColorSlot5()));
        }
        colorAddBtn5.setOnClickListener(v -> onColorAddBtn5Click(v));
        //
        colorAddBtn6 = (ImageView) findViewById(R.id.color_pick_add_btn_6);
        GradientDrawable bgShape6 = (GradientDrawable) colorAddBtn6.getBackground();
        if (getColorSlot6().equals("")) {
            bgShape6.setColor(Color.parseColor("#b300ff"));  //기본 색상 값
            colorSlot6 = "#b300ff";
            saveColorSlot6();
        } else {
            bgShape6.setColor(Color.parseColor(getColorSlot6()));
        }
        colorAddBtn6.setOnClickListener(v -> onColorAddBtn6Click(v));
        //
        colorAddBtn7 = (ImageView) findViewById(R.id.color_pick_add_btn_7);
        GradientDrawable bgShape7 = (GradientDrawable) colorAddBtn7.getBackground();
        if (getColorSlot7().equals("")) {
            bgShape7.setColor(Color.parseColor("#5856d6"));  //기본 색상 값
            colorSlot7 = "#5856d6";
            saveColorSlot7();
        } else {
            bgShape7.setColor(Color.parseColor(getColorSlot7()));
        }
        colorAddBtn7.setOnClickListener(v -> onColorAddBtn7Click(v));
        //
        colorAddBtn8 = (ImageView) findViewById(R.id.color_pick_add_btn_8);
        GradientDrawable bgShape8 = (GradientDrawable) colorAddBtn8.getBackground();
        if (getColorSlot8().equals("")) {
            bgShape8.setColor(Color.parseColor("#000000"));  //기본 색상 값
            colorSlot8 = "#000000";
            saveColorSlot8();
        } else {
            bgShape8.setColor(Color.parseColor(getColorSlot8()));
        }
        colorAddBtn8.setOnClickListener(v -> onColorAddBtn8Click(v));

        colorCloseBtn = (ImageView) findViewById(R.id.spen_popup_close_color);
        colorCloseBtn.setOnClickListener(v -> onColorPopupClose(v));
    }

    /**
     * Also applies eraserSize on close, so a value changed without a finished seek-bar drag still
     * reaches the canvas.
     */
    private void onEraserPopupClose(View view) {
        panelVisible = "0";
        drawingCanvas.setEraserSize(eraserSize);
        eraserPanel.setVisibility(View.GONE);
    }

    /**
     * Cancels text entry: clears the input and its font, hides the text box panel and reselects
     * pen 1. selectTextTool left toolMode at "0", so the click selects pen 1 rather than opening
     * the pen popup, and since operation 4 is still active it also strips the text box border.
     */
    private void onTextPopupClose(View view) {
        panelVisible = "0";
        editTextPanel.setVisibility(View.GONE);
        textPanel.setVisibility(View.GONE);
        inputText.setTypeface(null);
        inputText.setText("");
        pen1Btn.performClick();
    }

    private void onPenPopupClose(View view) {
        panelVisible = "0";
        penPanel.setVisibility(View.GONE);
    }

    /**
     * Resets textMode before the pen 1 click, so closing the panel without picking a template
     * skips the close-off block in onPen1BtnClick; resetting toolMode makes the click select pen 1
     * instead of opening its popup.
     */
    private void onTemplatePopupClose(View view) {
        panelVisible = "0";
        templatePanel.setVisibility(View.GONE);
        textMode = "0";
        toolMode = "0";
        pen1Btn.performClick();
    }

    /**
     * Closing is the only point where selectBeforeColor catches up with colors picked while the
     * panel was open.
     */
    private void onColorPopupClose(View view) {
        panelVisible = "0";
        colorPanel.setVisibility(View.GONE);
        selectBeforeColor.setBackgroundColor(Color.parseColor(currentColor));
    }

    /**
     * Central reset path that many handlers trigger with performClick. It closes off a pending
     * template or import placement (textMode "1"), strips the text box border when operation 4 is
     * active and sets operation 0. If pen 1 is already the tool (toolMode "1") the tap opens the
     * pen popup instead; callers that only want the reset set toolMode to "20" first. Example:
     * after onTemplateBtnClick textMode is "1", so the click in applyTemplate1 advances
     * operationId and returns textMode to "0".
     */
    private void onPen1BtnClick(View view) {
        if (textMode.equals("1")) {
            CanvasState.dirty = false;
            DrawingCanvas.operationId++;
            DrawingCanvas.lastX = 0;
            DrawingCanvas.lastY = 0;
            drawingCanvas.clearSelection();
            textMode = "0";
        }

        if (DrawingCanvas.currentOperation == 4) {
            textBox.setBackground(null);
            drawingCanvas.clearSelection();
        }

        drawingCanvas.setCurrentOperation(0);
        // A second tap on the active pen opens the pen popup; the button highlights and pen mode
        // stay as they are.
        if (toolMode.equals("1")) {
            panelVisible = "1";
            penPanel.setVisibility(View.VISIBLE);
            penPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
        } else {
            // Selecting a pen also hides both edit overlays, so any text or image being edited
            // stops showing its controls.
            eraserBtn.setSelected(false);
            pen1Btn.setSelected(true);
            pen2Btn.setSelected(false);
            pen3Btn.setSelected(false);
            textBtn.setSelected(false);

            editTextPanel.setVisibility(View.GONE);
            editImagePanel.setVisibility(View.INVISIBLE);

            toolMode = "1";
            // The pen number is stored in the static DrawingCanvas.penMode and then passed to the
            // canvas instance.
            DrawingCanvas.penMode = 1;
            drawingCanvas.setPenMode(DrawingCanvas.penMode);
        }
    }

    /**
     * Same flow as onPen1BtnClick with toolMode and penMode 2; tapping pen 2 while it is active
     * opens the shared pen popup.
     */
    private void onPen2BtnClick(View view) {

        if (textMode.equals("1")) {
            CanvasState.dirty = false;
            DrawingCanvas.operationId++;
            DrawingCanvas.lastX = 0;
            DrawingCanvas.lastY = 0;
            drawingCanvas.clearSelection();
            textMode = "0";
        }

        if (DrawingCanvas.currentOperation == 4) {
            textBox.setBackground(null);
            drawingCanvas.clearSelection();
        }

        drawingCanvas.setCurrentOperation(0);
        if (toolMode.equals("2")) {
            panelVisible = "1";
            penPanel.setVisibility(View.VISIBLE);
            penPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
        } else {
            eraserBtn.setSelected(false);
            pen1Btn.setSelected(false);
            pen2Btn.setSelected(true);
            pen3Btn.setSelected(false);
            textBtn.setSelected(false);

            editTextPanel.setVisibility(View.GONE);
            editImagePanel.setVisibility(View.INVISIBLE);

            toolMode = "2";
            DrawingCanvas.penMode = 2;
            drawingCanvas.setPenMode(DrawingCanvas.penMode);
        }
    }

    /**
     * Same flow as onPen1BtnClick with toolMode and penMode 3; all three pens share one pen popup.
     */
    private void onPen3BtnClick(View view) {

        if (textMode.equals("1")) {
            CanvasState.dirty = false;
            DrawingCanvas.operationId++;
            DrawingCanvas.lastX = 0;
            DrawingCanvas.lastY = 0;
            drawingCanvas.clearSelection();
            textMode = "0";
        }

        if (DrawingCanvas.currentOperation == 4) {
            textBox.setBackground(null);
            drawingCanvas.clearSelection();
        }

        drawingCanvas.setCurrentOperation(0);
        if (toolMode.equals("3")) {
            panelVisible = "1";
            penPanel.setVisibility(View.VISIBLE);
            penPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
        } else {
            eraserBtn.setSelected(false);
            pen1Btn.setSelected(false);
            pen2Btn.setSelected(false);
            pen3Btn.setSelected(true);
            textBtn.setSelected(false);

            editTextPanel.setVisibility(View.GONE);
            editImagePanel.setVisibility(View.INVISIBLE);

            toolMode = "3";
            DrawingCanvas.penMode = 3;
            drawingCanvas.setPenMode(DrawingCanvas.penMode);
        }
    }

    /**
     * Applies slot 1 to the canvas, the toolbar swatch, the picker preview and currentColor,
     * reading preferences once for each. The hsv picker state is not changed, so onSaveColorsClick
     * afterwards stores the picker's color, not this slot's.
     */
    private void onColorAddBtn1Click(View view) {
        drawingCanvas.setColor(getColorSlot1());
        GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
        colorBtn.setColor(Color.parseColor(getColorSlot1()));
        selectColorBtn.setBackgroundColor(Color.parseColor(getColorSlot1()));
        currentColor = getColorSlot1();
    }

    /**
     * Same as onColorAddBtn1Click for slot 2.
     */
    private void onColorAddBtn2Click(View view) {
        drawingCanvas.setColor(getColorSlot2());
        GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
        colorBtn.setColor(Color.parseColor(getColorSlot2()));
        selectColorBtn.setBackgroundColor(Color.parseColor(getColorSlot2()));
        currentColor = getColorSlot2();
    }

    /**
     * Same as onColorAddBtn1Click for slot 3.
     */
    private void onColorAddBtn3Click(View view) {
        drawingCanvas.setColor(getColorSlot3());
        GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
        colorBtn.setColor(Color.parseColor(getColorSlot3()));
        selectColorBtn.setBackgroundColor(Color.parseColor(getColorSlot3()));
        currentColor = getColorSlot3();
    }

    /**
     * Same as onColorAddBtn1Click for slot 4.
     */
    private void onColorAddBtn4Click(View view) {
        drawingCanvas.setColor(getColorSlot4());
        GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
        colorBtn.setColor(Color.parseColor(getColorSlot4()));
        selectColorBtn.setBackgroundColor(Color.parseColor(getColorSlot4()));
        currentColor = getColorSlot4();
    }

    /**
     * Same as onColorAddBtn1Click for slot 5.
     */
    private void onColorAddBtn5Click(View view) {
        drawingCanvas.setColor(getColorSlot5());
        GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
        colorBtn.setColor(Color.parseColor(getColorSlot5()));
        selectColorBtn.setBackgroundColor(Color.parseColor(getColorSlot5()));
        currentColor = getColorSlot5();
    }

    /**
     * Same as onColorAddBtn1Click for slot 6.
     */
    private void onColorAddBtn6Click(View view) {
        drawingCanvas.setColor(getColorSlot6());
        GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
        colorBtn.setColor(Color.parseColor(getColorSlot6()));
        selectColorBtn.setBackgroundColor(Color.parseColor(getColorSlot6()));
        currentColor = getColorSlot6();
    }

    /**
     * Same as onColorAddBtn1Click for slot 7.
     */
    private void onColorAddBtn7Click(View view) {
        drawingCanvas.setColor(getColorSlot7());
        GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
        colorBtn.setColor(Color.parseColor(getColorSlot7()));
        selectColorBtn.setBackgroundColor(Color.parseColor(getColorSlot7()));
        currentColor = getColorSlot7();
    }

    /**
     * Same as onColorAddBtn1Click for slot 8.
     */
    private void onColorAddBtn8Click(View view) {
        drawingCanvas.setColor(getColorSlot8());
        GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
        colorBtn.setColor(Color.parseColor(getColorSlot8()));
        selectColorBtn.setBackgroundColor(Color.parseColor(getColorSlot8()));
        currentColor = getColorSlot8();
    }

    /**
     * Selects operation 2 and closes the color panel through its close button, which also resets
     * panelVisible and refreshes selectBeforeColor. toolMode and the pen highlights stay as they
     * were, so a later pen tap compares against the old toolMode.
     */
    private void onFillBtnClick(View view) {
        drawingCanvas.setCurrentOperation(2);
        colorCloseBtn.performClick();
    }

    private static void onStickerBtnClick(View view) {
    }

    /**
     * Reselects pen 1 with toolMode "20" to close off pending work, then enters operation 22 and
     * raises textMode to "1" so the next tool change runs the close-off block. toolMode goes back
     * to "0", so a later pen 1 click selects rather than opens the pen popup.
     */
    private void onTemplateBtnClick(View view) {
        toolMode = "20";
        pen1Btn.performClick();

        drawingCanvas.setCurrentOperation(22);

        textMode = "1";
        toolMode = "0";
        eraserBtn.setSelected(false);
        pen1Btn.setSelected(false);
        pen2Btn.setSelected(false);
        pen3Btn.setSelected(false);

        editTextPanel.setVisibility(View.GONE);
        editImagePanel.setVisibility(View.INVISIBLE);

        panelVisible = "1";
        templatePanel.setVisibility(View.VISIBLE);
        templatePanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * With read permission it enters operation 21, marks textMode "1" and opens the gallery under
     * request code 100, which onActivityResult routes to Create_Filter. Without permission only
     * the request is made, and the picker opens on a later tap once it has been granted.
     */
    private void onImportBtnClick(View view) {

        if (textMode.equals("1")) {
            CanvasState.dirty = false;
            DrawingCanvas.operationId++;
            DrawingCanvas.lastX = 0;
            DrawingCanvas.lastY = 0;
            drawingCanvas.clearSelection();
            textMode = "0";
        }

        if (DrawingCanvas.currentOperation == 4) {
            textBox.setBackground(null);
            drawingCanvas.clearSelection();
        }

        if (hasReadStoragePermission()) {
            drawingCanvas.setCurrentOperation(21);

            textMode = "1";
            toolMode = "0";
            eraserBtn.setSelected(false);
            pen1Btn.setSelected(false);
            pen2Btn.setSelected(false);
            pen3Btn.setSelected(false);

            editTextPanel.setVisibility(View.GONE);

            launchImagePicker(100);
        } else {
            requestReadStoragePermission();
        }
    }

    /**
     * Stores a snapshot of the canvas and opens the save screen;
     * free accounts without remaining saves get a notice instead.
     */
    private void onSaveBtnClick(View view) {
            // free 계정 남은 저장 개수 체크
            toolMode = "20";
            // toolMode "20" makes this click take pen 1's select branch, closing off pending text
            // or placement before the snapshot is drawn.
            pen1Btn.performClick();

            // saveCount is the allowCount string set by requestUserInfo's response; for a free
            // account "0" blocks the save with a dialog and any other value proceeds.
            if (MainMenu.subscriptionPlan.equals("free")) {
                if (saveCount.equals("0")) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.myDialog);
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.popup_create_posting_count_cn) + ' ' + '0' + ' ' + getString(R.string.popup_create_posting_count));
                    builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> dismissFreeLimitDialog(dialog, which))
                            .setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissSaveWarningDialog(dialog, which))
                            .create();
                    builder.show();
                } else {
                    // 마지막 작업 저장완료
                    try {
                        // Draws the canvas into a new ARGB_8888 bitmap of its current size and
                        // writes it as PNG; PNG is lossless, so the quality value 5 doesn't change
                        // the pixels.
                        Log.e("TEST", "마지막 작업까지 저장완료");
                        drawingCanvas.setDrawingCacheEnabled(true);
                        Bitmap s_bitmap = Bitmap.createBitmap(drawingCanvas.getWidth(), drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas s_canvas = new Canvas(s_bitmap);
                        drawingCanvas.draw(s_canvas);

                        String last_fname = activityContext.getFilesDir() + "spen_last_img.png";
                        FileOutputStream strem = new FileOutputStream(last_fname);
                        s_bitmap.compress(Bitmap.CompressFormat.PNG, 5, strem);
                        strem.close();
                    } catch (Exception e) {
                    }
                    // The save screen opens whether or not the snapshot write succeeded, because
                    // the catch above swallows every failure.
                    Intent saveIntent = new Intent(this, Create_Save.class);
                    startActivity(saveIntent);
                }
                //유료 계정
            } else {
                // 마지막 작업 저장완료
                try {
                    // Paid accounts skip the count check and take the same snapshot-and-open path.
                    Log.e("TEST", "마지막 작업까지 저장완료");
                    drawingCanvas.setDrawingCacheEnabled(true);
                    Bitmap s_bitmap = Bitmap.createBitmap(drawingCanvas.getWidth(), drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas s_canvas = new Canvas(s_bitmap);
                    drawingCanvas.draw(s_canvas);

                    String last_fname = activityContext.getFilesDir() + "spen_last_img.png";
                    FileOutputStream strem = new FileOutputStream(last_fname);
                    s_bitmap.compress(Bitmap.CompressFormat.PNG, 5, strem);
                    strem.close();
                } catch (Exception e) {
                }
                Intent saveIntent = new Intent(this, Create_Save.class);
                startActivity(saveIntent);
            }
    }

    private static void dismissFreeLimitDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissSaveWarningDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Puts the entered text into the movable text box on the canvas
    private void applyTextToBox() {
        // The border background marks the box as the one being edited; tool handlers remove it
        // when they leave text mode.
        textBox.setBackgroundResource(R.drawable.create_textbox_border);
        textBox.setTypeface(textTypeface);
        textBox.setTextColor(currentColor);
        textBox.setText(inputText.getText().toString());
        // X adds the scroll offset so the box lands 100 px into the visible part of the canvas:
        // with scrollX 600 it is placed at x 700. Y is always 100.
        textBox.setX(canvasScroll.getScrollX() + 100);
        textBox.setY(100.0F);
        textBox.requestLayout();
        editTextPanel.setVisibility(View.VISIBLE);
        editImagePanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Rejects empty input with a toast. Otherwise it places the text, advances operationId and
     * resets the last point, then hides and clears the popup. Immersive mode is applied again,
     * except on API 23, where the background is instead sized to the display width.
     */
    private void onTextEnterClick(View view) {
        if (inputText.getText().toString().equals("")) {
            Toast.makeText(activityContext, "Type your text", Toast.LENGTH_SHORT).show();
        } else {
            panelVisible = "0";
            applyTextToBox();
            DrawingCanvas.operationId++;
            DrawingCanvas.lastX = 0;
            DrawingCanvas.lastY = 0;
            textPanel.setVisibility(View.GONE);
            inputText.setTypeface(null);
            inputText.setText("");
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                spenBackground.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // On API 23 the background gets an explicit width equal to the display's, for
                // example 1280 on a 1280 × 800 screen, in place of the immersive flags.
                canvasWidth = size.x;
                FrameLayout.LayoutParams target = new FrameLayout.LayoutParams(canvasWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                spenBackground.setLayoutParams(target);
            }
        }
    }

    /**
     * Binds the screen in a fixed order: panels, text box and size views are found first because
     * bindMainViews and the pen 1 click read them; then seek bars, color views, templates and the
     * main toolbar are wired, and pen 1 is selected as the starting tool. The saved canvas state
     * loads 250 ms later on the main looper.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create);

        activityContext = this;

        spenBackground = (FrameLayout) findViewById(R.id.spen_background);
        drawingCanvas = (DrawingCanvas) findViewById(R.id.drawing_canvas);

        // Immersive sticky mode with a hidden navigation bar; API 23 is skipped here and handled
        // in onWindowFocusChanged and onTextEnterClick by resizing instead.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            spenBackground.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        MainMenu.currentScreen = "create";
        // Creates the save directory on external storage if it doesn't exist yet.
        saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ExampleVendor/.nomedia/users/images_save/";
        File file = new File(saveDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }

        // progress bar
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressText = (TextView) findViewById(R.id.progressbar_layout_txt);

        // Like the progress overlay, this view consumes every touch it receives.
        screenBlock = (ImageView) findViewById(R.id.screen_block);
        screenBlock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Retrofit on Android delivers callbacks on the main thread, so they can't run until
        // onCreate returns and bindMainViews has set the badge views they update.
        requestUserInfo();

        eraserPanel = (RelativeLayout) findViewById(R.id.eraser_Pick_viewContainer);
        eraserPanel.setVisibility(View.GONE);
        colorPanel = (LinearLayout) findViewById(R.id.color_Pick_viewContainer);
        colorPanel.setVisibility(View.GONE);
        penPanel = (RelativeLayout) findViewById(R.id.pen_Pick_viewContainer);
        penPanel.setVisibility(View.GONE);
        textPanel = (RelativeLayout) findViewById(R.id.text_Pick_viewContainer);
        textPanel.setVisibility(View.GONE);
        inputText = (EditText) findViewById(R.id.input_text);
        inputTextEnter = (FrameLayout) findViewById(R.id.input_text_enter);
        // The enter button places the typed text; see onTextEnterClick.
        inputTextEnter.setOnClickListener(v -> onTextEnterClick(v));
        appContext = getApplicationContext();
        textFontList = (ListView) findViewById(R.id.text_font);
        textFontList.setAdapter(textFontAdapter);

        // 글씨체 <--> 저장된 R.값 모음
        // 왼쪽 글씨체를 리스트와 연결하기 위해 반드시 글씨체 추가시 양쪽 데이터 모두 추가필요
        String[] fontFiles = new String[]{"NotoSerif-Bold", "NotoSerif-BoldItalic", "NotoSerif-ExtraLight", "NotoSerif-ExtraLightItalic",
                "NotoSans-Bold", "NotoSans-BoldItalic", "NotoSans-ExtraLight", "NotoSans-ExtraLightItalic",
                "Diplomata-Regular", "Ewert-Regular", "PirataOne-Regular", "RibeyeMarrow-Regular", "Rye-Regular", "Sancreek-Regular",
                "EastSeaDokdo-Regular", "GrandHotel-Regular", "LeagueScript-Regular", "MeieScript-Regular", "MonsieurLaDoulaise-Regular",
                "Pacifico-Regular", "PetitFormalScript-Regular", "Sacramento-Regular", "Tangerine-Regular", "Yellowtail-Regular",
                "BungeeShade-Regular", "Codystar-Regular", "JosefinSlab-Regular", "Lobster-Regular", "Modak-Regular", "Monoton-Regular",
                "PressStart2P-Regular", "Shrikhand-Regular", "VT323-Regular", "Bitter-Italic", "Bitter-Regular", "CormorantSC-Regular",
                "Philosopher-Regular", "PlayfairDisplay-Black", "PlayfairDisplay-BlackItalic", "PlayfairDisplay-Italic",
                "PlayfairDisplay-Regular", "SongMyung-Regular", "YesevaOne-Regular", "Anton-Regular", "BebasNeue-Regular",
                "BowlbyOneSC-Regular", "SixCaps-Regular"};
        // Resource names for the display names above, index for index; onFontSelected maps a list
        // position to this array.
        String[] fontList = new String[]{"notoserif_bold", "notoserif_bolditalic", "notoserif_extralight", "notoserif_extralightitalic",
                "notosans_bold", "notosans_bolditalic", "notosans_extralight", "notosans_extralightitalic",
                "diplomata_regular", "ewert_regular", "pirataone_regular", "ribeyemarrow_regular", "rye_regular",
                "sancreek_regular", "eastseadokdo_regular", "grandhotel_regular",
                "leaguescript_regular", "meiescript_regular", "monsieurladoulaise_regular", "pacifico_regular",
                "petitformalscript_regular", "sacramento_regular", "tangerine_regular", "yellowtail_regular",
                "bungeeshade_regular", "codystar_regular", "josefinslab_regular", "lobster_regular",
                "modak_regular", "monoton_regular", "pressstart2p_regular", "shrikhand_regular",
                "vt323_regular", "bitter_italic", "bitter_regular",
                "cormorantsc_regular", "philosopher_regular", "playfairdisplay_black", "playfairdisplay_blackitalic",
                "playfairdisplay_italic", "playfairdisplay_regular", "songmyung_regular", "yesevaone_regular",
                "anton_regular", "bebasneue_regular", "bowlbyonesc_regular",
                "sixcaps_regular"};
        // 47 is the length of both arrays. The loop doesn't read .length, so adding a font means
        // raising this count as well, and an array shorter than the count would throw
        // ArrayIndexOutOfBoundsException.
        final int fontLenghth = 47;
        for(int i = 0; i < fontLenghth; i++){
            textFontAdapter.add(fontFiles[i]);
        }

        // The position indexes fontList, so the adapter order must match fontFiles, which the loop
        // above guarantees.
        textFontList.setOnItemClickListener(
                (parent, view, position, id) -> onFontSelected(fontList, parent, view, position, id)
        );

        textBox = (RotatableAutofitEditText) findViewById(R.id.text_box);

        // template
        templatePanel = (RelativeLayout) findViewById(R.id.template_Pick_viewContainer);
        templatePanel.setVisibility(View.GONE);

        canvasSizeText = (TextView) findViewById(R.id.canvas_size_txt);
        canvasSizeImage = (RelativeLayout) findViewById(R.id.canvas_size_img);
        canvasSizeImageBtn = (ImageView) findViewById(R.id.canvas_size_img_btn);
        // The size handle; see onCanvasSizeTouch for how drags change the width.
        canvasSizeImage.setOnTouchListener((v, event) -> onCanvasSizeTouch(v, event));

        // Color views need colorPanel, found above, and bindMainViews needs drawingCanvas and
        // canvasSizeText, so these calls come last.
        initEraserSeekBar();
        initBrushSeekBar();
        bindColorViews();
        bindTemplateButtons();
        bindMainViews();
        // Selects pen 1 as the starting tool. textMode is static and may still be "1" from an
        // earlier opening of the screen, in which case this click also runs the close-off block.
        pen1Btn.performClick();

        try {
            // The try only guards the posting itself; failures inside loadState are caught in
            // loadCanvasState when it runs.
            uiHandler.postDelayed(() -> loadCanvasState(), 250);
        } catch (Exception e) {
            timber.log.Timber.tag("Create").e(e);
        }
    }

    /**
     * Returns true, consuming the event, only when exactly one pointer is down; events with two or
     * more pointers return false and reach the scroll view's own touch handling.
     */
    private static boolean isSinglePointer(View v, MotionEvent event) {
        return event.getPointerCount() == 1;
    }

    /**
     * Resizes the canvas while the handle is dragged. Each move event past the dead zone changes
     * canvasScale by 20 px, subject to a label range of 25 to 250 mm, then applies the width to
     * the scroll view and the canvas and updates the label. DOWN does nothing; UP plays the return
     * animation and resets the drag state. It returns true for every event, so the handle keeps
     * receiving the whole gesture.
     */
    private boolean onCanvasSizeTouch(View v, MotionEvent event) {
        final int action = event.getAction();

        int pcount = event.getPointerCount();

        // With one finger the parent is told not to intercept, so it can't take the drag away from
        // the handle; with more fingers it may.
        if (pcount == 1) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }

        if (action == MotionEvent.ACTION_DOWN) {

        } else if (action == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();
            //scrollView size adjust
            ViewGroup.LayoutParams canvasSizeScrollInfo = canvasScroll.getLayoutParams();
            ViewGroup.LayoutParams canvasSizeViewInfo = drawingCanvas.getLayoutParams();
            // Example: with a handle 400 px wide, the half width is 200; moving past x 310 widens,
            // moving below x 90 narrows, and anything in between resets sizeDragState to "0".
            if ((int) (float) (canvasSizeImage.getWidth() / 2 + 110) < touchX) {
                // Widens only while the label is under 250 mm. Stepping up from 1500, 14780 gives
                // 249.78 (249) and still grows, so the width stops at 14800, which reads 250 mm.
                if ((int) (canvasScale * 0.026 * 13 / 20) < 250) {
                    canvasScroll.fullScroll(View.FOCUS_RIGHT);
                    canvasScale = canvasScale + 20;
                }
                if (sizeDragState.equals("0") || sizeDragState.equals("L")) {
                    sizeDragState = "R";
                    Animation rightBtnAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.canvas_size_btn_right);
                    canvasSizeImageBtn.startAnimation(rightBtnAni);
                }
            } else {
                if (canvasSizeImage.getWidth() / 2 > touchX + 110) {
                    // Narrows only while the label is at least 25 mm. From 1500 (25.35), 1480
                    // gives 25.01 and still shrinks, while 1460 gives 24.67 (24), so the width
                    // stops at 1460.
                    if ((int) (canvasScale * 0.026 * 13 / 20) >= 25) {
                        canvasScroll.fullScroll(View.FOCUS_RIGHT);
                        canvasScale = canvasScale - 20;
                    }
                    if (sizeDragState.equals("0") || sizeDragState.equals("R")) {
                        sizeDragState = "L";
                        Animation leftBtnAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.canvas_size_btn_left);
                        canvasSizeImageBtn.startAnimation(leftBtnAni);
                    }
                } else {
                    sizeDragState = "0";
                }
            }
            // Both widths are reapplied on every move event, including dead-zone moves where
            // canvasScale didn't change.
            canvasSizeScrollInfo.width = (int) canvasScale;
            canvasScroll.setLayoutParams(canvasSizeScrollInfo);
            canvasSizeViewInfo.width = (int) canvasScale;
            drawingCanvas.setLayoutParams(canvasSizeViewInfo);
            //canvas size txt init
            canvasSizeText.setText((int) (canvasScale * 0.026 * 13 / 20) + "mm * 22mm");
        } else if (action == MotionEvent.ACTION_UP) {
            // The animation back to center depends on which side the handle was pushed to; with no
            // direction nothing plays.
            if (sizeDragState.equals("R")) {
                Animation centerBtnAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.canvas_size_btn_right_to_center);
                canvasSizeImageBtn.startAnimation(centerBtnAni);
            } else if (sizeDragState.equals("L")) {
                Animation centerBtnAni = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.canvas_size_btn_left_to_center);
                canvasSizeImageBtn.startAnimation(centerBtnAni);
            }
            sizeDragState = "0";
        }
        return true;
    }

    /**
     * Progress updates eraserSize on every change, but the canvas only receives it when a drag
     * ends or when the eraser popup closes.
     */
    public void initEraserSeekBar() {
        eraserSeekBar = (SeekBar) findViewById(R.id.eraser_seek_bar);
        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                eraserSize = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                eraserSize = seekBar.getProgress();
                drawingCanvas.setEraserSize(eraserSize);
            }
        });
    }

    public float getHue() {
        return hsv[0];
    }

    public float getSaturation() {
        return hsv[1];
    }

    public float getBrightness() {
        return hsv[2];
    }

    public void setHue(float hue) {
        hsv[0] = hue;
    }

    public void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    public void setBrightness(float brightness) {
        hsv[2] = brightness;
    }

    /**
     * Inverse of onHueTouch's mapping: with a 360 px bar, hue 270 gives hx 90. Hue 0 gives the
     * full width, which is wrapped to 0 so the cursor sits at the left end. The cursor is then
     * centered on hx.
     */
    protected void updateHueCursor() {
        // Update view
        float hx = hueBar.getMeasuredWidth() - getHue() * hueBar.getMeasuredWidth() / 360.f;
        if (hx == hueBar.getMeasuredWidth()) {
            hx = 0;
        }
        // Caps the position at the bar width; a negative hue would otherwise put the cursor past
        // the right end.
        if (hx > hueBar.getMeasuredWidth()) {
            hx = hueBar.getMeasuredWidth();
        }
        hueCursor.setX(hx - hueCursor.getMeasuredWidth() / 2.0f);
    }

    /**
     * Places the target at saturation across and 1 - brightness down: on a 200 × 100 square,
     * saturation 0.25 and brightness 0.75 give (50, 25), and half the target's size is subtracted
     * to center it. It writes both the layout margins and setX/setY.
     */
    protected void updateSatBriTarget() {
        float s = getSaturation() * satBriView.getMeasuredWidth();
        float b = (1.0f - getBrightness()) * satBriView.getMeasuredHeight();
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) pickTarget
                .getLayoutParams();
        mLayoutParams.leftMargin = (int) (s - pickTarget.getMeasuredWidth() / 2);
        mLayoutParams.topMargin = (int) (b - pickTarget
                .getMeasuredHeight() / 2);
        pickTarget.setX(s - pickTarget.getMeasuredWidth() / 2.0f);
        pickTarget.setY(b - pickTarget.getMeasuredHeight() / 2.0f);
    }

    /**
     * Progress updates brushSize on every change, but the canvas only receives it when a drag
     * ends; there is no popup-close fallback as the eraser has.
     */
    public void initBrushSeekBar() {
        brushSeekBar = (SeekBar) findViewById(R.id.brush_thickness_seek_bar);
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                brushSize = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushSize = seekBar.getProgress();
                drawingCanvas.setBrushThickness(brushSize);
            }
        });
    }

    @TargetApi(23)
    public boolean hasReadStoragePermission() {
        return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    //==============
    // On Activity Result
    //==============
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the gallery pick from onImportBtnClick: the picked URI is resolved
        // to a file path through the MediaStore DATA column and passed to Create_Filter as
        // "load_img". A null intent, a null cursor or an empty cursor ends the method without any
        // message.
        super.onActivityResult(requestCode, resultCode, data);
        String imgPath;
        if (resultCode == RESULT_OK) {
            if (null == data) {
                return;
            }
            if (requestCode == 100) { //imageload value
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                if (cursor == null) {
                    return;
                }
                try {
                    if (!cursor.moveToFirst()) {
                        return;
                    }
                    // Index 0 is the only column in the projection.
                    imgPath = cursor.getString(0); // 경로
                } finally {
                    cursor.close();
                }
                Intent filterIntent = new Intent(Create.this, Create_Filter.class);
                filterIntent.putExtra("load_img", imgPath);
                startActivity(filterIntent);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "사진 선택 취소", Toast.LENGTH_LONG).show();
            }
        }
        // A canceled result of any request code shows a toast and returns to pen 1. Resetting
        // textMode skips the close-off block, and resetting toolMode makes the click select pen 1,
        // replacing the import's operation 21 with 0.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "사진 선택 취소", Toast.LENGTH_LONG).show();
            textMode = "0";
            toolMode = "0";
            pen1Btn.performClick();
        }
    }

    /**
     * Each of the thirteen template buttons opens its own confirmation dialog; OK calls the
     * matching applyTemplateN.
     */
    public void bindTemplateButtons() {
        //================================
        // template
        //================================
        templateBtn1 = (ImageView) findViewById(R.id.create_template_1);
        templateBtn1.setOnClickListener(v -> showTemplate1Confirm(v));

        templateBtn2 = (ImageView) findViewById(R.id.create_template_2);
        templateBtn2.setOnClickListener(v -> showTemplate2Confirm(v));

        templateBtn3 = (ImageView) findViewById(R.id.create_template_3);
        templateBtn3.setOnClickListener(v -> showTemplate3Confirm(v));

        templateBtn4 = (ImageView) findViewById(R.id.create_template_4);
        templateBtn4.setOnClickListener(v -> showTemplate4Confirm(v));

        templateBtn5 = (ImageView) findViewById(R.id.create_template_5);
        templateBtn5.setOnClickListener(v -> showTemplate5Confirm(v));

        templateBtn6 = (ImageView) findViewById(R.id.create_template_6);
        templateBtn6.setOnClickListener(v -> showTemplate6Confirm(v));

        templateBtn7 = (ImageView) findViewById(R.id.create_template_7);
        templateBtn7.setOnClickListener(v -> showTemplate7Confirm(v));

        templateBtn8 = (ImageView) findViewById(R.id.create_template_8);
        templateBtn8.setOnClickListener(v -> showTemplate8Confirm(v));

        templateBtn9 = (ImageView) findViewById(R.id.create_template_9);
        templateBtn9.setOnClickListener(v -> showTemplate9Confirm(v));

        templateBtn10 = (ImageView) findViewById(R.id.create_template_10);
        templateBtn10.setOnClickListener(v -> showTemplate10Confirm(v));

        templateBtn11 = (ImageView) findViewById(R.id.create_template_11);
        templateBtn11.setOnClickListener(v -> showTemplate11Confirm(v));

        templateBtn12 = (ImageView) findViewById(R.id.create_template_12);
        templateBtn12.setOnClickListener(v -> showTemplate12Confirm(v));

        templateBtn13 = (ImageView) findViewById(R.id.create_template_13);
        templateBtn13.setOnClickListener(v -> showTemplate13Confirm(v));
    }

    /**
     * Asks before applying because applying clears the drawing; setCancelable(false) means only
     * the two buttons close the dialog.
     */
    private void showTemplate1Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate1(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate1Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Clears the canvas and sets the decoded template as its background. createScaledBitmap gets
     * the source's own size, so no resizing takes place. The pen 1 click then finds textMode "1"
     * from onTemplateBtnClick and closes off the template placement.
     */
    private void applyTemplate1(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_1);
        Bitmap bb = Bitmap.createScaledBitmap(b1, b1.getWidth(), b1.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.dismiss();
    }

    /**
     * Same confirmation as template 1, for the second template image.
     */
    private void showTemplate2Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate2(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate2Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate1 with the second image; it closes the dialog with cancel() instead of
     * dismiss().
     */
    private void applyTemplate2(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b2 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_2);
        Bitmap bb = Bitmap.createScaledBitmap(b2, b2.getWidth(), b2.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    /**
     * Same confirmation as template 1, for the third template image.
     */
    private void showTemplate3Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate3(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate3Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the third image.
     */
    private void applyTemplate3(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b3 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_3);
        Bitmap bb = Bitmap.createScaledBitmap(b3, b3.getWidth(), b3.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    /**
     * Same confirmation as template 1, for the fourth template image.
     */
    private void showTemplate4Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate4(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate4Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the fourth image.
     */
    private void applyTemplate4(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b4 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_4);
        Bitmap bb = Bitmap.createScaledBitmap(b4, b4.getWidth(), b4.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private static void dismissTemplate1Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissTemplate2Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Sets operation 1 even when the tap only opens the popup. The first tap selects the eraser
     * (toolMode "10"); a second tap while it is selected opens the size popup.
     */
    private void onEraserBtnClick(View view) {
        if (textMode.equals("1")) {
            CanvasState.dirty = false;
            DrawingCanvas.operationId++;
            DrawingCanvas.lastX = 0;
            DrawingCanvas.lastY = 0;
            drawingCanvas.clearSelection();
            textMode = "0";
        }

        if (DrawingCanvas.currentOperation == 4) {
            textBox.setBackground(null);
            drawingCanvas.clearSelection();
        }

        drawingCanvas.setCurrentOperation(1);
        if (toolMode.equals("10")) {
            panelVisible = "1";
            eraserPanel.setVisibility(View.VISIBLE);
            eraserPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return true;
                }
            });
        } else {
            toolMode = "10";
            eraserBtn.setSelected(true);
            pen1Btn.setSelected(false);
            pen2Btn.setSelected(false);
            pen3Btn.setSelected(false);
            textBtn.setSelected(false);

            editTextPanel.setVisibility(View.GONE);
            editImagePanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same confirmation as template 1, for the fifth template image.
     */
    private void showTemplate5Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate5(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate5Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the fifth image.
     */
    private void applyTemplate5(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b5 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_5);
        Bitmap bb = Bitmap.createScaledBitmap(b5, b5.getWidth(), b5.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private static void dismissTemplate3Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissTemplate4Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same confirmation as template 1, for the sixth template image.
     */
    private void showTemplate6Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate6(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate6Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the sixth image.
     */
    private void applyTemplate6(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b6 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_6);
        Bitmap bb = Bitmap.createScaledBitmap(b6, b6.getWidth(), b6.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    /**
     * Same confirmation as template 1, for the seventh template image.
     */
    private void showTemplate7Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate7(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate7Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the seventh image.
     */
    private void applyTemplate7(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b7 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_7);
        Bitmap bb = Bitmap.createScaledBitmap(b7, b7.getWidth(), b7.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    /**
     * Same confirmation as template 1, for the eighth template image.
     */
    private void showTemplate8Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate8(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate8Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the eighth image.
     */
    private void applyTemplate8(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b8 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_8);
        Bitmap bb = Bitmap.createScaledBitmap(b8, b8.getWidth(), b8.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private static void dismissTemplate5Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissTemplate6Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissTemplate7Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissTemplate8Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same confirmation as template 1, for the ninth template image.
     */
    private void showTemplate9Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate9(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate9Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the ninth image.
     */
    private void applyTemplate9(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b9 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_9);
        Bitmap bb = Bitmap.createScaledBitmap(b9, b9.getWidth(), b9.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private static void dismissTemplate9Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same confirmation as template 1, for the tenth template image; here create() is called as a
     * separate statement, with the same effect.
     */
    private void showTemplate10Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate10(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate10Dialog(dialog, which));
        builder.create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the tenth image.
     */
    private void applyTemplate10(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b10 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_10);
        Bitmap bb = Bitmap.createScaledBitmap(b10, b10.getWidth(), b10.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private static void dismissTemplate10Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same confirmation as template 1, for the eleventh template image.
     */
    private void showTemplate11Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate11(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate11Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the eleventh image.
     */
    private void applyTemplate11(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b11 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_11);
        Bitmap bb = Bitmap.createScaledBitmap(b11, b11.getWidth(), b11.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private static void dismissTemplate11Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same confirmation as template 1, for the twelfth template image.
     */
    private void showTemplate12Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate12(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate12Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the twelfth image.
     */
    private void applyTemplate12(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b12 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_12);
        Bitmap bb = Bitmap.createScaledBitmap(b12, b12.getWidth(), b12.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private static void dismissTemplate12Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same confirmation as template 1, for the thirteenth template image.
     */
    private void showTemplate13Confirm(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> applyTemplate13(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissTemplate13Dialog(dialog, which))
                .create();
        builder.show();
    }

    /**
     * Same as applyTemplate2 with the thirteenth image.
     */
    private void applyTemplate13(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        Bitmap b13 = BitmapFactory.decodeResource(getResources(), R.mipmap.create_template_13);
        Bitmap bb = Bitmap.createScaledBitmap(b13, b13.getWidth(), b13.getHeight(), true);
        drawingCanvas.setCanvasBackground(bb);
        panelVisible = "0";
        toolMode = "0";
        templatePanel.setVisibility(View.GONE);
        pen1Btn.performClick();
        dialog.cancel();
    }

    private static void dismissTemplate13Dialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Converts hsv to an ARGB int and masks off alpha, leaving 0xRRGGBB for "#%06X" formatting;
     * hue 0, saturation 0, brightness 0 gives 0, formatted as "#000000".
     */
    private int currentColorRgb() {
        return Color.HSVToColor(hsv) & 0x00ffffff;
    }

    /**
     * Clamps the touch to the square, maps x to saturation and y to brightness with the top
     * brightest, then applies the result to the canvas, currentColor and both swatches at once. It
     * returns true only for down, move and up, so other actions such as cancel are not consumed.
     * Example: on a 200 × 100 square, a touch at (250, 25) clamps to x 200, giving saturation 1
     * and brightness 0.75.
     */
    private boolean onSatBriTouch(View v, MotionEvent event) {
        boolean update = false;

        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX(); // touch event are in dp units.
            float y = event.getY();

            if (x < 0.f) {
                x = 0.f;
            }
            if (x > satBriView.getMeasuredWidth()) {
                x = satBriView.getMeasuredWidth();
            }
            if (y < 0.f) {
                y = 0.f;
            }
            if (y > satBriView.getMeasuredHeight()) {
                y = satBriView.getMeasuredHeight();
            }

            // calc saturation and brightness
            setSaturation(1.f / satBriView.getMeasuredWidth() * x);
            setBrightness(1.f - (1.f / satBriView.getMeasuredHeight() * y));
            updateSatBriTarget();

            // The same color is converted and formatted four times; each call reads the hsv array
            // that was just updated.
            drawingCanvas.setColor(String.format("#%06X", (0xffffff & currentColorRgb())));
            currentColor = String.format("#%06X", (0xffffff & currentColorRgb()));
            GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
            colorBtn.setColor(Color.parseColor(String.format("#%06X", (0xffffff & currentColorRgb()))));
            selectColorBtn.setBackgroundColor(Color.parseColor(String.format("#%06X",(0xffffff & currentColorRgb()))));

            update = true;
        }
        return update;
    }

    private String getColorSlot1(){
        // Each slot lives in its own preferences file ("color100" … "color800") under the key
        // "colorN_XML00". Renaming a file or key makes existing installs fall back to the
        // defaults.
        colorPrefs1 = getSharedPreferences("color100", MODE_PRIVATE);
        // Returns "" when slot 1 has never been written; bindColorViews relies on that to store
        // the default.
        String prefColor = colorPrefs1.getString("color1_XML00", "");
        return prefColor;
    }

    private String getColorSlot2(){
        colorPrefs2 = getSharedPreferences("color200", MODE_PRIVATE);
        String prefColor = colorPrefs2.getString("color2_XML00", "");
        return prefColor;
    }

    private String getColorSlot3(){
        colorPrefs3 = getSharedPreferences("color300", MODE_PRIVATE);
        String prefColor = colorPrefs3.getString("color3_XML00", "");
        return prefColor;
    }

    private String getColorSlot4(){
        colorPrefs4 = getSharedPreferences("color400", MODE_PRIVATE);
        String prefColor = colorPrefs4.getString("color4_XML00", "");
        return prefColor;
    }

    private String getColorSlot5(){
        colorPrefs5 = getSharedPreferences("color500", MODE_PRIVATE);
        String prefColor = colorPrefs5.getString("color5_XML00", "");
        return prefColor;
    }

    private String getColorSlot6(){
        colorPrefs6 = getSharedPreferences("color600", MODE_PRIVATE);
        String prefColor = colorPrefs6.getString("color6_XML00", "");
        return prefColor;
    }

    private String getColorSlot7(){
        colorPrefs7 = getSharedPreferences("color700", MODE_PRIVATE);
        String prefColor = colorPrefs7.getString("color7_XML00", "");
        return prefColor;
    }

    private String getColorSlot8(){
        colorPrefs8 = getSharedPreferences("color800", MODE_PRIVATE);
        String prefColor = colorPrefs8.getString("color8_XML00", "");
        return prefColor;
    }

    /**
     * Writes colorSlot1. apply() updates the in-memory preferences at once and persists in the
     * background, so an immediate getColorSlot1 already sees the new value.
     */
    private void saveColorSlot1(){
        colorPrefs1 = getSharedPreferences("color100",MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs1.edit();
        editor.putString("color1_XML00", colorSlot1);
        editor.apply();
    }

    private void saveColorSlot2(){
        colorPrefs2 = getSharedPreferences("color200",MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs2.edit();
        editor.putString("color2_XML00", colorSlot2);
        editor.apply();
    }
    private void saveColorSlot3(){
        colorPrefs3 = getSharedPreferences("color300",MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs3.edit();
        editor.putString("color3_XML00", colorSlot3);
        editor.apply();
    }
    private void saveColorSlot4(){
        colorPrefs4 = getSharedPreferences("color400",MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs4.edit();
        editor.putString("color4_XML00", colorSlot4);
        editor.apply();
    }
    private void saveColorSlot5(){
        colorPrefs5 = getSharedPreferences("color500",MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs5.edit();
        editor.putString("color5_XML00", colorSlot5);
        editor.apply();
    }
    private void saveColorSlot6(){
        colorPrefs6 = getSharedPreferences("color600",MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs6.edit();
        editor.putString("color6_XML00", colorSlot6);
        editor.apply();
    }
    private void saveColorSlot7(){
        colorPrefs7 = getSharedPreferences("color700",MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs7.edit();
        editor.putString("color7_XML00", colorSlot7);
        editor.apply();
    }
    private void saveColorSlot8(){
        colorPrefs8 = getSharedPreferences("color800",MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPrefs8.edit();
        editor.putString("color8_XML00", colorSlot8);
        editor.apply();
    }

    /**
     * Maps x across the bar to a hue that runs from 360 at the left down to 0 at the right, pushes
     * it to the square and the cursor, and applies the resulting color everywhere, as
     * onSatBriTouch does. It returns true only for down, move and up.
     */
    private boolean onHueTouch(View v, MotionEvent event) {
        boolean update = false;
        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX(); // touch event are in dp units.

            if (x < 0.f) {
                x = 0.f;
            }
            if (x > hueBar.getMeasuredWidth()) {
                x = hueBar.getMeasuredWidth() - 0.001f; // to avoid looping from end to start.
            }

            // calc hue
            float hue = 360.f - ((360.f / hueBar.getMeasuredWidth()) * x);
            // Example: on a 360 px bar, x 90 gives hue 270; x 0 gives 360, which is stored as 0.
            if (hue == 360.f) {
                hue = 0.f;
            }
            setHue(hue);

            // update view
            satBriView.setHue(getHue());
            updateHueCursor();

            drawingCanvas.setColor(String.format("#%06X", (0xffffff & currentColorRgb())));
            currentColor = String.format("#%06X", (0xffffff & currentColorRgb()));
            GradientDrawable colorBtn = (GradientDrawable) selectColorInCanvas.getBackground();
            colorBtn.setColor(Color.parseColor(String.format("#%06X", (0xffffff & currentColorRgb()))));
            selectColorBtn.setBackgroundColor(Color.parseColor(String.format("#%06X",(0xffffff & currentColorRgb()))));

            update = true;
        }
        return update;
    }

    /**
     * Runs after every layout pass of the color panel, once the bar and square have real measured
     * sizes.
     */
    private void onColorLayoutReady(){
        updateHueCursor();
        updateSatBriTarget();
    }

    /**
     * Needs a printer address from MainMenu; without one, or on any exception, only a toast
     * appears. It shows the progress overlay and marks uploadingFlag, then refuses files of 4000
     * bytes or fewer with a toast and hides the overlay again. Larger files go on to uploadImage.
     */
    private void uploadCanvasImage(String saveFileName) {
        try {
            if (!MainMenu.printerAddress.equals("")) {
                MainMenu.uploadStatus = "3";
                uploadingFlag = "1";
                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText(getString(R.string.toast_img_uploading));

                File file = new File(saveFileName);
                long fileSize = file.length();
                Log.e("TEST", "CREATE 파일크기 : " + fileSize);
                if (fileSize <= 4000) {
                    Log.e("TEST", "파일이 작어서 변환 불가");
                    uploadingFlag = "0";
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(activityContext, getString(R.string.toast_draw_img), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("TEST", "정상 파일크기");
                    uploadImage(saveFileName);
                }
            } else Toast.makeText(activityContext, getString(R.string.toast_connect_brisaren), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activityContext, getString(R.string.toast_connect_brisaren), Toast.LENGTH_SHORT).show();
        }
    }

    // Wraps the saved image in a design entry and hands it to the main menu for printing
    private void uploadImage(String filePath) {
        // designId is a random int from 0 to 9998, and the name joins "CREATE", a random UUID and
        // "_0100".
        int designId = new Random().nextInt(9999);
        String designName = "CREATE" + UUID.randomUUID().toString() + "_0100";
        DesignInfo design = new DesignInfo();
        design.ready = false;
        design.designId = designId;
        design.filename = designName;
        design.filePath = filePath;
        design.scale = 100;
        // Runs on the UI thread because startPrinkFromDesign clicks a view.
        runOnUiThread(() -> startPrinkFromDesign(design));
    }

    /**
     * Hands the design to the printer singleton and fills MainMenu's print fields before
     * triggering the print button there. ready is false for every design built in uploadImage, so
     * rotationFlag is "N".
     */
    private static void startPrinkFromDesign(DesignInfo design) {
        MainMenu.currentScreen = "create";
        BlePrinter.getInstance().setDesign(design);
        MainMenu.rotationFlag = design.ready ? "R" : "N";
        // Example: "CREATE" + UUID + "_0100" becomes "CREATE<uuid>_0100_N".
        MainMenu.printFileName = design.filename + "_" + MainMenu.rotationFlag;
        MainMenu.selectedDesignId = String.valueOf(design.designId);
        // Clicking MainMenu's print button hands control to MainMenu's own print handling.
        MainMenu.printButton.performClick();
        MainMenu.analytics.logEvent("Create_Prink_CREATE", MainMenu.eventParams);
    }

    //============================================================================================================
    // 색상 선택
    //============================================================================================================
    private void onSaveColorsClick(View view) {
        //add -- XML값 불러와서 저장한후 다시 XML값 변경해주기
        colorSlot8 = getColorSlot7();
        // Shifts the palette down one slot, working from slot 8 toward slot 1 so each slot is read
        // before it is overwritten; slot 8's old color is dropped. Each save uses apply(), whose
        // in-memory update lets the next read see the new value.
        saveColorSlot8();
        GradientDrawable bgShape8 = (GradientDrawable) colorAddBtn8.getBackground();
        bgShape8.setColor(Color.parseColor(colorSlot8));
        //
        colorSlot7 = getColorSlot6();
        saveColorSlot7();
        GradientDrawable bgShape7 = (GradientDrawable) colorAddBtn7.getBackground();
        bgShape7.setColor(Color.parseColor(colorSlot7));
        //
        colorSlot6 = getColorSlot5();
        saveColorSlot6();
        GradientDrawable bgShape6 = (GradientDrawable) colorAddBtn6.getBackground();
        bgShape6.setColor(Color.parseColor(colorSlot6));
        //
        colorSlot5 = getColorSlot4();
        saveColorSlot5();
        GradientDrawable bgShape5 = (GradientDrawable) colorAddBtn5.getBackground();
        bgShape5.setColor(Color.parseColor(colorSlot5));
        //
        colorSlot4 = getColorSlot3();
        saveColorSlot4();
        GradientDrawable bgShape4 = (GradientDrawable) colorAddBtn4.getBackground();
        bgShape4.setColor(Color.parseColor(colorSlot4));
        //
        colorSlot3 = getColorSlot2();
        saveColorSlot3();
        GradientDrawable bgShape3 = (GradientDrawable) colorAddBtn3.getBackground();
        bgShape3.setColor(Color.parseColor(colorSlot3));
        //
        colorSlot2 = getColorSlot1();
        saveColorSlot2();
        GradientDrawable bgShape2 = (GradientDrawable) colorAddBtn2.getBackground();
        bgShape2.setColor(Color.parseColor(colorSlot2));
        //
        colorSlot1 = String.format("#%06X", (0xffffff & currentColorRgb()));
        // Slot 1 takes the picker's hsv color, not currentColor, so a color chosen by tapping a
        // slot is not what this stores.
        saveColorSlot1();
        GradientDrawable bgShape1 = (GradientDrawable) colorAddBtn1.getBackground();
        bgShape1.setColor(Color.parseColor(colorSlot1));
    }

    /**
     * Opens the color panel and sets operation 0 after closing off pending text or placement.
     * toolMode and the pen highlights are left unchanged.
     */
    private void onCurrentColorClick(View view) {

        if (textMode.equals("1")) {
            CanvasState.dirty = false;
            DrawingCanvas.operationId++;
            DrawingCanvas.lastX = 0;
            DrawingCanvas.lastY = 0;
            drawingCanvas.clearSelection();
            textMode = "0";
        }

        if (DrawingCanvas.currentOperation == 4) {
            textBox.setBackground(null);
            drawingCanvas.clearSelection();
        }

        panelVisible = "1";

        drawingCanvas.setCurrentOperation(0);
        colorPanel.setVisibility(View.VISIBLE);
        colorPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
    }

    private void requestUserInfo() {
        // Sends the access token as a Bearer header; the answer decides the save count and the
        // free badge.
        this.apiClient.create(ApiConfig.ApiClient.ApiService.class).getUserInfo("Bearer " + MainMenu.accessToken).enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> res) {
                ListResponse listResponse = res.body();
                timber.log.Timber.tag("API").d("requestUserInfo -> onResponse");

                // Retrofit gives a null body for non-2xx responses, so server errors and a false
                // result both end in the failure dialog.
                if(listResponse == null || !listResponse.result) {
                    timber.log.Timber.tag("API").d("requestUserInfo -> onResponse -> result == false");
                    showSaveFailedOnUi();
                    return;
                }

                AccountInfo data = new AccountInfo(listResponse.getResponseObject());
                runOnUiThread(() -> showAccountInfo(data));
            }
            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
                timber.log.Timber.tag("API").d("requestUserInfo -> onFailure");
                timber.log.Timber.tag("API").e(t);
                showSaveFailedOnUi();
            }

            // Stores allowCount as the string that onSaveBtnClick compares with "0" and shows it
            // on the badge; the badge visibility set in bindMainViews is replaced here.
            private void showAccountInfo(AccountInfo data) {
                saveCount = String.valueOf(data.allowCount);
                saveCountText.setText(saveCount);

                if(data.isFree()) {
                    timber.log.Timber.tag("API").d("requestUserInfo -> onResponse -> 무료 이용자");
                    uploadBadgeGroup.setVisibility(View.VISIBLE);
                } else {
                    timber.log.Timber.tag("API").d("requestUserInfo -> onResponse -> 유료 이용자");
                    uploadBadgeGroup.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Switches to the UI thread before building the dialog.
     */
    private void showSaveFailedOnUi() {
        runOnUiThread(() -> showSaveFailedDialog());
    }

    /**
     * The dialog can only be closed with its OK button.
     */
    private void showSaveFailedDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.popup_create_save_failed));
        builder.setPositiveButton(getString(R.string.select_ok),
                (dialog, which) -> dismissSaveFailedDialog(dialog, which))
                .create();

        builder.show();
    }

    private static void dismissSaveFailedDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onUndoBtnClick(View view) {
        drawingCanvas.undo();
    }
    /**
     * If redo throws, a toast is shown and the screen closes, returning MainMenu to screen "0".
     */
    private void onRedoBtnClick(View view) {
        try
        {
            drawingCanvas.redo();
        }
        catch(Exception e)
        {
            Log.e("TEST", "Create error(error code - 1) : " + e);
            Toast.makeText(activityContext, "Create error(error code - 1)", Toast.LENGTH_SHORT).show();

            MainMenu.currentScreen = "0";
            finish();
        }
    }

    /**
     * Reselects pen 1 first to close off pending work, then closes the screen.
     */
    private void onExitBtnClick(View view) {
        toolMode = "20";
        pen1Btn.performClick();
        MainMenu.currentScreen = "0";
        finish();
    }

    /**
     * Closes off pending work through pen 1, then asks before clearing; only the drawing is
     * cleared and the chosen tool stays.
     */
    private void onNewBtnClick(View view) {
        toolMode = "20";
        pen1Btn.performClick();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_clear_message));
        builder.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> clearCanvasOnNew(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissNewDialog(dialog, which));
        builder.create();
        builder.show();
    }

    private static void dismissNewDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Static because it only needs the static drawingCanvas.
     */
    private static void clearCanvasOnNew(DialogInterface dialog, int which) {
        drawingCanvas.clearCanvas();
        dialog.cancel();
    }

    /**
     * Closes off pending work through pen 1, then asks before sending the canvas to print.
     */
    private void onPrinkBtnClick(View view) {
        toolMode = "20";
        pen1Btn.performClick();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.create_prink_message));
        builder.setPositiveButton("Prink", (dialog, which) -> startPrinkUpload(dialog, which));
        builder.setNegativeButton(getString(R.string.select_cancel), (dialog, which) -> dismissPrinkDialog(dialog, which));
        builder.create();
        builder.show();
    }

    /**
     * If a storage permission had to be requested, it returns without a snapshot, and the user
     * taps print again after granting. Otherwise it starts a performance trace, writes the canvas
     * as a PNG in the files directory and passes the path to uploadCanvasImage. Errors are logged
     * and the dialog is still dismissed.
     */
    private void startPrinkUpload(DialogInterface dialog, int which) {
        if (requestStoragePermissions()) {
            return;
        } else {
            createTrace = FirebasePerformance.getInstance().newTrace("Create_Prink");
            createTrace.start();

            // 마지막 작업 저장완료
            try {
                Log.e("TEST", "마지막 작업까지 저장완료");
                drawingCanvas.setDrawingCacheEnabled(true);
                Bitmap s_bitmap = Bitmap.createBitmap(drawingCanvas.getWidth(), drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas s_canvas = new Canvas(s_bitmap);
                drawingCanvas.draw(s_canvas);

                String last_fname = activityContext.getFilesDir() + "/spen_last_img.png";
                FileOutputStream strem = new FileOutputStream(last_fname);
                s_bitmap.compress(Bitmap.CompressFormat.PNG, 100, strem);
                strem.close();

                uploadCanvasImage(last_fname);
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }
        dialog.dismiss();
    }

    private static void dismissPrinkDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The request code comes back in onActivityResult; if no app can pick images, the exception is
     * only printed.
     */
    private void launchImagePicker(int n) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, n);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back is refused with a toast during an upload and ignored while a popup is open. Otherwise
     * it closes off pending work through pen 1 and finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        if (uploadingFlag.equals("1")) {
            Toast.makeText(activityContext, getString(R.string.toast_img_processing), Toast.LENGTH_SHORT).show();
        } else {
            if (!panelVisible.equals("1")) {
                toolMode = "20";
                pen1Btn.performClick();
                MainMenu.currentScreen = "0";
                finish();
            } else {
                return;
            }
        }
    }

    /**
     * Looks up the font resource named at the same index; getIdentifier returns 0 when no font
     * resource has that name. The font goes to textTypeface for the next text box and to inputText
     * so the input shows the same face.
     */
    private void onFontSelected(String[] fontList, AdapterView<?> parent, View view, int position, long id) {
        String getSelectedFontFile = fontList[position];

        int resID = getResources().getIdentifier(getSelectedFontFile, "font", getPackageName());
        Typeface font = ResourcesCompat.getFont(this, resID);
        textTypeface = font;
        inputText.setTypeface(font);
    }

    /**
     * Code 10 is the only request code that onRequestPermissionsResult inspects.
     */
    @TargetApi(23)
    public void requestReadStoragePermission() {
        final int requestCode = 10;
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Only request code 10 is examined, and neither branch acts; import continues when the user
     * taps the import button again.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults != null && grantResults.length > 0) {
                final int GRANTED = 0;
                if (grantResults[0] == GRANTED) {
                    // permission was granted
                } else {
                    // permission denied
                }
            }
        }
    }

    /**
     * Reapplies immersive mode on every focus change, or on API 23 sizes the background to the
     * display width instead.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            spenBackground.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            canvasWidth = size.x;
            FrameLayout.LayoutParams target = new FrameLayout.LayoutParams(canvasWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            spenBackground.setLayoutParams(target);
        }
    }

    /**
     * Static so the delayed lambda in onCreate can call it; any exception from loadState is logged
     * and the screen stays usable.
     */
    private static void loadCanvasState() {
        try {
            drawingCanvas.loadState();
        } catch (Exception e) {
            timber.log.Timber.tag("Create").e(e);
        }
    }

    /**
     * Writes one more snapshot after super.onDestroy, through the static drawingCanvas; any
     * failure is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            Log.e("TEST", "마지막 작업까지 저장완료");
            drawingCanvas.setDrawingCacheEnabled(true);
            Bitmap s_bitmap = Bitmap.createBitmap(drawingCanvas.getWidth(), drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas s_canvas = new Canvas(s_bitmap);
            drawingCanvas.draw(s_canvas);

            String last_fname = activityContext.getFilesDir() + "spen_last_img.png";
            FileOutputStream strem = new FileOutputStream(last_fname);
            s_bitmap.compress(Bitmap.CompressFormat.PNG, 5, strem);
            strem.close();
        } catch (Exception e) {
        }
    }
}
