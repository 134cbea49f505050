/*
 * Loads the "after" picture of a before/after comparison off the main thread and connects it to a
 * seek bar. doInBackground turns a URL string, a Bitmap or a BitmapDrawable into a bitmap, scales
 * it to the image view's current size and wraps it in a right-anchored horizontal ClipDrawable.
 * onPostExecute then installs that drawable and binds the seek bar so its progress drives both the
 * clip level and a divider line. Success or failure is reported through LoadCallback.
 */
package com.elrebex.base.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.os.AsyncTask
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.elrebex.base.util.DensityUtil
import java.lang.ref.WeakReference

/**
 * T is the type of the single execute argument; only String, Bitmap and BitmapDrawable values
 * produce a drawable.
 */
class AfterImageLoader<T>(
    imageView: ImageView,
    seekBar: SeekBar,
    whiteLine: View,
    private val context: Context,
    private val listener: LoadCallback?
) : AsyncTask<T, Void, ClipDrawable?>() {
    /**
     * The views are held weakly so a pending task does not keep a discarded layout alive; each use
     * reads the reference again.
     */
    private val imageRef: WeakReference<ImageView> = WeakReference(imageView)
    private val seekBarRef: WeakReference<SeekBar> = WeakReference(seekBar)
    private val whiteLineRef: WeakReference<View> = WeakReference(whiteLine)

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    /**
     * Returns a copy sized exactly to the view, or null when the view is not laid out yet (width
     * or height 0) or scaling throws; the caller then falls back to the unscaled bitmap.
     */
    private fun scaleToView(bitmap: Bitmap): Bitmap? {
        try {
            if (imageRef.get() == null) {
                return bitmap;
            }
            val width = imageRef.get()!!.width
            val height = imageRef.get()!!.height
            if (width > 0 && height > 0) {
                return Bitmap.createScaledBitmap(bitmap, width, height, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun bindSeekBar(drawable: ClipDrawable) {

        seekBarRef.get()!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // With progress 3000 the level is 7000, so the right-gravity clip shows the right
                // 70% of the after image and the before image shows on the left.
                drawable.level = 10000 - progress
                // keep the divider line at the slider position
                val positionMarginLeft = (progress * DensityUtil.getScreenWidth(context) / 10000) - DensityUtil.dp2px(1F)
                // The cast requires the divider line to sit inside a ConstraintLayout.
                val layoutParams = whiteLineRef.get()!!.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(positionMarginLeft, 0, 0, 0)
                whiteLineRef.get()!!.layoutParams = layoutParams
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

    }

    override fun doInBackground(vararg args: T): ClipDrawable? {
        if (Looper.myLooper() != null) {
            Looper.prepare()
        }
        try {
            val resource: Bitmap
            val imageObj = args.get(0)
            if (imageObj is String) {
                // Glide loads the URL synchronously here, and the blocking get is why this must
                // run in doInBackground.
                resource = Glide.with(context).asBitmap().load(imageObj).into(-1, -1).get()
            } else if (imageObj is Bitmap) {
                resource = imageObj
            } else {
                // Any other value, including null, fails this cast; the exception is caught and
                // the task yields null, which onPostExecute reports as a failed load.
                resource = (imageObj as BitmapDrawable).bitmap
            }
            val scaledBitmap = scaleToView(resource) ?: resource
            return ClipDrawable(BitmapDrawable(context.resources, scaledBitmap), Gravity.RIGHT, ClipDrawable.HORIZONTAL)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun onPostExecute(drawable: ClipDrawable?) {
        if (imageRef.get() == null || drawable == null) {
            listener?.onLoaded(false)
        } else {
            // Binding before the drawable is shown lets later progress changes reach it, and it
            // replaces any listener left by an earlier load.
            bindSeekBar(drawable)
            imageRef.get()!!.setImageDrawable(drawable)
            // A level that is already set is reset to the midpoint 5000. Otherwise the clip
            // mirrors the seek bar, so progress 2000 gives level 8000.
            if (drawable.level != 0) {
                drawable.level = 5000
            } else {
                drawable.level = 10000 - seekBarRef.get()!!.progress
            }
            listener?.onLoaded(true)
        }
    }


    interface LoadCallback {
        fun onLoaded(isLoaded: Boolean)
    }
}
