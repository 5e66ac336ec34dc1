package contractor.ui.view.fragment

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import contractor.ui.view.activity.MainActivity

/** Keys of what a screen is handed when it opens. */
enum class Key { SrcKey }

/** The screens the main activity shows; those with a title are on its navigation row. */
enum class Screen(@StringRes val title: Int, val create: () -> Fragment) {
    ;
}

/** The main activity that hosts this fragment, if that is its host. */
fun Fragment.pokeActivity(): MainActivity? = activity as? MainActivity
