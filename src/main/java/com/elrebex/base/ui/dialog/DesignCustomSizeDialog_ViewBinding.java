/*
 * Connects a DesignCustomSizeDialog to its inflated layout, and ButterKnife.bind in the dialog
 * constructs it. The constructor looks up each view by id, stores it in the dialog's fields, and
 * attaches focus and click listeners that forward to the dialog's handler methods. It keeps its
 * own references to the views that carry listeners, so unbind can detach them and null every
 * field. unbind may run only once.
 */
package com.elrebex.base.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pinma.poster.R;

public class DesignCustomSizeDialog_ViewBinding implements Unbinder {
	/**
	 * Becomes null after unbind, which is how a second unbind call is detected.
	 */
	private DesignCustomSizeDialog target;

	/**
	 * These view references exist only so unbind can remove the listener set on each one.
	 */
	private View viewInputWidth;
	private View viewInputHeight;
	private View viewLock;
	private View viewPxUnit;
	private View viewMmUnit;
	private View viewCreate;
	private View viewInputUnit;

	/**
	 * findRequiredView and findRequiredViewAsType throw when the id is missing from source or the
	 * view has the wrong type, and the quoted text names the field or method in the error.
	 */
	@UiThread
	public DesignCustomSizeDialog_ViewBinding(final DesignCustomSizeDialog target,
			View source) {
		this.target = target;

		View view;
		target.mSizeValueLayout = Utils.findRequiredViewAsType(source, R.id.llayout_size_value, "field 'mSizeValueLayout'", LinearLayout.class);
		target.mSizeUnitLayout = Utils.findRequiredViewAsType(source, R.id.llayout_size_unit, "field 'mSizeUnitLayout'", LinearLayout.class);
		target.mWidthLayout = Utils.findRequiredViewAsType(source, R.id.llayout_width, "field 'mWidthLayout'", LinearLayout.class);
		target.mHeightLayout = Utils.findRequiredViewAsType(source, R.id.llayout_height, "field 'mHeightLayout'", LinearLayout.class);
		// The view is found as a plain View first, so the same reference can be cast into the
		// field and also receive its listener.
		view = Utils.findRequiredView(source, R.id.et_input_width, "field 'mWidthEditText' and method 'onFocusChange'");
		target.mWidthEditText = Utils.castView(view, R.id.et_input_width, "field 'mWidthEditText'", EditText.class);
		viewInputWidth = view;
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				target.onFocusChange(v, hasFocus);
			}
		});
		view = Utils.findRequiredView(source, R.id.et_input_height, "field 'mHeightEditText' and method 'onFocusChange'");
		target.mHeightEditText = Utils.castView(view, R.id.et_input_height, "field 'mHeightEditText'", EditText.class);
		viewInputHeight = view;
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				target.onFocusChange(v, hasFocus);
			}
		});
		view = Utils.findRequiredView(source, R.id.imgv_lock, "field 'mLockImgView' and method 'onLockClick'");
		target.mLockImgView = Utils.castView(view, R.id.imgv_lock, "field 'mLockImgView'", ImageView.class);
		viewLock = view;
		// The debouncing listener ignores a further click that arrives before the previous one has
		// been handled, so a quick double tap runs the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onLockClick();
			}
		});
		target.mUnitNameTxtView = Utils.findRequiredViewAsType(source, R.id.txt_unit_name, "field 'mUnitNameTxtView'", TextView.class);
		// Both unit options forward to onPxUnitClick, which tells them apart by view id.
		view = Utils.findRequiredView(source, R.id.txt_px_unit, "field 'mPxUnitTxtView' and method 'onPxUnitClick'");
		target.mPxUnitTxtView = Utils.castView(view, R.id.txt_px_unit, "field 'mPxUnitTxtView'", TextView.class);
		viewPxUnit = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPxUnitClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.txt_mm_unit, "field 'mMmUnitTxtView' and method 'onPxUnitClick'");
		target.mMmUnitTxtView = Utils.castView(view, R.id.txt_mm_unit, "field 'mMmUnitTxtView'", TextView.class);
		viewMmUnit = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onPxUnitClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.txt_create, "field 'mCreateTxtView' and method 'onCreateClick'");
		target.mCreateTxtView = Utils.castView(view, R.id.txt_create, "field 'mCreateTxtView'", TextView.class);
		viewCreate = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onCreateClick();
			}
		});
		// This row only gets a click handler; the dialog has no field for it.
		view = Utils.findRequiredView(source, R.id.llayout_input_unit, "method 'onInputUnitClick'");
		viewInputUnit = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onInputUnitClick();
			}
		});
	}

	/**
	 * Throws IllegalStateException if called a second time.
	 */
	@Override
	@CallSuper
	public void unbind() {
		DesignCustomSizeDialog target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared first, so a repeated call fails at the check above.
		this.target = null;

		target.mSizeValueLayout = null;
		target.mSizeUnitLayout = null;
		target.mWidthLayout = null;
		target.mHeightLayout = null;
		target.mWidthEditText = null;
		target.mHeightEditText = null;
		target.mLockImgView = null;
		target.mUnitNameTxtView = null;
		target.mPxUnitTxtView = null;
		target.mMmUnitTxtView = null;
		target.mCreateTxtView = null;

		// Removing the listeners drops the anonymous listeners' references to the dialog.
		viewInputWidth.setOnFocusChangeListener(null);
		viewInputWidth = null;
		viewInputHeight.setOnFocusChangeListener(null);
		viewInputHeight = null;
		viewLock.setOnClickListener(null);
		viewLock = null;
		viewPxUnit.setOnClickListener(null);
		viewPxUnit = null;
		viewMmUnit.setOnClickListener(null);
		viewMmUnit = null;
		viewCreate.setOnClickListener(null);
		viewCreate = null;
		viewInputUnit.setOnClickListener(null);
		viewInputUnit = null;
	}
}
