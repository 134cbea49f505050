package com.elrebex.base.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elrebex.base.R

/**
 * Implements LoadCallback so that each loader it starts can switch seek bar dragging on or off.
 */
class BeforeAfterSlider(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), AfterImageLoader.LoadCallback {

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Stacks a before image and an after image under a draggable seek bar and compares them by
     * clipping the after image. Construction inflates slider_layout and applies the thumb, before
     * and after drawables from XML attributes. Every after-image setter hands the after view, the
     * seek bar and the divider line to a new AfterImageLoader, and the loader's callback enables
     * dragging only when a drawable loaded. Views are looked up by id through a lazily filled
     * cache.
     */
    init {
        // Inflating with this view as root attaches the children directly, so the ids used below
        // resolve inside this layout.
        LayoutInflater.from(context).inflate(R.layout.slider_layout, this)
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.BeforeAfterSlider,0,0)
        try {
            val sliderThumb = typedArray.getDrawable(R.styleable.BeforeAfterSlider_slider_thumb)
            val beforeImage = typedArray.getDrawable(R.styleable.BeforeAfterSlider_before_image)
            val afterImage = typedArray.getDrawable(R.styleable.BeforeAfterSlider_after_image)
            setSliderThumb(sliderThumb)
            setBeforeImage(beforeImage)
            // The Drawable overload is chosen here. A missing attribute passes null, which the
            // loader cannot convert, so dragging stays disabled.
            setAfterImage(afterImage)
        } finally {
            // Recycling in finally releases the TypedArray even if one of the setters throws.
            typedArray.recycle()
        }
    }

    override fun onLoaded(isLoaded: Boolean) {
        val seekBar = getCachedView(R.id.seekbar_id) as OnlyDragSeekBar
        // A failed load disables dragging, so the slider cannot be moved over an after image that
        // was never shown.
        seekBar.setDragEnabled(isLoaded)
    }

    fun setBeforeImage(beforeImage: Drawable?): BeforeAfterSlider {
        val beforeImageView = getCachedView(R.id.before_image_view_id) as ImageView
        beforeImageView.setImageDrawable(beforeImage)
        return this
    }

    fun setBeforeBitmap(beforeImage: Bitmap?): BeforeAfterSlider {
        val beforeImageView = getCachedView(R.id.before_image_view_id) as ImageView
        beforeImageView.setImageBitmap(beforeImage)
        return this
    }

    /**
     * Each animated step sets the seek bar progress, which runs the loader's change listener, so
     * the clip and divider follow the animation once an after image has loaded; for example,
     * moving from 5000 to 8000 takes 1000 ms.
     */
    fun animateTo(progress: Int) {
        val seekBar = getCachedView(R.id.seekbar_id) as OnlyDragSeekBar
        val animator = ValueAnimator.ofFloat(seekBar.progress.toFloat(), progress.toFloat())
        animator.duration = 1000
        animator.addUpdateListener {
            val animatedProgress = it.animatedValue as Float
            val seekBar1 = getCachedView(R.id.seekbar_id) as OnlyDragSeekBar
            // The animated float is truncated, so 4999.7 becomes 4999.
            seekBar1.progress = animatedProgress.toInt()
        }
        animator.addListener(SliderAnimatorListener())
        animator.start()
    }

    fun setAfterImage(imageUri: String) {
        val afterImageView = getCachedView(R.id.after_image_view_id) as ImageView
        val seekBar = getCachedView(R.id.seekbar_id) as OnlyDragSeekBar
        val whiteLine = getCachedView(R.id.white_line)
        // Every call starts a new task, and each completed load rebinds the seek bar listener to
        // its own drawable.
        AfterImageLoader<String>(afterImageView, seekBar, whiteLine, context, this).execute(imageUri)
    }

    fun setSliderThumb(sliderThumb: Drawable?) {
        // A null thumb leaves the seek bar's current thumb unchanged.
        sliderThumb?.let {
            val seekBar = getCachedView(R.id.seekbar_id) as OnlyDragSeekBar
            seekBar.thumb = sliderThumb
        }
    }

    fun setAfterImage(afterImageDrawable: Drawable?) {
        val afterImageView = getCachedView(R.id.after_image_view_id) as ImageView
        val seekBar = getCachedView(R.id.seekbar_id) as OnlyDragSeekBar
        val whiteLine = getCachedView(R.id.white_line)
        AfterImageLoader<Drawable?>(afterImageView, seekBar, whiteLine, context, this).execute(afterImageDrawable)
    }


    fun setAfterImage(afterImageBitmap: Bitmap?) {
        val afterImageView = getCachedView(R.id.after_image_view_id) as ImageView
        val seekBar = getCachedView(R.id.seekbar_id) as OnlyDragSeekBar
        val whiteLine = getCachedView(R.id.white_line)
        AfterImageLoader<Bitmap?>(afterImageView, seekBar, whiteLine, context, this).execute(afterImageBitmap)
    }

    /**
     * The first lookup for an id calls findViewById and later ones come from the map. An id absent
     * from the layout throws at the non-null assertion.
     */
    fun getCachedView(viewId: Int): View {

        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(viewId)
        if (view == null) {
            view = findViewById(viewId)
            viewCache?.put(viewId, view)
        }
        return view!!
    }
}
