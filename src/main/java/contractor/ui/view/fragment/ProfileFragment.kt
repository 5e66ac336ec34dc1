/*
 * Shows the profile screen. On view creation it asks AuthViewModel to load the profile, keeps each
 * emitted Profile, and fills the mobile field from the FastSave "phone" entry. Click handlers send
 * the activity to the Redress or EditProfile screen through pokeActivity().inject, open an
 * ErrorDialog from the logout row, and create a timestamped temp JPEG from the profile image. The
 * binding exists only between onCreateView and onDestroyView, so every binding!! use must stay
 * inside that window.
 */
package contractor.ui.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.local.AppDatabase
import contractor.data.model.Profile
import contractor.ui.viewModel.AuthViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import unnamed.ErrorDialog
import unnamed.ProfileBinding

@AndroidEntryPoint
class ProfileFragment : Fragment() {

    /**
     * Non-null only while the view exists; onDestroyView sets it back to null so the fragment no
     * longer holds the destroyed view hierarchy.
     */
    private var binding: ProfileBinding? = null
    /**
     * viewModels() scopes this AuthViewModel to the fragment itself, not to the hosting activity.
     */
    private val viewModel: AuthViewModel by viewModels()

    /**
     * Assigned only by createImageFile; reading it before the first image tap throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentPhotoPath: String
    private var profile : Profile? = null

    @Inject
    lateinit var appDatabase: AppDatabase

    //______________________________________________________________________________________________
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = ProfileBinding.inflate(layoutInflater, container, false)
        return binding!!.root
    }

    //______________________________________________________________________________________________
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    //______________________________________________________________________________________________
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.loadProfile()

        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed even though
        // the fragment instance can live on.
        viewModel
            .profileLiveData
            .observe(viewLifecycleOwner) {
                profile = it
            }

        //_ Binding Views __________________________________________________________________________
        binding!!
            .btnSeeRedress
            .setOnClickListener {
                kotlin.run {
                    pokeActivity()
                        ?.inject(
                            src = null,
                            desKey = Key.SrcKey,
                            desVal = Screen.Redress,
                            bundle = null,
                        )
                }
            }

        // However the dialog closes, dismissing it calls loadProfile again, so profileLiveData
        // emits a fresh value.
        val dialog =
            ErrorDialog(requireContext(), viewModel)
                .apply { setOnDismissListener { viewModel.loadProfile() } }

        // If no "phone" entry is stored, getString returns null and the field shows no text.
        binding!!
            .textMobile
            .setText(FastSave.getInstance().getString("phone", null))

        // Each tap makes a new file and overwrites currentPhotoPath with its location.
        binding!!
            .imgProfile
            .setOnClickListener { createImageFile() }

        binding!!
            .layoutLogout
            .setOnClickListener { dialog.show() }

        binding!!
            .layoutManageAccounts
            .setOnClickListener {
                kotlin.run {
                    pokeActivity()
                        ?.inject(
                            src = null,
                            desKey = Key.SrcKey,
                            desVal = Screen.EditProfile,
                            bundle = null,
                        )
                }
            }
    }

    //______________________________________________________________________________________________
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir: File? = requireContext().cacheDir
        // The timestamp only resolves to seconds, but createTempFile inserts its own unique part
        // between prefix and ".jpg", so two taps in the same second still get distinct files in
        // cacheDir.
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        ).apply {
          // apply returns the File itself, so the path is recorded before the caller receives it.
          currentPhotoPath = this.absolutePath
        }
    }

}
