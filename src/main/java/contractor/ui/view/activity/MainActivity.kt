/*
 * Hosts every screen as a fragment in one container. Top-level screens replace the whole stack,
 * through the home start, the menu popup or onOptionSelected, while inject pushes a screen that
 * Back can undo. Screen names tie menu items, fragment tags and back-stack entries together.
 */
package contractor.ui.view.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import contractor.R
import contractor.ui.view.fragment.Key
import contractor.ui.view.fragment.Screen
import unnamed.ClickRouter
import unnamed.OptionsPopupOwner

/** Hosts the screens: its menu button (ClickRouter 1) pops up the top-level ones, inject opens any screen. */
class MainActivity : AppCompatActivity(), OptionsPopupOwner {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.btnMenu).setOnClickListener(ClickRouter(this, 1))
        // On recreation the fragment manager restores the shown screen itself, so Home is added
        // only on a fresh start.
        if (savedInstanceState == null) show(Screen.Home)
    }

    /** A navigation item, named as its screen, replaces the current screen and empties the back stack. */
    override fun onOptionSelected(item: MenuItem): Boolean {
        // The item's resource entry name must equal a Screen constant's name, for example an item
        // named Wallet opens Screen.Wallet. Any other name makes valueOf throw
        // IllegalArgumentException.
        show(Screen.valueOf(resources.getResourceEntryName(item.itemId)))
        return true
    }

    private fun show(screen: Screen) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so Back after a top-level
        // switch does not return to injected screens.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, screen.create(), screen.name).commit()
    }

    /** Opens desVal over the current screen; src, when given, is named in its arguments under desKey. */
    fun inject(src: Fragment?, desKey: Key, desVal: Screen, bundle: Bundle?) {
        // create() builds a fresh fragment on every call.
        val fragment = desVal.create()
        // The given bundle is used as it is, or an empty one is made. With src set, its class name
        // is stored under the key's name, for example "SrcKey".
        fragment.arguments = (bundle ?: Bundle()).apply { src?.let { putString(desKey.name, it.javaClass.name) } }
        // Unlike show, this adds the transaction to the back stack under the screen's name, so
        // Back returns to the previous screen.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, desVal.name)
            .addToBackStack(desVal.name)
            .commit()
    }
}
