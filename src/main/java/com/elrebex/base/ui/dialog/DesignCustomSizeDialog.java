/*
 * Bottom sheet dialog where the user types a canvas width and height in pixels or millimetres, can
 * lock the aspect ratio, and receives both the pixel and the millimetre size through a listener on
 * pressing the button. show sets the unit, sizes, lock and listener before the dialog is shown,
 * and setSizes derives the ratio and dpi from the millimetre values. Every edit goes through
 * afterTextChanged: it reads both fields, rewrites the other field when locked, converts into the
 * other unit, and re-checks the button limits. The unit, sizes, dpi, ratio and flag are saved in
 * onSaveInstanceState and restored in onCreate. The views exist only after onCreateView binds
 * them, and onViewCreated then fills them.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.elrebex.base.manager.DesignManager;
import com.elrebex.base.util.ColorUtils;
import com.elrebex.base.util.KeyboardUtils;
import com.pinma.poster.R;

/**
 * The dialog is its own TextWatcher, so one instance is attached to both fields and must be
 * detached before any setText from code, or afterTextChanged would run again.
 */
public class DesignCustomSizeDialog extends DialogFragment implements TextWatcher {

	@BindView(R.id.llayout_size_value)
	LinearLayout mSizeValueLayout;
	@BindView(R.id.llayout_size_unit)
	LinearLayout mSizeUnitLayout;
	@BindView(R.id.llayout_width)
	LinearLayout mWidthLayout;
	@BindView(R.id.llayout_height)
	LinearLayout mHeightLayout;

	@BindView(R.id.et_input_width)
	EditText mWidthEditText;
	@BindView(R.id.et_input_height)
	EditText mHeightEditText;
	@BindView(R.id.imgv_lock)
	ImageView mLockImgView;
	@BindView(R.id.txt_unit_name)
	TextView mUnitNameTxtView;
	@BindView(R.id.txt_px_unit)
	TextView mPxUnitTxtView;
	@BindView(R.id.txt_mm_unit)
	TextView mMmUnitTxtView;
	@BindView(R.id.txt_create)
	TextView mCreateTxtView;

	// 1 = px, 2 = mm
	private int unit;
	/**
	 * The px and mm pairs describe the same size, and afterTextChanged keeps them in step in
	 * whichever unit is being edited.
	 */
	private int pxWidth;
	private int pxHeight;
	private int mmWidth;
	private int mmHeight;
	private boolean ratioLocked;
	/**
	 * Holds mmWidth / mmHeight as of setSizes or the moment the lock turns on; for example, 400 x
	 * 200 mm gives 2.0.
	 */
	private float aspectRatio;
	/**
	 * Comes from DesignManager.calcDpi for the current mm size and feeds every px/mm conversion in
	 * afterTextChanged.
	 */
	private int dpi;

	private View rootView;
	private SizeChangeListener listener;
	/**
	 * onViewCreated compares it with "EXTRA_DATA_CONFIRM" to pick the button text, and it survives
	 * recreation through the saved state.
	 */
	private String dialogFlag;

	/**
	 * Enables the button only when both sides lie within the current unit's inclusive limits:
	 * 40..6000 px or 13..2000 mm. For example, 30 x 500 px disables it and 40 x 6000 px enables
	 * it. Any other unit value leaves the state untouched.
	 */
	private void updateCreateEnabled() {
		if (1 == unit) {
			if (pxWidth >= 40 && pxWidth<= 6000 && pxHeight >= 40 && pxHeight <= 6000) {
				mCreateTxtView.setEnabled(true);
			} else {
				mCreateTxtView.setEnabled(false);
			}
		} else if (2 == unit) {
			if (mmWidth >= 13 && mmWidth <= 2000 && mmHeight >= 13 && mmHeight <= 2000) {
				mCreateTxtView.setEnabled(true);
			} else {
				mCreateTxtView.setEnabled(false);
			}
		}
	}

	/**
	 * Returns the typed integer, or the field's hint when the field is empty or its text fails to
	 * parse, as with "12a" or a number too large for int. Because the hint is parsed without a
	 * catch, it must be an integer string, which updateUnitTexts provides.
	 */
	private int readSizeValue(EditText editText) {
		int value = Integer.parseInt(editText.getHint().toString().trim());
		String text = editText.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			try {
				value = Integer.parseInt(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Sets the unit label and the hints that readSizeValue falls back to (1242 x 2208 px or 400 x
	 * 400 mm), and shades the chosen unit option grey and the other white.
	 */
	private void updateUnitTexts() {
		if (1 == unit) {
			mUnitNameTxtView.setText(R.string.px_unit);
			mWidthEditText.setHint(String.valueOf(1242));
			mHeightEditText.setHint(String.valueOf(2208));
		} else if (2 == unit) {
			mUnitNameTxtView.setText(R.string.mm_unit);
			mWidthEditText.setHint(String.valueOf(400));
			mHeightEditText.setHint(String.valueOf(400));
		}
		mPxUnitTxtView.setBackgroundColor(1 == unit ?
				Color.parseColor("#EEEEEE") : Color.parseColor("#FFFFFF"));
		mMmUnitTxtView.setBackgroundColor(2 == unit ?
				Color.parseColor("#EEEEEE") : Color.parseColor("#FFFFFF"));
	}

	private void updateSizeTexts() {
		// Both watchers are removed so that writing the stored numbers does not trigger
		// afterTextChanged to recompute sizes from them.
		mWidthEditText.removeTextChangedListener(this);
		mHeightEditText.removeTextChangedListener(this);

		if (1 == unit) {
			mWidthEditText.setText(String.valueOf(pxWidth));
			mHeightEditText.setText(String.valueOf(pxHeight));
		} else if (2 == unit) {
			mWidthEditText.setText(String.valueOf(mmWidth));
			mHeightEditText.setText(String.valueOf(mmHeight));
		}

		mWidthEditText.addTextChangedListener(this);
		mHeightEditText.addTextChangedListener(this);
	}

	private void setUnit(int unit) {
		this.unit = unit;
	}

	/**
	 * Returns without showing anything when fm is null. All setters run before show so that
	 * onCreateView and onViewCreated see the values; the fragment is added with an empty tag.
	 */
	public static void show(FragmentManager fm, int unit,
			int pxWidth, int pxHeight, int mmWidth, int mmHeight,
			boolean ratioLocked, String dialogFlag, SizeChangeListener listener) {
		if (null == fm) {
			return;
		}
		DesignCustomSizeDialog dialog = new DesignCustomSizeDialog();
		dialog.setUnit(unit);
		dialog.setSizes(pxWidth, pxHeight, mmWidth, mmHeight);
		dialog.setRatioLocked(ratioLocked);
		dialog.setOnCustomSizeListener(listener);
		dialog.dialogFlag = dialogFlag;
		dialog.show(fm, "");
	}

	public void setRatioLocked(boolean locked) {
		ratioLocked = locked;
	}

	/**
	 * Only the mm size sets the ratio and dpi, and the px values are stored as given.
	 */
	public void setSizes(int pxWidth, int pxHeight, int mmWidth, int mmHeight) {
		this.pxWidth = pxWidth;
		this.pxHeight = pxHeight;

		this.mmWidth = mmWidth;
		this.mmHeight = mmHeight;

		aspectRatio = mmWidth / (float)mmHeight;

		dpi = DesignManager.getInstance().calcDpi(this.mmWidth, this.mmHeight);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Called after each edit in either field; width and height are read fresh from both fields, so
	 * an empty field counts as its hint value.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		int width = readSizeValue(mWidthEditText);
		int height = readSizeValue(mHeightEditText);

		// keep aspect ratio
		if (ratioLocked) {
			// Detaching the watchers stops the setText calls below from calling this method again.
			mWidthEditText.removeTextChangedListener(this);
			mHeightEditText.removeTextChangedListener(this);

			// An identity check on the Editable tells which field was typed in, and the other
			// field is overwritten. With a ratio of 2.0, typing width 300 gives height (int)(300 /
			// 2.0) = 150, and typing height 75 gives width 150; the cast truncates.
			if (s == mWidthEditText.getText()) {
				height = (int)(width / aspectRatio);
				mHeightEditText.setText(String.valueOf(height));
			} else if (s == mHeightEditText.getText()) {
				width = (int)(height * aspectRatio);
				mWidthEditText.setText(String.valueOf(width));
			}

			mWidthEditText.addTextChangedListener(this);
			mHeightEditText.addTextChangedListener(this);
		}

		// In mm mode, dpi is recalculated from the new mm size before converting to px. In px
		// mode, the existing dpi is kept and used to derive mm.
		if (2 == unit) {
			this.mmWidth = width;
			this.mmHeight = height;

			dpi = DesignManager.getInstance().calcDpi(width, height);

			pxWidth = ColorUtils.intMmToPx(width, dpi);
			pxHeight = ColorUtils.intMmToPx(height, dpi);
		} else if (1 == unit) {
			pxWidth = width;
			pxHeight = height;

			mmWidth = ColorUtils.intPxToMm(width, dpi);
			mmHeight = ColorUtils.intPxToMm(height,	dpi);
		}

		updateCreateEnabled();
	}

	/**
	 * Only reachable while updateCreateEnabled has enabled the button. It hands over both units so
	 * the caller can use either, then dismisses even when there is no listener.
	 */
	@OnClick(R.id.txt_create)
	public void onCreateClick() {
		if (null != listener) {
			listener.onSizeChanged(unit, pxWidth, pxHeight, mmWidth, mmHeight);
		}
		dismiss();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog the system rebuilds, e.g. after the device turns, takes its sizes back, and
		// its listener from the sheet or screen that opened it.
		if (savedInstanceState != null) {
			// The keys and the sizes index order (px width, px height, mm width, mm height, dpi)
			// must match onSaveInstanceState.
			unit = savedInstanceState.getInt("unit");
			int[] sizes = savedInstanceState.getIntArray("sizes");
			pxWidth = sizes[0];
			pxHeight = sizes[1];
			mmWidth = sizes[2];
			mmHeight = sizes[3];
			dpi = sizes[4];
			ratioLocked = savedInstanceState.getBoolean("ratioLocked");
			aspectRatio = savedInstanceState.getFloat("aspectRatio");
			dialogFlag = savedInstanceState.getString("dialogFlag");
			// The listener is not in the bundle. It comes back only if the parent fragment, or the
			// activity when there is no parent, implements SizeChangeListener; otherwise
			// onCreateClick just dismisses.
			Object opener = getParentFragment() != null ? getParentFragment() : getActivity();
			if (opener instanceof SizeChangeListener) {
				listener = (SizeChangeListener) opener;
			}
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("unit", unit);
		outState.putIntArray("sizes", new int[]{pxWidth, pxHeight, mmWidth, mmHeight, dpi});
		outState.putBoolean("ratioLocked", ratioLocked);
		outState.putFloat("aspectRatio", aspectRatio);
		outState.putString("dialogFlag", dialogFlag);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Makes the window full width and wrap-height, pinned to the bottom, with no decor padding
		// and a transparent background.
		Window window = getDialog().getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = R.style.BottomDialogStyle;
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable());
		rootView = inflater.inflate(
				R.layout.view_design_custom_size, container, false);
		// Fills the @BindView fields and wires the click and focus handlers, which all later
		// methods depend on.
		ButterKnife.bind(this, rootView);
		return rootView;
	}

	/**
	 * Marks the row of the focused field as selected so it can be highlighted.
	 */
	@OnFocusChange({R.id.et_input_width, R.id.et_input_height})
	public void onFocusChange(View v, boolean hasFocus) {
		int vid = v.getId();
		if (R.id.et_input_width == vid) {
			mWidthLayout.setSelected(hasFocus);
		} else if (R.id.et_input_height == vid) {
			mHeightLayout.setSelected(hasFocus);
		}
	}

	@OnClick(R.id.llayout_input_unit)
	public void onInputUnitClick() {
		mSizeValueLayout.setVisibility(View.GONE);
		mSizeUnitLayout.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.imgv_lock)
	public void onLockClick() {
		ratioLocked = !ratioLocked;
		mLockImgView.setImageResource(
				ratioLocked ? R.drawable.ic_lock : R.drawable.ic_unlock);
		if (ratioLocked) {
			// The ratio always comes from the mm size, even in px mode, where mm was derived
			// through dpi.
			aspectRatio = mmWidth / (float)mmHeight;
		}
	}

	@OnClick({R.id.txt_px_unit, R.id.txt_mm_unit})
	public void onPxUnitClick(View v) {
		int vid = v.getId();
		if (R.id.txt_px_unit == vid) {
			unit = 1;
		} else if (R.id.txt_mm_unit == vid) {
			unit = 2;
		}
		mSizeValueLayout.setVisibility(View.VISIBLE);
		mSizeUnitLayout.setVisibility(View.GONE);
		updateUnitTexts();
		updateSizeTexts();
		updateCreateEnabled();
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState) {
		// The width row starts highlighted and gets the keyboard.
		mWidthLayout.setSelected(true);
		mHeightLayout.setSelected(false);

		KeyboardUtils.showKeyboard(mWidthEditText);

		mSizeValueLayout.setVisibility(View.VISIBLE);
		mSizeUnitLayout.setVisibility(View.GONE);

		mLockImgView.setImageResource(
				ratioLocked ? R.drawable.ic_lock : R.drawable.ic_unlock);
		// Opened to change an existing size, the button confirms instead of creating.
		if ("EXTRA_DATA_CONFIRM".equals(dialogFlag)) {
			mCreateTxtView.setText(R.string.confirm);
		}

		// The order matters: hints first, then the fields without firing the watcher, then the
		// button state from the stored values.
		updateUnitTexts();
		updateSizeTexts();
		updateCreateEnabled();
	}

	public void setOnCustomSizeListener(SizeChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the final size in both units together with the unit the user chose.
	 */
	public interface SizeChangeListener {
		void onSizeChanged(int unit, int pxWidth, int pxHeight, int mmWidth, int mmHeight);
	}

}
