/*
 * Defines the shapes that Gson fills from the server's JSON answers. Every field is nullable or
 * has a default, so an answer that leaves a field out still parses.
 */
package contractor.data.model

import contractor.dataModel.user.ProfileResponse

/** The profile the app holds is the server's profile. */
typealias Profile = ProfileResponse

/** A company's answer to an inquiry about one of the user's cargos. isUse: 0 waiting, 1 accepted, 2 refused. */
data class CompanyList(
    val id: String? = null,
    val cityName: String? = null,
    val address: String? = null,
    val companyName: String? = null,
    val companyMobile: String? = null,
    val freight: String? = null,
    val score: String? = null,
    val numberScores: Int? = null,
    val isUse: Int? = null,
    val isReject: Int? = null,
)

/** One entry of a pick list: key goes to the field's tag, value is shown, desc under it. */
data class KeyValuePair(val key: String? = null, val value: String? = null, val desc: String? = null)

/**
 * One notification as the messages request returns it, a page at a time inside Page.
 */
data class Notification(val title: String? = null, val message: String? = null, val createdAt: String? = null)

/**
 * One redress entry, from the pages that RedressViewModel fetches.
 */
data class RedressDataResponse(
    val redressCode: String? = null,
    val cityName: String? = null,
    val stateName: String? = null,
    val targetCityName: String? = null,
    val targetStateName: String? = null,
    val descriptionRedress: String? = null,
    val price: String? = null,
)

/**
 * One follow-up of a redress, returned as a plain list for its redressCode.
 */
data class GetRedressFollowUpForFreeGoodByDriverDatum(
    val submitFullTime: String? = null,
    val operator: String? = null,
    val description: String? = null,
    val redressPrice: String? = null,
)

/** The home screen's account state and the kinds of cargo it offers to register. */
data class HomeResponse(val isActive: Int? = null, val items: ArrayList<KeyValuePair> = ArrayList())

/**
 * Both numbers stay null when the server leaves them out.
 */
data class Meta(val currentPage: Int? = null, val lastPage: Int? = null)

/** One page of a list the server pages. */
data class Page<T>(val data: List<T>? = null, val meta: Meta? = null)

/**
 * The balance arrives as a string; the wallet screen parses it as a Long and shows 0 when it is
 * null or not numeric.
 */
data class Wallet(val balance: String? = null, val transactions: List<KeyValuePair> = emptyList())
