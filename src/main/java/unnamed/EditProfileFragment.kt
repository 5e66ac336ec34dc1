/*
 * Hosts the profile form. Its view binding lives only between onCreateView and onDestroyView. The
 * inputs write into the view model's form map, so the data outlives the view. Results reach the
 * screen through a collector tied to the view's lifecycle.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import contractor.tukabar.R
import contractor.ui.viewModel.EditProfileViewModel
import kotlinx.coroutines.launch

/**
 * The edit-profile screen: the profile fills the form through ApiResultHandler type 3,
 * each input keeps the view model's form up to date, the submit button (ClickRouter 10) saves it.
 */
class EditProfileFragment : BaseFragment() {
    /**
     * A lazy delegate read through value; the view model outlives the view, so the form survives a
     * rebuilt view.
     */
    val viewModel = viewModels<EditProfileViewModel>()
    private var viewBinding: EditProfileBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    val binding get() = viewBinding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = EditProfileBinding(inflater.inflate(R.layout.fragment_edit_profile, container, false))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val form = viewModel.value.form
        // Each input writes its text under its own key on every change, so the form is current
        // whenever submit is pressed.
        binding.fields.forEach { (name, input) -> input.doAfterTextChanged { form[name] = it.toString() } }
        // Only the newly checked button writes, so mode holds the last choice, "1" or "2".
        binding.modeOne.setOnCheckedChangeListener { _, checked -> if (checked) form["mode"] = "1" }
        binding.modeTwo.setOnCheckedChangeListener { _, checked -> if (checked) form["mode"] = "2" }
        binding.btnSubmit.setOnClickListener(ClickRouter(this, 10))
        val handler = ApiResultHandler(this, 3)
        // Collection runs in the view's lifecycle scope, so it stops at onDestroyView and a
        // rebuilt view starts a new collector.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.value.results.collect(handler) }
        viewModel.value.loadProfile()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views so the fragment does not hold them while it has no view.
        viewBinding = null
    }
}
