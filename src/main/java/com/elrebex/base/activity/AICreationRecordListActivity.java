/*
 * Hosts four record list pages in a ViewPager2: photo-to-cartoon (0), painting (1), writing (2)
 * and avatar (3). Swiping is off, so pages change only through tab clicks. On pages 0–2, the
 * batch-delete button starts a select mode that hides the tabs, shows select-all and puts the
 * selected count in the title. Page 3 has no select mode and hides that button. Both the toolbar
 * back and the system back leave select mode first and close the screen otherwise.
 * mCurrentPosition, kept in step by onPageSelected, decides which fragment each action reaches.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.fragment.AIAvatarRecordListFragment;
import com.elrebex.base.fragment.AIPaintingRecordListFragment;
import com.elrebex.base.fragment.AIPhoto2CartoonRecordListFragment;
import com.elrebex.base.fragment.AIWritingRecordListFragment;
import com.elrebex.base.manager.EventBroadcaster;
import com.elrebex.base.model.AIAvatarDetail;
import com.elrebex.base.ui.dialog.AIAvatarCompleteNoticeDialog;

import java.util.List;

/**
 * AI创作记录列表
 */
public class AICreationRecordListActivity extends BaseFragmentActivity implements View.OnClickListener,
        AIPhoto2CartoonRecordListFragment.OnPhotoSelectCountListener,
        AIPaintingRecordListFragment.OnRecordSelectCountListener,
        AIAvatarRecordListFragment.OnAIAvatarRecordListListener,
        AIWritingRecordListFragment.OnRecordSelectionListener {
    private TextView mTitleView;
    private ImageView mBatchDeleteButton;
    private TextView mSelectAllView;
    private LinearLayout mTabLayout;
    private TextView mAIPhoto2CartoonView;
    private TextView mAIPaintingView;
    private TextView mAIWritingView;
    private View mDivideView;
    private TextView mAIAvatarView;
    private ViewPager2 mViewPager;
    private AIPhoto2CartoonRecordListFragment mAIPhoto2CartoonRecordFragment;
    private AIPaintingRecordListFragment mAIPaintingRecordListFragment;
    private AIWritingRecordListFragment mAIWritingRecordListFragment;
    private AIAvatarRecordListFragment mAIAvatarRecordListFragment;
    /**
     * Index of the visible page, 0–3 as mapped in createFragment; it starts from the intent and is
     * then updated in onPageSelected.
     */
    private int mCurrentPosition = 0;

    /**
     * The index is not range-checked here; it is stored under EXTRA_PAGE_INDEX for onCreate.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, AICreationRecordListActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", index);
        context.startActivity(intent);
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_creation_record_list);
        mTitleView = findViewById(R.id.txt_title);
        mBatchDeleteButton = findViewById(R.id.imgv_batch_delete);
        mSelectAllView = findViewById(R.id.txt_select_all);
        mTabLayout = findViewById(R.id.llayout_tab);
        mAIPhoto2CartoonView = findViewById(R.id.txt_photo2cartoon);
        mAIPaintingView = findViewById(R.id.txt_ai_painting);
        mAIWritingView = findViewById(R.id.txt_ai_writing);
        mDivideView = findViewById(R.id.view_divide);
        mAIAvatarView = findViewById(R.id.txt_ai_avatar);
        mViewPager = findViewById(R.id.vp_record_content);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mBatchDeleteButton.setOnClickListener(this);
        mSelectAllView.setOnClickListener(this);
        mAIPhoto2CartoonView.setOnClickListener(this);
        mAIPaintingView.setOnClickListener(this);
        mAIWritingView.setOnClickListener(this);
        mAIAvatarView.setOnClickListener(this);

        // After the activity is recreated, the FragmentManager restores the earlier fragments.
        // Reusing them makes the listeners below attach to the instances actually on screen, not
        // to new unattached ones.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AIPhoto2CartoonRecordListFragment) {
                mAIPhoto2CartoonRecordFragment = (AIPhoto2CartoonRecordListFragment) fragment;
            } else if (fragment instanceof AIPaintingRecordListFragment) {
                mAIPaintingRecordListFragment = (AIPaintingRecordListFragment) fragment;
            } else if (fragment instanceof AIWritingRecordListFragment) {
                mAIWritingRecordListFragment = (AIWritingRecordListFragment) fragment;
            } else if (fragment instanceof AIAvatarRecordListFragment) {
                mAIAvatarRecordListFragment = (AIAvatarRecordListFragment) fragment;
            }
        }
        if (mAIPhoto2CartoonRecordFragment == null) {
            mAIPhoto2CartoonRecordFragment = new AIPhoto2CartoonRecordListFragment();
        }
        mAIPhoto2CartoonRecordFragment.setOnAIPhoto2CartoonRecordListListener(this);
        if (mAIPaintingRecordListFragment == null) {
            mAIPaintingRecordListFragment = new AIPaintingRecordListFragment();
        }
        mAIPaintingRecordListFragment.setOnAIPaintingRecordListListener(this);
        if (mAIWritingRecordListFragment == null) {
            mAIWritingRecordListFragment = new AIWritingRecordListFragment();
        }
        mAIWritingRecordListFragment.setOnAIWritingRecordListListener(this);
        if (mAIAvatarRecordListFragment == null) {
            mAIAvatarRecordListFragment = new AIAvatarRecordListFragment();
        }
        mAIAvatarRecordListFragment.setOnAIAvatarRecordListListener(this);

        // Only the tab clicks in onClick change pages.
        mViewPager.setUserInputEnabled(false);
        // With four pages, a limit of 3 keeps every page within reach of the current one, so all
        // pages stay created and keep their state while hidden.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // The held instances are returned instead of new ones, so the select-mode calls
                // act on the displayed fragments. Any position other than 0–2 gets the avatar
                // page.
                if (position == 0) {
                    return mAIPhoto2CartoonRecordFragment;
                } else if (1 == position) {
                    return mAIPaintingRecordListFragment;
                } else if (2 == position) {
                    return mAIWritingRecordListFragment;
                }
                return mAIAvatarRecordListFragment;
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // This keeps the tab selection and the batch-delete button in step with the page; the
            // button is hidden on page 3, which has no select mode.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mCurrentPosition = position;
                mAIPhoto2CartoonView.setSelected(position == 0);
                mAIPaintingView.setSelected(1 == position);
                mAIWritingView.setSelected(2 == position);
                mAIAvatarView.setSelected(3 == position);
                mBatchDeleteButton.setVisibility(3 == position ? View.GONE : View.VISIBLE);
            }
        });

        int initIndex = 0;
        if (getIntent() != null) {
            initIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", 0);
        }
        mCurrentPosition = initIndex;
        // The jump is not animated; the page-change callback registered above updates
        // mCurrentPosition and the tabs.
        mViewPager.setCurrentItem(mCurrentPosition, false);
    }

    /**
     * The batch-delete button is hidden on page 3, so this runs for pages 0–2. Painting and
     * cartoon use setSelectMode, while writing uses setEditMode.
     */
    private void enterSelectMode() {
        mTabLayout.setVisibility(View.GONE);
        mBatchDeleteButton.setVisibility(View.GONE);
        mSelectAllView.setVisibility(View.VISIBLE);

        if (1 == mCurrentPosition) {
            mAIPaintingRecordListFragment.setSelectMode(true);
        } else if (mCurrentPosition == 0) {
            mAIPhoto2CartoonRecordFragment.setSelectMode(true);
        } else if (2 == mCurrentPosition) {
            mAIWritingRecordListFragment.setEditMode(true);
        }
    }

    /**
     * When the current page is not in select mode, the toolbar back closes the screen instead.
     */
    private void exitSelectMode() {
        if (!isCurrentInSelectMode()) {
            finish();
            return;
        }

        mTabLayout.setVisibility(View.VISIBLE);
        mBatchDeleteButton.setVisibility(View.VISIBLE);
        mSelectAllView.setVisibility(View.GONE);
        // Resets the title that the selection count callbacks replaced.
        mTitleView.setText(R.string.creation_record);

        if (1 == mCurrentPosition) {
            mAIPaintingRecordListFragment.setSelectMode(false);
        } else if (mCurrentPosition == 0) {
            mAIPhoto2CartoonRecordFragment.setSelectMode(false);
        } else if (2 == mCurrentPosition) {
            mAIWritingRecordListFragment.setEditMode(false);
        }
    }

    private void selectAllInCurrentPage() {
        if (1 == mCurrentPosition) {
            mAIPaintingRecordListFragment.selectAll();
        } else if (mCurrentPosition == 0) {
            mAIPhoto2CartoonRecordFragment.selectAll();
        } else if (2 == mCurrentPosition) {
            mAIWritingRecordListFragment.selectAll();
        }
    }

    /**
     * Page 3 has no select mode, so back on that page always leaves the screen.
     */
    private boolean isCurrentInSelectMode() {
        if (1 == mCurrentPosition) {
            return mAIPaintingRecordListFragment.isSelectMode();
        } else if (mCurrentPosition == 0) {
            return mAIPhoto2CartoonRecordFragment.isSelectMode();
        } else if (2 == mCurrentPosition) {
            return mAIWritingRecordListFragment.isEditMode();
        }
        return false;
    }

    /**
     * Three listener interfaces report counts under different names; each puts the count into the
     * same title format, so a count of 3 gives the format filled with 3.
     */
    @Override
    public void onSelectCountChanged(int selectCount) {
        mTitleView.setText(String.format(getString(R.string.selected_count_format), selectCount));
    }

    @Override
    public void onSelectionCountChanged(int selectionCount) {
        mTitleView.setText(String.format(getString(R.string.selected_count_format), selectionCount));
    }

    @Override
    public void onSelectCountChanged2(int selectedCount) {
        mTitleView.setText(String.format(getString(R.string.selected_count_format), selectedCount));
    }

    /**
     * Restores the UI in the same steps as exitSelectMode, but outside select mode it defers to
     * the platform back handling instead of calling finish directly.
     */
    @Override
    public void onBackPressed() {
        if (isCurrentInSelectMode()) {
            mTabLayout.setVisibility(View.VISIBLE);
            mBatchDeleteButton.setVisibility(View.VISIBLE);
            mSelectAllView.setVisibility(View.GONE);
            mTitleView.setText(R.string.creation_record);

            if (1 == mCurrentPosition) {
                mAIPaintingRecordListFragment.setSelectMode(false);
            } else if (mCurrentPosition == 0) {
                mAIPhoto2CartoonRecordFragment.setSelectMode(false);
            } else if (2 == mCurrentPosition) {
                mAIWritingRecordListFragment.setEditMode(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_back == id) {
            exitSelectMode();
        } else if (R.id.imgv_batch_delete == id) {
            enterSelectMode();
        } else if (R.id.txt_select_all == id) {
            selectAllInCurrentPage();
        } else if (R.id.txt_photo2cartoon == id) {
            // Tapping the tab that is already shown does nothing; the other tabs follow the same
            // pattern.
            if (mCurrentPosition == 0) {
                return;
            }
            mViewPager.setCurrentItem(0);
        } else if (R.id.txt_ai_painting == id) {
            if (mCurrentPosition == 1) {
                return;
            }
            mViewPager.setCurrentItem(1);
        } else if (R.id.txt_ai_writing == id) {
            if (mCurrentPosition == 2) {
                return;
            }
            mViewPager.setCurrentItem(2);
        } else if (R.id.txt_ai_avatar == id) {
            if (mCurrentPosition == 3) {
                return;
            }

            mViewPager.setCurrentItem(3);
        }
    }

    @Override
    public void onRecordChosen(AIAvatarDetail item) {
        // Same sequence as the standalone record list: three events, open the make screen for the
        // chosen record, then close.
        EventBroadcaster.getInstance().sendEvent(new Intent(), 71);
        EventBroadcaster.getInstance().sendEvent(new Intent(), 67);
        EventBroadcaster.getInstance().sendEvent(new Intent(), 72);
        AIAvatarMakeActivity.start(this, item.aiPortraitId);

        finish();
    }

    /**
     * Starts as true here; showCopyRecordDone then limits the notice to one showing per activity
     * instance.
     */
    public boolean showCopyRecordNotice = true;
    private boolean showCopyRecordDone = false;

    @Override
    public void onRecordsLoaded(List<AIAvatarDetail> records) {
        // The avatar fragment stays alive off screen, so it may report a load while another page
        // is shown. Those reports are ignored, and the notice appears only for a load reported
        // while page 3 is current.
        if (3 != mCurrentPosition) {
            return;
        }

        if (showCopyRecordNotice && !showCopyRecordDone) {
            int dueHour = 1;
            if (records != null && !records.isEmpty()) {
                AIAvatarDetail aiAvatarDetail = records.get(0);
                // As in the record list screen, hours are rounded up: a dueSec of 7200 gives 3,
                // and a null or empty list gives 1.
                dueHour = (int) (aiAvatarDetail.dueSec / 3600) + 1;
            }

            AIAvatarCompleteNoticeDialog.showNotice(getSupportFragmentManager(), dueHour);
            showCopyRecordDone = true;
        }
    }
}
