package v4.app.sketchon.b2b.BrisarenDesignRecyclerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;

import listener.DesignListener;

import printer.ble.Constants.DeviceModel;

import model.DesignInfo;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.ReadMoreTextView;
import ui.SizeLabelTouch;

/**
 * 프린커 리스트 화면에서 사용하게 되는 RecyclerViewAdapter
 */
public class BrisarenDesignRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private final ArrayList<DesignInfo> items;
	private final Context context;
	private final BrisarenDesignRecyclerActivity.RequestType viewMode;
	private final DesignListener listener;
	/**
	 * Shown in the title row's count label and used to decide whether the progress row shows in
	 * LIST mode.
	 */
	public int designCount = 0;
	/**
	 * Whether the progress row at the end of the list is given height.
	 */
	public boolean expanded;
	public String title;
	boolean isDragging = false;
	float movedLocation = 0;
	/**
	 * Recomputed on every updateSizeText call, so it holds the ratio of the last design sized.
	 */
	double aspectRatio;

	/**
	 * 프린커 리스트 화면에서 사용하게 되는 RecyclerViewAdapter 생성자
	 * @param items 디자인 리스트
	 * @param title 리스트 title
	 * @param viewMode 리스트 화면 형태
	 * @param context 현재 context
	 * @param listener {@link DesignListener} 리스너
	 * @param expanded progress view를 펼쳐서 보여줄지 여부
	 */
	public BrisarenDesignRecyclerAdapter(ArrayList<DesignInfo> items, String title, BrisarenDesignRecyclerActivity.RequestType viewMode, Context context,
	        DesignListener listener, boolean expanded)
	{
		this.items = items;
		this.title = title;
		this.viewMode = viewMode;
		this.context = context;
		this.listener = listener;
		this.expanded = expanded;
	}

	/**
	 * 이미지 사이즈 텍스트의 문구를 업데이트
	 * @param item {@link DesignInfo} ,원본 디자인 정보
	 * @param itemViewHandler {@link DesignViewHolder}, 이미지 사이즈 텍스트를 담고 있는 view
	 */
	private void updateSizeText(DesignInfo item, DesignViewHolder itemViewHandler)
	{
		// The printed size is derived from a base height in mm, scaled by limit as a percentage
		// and widened by the image's aspect ratio. Example: 300x600 px, small model (18), limit 50
		// gives H9, and W 4.5 rounds to 5, so "Approx. H9 * W5 mm". Another model (22) at limit
		// 100 gives H22 * W11. A height of 0 makes the ratio infinite, or NaN if the width is also
		// 0, and Math.round turns those into Long.MAX_VALUE or 0.
		aspectRatio = ((double)item.width) / ((double)item.height);
		double baseDesignHeight = MainMenu.deviceModel.equals(DeviceModel.C1) ? 18 : 22;
		double adjustedPrintHeight = baseDesignHeight * ((double)item.limit / 100);
		double adjustedPrintWidth = adjustedPrintHeight * aspectRatio;
		itemViewHandler.sizeText.setText(String.format("Approx. H%s * W%s mm", Math.round(adjustedPrintHeight), Math.round(adjustedPrintWidth)));
	}

	/**
	 * 세이프 박스 잠금 해제 버튼 그룹 클릭 -> 리스너에 전달
	 * @param view .recyclerview_contents의 세이프 박스 잠금 해제 버튼 그룹
	 */
	private void onMoreClick(View view)
	{
		listener.onSettingClick();
	}

	/**
	 * view를 터치 ->이미지 사이즈를 소형으로 변경
	 * @param item 선택한 디자인의 {@link DesignInfo} -> Image Size 를 해당 이미지 정보에 적용
	 * @param itemViewHandler 선택한 뷰의 {@link DesignViewHolder} -> sizeText를 업데이트
	 * @param mainView 액션을 이벤트를 받는 view
	 * @param mainViewAction 처리할 액션의 종류
	 * @return 항상 true
	 */
	private boolean onSmallSizeTouch(DesignInfo item, DesignViewHolder itemViewHandler, View mainView, MotionEvent mainViewAction)
	{
		// limit is a percentage of the base print height, used by updateSizeText: 50, 70 or 100.
		// Returning true consumes the touch, so the later MOVE and UP events also reach this view
		// and handleSizeBarTouch.
		item.limit = 50;
		itemViewHandler.sizeSmallText.setTextColor(Color.parseColor("#000000"));
		itemViewHandler.sizeMediumText.setTextColor(Color.parseColor("#8e8e93"));
		itemViewHandler.sizeLargeText.setTextColor(Color.parseColor("#8e8e93"));

		itemViewHandler.movingBar.setX(itemViewHandler.sizeSmallText.getX());

		MotionEvent centre = SizeLabelTouch.centreBeforeRelease(itemViewHandler.sizeSmallText, itemViewHandler.movingBar, mainViewAction);
		if (centre != null) handleSizeBarTouch(item, itemViewHandler, centre);
		handleSizeBarTouch(item, itemViewHandler, mainViewAction);
		return true;
	}

	/**
	 * view를 터치 ->이미지 사이즈를 중형으로 변경
	 * @param item 선택한 디자인의 {@link DesignInfo} -> Image Size 를 해당 이미지 정보에 적용
	 * @param itemViewHandler 선택한 뷰의 {@link DesignViewHolder} -> sizeText를 업데이트
	 * @param mainView 액션을 이벤트를 받는 view
	 * @param mainViewAction 처리할 액션의 종류
	 * @return 항상 true
	 */
	private boolean onMediumSizeTouch(DesignInfo item, DesignViewHolder itemViewHandler, View mainView, MotionEvent mainViewAction)
	{
		// Same as the small size with limit 70.
		item.limit = 70;
		itemViewHandler.sizeMediumText.setTextColor(Color.parseColor("#000000"));
		itemViewHandler.sizeSmallText.setTextColor(Color.parseColor("#8e8e93"));
		itemViewHandler.sizeLargeText.setTextColor(Color.parseColor("#8e8e93"));

		itemViewHandler.movingBar.setX(itemViewHandler.sizeMediumText.getX());
		MotionEvent centre = SizeLabelTouch.centreBeforeRelease(itemViewHandler.sizeMediumText, itemViewHandler.movingBar, mainViewAction);
		if (centre != null) handleSizeBarTouch(item, itemViewHandler, centre);
		handleSizeBarTouch(item, itemViewHandler, mainViewAction);
		return true;
	}

	/**
	 * view를 터치 ->이미지 사이즈를 대형으로 변경
	 * @param item 선택한 디자인의 {@link DesignInfo} -> Image Size 를 해당 이미지 정보에 적용
	 * @param itemViewHandler 선택한 뷰의 {@link DesignViewHolder} -> sizeText를 업데이트
	 * @param mainView 액션을 이벤트를 받는 view
	 * @param mainViewAction 처리할 액션의 종류
	 * @return 항상 true
	 */
	private boolean onLargeSizeTouch(DesignInfo item, DesignViewHolder itemViewHandler, View mainView, MotionEvent mainViewAction)
	{
		// Same as the small size with limit 100.
		item.limit = 100;

		itemViewHandler.sizeLargeText.setTextColor(Color.parseColor("#000000"));
		itemViewHandler.sizeSmallText.setTextColor(Color.parseColor("#8e8e93"));
		itemViewHandler.sizeMediumText.setTextColor(Color.parseColor("#8e8e93"));

		itemViewHandler.movingBar.setX(itemViewHandler.sizeLargeText.getX());
		MotionEvent centre = SizeLabelTouch.centreBeforeRelease(itemViewHandler.sizeLargeText, itemViewHandler.movingBar, mainViewAction);
		if (centre != null) handleSizeBarTouch(item, itemViewHandler, centre);
		handleSizeBarTouch(item, itemViewHandler, mainViewAction);
		return true;
	}

	/**
	 * view를 클릭 -> 해당 이미지를 180도 돌림
	 * @param item 선택한 디자인의 {@link DesignInfo} -> Image rotate를 해당 이미지 정보에 적용
	 * @param itemViewHandler 선택한 뷰의 {@link DesignViewHolder} -> 실제 디자인 이미지를 회전
	 * @param view .recyclerview_contents의 회전 버튼
	 */
	private static void toggleRotation(DesignInfo item, DesignViewHolder itemViewHandler, View view)
	{
		// ready holds the rotation state. true means the image is shown turned 180 degrees.
		if (item.ready)
		{
			item.ready = false;
			itemViewHandler.designImage.setRotation(0);
		}
		else
		{
			item.ready = true;
			itemViewHandler.designImage.setRotation(180);
		}
	}

	/**
	 * view를 클릭 -> 해당 디자인에 좋아요 적용
	 * @param item 선택한 디자인의 {@link DesignInfo} -> 좋아요 상태를 해당 이미지 정보에 적용
	 * @param itemViewHandler 선택한 뷰의 {@link DesignViewHolder} -> 좋아요 버튼과 좋아요 개수를 갱신
	 * @param view .recyclerview_contents의 좋아요 버튼
	 */
	private void onLikeClick(DesignInfo item, DesignViewHolder itemViewHandler, View view)
	{
		// The item and the view are updated before the listener is told, so it receives the
		// toggled state and count.
		if (item.liked)
		{
			item.liked = false;
			--item.likeCount;
			itemViewHandler.likeButton.setBackgroundResource(R.mipmap.like_btn_off);
		}
		else
		{
			item.liked = true;
			++item.likeCount;
			itemViewHandler.likeButton.setBackgroundResource(R.mipmap.like_btn_on);
		}

		// The count is grouped by the default locale, and 0 and 1 take the singular: 1 gives "1
		// Like", 1234 gives "1,234 Likes" where commas group.
		itemViewHandler.likeCountText.setText(String.format("%s %s", NumberFormat.getInstance().format(item.likeCount),
		        (item.likeCount == 0 || item.likeCount == 1) ? "Like" : "Likes"));

		listener.onLikeClick(item);
	}

	/**
	 * view를 클릭 -> 업로더 id를 리스너에 전달
	 * @param item 프로필 정보를 담고 있는 {@link DesignInfo}
	 * @param view .recyclerview_contents의 프로필 사진
	 */
	private void onProfileClick(DesignInfo item, View view)
	{
		listener.onProfileClick(String.valueOf(item.userId));
	}

	/**
	 * view를 클릭 -> 디자인 썸네일을 리스너에 전달
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 * @param view .recyclerview_contents의 디자인 이미지
	 */
	private void onModifyClick(DesignInfo item, View view)
	{
		listener.onUserClick(item.thumbnail);
	}

	/**
	 * view를 클릭 -> 디자인 썸네일을 리스너에 전달
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 * @param view .recyclerview_contents의 돋보기 버튼
	 */
	private void onDesignClick(DesignInfo item, View view)
	{
		listener.onTagClick(item.thumbnail);
	}

	/**
	 * view를 클릭 -> 디자인 정보를 리스너에 전달
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 * @param view .recyclerview_contents의 프린트 버튼
	 */
	private void onPrinkClick(DesignInfo item, View view)
	{
		listener.onItemClick(item);
	}

	/**
	 * view를 길게 클릭 -> 파일명을 현재 기기와 선택한 사이즈에 맞게 변경 후 리스너에 전달
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 * @param view .recyclerview_contents의 프린트 버튼
	 * @return 항상 true
	 */
	private boolean onPrinkLongClick(DesignInfo item, View view)
	{
		// Rebuilds the name as the part before the first "_" plus the limit padded to four digits.
		// For example, "abc_0050" at limit 70 becomes "abc_0070", and limit 100 gives "_0100". A
		// name without "_" is kept whole as the stem. On PREFIX_MODEL the stem is preceded by
		// "1056" unless it already starts with it.
		String stem = item.filename.split("_")[0];
		item.filename = (MainMenu.deviceModel.equals(DeviceModel.P4) && !stem.startsWith("1056") ? "1056" : "") + stem + "_" + String.format("%04d", item.limit);

		listener.onItemLongClick(item);
		return true;
	}

	/**
	 * view를 클릭 -> 디자인 정보와 위치를 리스너에 전달
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 * @param position item의 위치
	 * @param view .recyclerview_contents의 수정 버튼
	 */
	private void onImageSettingClick(DesignInfo item, int position, View view)
	{
		listener.onItemMenuClick(item, position);
	}

	/**
	 * 대형 사이즈가 선택된 경우 사이즈 바와 텍스트 색상을 맞춰주는 함수
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link DesignViewHolder}
	 */
	private static void restoreSizeBar(DesignInfo item, DesignViewHolder currentViewHolder)
	{
		// Only the large size is restored here. The bar takes the small cell's width and the
		// large cell's position, and the large label is coloured as selected.
		if (item.limit == 100)
		{
			FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)currentViewHolder.movingBar.getLayoutParams();
			params2.width = currentViewHolder.sizeSmallText.getWidth();
			currentViewHolder.movingBar.setLayoutParams(params2);
			currentViewHolder.movingBar.setX(currentViewHolder.sizeLargeText.getX());

			currentViewHolder.sizeLargeText.setTextColor(Color.parseColor("#000000"));

			timber.log.Timber.tag("parent").e(String.valueOf(currentViewHolder.sizeButtonGroup.getX()));
			timber.log.Timber.tag("large").e(String.valueOf(currentViewHolder.sizeLargeText.getX()));
			timber.log.Timber.tag("sizebar").e(String.valueOf(currentViewHolder.movingBar.getX()));
		}
	}

	/**
	 * view 클릭 -> 이미지 아래에 있는 버튼 그룹을 사이즈 설정화면으로 전환 후 사이즈 바 세팅 진행
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link DesignViewHolder}
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 * @param view .recyclerview_contents의 이미지 설정 버튼
	 */
	private static void onSafeBoxUnlockClick(DesignViewHolder currentViewHolder, DesignInfo item, View view)
	{
		currentViewHolder.bottomButtonGroup.setVisibility(View.GONE);
		currentViewHolder.sizeSettingLayout.setVisibility(View.VISIBLE);
		// Queued with post rather than run now, so the widths and positions read in restoreSizeBar
		// are taken after the layout shown above has been handled. A view that was GONE has not
		// been measured yet.
		currentViewHolder.sizeLargeText.post(() -> restoreSizeBar(item, currentViewHolder));
	}

	/**
	 * view 클릭 -> 이미지 아래에 있는 버튼 그룹을 기본화면으로 전환
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link DesignViewHolder}
	 * @param view .recyclerview_contents의 사이즈 설정 닫기 버튼
	 */
	private static void onSafeBoxCloseClick(DesignViewHolder currentViewHolder, View view)
	{
		currentViewHolder.bottomButtonGroup.setVisibility(View.VISIBLE);
		currentViewHolder.sizeSettingLayout.setVisibility(View.GONE);
	}

	/**
	 * view 클릭 -> 리스너에 더보기 클릭 전달
	 * @param view .recyclerview_title의 더보기 버튼
	 */
	private void onListMoreClick(View view)
	{
		listener.onListMenuClick();
	}

	/**
	 * 리스트 헤더를 바인딩하는 함수
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link ListHeaderViewHolder}
	 */
	private void bindListHeader(ListHeaderViewHolder currentViewHolder)
	{
		// Unlike the title row, the list header never shows the count or the more button. An empty
		// title hides the title text.
		currentViewHolder.itemCountText.setVisibility(View.GONE);
		currentViewHolder.moreButton.setVisibility(View.GONE);

		if (title.equals(""))
		{
			currentViewHolder.titleText.setVisibility(View.GONE);
		}
		else
		{
			currentViewHolder.titleText.setText(title);
		}
	}

	/**
	 * 디자인 아이템을 바인딩하는 함수
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link DesignViewHolder}
	 * @param position 디자인의 위치(첫번째 아이템은 존재하지 않기에 마이너스 1을 한 상태)
	 */
	private void bindDesignItem(DesignViewHolder currentViewHolder, final int position)
	{
		// 디자인 업로더 이름
		final DesignInfo item = items.get(position);
		currentViewHolder.profileName.setText(item.uploader);

		// 디자인의 카테고리
		currentViewHolder.categoryText.setText(item.categoryName);

		currentViewHolder.imageBox.setId(item.designId);

		// Designer 일시 디자이너 카테고리로 변경
		if (item.designer)
		{
			currentViewHolder.categoryText.setBackgroundResource(R.drawable.edge_round_bg_category_artists);
		}
		else
		{
			currentViewHolder.categoryText.setBackgroundResource(R.drawable.edge_round_bg_category);
		}

		// 세이프 박스 활성화 상태이고, 해당 이미지가 세이프 박스 대상일 경우
		if (MainMenu.isSafeMode && item.adult)
		{
			// getHeight is 0 until the image box has been laid out, which gives a zero-height safe
			// box. The px value is divided by ydpi/160 and multiplied by density: 600 px at ydpi
			// 480 and density 3 stays 600.
			int imageHeight = currentViewHolder.imageBox.getHeight();
			int imageHeightInDp = Math.round(context.getResources().getDisplayMetrics().density * (imageHeight / (context.getResources().getDisplayMetrics().ydpi / 160)));

			currentViewHolder.safeBox.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeightInDp));
			currentViewHolder.safeBox.setVisibility(View.VISIBLE);
		}
		// 세이프 박스 비활성화 상태이거나, 해당 이미지가 세이프 박스 대상이 아닐 경우
		else
		{
			// 세이프 박스 안 보이게 하기
			currentViewHolder.safeBox.setVisibility(View.GONE);
		}

		// 세이프 박스 버튼
		currentViewHolder.safeBoxUnlockGroup.setOnClickListener(view -> onMoreClick(view));

		if (((MainMenu)MainMenu.mainMenuActivity).isLoggedIn())
		{
			// The size label is shown only to logged-in users.
			currentViewHolder.sizeText.setVisibility(View.VISIBLE);
			updateSizeText(item, currentViewHolder);
		}
		else
		{
			currentViewHolder.sizeText.setVisibility(View.GONE);
		}

		currentViewHolder.likeCountText.setText(String.format("%s %s", NumberFormat.getInstance().format(item.likeCount),
		        (item.likeCount == 0 || item.likeCount == 1) ? "Like" : "Likes"));

		// 디자인 설명 및 태그 처리
		bindDescription(currentViewHolder, item);

		// 디자인 이미지
		currentViewHolder.designImage.setOnClickListener(view -> onModifyClick(item, view));

		// 돋보기 버튼
		currentViewHolder.zoomImage.setOnClickListener(view -> onDesignClick(item, view));
		// 프린트
		currentViewHolder.prinkButton.setOnClickListener(view -> onPrinkClick(item, view));

		currentViewHolder.prinkButton.setOnLongClickListener(view -> onPrinkLongClick(item, view));

		currentViewHolder.modifyButton.setOnClickListener(view -> onImageSettingClick(item, position, view));

		// Holders are recycled, so a row whose size settings were left open is reset to the
		// default button group.
		currentViewHolder.bottomButtonGroup.setVisibility(View.VISIBLE);
		currentViewHolder.sizeSettingLayout.setVisibility(View.GONE);
		if (item.limit == 100)
		{
			currentViewHolder.sizeSmallText.setTextColor(Color.parseColor("#8e8e93"));
			currentViewHolder.sizeMediumText.setTextColor(Color.parseColor("#8e8e93"));
			currentViewHolder.sizeLargeText.setTextColor(Color.parseColor("#000000"));
		}
		// 사이즈 설정 열기
		currentViewHolder.settingButton.setOnClickListener(view -> onSafeBoxUnlockClick(currentViewHolder, item, view));

		currentViewHolder.closeButton.setOnClickListener(view -> onSafeBoxCloseClick(currentViewHolder, view));

		currentViewHolder.sizeSmallText.setOnTouchListener((view, event) -> onSmallSizeTouch(item, currentViewHolder, view, event));
		currentViewHolder.sizeMediumText.setOnTouchListener((view, event) -> onMediumSizeTouch(item, currentViewHolder, view, event));
		currentViewHolder.sizeLargeText.setOnTouchListener((view, event) -> onLargeSizeTouch(item, currentViewHolder, view, event));

		currentViewHolder.rotateButton.setOnClickListener(view -> toggleRotation(item, currentViewHolder, view));
		// 좋아요 버튼
		currentViewHolder.likeButton.setBackgroundResource(item.liked ? R.mipmap.like_btn_on : R.mipmap.like_btn_off);
		currentViewHolder.likeButton.setOnClickListener(view -> onLikeClick(item, currentViewHolder, view));

		com.bumptech.glide.Glide.with(context.getApplicationContext()).load(items.get(position).thumbnail).thumbnail(0.02f).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(false).timeout(60000)
		        .into(currentViewHolder.designImage);

		if (MainMenu.printerCode.equals("PKCL"))
		{
			// Saturation 0 renders the design in greyscale for the "PKCL" model code.
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);

			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
			currentViewHolder.designImage.setColorFilter(colorFilter);
		}

		com.bumptech.glide.Glide.with(context.getApplicationContext()).load(items.get(position).uploaderProfilePath).thumbnail(0.02f).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).timeout(60000)
		        .apply(new com.bumptech.glide.request.RequestOptions().circleCrop()).into(currentViewHolder.profileImage);

		// 프로필 사진
		currentViewHolder.profileImage.setOnClickListener(view -> onProfileClick(item, view));
	}

	/**
	 * 타이틀 아이템을 바인딩하는 함수
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link TitleViewHolder}
	 * @param position 타이틀의 위치
	 */
	private void bindTitle(TitleViewHolder currentViewHolder, int position)
	{
		// The more button's view id is set to the adapter position.
		currentViewHolder.moreButton.setId(position);
		currentViewHolder.moreButton.setVisibility(View.VISIBLE);

		// The more button is hidden for the "Liked Designs" list.
		if (title.equals("Liked Designs"))
		{
			currentViewHolder.moreButton.setVisibility(View.GONE);
		}

		currentViewHolder.moreButton.setOnClickListener((View v) -> onListMoreClick(v));

		currentViewHolder.titleText.setText(title);

		currentViewHolder.itemCountText.setVisibility(View.VISIBLE);
		// designCount is set from outside and only drives this label. 0 and 1 take the singular,
		// so 5 gives "5 designs".
		currentViewHolder.itemCountText.setText(String.format("%s %s", designCount, (designCount == 0 || designCount == 1) ? "design" : "designs"));
	}

	/**
	 * progress bar를 바인딩하는 함수
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link ProgressViewHolder}
	 */
	private void bindProgress(ProgressViewHolder currentViewHolder)
	{
		ViewGroup.LayoutParams params;

		// In LIST mode the progress row is shown only when expanded and at least one design
		// exists; other modes need only expanded. A height of 0 hides the row without removing it
		// from the count.
		if (viewMode == BrisarenDesignRecyclerActivity.RequestType.LIST)
		{
			if (expanded && designCount != 0)
			{
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			}
		}
		else
		{
			if (expanded)
			{
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			}
		}
		currentViewHolder.itemView.setLayoutParams(params);
	}

	/**
	 * '프린커 아티스트'를 바인딩하는 함수
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link ArtistViewHolder}
	 */
	@SuppressLint("SetTextI18n")
	private void bindArtistHeader(ArtistViewHolder currentViewHolder)
	{
		currentViewHolder.artistNameText.setText(MainMenu.artistName);
		currentViewHolder.descriptionText.setText(MainMenu.artistDescription);
		currentViewHolder.titleText.setText("Brisaren Artist");

		timber.log.Timber.tag("BrisarenDesignRecyclerViewAdapter").e("%s %s", MainMenu.artistName, MainMenu.artistDescription);

		// A null name or description hides its text view instead of showing it blank.
		if (MainMenu.artistDescription == null)
		{
			currentViewHolder.descriptionText.setVisibility(View.GONE);
			timber.log.Timber.tag("BrisarenDesignRecyclerViewAdapter").e("Artist Recommended Artist Description == Null");
		}
		if (MainMenu.artistName == null)
		{
			currentViewHolder.artistNameText.setVisibility(View.GONE);
			timber.log.Timber.tag("BrisarenDesignRecyclerViewAdapter").e("Artist Recommended Artist Name == Null");
		}
	}

	/**
	 * 이미지 사이즈 bar를 건드렸을 시 처리를 하는 함수
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 * @param itemViewHolder 선택한 view 정보를 담고 있는 {@link DesignViewHolder}
	 * @param motionEvent 터치 이벤트 정보를 담고있는 MotionEvent
	 */
	private void handleSizeBarTouch(DesignInfo item, DesignViewHolder itemViewHolder, MotionEvent motionEvent)
	{
		timber.log.Timber.tag("Size Adjust Bar Touched").d("Touched");

		float newXvalue = 0;

		switch (motionEvent.getAction())
		{
			case MotionEvent.ACTION_DOWN:

				listener.onDragStart();

				isDragging = true;

				// ACTION_DOWN has no break and falls through into ACTION_MOVE, so the first touch
				// already places the bar. Only the DOWN branch sets the offset; a separate MOVE
				// event starts again from 0.
				newXvalue = itemViewHolder.movingBar.getX() - motionEvent.getRawX();
			case MotionEvent.ACTION_MOVE:

				// Centres the bar under the finger relative to the button group. getWidth is an
				// int, so the halving drops odd pixels: a 45 px bar gives an offset of 22.
				movedLocation = newXvalue + motionEvent.getRawX() - itemViewHolder.sizeButtonGroup.getX() - itemViewHolder.movingBar.getWidth() / 2;

				// The bar moves only when it stays within the group. If the finger leaves that
				// range, the bar keeps its last position.
				if (itemViewHolder.sizeButtonGroup.getX() <= movedLocation && movedLocation + (itemViewHolder.movingBar.getWidth()) <= itemViewHolder.sizeButtonGroup.getWidth())
				{
					itemViewHolder.movingBar.setX(movedLocation);
				}
				break;

			case MotionEvent.ACTION_UP:
				isDragging = false;

				timber.log.Timber.d("movedLocation : %f", movedLocation);
				timber.log.Timber.d("smallBox x = %f, Width: %d", itemViewHolder.sizeSmallText.getX(), itemViewHolder.sizeSmallText.getWidth());
				timber.log.Timber.d("mediumBox x = %f, Width: %d ", itemViewHolder.sizeMediumText.getX(), itemViewHolder.sizeMediumText.getWidth());
				timber.log.Timber.d("largeBox x = %f, Width: %d ", itemViewHolder.sizeLargeText.getX(), itemViewHolder.sizeLargeText.getWidth());
				// On release, the size is picked by which text cell's x range holds movedLocation.
				// The cells are tested small, medium, then large, so a point on a shared border
				// takes the earlier one.
				if (movedLocation >= itemViewHolder.sizeSmallText.getX() && movedLocation <= itemViewHolder.sizeSmallText.getX() + itemViewHolder.sizeSmallText.getWidth())
				{
					item.limit = 50;
					itemViewHolder.movingBar.setX(itemViewHolder.sizeSmallText.getX());
					itemViewHolder.sizeSmallText.setTextColor(Color.parseColor("#000000"));
					itemViewHolder.sizeMediumText.setTextColor(Color.parseColor("#8e8e93"));
					itemViewHolder.sizeLargeText.setTextColor(Color.parseColor("#8e8e93"));

					// sizeText is GONE when logged out, so the label update below is skipped.
					// limit and the colours still change.
					if (!((MainMenu)MainMenu.mainMenuActivity).isLoggedIn())
					{
						break;
					}
				}
				else if (movedLocation >= itemViewHolder.sizeMediumText.getX() && movedLocation <= itemViewHolder.sizeMediumText.getX() + itemViewHolder.sizeMediumText.getWidth())
				{
					item.limit = 70;
					itemViewHolder.movingBar.setX(itemViewHolder.sizeMediumText.getX());

					itemViewHolder.sizeMediumText.setTextColor(Color.parseColor("#000000"));
					itemViewHolder.sizeSmallText.setTextColor(Color.parseColor("#8e8e93"));
					itemViewHolder.sizeLargeText.setTextColor(Color.parseColor("#8e8e93"));

					if (!((MainMenu)MainMenu.mainMenuActivity).isLoggedIn())
					{
						break;
					}
				}
				else if (movedLocation >= itemViewHolder.sizeLargeText.getX() && movedLocation <= itemViewHolder.sizeLargeText.getX()+ itemViewHolder.sizeLargeText.getWidth())
				{
					item.limit = 100;
					itemViewHolder.movingBar.setX(itemViewHolder.sizeLargeText.getX());

					itemViewHolder.sizeLargeText.setTextColor(Color.parseColor("#000000"));
					itemViewHolder.sizeSmallText.setTextColor(Color.parseColor("#8e8e93"));
					itemViewHolder.sizeMediumText.setTextColor(Color.parseColor("#8e8e93"));

					if (!((MainMenu)MainMenu.mainMenuActivity).isLoggedIn())
					{
						break;
					}
				}
				else
				{
					// A release outside all three cells leaves limit and the label unchanged.
					break;
				}

				updateSizeText(item, itemViewHolder);
				break;
		}
	}

	/**
	 * 이미지 설명의 해쉬태그를 클릭 가능한 링크로 변환하는 함수
	 * @param currentViewHolder 선택한 view 정보를 담고 있는 {@link DesignViewHolder}
	 * @param item 디자인 정보를 담고 있는 {@link DesignInfo}
	 */
	private void bindDescription(DesignViewHolder currentViewHolder, DesignInfo item)
	{
		Spannable span = Spannable.Factory.getInstance().newSpannable(item.description);
		int tagStartPointList[] = new int[item.tags.length];

		String fullDescription = span.toString();

		try
		{
			for (int i = 0; i < item.tags.length; ++i)
			{
				// Every tag must occur in the description. If one is missing, indexOf gives -1 and
				// setSpan throws, and the catch below skips setting the text.
				int startPoint = fullDescription.indexOf(item.tags[i]);
				int endPoint = startPoint + item.tags[i].length();

				// 같은 userTag가 이미 사용된 위치라면 그 다음 위치를 검색
				for (int j = 0; j < i; ++j)
				{
					// A repeated tag would otherwise land on the same start as an earlier one, so
					// the search resumes after that match. For "#a x #a" with tags ["#a","#a"],
					// the second span starts at 5 instead of 0.
					if (startPoint == tagStartPointList[j])
					{
						startPoint = fullDescription.indexOf(item.tags[i], endPoint);
						endPoint = startPoint + item.tags[i].length();

						break;
					}
				}

				tagStartPointList[i] = startPoint;

				// The leading character is dropped before the tag is passed to the listener, so
				// "#cat" is reported as "cat".
				String userTag = item.tags[i].substring(1);

				ClickableSpan clickableSpan = new ClickableSpan()
				{
					@Override
					public void onClick(View tv)
					{
						listener.onMentionClick(userTag);
					}

					@Override
					public void updateDrawState(TextPaint ds)
					{
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
						ds.setColor(Color.parseColor("#449AFF"));
					}
				};

				span.setSpan(clickableSpan, startPoint, endPoint, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (currentViewHolder.descriptionText == null)
			{
			   timber.log.Timber.d("holder.description == null");
			}

			currentViewHolder.descriptionText.setText(span);
			currentViewHolder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch (Exception e)
		{
			timber.log.Timber.tag("BrisarenListViewAdapter").e(e);
		}
	}

	/**
	 * 전체 아이템 갯수를 반환해주는 함수
	 * @return Header + 디자인 아이템 갯수 + ProgressViewHolder
	 */
	@Override
	public int getItemCount()
	{
		// One row for the header and one for the progress row, around the designs. Ten designs
		// give 12 rows; a null list gives 2 (header and progress only).
		return ((this.items != null) ? (1 + this.items.size()) : 1) + 1;
	}

	/**
	 * ViewHolder 타입을 반환해주는 함수
	 * 0번째의 경우 viewMode에 맞는 Header 타입, 마지막에는 ProgressBar타입, 가운데 아이템은 Common Design타입 을 반환
	 * @param viewPosition recyclerview의 view index
	 * @return 해당 위치의 view type(0,1,2,3,4,5)
	 */
	@Override
	public int getItemViewType(int viewPosition)
	{
		// View types: 0 design, 1 list header, 2 artist header, 3 title, 4 empty placeholder, 5
		// progress.
		if (viewPosition == 0)
		{
			switch (viewMode)
			{
			case LIST:
				return 3;
			case RECOMMENDED_ARTIST:
				return 2;
			case FORYOU:
				return 4;
			default:
				return 1;
			}
		}
		// Checked after position 0, so the header wins even when the list has no rows between.
		if (this.getItemCount() - 1 == viewPosition)
		{
			return 5;
		}
		return 0;
	}

	/**
	 * ViewHolder 종류에 맞게 바인딩
	 * @param viewHolder 바인딩할 ViewHolder
	 * @param viewPosition recyclerview의 view index
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int viewPosition)
	{
		if (viewHolder instanceof ListHeaderViewHolder)
		{
			bindListHeader((ListHeaderViewHolder)viewHolder);
		}
		else if (viewHolder instanceof ArtistViewHolder)
		{
			bindArtistHeader((ArtistViewHolder)viewHolder);
		}
		else if (viewHolder instanceof TitleViewHolder)
		{
			bindTitle((TitleViewHolder)viewHolder, viewPosition);
		}
		else if (viewHolder instanceof DesignViewHolder)
		{
			// Position 0 is the header, so design rows are shifted down by one into items.
			bindDesignItem((DesignViewHolder)viewHolder, viewPosition - 1);
		}
		else if (viewHolder instanceof ProgressViewHolder)
		{
			bindProgress((ProgressViewHolder)viewHolder);
		}
		else
		{
			timber.log.Timber.tag("BrisarenDesignRecyclerViewAdapter").e("BindViewHolder type Error");
		}
	}

	/**
	 * Viewholder 타입을 파악후 그에 맞는 Viewholder 를 인플레이트 후 반환
	 * @param viewGroup cell과 같은 경로에 위치한 viewgroup(recyclerview)
	 * @param viewType 해당 cell의 viewholder type(0,1,2,3,4,5)
	 * @return 각 타입에 맞는 ViewHolder
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		RecyclerView.ViewHolder reVal;
		switch (viewType)
		{
		case 0:
			View commonDesignView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_contents, viewGroup, false);
			reVal = new DesignViewHolder(commonDesignView);

			break;
		case 1:
			// Types 1 and 3 inflate the same layout and differ only in which holder and binding
			// they get.
			View listHeaderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_title, viewGroup, false);
			reVal = new ListHeaderViewHolder(listHeaderView);
			break;
		case 2:
			View artistHeaderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_title_ch, viewGroup, false);
			reVal = new ArtistViewHolder(artistHeaderView);
			break;
		case 3:
			View titleView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_title, viewGroup, false);
			reVal = new TitleViewHolder(titleView);
			break;
		case 4:
			// FORYOU uses a zero-height placeholder instead of a header. Its anonymous holder
			// matches no branch in onBindViewHolder, so binding it only logs the type error.
			View emptyView = new LinearLayout(context);
			emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			reVal = new RecyclerView.ViewHolder(emptyView)
			{
			};
			break;
		case 5:
			View progressView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_progressbar, viewGroup, false);
			reVal = new ProgressViewHolder(progressView);
			break;
		default:
			View defaultView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_contents, viewGroup, false);
			timber.log.Timber.tag("RecyclerView Adapter Error").e("ViewType Error -> List Item 으로 전환");
			reVal = new ProgressViewHolder(defaultView);
			break;
		}

		return reVal;
	}

	/**
	 * list설명및 타이틀, 아이템 카운트가 있는 view
	 */
	static class ListHeaderViewHolder extends RecyclerView.ViewHolder
	{
		protected TextView titleText;
		protected TextView itemCountText;
		protected Button moreButton;

		public ListHeaderViewHolder(View v)
		{
			super(v);
			this.moreButton = v.findViewById(R.id.listsMore_bt);
			this.titleText = v.findViewById(R.id.listTitle_tv);
			this.itemCountText = v.findViewById(R.id.listsItemCount_tv);
		}
	}

	/**
	 * 커먼 디자인 홀더
	 */
	static class DesignViewHolder extends RecyclerView.ViewHolder
	{
		protected TextView profileName;
		protected TextView categoryText;
		protected TextView sizeText;
		protected TextView likeCountText;
		protected Button settingButton;
		protected Button modifyButton;
		protected Button rotateButton;
		protected ImageView closeButton;
		protected TextView sizeSmallText;
		protected TextView sizeMediumText;
		protected TextView sizeLargeText;
		protected FrameLayout prinkButton;
		protected FrameLayout sizeButtonGroup;
		protected LinearLayout sizeSettingLayout;
		protected ReadMoreTextView descriptionText;
		protected RelativeLayout safeBox;
		protected RelativeLayout bottomButtonGroup;
		protected RelativeLayout safeBoxUnlockGroup;
		protected RelativeLayout imageBox;
		protected ImageView profileImage;
		protected ImageView designImage;
		protected ImageView zoomImage;
		protected ImageView likeButton;
		protected ImageView movingBar;

		public DesignViewHolder(View v)
		{
			super(v);
			this.profileImage = v.findViewById(R.id.profile_img);
			this.profileName = v.findViewById(R.id.profile_username);
			this.modifyButton = v.findViewById(R.id.lists_img_modify_btn);
			this.categoryText = v.findViewById(R.id.img_box_category);
			this.designImage = v.findViewById(R.id.img_box_img);
			this.likeButton = v.findViewById(R.id.img_box_heart_btn);
			this.sizeText = v.findViewById(R.id.img_box_img_size);
			this.likeCountText = v.findViewById(R.id.img_box_total_like);
			this.descriptionText = v.findViewById(R.id.img_box_description);
			this.settingButton = v.findViewById(R.id.imageSetting_button);
			this.prinkButton = v.findViewById(R.id.img_box_prink_btn);
			this.rotateButton = v.findViewById(R.id.rotate_button);
			this.zoomImage = v.findViewById(R.id.designImageZoom_iv);
			this.safeBox = v.findViewById(R.id.img_box_safebox);
			this.safeBoxUnlockGroup = v.findViewById(R.id.img_box_safebox_unlock_btn_group);
			this.imageBox = v.findViewById(R.id.img_box);
			this.bottomButtonGroup = v.findViewById(R.id.img_box_bottom_btn_group);
			this.sizeSettingLayout = v.findViewById(R.id.sizeSetting_layout);
			this.closeButton = v.findViewById(R.id.closeButton);
			this.sizeButtonGroup = v.findViewById(R.id.sizeButtonGroup_layout);
			this.sizeSmallText = v.findViewById(R.id.imageSizeSmall);
			this.sizeMediumText = v.findViewById(R.id.imageSizeMedium);
			this.sizeLargeText = v.findViewById(R.id.imageSizeLarge);
			this.movingBar = v.findViewById(R.id.movingBar_iv);
		}
	}

	/**
	 * 아티스트 header 뷰홀더
	 */
	static class ArtistViewHolder extends RecyclerView.ViewHolder
	{
		protected TextView titleText;
		protected TextView descriptionText;
		protected TextView artistNameText;

		public ArtistViewHolder(View v)
		{
			super(v);
			this.titleText = v.findViewById(R.id.listTitle_tv);
			this.descriptionText = v.findViewById(R.id.artistDescription);
			this.artistNameText = v.findViewById(R.id.artistName_tv);
		}
	}

	/**
	 * list 관련 title viewholder
	 */
	static class TitleViewHolder extends RecyclerView.ViewHolder
	{
		protected TextView titleText;
		protected TextView itemCountText;
		protected Button moreButton;

		public TitleViewHolder(View v)
		{
			super(v);
			this.titleText = v.findViewById(R.id.listTitle_tv);
			this.itemCountText = v.findViewById(R.id.listsItemCount_tv);
			this.moreButton = v.findViewById(R.id.listsMore_bt);
		}
	}

	/**
	 * progressbar viewholder
	 */
	static class ProgressViewHolder extends RecyclerView.ViewHolder
	{
		public ProgressViewHolder(View v)
		{
			super(v);
			ProgressBar progressBar = v.findViewById(R.id.loadingProgressBar);
		}
	}
}
