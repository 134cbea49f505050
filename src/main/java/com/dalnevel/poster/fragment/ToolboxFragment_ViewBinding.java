/*
 * Connects each tool view in the toolbox layout to its handler on ToolboxFragment and later
 * detaches them. The constructor looks up fourteen views by id, keeps each in a field and installs
 * a debouncing listener that forwards the click to the matching fragment method; unbind clears
 * those same listeners and fields. The constructor runs once per view tree, and unbind may run
 * only once after it, since a second call finds target null and throws.
 */
package com.dalnevel.poster.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class ToolboxFragment_ViewBinding implements Unbinder {
    /**
     * Fragment that receives the forwarded clicks; unbind clears it, and a null value marks the
     * bindings as already gone.
     */
    private ToolboxFragment target;

    /**
     * The listeners call the constructor's target parameter, not this field. Clearing the field
     * alone would therefore not stop them, which is why each view is kept here and unbind also
     * removes every listener.
     */
    private View imageEditView;
    private View imageMattingView;
    private View imageAddWmkView;
    private View imageRemoveWmkView;
    private View materialCollectView;
    private View momentMaterialView;
    private View dailySigninView;
    private View effectTextView;
    private View markView;
    private View picturePuzzleView;
    private View frameView;
    private View cropView;
    private View modifyDimensionView;
    private View formatConvertView;

    @UiThread
    public ToolboxFragment_ViewBinding(ToolboxFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source; the description string names
        // the bound method for that error message.
        view = Utils.findRequiredView(source, R.id.imgv_image_edit, "method 'onImageEditClick'");
        imageEditView = view;
        // ButterKnife's debouncing listener filters rapid repeats on its own. The fragment then
        // applies its 1-second throttle on top, so a tap must pass both checks to reach a tool.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImageEditClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.imgv_image_matting, "method 'onImageMattingClick'");
        imageMattingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImageMattingClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.imgv_image_addwmk, "method 'onImageAddWmkClick'");
        imageAddWmkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImageAddWmkClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.imgv_image_removewmk, "method 'onImageRemoveWmkClick'");
        imageRemoveWmkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImageRemoveWmkClick();
            }
        });

        // Card views are bound the same way as the image and text views; only the id and the
        // target method differ.
        view = Utils.findRequiredView(source, R.id.cardv_material_collect, "method 'onMaterialCollectClick'");
        materialCollectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMaterialCollectClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.cardv_moment_material, "method 'onMomentMaterialClick'");
        momentMaterialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMomentMaterialClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.cardv_daily_signin, "method 'onDailySigninClick'");
        dailySigninView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDailySigninClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_effect_text, "method 'onTextClick'");
        effectTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTextClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_mark, "method 'onMarkClick'");
        markView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMarkClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_picture_puzzle, "method 'onPicturePuzzleClick'");
        picturePuzzleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPicturePuzzleClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_frame, "method 'onFrameClick'");
        frameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFrameClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_crop, "method 'onCropClick'");
        cropView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCropClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.txt_modify_dimension, "method 'onModifyDimensionClick'");
        modifyDimensionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onModifyDimensionClick();
            }
        });

        // Last binding. A view added with its own @OnClick handler needs a field, a block like
        // this and a matching release in unbind.
        view = Utils.findRequiredView(source, R.id.txt_format_convert, "method 'onFormatConvertClick'");
        formatConvertView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFormatConvertClick();
            }
        });
    }

    @Override
    @CallSuper public void unbind() {
        // Guards against double unbinding: target is null only after a previous call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulled before the views are released, so the guard state is set first.
        target = null;

        // Removing the listener matters because, as noted on the fields, the listener reaches the
        // fragment without going through target.
        imageEditView.setOnClickListener(null);
        imageEditView = null;

        imageMattingView.setOnClickListener(null);
        imageMattingView = null;

        imageAddWmkView.setOnClickListener(null);
        imageAddWmkView = null;

        imageRemoveWmkView.setOnClickListener(null);
        imageRemoveWmkView = null;

        materialCollectView.setOnClickListener(null);
        materialCollectView = null;

        momentMaterialView.setOnClickListener(null);
        momentMaterialView = null;

        dailySigninView.setOnClickListener(null);
        dailySigninView = null;

        effectTextView.setOnClickListener(null);
        effectTextView = null;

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
        formatConvertView = null;
    }
}
