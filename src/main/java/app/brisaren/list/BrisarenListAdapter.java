/*
 * Fills a RecyclerView with a profile header, one card per DesignInfo in items, and a progress row
 * at the end. Each card loads its image and the uploader's avatar with Glide and turns the
 * description's tags into clickable links. In safe mode, adult designs are covered. A three-step
 * size picker, by label touch or bar drag, sets entry.limit to 50, 70 or 100 and can refresh an
 * approximate millimetre label. Taps are handed to the BrisarenListListener. touchX and
 * aspectRatio are adapter fields, so every card's size picker shares them.
 */
package app.brisaren.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import model.DesignInfo;
import model.UserInfo;

import printer.ble.Constants;

import timber.log.Timber;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.ReadMoreTextView;
import ui.SizeLabelTouch;

public class BrisarenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final BrisarenListListener listener;
    private final ArrayList<DesignInfo> items;
    private final UserInfo profile;
    /**
     * Read each time the progress row is bound, so a change shows only after that row is rebound.
     */
    public boolean wrapContent;
    /**
     * Shown in the profile header; 0 and 1 use the word Post, any other count uses Posts.
     */
    public int postCount = 0;
    /**
     * Bar position left by the latest ACTION_DOWN or ACTION_MOVE in handleSizeDrag; ACTION_UP
     * snaps by this value.
     */
    float touchX = 0;
    /**
     * Width-to-height ratio of the design last labelled by updateSizeLabel.
     */
    double aspectRatio;

    /**
     * items may be null, and the list then holds only the header and the progress row. The list is
     * kept as given, not copied.
     */
    public BrisarenListAdapter(@NonNull Context context, boolean wrapContent, UserInfo profile, @NonNull BrisarenListListener listener, @Nullable ArrayList<DesignInfo> items) {
        this.context = context;
        this.wrapContent = wrapContent;
        this.profile = profile;
        this.listener = listener;
        this.items = items;
    }

    // Approximate print size in mm; the height scale depends on the device model.
    private void updateSizeLabel(DesignInfo entry, ContentViewHolder holder){
        // Height is a base of 18 mm on C1 or 22 mm otherwise, scaled by limit as a percent, and
        // width follows the design's aspect ratio. For example, C1 with limit 70 gives 12.6, shown
        // as 13, and a 200 by 100 design gives a width of 25.2, shown as 25.
        double standard = MainMenu.deviceModel.equals(Constants.DeviceModel.C1) ? 18 : 22;

        double pSize = standard*(entry.limit/100.0);

        aspectRatio = (double)entry.width/(double)entry.height;

        double realWidth = pSize*aspectRatio;

        holder.imageSizeText.setVisibility(View.VISIBLE);
        // Math.round returns a whole number, so %s prints it with no decimals.
        holder.imageSizeText.setText(String.format("Approx. H%s * W%s mm",Math.round(pSize),Math.round(realWidth)));
    }

    private void handleItemClick(DesignInfo entry, View view) {
        listener.onItemClick(entry);
    }

    private boolean handleItemLongClick(DesignInfo entry, View view) {
        listener.onItemLongClick(entry);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Runs for every touch event on the large label. It sets limit to 100 and moves the bar onto
     * the label at once, then feeds the event to handleSizeDrag, whose ACTION_UP may snap limit to
     * another box by touchX. When SizeLabelTouch.centreBeforeRelease returns an event, that one
     * reaches handleSizeDrag first. Returning true keeps the label receiving the rest of the
     * gesture.
     */
    private boolean handleLargeTouch(DesignInfo entry, ContentViewHolder holder, View view, MotionEvent event) {
        entry.limit = 100;
        holder.largeSizeText.setTextColor(Color.parseColor("#000000"));
        holder.smallSizeText.setTextColor(Color.parseColor("#8e8e93"));
        holder.mediumSizeText.setTextColor(Color.parseColor("#8e8e93"));
        holder.movingBar.setX(holder.largeSizeText.getX());
        MotionEvent centre = SizeLabelTouch.centreBeforeRelease(holder.largeSizeText, holder.movingBar, event);
        if (centre != null) handleSizeDrag(entry, holder, centre);
        handleSizeDrag(entry,holder,event);
        return true;
    }

    private void handleUserClick(DesignInfo entry, View view) {
        listener.onUserClick(entry.thumbnail);
    }

    private void handleTagClick(DesignInfo entry, View view) {
        listener.onTagClick(entry.thumbnail);
    }

    private void handleEditClick(DesignInfo entry, View view) {
        listener.onEditClick(entry);
    }

    /**
     * Acts only when limit is 100: the bar takes the small label's width and sits on the large
     * label. It runs from post, so the labels have been measured and their widths and X are not 0.
     */
    private static void alignLargeBar(DesignInfo entry, ContentViewHolder holder) {
        if(entry.limit == 100){
            var lp = (FrameLayout.LayoutParams)holder.movingBar.getLayoutParams();
            lp.width = holder.smallSizeText.getWidth();
            holder.movingBar.setLayoutParams(lp);
            holder.movingBar.setX(holder.largeSizeText.getX());
            holder.largeSizeText.setTextColor(Color.parseColor("#000000"));
            holder.movingBar.invalidate();
        }
    }

    /**
     * Swaps the bottom buttons for the size picker. Alignment is posted on sizeButtonGroup so it
     * waits for the layout pass that the visibility change triggers.
     */
    private static void showSizeBar(ContentViewHolder holder, DesignInfo entry, View view) {
        holder.bottomButtonGroup.setVisibility(View.GONE);
        holder.sizeSettingLayout.setVisibility(View.VISIBLE);
        holder.sizeButtonGroup.post(()->alignLargeBar(entry, holder));
    }

    /**
     * Restores the bottom buttons; entry.limit and the bar's position stay as they were.
     */
    private static void hideSizeBar(ContentViewHolder holder, View view) {
        holder.bottomButtonGroup.setVisibility(View.VISIBLE);
        holder.sizeSettingLayout.setVisibility(View.GONE);
    }

    /**
     * Same flow as handleLargeTouch, with limit 50 and the small label.
     */
    private boolean handleSmallTouch(DesignInfo entry, ContentViewHolder holder, View view, MotionEvent event) {
        entry.limit = 50;
        holder.smallSizeText.setTextColor(Color.parseColor("#000000"));
        holder.mediumSizeText.setTextColor(Color.parseColor("#8e8e93"));
        holder.largeSizeText.setTextColor(Color.parseColor("#8e8e93"));
        holder.movingBar.setX(holder.smallSizeText.getX());
        MotionEvent centre = SizeLabelTouch.centreBeforeRelease(holder.smallSizeText, holder.movingBar, event);
        if (centre != null) handleSizeDrag(entry, holder, centre);
        handleSizeDrag(entry,holder,event);
        return true;
    }

    /**
     * Same flow as handleLargeTouch, with limit 70 and the medium label.
     */
    private boolean handleMediumTouch(DesignInfo entry, ContentViewHolder holder, View view, MotionEvent event) {
        entry.limit = 70;
        holder.mediumSizeText.setTextColor(Color.parseColor("#000000"));
        holder.smallSizeText.setTextColor(Color.parseColor("#8e8e93"));
        holder.largeSizeText.setTextColor(Color.parseColor("#8e8e93"));
        holder.movingBar.setX(holder.mediumSizeText.getX());
        MotionEvent centre = SizeLabelTouch.centreBeforeRelease(holder.mediumSizeText, holder.movingBar, event);
        if (centre != null) handleSizeDrag(entry, holder, centre);
        handleSizeDrag(entry,holder,event);
        return true;
    }

    private void bindProgress(@NonNull ProgressViewHolder holder) {
        // The height is WRAP_CONTENT or 0, and 0 collapses the progress row.
        ViewGroup.LayoutParams lp = this.wrapContent ?
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) :
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        holder.itemView.setLayoutParams(lp);
    }

    /**
     * position is already an index into items, shifted by onBindViewHolder. Holders are recycled,
     * so every listener is set again here. Each lambda captures this item and holder, replacing
     * the previous item's.
     */
    private void bindContent(@NonNull ContentViewHolder holder, int position) {

        DesignInfo item = this.items.get(position);

        // Hidden on each bind so a recycled card never shows them.
        holder.categoryText.setVisibility(View.GONE);
        holder.likeCountText.setVisibility(View.GONE);
        holder.heartButton.setVisibility(View.GONE);
        holder.modifyButton.setVisibility(View.GONE);

        holder.imageBox.setId(item.designId);

        bindDescription(holder, item);
        // Fresh wrap-content params with a zero start margin replace zoomImage's params on each
        // bind.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(0);
        holder.zoomImage.setLayoutParams(lp);

        holder.prinkButton.setOnClickListener((view) -> {
            handleItemClick(item, view);
        });

        holder.prinkButton.setOnLongClickListener((view) -> {
            return handleItemLongClick(item, view);
        });


        holder.username.setText(item.uploader);
        holder.unlockButtonGroup.setOnClickListener(view-> handleEditClick(item, view));
        // The safe box height is density × (imageBox height ÷ (ydpi ÷ 160)). For example, height
        // 600 px, ydpi 480 and density 3 give 600. The height is read after the image box is
        // laid out, since before that it is 0.
        if(MainMenu.isSafeMode && item.adult){

            // Cover the whole image box with the safe box.
            holder.imageBox.post(() -> {
                RelativeLayout.LayoutParams safeBoxlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(context.getResources().getDisplayMetrics().density * (holder.imageBox.getHeight() / (context.getResources().getDisplayMetrics().ydpi / (float)DisplayMetrics.DENSITY_DEFAULT))));
                holder.safeBox.setLayoutParams(safeBoxlp);
            });

            // Visibility changes at once; only the height waits for layout.
            holder.safeBox.setVisibility(View.VISIBLE);
        } else {
            holder.safeBox.setVisibility(View.GONE);
        }

        // The size controls write into this item's limit field, so the chosen size stays with the
        // DesignInfo across rebinds.
        holder.settingButton.setOnClickListener(view-> showSizeBar(holder, item, view));
        holder.closeButton.setOnClickListener(view-> hideSizeBar(holder, view));
        holder.smallSizeText.setOnTouchListener((view, event) -> handleSmallTouch(item, holder, view, event)) ;
        holder.mediumSizeText.setOnTouchListener((view, event) -> handleMediumTouch(item, holder, view, event));
        holder.largeSizeText.setOnTouchListener((view, event) -> handleLargeTouch(item, holder, view, event));



        // MainMenu.mainMenuActivity must be a MainMenu here, or the cast throws ClassCastException.
        if(((MainMenu)MainMenu.mainMenuActivity).isSizeLabelEnabled()){
            // Shows the label at once from the item's current limit.
            updateSizeLabel(item, holder);
        } else {
            holder.imageSizeText.setVisibility(View.GONE);
        }

        // Loads the design with a 2% size preview first, caches both source and result on disk,
        // keeps the memory cache, and gives up after 60 seconds.
        com.bumptech.glide.Glide
                .with(context.getApplicationContext())
                .load(this.items.get(position).thumbnail)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .timeout(60000 )
                .into(holder.itemImage);

        // A saturation of 0 removes all colour, so the image is drawn in grayscale for this
        // printer code.
        if(MainMenu.printerCode.equals("PKCL")){
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter grayscale = new ColorMatrixColorFilter(matrix);
            holder.itemImage.setColorFilter(grayscale);
        }

        // The avatar skips the memory cache, so repeat loads come from disk, and circleCrop makes
        // it round.
        com.bumptech.glide.Glide
                .with(context.getApplicationContext())
                .load(this.items.get(position).uploaderProfilePath)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000 )
                .apply(new RequestOptions().circleCrop())
                .into(holder.profileImage);


        // Both taps pass the design's thumbnail value to the listener.
        holder.zoomImage.setOnClickListener((view) -> { handleUserClick(item, view);});
        holder.itemImage.setOnClickListener((view) -> { handleTagClick(item, view);});

    }

    private void bindProfile(@NonNull ProfileViewHolder holder) {
        // profile must be non-null here, or this line throws NullPointerException.
        holder.nameText.setText(profile.username);

        String description = profile.description;
        // A null or empty description hides the text view instead of leaving a blank line.
        if(description == null || description.equals("")){
            holder.descriptionText.setVisibility(View.GONE);
        } else {
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.descriptionText.setText(profile.description);
        }

        // For example, 0 gives "0 Post", 1 gives "1 Post" and 5 gives "5 Posts".
        holder.designCountText.setText(String.format("%s %s", postCount, (postCount == 1 || postCount == 0) ? "Post" : "Posts"));


        // Same avatar loading as on the cards: disk cache only, round crop.
        com.bumptech.glide.Glide
                .with(context.getApplicationContext())
                .load(profile.profileImagePath)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000 )
                .apply(new RequestOptions().circleCrop())
                .into(holder.profileImage);
    }

    /**
     * Moves the bar with the finger during a drag and snaps it to a size box on release. touchX
     * holds the bar's left edge relative to sizeButtonGroup. Actions other than down, move and up
     * change nothing.
     */
    private void handleSizeDrag(DesignInfo entry, ContentViewHolder holder, MotionEvent event) {
        Timber.tag("Size Adjust Bar Touched").d("Touched");
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                listener.onDragStart();
                // Offset between the bar and the touch point.
                float offset = holder.movingBar.getX() - event.getRawX();
                // rawX plus offset equals the bar's current X, so touchX is bar X minus group X
                // minus half the bar width. For example, bar X 120, group X 20 and width 60 give
                // 70. getWidth is an int, so a width of 61 halves to 30.
                touchX = event.getRawX() + offset - holder.sizeButtonGroup.getX() - holder.movingBar.getWidth() / 2;
                // The bar moves only if it would lie fully between the group's X and its width.
                // Otherwise it stays put, but touchX still keeps the new value.
                if((holder.sizeButtonGroup.getX() <= touchX) && (touchX + holder.movingBar.getWidth() <= holder.sizeButtonGroup.getWidth())){
                    holder.movingBar.setX(touchX);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // Here the finger becomes the bar's centre. Raw X 300, group X 20 and width 60
                // give touchX 250, which is applied if 250 plus 60 fits within the group width.
                touchX = event.getRawX() + 0 - holder.sizeButtonGroup.getX() - holder.movingBar.getWidth() / 2 + 0;
                if(holder.sizeButtonGroup.getX() <= touchX  && (touchX + holder.movingBar.getWidth() <= holder.sizeButtonGroup.getWidth())){
                    holder.movingBar.setX(touchX);
                }

                break;
            }

            // Uses the touchX left by the last DOWN or MOVE. Boxes are tried small, then medium,
            // then large, with inclusive bounds, so a touchX on a shared edge goes to the earlier
            // box.
            case MotionEvent.ACTION_UP :{
                Timber.d("movedLocation : %f", touchX );
                Timber.d("smallBox x = %f, Width: %d", holder.smallSizeText.getX(), holder.smallSizeText.getWidth());
                Timber.d("mediumBox x = %f, Width: %d ",holder.mediumSizeText.getX(), holder.mediumSizeText.getWidth());
                Timber.d("largeBox x = %f, Width: %d ", holder.largeSizeText.getX(), holder.largeSizeText.getWidth());

                // Snap the bar to the size box it was released over.
                if(touchX  >=  holder.smallSizeText.getX() && touchX  <=  holder.smallSizeText.getX()+holder.smallSizeText.getWidth())
                {
                    entry.limit = 50;
                    holder.movingBar.setX(holder.smallSizeText.getX());
                    holder.smallSizeText.setTextColor(Color.parseColor("#000000"));
                    holder.mediumSizeText.setTextColor(Color.parseColor("#8e8e93"));
                    holder.largeSizeText.setTextColor(Color.parseColor("#8e8e93"));
                    // With the size label off, the snap stands but the label is not refreshed.
                    if(!((MainMenu)MainMenu.mainMenuActivity).isSizeLabelEnabled()) return;

                } else if (touchX  >=  holder.mediumSizeText.getX() && touchX  <=  holder.mediumSizeText.getX()+holder.mediumSizeText.getWidth()){
                    entry.limit = 70;
                    holder.movingBar.setX(holder.mediumSizeText.getX());
                    holder.mediumSizeText.setTextColor(Color.parseColor("#000000"));
                    holder.smallSizeText.setTextColor(Color.parseColor("#8e8e93"));
                    holder.largeSizeText.setTextColor(Color.parseColor("#8e8e93"));
                    if(!((MainMenu)MainMenu.mainMenuActivity).isSizeLabelEnabled()) return;

                } else if (touchX  >=  holder.largeSizeText.getX() && touchX  <=  holder.largeSizeText.getX()+holder.largeSizeText.getWidth()) {
                    entry.limit = 100;
                    holder.movingBar.setX(holder.largeSizeText.getX());
                    holder.largeSizeText.setTextColor(Color.parseColor("#000000"));
                    holder.smallSizeText.setTextColor(Color.parseColor("#8e8e93"));
                    holder.mediumSizeText.setTextColor(Color.parseColor("#8e8e93"));
                    if(!((MainMenu)MainMenu.mainMenuActivity).isSizeLabelEnabled()) return;
                } else {
                    // Released over no box: limit and label stay unchanged, and the bar stays
                    // where it was dragged.
                    return;
                }

                // Reached only after a snap while the size label is on.
                updateSizeLabel(entry, holder);
                break;
            }
        }

    }

    /**
     * Links each tag in entry.tags to its first place in the description. If an earlier tag
     * already took that place, the tag is linked to the next place after it instead. For example,
     * "#a and #a" with tags #a and #a links 0–2 and 7–9. Only one further search is made per tag.
     */
    private void bindDescription(ContentViewHolder holder, DesignInfo entry) {
        Spannable desc = Spannable.Factory.getInstance().newSpannable(entry.description);
        String desc_String = desc.toString();
        var length = entry.tags.length;
        int[] startLocationOfTheTagInTheDescription = new int[length];
        int start;
        int end;
        try{
            for(int i = 0;  i < length; i++){
                // A tag missing from the description gives start −1, and setSpan then throws. The
                // catch logs it and the text is not set, so the view keeps its earlier text.
                start = desc_String.indexOf(entry.tags[i]);
                end = start + entry.tags[i].length();
                // A repeated tag links its next occurrence.
                for(int j = 0; j < i ; j++){
                    if(start == startLocationOfTheTagInTheDescription[j]){
                        start = desc_String.indexOf(entry.tags[i], end);
                        end = start + entry.tags[i].length();
                        break;
                    }
                }
                startLocationOfTheTagInTheDescription[i] = start;

                // The link reports the tag without its first character, for example "@abc" becomes
                // "abc".
                String mention = entry.tags[i].substring(1);
                desc.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        listener.onMentionClick(mention);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links are drawn in a fixed blue with no underline.
                        ds.setUnderlineText(false);

                        ds.setColor(Color.parseColor("#449AFF"));
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            if(holder.descriptionText == null){
                Timber.d("holder.description == null");
            }

            holder.descriptionText.setText(desc);
            // Without LinkMovementMethod, taps on the ClickableSpans would not reach onClick.
            holder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e){
            Timber.tag("BrisarenListViewAdapter").e(e);
        }
    }

    // Profile header first, progress row last.
    @Override
    public int getItemCount() {
        // For example, 3 items give 5 rows: the header, 3 cards and the progress row. Null items
        // give 2.
        int count = (this.items != null ? this.items.size() + 1 : 1);
        return count + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the header and 2 the last row; 1 covers every row between, and onCreateViewHolder
        // maps each type to a layout.
        if (position == 0) return 0;
        if (getItemCount() - 1 == position) return 2;
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Cards are offset by the header, so position 1 binds items[0].
        if(holder instanceof ProfileViewHolder)
            bindProfile((ProfileViewHolder)holder);

        else if(holder instanceof ContentViewHolder)
            bindContent((ContentViewHolder)holder, position - 1);

        else if(holder instanceof ProgressViewHolder)
            bindProgress((ProgressViewHolder)holder);

        else
            Timber.tag("Profile").e("Type Error");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.brisaren_profile_title, parent, false);
            return new BrisarenListAdapter.ProfileViewHolder(view);
        }

        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_contents, parent, false);
            return new BrisarenListAdapter.ContentViewHolder(view);
        }
        if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_progressbar, parent, false);
            return new BrisarenListAdapter.ProgressViewHolder(view);
        }

        // An unknown type is logged and still gets a card layout.
        Timber.tag("Profile").e("ViewType Error, Show Contents");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_contents, parent, false);
        return new BrisarenListAdapter.ContentViewHolder(view);
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.loadingProgressBar);
        }
    }

    /**
     * Looks up every card view once per inflated layout, and each bind reuses these references.
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder {
        protected ImageView profileImage;
        protected TextView username;
        protected Button modifyButton;
        protected FrameLayout sizeButtonGroup;
        protected TextView categoryText;
        protected ImageView itemImage;
        protected ImageView heartButton;
        protected ImageView closeButton;
        protected TextView imageSizeText;
        protected TextView likeCountText;
        protected ReadMoreTextView descriptionText;
        protected FrameLayout prinkButton;
        protected ImageView zoomImage;
        protected RelativeLayout safeBox;
        protected RelativeLayout unlockButtonGroup;
        protected RelativeLayout imageBox;
        protected Button settingButton;
        protected RelativeLayout bottomButtonGroup;
        protected TextView smallSizeText;
        protected TextView mediumSizeText;
        protected TextView largeSizeText;
        protected ImageView movingBar;
        protected LinearLayout sizeSettingLayout;

        public ContentViewHolder(View itemView) {
            super(itemView);
            this.profileImage = itemView.findViewById(R.id.profile_img);
            this.username = itemView.findViewById(R.id.profile_username);
            this.modifyButton = itemView.findViewById((R.id.lists_img_modify_btn));
            this.sizeButtonGroup = itemView.findViewById(R.id.sizeButtonGroup_layout);
            this.categoryText = itemView.findViewById(R.id.img_box_category);
            this.itemImage = itemView.findViewById(R.id.img_box_img);
            this.heartButton = itemView.findViewById(R.id.img_box_heart_btn);
            this.closeButton = itemView.findViewById(R.id.closeButton);
            this.imageSizeText = itemView.findViewById(R.id.img_box_img_size);
            this.likeCountText = itemView.findViewById(R.id.img_box_total_like);
            this.descriptionText = itemView.findViewById(R.id.img_box_description);
            Button rotateButton =  itemView.findViewById(R.id.img_box_rotate_btn);
            this.prinkButton = itemView.findViewById(R.id.img_box_prink_btn);
            this.zoomImage = itemView.findViewById(R.id.designImageZoom_iv);
            this.safeBox = itemView.findViewById(R.id.img_box_safebox);
            this.unlockButtonGroup = itemView.findViewById(R.id.img_box_safebox_unlock_btn_group);
            this.imageBox = itemView.findViewById(R.id.img_box);
            this.settingButton = itemView.findViewById(R.id.imageSetting_button);
            this.bottomButtonGroup = itemView.findViewById(R.id.img_box_bottom_btn_group);
            this.smallSizeText = itemView.findViewById(R.id.imageSizeSmall);
            this.mediumSizeText = itemView.findViewById(R.id.imageSizeMedium);
            this.largeSizeText = itemView.findViewById(R.id.imageSizeLarge);
            this.movingBar = itemView.findViewById(R.id.movingBar_iv);
            this.sizeSettingLayout = itemView.findViewById(R.id.sizeSetting_layout);
        }
    }

    static class ProfileViewHolder extends RecyclerView.ViewHolder {
        protected TextView descriptionText;
        protected ImageView profileImage;
        protected TextView nameText;
        protected TextView designCountText;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            this.descriptionText = itemView.findViewById(R.id.profileDescription_tv);
            this.profileImage = itemView.findViewById(R.id.profileImage_iv);
            this.nameText = itemView.findViewById(R.id.profileName_tv);
            this.designCountText = itemView.findViewById(R.id.totalDesignCount_tv);
        }
    }
}
