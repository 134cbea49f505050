/*
 * Lets the user paste or type a link, sends it to ApiManager.extractMaterial, and shows the
 * returned videos, images and text in up to three tabs. onCreate binds the views and builds, for
 * videos and for images, a ViewPager2 plus an indicator RecyclerView. On each resume, a posted
 * check looks for an http or https link in the clipboard and offers to extract it. A successful
 * response is kept in extractContent; showContent turns it into visible tabs, and the save and
 * copy actions read it later. currentTab, set only by switchTab, decides whether the bottom action
 * saves media to the album or copies the text.
 */
package com.elrebex.base.activity;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.adapter.ImageListAdapter;
import com.elrebex.base.adapter.IndicatorAdapter;
import com.elrebex.base.adapter.VideoListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.DesignExporter;
import com.elrebex.base.model.ExtractMaterialContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.ConfirmDialog;
import com.elrebex.base.util.ClipboardCleaner;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaterialExtractActivity extends BaseFragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Tab indices stored in currentTab and compared in switchTab, copyText and saveToAlbum;
     * showContent falls back from video to image to text in this order.
     */
    public static int TAB_VIDEO = 0;
    public static int TAB_IMAGE = 1;
    public static int TAB_TEXT = 2;

    private EditText urlEdit;
    private TextView extractButton;
    private LinearLayout tabLayout;
    private ConstraintLayout contentLayout;
    private TextView videoTab;
    private TextView imageTab;
    private TextView textTab;
    private View dividerLine1;
    private View dividerLine2;

    private ConstraintLayout videoDisplay;
    private ConstraintLayout imageDisplay;
    private ConstraintLayout textDisplay;

    private ViewPager2 videoPager;
    private RecyclerView videoIndicator;
    private ViewPager2 imagePager;
    private RecyclerView imageIndicator;
    private TextView textContent;
    private TextView saveAlbumButton;
    private TextView copyButton;

    private VideoListAdapter videoAdapter;
    private IndicatorAdapter videoIndicatorAdapter;
    private ImageListAdapter imageAdapter;
    private IndicatorAdapter imageIndicatorAdapter;

    /**
     * Last successful extraction result. It is replaced only when a response succeeds with a
     * non-null result, so a failed request leaves the earlier content in place for saving and
     * copying.
     */
    private ExtractMaterialContent extractContent;

    /**
     * Starts on the video tab before any content arrives; switchTab is the only place that changes
     * it.
     */
    private int currentTab = TAB_VIDEO;

    /**
     * Wires the video pager to its indicator list so the indicator's selected index follows the
     * page the user swipes to. Must run after onCreate has looked up videoPager and
     * videoIndicator, since both are dereferenced here.
     */
    private void initVideoPager()
    {
        videoAdapter = new VideoListAdapter();
        videoPager.setAdapter(videoAdapter);
        videoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator adapter is assigned only after this callback is registered, so the
                // null check covers a page-selected event arriving before that assignment.
                if (videoIndicatorAdapter != null) {
                    videoIndicatorAdapter.setSelectedIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        videoIndicatorAdapter = new IndicatorAdapter();
        videoIndicator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        videoIndicator.setAdapter(videoIndicatorAdapter);
        videoIndicator.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Pads each indicator item by 3dp on the left and right, so two neighbouring items
                // sit 6dp apart.
                int left = DensityUtil.dp2px(3f);
                outRect.set(left, 0, left, 0);
            }
        });
    }

    /**
     * Same wiring as initVideoPager, but for the image pager and its indicator. It uses its own
     * adapter instances, so the two lists keep separate selection state.
     */
    private void initImagePager()
    {
        imageAdapter = new ImageListAdapter();
        imagePager.setAdapter(imageAdapter);
        imagePager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (imageIndicatorAdapter != null) {
                    imageIndicatorAdapter.setSelectedIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        imageIndicatorAdapter = new IndicatorAdapter();
        imageIndicator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageIndicator.setAdapter(imageIndicatorAdapter);
        imageIndicator.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int left = DensityUtil.dp2px(3f);
                outRect.set(left, 0, left, 0);
            }
        });
    }

    /**
     * Looks for the first http or https link in the clipboard text and, if one is found, asks the
     * user whether to extract it. Confirming fills the input box and starts extract with that
     * link.
     */
    private void checkClipboardUrl()
    {
        String clipText = ClipboardCleaner.getClipboardText(this);
        if (TextUtils.isEmpty(clipText)) {
            return;
        }

        String url = "";
        // Matches a scheme, a host of at least two dot-separated labels, and an optional tail. The
        // tail's last character may not be a dot or comma, so a link followed by a full stop in a
        // sentence is captured without the stop; matching ends at the first space.
        Pattern p = Pattern.compile("((http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?)");
        Matcher m = p.matcher(clipText);
        if (m.find()) {
            url = m.group(1);
        }

        if (!TextUtils.isEmpty(url)) {
            String message = "要提取该链接吗?\n" + url;
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setContent(message, "取消", "提取");
            // Effectively final copy of url so the anonymous listener can capture it.
            String finalUrl = url;
            confirmDialog.setOnButtonClickListener(new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onConfirm() {
                    urlEdit.setText(finalUrl);
                    extract(finalUrl);
                    // Both buttons call clearClipboard before the dialog closes, so the next
                    // resume check does not offer the same clipboard text again.
                    ClipboardCleaner.clearClipboard(MaterialExtractActivity.this);
                }

                @Override
                public void onCancel() {
                    ClipboardCleaner.clearClipboard(MaterialExtractActivity.this);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Launches this screen with a plain explicit intent that carries no extras.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, MaterialExtractActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a progress dialog and requests extraction for url. On success it stores the result in
     * extractContent and renders it through showContent; a failed result shows the server's
     * message as a toast. The dialog is dismissed in both onCompleted and onError, so it closes
     * whichever way the request ends.
     */
    private void extract(String url)
    {
        ProgressDialogUtils.show(MaterialExtractActivity.this, getString(R.string.extracting), 0);
        ApiManager.getInstance().extractMaterial(url, 0, 0).subscribe(new ResponseSubscriber<BaseResponse<ExtractMaterialContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                ProgressDialogUtils.dismiss();
            }

            @Override
            public void onResponse(BaseResponse<ExtractMaterialContent> response) {
                // A null response is ignored with no toast; the progress dialog still closes
                // through onCompleted or onError.
                if (response == null) {
                    return;
                }

                if (response.isSucceed() && response.getResult() != null) {
                    extractContent = response.getResult();
                    showContent(extractContent);
                } else {
                    ToastHelper.showToastTextApp(response.getMsg());
                }
            }
        });
    }

    /**
     * Records index as currentTab and updates the tab highlight, panel visibility and which action
     * button shows. The text tab shows the copy button; the other two tabs show the save-to-album
     * button.
     */
    private void switchTab(int index)
    {
        currentTab = index;

        videoTab.setSelected(TAB_VIDEO == index);
        // The video panel is hidden with INVISIBLE, which keeps its layout space, while the image
        // and text panels use GONE.
        videoDisplay.setVisibility(TAB_VIDEO == index ? View.VISIBLE : View.INVISIBLE);
        // Whenever a tab other than video is chosen, the video adapter is told to rebind its
        // pages.
        if (index != TAB_VIDEO) {
            videoAdapter.notifyDataSetChanged();
        }

        imageTab.setSelected(TAB_IMAGE == index);
        imageDisplay.setVisibility(TAB_IMAGE == index ? View.VISIBLE : View.GONE);

        textTab.setSelected(TAB_TEXT == index);
        textDisplay.setVisibility(TAB_TEXT == index ? View.VISIBLE : View.GONE);

        saveAlbumButton.setVisibility(TAB_TEXT == index ? View.GONE : View.VISIBLE);
        copyButton.setVisibility(TAB_TEXT == index ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides which tabs to show from which parts of the result are non-empty, selects the first
     * available tab, and loads each pager and indicator with its list.
     */
    private void showContent(ExtractMaterialContent extractContent)
    {
        if (extractContent == null) {
            return;
        }

        boolean hasVideo = extractContent.videos != null && !extractContent.videos.isEmpty();
        boolean hasImage = extractContent.images != null && !extractContent.images.isEmpty();
        // Text counts as present only when its first entry is non-empty; later entries are never
        // shown or copied.
        boolean hasText = extractContent.text != null && !extractContent.text.isEmpty() && !TextUtils.isEmpty(extractContent.text.get(0));

        int tabCount = 0;
        if (hasVideo) {
            tabCount += 1;
        }

        if (hasImage) {
            tabCount += 1;
        }

        if (hasText) {
            tabCount += 1;
        }

        if (tabCount > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            // A single kind of content needs no tab bar, so the bar is hidden and only the content
            // panel appears.
            if (1 == tabCount) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                videoTab.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
                imageTab.setVisibility(hasImage ? View.VISIBLE : View.GONE);
                textTab.setVisibility(hasText ? View.VISIBLE : View.GONE);

                // dividerLine1 shows whenever video is one of two or more visible tabs, and
                // dividerLine2 whenever image and text are both shown. For example, video plus
                // text shows only dividerLine1, and image plus text shows only dividerLine2.
                if (hasVideo && hasImage && hasText) {
                    dividerLine1.setVisibility(View.VISIBLE);
                    dividerLine2.setVisibility(View.VISIBLE);
                } else if (hasVideo && hasImage) {
                    dividerLine1.setVisibility(View.VISIBLE);
                    dividerLine2.setVisibility(View.GONE);
                } else if (hasVideo && hasText) {
                    dividerLine1.setVisibility(View.VISIBLE);
                    dividerLine2.setVisibility(View.GONE);
                } else if (hasImage && hasText) {
                    dividerLine1.setVisibility(View.GONE);
                    dividerLine2.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no usable content, the user gets a toast and both the tab bar and the content
            // area are hidden.
            ToastHelper.showToastResId(R.string.no_extract_content);
            tabLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }

        // Picks video first, then image, then text. With nothing present it still lands on
        // TAB_TEXT, whose panels are already hidden, and copyText then finds no text to copy.
        switchTab(hasVideo ? TAB_VIDEO : (hasImage ? TAB_IMAGE : TAB_TEXT));

        if (hasVideo) {
            if (videoAdapter != null) {
                videoAdapter.setVideoPaths(extractContent.videos);
            }

            // The indicator appears only for two or more items; with three videos it is visible
            // and gets a count of 3.
            videoIndicator.setVisibility(extractContent.videos.size() > 1 ? View.VISIBLE : View.GONE);
            if (videoIndicatorAdapter != null) {
                videoIndicatorAdapter.setCount(extractContent.videos.size());
            }
        }

        if (hasImage) {
            if (imageAdapter != null) {
                imageAdapter.setImagePaths(extractContent.images);
            }

            imageIndicator.setVisibility(extractContent.images.size() > 1 ? View.VISIBLE : View.GONE);
            if (imageIndicatorAdapter != null) {
                imageIndicatorAdapter.setCount(extractContent.images.size());
            }
        }

        if (hasText) {
            textContent.setText(extractContent.text.get(0));
        }
    }

    /**
     * Ends the activity; reached from the back button.
     */
    public void close()
    {
        finish();
    }

    /**
     * Copies the first text entry to the system clipboard with an empty label and shows a short
     * toast. It does nothing unless the text tab is current and a non-empty first entry exists.
     */
    public void copyText()
    {
        if (extractContent == null || currentTab != TAB_TEXT) {
            return;
        }

        List<String> text = extractContent.text;
        if (text == null || text.isEmpty() || TextUtils.isEmpty(extractContent.text.get(0))) {
            return;
        }

        ClipboardManager cm = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("", extractContent.text.get(0)));
            Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts extraction with the typed text as is; only empty input is rejected, and there is no
     * format check.
     */
    public void extractFromInput()
    {
        String url = urlEdit.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            extract(url);
        }
    }

    public void selectImageTab()
    {
        switchTab(TAB_IMAGE);
    }

    /**
     * Saves the current tab's media list through DesignExporter, passing true as the third
     * argument for videos and false for images; on the text tab nothing is saved. If either
     * storage permission is denied, it requests both with code 10100 and returns without saving in
     * this call.
     */
    public void saveToAlbum()
    {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        if (PermissionUtils.hasAnyPermissionDenied(permissions)) {
            PermissionUtils.requestPermissions(this, permissions, 10100);
            return;
        }

        if (extractContent != null) {
            if (TAB_VIDEO == currentTab) {
                if (extractContent.videos != null && !extractContent.videos.isEmpty()) {
                    DesignExporter.saveImagesToAlbum(this, extractContent.videos, true, true);
                    return;
                }
            }

            if (TAB_IMAGE == currentTab) {
                if (extractContent.images != null && !extractContent.images.isEmpty()) {
                    DesignExporter.saveImagesToAlbum(this, extractContent.images, false, true);
                }
            }
        }
    }

    public void selectVideoTab()
    {
        switchTab(TAB_VIDEO);
    }

    public void selectTextTab()
    {
        switchTab(TAB_TEXT);
    }

    /**
     * Routes each clickable view registered in onCreate to its action by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            close();
        } else if (R.id.txt_extract == id) {
           extractFromInput();
        } else if (R.id.txt_video == id) {
            selectVideoTab();
        } else if (R.id.txt_image == id) {
            selectImageTab();
        } else if (R.id.txt_wenan == id) {
            selectTextTab();
        } else if (R.id.txt_save_album == id) {
            saveToAlbum();
        } else if (R.id.txt_copy == id) {
            copyText();
        }
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }

    /**
     * Looks up every view and registers this activity as the click listener for the back button,
     * the extract button, the three tabs and the two action buttons. It is also the editor-action
     * listener for the URL box. Both pagers are built last because their init methods use the
     * views found here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_material_extract);

        urlEdit = findViewById(R.id.et_material_url);
        extractButton = findViewById(R.id.txt_extract);
        tabLayout = findViewById(R.id.llayout_material_tab);
        contentLayout = findViewById(R.id.clayout_material_content);
        videoTab = findViewById(R.id.txt_video);
        imageTab = findViewById(R.id.txt_image);
        textTab = findViewById(R.id.txt_wenan);
        dividerLine1 = findViewById(R.id.view_line1);
        dividerLine2 = findViewById(R.id.view_line2);
        videoDisplay = findViewById(R.id.clayout_video_display);
        imageDisplay = findViewById(R.id.clayout_image_display);
        textDisplay = findViewById(R.id.clayout_wenan_display);

        videoPager = findViewById(R.id.vp_video_content);
        videoIndicator = findViewById(R.id.recyv_video_content_indicator);
        imagePager = findViewById(R.id.vp_image_content);
        imageIndicator = findViewById(R.id.recyv_image_content_indicator);
        textContent = findViewById(R.id.txt_wenan_content);
        saveAlbumButton = findViewById(R.id.txt_save_album);
        copyButton = findViewById(R.id.txt_copy);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        extractButton.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        saveAlbumButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        urlEdit.setOnEditorActionListener(this);

        initVideoPager();
        initImagePager();
    }

    /**
     * Starts extraction when the keyboard's done action fires with non-empty input.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (EditorInfo.IME_ACTION_DONE == actionId) {
            String url = urlEdit.getText().toString();
            if (!TextUtils.isEmpty(url)) {
                extract(url);
            }
        }
        // Returning false leaves the event unconsumed, so the input method's default handling of
        // the action still runs.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read the clipboard after the window has been laid out
        getWindow().getDecorView().post(()->{
            checkClipboardUrl();
        });
    }
}
