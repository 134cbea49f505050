/*
 * Animator listener with four empty callbacks, attached to the slider's progress animation.
 */
package com.elrebex.base.ui

import android.animation.Animator

class SliderAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {

    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationStart(animator: Animator) {

    }
}
