/*
 * Lets the user pick an image, shows it rotated to its EXIF orientation under a crop overlay, and
 * uploads the chosen region as the profile picture. onCreate starts the picker, and
 * onActivityResult decodes and rotates the image. rotateBitmap writes the image's on-screen bounds
 * into cropView and sets scale, which is the number of bitmap pixels per view pixel. When the user
 * confirms, cropBitmap uses those bounds and scale to cut the bitmap. The code then fetches the
 * numeric userId and posts a multipart upload. Success and most failure paths end in
 * onBackPressed, which releases the bitmap and closes the screen.
 */
package v4.app.sketchon.b2b.menu_account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import model.ListResponse;

import ui.TextGradientHelper;

import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import api.ApiConfig;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

public class ProfileImageModifyActivity extends Activity
{
    /**
     * The picked image after rotation. cropBitmap cuts from it, and onBackPressed recycles it.
     */
    private Bitmap  originalBitmap;
    private ImageView profileImageView;
    private CropSelectionView cropView;
    /**
     * Set in rotateBitmap as bitmap size divided by view size along the fitting axis, and
     * multiplied back in cropBitmap. onBackPressed resets it to zero.
     */
    private float       scale = 1.0f;

    private void initViews()
    {
        profileImageView = findViewById(R.id.profileImage_iv);
        Button  backButton = findViewById(R.id.back_bt);
        TextView confirmButton = findViewById(R.id.confirm_tv);

        backButton.setOnClickListener(view -> onBackClick(view));
        // Paints the confirm text with a two-colour gradient.
        TextGradientHelper.applyGradient(confirmButton, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        // Raises both controls to the top of their parent's drawing order, so they stay touchable
        // above other children of that parent.
        backButton.bringToFront();
        confirmButton.bringToFront();
        confirmButton.setOnClickListener(view -> onConfirmClick(view));
    }

    private void onConfirmClick(View view)
    {
        // Shows the blocking overlay and progress bar before the crop and network calls, which can
        // take a while.
        findViewById(R.id.screenBlock_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);

        Bitmap  resultBitmap = cropBitmap(originalBitmap);
        // cropBitmap returns the same instance when it refuses to crop, so an identity comparison
        // tells that case apart from a real cropped copy.
        if(resultBitmap == originalBitmap)
        {
            Timber.tag("Bitmap Error").e("이미지 자르기 에러");
            onBackPressed();
            return;
        }

        try
        {
            fetchUserIdAndUpload(resultBitmap);
        }
        catch (IOException e)
        {
            e.printStackTrace();

            onBackPressed();
        }
    }

    private void fetchUserIdAndUpload(Bitmap resultBitmap) throws IOException
    {
        // Asks the server for the current user's profile with the bearer token and user key from
        // MainMenu. The upload needs the numeric userId from that reply.
        Call<ResponseBody> call = new Retrofit.Builder().baseUrl(ApiConfig.Server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiConfig.Server.Service.class).getUserInfo("Bearer "+ MainMenu.accessToken, MainMenu.userKey);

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
                        // **** 서버로부터 받은 JsonObject 타입의 데이터 객체로 변환  *******
                        JsonObject profileInfo = resultService.getResponseObject();

                        // Read as an int here because uploadProfileImage sends it as the text of a
                        // form part.
                        int userId = profileInfo.get("userId").getAsInt();  // 회원정보의 userId

                        uploadProfileImage(userId, resultBitmap);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();

                        onBackPressed();
                    }
                }
                else
                {
                    Timber.tag("Profile").e("Retrofit Request Failed");

                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Timber.tag("UserInformation").e("Retrofit Request Failed");
                onBackPressed();
            }
        });
    }

    private void uploadProfileImage(int userId, Bitmap resultBitmap)
    {
        ApiConfig.Server.Service service = new Retrofit.Builder().baseUrl(ApiConfig.Server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiConfig.Server.Service.class);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // JPEG quality 0 gives the most heavily compressed, smallest output.
        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);
        byte[] byteArray = stream.toByteArray();


        // The image goes in a part named imageFile with a fixed file name, and the userId travels
        // as a separate plain form field.
        MultipartBody.Part body = MultipartBody.Part.createFormData("imageFile", "profileImage.jpg", RequestBody.create(MediaType.parse("image/*"), byteArray));
        RequestBody description = RequestBody.create(MultipartBody.FORM, String.valueOf(userId));

        service.updateProfileImage("Bearer "+MainMenu.accessToken, body, description).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // A failed status or an empty body closes the screen without parsing anything.
                if (!response.isSuccessful())
                {
                    onBackPressed();
                    return;
                }
                if(response.body() == null)
                {
                    onBackPressed();
                    return;
                }

                try
                {
                    Timber.tag("ProfileImageChange").d("Success");
                    // The body can be read only once, so it is parsed straight into JSON for the
                    // log.
                    JsonObject apiResult = JsonParser.parseString(response.body().string()).getAsJsonObject();

                    Timber.tag("API").d(apiResult.toString());
                    onBackPressed();
                }
                catch (IOException  e)
                {
                    e.printStackTrace();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Timber.tag("ProfileImageChange").e("Retrofit 실패");
                onBackPressed();
            }
        });
    }

    private Bitmap cropBitmap(Bitmap original)
    {
        cropView.invalidate();
        Point   size = new Point();
        // Crops only when the selection starts at non-negative view coordinates. Otherwise the
        // original is returned, and onConfirmClick treats that as an error.
        if(0 <= cropView.cropLeft && 0 <= cropView.cropTop)   // 자르기 시작 위치가 음수가 아닐 때만 자른다
        {
            // Converts view coordinates to bitmap pixels by subtracting the image's top-left
            // offset and multiplying by scale. For example, with scale 4, minX 0, minY 125,
            // cropLeft 100, cropTop 200 and a 500 by 500 selection, the cut starts at x 400, y 300
            // and is 2000 by 2000. size is a fresh Point, so size.y adds zero. The rectangle must
            // lie inside the bitmap, since createBitmap rejects one that does not.
            Bitmap croppedBitmap = Bitmap.createBitmap(original,
                    (int) ((cropView.cropLeft - cropView.minX) * scale),
                    (int) ((cropView.cropTop - cropView.minY) * scale + size.y),
                    (int) (cropView.cropWidth * scale),
                    (int) (cropView.cropHeight * scale));
            return croppedBitmap;
        }
        return original;
    }

    private void addCropView()
    {
        RelativeLayout relativeLayout = findViewById(R.id.contentsRootView_layout);
        // Takes its size from the laid-out root view, so the overlay gets a zero size if layout
        // has not happened yet.
        int width = relativeLayout.getWidth();
        int height = relativeLayout.getHeight();
        // Must run before rotateBitmap, which writes the crop bounds into this view's fields.
        cropView = new CropSelectionView(this, width, height);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        cropView.setLayoutParams(layoutParams);
        relativeLayout.addView(cropView);
    }



    private Bitmap rotateBitmap(Bitmap bitmap, int orientation)
    {
        // EXIF 방향 값에 맞게 회전 행렬 설정
        Matrix matrix = new Matrix();
        // Only ROTATE_90, ROTATE_180, ROTATE_270, TRANSPOSE and TRANSVERSE change the matrix.
        // NORMAL and the flip-only values keep the identity matrix.
        switch (orientation)
        {
            // An undefined orientation only logs and keeps the identity matrix, so the image is
            // copied unrotated.
            case ExifInterface.ORIENTATION_UNDEFINED:{ Timber.tag("Rotate Test").d("UNDEFINED"); } break;
            case ExifInterface.ORIENTATION_ROTATE_90:{ matrix.setRotate(90); } break;
            case ExifInterface.ORIENTATION_ROTATE_180:{ matrix.setRotate(180); } break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
            {
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
            }break;
            case ExifInterface.ORIENTATION_ROTATE_270: { matrix.setRotate(-90); } break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
            {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
            } break;
        }
        try
        {
            // filter true smooths the pixels when the matrix rotates or mirrors them.
            Bitmap roatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  // rotating bitmap
            int bitmapWidth = roatedBitmap.getWidth();
            int bitmapHeight = roatedBitmap.getHeight();
            int profileImageWidth = profileImageView.getWidth();
            int profileImageHeight = profileImageView.getHeight();

            // These ratios give the bitmap pixels per view pixel along each axis. The larger ratio
            // decides which axis fills the view.
            float photoWidth = (float)bitmapWidth / (float)profileImageWidth;
            float photoHeight = (float)bitmapHeight / (float)profileImageHeight;

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // 너비 비율이 높이 비율보다 큰 경우(가로로 긴 사진)
            if(photoWidth > photoHeight)
            {
                // Landscape case, where the width fills the view and the image is centred
                // vertically. For example, a 4000 by 3000 bitmap in a 1000 by 1000 view gives
                // ratios 4 and 3, a remoteHeight of 750, scale 4, minY 125 and maxY 875.
                float remoteHeight = bitmapHeight / photoWidth;
                scale = photoWidth;

                cropView.minX = 0;
                cropView.maxX = profileImageWidth;
                cropView.minY = ((profileImageHeight - remoteHeight) / 2.f) + size.y;
                cropView.maxY = cropView.minY + remoteHeight - size.y;
                // Recomputes the vertical bounds without the size.y term for images that have no
                // orientation tag.
                if(orientation == ExifInterface.ORIENTATION_UNDEFINED)
                {
                    cropView.minY = (profileImageHeight - remoteHeight) / 2.f;
                    cropView.maxY = cropView.minY + remoteHeight;
                }
                // The initial crop width is half the view width.
                cropView.cropWidth = profileImageWidth/2.f;
            }
            // 높이 비율이 너비 비율 이상인 경우(세로로 긴 사진)
            else
            {
                // Portrait case, where the height fills the view and the image is centred
                // horizontally. For example, a 3000 by 4000 bitmap in a 1000 by 1000 view gives
                // scale 4, remoteWidth 750, minX 125 and maxX 875.
                float remoteWidth = bitmapWidth / photoHeight;
                scale = photoHeight;
                cropView.minX = (profileImageWidth - remoteWidth) / 2.f;
                cropView.maxX = cropView.minX + remoteWidth;
                if(orientation == ExifInterface.ORIENTATION_UNDEFINED)
                {
                    size = new Point();
                    display.getSize(size);
                    cropView.maxY -= size.y;
                }

                cropView.minY = 0;
                cropView.maxY = profileImageHeight;
                cropView.cropHeight = profileImageWidth/2.f;
            }
            cropView.invalidate();

            return roatedBitmap;
        }
        catch (OutOfMemoryError NoMemory)
        {
            NoMemory.printStackTrace();
            // Returning null leaves originalBitmap null and the view empty. The caller then
            // returns without closing the screen.
            return null;
        }
    }

    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the picker launched in onCreate.
        if(requestCode == 0)
        {
            if(resultCode == RESULT_OK)
            {
                try
                {
                    //bitmap create
                    InputStream inputStream = getContentResolver().openInputStream(Objects.requireNonNull(data.getData()));
                    // The content stream is opened a second time for EXIF, because decoding has
                    // already consumed this one.
                    Bitmap img = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    //rotate
                    InputStream exifStream = getContentResolver().openInputStream(Objects.requireNonNull(data.getData()));
                    ExifInterface exifInterface = new ExifInterface(exifStream);
                    exifStream.close();
                    // Falls back to ORIENTATION_NORMAL when the tag is missing.
                    int orientation =
                            exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    addCropView();
                    img = rotateBitmap(img, orientation);

                    originalBitmap = img;
                    if(img != null)
                        profileImageView.setImageBitmap(img);
                    return;
                }
                catch (Exception e)
                {
                    Timber.tag("Image Upload").e(e);
                }
            }
            else if(resultCode == RESULT_CANCELED)
            {
                Timber.tag("Image Upload").d("사진 선택 취소");
            }
            else
                return;

            // Reached after a cancelled pick or a caught exception, and closes the screen.
            onBackPressed();
        }
    }

    private void onBackClick(View view)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // The base call already finishes the activity. The cleanup below still runs, and finish is
        // called again after it.
        super.onBackPressed();

        // Detaches the bitmap from the ImageView before recycling it, so the view no longer draws
        // a released bitmap.
        if(originalBitmap != null && !originalBitmap.isRecycled())
        {
            if(profileImageView != null)
                profileImageView.setImageDrawable(null);
            originalBitmap.recycle();  //비트맵 메모리 해제
        }

        cropView = null;
        scale = 0;
        profileImageView = null;

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_image_modify);

        // ACTION_GET_CONTENT with an image type lets the user choose any image content. The result
        // comes back in onActivityResult.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 0);

        // The views are looked up right after the picker starts, so they are ready when its result
        // arrives.
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged( hasFocus);

        // Each focus change sets the root view's height to the current display height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size.y);
        findViewById(R.id.rootView).setLayoutParams(layoutParams);
    }
}
