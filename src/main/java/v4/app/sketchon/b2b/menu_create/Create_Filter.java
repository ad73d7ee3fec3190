package v4.app.sketchon.b2b.menu_create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import api.ApiConfig;

import retrofit2.converter.gson.GsonConverterFactory;

import db.FilterPreviewView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

import timber.log.Timber;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;

import ui.TextGradientHelper;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

/**
 * 필터창
 */
public class Create_Filter extends Activity {

    public enum FilterMode {ORIGINAL, EDGE_IMAGE, BLACK_EDGE_IMAGE}; // enum 값

    private FilterMode mode = FilterMode.ORIGINAL; // 원본 필터.
    String filterType; // 서버로 보낼 필터 타입
    StringBuffer pathBuffer; // 넘어온 이미지 경로를 가지고 있을 문자열 버퍼
    String sourcePath; // 원본이미지 경로
    String imagePath; // 이미지 경로 변수
 
    Handler handler = new Handler(Looper.getMainLooper());
    RelativeLayout backgroundLayout; // 백그라운드 레이아웃

    /**
     * This is static and is reassigned each time an instance of this activity is created.
     */
    public static RelativeLayout progressLayout;

    Button backButton; // 뒤로가기, 완료 버튼
    TextView doneButton;

    ImageView filterImage; // 필터 이미지 뷰
    ImageView originalButton; // 각각의 버튼
    ImageView edgeButton;
    ImageView blackEdgeButton;
    ImageView rotateButton;

    private Bitmap edgeBitmap = null; // 엣지필터 이미지 비트맵
    private Bitmap blackEdgeBitmap = null; // 블랙엣지필터 이미지 비트맵

    int rotation = 0; // 회전 값

    /**
     * 비트맵에 회전을 적용하는 내부 클래스
     */
    public class RotateTransformation extends BitmapTransformation {
        private float degrees;

        public RotateTransformation(float degrees) {
            this.degrees = degrees;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The angle is part of the cache key, so images rotated by different angles are cached
            // separately instead of sharing one result.
            messageDigest.update(("rotate" + degrees).getBytes());
        }

        /**
         * 비트맵을 지정한 각도만큼 매트릭스로 회전시켜 반환합니다.
         * @param context
         * @param toTransform
         * @param outWidth
         * @param outHeight
         * @return 회전된 비트맵
         */
        @Override
        protected Bitmap transform(BitmapPool context, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotating by 90 or 270 swaps width and height, for example 800x600 becomes 600x800.
            // The true flag turns on filtering when the pixels are resampled.
            toTransform = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
            return toTransform; // 변환된 비트맵을 반환시킨다.
        }
    }

    /**
     * 백 버튼을 누르면 액티비티를 종료합니다.
     */
    @Override
    public void onBackPressed() {
        finish(); // 그냥 종료합니다.
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.create_filter);

        backgroundLayout = (RelativeLayout) findViewById(R.id.spen_filter_background);
        backgroundLayout.setSystemUiVisibility(4098);

        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout);
        progressLayout.setVisibility(View.GONE);
        // The overlay consumes every touch, so the buttons beneath it cannot be pressed while a
        // request is pending.
        progressLayout.setOnTouchListener((view,event) -> consumeTouch(view,event));

        backButton = (Button) findViewById(R.id.create_filter_back_btn);
        backButton.setOnClickListener((view) -> onBackClick(view));

        doneButton = (TextView) findViewById(R.id.create_filter_done_btn);
        TextGradientHelper.applyGradient(doneButton, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        doneButton.setOnClickListener((view) -> onDoneClick(view));

        Intent intent = getIntent(); // 전달된 인텐트를 가져옵니다.
        // The intent must carry a "load_img" extra.
        pathBuffer = new StringBuffer(intent.getExtras().getString("load_img")); // 불러올 이미지 경로를 가져옵니다.
        imagePath = pathBuffer.toString(); // 보여질 이미지 경로
        // sourcePath stays the unfiltered image, so every filter request uploads the original and
        // never a filtered result.
        sourcePath = imagePath; // 현재이미지는 원본 이미지 이므로 소스 경로는 보여질 이미지 경로이다.
        filterImage = (ImageView)findViewById(R.id.filter_img); // 필터 이미지 뷰를 가져와서

        // 원본 이미지를 이미지 뷰에 로드합니다.
        Glide.with(this)
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .into(filterImage);
        originalButton = (ImageView)findViewById(R.id.filter_original_btn); // 원본 버튼
        originalButton.setBackgroundResource(R.mipmap.filter_original_btn_press); // 기본값으로 처음에 설정
        originalButton.setOnClickListener((view) -> onOriginalClick(view));

        edgeButton = (ImageView)findViewById(R.id.filter_edge_btn); // 엣지 버튼
        edgeButton.setBackgroundResource(R.mipmap.filter_edge_btn); // 기본값으로 처음에 설정
        edgeButton.setOnClickListener((view) -> onEdgeClick(view));

        blackEdgeButton = (ImageView)findViewById(R.id.filter_black_edge_btn); // 블랙엣지 버튼
        blackEdgeButton.setBackgroundResource(R.mipmap.filter_black_edge_btn); // 기본값으로 처음에 설정
        blackEdgeButton.setOnClickListener((view) -> onBlackEdgeClick(view));

        rotateButton = (ImageView) findViewById(R.id.filter_rotate_btn);
        rotateButton.setOnClickListener((view) -> onRotateClick(view));
    }

    private void retryUpload() {
        try {
            uploadFilterRequest(sourcePath); // 원본사진으로 필터 요청을 보냅니다.
        }
        catch (FileNotFoundException e) { e.printStackTrace(); }
    }

    private void onRotateClick(View view) {
        // After the first tap the angle cycles 90, 180, 270, 360 and then back to 90. It returns
        // to 0 only when the activity is created again.
        if(rotation == 360) rotation = 90; // 360도 돌았을 때
        else rotation += 90; // 90씩 각도를 회전합니다.
        if(imagePath == null) return;
        // Only the view is turned here. The pixels are rotated by the same angle when Done is
        // pressed.
        filterImage.setRotation(rotation); // 셋팅하여 보여주기만 한다.
    }

    private void onBlackEdgeClick(View view) {
        mode = FilterMode.BLACK_EDGE_IMAGE; // 블랙엣지 모드가 선택된 것입니다.
        progressLayout.setVisibility(View.VISIBLE);

        filterType = "black-edge";

        originalButton.setBackgroundResource(R.mipmap.filter_original_btn); // 버튼 상태 표시
        edgeButton.setBackgroundResource(R.mipmap.filter_edge_btn); // 버튼 상태 표시
        blackEdgeButton.setBackgroundResource(R.mipmap.filter_black_edge_btn_press); // 해당 버튼만 눌림 이미지로 설정
        // 필터 요청은 잠시 지연시킨 뒤에 보냅니다.
        Create_Filter act = this;
        // This is posted to the main looper, so the upload, including the PNG encoding, runs on
        // the UI thread after 300 ms. Black-edge always sends a new request, while edge reuses its
        // stored result.
        handler.postDelayed(()-> act.retryUpload(),300);
    }

    private void onEdgeClick(View view) {
        mode = FilterMode.EDGE_IMAGE; // 엣지모드가 선택된 것입니다.
        progressLayout.setVisibility(View.VISIBLE);

        try {
            filterType = "edge"; // 필터 타입선정

            originalButton.setBackgroundResource(R.mipmap.filter_original_btn);
            edgeButton.setBackgroundResource(R.mipmap.filter_edge_btn_press); // 에지 눌림 이미지로 설정
            blackEdgeButton.setBackgroundResource(R.mipmap.filter_black_edge_btn);

            // A stored edge result is shown directly, with no new request.
            if(edgeBitmap != null) {
                filterImage.setImageBitmap(edgeBitmap); // 이미 받아둔 엣지 필터 이미지를 바로 보여줍니다.
                progressLayout.setVisibility(View.GONE);
            } else {
                uploadFilterRequest(sourcePath); // 소스경로,즉 원본사진으로 보냅니다.
            }
        }
        catch (FileNotFoundException e) { e.printStackTrace(); }
    }

    private void onOriginalClick(View view) {
        mode = FilterMode.ORIGINAL; // 원본모드가 선택된 것입니다.
        originalButton.setBackgroundResource(R.mipmap.filter_original_btn_press); // 해당 눌러진 버튼만 변경됩니다.
        edgeButton.setBackgroundResource(R.mipmap.filter_edge_btn); // 엣지 기본 이미지로 설정
        blackEdgeButton.setBackgroundResource(R.mipmap.filter_black_edge_btn);

        Glide.with(this)
                .load(sourcePath) // 원본이미지로 보여진다.
                .transform(new RotateTransformation(0)) // 회전 값은 뷰에서 반영된다.
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .into(filterImage);
        // 원본 사진으로 화면에 보여진다.
        filterImage.setRotation(rotation); // 현재 회전 값을 유지한다.
        imagePath = sourcePath; // 이미지 패스 변경
    }

    /**
     * Create_Filter 액티비티를 종료시킵니다.
     * @param view 리스너 파라미터
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 선택된 필터 이미지를 회전시켜 Create 클래스의 이미지 패널에 추가하고 종료합니다.
     * @param view
     */
    private void onDoneClick(View view) {

        Bitmap filteredBitmap; // 필터 비트맵
        Matrix matrix = new Matrix(); // 회전을 적용할 매트릭스입니다.

        // In the two filter modes, the server result must already be stored before Done is
        // pressed. Otherwise there is no bitmap to rotate.
        switch(mode) { // 모드마다 사용하는 이미지가 다르다.
            case EDGE_IMAGE: // 엣지 필터인 경우
                filteredBitmap = edgeBitmap; // 받아온 엣지 필터 이미지를 변수에 넣어줌.
                break;
            case BLACK_EDGE_IMAGE: // 블랙 필터인 경우
                filteredBitmap = blackEdgeBitmap;
                break;
            default: // 나머지 경우는 현재 이미지 경로에서 불러온다.
                filteredBitmap = BitmapFactory.decodeFile(imagePath);
                break;
        }
        if (filteredBitmap == null) return;

        // Here the view rotation is applied to the pixels, for example 90 degrees turns 800x600
        // into 600x800.
        matrix.postRotate(rotation); // 매트릭스 적용 // 기본값은 0이다.
        // This writes into static fields of Create, so its image panel must already exist.
        Create.canvasBitmap = Bitmap.createBitmap(filteredBitmap, 0, 0, filteredBitmap.getWidth(), filteredBitmap.getHeight(), matrix, true); // 회전된 비트맵을 만듭니다.
        Create.editImagePanel.setVisibility(View.VISIBLE); // 이미지 패널 보여주기
        showResultBitmap(Create.canvasBitmap); // 패널에 비트맵 추가
        finish(); // 끝냅니다.
    }

    /**
     * show added source image
     */
    private void showResultBitmap(Bitmap filteredBitmap) {
        FilterPreviewView.ready = true;
        FilterPreviewView overflowabsoluteLayout = new FilterPreviewView(this);
        RelativeLayout.LayoutParams params;
        overflowabsoluteLayout.setBitmap(filteredBitmap); // 사진을 적용시킵니다.

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); // 부모 크기로 설정됩니다.
        Create.editImagePanel.addView(overflowabsoluteLayout, params); // Create 클래스의 이미지 패널에 추가합니다.
    }

    private static boolean consumeTouch(View v,MotionEvent e) {
        return true;
    }

    /**
     * 서버로부터 받아온 필터 사진을 출력시킵니다.
     * @param filteredBitmap 출력시킬 필터 비트맵
     */
    private void displayBitmap(Bitmap filteredBitmap) {
        filterImage.setImageBitmap(filteredBitmap); // 1. 이미지뷰에 새로 만들어진 필터 이미지를 반영한다.
        hideProgress();
    }

    private void hideProgress() {
        if (progressLayout != null) progressLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (progressLayout == findViewById(R.id.progressbar_layout)) progressLayout = null;
        super.onDestroy();
    }

    /**
     * 필터 요청을 가공해서 보낸다.
     * @param src
     */
    private void uploadFilterRequest(String src) throws FileNotFoundException {
        ApiConfig.Endpoints.ApiService retrofitApi = new Retrofit.Builder()
                .baseUrl(ApiConfig.Endpoints.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiConfig.Endpoints.ApiService.class);

        // src must decode to an image, or the compress call below has no bitmap to work on.
        Bitmap bmReady = BitmapFactory.decodeFile(src);
        ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmReady.compress(Bitmap.CompressFormat.PNG, 100, outPutStream);
        byte[] buffer = outPutStream.toByteArray();

        MultipartBody.Part filePart = MultipartBody.Part.createFormData("imageFile", "filterImage.png", RequestBody.create(MediaType.parse("image/*"), buffer));
        // The filter type is sent as its own plain-text part next to the image part.
        RequestBody filterTypePart = RequestBody.create(MultipartBody.FORM, filterType);
        // api call
        retrofitApi.requestFilter("Bearer " + MainMenu.accessToken, filterTypePart, filePart).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-success status is only logged. A body that is present is still decoded
                // below.
                if (!response.isSuccessful()) {
                    Timber.tag("CreateFilter").e("Response Failed");
                }
                // On this path the progress overlay is hidden.
                if (response.body() == null) {
                    Timber.tag("CreateFilter").e("ResponseBody Null");
                    Create_Filter.this.runOnUiThread(()-> hideProgress());
                    return;
                }

                InputStream inputStream = response.body().byteStream();
                // decodeStream returns null for data it cannot decode. That null is neither stored
                // nor shown.
                Bitmap filteredBitmap = BitmapFactory.decodeStream(inputStream); // 필터 비트맵을 구해냅니다.
                if (filteredBitmap == null) {
                    Create_Filter.this.runOnUiThread(()-> hideProgress());
                    return;
                }

                // filterType is read when the response arrives, not when the request was sent. The
                // bitmap is stored under whichever type is current at that moment.
                if(filterType.equals("edge")) edgeBitmap = filteredBitmap; // 서버로부터 받아온 에지 필터 이미지입니다.
                else if(filterType.equals("black-edge")) blackEdgeBitmap = filteredBitmap; // 서버로부터 받아온 블랙에지 필터 이미지입니다.
                // The image view is updated on the UI thread.
                Create_Filter.this.runOnUiThread(()-> displayBitmap(filteredBitmap));
            }

            // 실패했을 경우에만
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The progress overlay is hidden on failure as well.
                Timber.tag("CreateFilter").e(t);
                Create_Filter.this.runOnUiThread(()-> hideProgress());
                Timber.tag("CreateFilter").e("Retrofit Failed");
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        super.onWindowFocusChanged(b);
    }

}
