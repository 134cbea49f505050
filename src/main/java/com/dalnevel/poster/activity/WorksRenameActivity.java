/*
 * Lets the user rename one or more works. The launch intent supplies an id array, the current name
 * and a local or remote flag. Pressing the title bar's right text commits the rename, and an empty
 * or unchanged name just closes the page. Local works are renamed in the LitePal EditContent table
 * for the logged-in user, and remote ones go through PosterApi.renameWorks. On success either path
 * posts event 9 with the id array and the new name, and then the page closes.
 */
package com.dalnevel.poster.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnevel.poster.network.PosterApi;
import com.dalnevel.poster.network.ResponseSubscriber;
import com.dalnevel.poster.manager.EventBus;
import com.dalnevel.poster.utils.ToastUtils;
import com.dalnevel.poster.utils.ColorUtils;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.ui.TitleBar;
import com.dalnevel.poster.user.UserCache;
import com.pinma.poster.R;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 作品重命名页
 */
public class WorksRenameActivity extends BaseFragmentActivity {
    @BindView(R.id.customv_titlebar)
    TitleBar mTitlebar;
    @BindView(R.id.et_name)
    EditText mNameEditText;

    private long[] worksIds;
    private String worksName;
    private boolean isLocal;

    /**
     * Nothing is started when the context is null or the id array is null or empty, so callers
     * need not check those cases.
     */
    public static void launch(Context context, long[] worksIds, String worksName, boolean isLocal) {
        if(null != context && null != worksIds && 0 != worksIds.length){
            Intent intent = new Intent(context, WorksRenameActivity.class);
            intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
            intent.putExtra("EXTRA_WORKS_NAME", worksName);
            intent.putExtra("EXTRA_WORKS_IS_LOCAL", isLocal);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return ColorUtils.parseColor("#ffffff");
    }

    @Override
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_rename);
        ButterKnife.bind(this);

        // A missing ids extra leaves worksIds null, and commitRename then closes the page without
        // changing anything.
        if(null != getIntent()){
            worksIds = getIntent().getLongArrayExtra("EXTRA_WORKS_ID_LIST");

            worksName = getIntent().getStringExtra("EXTRA_WORKS_NAME");
            // The field is filled in only when a non-empty name was passed.
            if(!TextUtils.isEmpty(worksName)){
                mNameEditText.setText(worksName);
            }

            // When the flag is absent it defaults to false, and the works are treated as remote.
            isLocal = getIntent().getBooleanExtra("EXTRA_WORKS_IS_LOCAL", false);
        }

        mTitlebar.setOnBackBtnClickListener(new TitleBar.OnBackBtnClickListener() {
            @Override
            public void onBackBtnClick() {
                finish();
            }
        });
        mTitlebar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitRename();
            }
        });
    }

    private void commitRename(){
        String name = mNameEditText.getText().toString();
        // The name is used exactly as typed. TextUtils.isEmpty rejects only null or zero length,
        // so a name of spaces passes. A name equal to the old one skips all work.
        if(null == worksIds || 0 == worksIds.length
            || TextUtils.isEmpty(name) || TextUtils.equals(name, worksName)){
            finish();
            return;
        }

        if(isLocal){
            for(int i=0; i<worksIds.length; i++){
                ContentValues values = new ContentValues();
                values.put("name",name);
                // Each id gets its own update, limited to the current user's rows. An id with no
                // matching row changes nothing.
                LitePal.updateAll(EditContent.class, values, "userId=? and worksId=?", String.valueOf(UserCache.getInstance().getUserId()), String.valueOf(worksIds[i]));
            }

            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
            intent.putExtra("EXTRA_WORKS_NAME", name);
            EventBus.getInstance().post(intent, 9);
            finish();
        }else{
            // The API takes a List<Long>, so the primitive ids are boxed one at a time.
            List<Long> idList = new ArrayList<>();
            for(int i=0; i<worksIds.length; i++){
                idList.add(worksIds[i]);
            }
            PosterApi.getInstance().renameWorks(idList, name)
                    .subscribe(new ResponseSubscriber<BaseResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            finish();
                        }

                        // The page closes when the request completes or fails, not when onResponse
                        // runs.
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                            finish();
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            // A null response is ignored. A refused rename shows the server's
                            // message and posts no event.
                            if (null == response) return;
                            if (response.isSucceed()) {
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_WORKS_ID_LIST", worksIds);
                                intent.putExtra("EXTRA_WORKS_NAME", name);
                                EventBus.getInstance().post(intent, 9);
                            } else {
                                ToastUtils.show(response.getMsg());
                            }
                        }
                    });
        }
    }
}
