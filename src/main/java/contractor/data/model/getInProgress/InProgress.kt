/*
 * Holds the in-progress cargo list: a page of items with Meta, where each item carries its
 * drivers. InProgressCargoViewModel requests it and wraps it in AppResult.
 */
package contractor.data.model.getInProgress

import contractor.data.model.Meta

/**
 * A named ArrayList subclass, so Gson can fill an item's drivers array straight into it.
 */
class DriversResponse : ArrayList<DriversResponseItem>()

data class DriversResponseItem(val name: String? = null, val mobile: String? = null)

/**
 * price is never null and defaults to "0", and drivers defaults to an empty list, so screens can
 * read both without null checks.
 */
data class GetInProgressCargoResponseItem(
    val freeGoodCode: String? = null,
    val name: String? = null,
    val tel: String? = null,
    val statusName: String? = null,
    val good: String? = null,
    val loaderType: String? = null,
    val city: String? = null,
    val state: String? = null,
    val targetCity: String? = null,
    val targetState: String? = null,
    val weight: String? = null,
    val packingName: String? = null,
    val carCount: String? = null,
    val price: String = "0",
    val loadingDate: String? = null,
    val drivers: DriversResponse = DriversResponse(),
)

data class GetInProgressCargoResponse(val data: List<GetInProgressCargoResponseItem>? = null, val meta: Meta? = null)
