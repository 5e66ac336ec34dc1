/*
 * Shows one cargo's code and a text summary built from its fields. bundleOf packs a cargo into the
 * arguments, and onViewCreated reads them back under the same private keys.
 */
package contractor.ui.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import contractor.dataModel.GetAgreementInCargoForContractor
import contractor.tukabar.R
import unnamed.ClickRouter

/** A cargo's details; the back button (ClickRouter 11) leaves them. */
class LoadFragment : Fragment() {
    /**
     * Inflates the cargo-details layout without attaching it to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_load, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was opened without a bundle, so this screen
        // needs the one that bundleOf builds.
        view.findViewById<TextView>(R.id.text_code).text = requireArguments().getString(CODE)
        view.findViewById<TextView>(R.id.text_description).text = requireArguments().getString(DETAILS)
        // Routes the back button through ClickRouter 11.
        view.findViewById<View>(R.id.btnDismiss).setOnClickListener(ClickRouter(this, 11))
    }

    companion object {
        private const val CODE = "cargoCode"
        private const val DETAILS = "details"

        /**
         * Only two strings are stored, the code and the ready-made summary, so the fragment never
         * needs the cargo object itself.
         */
        fun bundleOf(cargo: GetAgreementInCargoForContractor) = Bundle().apply {
            putString(CODE, cargo.cargoCode)
            putString(
                DETAILS, with(cargo) {
                    // One labelled line per field, joined with line breaks. A null field prints as
                    // the text "null" in these templates.
                    listOf(
                        "مبدا: $cityName ($stateName)", "مقصد: $targetCityName ($targetStateName)", "نوع بار: $goodType",
                        "بارگیر: $loaderType", "وزن: $weight", "تعداد: $carCount", "بسته بندی: $packingName", "تلفن: $tel",
                    ).joinToString("\n")
                }
            )
        }
    }
}
