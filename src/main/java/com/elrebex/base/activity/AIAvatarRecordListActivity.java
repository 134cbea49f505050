/*
 * Hosts the avatar record list fragment. When launched with EXTRA_DATAS true, it shows a
 * completion notice once, after the fragment first reports loaded records. Choosing a record sends
 * three events, opens the make screen for that record's aiPortraitId and closes this screen.
 */
package com.elrebex.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.fragment.AIAvatarRecordListFragment;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.ui.dialog.AIAvatarCompleteNoticeDialog;

import java.util.List;

/**
 * AI数字人记录列表
 */
public class AIAvatarRecordListActivity extends BaseFragmentActivity implements View.OnClickListener, AIAvatarRecordListFragment.OnAIAvatarRecordListListener {
    private AIAvatarRecordListFragment mAIAvatarRecordListFragment;
    /**
     * Public, but onCreate overwrites it from the intent, so only the EXTRA_DATAS extra decides
     * its value.
     */
    public boolean showNoticeOnLoad = false;
    private boolean showNoticeDone = false;

    @Override
    public void onRecordChosen(AIAvatarDetail item) {
        // The events are sent before the make screen starts and before this activity finishes.
        EventBroadcaster.getInstance().sendEvent(new Intent(), 71);
        EventBroadcaster.getInstance().sendEvent(new Intent(), 67);
        EventBroadcaster.getInstance().sendEvent(new Intent(), 72);
        AIAvatarMakeActivity.start(this, item.aiPortraitId);

        finish();
    }

    @Override
    public void onRecordsLoaded(List<AIAvatarDetail> records) {
        // showNoticeDone limits the notice to once per activity instance, even if the fragment
        // reports records again.
        if (showNoticeOnLoad && !showNoticeDone) {
            int dueHour = 1;
            if (records != null && !records.isEmpty()) {
                AIAvatarDetail aiAvatarDetail = records.get(0);
                // Hours are rounded up from the first record's dueSec: 0–3599 s gives 1, 3600
                // gives 2 and 5400 gives 2. A null or empty list keeps 1.
                dueHour = (int) (aiAvatarDetail.dueSec / 3600) + 1;
            }

            AIAvatarCompleteNoticeDialog.showNotice(getSupportFragmentManager(), dueHour);
            showNoticeDone = true;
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
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_avatar_record_list);
        findViewById(R.id.imgv_back).setOnClickListener(this);

        mAIAvatarRecordListFragment = new AIAvatarRecordListFragment();
        mAIAvatarRecordListFragment.setOnAIAvatarRecordListListener(this);
        // The listener is set before the fragment is added, so its callbacks reach this activity.
        addFragment(R.id.flayout_record_list_container, mAIAvatarRecordListFragment);

        showNoticeOnLoad = false;
        if (getIntent() != null) {
            showNoticeOnLoad = getIntent().getBooleanExtra("EXTRA_DATAS", false);
        }
        showNoticeDone = false;
    }
}
