/*
 * Opens a dialog for one redress row that lists that redress's follow-ups once the view model has
 * fetched them. A new Dialog is built inside the fetch callback each time, so nothing shows if the
 * callback never runs.
 */
package unnamed

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import contractor.data.model.RedressDataResponse
import contractor.tukabar.R
import contractor.ui.view.fragment.RedressFragment
import contractor.ui.viewModel.RedressViewModel

/** The redress list's rows: a row's button shows that redress's follow-ups in a dialog. */
class RedressCargoHost(private val fragment: RedressFragment) : RedressListHost {
    override fun showFollowUps(redress: RedressDataResponse) {
        // A null redress code becomes "0", which is then both requested and shown in the title.
        val code = redress.redressCode ?: "0"
        ViewModelProvider(fragment)[RedressViewModel::class.java].fetchFollowUps(code) { followUps ->
            Dialog(fragment.requireContext()).apply {
                // The layout must be set before the findViewById calls below, because they look
                // only inside it.
                setContentView(R.layout.dialog_list)
                findViewById<TextView>(R.id.text_title).text = fragment.getString(R.string.follow_ups_of, code)
                findViewById<RecyclerView>(R.id.recyclerView).apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = MultiViewAdapter(2).apply { data = followUps }
                }
                findViewById<View>(R.id.btnDismiss).setOnClickListener(DialogButtonListener(this, 4))
                show()
            }
        }
    }
}
