/*
 * Lets the user paste or type a link, sends it to PosterApi.extractMaterial, and shows the result
 * in up to three tabs: videos and images in paged viewers with indicator lists, and the first text
 * entry in a text view. A link can come from the keyboard's Done key, from the extract button, or
 * from a dialog offered on each resume when the clipboard holds an http or https link. A
 * successful response is kept in the content field and passed to showContent, which decides which
 * tabs and dividers are visible and picks the first available tab through selectTab. The
 * currentTab field set there then decides whether the copy and save-to-album buttons act.
 */
package com.dalnevel.poster.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.adapter.ImageListAdapter;
import com.dalnevel.poster.adapter.IndicatorAdapter;
import com.dalnevel.poster.adapter.VideoListAdapter;
import com.dalnevel.poster.manager.DesignContentManager;
import com.dalnevel.poster.model.ExtractMaterialContent;
import com.dalnevel.poster.net.PosterApi;
import com.dalnevel.poster.net.ResponseSubscriber;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.util.ClipboardUtils;
import com.dalnevel.poster.util.DensityUtils;
import com.dalnevel.poster.util.LoadingDialogUtil;
import com.dalnevel.poster.util.PermissionUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.pinma.poster.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 素材提取页面
 */
public class MaterialExtractActivity extends BaseFragmentActivity implements TextView.OnEditorActionListener {

    /**
     * Static fields are set when the class loads, before any instance exists, so this starts at 0
     * even though it is declared above the constants; only selectTab changes it afterwards.
     */
    private int currentTab = TAB_VIDEO;
    public static int TAB_VIDEO = 0;
    public static int TAB_IMAGE = 1;
    public static int TAB_WENAN = 2;

    @BindView(R.id.et_material_url)
    EditText mUrlEditText;
    @BindView(R.id.txt_extract)
    TextView mExtractTxtView;

    @BindView(R.id.llayout_material_tab)
    LinearLayout mMaterialTabLayout;
    @BindView(R.id.clayout_material_content)
    ConstraintLayout mMaterialContentLayout;


    @BindView(R.id.txt_video)
    TextView mVideoTxtView;
    @BindView(R.id.txt_image)
    TextView mImageTxtView;
    @BindView(R.id.txt_wenan)
    TextView mWenanTxtView;
    @BindView(R.id.view_line1)
    View mLine1View;
    @BindView(R.id.view_line2)
    View mLine2View;
    @BindView(R.id.clayout_video_display)
    ConstraintLayout mVideoDisplayLayout;
    @BindView(R.id.clayout_image_display)
    ConstraintLayout mImageDisplayLayout;
    @BindView(R.id.clayout_wenan_display)
    ConstraintLayout mWenanDisplayLayout;

    @BindView(R.id.vp_video_content)
    ViewPager2 mVideoContentViewPager;
    @BindView(R.id.recyv_video_content_indicator)
    RecyclerView mVideoContentIndicatorRecyView;
    @BindView(R.id.vp_image_content)
    ViewPager2 mImageContentViewPager;
    @BindView(R.id.recyv_image_content_indicator)
    RecyclerView mImageContentIndicatorRecyView;
    @BindView(R.id.txt_wenan_content)
    TextView mWenanContentTxtView;
    @BindView(R.id.txt_save_album)
    TextView mSaveAlbumTxtView;
    @BindView(R.id.txt_copy)
    TextView mCopyTxtView;

    /**
     * Adapters are created once in onCreate and only refilled by showContent; each indicator
     * adapter holds one pager's item count and selected position.
     */
    private VideoListAdapter videoAdapter;
    private IndicatorAdapter videoIndicatorAdapter;
    private ImageListAdapter imageAdapter;
    private IndicatorAdapter imageIndicatorAdapter;

    /**
     * Last successful extraction result; it stays null until one arrives, and onCopyClick and
     * onSaveAlbumClick do nothing while it is null.
     */
    private ExtractMaterialContent content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_extract);
        // Binding has to come before the next line, because it fills mUrlEditText and every other
        // view field, which are null until then.
        ButterKnife.bind(this);
        mUrlEditText.setOnEditorActionListener(this);

        // Pagers and indicators are wired once here; later extractions only replace the data they
        // show.
        initVideoContent();
        initImageContent();
    }

    /**
     * Attaches the video adapter to its pager and sets up a horizontal indicator list whose
     * highlighted position follows the selected page.
     */
    private void initVideoContent() {
        videoAdapter = new VideoListAdapter();
        mVideoContentViewPager.setAdapter(videoAdapter);
        mVideoContentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // videoIndicatorAdapter is assigned only after this callback is registered, so the
                // check covers a selection reported before that assignment.
                if (videoIndicatorAdapter != null) {
                    videoIndicatorAdapter.setCurrentPosition(position);
                }
            }
        });
        videoIndicatorAdapter = new IndicatorAdapter();
        mVideoContentIndicatorRecyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mVideoContentIndicatorRecyView.setAdapter(videoIndicatorAdapter);
        mVideoContentIndicatorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The same margin on the left and right puts neighbouring indicator items two
                // margins apart, with no vertical offset.
                int margin = DensityUtils.dpToPx(3.0F);
                outRect.set(margin, 0, margin, 0);
            }
        });
    }


    /**
     * Same wiring as initVideoContent, applied to the image pager and its indicator list.
     */
    private void initImageContent() {
        imageAdapter = new ImageListAdapter();
        mImageContentViewPager.setAdapter(imageAdapter);
        mImageContentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (imageIndicatorAdapter != null) {
                    imageIndicatorAdapter.setCurrentPosition(position);
                }
            }
        });
        imageIndicatorAdapter = new IndicatorAdapter();
        mImageContentIndicatorRecyView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mImageContentIndicatorRecyView.setAdapter(imageIndicatorAdapter);
        mImageContentIndicatorRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int margin = DensityUtils.dpToPx(3.0F);
                outRect.set(margin, 0, margin, 0);
            }
        });
    }

    /**
     * Looks for the first http or https link inside the clipboard text and, if one is found, asks
     * in a dialog whether to extract it.
     */
    private void checkClipboardUrl() {
        String clipText = ClipboardUtils.getClipboardText(this);
        String url = "";
        if (!TextUtils.isEmpty(clipText)) {
            String linkRegex = "((http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?)";
            Pattern linkPattern = Pattern.compile(linkRegex);
            Matcher matcher = linkPattern.matcher(clipText);
            if (matcher.find()) {
                url = matcher.group(1);
            }
        }

        if (!TextUtils.isEmpty(url)) {
            String message = "要提取该链接吗?\n" + url;
            BaseTipDialog dialog = new BaseTipDialog(this);
            dialog.setTexts(message, "提取", "取消");
            // url is reassigned above, so it is copied into a local that never changes, which the
            // anonymous listener can capture.
            String extractUrl = url;
            dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                // The left button fills the input, starts extraction and clears the clipboard; the
                // right button only clears it. This check runs on every resume, so a link left on
                // the clipboard would be offered again.
                @Override
                public void onLeftClick() {
                    mUrlEditText.setText(extractUrl);
                    extractContent(extractUrl);
                    ClipboardUtils.clearClipboard(MaterialExtractActivity.this);
                }

                @Override
                public void onRightClick() {
                    ClipboardUtils.clearClipboard(MaterialExtractActivity.this);
                }
            });
            dialog.show();
        }
    }

    /**
     * Starts the activity with a plain intent that carries no extras or flags.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, MaterialExtractActivity.class));
    }

    /**
     * White status bar with immersive mode, given as this screen's overrides of the base
     * activity's hooks.
     */
    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    /**
     * Starts extraction on the keyboard's Done action when the field is not empty; returning false
     * leaves the event unconsumed, so the editor's default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            String url = mUrlEditText.getText().toString();
            if (!TextUtils.isEmpty(url)) {
                extractContent(url);
            }
        }
        return false;
    }

    /**
     * Shows a loading dialog, requests extraction for url, and dismisses the dialog on completion
     * or error. A null response is ignored, a success with a result replaces content and redraws
     * the screen, and anything else shows the response's message as a toast.
     */
    private void extractContent(String url) {
        LoadingDialogUtil.show(this, getString(R.string.extracting), 0);
        PosterApi.getInstance().extractMaterial(url, 0, 0).subscribe(new ResponseSubscriber<BaseResponse<ExtractMaterialContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                LoadingDialogUtil.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LoadingDialogUtil.dismiss();
            }

            @Override
            public void onResponse(BaseResponse<ExtractMaterialContent> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed() && response.getResult() != null) {
                    ExtractMaterialContent result = response.getResult();
                    // Stored before showContent so that the copy and save handlers act on the same
                    // result that is on screen.
                    content = result;
                    showContent(content);
                } else {
                    ToastUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Sets currentTab and marks exactly the matching tab label as selected with its display
     * visible. The video display goes INVISIBLE rather than GONE, so it keeps its layout space,
     * while the other two collapse. Save to album shows on the video and image tabs, copy only on
     * the text tab.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        mVideoTxtView.setSelected(TAB_VIDEO == currentTab);
        mVideoDisplayLayout.setVisibility(TAB_VIDEO == currentTab ? View.VISIBLE : View.INVISIBLE);
        // Choosing any non-video tab rebinds every video page through notifyDataSetChanged;
        // choosing the video tab does not.
        if (TAB_VIDEO != currentTab) {
            videoAdapter.notifyDataSetChanged();
        }

        mImageTxtView.setSelected(TAB_IMAGE == currentTab);
        mImageDisplayLayout.setVisibility(TAB_IMAGE == currentTab ? View.VISIBLE : View.GONE);

        mWenanTxtView.setSelected(TAB_WENAN == currentTab);
        mWenanDisplayLayout.setVisibility(TAB_WENAN == currentTab ? View.VISIBLE : View.GONE);

        mSaveAlbumTxtView.setVisibility(TAB_WENAN == currentTab ? View.GONE : View.VISIBLE);
        mCopyTxtView.setVisibility(TAB_WENAN == currentTab ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets visibility from which of the three lists have content, then selects a tab and fills the
     * adapters. Text counts only when its first entry is non-empty.
     */
    private void showContent(ExtractMaterialContent content) {
        if (content == null) {
            return;
        }

        boolean hasVideo = false;
        boolean hasImage = false;
        boolean hasWenan = false;

        if (content.videos != null && !content.videos.isEmpty()) {
            hasVideo = true;
        }
        if (content.images != null && !content.images.isEmpty()) {
            hasImage = true;
        }
        if (content.text != null && !content.text.isEmpty() && !TextUtils.isEmpty(content.text.get(0))) {
            hasWenan = true;
        }


        // Example: videos and text but no images gives tabCount 2, so the tab row shows with the
        // image label gone, mLine1View shown and mLine2View hidden.
        int tabCount = 0;
        if (hasVideo) {
            tabCount += 1;
        }
        if (hasImage) {
            tabCount += 1;
        }
        if (hasWenan) {
            tabCount += 1;
        }
        if (tabCount > 0) {
            mMaterialContentLayout.setVisibility(View.VISIBLE);
            // A single kind of content needs no tab row; which display shows is still decided by
            // selectTab below.
            if (1 == tabCount) {
                mMaterialTabLayout.setVisibility(View.GONE);
            } else {
                mMaterialTabLayout.setVisibility(View.VISIBLE);

                mVideoTxtView.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                mImageTxtView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                mWenanTxtView.setVisibility(hasWenan ? View.VISIBLE : View.GONE);

                // Divider rule: mLine1View shows whenever video is present with another tab, and
                // mLine2View whenever image and text are both present.
                if (hasVideo && hasImage && hasWenan) {
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.VISIBLE);
                } else if (hasVideo && hasImage) {
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.GONE);
                } else if (hasVideo && hasWenan) {
                    mLine1View.setVisibility(View.VISIBLE);
                    mLine2View.setVisibility(View.GONE);
                } else if (hasImage && hasWenan) {
                    mLine1View.setVisibility(View.GONE);
                    mLine2View.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // With no content the tab row and the whole content area are hidden and a toast tells
            // the user; execution still continues to the tab selection below.
            ToastUtils.showToast(R.string.no_extract_content);
            mMaterialTabLayout.setVisibility(View.GONE);
            mMaterialContentLayout.setVisibility(View.GONE);
        }

        // current select tab
        int currentTab = TAB_VIDEO;
        // Prefers video, then image, then text; with nothing at all this falls through to
        // TAB_WENAN while the content area stays hidden. This local shadows the field, which
        // selectTab then sets.
        if (!hasVideo) {
            if (hasImage) {
                currentTab = TAB_IMAGE;
            } else {
                currentTab = TAB_WENAN;
            }
        }
        selectTab(currentTab);
        // video content
        if (hasVideo) {
            if (videoAdapter != null) {
                videoAdapter.setData(content.videos);
            }
            // The indicator appears only for more than one item: three videos give it a count of
            // 3, while a single video hides the list.
            mVideoContentIndicatorRecyView.setVisibility(content.videos.size() > 1 ? View.VISIBLE : View.GONE);
            if (videoIndicatorAdapter != null) {
                videoIndicatorAdapter.setCount(content.videos.size());
            }
        }

        // image content
        if (hasImage) {
            if (imageAdapter != null) {
                imageAdapter.setData(content.images);
            }
            mImageContentIndicatorRecyView.setVisibility(content.images.size() > 1 ? View.VISIBLE : View.GONE);
            if (imageIndicatorAdapter != null) {
                imageIndicatorAdapter.setCount(content.images.size());
            }
        }

        // wenan content
        if (hasWenan) {
            // Only the first text entry is shown, the same entry whose check set hasWenan.
            mWenanContentTxtView.setText(content.text.get(0));
        }
    }

    /**
     * Same empty-input guard as the Done key path in onEditorAction.
     */
    @OnClick(R.id.txt_extract)
    public void onExtractClick() {
        String url = mUrlEditText.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            extractContent(url);
        }
    }

    @OnClick(R.id.imgv_back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.txt_video)
    public void onVideoClick() {
        selectTab(TAB_VIDEO);
    }

    @OnClick(R.id.txt_image)
    public void onImageClick() {
        selectTab(TAB_IMAGE);
    }

    @OnClick(R.id.txt_wenan)
    public void onWenanClick() {
        selectTab(TAB_WENAN);
    }

    /**
     * Copies the first text entry as plain text with an empty label, only when the text tab is
     * selected and that entry is non-empty; otherwise the click does nothing.
     */
    @OnClick(R.id.txt_copy)
    public void onCopyClick() {
        if (content == null) {
            return;
        }
        if (currentTab != TAB_WENAN) {
            return;
        }
        if (content.text == null || content.text.isEmpty() || TextUtils.isEmpty(content.text.get(0))) {
            return;
        }

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", content.text.get(0)));
        Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.txt_save_album)
    public void onSaveAlbumClick() {
        // Storage permissions are checked before content; if either is missing they are requested
        // with request code 10160 and this click returns without saving.
        String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtils.lacksPermissions(PERMISSIONS)) {
            //自动申请权限
            ActivityCompat.requestPermissions(this, PERMISSIONS, 10160);
            return;
        }

        if (content == null) {
            return;
        }
        // Each branch passes the list for the selected tab, with the third argument true for
        // videos and false for images. On the text tab neither branch runs.
        if (TAB_VIDEO == currentTab) {
            if (content.videos == null || content.videos.isEmpty()) {
                return;
            }
            DesignContentManager.saveToAlbum(this, content.videos, true, true);
        }

        if (TAB_IMAGE == currentTab) {
            if (content.images == null || content.images.isEmpty()) {
                return;
            }
            DesignContentManager.saveToAlbum(this, content.images, false, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting to the decor view defers the clipboard check until after onResume returns; it
        // runs on every return to the screen.
        getWindow().getDecorView().post(() -> {
            checkClipboardUrl();
        });
    }
}
