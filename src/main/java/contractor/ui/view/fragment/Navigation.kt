/*
 * Names the screens that MainActivity can show and the keys that opened screens receive. Each
 * Screen constant carries a factory for its fragment, and its name doubles as the menu item's
 * resource name, the fragment tag and the back-stack name.
 */
package contractor.ui.view.fragment

import androidx.fragment.app.Fragment
import contractor.ui.view.activity.MainActivity
import unnamed.BillFormFragment
import unnamed.BillNoteFragment
import unnamed.BillRequestFragment
import unnamed.BillReviewFragment
import unnamed.CargoHistoryFragment
import unnamed.EditProfileFragment
import unnamed.HomeFragment
import unnamed.InProgressCargoFragment
import unnamed.InquiriesFragment
import unnamed.MessagesFragment
import unnamed.NewCargoFragment

/** Keys of what a screen is handed when it opens. */
enum class Key { SrcKey }

/** The screens the main activity shows; the top-level ones are its navigation menu's items, by the same names. */
enum class Screen(val create: () -> Fragment) {
    /**
     * A constant's name must match its menu item's resource entry name, since MainActivity finds
     * screens by that name. Renaming one means renaming the other.
     */
    Home({ HomeFragment() }),
    NewCargo({ NewCargoFragment() }),
    CargoHistory({ CargoHistoryFragment() }),
    InProgressCargo({ InProgressCargoFragment() }),
    Profile({ ProfileFragment() }),
    Wallet({ WalletFragment() }),
    Messages({ MessagesFragment() }),
    Redress({ RedressFragment() }),
    EditProfile({ EditProfileFragment() }),
    /**
     * LoadFragment reads its arguments with requireArguments, so it works only when opened with a
     * bundle, as inject supplies.
     */
    Load({ LoadFragment() }),
    Inquiries({ InquiriesFragment() }),
    BillRequest({ BillRequestFragment() }),
    BillReview({ BillReviewFragment() }),
    BillForm({ BillFormFragment() }),
    BillNote({ BillNoteFragment() }),
}

/** The main activity that hosts this fragment, if that is its host. */
fun Fragment.pokeActivity(): MainActivity? = activity as? MainActivity
