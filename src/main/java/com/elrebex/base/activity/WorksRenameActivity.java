/*
 * Renames one or more works to a single new name. start refuses a null context or an empty id
 * array; onCreate reads the ids, the original name (used to prefill the field) and the local flag,
 * and the title bar's right text calls submitRename. Remote works are renamed through ApiManager,
 * and local ones by updating stored EditContent rows for the current user. Both success paths
 * broadcast event 9 with the ids and the new name, so listeners handle them the same way. The
 * screen closes right away when there is nothing to change or the works are local, and after the
 * request ends when they are remote.
 */
package com.elrebex.base.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class WorksRenameActivity extends BaseFragmentActivity {
    private TitleBar titleBar;
    private EditText nameEdit;

    /**
     * May be null if the intent lacked the extra; submitRename checks for null and for length zero
     * before use.
     */
    private long[] worksIds;
    private String originalName;
    private boolean isLocal;

    public static void start(Context context, long[] worksArray, String worksName, boolean isLocal) {
        if (context == null || worksArray == null || worksArray.length == 0) {
            return;
        }

        Intent intent = new Intent(context, WorksRenameActivity.class);
        intent.putExtra("EXTRA_WORKS_ID_LIST", worksArray);
        intent.putExtra("EXTRA_WORKS_NAME", worksName);
        intent.putExtra("EXTRA_WORKS_IS_LOCAL", isLocal);
        context.startActivity(intent);
    }

    private void submitRename() {
        String newName = nameEdit.getText().toString();

        // No request is made when there are no ids, the name is empty, or it equals the original.
        // For example, leaving "Trip" unchanged just closes; the text is not trimmed, so " Trip"
        // counts as a new name.
        if (worksIds == null || worksIds.length == 0 || TextUtils.isEmpty(newName) || TextUtils.equals(newName, originalName)) {
            finish();
            return;
        }

        if (!isLocal) {
            // The primitive ids are boxed into a List<Long> for the API call.
            List<Long> idList = new ArrayList<>();
            for (int i = 0; i < worksIds.length; i++) {
                idList.add(worksIds[i]);
            }
            ApiManager.getInstance().updateUserWorksTitle(idList, newName)
                    .subscribe(new ResponseSubscriber<BaseResponse>() {
                        // The activity is finished in both onCompleted and onError, so the screen
                        // closes however the request ends.
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            WorksRenameActivity.this.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            WorksRenameActivity.this.finish();
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response == null) {
                                return;
                            }

                            // On success, the same long[] and the new name are broadcast as event
                            // 9; otherwise the server's message is shown as a toast.
                            if (response.isSucceed()) {
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
                                intent.putExtra("EXTRA_WORKS_NAME", newName);
                                EventBroadcaster.getInstance().sendEvent(intent, 9);
                            } else {
                                ToastHelper.showToastTextApp(response.getMsg());
                            }
                        }
                    });
        } else {
            // Each id updates the rows matching both the current user id and that works id; an id
            // with no matching row changes nothing.
            for (int i = 0; i < worksIds.length; i++) {
                // 更新修改作品名称
                ContentValues values = new ContentValues();
                values.put("name", newName);
                LitePal.updateAll(EditContent.class, values, "userId=? and worksId=?", String.valueOf(UserCache.getInstance().getUserId()), String.valueOf(worksIds[i]));
            }

            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
            intent.putExtra("EXTRA_WORKS_NAME", newName);
            // Sends the same payload as the remote success path, then closes.
            EventBroadcaster.getInstance().sendEvent(intent, 9);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_works_rename);

        titleBar = findViewById(R.id.customv_titlebar);
        nameEdit = findViewById(R.id.et_name);

        if (getIntent() != null) {
            worksIds = getIntent().getLongArrayExtra("EXTRA_WORKS_ID_LIST");
            originalName = getIntent().getStringExtra("EXTRA_WORKS_NAME");
            // The field is prefilled only for a non-empty name, so a missing name leaves it blank
            // and any typed name then differs from originalName.
            if (!TextUtils.isEmpty(originalName)) {
                nameEdit.setText(originalName);
            }
            isLocal = getIntent().getBooleanExtra("EXTRA_WORKS_IS_LOCAL", false);
        }

        // Back closes without saving.
        titleBar.setOnBackBtnClickListener(new TitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                WorksRenameActivity.this.finish();
            }
        });
        titleBar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRename();
            }
        });
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtils.parseColor("#ffffff");
    }

    @Override
    protected boolean isStatusBarLight() {
        return true;
    }
}
