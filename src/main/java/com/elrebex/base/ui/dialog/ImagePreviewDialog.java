/*
 * Shows a bottom dialog that pages through one list of images, either URLs or in-memory bitmaps,
 * and lets the user save the shown image or send it with a report. Callers configure an instance
 * through the setters, as the two static show methods do, before it is shown. initViews then wires
 * the pager, and onPageSelected keeps currentIndex in step with the visible page. Save and report
 * both read currentIndex, preferring the URL list when it is set and the index fits it, and
 * otherwise falling back to the bitmap list.
 */
package com.elrebex.base.ui.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.activity.FeedbackActivity;
import com.elrebex.base.adapter.ImageListAdapter;
import com.elrebex.base.ui.PlaceholderRefreshView;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.DeviceUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ImagePreviewDialog extends BaseDialogFragment implements View.OnClickListener, OnRefreshListener {
    /**
     * When false, the save button opens the VIP page instead of saving, and initViews shows
     * vipView.
     */
    private boolean saveEnabled = true;
    /**
     * Gates the report button twice: its visibility in initViews and the early return in onClick.
     */
    private boolean feedbackEnabled = false;
    /**
     * When non-null and currentIndex fits it, this list wins over bitmaps in initViews,
     * saveToAlbum and reportViolation.
     */
    private List<String> imageUrls;
    private List<Bitmap> bitmaps;
    /**
     * Index of the shown image; set by callers before showing, then rewritten by onPageSelected on
     * every page change.
     */
    private int currentIndex;
    private String title;
    /**
     * Directory named by a random UUID, created in initViews and deleted with its contents in
     * onDismiss; report images are written here.
     */
    private String imageDir;
    /**
     * Maps a page index to the file already written for a report, so reporting the same image
     * again reuses that file; created lazily in reportViolation and cleared on dismiss.
     */
    private Map<Integer, String> savedPaths;

    private TextView titleView;
    private ImageView feedbackView;
    private SmartRefreshLayout refreshLayout;
    private ViewPager2 contentPager;
    private TextView pageNumView;
    private LinearLayout saveAlbumView;
    private ImageView vipView;

    private ImageListAdapter adapter;

    public ImagePreviewDialog() {
    }

    /**
     * Does nothing when fragmentManager is null. The setters run before showAllowingStateLoss so
     * their values are in place when initViews reads them.
     */
    public static void showWithUrls(FragmentManager fragmentManager, String title, List<String> imageUrls, int currentIndex, boolean saveEnabled, boolean feedbackEnabled){
        if(fragmentManager == null){
            return;
        }

        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
        imagePreviewDialog.setTitle(title);
        imagePreviewDialog.setImageUrls(imageUrls);
        imagePreviewDialog.setCurrentIndex(currentIndex);
        imagePreviewDialog.setSaveEnabled(saveEnabled);
        imagePreviewDialog.setFeedbackEnabled(feedbackEnabled);

        imagePreviewDialog.showAllowingStateLoss(fragmentManager, "");
    }


    /**
     * Same as showWithUrls but feeds in-memory bitmaps; with no URL list set, every index check
     * falls through to the bitmap list.
     */
    public static void showWithBitmaps(FragmentManager fragmentManager, String title, List<Bitmap> bitmaps, int currentIndex,
                                       boolean saveEnabled, boolean feedbackEnabled){

        if(fragmentManager == null){
            return;
        }

        ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
        imagePreviewDialog.setTitle(title);
        imagePreviewDialog.setBitmaps(bitmaps);
        imagePreviewDialog.setCurrentIndex(currentIndex);
        imagePreviewDialog.setSaveEnabled(saveEnabled);
        imagePreviewDialog.setFeedbackEnabled(feedbackEnabled);

        imagePreviewDialog.showAllowingStateLoss(fragmentManager, "");
    }

    /**
     * Writes the current image to a file and opens FeedbackActivity with that path as content. The
     * cache is checked first, so a second report of page 2 goes straight to FeedbackActivity with
     * the path saved the first time. If the URL list is set and the index fits, only that branch
     * runs, even when the URL is empty; the bitmap list is consulted only otherwise. When saving
     * fails, nothing is opened.
     */
    private void reportViolation() {
        if(savedPaths == null){
            savedPaths = new HashMap<>();
        }

        if(savedPaths.containsKey(currentIndex)){
            ArrayList<String> contentList = new ArrayList<String>();
            contentList.add(savedPaths.get(currentIndex));
            FeedbackActivity.startWithContent(getActivity(), getString(R.string.report_ai_image_violations), contentList);
            return;
        }

        if (imageUrls != null && (currentIndex >= 0 && currentIndex < imageUrls.size())){
            String url = imageUrls.get(currentIndex);
            if(!TextUtils.isEmpty(url)){
                // Captured now because the load finishes later and the user may page on meanwhile,
                // changing currentIndex; the file is cached under the page that was reported.
                final int index = currentIndex;
                Glide.with(getActivity()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            // The name is a random UUID plus .jpg appended to imageDir, so each
                            // write gets a new file.
                            String imagePath = imageDir + UUID.randomUUID().toString() + ".jpg";

                            if(BitmapUtils.saveBitmap(resource, imagePath, false)){
                                //保存到HashMap中
                                savedPaths.put(index,imagePath);

                                ArrayList<String> contentList = new ArrayList<String>();
                                contentList.add(imagePath);
                                FeedbackActivity.startWithContent(getActivity(), getString(R.string.report_ai_image_violations), contentList);
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }

            return;
        }

        // This branch runs synchronously within the click, writing the file before
        // FeedbackActivity starts.
        if(bitmaps != null && (currentIndex >= 0 && currentIndex < bitmaps.size())){
            Bitmap bitmap = bitmaps.get(currentIndex);
            if(bitmap != null){
                String imagePath = imageDir + UUID.randomUUID().toString() + ".jpg";

                if(BitmapUtils.saveBitmap(bitmap, imagePath, false)){
                    //保存到HashMap中
                    savedPaths.put(currentIndex,imagePath);

                    ArrayList<String> contentList = new ArrayList<String>();
                    contentList.add(imagePath);
                    FeedbackActivity.startWithContent(getActivity(), getString(R.string.report_ai_image_violations), contentList);
                }
            }

            return;
        }
    }

    /**
     * Saves the shown image to the album. For a URL, Glide loads it as a bitmap while a progress
     * dialog is shown, and both onResourceReady and onLoadFailed dismiss that dialog before their
     * toast. For a bitmap, the save happens at once with no progress dialog.
     */
    private void saveToAlbum() {
        if (imageUrls != null && currentIndex >= 0 && currentIndex < imageUrls.size()){
            String url = imageUrls.get(currentIndex);
            if(!TextUtils.isEmpty(url)){
                ProgressDialogUtils.show(getContext(), getString(R.string.saving), 0);
                Glide.with(getActivity()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        BitmapUtils.saveToAlbum(getContext(), resource, false, 100);
                        ProgressDialogUtils.dismiss();
                        ToastHelper.showToastResId(R.string.image_save_album_succeed);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ProgressDialogUtils.dismiss();
                        ToastHelper.showToastResId(R.string.save_failed);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }

            return;
        }

        if(bitmaps != null && (currentIndex >= 0 && currentIndex < bitmaps.size())){
            Bitmap bitmap = bitmaps.get(currentIndex);
            if(bitmap != null){
                BitmapUtils.saveToAlbum(getContext(), bitmap, false, 100);
                ToastHelper.showToastResId(R.string.image_save_album_succeed);
            }

            return;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
    }

    /**
     * Callback from refreshLayout, registered through setOnRefreshListener(this) in initViews.
     * Only the dialog's own layout causes a dismiss.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull-down on the preview serves as a close gesture: the refresh is finished so the
        // layout leaves its refreshing state, then the dialog is dismissed.
        if (refreshLayout == this.refreshLayout){
            this.refreshLayout.finishRefresh();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public int getDialogHeight() {
        // 90% of the screen height, truncated: a 2000 px screen gives 1800 px.
        return (int) (DensityUtil.getScreenHeight(getContext()) * 0.9f);
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        titleView = rootView.findViewById(R.id.txt_title);
        feedbackView = rootView.findViewById(R.id.imgv_feedback);
        refreshLayout = rootView.findViewById(R.id.srlayout_preview_refresh);
        contentPager = rootView.findViewById(R.id.vp_preview_content);
        pageNumView = rootView.findViewById(R.id.txt_page_num);
        saveAlbumView = rootView.findViewById(R.id.llayout_save_album);
        vipView = rootView.findViewById(R.id.imgv_vip);

        rootView.findViewById(R.id.imgv_takeback).setOnClickListener(this);
        saveAlbumView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);

        //刷新回退
        refreshLayout.setRefreshHeader(new PlaceholderRefreshView(getContext()));
        refreshLayout.setOnRefreshListener(this);
        // With over-scroll drag and load-more off, only the pull-down at the top reaches
        // onRefresh.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableLoadMore(false);

        adapter = new ImageListAdapter();

        contentPager.setAdapter(adapter);
        contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Writes a 1-based page label and records the position. With 5 URLs and position 2 the
            // label reads 3/5; with neither list set the count falls back to 1.
            @Override
            public void onPageSelected(int position) {

                if(pageNumView != null){
                    int count = 1;
                    if (imageUrls != null){
                        count = imageUrls.size();
                    } else if (bitmaps != null){
                        count = bitmaps.size();
                    }
                    pageNumView.setText(String.format("%s/%s", (position + 1), count));
                }

                // Save and report read this field, so it has to follow the visible page.
                currentIndex = position;
            }
        });

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Overseas builds hide the report button whatever feedbackEnabled says.
        if (DeviceUtils.isOverseas()){
            feedbackView.setVisibility(View.GONE);
        } else {
            feedbackView.setVisibility(feedbackEnabled ? View.VISIBLE : View.GONE);
        }

        // A fresh directory for each dialog instance; onDismiss removes it.
        imageDir = StorageUtils.getOrCreateDir(UUID.randomUUID().toString());

        // The adapter gets data only when currentIndex fits the chosen list: with 3 URLs,
        // currentIndex 3 and no bitmaps, neither adapter setter is called. Passing false jumps to
        // the page without animation.
        if (imageUrls != null && (currentIndex >= 0 && currentIndex < imageUrls.size())){
            adapter.setImagePaths(imageUrls);
            contentPager.setCurrentItem(currentIndex, false);
        } else if (bitmaps != null && (currentIndex >= 0 && currentIndex < bitmaps.size())){
            adapter.setBitmaps(bitmaps);
            contentPager.setCurrentItem(currentIndex, false);
        }

        // Shown when saving is disabled, marking the save button as locked.
        vipView.setVisibility(saveEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_image_preview;
    }

    @Override
    public int getThemeStyle() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.imgv_takeback == id){
            dismissAllowingStateLoss();
        } else if (R.id.llayout_save_album == id){
            if (!saveEnabled){
                LoginNavigator.openVipPage(getActivity(), "unknown");
                return;
            }

            // If either storage permission is denied, a request with code 10100 is made and
            // nothing is saved on this tap.
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if(PermissionUtils.hasAnyPermissionDenied(perms)) {
                PermissionUtils.requestPermissions(getActivity(), perms, 10100);
            } else {
                saveToAlbum();
            }
        } else if (R.id.imgv_feedback == id){
            if (!feedbackEnabled){
                return;
            }

            reportViolation();
        }
    }

    /**
     * Clears the report cache and removes imageDir together with the images written for reports.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if(savedPaths != null){
            savedPaths.clear();
        }

        //删除自己创建的文件夹和图片
        FileUtils.deleteFile(imageDir);
    }

    public void setFeedbackEnabled(boolean feedbackEnabled) {
        this.feedbackEnabled = feedbackEnabled;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
