/*
 * Shows the screen where a user starts making an AI avatar: a two-column staggered grid of bundled
 * sample previews, a records button with a reminder dot, a make button and a policy link. start
 * stores the id in the shared AIAvatarDetailManager singleton instead of the Intent, then launches
 * the screen. onCreate builds the grid and, for a logged-in user only, asks the server for a tag
 * count that decides whether the reminder dot shows. Every tap goes through onClick, which drops
 * taps closer than one second apart. A records tap by a logged-out user records a pending code in
 * LoginPendingManager, which onEvent later acts on or clears.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.AIAvatarPreviewListAdapter;
import com.elrebex.base.api.ApiManager;
import com.elrebex.base.api.ResponseSubscriber;
import com.elrebex.base.manager.AIAvatarDetailManager;
import com.elrebex.base.manager.LoginPendingManager;
import com.elrebex.base.model.AIAvatarFinishTagCount;
import com.elrebex.base.model.AIAvatarPreview;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.AIAvatarRequirementsDialog;
import com.elrebex.base.ui.dialog.BaseDialogFragment;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DensityUtil;
import com.elrebex.base.util.LoginNavigator;
import com.elrebex.base.util.UrlConfig;

import java.util.ArrayList;
import java.util.List;

public class AIAvatarMakeActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Time of the last tap in milliseconds. It starts at 0, so the first tap is always far more
     * than one second after it and passes the check.
     */
    private long lastClickTime;
    private RecyclerView previewRecycler;
    private ImageView recordsRemindView;

    private AIAvatarPreviewListAdapter previewAdapter;

    /**
     * The id goes into the AIAvatarDetailManager singleton, not an Intent extra, and nothing in
     * this class reads it back.
     */
    public static void start(Context context, long mId) {
        AIAvatarDetailManager.getInstance().setMakeId(mId);
        context.startActivity(new Intent(context, AIAvatarMakeActivity.class));
    }

    @Override
    public void onClick(View v) {
        // 1秒内的重复点击忽略
        long clickTime = System.currentTimeMillis();
        // lastClickTime is updated before the check, so every dropped tap also restarts the
        // window. Taps at 5000, 5800, 6600 and 7700 ms: the first is accepted, the next two are
        // ignored (800 ms each), and the last is accepted (1100 ms after 6600).
        float timeInterval = clickTime - lastClickTime;
        lastClickTime = clickTime;
        if (timeInterval < 1000) {
            return;
        }

        // One listener serves all four views, so the one-second guard is shared between them. For
        // example, a back tap right after a make tap is ignored too.
        int viewId = v.getId();
        if (R.id.imgv_back == viewId) {
            finish();
        } else if (R.id.imgv_records == viewId) {
            if (!UserCache.getInstance().isUserLogin()) {
                // PENDING_CODE_AI_AVATAR_RECORDS is recorded so that after login, onEvent case 0
                // opens the records list this tap asked for.
                LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.PENDING_CODE_AI_AVATAR_RECORDS);
                LoginNavigator.startLogin(this);
            } else {
                // Mode 3 is the same value the payment screens pass. The reminder dot is hidden
                // here and stays hidden until this screen is created again.
                AICreationRecordListActivity.start(AIAvatarMakeActivity.this, 3);

                recordsRemindView.setVisibility(View.GONE);
            }
        } else if (R.id.txt_make_ai_avatar == viewId) {
            // The photo picker opens only from the dialog's dismiss callback, so the requirements
            // dialog must be closed before a photo can be picked.
            AIAvatarRequirementsDialog.showWithListener(getSupportFragmentManager(), new BaseDialogFragment.OnDismissListener() {
                @Override
                public void onDismissed(BaseDialogFragment dialog) {
                    PhotoPickerAndImportActivity.start(AIAvatarMakeActivity.this, PhotoPickerAndImportActivity.IMPORT_AI_AVATAR);
                }
            });
        } else if (R.id.txt_ai_make_policy == viewId) {
            // The policy page opens with an empty title string.
            WebViewActivity.start(this, "", UrlConfig.getAIMakePolicyUrl());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_avatar_make);

        previewRecycler = findViewById(R.id.recyv_preview_list);
        recordsRemindView = findViewById(R.id.imgv_maked_records_remind);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_records).setOnClickListener(this);
        findViewById(R.id.txt_make_ai_avatar).setOnClickListener(this);
        findViewById(R.id.txt_ai_make_policy).setOnClickListener(this);

        // Two vertical columns. The staggered layout lets previews of different heights stack
        // without lining up in rows.
        previewRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        previewAdapter = new AIAvatarPreviewListAdapter();
        // Each item is half of the screen width minus 60 dp. A 1080 px screen at density 3 gives
        // (1080 - 180) / 2 = 450 px. Changing this or the 6 dp side offsets below changes how the
        // two columns fit across the screen.
        previewAdapter.setItemWidth((DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(60)) / 2);
        previewRecycler.setAdapter(previewAdapter);
        previewRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Each item gets 6 dp on both sides and 12 dp below, so items in neighbouring
                // columns sit 12 dp apart.
                outRect.set(DensityUtil.dp2px(6), 0, DensityUtil.dp2px(6), DensityUtil.dp2px(12));
            }
        });
        // The fixed sample list pairs each preview drawable with an origin drawable, and several
        // previews share the same origin. The order here is the display order.
        List<AIAvatarPreview> previewList = new ArrayList<>();
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_1), getDrawable(R.drawable.ai_avatar_origin_1)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_2), getDrawable(R.drawable.ai_avatar_origin_1)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_3), getDrawable(R.drawable.ai_avatar_origin_2)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_4), getDrawable(R.drawable.ai_avatar_origin_4)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_5), getDrawable(R.drawable.ai_avatar_origin_3)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_6), getDrawable(R.drawable.ai_avatar_origin_1)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_7), getDrawable(R.drawable.ai_avatar_origin_2)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_8), getDrawable(R.drawable.ai_avatar_origin_2)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_9), getDrawable(R.drawable.ai_avatar_origin_4)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_10), getDrawable(R.drawable.ai_avatar_origin_4)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_11), getDrawable(R.drawable.ai_avatar_origin_1)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_12), getDrawable(R.drawable.ai_avatar_origin_1)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_13), getDrawable(R.drawable.ai_avatar_origin_2)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_14), getDrawable(R.drawable.ai_avatar_origin_3)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_15), getDrawable(R.drawable.ai_avatar_origin_3)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_16), getDrawable(R.drawable.ai_avatar_origin_4)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_17), getDrawable(R.drawable.ai_avatar_origin_1)));
        previewList.add(new AIAvatarPreview(getDrawable(R.drawable.ai_avatar_preview_18), getDrawable(R.drawable.ai_avatar_origin_3)));

        previewAdapter.setData(previewList);

        // The count is fetched only when logged in. Otherwise the reminder dot keeps the
        // visibility given by the layout.
        if (UserCache.getInstance().isUserLogin()) {
            ApiManager.getInstance().getAIAvatarTagCount().subscribe(new ResponseSubscriber<BaseResponse<AIAvatarFinishTagCount>>() {
                @Override
                public void onResponse(BaseResponse<AIAvatarFinishTagCount> response) {
                    // The dot shows only for a successful response whose count is above zero. A
                    // null response, a failure flag or a count of 0 all hide it.
                    if (null != response && response.isSucceed() && response.getResult().count > 0) {
                        recordsRemindView.setVisibility(View.VISIBLE);
                    } else {
                        recordsRemindView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);

                    // An error hides the dot rather than leaving it as the layout set it.
                    recordsRemindView.setVisibility(View.GONE);
                }
            });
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
    public void onEvent(int what, Intent intent) {
        super.onEvent(what, intent);
        // Only codes 0, 4 and 71 are handled; any other code does nothing beyond the super call.
        switch (what) {
            case 0:
                // If the pending code is PENDING_CODE_AI_AVATAR_RECORDS, login was started from the
                // records button. The code is reset after use so the records list opens only once.
                int pendCode = LoginPendingManager.getInstance().getPendingCode();
                if (LoginPendingManager.PENDING_CODE_AI_AVATAR_RECORDS == pendCode) {
                    // Unlike the direct tap in onClick, this path leaves recordsRemindView as it
                    // is.
                    AICreationRecordListActivity.start(AIAvatarMakeActivity.this, 3);

                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                }
                break;
            // Event 4 only clears a pending PENDING_CODE_AI_AVATAR_RECORDS without opening
            // anything, so a later login does not trigger the records list.
            case 4:
                int pendingCode = LoginPendingManager.getInstance().getPendingCode();
                if (LoginPendingManager.PENDING_CODE_AI_AVATAR_RECORDS == pendingCode) {
                    LoginPendingManager.getInstance().setPendingCode(LoginPendingManager.pendingCodeDefault);
                }

                break;
            // Code 71 is one of the events both payment screens broadcast after a successful make,
            // so this screen closes along with them.
            case 71:
                finish();
                break;
        }
    }
}
