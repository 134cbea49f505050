/*
 * Shows a full-width popup at the bottom of the screen for editing one sticker element on a
 * canvas. Its bottom bar toggles either a transparency panel or a frame style panel, which has
 * round corner and stroke tabs. A row of up to three color swatches opens a color selector. The
 * companion show() builds the single instance and calls setParentActivity, then showWithElement
 * stores the element, stage, layout adjuster and title bar, which the later callbacks read.
 * Opening a panel grows the content to 275dp, shifts the host layout by the same amount and
 * disables the title bar actions. Closing it shrinks the content back to 60dp and resets that
 * shift.
 */
package com.elrebex.base.ui.popupWindow

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elrebex.base.R
import com.elrebex.base.edit.CanvasEditManager
import com.elrebex.base.edit.CanvasSvgElement
import com.elrebex.base.edit.model.CanvasSvgContent
import com.elrebex.base.ui.CustomSeekBar
import com.elrebex.base.ui.EditBarView
import com.elrebex.base.ui.EditRoundCornerStyleView
import com.elrebex.base.ui.EditStrokeStyleView
import com.elrebex.base.ui.EditTitleBar
import com.elrebex.base.util.DensityUtil
import com.elrebex.base.util.ViewUtil
import com.elrebex.base.util.WatermarkHelper

/**
 * Acts as the click listener for the bottom bar, the seek bar listener for opacity, and the
 * listener for both style editors. All of their callbacks operate on canvasElement.
 */
class StickyPopupWindow2(context: Context) : BasePopupWindow(context), View.OnClickListener,
     CustomSeekBar.CustomSeekBarListener, EditRoundCornerStyleView.OnRoundCornerEditListener, EditStrokeStyleView.OnStrokeEditListener {
    private var activity: Activity? = null
    /**
     * Shifted by 275dp whenever a panel or the color selector opens, and reset when it closes. It
     * stays null until showWithElement runs.
     */
    private var scrollAdapter: WatermarkHelper.LayoutAdjuster? = null
    private var titleBar: EditTitleBar? = null
    /**
     * Used to toggle the auxiliary display and is handed to the color selector.
     */
    private var stage: CanvasEditManager? = null
    /**
     * Holds the element being edited. It is null until showWithElement runs, and most handlers
     * return early while it is null.
     */
    private var canvasElement: CanvasSvgElement? = null
    /**
     * Holds the opacity captured when a drag starts. It is used as the "before" value of the
     * single history record written when the drag stops.
     */
    private var lastOpacity = 0f
    /**
     * Holds the last list passed to setStickyColors. It is forwarded to each color selector that a
     * swatch opens.
     */
    private var colorList: List<Int>? = null
    /**
     * Holds the index of the swatch tapped last, from 0 to 2. It is -1 until the first tap and
     * keeps its value across taps.
     */
    private var selectedIndex : Int = -1
    /**
     * Inflates the layout and wires every control. Each swatch gets its own
     * StickyColorClickListener, which finds its index by comparing the tapped view with the three
     * swatch views.
     */
    override fun initView() {
        setBackgroundDrawable(BitmapDrawable())
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val view: View = LayoutInflater.from(context).inflate(R.layout.popup_edit_sticky, null)
        contentView = view
        contentView.findViewById<ImageView>(R.id.stickyColor1).setOnClickListener(StickyColorClickListener())
        contentView.findViewById<ImageView>(R.id.stickyColor2).setOnClickListener(StickyColorClickListener())
        contentView.findViewById<ImageView>(R.id.stickyColor3).setOnClickListener(StickyColorClickListener())
        contentView.findViewById<ImageView>(R.id.ivDismiss).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.ebTransparency).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.ebReplacePhoto).setOnClickListener(this)
        contentView.findViewById<EditBarView>(R.id.ebFrame).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.txt_round_corner).setOnClickListener(StyleTabClickListener())
        contentView.findViewById<TextView>(R.id.txt_stroke).setOnClickListener(StyleTabClickListener())
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setOnRoundCornerEditListener(this)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setOnStrokeEditListener(this)
        val ivTransparencyDismiss = view.findViewById<ImageView>(R.id.ivTransparencyDismiss)
        // The transparency panel has no close icon of its own. It closes when ebTransparency is
        // tapped again or the popup is dismissed.
        ivTransparencyDismiss.visibility = View.GONE
    }

    /**
     * Re-enables the title bar and collapses the content to 60dp. It neither hides an open panel
     * nor resets the layout adjuster.
     */
    private fun resetLayoutForTitleBar() {
        titleBar?.setLeftEnable(true)
        titleBar?.setTvRightEnable(true)
        val layoutParams = contentView.layoutParams
        layoutParams.height = DensityUtil.dp2px(60f)
        contentView.layoutParams = layoutParams
    }

    /**
     * Hides the style container and both editors, so the next open goes through
     * showRoundCornerPanel and starts on the round corner tab.
     */
    private fun hideStyleSections() {
        scrollAdapter?.resetLayout()
        ViewUtil.gone(contentView.findViewById(R.id.llayout_style))
        ViewUtil.gone(contentView.findViewById(R.id.customv_round_corner))
        ViewUtil.gone(contentView.findViewById(R.id.customv_stroke))
        val layoutParams = contentView.layoutParams
        layoutParams.height = DensityUtil.dp2px(60f)
        contentView.layoutParams = layoutParams
    }

    /**
     * Hides the transparency panel, resets the adjuster shift, collapses the content to 60dp and
     * clears the button's selection.
     */
    private fun hideTransparencyPanel() {
        scrollAdapter?.resetLayout()
        ViewUtil.gone(contentView.findViewById(R.id.transparency))
        val layoutParams = contentView.layoutParams
        layoutParams.height = DensityUtil.dp2px(60f)
        contentView.layoutParams = layoutParams
        val ebTransparency = contentView.findViewById<EditBarView>(R.id.ebTransparency)
        ebTransparency.isSelected = false
    }

    // Corner radius ratio is relative to half of the element's shorter side.
    private fun getCornerRadiusBase(ratio: Float): Float {
        // Example: a 200x100 transform with scaleX 1.5 and scaleY 1 gives 300x100, so the shorter
        // side is 100. With ratio 0.25 the radius is 100 * 0.5 * 0.25 = 12.5.
        val element = canvasElement ?: return 0f
        val transform = element.contentData.transform
        val width = transform.width * transform.scaleX
        val height = transform.height * transform.scaleY
        return minOf(width, height) * 0.5f * ratio
    }

    /**
     * Inverts getCornerRadiusBase. Continuing that example, 12.5 / (100 * 0.5) = 0.25. A zero or
     * negative size returns 0 instead of dividing.
     */
    private fun toCornerRadiusRatio(radiusPx: Float): Float {
        val element = canvasElement ?: return 0f
        val transform = element.contentData.transform
        val width = transform.width * transform.scaleX
        val height = transform.height * transform.scaleY
        val baseSize = minOf(width, height)
        if (baseSize <= 0f) {
            return 0f
        }
        return radiusPx / (baseSize * 0.5f)
    }

    /**
     * Replaces the view's background with an oval filled with the given color.
     */
    private fun setCircleBackground(view: View, color: Int) {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.shape = GradientDrawable.OVAL
        view.background = drawable
    }

    /**
     * Resets both editors to fixed defaults: disabled, ratio 0.25, all four corners on, stroke
     * color #999999. It then overrides those defaults with the element's stored corner and stroke,
     * so the panel always reflects the element. It throws if the content is not a
     * CanvasSvgContent.
     */
    private fun showRoundCornerPanel() {
        val element = canvasElement ?: return
        scrollAdapter?.adjustLayoutBy(DensityUtil.dp2px(275f))
        ViewUtil.visible(contentView.findViewById(R.id.llayout_style))
        val contentData = element.contentData as CanvasSvgContent
        contentView.findViewById<TextView>(R.id.txt_round_corner).setSelected(true)
        contentView.findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#1f1f1e"))
        ViewUtil.visible(contentView.findViewById(R.id.customv_round_corner))
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerEnable(false)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerRadius(0.25f)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftTopEnable(true)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightTopEnable(true)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftBottomEnable(true)
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightBottomEnable(true)
        val roundCorner = contentData.imageRoundCorner
        if (roundCorner != null && roundCorner.isEnable) {
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerEnable(true)
            // The editor has one radius slider, so the largest of the four radii sets its ratio.
            // Only corners with a positive radius are marked enabled. Example: lt=10 and rb=20
            // gives the ratio of 20, with only lt and rb on.
            val maxRadius = maxOf(roundCorner.ltRadius, roundCorner.rtRadius, roundCorner.lbRadius, roundCorner.rbRadius)
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRoundCornerRadius(toCornerRadiusRatio(maxRadius))
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftTopEnable(roundCorner.ltRadius > 0f)
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightTopEnable(roundCorner.rtRadius > 0f)
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setLeftBottomEnable(roundCorner.lbRadius > 0f)
            contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setRightBottomEnable(roundCorner.rbRadius > 0f)
        }
        // Always opens on the round corner tab, with the stroke tab deselected and its editor
        // hidden.
        contentView.findViewById<TextView>(R.id.txt_stroke).setSelected(false)
        contentView.findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#262626"))
        ViewUtil.gone(contentView.findViewById(R.id.customv_stroke))
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeEnable(false)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeWidth(0.25f)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeColor("#999999")
        val stroke = contentData.imageStroke
        if (stroke != null && stroke.isEnable) {
            contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeEnable(true)
            contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeWidth(toStrokeWidthRatio(stroke.width))
            contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setStrokeColor(stroke.color)
        }
        // The height matches the 275dp shift requested from the adjuster above.
        val layoutParams = contentView.layoutParams
        layoutParams.height = DensityUtil.dp2px(275f)
        contentView.layoutParams = layoutParams
    }

    /**
     * Opens the transparency panel and loads the element's current opacity into it.
     */
    private fun showTransparencyPanel() {
        val element = canvasElement ?: return
        scrollAdapter?.adjustLayoutBy(DensityUtil.dp2px(275f))
        ViewUtil.visible(contentView.findViewById(R.id.transparency))
        val layoutParams = contentView.layoutParams
        layoutParams.height = DensityUtil.dp2px(275f)
        contentView.layoutParams = layoutParams
        // Opacity runs from 0 to 1 and the slider runs from 0 to 100. Example: 0.456 becomes 45.6,
        // and toInt truncates it to 45.
        val opacity = element.opacity * 100
        contentView.findViewById<CustomSeekBar>(R.id.csbTransparency).setProgress(opacity.toInt())
        contentView.findViewById<TextView>(R.id.tvTransparency).text = opacity.toInt().toString()
        contentView.findViewById<CustomSeekBar>(R.id.csbTransparency).setOnSeekBarChangeListener(this)
    }

    // Stroke width ratio is relative to a tenth of the element's width.
    private fun toStrokeWidthPx(ratio: Float): Float {
        val element = canvasElement ?: return 0f
        val transform = element.contentData.transform
        val width = transform.width * transform.scaleX
        return width * 0.1f * ratio
    }

    /**
     * Inverts toStrokeWidthPx. Continuing that example, 7.5 / 30 = 0.25. A zero or negative width
     * returns 0.
     */
    private fun toStrokeWidthRatio(widthPx: Float): Float {
        val element = canvasElement ?: return 0f
        val transform = element.contentData.transform
        val width = transform.width * transform.scaleX
        if (width <= 0f) {
            return 0f
        }
        return widthPx / (width * 0.1f)
    }

    /**
     * Keeps the existing stroke type and color. It does nothing while the element has no stroke; a
     * stroke is first created through onStrokeStyleChanged.
     */
    override fun onStrokeWidthChanged(ratio: Float) {
        val element = canvasElement ?: return
        val stroke = (element.contentData as CanvasSvgContent).imageStroke ?: return
        element.updateStroke(stroke.type, toStrokeWidthPx(ratio), stroke.color, false)
    }

    /**
     * Keeps the existing type and width, and likewise needs an existing stroke.
     */
    override fun onStrokeColorChanged(color: String?) {
        val element = canvasElement ?: return
        val stroke = (element.contentData as CanvasSvgContent).imageStroke ?: return
        element.updateStroke(stroke.type, stroke.width, color, false)
    }

    /**
     * All enabled corners share one radius, and disabled corners get 0. A ratio of 0 or fewer, or
     * no enabled corner, clears all four corners. The values go to updateRoundCorner in the order
     * lt, rt, lb, rb.
     */
    override fun onRoundCornerChanged(ratio: Float, ltEnable: Boolean, rtEnable: Boolean, lbEnable: Boolean, rbEnable: Boolean) {
        val element = canvasElement ?: return
        if (ratio > 0f && (ltEnable || rtEnable || lbEnable || rbEnable)) {
            val base = getCornerRadiusBase(ratio)
            val lt = if (ltEnable) base else 0f
            val rt = if (rtEnable) base else 0f
            val rb = if (rbEnable) base else 0f
            val lb = if (lbEnable) base else 0f
            element.updateRoundCorner(lt, rt, lb, rb, false)
            return
        }
        element.updateRoundCorner(0f, 0f, 0f, 0f, false)
    }

    /**
     * Always uses the "outer" type. Disabling sends a width of 0 and an empty color instead of
     * removing the stroke.
     */
    override fun onStrokeStyleChanged(enable: Boolean, ratio: Float, color: String?) {
        val element = canvasElement ?: return
        if (enable) {
            element.updateStroke("outer", toStrokeWidthPx(ratio), color, false)
        } else {
            element.updateStroke("outer", 0f, "", false)
        }
    }

    /**
     * The dismiss check is a separate if, so the later branches are still tested but match no
     * other view. The transparency and frame toggles are mutually exclusive: opening either one
     * first hides the other's container and deselects its button.
     */
    override fun onClick(v: View?) {
        if (v == contentView.findViewById<ImageView?>(R.id.ivDismiss)) {
            dismiss()
        }
        if (v == contentView.findViewById<EditBarView?>(R.id.ebTransparency)) {
            contentView.findViewById<EditBarView>(R.id.ebFrame).isSelected = false
            ViewUtil.gone(contentView.findViewById(R.id.llayout_style))
            val transparency = contentView.findViewById<View>(R.id.transparency)
            if (transparency.visibility == View.VISIBLE) {
                hideTransparencyPanel()
                contentView.findViewById<EditBarView>(R.id.ebTransparency).setSelected(false)
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            } else {
                showTransparencyPanel()
                contentView.findViewById<EditBarView>(R.id.ebTransparency).setSelected(true)
                titleBar?.setLeftEnable(false)
                titleBar?.setTvRightEnable(false)
            }
        } else if (v == contentView.findViewById<EditBarView?>(R.id.ebReplacePhoto)) {
            // Collapses the content and re-enables the title bar, notifies the listener, and then
            // shifts the host layout by 275dp.
            resetLayoutForTitleBar()
            selectedStickyListener?.onStickySelected()
            scrollAdapter?.adjustLayoutBy(DensityUtil.dp2px(275f))
        }else if (v == contentView.findViewById<EditBarView?>(R.id.ebFrame)) {
            contentView.findViewById<EditBarView>(R.id.ebTransparency).isSelected = false
            ViewUtil.gone(contentView.findViewById(R.id.transparency))
            val llayoutStyle = contentView.findViewById<LinearLayout>(R.id.llayout_style)
            if (llayoutStyle.visibility == View.VISIBLE) {
                hideStyleSections()
                contentView.findViewById<EditBarView>(R.id.ebFrame).setSelected(false)
                titleBar?.setLeftEnable(true)
                titleBar?.setTvRightEnable(true)
            } else {
                showRoundCornerPanel()
                contentView.findViewById<EditBarView>(R.id.ebFrame).setSelected(true)
                titleBar?.setLeftEnable(false)
                titleBar?.setTvRightEnable(false)
            }
        }
    }

    /**
     * Applies each change to the element live without writing history. One history record is
     * written in onStopTracking.
     */
    override fun onProgressChanged(seekBar: CustomSeekBar?, progress: Int) {
        canvasElement?.opacity = progress / 100f
        contentView.findViewById<TextView>(R.id.tvTransparency).text = progress.toString()
    }

    override fun onStartTracking(seekBar: CustomSeekBar?) {
        val element = canvasElement ?: return
        lastOpacity = element.opacity
    }

    /**
     * Writes one history record per drag, holding the opacity from before and after the drag.
     * lastOpacity is then updated so that the next drag starts from this value.
     */
    override fun onStopTracking(seekBar: CustomSeekBar?) {
        val element = canvasElement ?: return
        element.appendModifyRecord(34952, lastOpacity, element.opacity)
        lastOpacity = element.opacity
    }

    // Only one instance of this popup is kept at a time.
    companion object {
        /**
         * Holds the popup currently shown through show(), or null.
         */
        private var sInstance: StickyPopupWindow2? = null

        @JvmStatic
        fun dismissInstance() {
            if (sInstance != null && sInstance!!.isShowing) {
                sInstance?.dismiss()
            }
            sInstance = null
        }

        @JvmStatic
        fun show(activity: Activity, stage: CanvasEditManager, canvasSvgElement: CanvasSvgElement, scrollAdapter: WatermarkHelper.LayoutAdjuster, titleBar: EditTitleBar?): StickyPopupWindow2? {
            dismissInstance()
            if (titleBar != null) {
                sInstance = StickyPopupWindow2(activity)
                sInstance!!.setParentActivity(activity)
                sInstance!!.showWithElement(stage, canvasSvgElement, scrollAdapter, titleBar)
                return sInstance
            }
            return null
        }
    }

    /**
     * Shows at most the first three colors and ignores any beyond that. An empty list makes the
     * whole row invisible but keeps its space. The first swatch's frame is never hidden on its
     * own. Example: two colors show swatches 1 and 2 and hide frame 3.
     */
    fun setStickyColors(colorList: List<Int>) {
        this.colorList = colorList
        val linear = contentView.findViewById<LinearLayout>(R.id.linearStickyColor)
        if (colorList.isEmpty()) {
            linear.visibility = View.INVISIBLE
        } else {
            linear.visibility = View.VISIBLE
            if (colorList.size == 1) {
                contentView.findViewById<FrameLayout>(R.id.frameColor2).visibility = View.INVISIBLE
                contentView.findViewById<FrameLayout>(R.id.frameColor3).visibility = View.INVISIBLE
                setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor1), colorList[0])
            } else if (colorList.size == 2) {
                contentView.findViewById<FrameLayout>(R.id.frameColor2).visibility = View.VISIBLE
                contentView.findViewById<FrameLayout>(R.id.frameColor3).visibility = View.INVISIBLE
                setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor1), colorList[0])
                setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor2), colorList[1])
            } else {
                contentView.findViewById<FrameLayout>(R.id.frameColor2).visibility = View.VISIBLE
                contentView.findViewById<FrameLayout>(R.id.frameColor3).visibility = View.VISIBLE
                setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor1), colorList[0])
                setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor2), colorList[1])
                setCircleBackground(contentView.findViewById<ImageView>(R.id.stickyColor3), colorList[2])
            }
        }
    }

    /**
     * This replaces the listener set in initView, so the close icon no longer calls
     * dismiss() here; the given listener must handle closing.
     */
    fun setOnCloseClickListener(onClickListener: View.OnClickListener) {
        val ivDismiss: ImageView? = contentView.findViewById(R.id.ivDismiss)
        ivDismiss?.setOnClickListener(onClickListener)
    }


    /**
     * Forwards the activity to both style editors as well as storing it.
     */
    fun setParentActivity(activity: Activity) {
        this.activity = activity
        contentView.findViewById<EditRoundCornerStyleView>(R.id.customv_round_corner).setParentActivity(activity)
        contentView.findViewById<EditStrokeStyleView>(R.id.customv_stroke).setParentActivity(activity)
    }

    /**
     * Shows the popup at the bottom, using the title bar as its anchor, then stores the element
     * and stage for later callbacks.
     */
    fun showWithElement(stage: CanvasEditManager, canvasElement: CanvasSvgElement, scrollAdapter: WatermarkHelper.LayoutAdjuster, titleBar: EditTitleBar?) {
        this.scrollAdapter = scrollAdapter
        this.titleBar = titleBar
        showAtLocation(titleBar, Gravity.BOTTOM, 0, 0)
        this.canvasElement = canvasElement
        this.stage = stage
    }

    /**
     * Always returns false.
     */
    fun isOverlayEnabled(): Boolean {
        return false
    }

    fun setOnSelectedStickyListener(onSelectedStickyListener: OnStickySelectedListener) {
        selectedStickyListener = onSelectedStickyListener
    }

    interface OnStickySelectedListener {
        fun onStickySelected()
    }

    /**
     * Called only by the replace photo button.
     */
    private var selectedStickyListener: OnStickySelectedListener? = null

    /**
     * Turns the stage's auxiliary display on. It does nothing while stage is null.
     */
    fun onPanelResumed() {
       stage?.editLayout?.setIsShowAuxilary(true)
    }

    override fun dismiss() {
        // The title bar actions, which the open panels disable, are re-enabled whenever the popup
        // closes, and the layout shift of an open panel is cleared.
        if (contentView.findViewById<View>(R.id.transparency).visibility == View.VISIBLE || contentView.findViewById<View>(R.id.llayout_style).visibility == View.VISIBLE) {
            scrollAdapter?.resetLayout()
        }
        // The title bar is re-enabled after the base dismiss has run.
        super.dismiss()
        titleBar?.setLeftEnable(true)
        titleBar?.setTvRightEnable(true)
    }

    /**
     * Turns the auxiliary display on, the same as onPanelResumed.
     */
    fun onPanelOpened() {
       stage?.editLayout?.setIsShowAuxilary(true)
    }

    /**
     * Turns the auxiliary display off. It does nothing while stage is null.
     */
    fun onPanelPaused() {
       stage?.editLayout?.setIsShowAuxilary(false)
    }

    /**
     * Turns the auxiliary display off, the same as onPanelPaused.
     */
    fun onPanelClosed() {
        this.stage?.editLayout?.setIsShowAuxilary(false)
    }


    /**
     * Sets selectedIndex from the tapped swatch and opens a StickyColorSelectorPopup for that
     * index, shifting the host layout while the selector is open. When the selector is dismissed,
     * the shift is reset and the swatches are redrawn from the element's current colors. A view
     * that matches no swatch leaves the previous index in place.
     */
    inner class StickyColorClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            if (v == contentView.findViewById<ImageView>(R.id.stickyColor1)){
                selectedIndex = 0
            }
            if (v == contentView.findViewById<ImageView>(R.id.stickyColor2)){
                selectedIndex = 1
            }
            if (v == contentView.findViewById<ImageView>(R.id.stickyColor3)){
                selectedIndex = 2
            }
            val popup: StickyColorSelectorPopup = StickyColorSelectorPopup(context, selectedIndex, stage!!, canvasElement!!)
            popup.show()
            scrollAdapter?.adjustLayoutBy(DensityUtil.dp2px(275f))
            popup.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    scrollAdapter?.resetLayout()
                    if (canvasElement == null) {
                        return
                    }
                    setStickyColors((canvasElement!!.getColorList()))
                }
            })
            // The stored list is passed to the selector after show().
            if (colorList != null) {
                popup.setColorList(colorList!!)
            }
        }
    }

    /**
     * Switches between the round corner and stroke tabs. The tapped tab is selected and given the
     * darker background, and the other tab and its editor are hidden. It changes only the views
     * and never touches the element.
     */
    inner class StyleTabClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == contentView.findViewById<View?>(R.id.txt_round_corner)) {
                contentView.findViewById<TextView>(R.id.txt_round_corner).setSelected(true)
                contentView.findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#1f1f1e"))
                ViewUtil.visible(contentView.findViewById<View>(R.id.customv_round_corner))
                contentView.findViewById<TextView>(R.id.txt_stroke).setSelected(false)
                contentView.findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#262626"))
                ViewUtil.gone(contentView.findViewById<View>(R.id.customv_stroke))
            } else if (v == contentView.findViewById<View?>(R.id.txt_stroke)) {
                contentView.findViewById<TextView>(R.id.txt_stroke).setSelected(true)
                contentView.findViewById<TextView>(R.id.txt_stroke).setBackgroundColor(Color.parseColor("#1f1f1e"))
                ViewUtil.visible(contentView.findViewById<View>(R.id.customv_stroke))
                contentView.findViewById<TextView>(R.id.txt_round_corner).setSelected(false)
                contentView.findViewById<TextView>(R.id.txt_round_corner).setBackgroundColor(Color.parseColor("#262626"))
                ViewUtil.gone(contentView.findViewById<View>(R.id.customv_round_corner))
            }
        }
    }
}
