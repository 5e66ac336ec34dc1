package contractor.ui.view.activity

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import contractor.R
import contractor.ui.view.fragment.Key
import contractor.ui.view.fragment.Screen

/** Hosts the screens: its navigation row holds the top-level ones, inject opens any screen. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navigation = findViewById<LinearLayout>(R.id.navigation)
        for (screen in Screen.values().filter { it.title != 0 }) {
            navigation.addView(Button(this).apply {
                setText(screen.title)
                tag = screen
                setOnClickListener { show(screen) }
            })
        }
        if (savedInstanceState == null) Screen.values().firstOrNull { it.title != 0 }?.let { show(it) }
    }

    /** A top-level screen replaces the current one and empties the back stack. */
    private fun show(screen: Screen) {
        supportFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, screen.create(), screen.name).commit()
    }

    /** Opens desVal over the current screen; src, when given, is named in its arguments under desKey. */
    fun inject(src: Fragment?, desKey: Key, desVal: Screen, bundle: Bundle?) {
        val fragment = desVal.create()
        fragment.arguments = (bundle ?: Bundle()).apply { src?.let { putString(desKey.name, it.javaClass.name) } }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, desVal.name)
            .addToBackStack(desVal.name)
            .commit()
    }
}
