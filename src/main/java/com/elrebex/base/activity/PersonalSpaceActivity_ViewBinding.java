/*
 * Binds PersonalSpaceActivity's annotated view fields and click methods to the views under a given
 * root. The constructor looks up each id and stores the view in the activity's field. For each
 * clickable id it also attaches a debouncing listener that calls the matching activity method,
 * keeping its own reference to that view. unbind reverses this: it clears the target, nulls the
 * activity's fields and removes every listener, and it may be called only once.
 */
package com.elrebex.base.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class PersonalSpaceActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, which marks the bindings as cleared.
     */
    private PersonalSpaceActivity target;

    /**
     * Clickable views are kept so unbind can detach their listeners; the same holds for the view
     * fields that follow.
     */
    private View viewBatchOperate;

    private View viewCancel;

    private View viewUpgrade;

    private View viewWorks;

    private View viewDrafts;

    private View viewCollects;

    /**
     * The back button has no field on the activity, so this is the only reference kept to it.
     */
    private View viewBack;

    @UiThread
    public PersonalSpaceActivity_ViewBinding(final PersonalSpaceActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing; the description string names the field
        // and method in that error.
        view = Utils.findRequiredView(source, R.id.imgv_batch_operate, "field 'mBatchOpImgView' and method 'onBatchOperateClick'");
        // castView checks the type and throws if the view is not an ImageView.
        target.mBatchOpImgView = Utils.castView(view, R.id.imgv_batch_operate, "field 'mBatchOpImgView'", ImageView.class);
        viewBatchOperate = view;
        // The debouncing listener ignores further clicks until a runnable it posts to the main
        // thread re-enables clicking, then forwards to the activity's handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBatchOperateClick();
            }
        });
        // Views without click handlers are looked up and type-checked in one step.
        target.mCloudSpaceLayout = Utils.findRequiredViewAsType(source, R.id.llayout_cloud_space, "field 'mCloudSpaceLayout'", LinearLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.llayout_tab, "field 'mTabLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.txt_cancel, "field 'mCancelTxtView' and method 'onCancelClick'");
        target.mCancelTxtView = Utils.castView(view, R.id.txt_cancel, "field 'mCancelTxtView'", TextView.class);
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        target.mSpaceCapacityTxtView = Utils.findRequiredViewAsType(source, R.id.txt_space_capacity, "field 'mSpaceCapacityTxtView'", TextView.class);
        target.mSpaceUsedTxtView = Utils.findRequiredViewAsType(source, R.id.txt_space_already_used, "field 'mSpaceUsedTxtView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txt_space_upgrade, "field 'mSpaceUpgradeTxtView' and method 'onUpgradeClick'");
        target.mSpaceUpgradeTxtView = Utils.castView(view, R.id.txt_space_upgrade, "field 'mSpaceUpgradeTxtView'", TextView.class);
        viewUpgrade = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUpgradeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_works, "field 'mWorksTxtView' and method 'onWorksClick'");
        target.mWorksTxtView = Utils.castView(view, R.id.txt_works, "field 'mWorksTxtView'", TextView.class);
        viewWorks = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onWorksClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_drafts, "field 'mDraftsTxtView' and method 'onDraftsClick'");
        target.mDraftsTxtView = Utils.castView(view, R.id.txt_drafts, "field 'mDraftsTxtView'", TextView.class);
        viewDrafts = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDraftsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_collects, "field 'mCollectsTxtView' and method 'onCollectsClick'");
        target.mCollectsTxtView = Utils.castView(view, R.id.txt_collects, "field 'mCollectsTxtView'", TextView.class);
        viewCollects = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCollectsClick();
            }
        });
        target.mContentVp = Utils.findRequiredViewAsType(source, R.id.vp_space_content, "field 'mContentVp'", ViewPager2.class);
        // Only a click method is bound for the back button, no field.
        view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalSpaceActivity target = this.target;
        // A second call throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every view field that the constructor set on the activity.
        target.mBatchOpImgView = null;
        target.mCloudSpaceLayout = null;
        target.mTabLayout = null;
        target.mCancelTxtView = null;
        target.mSpaceCapacityTxtView = null;
        target.mSpaceUsedTxtView = null;
        target.mSpaceUpgradeTxtView = null;
        target.mWorksTxtView = null;
        target.mDraftsTxtView = null;
        target.mCollectsTxtView = null;
        target.mContentVp = null;

        // Each listener holds the activity through the captured target, so it is detached before
        // the view reference is dropped.
        viewBatchOperate.setOnClickListener(null);
        viewBatchOperate = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewUpgrade.setOnClickListener(null);
        viewUpgrade = null;
        viewWorks.setOnClickListener(null);
        viewWorks = null;
        viewDrafts.setOnClickListener(null);
        viewDrafts = null;
        viewCollects.setOnClickListener(null);
        viewCollects = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
