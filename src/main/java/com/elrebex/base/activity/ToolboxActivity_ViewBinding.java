/*
 * Connects the fourteen tool cards in ToolboxActivity's layout to its onToolViewClick handler, and
 * later disconnects them. The constructor finds each card id in the source view, keeps that view
 * in a field and gives it a DebouncingOnClickListener that passes the clicked view to the
 * activity. The fields hold the views from construction until unbind, which clears the target
 * first and then each listener and field, in the order they were bound. The layout must already be
 * inflated when the constructor runs, because findRequiredView looks the ids up in it, and unbind
 * may run only once.
 */
package com.elrebex.base.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

/**
 * ToolboxActivity_ViewBinding
 * 用于绑定ToolboxActivity.java文件中使用了注解，并进行控件初始化
 */

public class ToolboxActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it to detect a second call.
     */
    private ToolboxActivity target;

    /**
     * Each of the fourteen view fields holds one card found in the constructor, so that unbind can
     * remove its listener later; every one of them is null after unbind.
     */
    private View materialCollectView;

    private View momentMaterialView;

    private View dailySigninView;

    private View psPhotoView;

    private View aiMattingView;

    private View watermarkView;

    private View eliminateView;

    /**
     * Holds the cardv_text card as a plain View, like the other fields; nothing here treats it as
     * a text widget.
     */
    private View textView;

    private View markView;

    private View picturePuzzleView;

    private View frameView;

    private View cropView;

    private View modifyDimensionView;

    private View formatConvertView;

    /**
     * Runs on the UI thread because it touches views and sets their listeners.
     */
    @UiThread
    public ToolboxActivity_ViewBinding(final ToolboxActivity target, View source) {
        // This field only lets unbind detect a second call. The listeners below capture the final
        // constructor parameter, not this field, so they keep reaching the activity until unbind
        // removes them.
        this.target = target;

        // One local is reused for every card, in the same three steps: find the view, store it in
        // its field, then attach the listener.
        View view;
        // findRequiredView throws if the bound layout lacks this id, so every card named in
        // @OnClick must exist in it.
        view = Utils.findRequiredView(source, R.id.cardv_material_collect, "method 'onToolViewClick'");
        materialCollectView = view;
        // DebouncingOnClickListener drops further clicks in the same main-loop pass across every
        // view that uses it. onToolViewClick adds its own 1000 ms check on top.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view is passed on so onToolViewClick can branch on its id.
                target.onToolViewClick(clicked);
            }
        });
        // The next thirteen cards repeat the same block with their own id and field. A new card
        // needs its own field, a block here, its id in the @OnClick list and a matching pair of
        // lines in unbind.
        view = Utils.findRequiredView(source, R.id.cardv_moment_material, "method 'onToolViewClick'");
        momentMaterialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            // Every listener calls the same method, and onToolViewClick chooses the tool from the
            // id of the view it receives.
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_daily_signin, "method 'onToolViewClick'");
        dailySigninView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_ps_photo, "method 'onToolViewClick'");
        psPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_ai_matting, "method 'onToolViewClick'");
        aiMattingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_watermark, "method 'onToolViewClick'");
        watermarkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_eliminate, "method 'onToolViewClick'");
        eliminateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_text, "method 'onToolViewClick'");
        textView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_mark, "method 'onToolViewClick'");
        markView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_picture_puzzle, "method 'onToolViewClick'");
        picturePuzzleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_frame, "method 'onToolViewClick'");
        frameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_crop, "method 'onToolViewClick'");
        cropView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cardv_modify_dimension, "method 'onToolViewClick'");
        modifyDimensionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
        // If findRequiredView throws for any card, the constructor stops there. The cards bound
        // before it keep their listeners, and no binding object is returned to unbind them.
        view = Utils.findRequiredView(source, R.id.cardv_format_convert, "method 'onToolViewClick'");
        formatConvertView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolViewClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is read into a local so the null check, which guards against a second call,
        // runs before anything is cleared.
        ToolboxActivity target = this.target;
        // A second unbind throws rather than dereferencing views that are already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before touching any view means a later call fails at the check above.
        // That holds even if a step below throws partway.
        this.target = null;

        // Each listener is removed before its reference is dropped, so a late click cannot reach
        // the released activity.
        materialCollectView.setOnClickListener(null);
        materialCollectView = null;
        momentMaterialView.setOnClickListener(null);
        momentMaterialView = null;
        dailySigninView.setOnClickListener(null);
        dailySigninView = null;
        psPhotoView.setOnClickListener(null);
        psPhotoView = null;
        aiMattingView.setOnClickListener(null);
        aiMattingView = null;
        watermarkView.setOnClickListener(null);
        watermarkView = null;
        eliminateView.setOnClickListener(null);
        eliminateView = null;
        textView.setOnClickListener(null);
        textView = null;
        markView.setOnClickListener(null);
        markView = null;
        picturePuzzleView.setOnClickListener(null);
        picturePuzzleView = null;
        frameView.setOnClickListener(null);
        frameView = null;
        cropView.setOnClickListener(null);
        cropView = null;
        modifyDimensionView.setOnClickListener(null);
        modifyDimensionView = null;
        formatConvertView.setOnClickListener(null);
        // After this line every field is null, so the binding no longer holds the activity or any
        // of its views.
        formatConvertView = null;
    }
}
