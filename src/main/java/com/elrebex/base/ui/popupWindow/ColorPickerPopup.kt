/*
 * Bottom popup that lets the user pick a colour and previews it live on the text element being
 * edited. setEditElement captures the element's starting solid colour. Each picker change stores a
 * colour string, calls onColorPreview and applies the colour to a text element without recording
 * it. Confirm detaches the dismiss listener, dismisses, applies the colour as a recorded change
 * and reports it, while any other dismissal restores the original colour and calls
 * onColorReverted.
 */
package com.elrebex.base.ui.popupWindow

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditTextElement
import com.elrebex.base.edit.CanvasElement
import com.elrebex.base.edit.model.CanvasColour
import com.elrebex.base.edit.model.CanvasTextContent
import com.elrebex.base.util.ColorUtils
import com.elrebex.base.util.DensityUtil
import com.jaredrummler.android.colorpicker.ColorPickerView

class ColorPickerPopup(context: Context) : BasePopupWindow(context), View.OnClickListener, ColorPickerView.OnColorChangedListener,
    PopupWindow.OnDismissListener {
    /**
     * This is the colour restored on dismissal and the "old" side of a confirmed record; when it
     * is null, nothing is restored.
     */
    private var originalColor: String? = null
    /**
     * Holds the last picked colour string and stays null until the picker fires; confirming while
     * it is null skips both applying and the confirm callback.
     */
    private var currentColor: String? = null

    private var editElement: CanvasElement? = null
    private var confirmListener: ColorPickerCallback? = null

    override fun initView() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // The popup is full width and 286 dp tall.
        height = DensityUtil.dp2px(286f)
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_color_picker, null, false)
        // A background drawable plus focusability lets the popup take focus and close on outside
        // touches.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        contentView.findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)
        contentView.findViewById<ColorPickerView>(R.id.cpv_color_picker_view).setOnColorChangedListener(this)
        contentView.findViewById<ImageView>(R.id.ivConfirm).setOnClickListener(this)
        // Every dismissal, including cancel, goes through onDismiss, which undoes the live
        // preview.
        setOnDismissListener(this)
    }

    override fun show(view: View?) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    override fun onClick(v: View?) {
        if (v == contentView.findViewById<ImageView>(R.id.ivCancel)) {
            dismiss()
        }

        if (v == contentView.findViewById<ImageView>(R.id.ivConfirm)) {
            // Removing the listener first keeps onDismiss from reverting the colour that is about
            // to be confirmed.
            setOnDismissListener(null)
            dismiss()
            applyColor(currentColor, true)
            currentColor?.let {
                confirmListener?.onColorConfirmed(it)
            }
        }
    }

    override fun onColorChanged(color: Int) {
        currentColor = ColorUtils.toColorString(color, true)
        confirmListener?.onColorPreview(currentColor!!)
        // Only text elements get a live preview; for other elements the popup just calls the
        // preview callback.
        if (editElement is CanvasEditTextElement) {
            applyColor(currentColor, false)
        }
    }

    /**
     * With effectRecord true it builds solid old and new CanvasColour values and passes them to
     * appendModifyRecord. With false it sets the text colour directly without a record. A null
     * colour or a non-text element does nothing.
     */
    private fun applyColor(newColor: String?, effectRecord: Boolean) {
        if (newColor == null) {
            return
        }
        if (editElement is CanvasEditTextElement) {
            if (effectRecord) {
                val oldTextColor = CanvasColour()
                oldTextColor.type = "solid"
                oldTextColor.colors = mutableListOf(originalColor)
                val newTextColor = CanvasColour()
                newTextColor.type = "solid"
                newTextColor.colors = mutableListOf(newColor)
                // 8203: modify record type for the text colour
                editElement?.appendModifyRecord(8203, oldTextColor, newTextColor)
            } else {
                (editElement as CanvasEditTextElement).setTextColor(newColor, effectRecord)
            }
        }
    }

    override fun onDismiss() {
        // Restores the colour the element had before picking, then reports it even when it is
        // null.
        originalColor?.let { applyColor(it, false) }
        confirmListener?.onColorReverted(originalColor)
    }

    fun setPickerColor(color: Int) {
        // Passing false sets the picker without firing onColorChanged, so neither currentColor nor
        // the preview changes.
        contentView.findViewById<ColorPickerView>(R.id.cpv_color_picker_view).setColor(color, false)
    }

    fun setEditElement(editElement: CanvasElement?) {
        this.editElement = editElement
        if (editElement is CanvasEditTextElement) {
            val textContent = editElement.contentData as CanvasTextContent
            // Only a solid colour with at least one entry sets originalColor. Otherwise the
            // previous value, for example one from setOriginalColor, is kept.
            if (textContent.textColour != null && textContent.textColour.type.equals("solid") && (textContent.textColour?.colors?.size ?: 0) >= 1) {
                originalColor = textContent.textColour?.colors?.get(0)
            }
        }
    }

    fun setOnColorConfirmListener(callback: ColorPickerCallback) {
        confirmListener = callback
    }

    /**
     * A call made after setEditElement overrides the colour captured from the element.
     */
    fun setOriginalColor(color: String?) {
        originalColor = color
    }

    interface ColorPickerCallback {
        fun onColorConfirmed(pickedColor: String)

        fun onColorPreview(pickedColor: String)

        fun onColorReverted(originalColor: String?)
    }
}
