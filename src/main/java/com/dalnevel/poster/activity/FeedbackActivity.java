/*
 * Collects a feedback text, a contact entry and up to a grid of attached photos, then uploads
 * them. Photos live in photoList, which always ends with an "add photo" entry that opens the
 * picker; picked images are inserted just before it. On send, each existing photo is compressed on
 * an IO thread into a per-submission cache folder. The files are then copied to a zip path, and
 * the text, contact and that path go to PosterApi.submitFeedback. Both the cache folder and the
 * zip path are deleted whether the request succeeds or fails.
 */
package com.dalnevel.poster.activity;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnevel.poster.adapter.BaseRecyclerAdapter;
import com.dalnevel.poster.adapter.FeedbackPublishPhotoAdapter;
import com.dalnevel.poster.api.PosterApi;
import com.dalnevel.poster.utils.BitmapUtils;
import com.dalnevel.poster.utils.DensityUtils;
import com.dalnevel.poster.utils.FileCopier;
import com.dalnevel.poster.utils.FilePathUtil;
import com.dalnevel.poster.utils.FileUtils;
import com.dalnevel.poster.utils.LoadingDialogUtil;
import com.dalnevel.poster.utils.PermissionUtils;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.utils.UrlConfig;
import com.dalnevel.poster.model.PublishPhotoModel;
import com.dalnevel.poster.ui.popupWindow.ContactTypePopup;
import com.dalnevel.poster.ui.popupWindow.PhotoPickerPopup;
import com.pinma.poster.R;

import okhttp3.ResponseBody;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseFragmentActivity implements
        BaseRecyclerAdapter.ItemEventListener, PhotoPickerPopup.PhotoPickerListener, ContactTypePopup.ContactTypeListener {

    @BindView(R.id.et_feedback)
    EditText etFeedback;

    @BindView(R.id.et_contact_info)
    EditText etContactInfo;

    @BindView(R.id.rv_photo)
    RecyclerView mRvPhoto;

    @BindView(R.id.llSelectContactType)
    LinearLayout llSelectContactType;

    @BindView(R.id.tvContactType)
    TextView tvContactType;

    /**
     * Numbers the compressed files within a submission. It is not reset, so names keep counting up
     * across repeated submissions.
     */
    int photoCounter = 0;

    FeedbackPublishPhotoAdapter photoAdapter;

    private ContactTypePopup contactTypePopup;

    /**
     * Prefix for the contact string. It changes when a type is picked in the contact popup.
     */
    private String contactType = "手机号";

    /**
     * Shared with the adapter, so every change must be followed by a notify call. The last element
     * is the add-photo entry created in initViews.
     */
    private List<PublishPhotoModel> photoList = new ArrayList<>();

    /**
     * Builds a fresh list on each call. Entries without a path, such as the add-photo entry, are
     * left out.
     */
    private ArrayList<String> getSelectedPhotoPaths(){
        ArrayList<String> photoPaths = new ArrayList<>();
        for (PublishPhotoModel model:photoList){
            if (model instanceof PublishPhotoModel && !TextUtils.isEmpty(model.photoPath)){
                photoPaths.add(model.photoPath);
            }
        }
        return photoPaths;
    }

    /**
     * Compression is deferred until subscription, runs on the IO scheduler, and its single file
     * name is delivered on the main thread.
     */
    private Observable<String> buildCompressObservable(final String cacheFilePath, final String sourcePath) {
        return Observable.<String>create(emitter -> compressPhoto(sourcePath,cacheFilePath, emitter), Emitter.BackpressureMode.NONE)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Any source not ending in the lowercase ".png", including ".jpeg" or ".PNG", is written with
     * a ".jpg" suffix.
     */
    private void compressPhoto(String sourcePath,String cacheFilePath, Emitter<String> emitter) {
        String suffix;
        if(!sourcePath.endsWith(".png")){
            suffix = ".jpg";
        }else{
            suffix = ".png";
        }
        String name;
        // flatMap can run several compressions at once on IO threads. The lock stops two of them
        // taking the same counter value. With counter 0 and source "a.png", the name is
        // cacheFilePath + "0.png" and the counter becomes 1.
        synchronized (this) {
            name = cacheFilePath+photoCounter+suffix;
            photoCounter = photoCounter + 1;
        }
        BitmapUtils.compress(sourcePath,name,1080 , 90);
        emitter.onNext(name);
        emitter.onCompleted();
    }

    private void showThanksAndFinish() {
        ToastUtils.show(getString(R.string.toast_thanks_your_feedback));
        finish();
    }

    @Override
    public void onPhotoPickerShown(PhotoPickerPopup photoPickerPopup) {

    }

    @Override
    public void onPhotoSelected(String photoPath, int i, int j, boolean flag) {
        PublishPhotoModel model = new PublishPhotoModel();
        model.photoPath = photoPath;
        // insert before the trailing "add photo" item
        photoList.add(photoList.size()-1,model);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPhotoPickerCancelled() {

    }

    /**
     * The picker opens only when both storage permissions are already granted. Otherwise only a
     * permission request with code 10160 is made.
     */
    private void openPhotoPicker() {

        String[] permission = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if(PermissionUtils.lacksPermissions(permission)){
            ActivityCompat.requestPermissions(this,permission,10160);
        }else{
            PhotoPickerPopup.show(mRvPhoto,2);
            PhotoPickerPopup.getInstance().setOnSelectPhotoListener(this);
        }
    }

    /**
     * Only "delete" and "click" actions are handled, and any other action is ignored.
     */
    @Override
    public void onItemEvent(RecyclerView.ViewHolder viewHolder, String action, View clickView, Object data, int position) {
        switch (action){
            case "delete":{
                // Guards against stale positions, for example when a delete event arrives for an
                // item already removed.
                if(position  < 0 || position >= photoList.size()){
                    return;
                }
                photoList.remove(position);
                photoAdapter.notifyItemRemoved(position);
                break;
            }
            case "click":{
                if(!(data instanceof PublishPhotoModel)){
                    return;
                }

                PublishPhotoModel model = (PublishPhotoModel) data;
                // Clicking an attached photo does nothing; only the add-photo entry opens the
                // picker.
                if(model.isAddPhotoItem){
                    openPhotoPicker();
                }
                break;
            }

        }
    }

    /**
     * Checks again for empty input because this method is public. With no text and no photos it
     * shows a toast and sends nothing.
     */
    public void submitFeedback(String content,String contactInfo){
        List<String> imagePath = getSelectedPhotoPaths();
        if (TextUtils.isEmpty(content) && imagePath.size() == 0) {
            ToastUtils.show("请添加文字或图片");
            return;
        }

        LoadingDialogUtil.show(this, "上传中...", 0);
        // A random folder name keeps the files of each submission apart, and the cleanup in the
        // subscriber relies on it.
        final String cacheUUID = UUID.randomUUID().toString();
        String folderPath = FilePathUtil.getCacheDir(cacheUUID);

        // Skips blank or missing paths. Each remaining photo is compressed, and toList waits for
        // all of them before the copy step.
        Observable.from(getSelectedPhotoPaths())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(photoPath -> {
                    if(TextUtils.isEmpty(photoPath)){
                        return false;
                    }else{
                        File file = new File(photoPath);
                        return file.exists();
                    }
                })
                .flatMap(photoPath->buildCompressObservable(folderPath,photoPath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .map(paths -> {
                    // With no usable photos, null is passed on as the zip path, and the request is
                    // still sent with only text and contact.
                    if(paths == null || paths.isEmpty()){
                        return null;
                    }else{
                        String zipUrl = FilePathUtil.getZipPath(cacheUUID);
                        try {
                            // A copy failure is rethrown as a RuntimeException. That ends the
                            // stream in onError, so no request is sent.
                            FileCopier.copy(folderPath,zipUrl,true);
                        }catch (IOException e){
                            try {
                                throw new IOException(e);
                            }catch (IOException e1){
                                e1.printStackTrace();
                                e.printStackTrace();
                            }
                            throw new RuntimeException(e);
                        }
                        return zipUrl;
                    }
                })
                .flatMap(zipUrl->{
                    return PosterApi.getInstance().submitFeedback(content, contactInfo,zipUrl);
                })
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed upload or copy only removes the dialog and the temp files. The
                    // screen stays open with the input kept.
                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialogUtil.dismiss();
                        FileUtils.delete(FilePathUtil.getZipPath(cacheUUID));
                        FileUtils.delete(folderPath);
                    }

                    @Override
                    public void onNext(ResponseBody mSimpleResponse) {
                        LoadingDialogUtil.dismiss();
                        FileUtils.delete(FilePathUtil.getZipPath(cacheUUID));
                        FileUtils.delete(folderPath);
                        showThanksAndFinish();
                    }
                });

    }

    public void initViews() {
        // Must run first so the @BindView fields are set before mRvPhoto is used below.
        ButterKnife.bind(this);
        PublishPhotoModel model = new PublishPhotoModel();
        model.isAddPhotoItem = true;
        photoList.add(model);
        photoAdapter = new FeedbackPublishPhotoAdapter(photoList);
        mRvPhoto.setLayoutManager(new GridLayoutManager(this,3));
        mRvPhoto.setAdapter(photoAdapter);
        photoAdapter.setOnItemEventListener(this);
        mRvPhoto.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 3dp on every side, so two neighbouring items end up 6dp apart.
                int padding = DensityUtils.dp2px(3.0F);
                outRect.set(padding,padding,padding,padding);
            }
        });
    }

    @OnClick(R.id.tv_question)
    void clickQuestion() {
        WebViewActivity.start(this, getString(R.string.common_question), UrlConfig.getCommonQuestionUrl());
    }

    /**
     * For example, type "微信" and contact "abc" give "微信:abc". An empty contact still sends the
     * prefix and colon. The 10-character minimum applies to the trimmed text.
     */
    @OnClick(R.id.btn_send_feedback)
    void clickSendBtn() {

        String contentStr = etFeedback.getText().toString().trim();
        String contactInfo = contactType + ":" + etContactInfo.getText().toString().trim();
        if (TextUtils.isEmpty(contentStr)) {
            ToastUtils.show(getString(R.string.toast_enter_feedback_content));
            return;
        }

        if (contentStr.length() < 10) {
            ToastUtils.show(getString(R.string.toast_can_not_less_10));
            return;
        }

        submitFeedback(contentStr,contactInfo);
    }

    /**
     * A new popup is built on each click and stored, so onContactTypeSelected can dismiss the one
     * on screen.
     */
    @OnClick(R.id.llSelectContactType)
    void onClickContactTypeSelector() {
        ContactTypePopup.Builder builder = new ContactTypePopup.Builder(this);
        builder.addItem("手机号");
        builder.addItem("QQ号");
        builder.addItem("微信");
        builder.setCheckable(true);
        builder.setOnSelectListener(this);
        contactTypePopup = builder.build();
        contactTypePopup.showBelow(llSelectContactType);
    }

    @Override
    public void onContactTypeSelected(ContactTypePopup contactTypePopup, String name, int index, Object data) {
        contactType = name;
        tvContactType.setText(name);
        if (this.contactTypePopup != null && this.contactTypePopup.isShowing()) {
            this.contactTypePopup.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }
}
