/*
 * Connects an EditBottomBar to its inflated layout. The constructor looks up each required view by
 * id under source, checks its type, and stores it in the bar's package-visible field. For the
 * twelve clickable views it also installs a click listener that calls the matching handler on the
 * bar. All nine function text views route to the one onFunctionClick, which tells them apart by
 * the view passed in. References to the clickable views are kept so unbind can remove their
 * listeners; after that the bar's fields are null and the binding cannot be released again.
 */
package com.elrebex.base.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

/**
 * ButterKnife.bind returns an instance of this class as its Unbinder, so calling unbind on that
 * result undoes what the constructor set up.
 */
public class EditBottomBar_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind; null marks the binding as already
     * released.
     */
    private EditBottomBar bar;

    /**
     * Each of these holds a view that received a click listener, so unbind can detach it. The
     * strip, intro row and expand frame have no handler and so no entry here.
     */
    private View multiPageView;
    private View removeWatermarkView;
    private View expandView;
    private View cropView;
    private View templateView;
    private View backgroundView;
    private View textView;
    private View photoView;
    private View stickyView;
    private View bgFrameView;
    private View watermarkView;
    private View markView;

    @UiThread
    public EditBottomBar_ViewBinding(EditBottomBar bar, View source) {
        this.bar = bar;

        // Views without a click handler only fill the field.
        bar.mFuncPartScrollView = Utils.findRequiredViewAsType(source, R.id.scrollv_function_part, "field 'mFuncPartScrollView'", HorizontalScrollView.class);
        bar.mIntroPartLayout = Utils.findRequiredViewAsType(source, R.id.llayout_introduce_part, "field 'mIntroPartLayout'", LinearLayout.class);
        // The lookup and the cast are separate so that one View can fill the field and also
        // receive the click listener. The description names both the field and the handler, for
        // the error message.
        View multiPageImgView = Utils.findRequiredView(source, R.id.imgv_multi_page, "field 'mMultiPageImgView' and method 'onMultiPageClick'");
        bar.mMultiPageImgView = Utils.castView(multiPageImgView, R.id.imgv_multi_page, "field 'mMultiPageImgView'", ImageView.class);
        multiPageView = multiPageImgView;
        // ButterKnife's DebouncingOnClickListener lets one click through and ignores further
        // debounced clicks until its posted reset runs, so a fast double tap calls
        // onMultiPageClick once.
        multiPageImgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onMultiPageClick();
            }
        });
        View removeWatermarkImgView = Utils.findRequiredView(source, R.id.imgv_remove_watermark, "field 'mRemoveWatermarkImgView' and method 'onRemoveWatermarkClick'");
        bar.mRemoveWatermarkImgView = Utils.castView(removeWatermarkImgView, R.id.imgv_remove_watermark, "field 'mRemoveWatermarkImgView'", ImageView.class);
        removeWatermarkView = removeWatermarkImgView;
        removeWatermarkImgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onRemoveWatermarkClick();
            }
        });
        bar.mExpandLayout = Utils.findRequiredViewAsType(source, R.id.flayout_expand, "field 'mExpandLayout'", FrameLayout.class);
        View expandImgView = Utils.findRequiredView(source, R.id.imgv_expand, "field 'mExpandImgView' and method 'onExpandClick'");
        bar.mExpandImgView = Utils.castView(expandImgView, R.id.imgv_expand, "field 'mExpandImgView'", ImageView.class);
        expandView = expandImgView;
        // Clicks on the icon, once disabled by setExpandViewEnable, never reach this listener.
        expandImgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onExpandClick();
            }
        });
        // The nine function views get identical listeners that pass the clicked view on, and
        // onFunctionClick maps its id to a number. A new function button therefore needs a lookup
        // here, a field in the bar, and a branch in onFunctionClick and in both index setters.
        View cropTxtView = Utils.findRequiredView(source, R.id.txt_function_crop, "field 'mCropTxtView' and method 'onFunctionClick'");
        bar.mCropTxtView = Utils.castView(cropTxtView, R.id.txt_function_crop, "field 'mCropTxtView'", TextView.class);
        cropView = cropTxtView;
        cropTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
        View templateTxtView = Utils.findRequiredView(source, R.id.txt_function_template, "field 'mTemplateTxtView' and method 'onFunctionClick'");
        bar.mTemplateTxtView = Utils.castView(templateTxtView, R.id.txt_function_template, "field 'mTemplateTxtView'", TextView.class);
        templateView = templateTxtView;
        templateTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
        View backgroundTxtView = Utils.findRequiredView(source, R.id.txt_function_background, "field 'mBackgroundTxtView' and method 'onFunctionClick'");
        bar.mBackgroundTxtView = Utils.castView(backgroundTxtView, R.id.txt_function_background, "field 'mBackgroundTxtView'", TextView.class);
        backgroundView = backgroundTxtView;
        backgroundTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
        View textTxtView = Utils.findRequiredView(source, R.id.txt_function_text, "field 'mTextTxtView' and method 'onFunctionClick'");
        bar.mTextTxtView = Utils.castView(textTxtView, R.id.txt_function_text, "field 'mTextTxtView'", TextView.class);
        textView = textTxtView;
        textTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
        View photoTxtView = Utils.findRequiredView(source, R.id.txt_function_photo, "field 'mPhotoTxtView' and method 'onFunctionClick'");
        bar.mPhotoTxtView = Utils.castView(photoTxtView, R.id.txt_function_photo, "field 'mPhotoTxtView'", TextView.class);
        photoView = photoTxtView;
        photoTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
        View stickyTxtView = Utils.findRequiredView(source, R.id.txt_function_sticky, "field 'mStickyTxtView' and method 'onFunctionClick'");
        bar.mStickyTxtView = Utils.castView(stickyTxtView, R.id.txt_function_sticky, "field 'mStickyTxtView'", TextView.class);
        stickyView = stickyTxtView;
        stickyTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
        View bgFrameTxtView = Utils.findRequiredView(source, R.id.txt_function_bgframe, "field 'mBgFrameTxtView' and method 'onFunctionClick'");
        bar.mBgFrameTxtView = Utils.castView(bgFrameTxtView, R.id.txt_function_bgframe, "field 'mBgFrameTxtView'", TextView.class);
        bgFrameView = bgFrameTxtView;
        bgFrameTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
        View watermarkTxtView = Utils.findRequiredView(source, R.id.txt_function_watermark, "field 'mWatermarkTxtView' and method 'onFunctionClick'");
        bar.mWatermarkTxtView = Utils.castView(watermarkTxtView, R.id.txt_function_watermark, "field 'mWatermarkTxtView'", TextView.class);
        watermarkView = watermarkTxtView;
        watermarkTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
        View markTxtView = Utils.findRequiredView(source, R.id.txt_function_mark, "field 'mMarkTxtView' and method 'onFunctionClick'");
        bar.mMarkTxtView = Utils.castView(markTxtView, R.id.txt_function_mark, "field 'mMarkTxtView'", TextView.class);
        markView = markTxtView;
        markTxtView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                bar.onFunctionClick(view);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // The local copy keeps the bar reachable for clearing its fields after bar is set to null.
        // A second call finds bar null and throws IllegalStateException.
        EditBottomBar target = bar;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        bar = null;

        // Nulls every bound field, so any bar method that touches a view throws
        // NullPointerException if called after unbind.
        target.mFuncPartScrollView = null;
        target.mIntroPartLayout = null;
        target.mMultiPageImgView = null;
        target.mRemoveWatermarkImgView = null;
        target.mExpandLayout = null;
        target.mExpandImgView = null;
        target.mCropTxtView = null;
        target.mTemplateTxtView = null;
        target.mBackgroundTxtView = null;
        target.mTextTxtView = null;
        target.mPhotoTxtView = null;
        target.mStickyTxtView = null;
        target.mBgFrameTxtView = null;
        target.mWatermarkTxtView = null;
        target.mMarkTxtView = null;

        // Each anonymous listener holds the bar passed to the constructor. Removing the listener
        // before dropping the view reference ends the view's link back to the bar.
        multiPageView.setOnClickListener(null);
        multiPageView = null;
        removeWatermarkView.setOnClickListener(null);
        removeWatermarkView = null;
        expandView.setOnClickListener(null);
        expandView = null;
        cropView.setOnClickListener(null);
        cropView = null;
        templateView.setOnClickListener(null);
        templateView = null;
        backgroundView.setOnClickListener(null);
        backgroundView = null;
        textView.setOnClickListener(null);
        textView = null;
        photoView.setOnClickListener(null);
        photoView = null;
        stickyView.setOnClickListener(null);
        stickyView = null;
        bgFrameView.setOnClickListener(null);
        bgFrameView = null;
        watermarkView.setOnClickListener(null);
        watermarkView = null;
        markView.setOnClickListener(null);
        markView = null;
    }
}
