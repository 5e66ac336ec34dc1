/*
 * Wraps a FragmentManager's back stack in a small navigation API. Destinations are rebuilt from
 * the back stack entries each time they are read. Popping goes through popBackStack, whose
 * scheduled work dispatchDestinationChanged then runs at once.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** A destination of the main activity's back stack. */
class Destination(val id: Int, val name: String?)

/** Moves back through the screens the main activity opened over the current top-level one. */
class ScreenNavController(private val fragmentManager: FragmentManager) {
    val backQueue: List<Destination>
        get() = (0 until fragmentManager.backStackEntryCount).map { fragmentManager.getBackStackEntryAt(it).let { e -> Destination(e.id, e.name) } }

    /**
     * null when the back stack is empty.
     */
    fun findCurrentDestination(): Destination? = backQueue.lastOrNull()

    /** Pops the back stack down to the destination, and the destination too when inclusive. */
    fun popBackStackTo(id: Int, inclusive: Boolean, saveState: Boolean): Boolean {
        // Returns false, popping nothing, when no entry has this id.
        if (backQueue.none { it.id == id }) return false
        // popBackStack only schedules the pop; it takes effect when dispatchDestinationChanged
        // runs the pending transactions.
        fragmentManager.popBackStack(id, if (inclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0)
        return true
    }

    /** Shows the destination the pop left on top. */
    fun dispatchDestinationChanged() = fragmentManager.executePendingTransactions()
}

object NavigationExtensions {
    /**
     * Each call makes a new controller over the fragment's parent manager, the one holding its
     * transaction; controllers keep no state of their own.
     */
    @JvmStatic
    fun findNavController(fragment: Fragment) = ScreenNavController(fragment.parentFragmentManager)
}
