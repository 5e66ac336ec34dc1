/*
 * Holds two float values and a redraw flag beside the view they belong to.
 */
package unnamed

import android.view.View

/** What an AnimatorUpdateListener animates: two animated values and the view they redraw. */
class AnimatedViewState(val view: View) {
    var firstValue = 0f
    var secondValue = 0f
    var redrawEnabled = false
}
