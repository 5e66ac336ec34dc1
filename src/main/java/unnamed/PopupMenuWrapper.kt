/*
 * Builds a menu in memory, shows it through an androidx MenuPopupHelper anchored to a view, and
 * hands the chosen item to a listener that can be replaced. The wrapper owns the MenuBuilder and
 * passes that same instance to its PopupHelper, so inflateMenu must run before the popup is shown
 * or the popup has no items.
 */
package unnamed

import android.content.Context
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import contractor.tukabar.R

/** A popup menu: inflateMenu fills it with the main activity's navigation, onItemClick takes the chosen item. */
class PopupMenuWrapper(private val context: Context, anchor: View) {
    private val menu = MenuBuilder(context)
    val popupHelper = PopupHelper(context, menu, anchor)
    var onItemClick: PopupItemClickListener? = null

    init {
        menu.setCallback(object : MenuBuilder.Callback {
            // With no listener set, the selection reports false, which marks it as unhandled.
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem) = onItemClick?.onMenuItemClick(item) ?: false

            // The popup has a single mode.
            override fun onMenuModeChange(menu: MenuBuilder) = Unit
        })
    }

    /**
     * Each call appends the navigation items to the menu again.
     */
    fun inflateMenu() = MenuInflater(context).inflate(R.menu.navigation, menu)
}

/** Shows a menu as a popup at its anchor. */
class PopupHelper(context: Context, menu: MenuBuilder, anchorView: View) : MenuPopupHelper(context, menu, anchorView) {
    val anchor: View? = anchorView

    /** At the anchor, or offset from it when useOffsets; a menu shows no title as a popup. */
    fun showPopup(x: Int, y: Int, useOffsets: Boolean, showTitle: Boolean) = if (useOffsets) show(x, y) else show()
}
