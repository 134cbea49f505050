/*
 * Lets the user choose one of the template's images or texts, edit it, and then move on to
 * VideoMakingActivity. Each image is edited in its own VideoImageEditFragment, which selectImage
 * creates the first time that image is chosen. saveEditedParams copies each fragment's path,
 * offset, size, scale and rotation back into config.imageParam, both on resume and before making
 * the video. Text edits arrive through the dialog callback onTextConfirmed and are written
 * straight into config.textParam.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.elrebex.base.fragment.VideoImageEditFragment;
import com.elrebex.base.manager.VideoTemplateManager;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.KeyboardUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.ui.dialog.TemplateTextEditDialog;
import com.elrebex.base.ui.dialog.UndoTemplateEditDialog;
import com.elrebex.base.user.UserCache;
import com.pinma.poster.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the images and texts of a video template. All edit state lives in VideoTemplateManager's template
 * config, which both lists read again on every bind and count.
 */
public class VideoMultiPhotoEditActivity extends BaseFragmentActivity implements TemplateTextEditDialog.TextEditListener, UndoTemplateEditDialog.UndoEditListener {

  @BindView(R.id.flayout_multi_photo_edit_image_container)
  FrameLayout mImageContainerLayout = null;
  @BindView(R.id.llayout_multi_photo_edit_text_content)
  LinearLayout mTextContentLayout = null;
  @BindView(R.id.imgv_multi_photo_edit_text_preview)
  ImageView mTextPreviewImgView = null;
  @BindView(R.id.et_multi_photo_edit_text_modify)
  EditText mTextModifyEditText = null;
  @BindView(R.id.recyv_multi_photo_edit_image_list)
  RecyclerView mImageRecyclerView = null;
  @BindView(R.id.recyv_multi_photo_edit_text_list)
  RecyclerView mTextRecyclerView = null;
  @BindView(R.id.llayout_multi_photo_edit_selector)
  LinearLayout mEditSelectorLayout = null;
  @BindView(R.id.txt_multi_photo_edit_image)
  TextView mImageTxtView = null;
  @BindView(R.id.txt_multi_photo_edit_text)
  TextView mTextTxtView = null;
  @BindView(R.id.view_multi_photo_edit_anim_mask)
  View mAnimMaskView = null;

  // tab的Index
  private int imageTabIndex = 0;
  /**
   * currentTab starts at -1, which matches neither tab, so the first switchTab call in onCreate
   * always applies the visibility settings instead of returning early.
   */
  private int textTabIndex = 1;
  private int currentTab = -1;

  // 图片编辑页列表
  private List<VideoImageEditFragment> imageFragments = null;
  // 当前正编辑的图片的索引
  private int currentImageIndex = 0;

  // 选中的文字的索引
  private int currentTextIndex = 0;

  //动画
  private AlphaAnimation fadeAnimation = null;
  // 每个文字是否已播放过闪烁动画
  private List<Boolean> textEditedFlags = null;

  // 文本编辑弹窗
  private TemplateTextEditDialog textEditDialog = null;
  // 未保存提醒弹窗
  private UndoTemplateEditDialog undoPromptDialog = null;


  /**
   * Every thumbnail gets 5 dp on its left and right and none above or below, so neighbouring items
   * end up 10 dp apart.
   */
  private void setupImageList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mImageRecyclerView.setLayoutManager(layoutManager);
    mImageRecyclerView.setAdapter(new ImageListAdapter());
    mImageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(DensityUtil.dp2px(5.0F), DensityUtil.dp2px(0.0F), DensityUtil.dp2px(5.0F), DensityUtil.dp2px(0.0F));
      }
    });
  }

  /**
   * Uses the same layout and 5 dp side insets as the image list, backed by TextListAdapter.
   */
  private void setupTextList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mTextRecyclerView.setLayoutManager(layoutManager);
    mTextRecyclerView.setAdapter(new TextListAdapter());
    mTextRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(DensityUtil.dp2px(5.0F), DensityUtil.dp2px(0.0F), DensityUtil.dp2px(5.0F), DensityUtil.dp2px(0.0F));
      }
    });
  }

  /**
   * A null content is ignored. The content goes through VideoTemplateManager, not the Intent, and the
   * started activity reads it from there.
   */
  public static void launch(Context context, DesignContent content) {
    if (content == null) {
      return;
    }
    VideoTemplateManager.getInstance().setDesignContent(content);

    context.startActivity(new Intent(context, VideoMultiPhotoEditActivity.class));
  }

  /**
   * An index at or past the image count, or a missing config, changes nothing. A fragment is
   * created with newInstance(index) and added to the container only the first time its image is
   * chosen; after that it is just shown again, so each image keeps its own edit state. Example:
   * with 3 images, selecting 2, then 0, then 2 creates two fragments and re-shows the one for
   * index 2.
   */
  private void selectImage(int index) {
    VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
    if (config == null || config.imageParam == null || index >= config.imageParam.size()) {
      return;
    }
    // The slot count is fixed from the config at this moment; saveEditedParams writes back only
    // while this count still equals the image count.
    if (imageFragments == null) {
      imageFragments = new ArrayList<>();
      for (int i = 0; i < config.imageParam.size(); i++) {
        imageFragments.add(null);
      }
    }
    currentImageIndex = index;
    VideoImageEditFragment editFragment = imageFragments.get(index);
    if (editFragment == null) {
      editFragment = VideoImageEditFragment.newInstance(index);
      imageFragments.set(index, editFragment);
      addFragment(R.id.flayout_multi_photo_edit_image_container, editFragment);
    } else {
      showFragment(editFragment);
    }
  }

  /**
   * Loads the chosen text's background into the preview and its text into the edit box. An empty
   * value leaves whatever the previous selection put there. The flash on mAnimMaskView plays only
   * the first time each index is selected, and only if onCreate created textEditedFlags.
   */
  private void selectText(int index) {
    VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
    if (config == null || config.textParam == null || index >= config.textParam.size()) {
      return;
    }
    currentTextIndex = index;
    if (!TextUtils.isEmpty(config.textParam.get(index).bgImgUrl)) {
      RequestOptions options = new RequestOptions();
      // Skipping the memory cache makes every selection decode the background again, from the disk
      // cache or from its source.
      options.skipMemoryCache(true);
      options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
      Glide.with(VideoMultiPhotoEditActivity.this).load(config.textParam.get(index).bgImgUrl).placeholder(R.drawable.ic_placeholder).apply(options).into(mTextPreviewImgView);
    }
    if (!TextUtils.isEmpty(config.textParam.get(index).text)) {
      mTextModifyEditText.setText(config.textParam.get(index).text);
    }

    // 添加一个闪烁的动画
    if (textEditedFlags != null && index < textEditedFlags.size() && !textEditedFlags.get(index)) {
      if (fadeAnimation != null) {
        mAnimMaskView.startAnimation(fadeAnimation);
      }
      textEditedFlags.set(index, true);
    }
  }

  /**
   * Shows one tab's list and editing area, hides the other tab's, and marks its label as selected.
   * Choosing the current tab again returns at once, and any value other than the two tab indexes
   * hides both tabs.
   */
  private void switchTab(int tabIndex) {
    if (tabIndex == currentTab) {
      return;
    }
    currentTab = tabIndex;
    mImageTxtView.setSelected(imageTabIndex == tabIndex);
    mTextTxtView.setSelected(textTabIndex == tabIndex);
    mImageRecyclerView.setVisibility(imageTabIndex == tabIndex ? View.VISIBLE : View.GONE);
    mTextRecyclerView.setVisibility(textTabIndex == tabIndex ? View.VISIBLE : View.GONE);
    mImageContainerLayout.setVisibility(imageTabIndex == tabIndex ? View.VISIBLE : View.GONE);
    mTextContentLayout.setVisibility(textTabIndex == tabIndex ? View.VISIBLE : View.GONE);
  }

  /**
   * The dialog is built once and then reused. Dismissing it clears focus from mTextModifyEditText
   * and hides the keyboard. Clearing focus matters: focus gain is what opens this dialog through
   * onEditTextFocusChange, so a box that kept its focus would not open it again. Each show starts
   * from the current text when that index is in range, and a call while the dialog is already
   * showing does nothing.
   */
  private void showTextEditDialog() {
    if (textEditDialog == null) {
      textEditDialog = new TemplateTextEditDialog(this);
      textEditDialog.setCanceledOnTouchOutside(true);
      textEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          mTextModifyEditText.clearFocus();
          KeyboardUtils.hideSoftInput(VideoMultiPhotoEditActivity.this);
        }
      });
      textEditDialog.setListener(this);
    }
    if (!textEditDialog.isShowing()) {
      VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
      if (config != null && config.textParam != null && currentTextIndex < config.textParam.size()) {
        textEditDialog.setInitialText(config.textParam.get(currentTextIndex).text);
      }
      textEditDialog.show();
    }
  }

  /**
   * Fragments that were never created, or that have no bitmap, leave their entry untouched.
   * Nothing is written if the fragment list was never built or if its size differs from the image
   * count. Casting to int truncates toward zero, so an adjusted translation of (12.7, -3.4) is
   * stored as 12 and -3.
   */
  private void saveEditedParams() {
    VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
    if (config != null && config.imageParam != null && imageFragments != null && config.imageParam.size() == imageFragments.size()) {
      for (int i = 0; i < imageFragments.size(); i++) {
        VideoImageEditFragment fragment = imageFragments.get(i);
        if (fragment != null && fragment.getImageBitmap() != null) {
          config.imageParam.get(i).set(
              fragment.getImagePath(),
              (int) fragment.getAdjustedTranslate().x,
              (int) fragment.getAdjustedTranslate().y,
              fragment.getImageBitmap().getWidth(),
              fragment.getImageBitmap().getHeight(),
              fragment.getScale(),
              (int) fragment.getRotation()
          );
        }
      }
    }
  }

  /**
   * A null text is ignored. Otherwise the text replaces the current entry and that row is redrawn.
   * The edit box shows the new text even when the index is out of range.
   */
  @Override
  public void onTextConfirmed(String text) {
    if (text == null) {
      return;
    }
    VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
    if (config != null && config.textParam != null && currentTextIndex < config.textParam.size()) {
      config.textParam.get(currentTextIndex).text = text;
      if (mTextRecyclerView.getAdapter() != null) {
        mTextRecyclerView.getAdapter().notifyItemChanged(currentTextIndex);
      }
    }
    mTextModifyEditText.setText(text);
  }

  @Override
  public void onDiscard() {
    finish();
  }

  /**
   * The close button does not exit directly. It shows the undo prompt, which is created once, and
   * leaving from here goes through onDiscard.
   */
  @OnClick(R.id.imgv_multi_photo_edit_close)
  public void onCloseClick() {
    if (undoPromptDialog == null) {
      undoPromptDialog = new UndoTemplateEditDialog(this);
      undoPromptDialog.setListener(this);
    }
    if (undoPromptDialog != null && !undoPromptDialog.isShowing()) {
      undoPromptDialog.show();
    }
  }

  /**
   * With no texts in the config, the selector keeps its layout visibility, textEditedFlags stays
   * null and no text is selected, but the image side is still set up. The flags and the animation
   * must exist before selectText(0), or the first text would not flash.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_multi_photo_edit);
    ButterKnife.bind(this);

    VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
    if (config != null && config.textParam != null && !config.textParam.isEmpty()) {
      mEditSelectorLayout.setVisibility(View.VISIBLE);

      textEditedFlags = new ArrayList<>();
      for (int i = 0; i < config.textParam.size(); i++) {
        textEditedFlags.add(false);
      }
      // Fades from alpha 0.1 to 0 over 500 ms and repeats twice in reverse, so it plays 0.1→0,
      // 0→0.1, 0.1→0 for 1.5 s in total; fill-after leaves the mask transparent.
      fadeAnimation = new AlphaAnimation(0.1f, 0f);
      fadeAnimation.setDuration(500);
      fadeAnimation.setRepeatCount(2);
      fadeAnimation.setRepeatMode(Animation.REVERSE);
      fadeAnimation.setFillAfter(true);

      selectText(0);
    }
    selectImage(0);
    setupImageList();
    setupTextList();
    switchTab(imageTabIndex);
  }

  /**
   * Taking focus opens the dialog instead of allowing typing in place; losing focus does nothing.
   */
  @OnFocusChange(R.id.et_multi_photo_edit_text_modify)
  public void onEditTextFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      showTextEditDialog();
    }
  }

  @OnClick(R.id.txt_multi_photo_edit_image)
  public void onImageEditClick(){
    switchTab(imageTabIndex);
  }

  @OnClick(R.id.txt_multi_photo_edit_text)
  public void onTextEditClick(){
    switchTab(textTabIndex);
  }

  @OnClick(R.id.imgv_multi_photo_edit_text_modify)
  public void onEditTextClick(){
    showTextEditDialog();
  }

  /**
   * Without a logged-in user, this shows a toast and opens login, keeps this screen open and does
   * not call saveEditedParams. Otherwise it writes the fragment edits into the config before the
   * video screen reads it, then closes the editor.
   */
  @OnClick(R.id.btn_multi_photo_edit_make)
  public void onMakeClick() {
    if (!UserCache.getInstance().isUserLogin()) {
      ToastHelper.showToastResId(R.string.please_login_first);
      LoginActivity.launch(this);
      return;
    }
    saveEditedParams();
    startActivity(new Intent(this, VideoMakingActivity.class));
    finish();
  }

  /**
   * Reads its count and items from config.imageParam on every call and keeps no list of its own;
   * the row at currentImageIndex shows the select box.
   */
  class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageItemHolder> {

    @NonNull
    @Override
    public ImageItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_3, parent, false);
      return new ImageItemHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ImageItemHolder holder, int position) {
      VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
      if (config == null || config.imageParam == null || position >= config.imageParam.size()) {
        return;
      }
      VideoTemplateConfig.ImageBean bean = config.imageParam.get(position);
      if (bean == null) {
        return;
      }

      // Loading is skipped if the soft reference has been cleared; the thumbnail is center-cropped
      // and given 4 dp rounded corners.
      if (holder.imageRef != null && holder.imageRef.get() != null){
        Glide.with(VideoMultiPhotoEditActivity.this.mImageRecyclerView).load(bean.fileName).transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(4.0F))).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.imageRef.get());
      }
      holder.selectBox.setVisibility(position == currentImageIndex ? View.VISIBLE : View.GONE);

      // The listener captures the position from this bind. A click rebinds both the old and the
      // new selected rows, so only one select box stays visible. Example: with row 0 selected,
      // tapping row 2 calls selectImage(2) and redraws rows 0 and 2.
      holder.imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (position == currentImageIndex) {
            return;
          }
          int lastPosition = currentImageIndex;
          selectImage(position);
          notifyItemChanged(lastPosition);
          notifyItemChanged(position);
        }
      });
    }

    /**
     * Clearing cancels any pending load for a row that leaves the screen, so a late result cannot
     * land in a reused view.
     */
    @Override
    public void onViewRecycled(@NonNull ImageItemHolder holder) {
      super.onViewRecycled(holder);
      if (holder.imageRef != null && holder.imageRef.get() != null) {
        Glide.with(VideoMultiPhotoEditActivity.this.mImageRecyclerView).clear(holder.imageRef.get());
      }
    }

    @Override
    public int getItemCount() {
      VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
      if (config == null || config.imageParam == null) {
        return 0;
      }
      return config.imageParam.size();
    }

    class ImageItemHolder extends RecyclerView.ViewHolder {
      ImageView imageView = null;
      SoftReference<ImageView> imageRef = null;
      View selectBox = null;

      public ImageItemHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imgv_photo_item3_edit_content);
        imageRef = new SoftReference<>(imageView);
        selectBox = itemView.findViewById(R.id.view_photo_item3_select_box);
      }
    }
  }

  /**
   * Follows the same pattern as ImageListAdapter, but over config.textParam, and also shows each
   * entry's text, which onTextConfirmed refreshes with notifyItemChanged.
   */
  class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextItemHolder> {

    @NonNull
    @Override
    public TextItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_4, parent, false);
      return new TextItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextItemHolder holder, int position) {
      VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
      if (config == null || config.textParam == null || position >= config.textParam.size()) {
        return;
      }
      VideoTemplateConfig.TextBean bean = config.textParam.get(position);
      if (bean == null) {
        return;
      }

      if (holder.imageRef != null && holder.imageRef.get() != null){
        Glide.with(VideoMultiPhotoEditActivity.this.mTextRecyclerView).load(bean.bgImgUrl).transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(4.0F))).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.imageRef.get());
      }
      holder.textView.setText(bean.text);
      holder.selectBox.setVisibility(position == currentTextIndex ? View.VISIBLE : View.GONE);

      // Only the image part of a row reacts to taps, and tapping the current text does nothing.
      holder.imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (position == currentTextIndex) {
            return;
          }
          int lastPosition = currentTextIndex;
          selectText(position);
          notifyItemChanged(lastPosition);
          notifyItemChanged(position);
        }
      });
    }

    @Override
    public void onViewRecycled(@NonNull TextItemHolder holder) {
      super.onViewRecycled(holder);
      if (holder.imageRef != null && holder.imageRef.get() != null) {
        Glide.with(VideoMultiPhotoEditActivity.this.mTextRecyclerView).clear(holder.imageRef.get());
      }
    }

    @Override
    public int getItemCount() {
      VideoTemplateConfig config = VideoTemplateManager.getInstance().getVideoConfig();
      if (config == null || config.textParam == null) {
        return 0;
      }
      return config.textParam.size();
    }

    class TextItemHolder extends RecyclerView.ViewHolder {
      ImageView imageView = null;
      SoftReference<ImageView> imageRef = null;
      TextView textView = null;
      View selectBox = null;

      public TextItemHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imgv_photo_item4_edit_image);
        imageRef = new SoftReference<>(imageView);
        textView = itemView.findViewById(R.id.txt_photo_item4_edit_text);
        selectBox = itemView.findViewById(R.id.view_photo_item4_select_box);
      }
    }
  }

  /**
   * Saves the fragment edits into the config on every resume, then rebinds all image rows so the
   * thumbnails reload from the config.
   */
  @Override
  protected void onResume() {
    super.onResume();

    saveEditedParams();
    if (mImageRecyclerView.getAdapter() != null) {
      mImageRecyclerView.getAdapter().notifyDataSetChanged();
    }
  }
}
