/*
 * Connects MaterialExtractActivity's annotated fields and click handlers to the views found under
 * a given source view, and undoes that on unbind. The constructor looks up each id, casts it to
 * the field's type and assigns it. For the six clickable labels and the back icon it also installs
 * a debouncing listener that forwards to the matching handler and keeps the view in a private
 * field. unbind uses those kept views to detach the listeners after nulling the activity's fields,
 * and may run only once per instance.
 */
package com.dalnevel.poster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class MaterialExtractActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null here marks the bindings as already released.
     */
    private MaterialExtractActivity target;

    /**
     * Views that hold click listeners are kept only so unbind can remove them; the activity has no
     * field for the back icon, so backView is its only reference here.
     */
    private View extractView;

    private View videoView;

    private View imageView;

    private View wenanView;

    private View saveAlbumView;

    private View copyView;

    private View backView;

    /**
     * A missing id or a view of the wrong type makes the Utils lookups throw, naming the field or
     * method given in the description string, so the layout must contain every one of these ids.
     */
    @UiThread
    public MaterialExtractActivity_ViewBinding(final MaterialExtractActivity target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found once, cast into the target field, stored for
        // unbind, then given its listener.
        View view;
        target.mUrlEditText = Utils.findRequiredViewAsType(source, R.id.et_material_url, "field 'mUrlEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.txt_extract, "field 'mExtractTxtView' and method 'onExtractClick'");
        target.mExtractTxtView = Utils.castView(view, R.id.txt_extract, "field 'mExtractTxtView'", TextView.class);
        extractView = view;
        // DebouncingOnClickListener filters rapid repeat taps before doClick forwards to the
        // handler.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onExtractClick();
            }
        });
        target.mMaterialTabLayout = Utils.findRequiredViewAsType(source, R.id.llayout_material_tab, "field 'mMaterialTabLayout'", LinearLayout.class);
        target.mMaterialContentLayout = Utils.findRequiredViewAsType(source, R.id.clayout_material_content, "field 'mMaterialContentLayout'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.txt_video, "field 'mVideoTxtView' and method 'onVideoClick'");
        target.mVideoTxtView = Utils.castView(view, R.id.txt_video, "field 'mVideoTxtView'", TextView.class);
        videoView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_image, "field 'mImageTxtView' and method 'onImageClick'");
        target.mImageTxtView = Utils.castView(view, R.id.txt_image, "field 'mImageTxtView'", TextView.class);
        imageView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onImageClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_wenan, "field 'mWenanTxtView' and method 'onWenanClick'");
        target.mWenanTxtView = Utils.castView(view, R.id.txt_wenan, "field 'mWenanTxtView'", TextView.class);
        wenanView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWenanClick();
            }
        });
        // The divider fields are plain View, so they are assigned without a cast.
        target.mLine1View = Utils.findRequiredView(source, R.id.view_line1, "field 'mLine1View'");
        target.mLine2View = Utils.findRequiredView(source, R.id.view_line2, "field 'mLine2View'");
        target.mVideoDisplayLayout = Utils.findRequiredViewAsType(source, R.id.clayout_video_display, "field 'mVideoDisplayLayout'", ConstraintLayout.class);
        target.mImageDisplayLayout = Utils.findRequiredViewAsType(source, R.id.clayout_image_display, "field 'mImageDisplayLayout'", ConstraintLayout.class);
        target.mWenanDisplayLayout = Utils.findRequiredViewAsType(source, R.id.clayout_wenan_display, "field 'mWenanDisplayLayout'", ConstraintLayout.class);
        target.mVideoContentViewPager = Utils.findRequiredViewAsType(source, R.id.vp_video_content, "field 'mVideoContentViewPager'", ViewPager2.class);
        target.mVideoContentIndicatorRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_video_content_indicator, "field 'mVideoContentIndicatorRecyView'", RecyclerView.class);
        target.mImageContentViewPager = Utils.findRequiredViewAsType(source, R.id.vp_image_content, "field 'mImageContentViewPager'", ViewPager2.class);
        target.mImageContentIndicatorRecyView = Utils.findRequiredViewAsType(source, R.id.recyv_image_content_indicator, "field 'mImageContentIndicatorRecyView'", RecyclerView.class);
        target.mWenanContentTxtView = Utils.findRequiredViewAsType(source, R.id.txt_wenan_content, "field 'mWenanContentTxtView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txt_save_album, "field 'mSaveAlbumTxtView' and method 'onSaveAlbumClick'");
        target.mSaveAlbumTxtView = Utils.castView(view, R.id.txt_save_album, "field 'mSaveAlbumTxtView'", TextView.class);
        saveAlbumView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveAlbumClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_copy, "field 'mCopyTxtView' and method 'onCopyClick'");
        target.mCopyTxtView = Utils.castView(view, R.id.txt_copy, "field 'mCopyTxtView'", TextView.class);
        copyView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCopyClick();
            }
        });
        // Bound only for its click handler; no activity field receives this view.
        view = Utils.findRequiredView(source, R.id.imgv_back, "method 'onBackClick'");
        backView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
    }

    /**
     * Must run at most once; a second call throws IllegalStateException because the first one set
     * target to null.
     */
    @Override
    @CallSuper
    public void unbind() {
        MaterialExtractActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the rest means that even if a later step fails, this binding
        // stays marked as released.
        this.target = null;

        // Nulling the fields drops the activity's references into the view tree; using any of them
        // after unbind hits null.
        target.mUrlEditText = null;
        target.mExtractTxtView = null;
        target.mMaterialTabLayout = null;
        target.mMaterialContentLayout = null;
        target.mVideoTxtView = null;
        target.mImageTxtView = null;
        target.mWenanTxtView = null;
        target.mLine1View = null;
        target.mLine2View = null;
        target.mVideoDisplayLayout = null;
        target.mImageDisplayLayout = null;
        target.mWenanDisplayLayout = null;
        target.mVideoContentViewPager = null;
        target.mVideoContentIndicatorRecyView = null;
        target.mImageContentViewPager = null;
        target.mImageContentIndicatorRecyView = null;
        target.mWenanContentTxtView = null;
        target.mSaveAlbumTxtView = null;
        target.mCopyTxtView = null;

        // Detaching each listener removes the view's hold on the anonymous class, which captures
        // the activity as target.
        extractView.setOnClickListener(null);
        extractView = null;
        videoView.setOnClickListener(null);
        videoView = null;
        imageView.setOnClickListener(null);
        imageView = null;
        wenanView.setOnClickListener(null);
        wenanView = null;
        saveAlbumView.setOnClickListener(null);
        saveAlbumView = null;
        copyView.setOnClickListener(null);
        copyView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
