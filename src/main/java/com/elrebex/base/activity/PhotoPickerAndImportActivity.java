/*
 * Sets no layout of its own: on first creation it opens the photo picker and waits for its result.
 * The returned paths either go to uploadAvatarPhotos, when the import type equals
 * IMPORT_AI_AVATAR, or are passed to DesignManager to open the collage templates. A progress
 * dialog is shown for the duration of either request, and the screen finishes once the result
 * arrives, whether it succeeded or failed. A cancelled or empty pick also finishes it immediately.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.ResultCallback;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.AIAvatarDetailManager;
import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.ProgressDialogUtils;
import com.elrebex.base.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 选择多张照片并导入：AI头像上传照片后进入性别选择，拼图则用照片打开拼图模板
 */
public class PhotoPickerAndImportActivity extends BaseFragmentActivity {
    /**
     * Only this exact value selects the avatar upload; any other value, including null, opens the
     * collage templates.
     */
    public static final String IMPORT_AI_AVATAR = "TOOL_TYPE_AI_AVATAR";
    private static final int REQUEST_PICK_PHOTOS = 3020;

    private String mImportType;

    /**
     * @param importType IMPORT_AI_AVATAR上传AI头像照片，null为拼图
     */
    public static void start(Context context, String importType) {
        Intent intent = new Intent(context, PhotoPickerAndImportActivity.class);
        intent.putExtra("EXTRA_DATAS", importType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImportType = getIntent().getStringExtra("EXTRA_DATAS");
        // The picker opens only on first creation. After the activity is recreated, its pending
        // result still arrives in onActivityResult, and launching it again would open a second
        // picker.
        if (savedInstanceState == null) {
            PhotoPickerActivity.launchForResultDefaultCamera(this, REQUEST_PICK_PHOTOS, true, 9, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_PICK_PHOTOS != requestCode) {
            return;
        }
        // A cancelled pick, a missing Intent and an empty list all end here with no further
        // action.
        ArrayList<String> paths = (RESULT_OK == resultCode && data != null) ? data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_PHOTO_PATH_LIST) : null;
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }

        if (TextUtils.equals(IMPORT_AI_AVATAR, mImportType)) {
            uploadAvatarPhotos(paths);
        } else {
            ProgressDialogUtils.show(this, getString(R.string.process_image_prompt), 0);
            // The screen finishes in the callback whatever the outcome; a toast is shown only when
            // opening fails.
            DesignManager.getInstance().requestTemplatesAndOpen(this, paths, new ResultCallback<Boolean>() {
                @Override
                public void onComplete(Boolean success) {
                    ProgressDialogUtils.dismiss();
                    if (!success) {
                        ToastHelper.showToastResId(R.string.open_failed);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * 上传并检查照片，成功后把任务号交给AIAvatarDetailManager，再进入性别选择
     */
    private void uploadAvatarPhotos(List<String> paths) {
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, and the +1 moves that to 1 to
        // MAX_VALUE - 1, so the id is never zero or negative. The same number goes to the upload
        // as text and is later stored as the task id.
        final int taskId = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        ProgressDialogUtils.show(this, getString(R.string.uploading), 0);
        ApiManager.getInstance().uploadFiles(String.valueOf(taskId), paths).subscribe(new ResponseSubscriber<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ProgressDialogUtils.dismiss();
                ToastHelper.showToastResId(R.string.request_failed);
                finish();
            }

            @Override
            public void onResponse(BaseResponse response) {
                ProgressDialogUtils.dismiss();
                // Only a successful response stores the task id and moves on. Otherwise the
                // server's message is shown when it has one, else a generic request-failed text.
                if (response != null && response.isSucceed()) {
                    AIAvatarDetailManager.getInstance().setTaskId(taskId);
                    GenderSelectionActivity.start(PhotoPickerAndImportActivity.this);
                } else if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                    ToastHelper.showToastTextApp(response.getMsg());
                } else {
                    ToastHelper.showToastResId(R.string.request_failed);
                }
                // The gender screen has already been started before this finish, so it becomes the
                // visible screen.
                finish();
            }
        });
    }
}
