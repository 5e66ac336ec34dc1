/*
 * Wraps several layouts with fixed references to their views: each class looks its views up by id
 * once, when it is constructed, and exposes them as fields. Some classes add an inflate factory
 * built on inflateInto, which inflates without attaching and then adds the view to the parent only
 * when asked. EditProfileBinding also pairs each input with its profile field name, so one loop
 * can fill or read all of them. BillInputBinding serves the zone bills, which create it on each
 * view creation.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import contractor.tukabar.R

/**
 * Inflating with attachToRoot false returns the layout's own root rather than the parent; attach
 * then adds it by hand and needs a non-null parent, or !! throws. A root of the wrong type fails
 * with a ClassCastException where the result is passed on, as in RedressBinding, which needs a
 * SwipeRefreshLayout root.
 */
private fun <T : View> inflateInto(layout: Int, inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): T =
    (inflater.inflate(layout, parent, false) as T).also { if (attach) parent!!.addView(it) }

/** fragment_profile's views. */
class ProfileBinding(val root: View) {
    /**
     * These fields are non-null, so an id missing from the layout makes construction fail at once
     * rather than at first use.
     */
    val btnSeeRedress: View = root.findViewById(R.id.btnSeeRedress)
    val imgProfile: View = root.findViewById(R.id.imgProfile)
    val layoutLogout: View = root.findViewById(R.id.layoutLogout)
    val layoutManageAccounts: View = root.findViewById(R.id.layoutManageAccounts)
    val textMobile: TextView = root.findViewById(R.id.textMobile)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ProfileBinding(inflateInto(R.layout.fragment_profile, inflater, parent, attach))
    }
}

/** fragment_redress's views. */
class RedressBinding(val root: SwipeRefreshLayout) {
    /**
     * Looked up inside the swipe layout that is the root.
     */
    val recycler: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            RedressBinding(inflateInto(R.layout.fragment_redress, inflater, parent, attach))
    }
}

/** fragment_in_progress_cargo's views. */
class InProgressCargoBinding(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val fab: View = root.findViewById(R.id.fab)
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)

    companion object {
        // Never attached here; the caller places the root itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            InProgressCargoBinding(inflater.inflate(R.layout.fragment_in_progress_cargo, parent, false))
    }
}

/** fragment_edit_profile's views: an input per profile field, the two account modes and the submit button. */
class EditProfileBinding(val root: View) {
    /**
     * One input per profile field; the fields map below pairs each with its field name.
     */
    val firstName: EditText = root.findViewById(R.id.firstName)
    val lastName: EditText = root.findViewById(R.id.lastName)
    val fatherName: EditText = root.findViewById(R.id.fatherName)
    val nationalCode: EditText = root.findViewById(R.id.nationalCode)
    val mobile: EditText = root.findViewById(R.id.mobile)
    val phone: EditText = root.findViewById(R.id.phone)
    val fax: EditText = root.findViewById(R.id.fax)
    val mail: EditText = root.findViewById(R.id.mail)
    val website: EditText = root.findViewById(R.id.website)
    val stateName: EditText = root.findViewById(R.id.stateName)
    val cityName: EditText = root.findViewById(R.id.cityName)
    val address: EditText = root.findViewById(R.id.address)
    val postalCode: EditText = root.findViewById(R.id.postalCode)
    val mainBoss: EditText = root.findViewById(R.id.mainBoss)
    val bossMobile: EditText = root.findViewById(R.id.bossMobile)
    val coordinator: EditText = root.findViewById(R.id.coordinator)
    val coordinatorMobile: EditText = root.findViewById(R.id.coordinatorMobile)
    /**
     * The two account modes are compound buttons, read through their checked state.
     */
    val modeOne: CompoundButton = root.findViewById(R.id.modeOne)
    val modeTwo: CompoundButton = root.findViewById(R.id.modeTwo)
    val btnSubmit: View = root.findViewById(R.id.btn_submit)

    /** Each input with the profile field it holds. */
    val fields
        get() = mapOf(
            "firstName" to firstName, "lastName" to lastName, "fatherName" to fatherName, "nationalCode" to nationalCode,
            "mobile" to mobile, "phone" to phone, "fax" to fax, "mail" to mail, "website" to website, "stateName" to stateName,
            "cityName" to cityName, "address" to address, "postalCode" to postalCode, "mainBoss" to mainBoss,
            "bossMobile" to bossMobile, "coordinator" to coordinator, "coordinatorMobile" to coordinatorMobile,
        )
}

/** The description input of the bill form and the bill note. */
class BillInputBinding(root: View) {
    /**
     * The input uses the text_description id, which BillFragment.show fills from the stored
     * "description" key.
     */
    val descriptionInput: EditText = root.findViewById(R.id.text_description)
}
