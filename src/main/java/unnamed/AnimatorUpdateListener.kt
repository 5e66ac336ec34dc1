/*
 * Routes each animated Float into one of two fields of owner, chosen by tag: tag 0 only stores
 * firstValue, while any other tag stores secondValue and may invalidate owner's view.
 */
package unnamed

import android.animation.ValueAnimator

class AnimatorUpdateListener(val owner: AnimatedViewState, val tag: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (tag) {
            0 -> {
                owner.firstValue = animation.animatedValue as Float
            }
            else -> {
                owner.secondValue = (animation.animatedValue as Float)

                // once the value drops below 5 the view keeps being redrawn
                if (owner.secondValue < 5f) owner.redrawEnabled = true

                if (owner.redrawEnabled) owner.view.invalidate()
            }
        }
    }
}
