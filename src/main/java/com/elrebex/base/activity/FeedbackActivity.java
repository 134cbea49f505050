/*
 * Collects a feedback description, up to nine photos and a phone number or email address, then
 * uploads them through ApiManager. The photo grid ends with one add-photo placeholder cell
 * whenever fewer than nine real photos are listed. onCreate, onActivityResult and onPhotoDelete
 * each rebuild or patch the adapter list to keep that rule. Photos picked in PhotoPickerActivity
 * come back through onActivityResult under request code 3012. submitFeedback compresses the photos
 * on io threads into a folder keyed by a fresh UUID and copies that folder into a matching
 * download folder. It sends the download folder's path with the text, and deletes both folders
 * after either success or error.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.FeedbackPhotoListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.model.FeedbackPhotoContent;
import com.elrebex.base.util.BitmapUtils;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.FileCopyUtils;
import com.elrebex.base.util.FileUtils;
import com.elrebex.base.util.LoginUtils;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.StorageUtils;
import com.elrebex.base.util.ToastHelper;
import com.elrebex.base.util.UrlConfig;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener, FeedbackPhotoListAdapter.OnFeedbackPhotoListener {
    /**
     * Intent extra keys. EXTRA_PHOTO_PATH_LIST is also read from the picker's result intent in
     * onActivityResult, so picked paths must come back under this same key.
     */
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_PHOTO_PATH_LIST = "EXTRA_PHOTO_PATH_LIST";

    /**
     * Limit on real photos. Once it is reached the placeholder is left out, so the grid never
     * holds more than nine cells.
     */
    private static final int MAX_PHOTO_COUNT = 9;

    private ConstraintLayout topBarLayout;
    private EditText descEditText;
    private RecyclerView photoListView;
    private EditText contactInfoEdit;

    private FeedbackPhotoListAdapter photoListAdapter;

    /**
     * Counter used to name compressed files. It only grows for the life of the activity, so every
     * file gets a distinct name even across repeated submissions.
     */
    private int photoCount = 0;

    public static void start(Context context) {
        // Opens the page with an empty description and no preset photos.
        startWithContent(context, "", null);
    }

    public static void startWithContent(Context context, String content, ArrayList<String> photoList) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // Empty text and a null or empty list are left out of the intent, so onCreate reads null
        // for them.
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(EXTRA_CONTENT, content);
        }
        if (photoList != null && !photoList.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_PHOTO_PATH_LIST, photoList);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        topBarLayout = findViewById(R.id.clayout_topbar);
        descEditText = findViewById(R.id.et_feedback_desc);
        photoListView = findViewById(R.id.recyv_feedback_photo_list);
        contactInfoEdit = findViewById(R.id.et_contact_info);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.txt_question).setOnClickListener(this);
        findViewById(R.id.txt_send_feedback).setOnClickListener(this);
        topBarLayout.setElevation(DensityUtil.dp2px(2.0f));

        // Three-column grid; the decoration below pads every cell by 3dp on each side.
        photoListView.setLayoutManager(new GridLayoutManager(this, 3));
        photoListAdapter = new FeedbackPhotoListAdapter();
        photoListAdapter.setOnFeedbackPhotoListener(this);
        photoListView.setAdapter(photoListAdapter);
        photoListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int spaceSize = DensityUtil.dp2px(3.0f);
                outRect.set(spaceSize, spaceSize, spaceSize, spaceSize);
            }
        });

        // Preset paths whose files no longer exist are dropped before display.
        List<FeedbackPhotoContent> photoStringList = new ArrayList<>();
        String content = "";
        if (null != getIntent()) {
            content = getIntent().getStringExtra(EXTRA_CONTENT);
            List<String> imagePathList = getIntent().getStringArrayListExtra(EXTRA_PHOTO_PATH_LIST);
            if (imagePathList != null && !imagePathList.isEmpty()) {
                for (String imagePath : imagePathList) {
                    if (FileUtils.exists(imagePath)) {
                        photoStringList.add(new FeedbackPhotoContent(imagePath, false));
                    }
                }
            }
        }
        // Appends the placeholder unless nine photos are already listed. For example, 2 preset
        // photos give 3 cells, while 9 give 9 cells and no placeholder.
        if (photoStringList.size() < MAX_PHOTO_COUNT) {
            photoStringList.add(new FeedbackPhotoContent("", true));
        }
        descEditText.setText(content);
        photoListAdapter.setData(photoStringList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        } else if (R.id.txt_question == id) {
            WebViewActivity.start(this, getString(R.string.common_question), UrlConfig.getQuestionUrl());
        } else if (R.id.txt_send_feedback == id) {
            submitFeedback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3012 is the request code that onPhotoAddClick passes to the picker.
        if (3012 == requestCode && Activity.RESULT_OK == resultCode) {
            ArrayList<String> imagePathList = data.getStringArrayListExtra(EXTRA_PHOTO_PATH_LIST);
            if (imagePathList == null || imagePathList.isEmpty()) {
                return;
            }

            // Rebuilds the list from the real photos without the old placeholder, appends new
            // picks until nine, then re-adds the placeholder if room remains. For example, 7
            // existing photos plus 5 picks keeps 2 of the picks, drops 3, and leaves no
            // placeholder.
            List<FeedbackPhotoContent> dataList = photoListAdapter.getData();
            List<FeedbackPhotoContent> list = new ArrayList<>();
            for (FeedbackPhotoContent feedbackPhotoContent : dataList) {
                if (!feedbackPhotoContent.mIsAddPhotoItem) {
                    list.add(feedbackPhotoContent);
                }
            }
            for (String imagePath : imagePathList) {
                if (list.size() >= MAX_PHOTO_COUNT) {
                    break;
                }

                if (FileUtils.exists(imagePath)) {
                    list.add(new FeedbackPhotoContent(imagePath, false));
                }
            }

            if (list.size() < MAX_PHOTO_COUNT) {
                list.add(new FeedbackPhotoContent("", true));
            }

            photoListAdapter.setData(list);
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

    @Override
    public void onPhotoDelete(int position, FeedbackPhotoContent model) {
        // The placeholder is re-added only when the last cell is a real photo, which happens when
        // the list was full at nine; otherwise the existing placeholder is already last.
        photoListAdapter.removeItem(position);
        List<FeedbackPhotoContent> list = photoListAdapter.getData();
        FeedbackPhotoContent lastContent = list.get(list.size() - 1);
        if (!lastContent.mIsAddPhotoItem) {
            photoListAdapter.addItem(new FeedbackPhotoContent("", true));
        }
    }

    @Override
    public void onPhotoAddClick(int position, FeedbackPhotoContent model) {
        // Only the placeholder cell opens the picker; taps on real photos are ignored.
        if (null == model || !model.mIsAddPhotoItem) {
            return;
        }

        // 选择照片
        PhotoPickerActivity.launchForResultDefaultCamera(this, 3012, true, MAX_PHOTO_COUNT, "");
    }

    private void submitFeedback() {
        String content = descEditText.getText().toString().trim();

        // Real photo paths in grid order, with the placeholder excluded.
        List<String> imagePathList = new ArrayList<>();
        List<FeedbackPhotoContent> photoListData = photoListAdapter.getData();
        for (FeedbackPhotoContent photoContent : photoListData) {
            if (!photoContent.mIsAddPhotoItem) {
                imagePathList.add(photoContent.mPhotoPath);
            }
        }

        // Feedback needs either text or at least one photo; otherwise a toast is shown and nothing
        // is sent.
        if (TextUtils.isEmpty(content) && imagePathList.isEmpty()) {
            ToastHelper.showToastResId(R.string.add_text_or_image);
            return;
        }

        String contact = contactInfoEdit.getText().toString().trim();
        // The contact must pass as either a phone number or an email; an empty contact fails both
        // checks.
        if (!LoginUtils.isPhoneNumber(contact) && !LoginUtils.isValidEmail(contact)) {
            ToastHelper.showToastResId(R.string.input_correct_phone_or_email_please);
            return;
        }

        ProgressDialogUtils.show(this, getString(R.string.uploading), 0);
        // One UUID keys both the compression folder and the download folder, so each submission
        // works in its own pair of folders.
        String uuidString = UUID.randomUUID().toString();
        String compressDir = StorageUtils.getOrCreateDir(uuidString);
        // Paths that are empty or missing on disk are dropped, each remaining photo is compressed
        // on an io thread, and toList gathers the output paths into one list before the copy and
        // upload.
        Observable.from(imagePathList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(filePath -> {
                    if (TextUtils.isEmpty(filePath)) {
                        return false;
                    }

                    return new File(filePath).exists();
                })
                .flatMap(filePath -> compressPhotoObservable(compressDir, filePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .map(filePathList -> {
                    // With no photos, null flows on and submitFeedback receives null as the path,
                    // so text-only feedback still reaches the API call.
                    if (null == filePathList || filePathList.isEmpty()) {
                        return null;
                    }

                    // Copies the compressed files into the download folder keyed by the same UUID;
                    // the API call is given that folder's path.
                    String path = StorageUtils.getOrCreateDownloadDir(uuidString);
                    try {
                        // A copy failure is logged and fails the submission.
                        FileCopyUtils.copyFile(compressDir, path, true);
                    } catch (IOException e) {
                        try {
                            throw new IOException(e);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            e.printStackTrace();
                        }
                        throw new RuntimeException(e);
                    }
                    return path;
                })
                .flatMap(path -> ApiManager.getInstance().submitFeedback(content, contact, path))
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody response) {
                        // Success dismisses the dialog, removes both UUID folders, thanks the user
                        // and closes the page.
                        ProgressDialogUtils.dismiss();

                        // 清理
                        String downloadDir = StorageUtils.getOrCreateDownloadDir(uuidString);
                        FileUtils.deleteFile(downloadDir);
                        FileUtils.deleteFile(compressDir);

                        ToastHelper.showToastTextApp(getString(R.string.toast_thanks_your_feedback));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the dialog is dismissed and both folders are removed, but the
                        // page stays open with its input intact, so the user can send again.
                        ProgressDialogUtils.dismiss();

                        String downloadDir = StorageUtils.getOrCreateDownloadDir(uuidString);
                        FileUtils.deleteFile(downloadDir);
                        FileUtils.deleteFile(compressDir);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * 压缩图片
     */
    private void compressPhotoToFile(String imagePath, String dir, Emitter<String> emitter) {
        // Any path not ending in lowercase .png, including .jpeg, is written as .jpg.
        String fileSuffix = imagePath.endsWith(".png") ? ".png" : ".jpg";
        String filePath;
        // The lock makes reading and bumping the counter one step, so photos compressed at the
        // same time on io threads never get the same file name, e.g. dir + 0 + .jpg and dir + 1 +
        // .png.
        synchronized (this) {
            filePath = dir + photoCount + fileSuffix;
            photoCount++;
        }
        // Emits the target path as the only item, then completes, so toList receives one path per
        // photo.
        BitmapUtils.compressImage(imagePath, filePath, 720, 90);
        emitter.onNext(filePath);
        emitter.onCompleted();
    }

    /**
     * 压缩照片
     */
    private Observable<String> compressPhotoObservable(String dir, String photoPath) {
        // Wraps one compression as a single-item Observable that runs on io when subscribed.
        // BackpressureMode.NONE is enough since it emits only one value.
        return Observable.<String>create(emitter -> compressPhotoToFile(photoPath, dir, emitter), Emitter.BackpressureMode.NONE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
