/*
 * Declares the row holders and hand-built bindings that the list adapters fill. Each holder finds
 * its views once, when it is created, so binding a recycled row only sets values. Cargo rows share
 * CargoHolder's lookups, and each subclass adds what its layout has. Several layouts reuse the
 * same ids for different roles, so a field's name need not match the id it reads.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.card.MaterialCardView
import contractor.tukabar.R
import contractor.widget.ExpandableTextView

/**
 * The id must name a TextView in the row's layout; a view of another type there throws
 * ClassCastException when the holder is created.
 */
private fun RecyclerView.ViewHolder.text(id: Int): TextView = itemView.findViewById(id)

/**
 * Typed as plain View, for views that only get a listener or a visibility, so any view type fits.
 */
private fun RecyclerView.ViewHolder.view(id: Int): View = itemView.findViewById(id)

/** An inquiry's answer on item_company. */
class CompanyHolder(view: View) : RecyclerView.ViewHolder(view) {
    // The same view as itemView.
    val card: View = view
    val companyNameText = text(R.id.textCompanyName)
    val cityText = text(R.id.text_start_city)
    val addressText = text(R.id.text_description)
    val freightText = text(R.id.text_freight)
    val statusText = text(R.id.text_status)
    val scoreText = text(R.id.text_score)
    val ratingBar: RatingBar = view.findViewById(R.id.rating)
    // Held as a TextView, which is what ButtonClickListener's cast needs if this view is given to
    // it.
    val mobileButton = text(R.id.text_phone)
    // These two are plain Views: listeners and visibility can be set on them, but not text.
    val actionOne = view(R.id.btn_submit)
    val actionTwo = view(R.id.btn_reject)
}

/** The views that every cargo row holds. */
open class CargoHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cityText = text(R.id.text_start_city)
    val stateText = text(R.id.text_start_state)
    val targetCityText = text(R.id.text_stop_city)
    val targetStateText = text(R.id.text_stop_state)
    val loaderTypeText = text(R.id.text_vehicle_type_name)
    val goodTypeText = text(R.id.text_goods_type_name)
    val maxPriceText = text(R.id.text_freight)
    val telText = text(R.id.text_phone)
    val cargoCodeText = text(R.id.text_code)
    val cargoCodeLabel = text(R.id.text_title_code)
    val dateText = text(R.id.txtTime)
    val dateLabel = text(R.id.lblTime)
    /**
     * The field names do not match the ids they read; go by the id when changing the layout.
     */
    val priceLabelOne = view(R.id.lblCompanyPhone)
    val priceLabelTwo = view(R.id.lblContractorName)
    val dateRow = view(R.id.lilTime)
    val weightText = text(R.id.text_weight)
    val carCountText = text(R.id.txv_count)
    val packingText = text(R.id.txv_packet)
}

/** An agreement cargo on item_adaptive_bill. */
class AgreementHolder(view: View) : CargoHolder(view) {
    /**
     * Shares item_adaptive_bill with OfferHolder, so both find the same ids and differ only in
     * which views they keep.
     */
    val minPriceText = text(R.id.text_freight_min)
    /**
     * A TextView, unlike reportButton, so its label can be set as well as its click.
     */
    val suggestButton = text(R.id.btn_submit)
    val reportButton = view(R.id.btn_reject)
    val detailsView = view(R.id.text_description)
    val extraRow = view(R.id.lil_contractor_name)
    val extraRowTwo = view(R.id.lil_contractor_phone)
    val bottomRow = view(R.id.lil_hour)
}

/** A finished cargo on item_finished_in_cargo. */
class FinishedHolder(view: View) : CargoHolder(view) {
    /**
     * Reads text_vehicle_capacity, a different view from CargoHolder's loaderTypeText, which reads
     * text_vehicle_type_name.
     */
    val vehicleTypeText = text(R.id.text_vehicle_capacity)
    val scoreButton = text(R.id.btn_submit)
    /**
     * The compensation button; FinishedCargoHost's action 1 is the damage action.
     */
    val damageButton = text(R.id.btn_compensation_request)
    val extraRow = view(R.id.lil_contractor_name)
    val actionRow = view(R.id.lil_hour)
}

/** A cargo on offer on item_adaptive_bill. */
class OfferHolder(view: View) : CargoHolder(view) {
    /**
     * Like in FinishedHolder, reads text_vehicle_capacity apart from loaderTypeText.
     */
    val vehicleTypeText = text(R.id.text_vehicle_capacity)
    val minPriceText = text(R.id.text_freight_min)
    val suggestButton = text(R.id.btn_submit)
    val reportButton = view(R.id.btn_reject)
    val topRow = view(R.id.lil_contractor_name)
    val bottomRow = view(R.id.lil_hour)
    val trailerRow = view(R.id.lil_contractor_phone)
    /**
     * The third price label, which only offer rows look up.
     */
    val priceLabelThree = view(R.id.lblContractorPhone)
}

/** A redress of the user's on item_redress. */
class RedressHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cityText = text(R.id.text_start_city)
    val stateText = text(R.id.text_start_state)
    val targetCityText = text(R.id.text_stop_city)
    val targetStateText = text(R.id.text_stop_state)
    val descriptionText = text(R.id.text_description)
    val priceText = text(R.id.text_freight)
    val codeText = text(R.id.text_code)
    val codeLabel = text(R.id.text_title_code)
    val button = view(R.id.btn_submit)
}

class SpinnerHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView = text(R.id.text_title)
    /**
     * Named background but reads the icon view.
     */
    val background = view(R.id.icon)
}

class SpinnerCheckHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView = text(R.id.text_title)
    /**
     * A CompoundButton, so it can be toggled and take a change listener; ClickListener's checkbox
     * mode toggles it, which fires CheckChangeListener.
     */
    val checkBox: CompoundButton = view.findViewById(R.id.check)
}

class SpinnerIconHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textView = text(R.id.text_title)
    val descText = text(R.id.text_description)
    val iconView = view(R.id.icon)
}

/** A notification row, with the binding of its own views. */
class NotificationHolder(view: MaterialCardView) : RecyclerView.ViewHolder(view) {
    /**
     * Built once per holder, so a recycled row reuses these lookups.
     */
    val binding = NotificationBinding(
        view, view.findViewById(R.id.button_menu), view.findViewById(R.id.media), view.findViewById(R.id.text_content),
        view.findViewById(R.id.text_subtitle), view.findViewById(R.id.text_title),
    )
}

/** item_message's views. */
class NotificationBinding(
    val root: MaterialCardView,
    val buttonMenu: ImageButton,
    val media: ImageView,
    val textContent: ExpandableTextView,
    val textSubtitle: TextView,
    val textTitle: TextView,
)

/** item_adaptive_bill's views, as MultiViewAdapter binds an in-progress bill. */
class ItemAdaptiveBillBinding(
    val root: MaterialCardView,
    val btnCompensationRequest: Button, val btnReject: Button, val btnShowDriver: AppCompatButton, val btnSubmit: Button,
    val driverRecycler: RecyclerView,
    val layoutCompanyName: LinearLayout, val layoutDrivers: LinearLayout, val layoutMinPrice: LinearLayout,
    val lblPhone: TextView, val lblPrice: TextView, val lblTime: TextView,
    val lilContractorName: LinearLayout, val lilContractorPhone: LinearLayout, val lilHour: LinearLayout,
    val lilPhone: LinearLayout, val lilTime: LinearLayout,
    val textCode: TextView, val textCompanyName: TextView, val textFreight: TextView, val textGoodsTypeName: TextView,
    val textPhone: TextView, val textStartCity: TextView, val textStartState: TextView, val textStatus: TextView,
    val textStopCity: TextView, val textStopState: TextView, val textVehicleTypeName: TextView, val textWeight: TextView,
    val txtTime: TextView, val txvCount: TextView, val txvPacket: TextView,
)

/**
 * Its item view is the binding's root card.
 */
class BillViewHolder(val binding: ItemAdaptiveBillBinding) : RecyclerView.ViewHolder(binding.root)

/** item_drivers' views. */
class ItemDriversBinding(private val rootView: View, val driverName: TextView, val driverMobile: TextView) : ViewBinding {
    /**
     * Returns the view that bind was given.
     */
    override fun getRoot() = rootView

    companion object {
        /**
         * Finds the two texts by id once; the view must be item_drivers or hold the same ids.
         */
        fun bind(view: View) = ItemDriversBinding(view, view.findViewById(R.id.driverName), view.findViewById(R.id.driverMobile))
    }
}

class DriverViewHolder(val bindingItemDriver: ItemDriversBinding) : RecyclerView.ViewHolder(bindingItemDriver.root)

/** A redress follow-up on item_redress_details. */
class RedressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Reuses txtTime and text_title from item_redress_details for the date and operator.
     */
    val dateText = text(R.id.txtTime)
    val operatorText = text(R.id.text_title)
    val descriptionText = text(R.id.text_description)
    val priceText = text(R.id.text_freight)
}
