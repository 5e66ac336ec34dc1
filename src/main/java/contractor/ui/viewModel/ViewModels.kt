/*
 * Holds the view models that run the app's server requests. Most of them use request, which passes
 * LoadingResult and then the outcome to a collector that writes a StateFlow or LiveData the
 * screens observe. InProgressCargoViewModel and CargoFormViewModel call ApiClient directly
 * instead. Every request uses the session phone and token read from FastSave, except where a
 * method takes them as parameters.
 */
package contractor.ui.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.model.CompanyList
import contractor.data.model.GetRedressFollowUpForFreeGoodByDriverDatum
import contractor.data.model.HomeResponse
import contractor.data.model.KeyValuePair
import contractor.data.model.Page
import contractor.data.model.Profile
import contractor.data.model.RedressDataResponse
import contractor.data.model.getInProgress.GetInProgressCargoResponse
import contractor.data.remote.ApiClient
import contractor.data.remote.ApiResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import unnamed.ApiResultHandler
import unnamed.AppResult
import unnamed.LoadingResult
import unnamed.SuccessResult

/** The user's profile, for the screens that check the account; and logging out. */
class AuthViewModel : ViewModel() {
    /**
     * Set only on success, so it keeps the last good profile through later failures.
     */
    val profileLiveData = MutableLiveData<Profile?>()

    /** The last profile request's result: the account checks (ApiResultHandler types 4 to 7) take it. */
    val profileResult = MutableStateFlow<ApiResult>(LoadingResult)

    /**
     * Every result, including LoadingResult, goes to profileResult, while a success also updates
     * profileLiveData.
     */
    fun loadProfile() = request({ result ->
        profileResult.value = result
        if (result is SuccessResult) profileLiveData.value = result.data as Profile
    }) { profile(phone, token) }

    /**
     * Removing the token means LoginActivity shows the login form on its next start instead of
     * skipping to MainActivity.
     */
    fun logout() = listOf("phone", "token", "name").forEach { FastSave.getInstance().deleteValue(it) }
}

/** The edit-profile form: its values by field name, kept by the screen as they are typed. */
class EditProfileViewModel : ViewModel() {
    /**
     * Sent as it stands, so a field the screen never fills is left out of the update.
     */
    val form = HashMap<String, String>()
    /**
     * Both the profile load and the update report here, so the screen must tell the two answers
     * apart.
     */
    val results = MutableStateFlow<ApiResult>(LoadingResult)

    /**
     * Sends a profile request and puts each result into results.
     */
    fun loadProfile() = request({ results.value = it }) { profile(phone, token) }

    /**
     * The form's entries become form fields next to mobile and token.
     */
    fun submitProfile() = request({ results.value = it }) { updateProfile(phone, token, form) }
}

/**
 * Pages through the redress entries and fetches one entry's follow-ups.
 */
class RedressViewModel : ViewModel() {
    /** Each page as it arrives; asking for page 1 drops the page held, so a new view is not handed it again. */
    val redressLiveData = MutableLiveData<ArrayList<RedressDataResponse>>()

    /**
     * Unlike the other requests, this one uses the phone and token passed in, not the stored
     * session.
     */
    fun fetchRedress(currentPage: Int, app_token: String, phoneNumber: String) {
        // Page 1 clears the list before its request, so stale entries are not shown while it
        // loads.
        if (currentPage == 1) redressLiveData.value = ArrayList()
        // Each success replaces the value with that page alone; for example, page 2 with 10
        // entries sets a list of 10. A missing data list gives an empty one, and failures leave
        // the value as it was.
        request({ result ->
            if (result is SuccessResult) redressLiveData.value = ArrayList((result.data as Page<RedressDataResponse>).data.orEmpty())
        }) { redress(phoneNumber, app_token, currentPage) }
    }

    /** Hands the redress's follow-ups to shown once the server answers. */
    fun fetchFollowUps(redressCode: String, shown: (ArrayList<GetRedressFollowUpForFreeGoodByDriverDatum>) -> Unit) = request({ result ->
        if (result is SuccessResult) shown(ArrayList(result.data as List<GetRedressFollowUpForFreeGoodByDriverDatum>))
    }) { redressFollowUps(phone, token, redressCode) }
}

/**
 * Loads one page of in-progress cargos into an AppResult state, without going through request or
 * apiCall.
 */
class InProgressCargoViewModel : ViewModel() {
    /** The last page load: Loading, then Success with the page or Error with the server's message. */
    val cargos = MutableStateFlow<AppResult<GetInProgressCargoResponse>?>(null)

    /**
     * The value becomes Loading at once, so the screen shows progress before the coroutine runs.
     */
    fun loadPage(page: String) {
        cargos.value = AppResult.Loading
        viewModelScope.launch {
            // Exception catches every failure, including lost connections, so all failures end up
            // as Error.
            cargos.value = try {
                AppResult.Success(ApiClient.service().inProgress(phone, token, page))
            } catch (e: Exception) {
                // The server's message becomes the new exception's message, and the original
                // failure stays as its cause.
                AppResult.Error(Exception(ApiClient.messageOf(e), e))
            }
        }
    }
}

/**
 * Loads the home screen's data.
 */
class HomeViewModel : ViewModel() {
    /**
     * Set only on success, so a failed load leaves the previous value in place.
     */
    val home = MutableLiveData<HomeResponse>()

    /**
     * Loading, error and connection results are dropped; only a success reaches home.
     */
    fun load() = request({ if (it is SuccessResult) home.value = it.data as HomeResponse }) { home(phone, token) }
}

/** The user's cargo lists (page 1 of each) and the companies' answers to a cargo's inquiry. */
class CargoViewModel : ViewModel() {
    /**
     * Each list is untyped and holds whatever items its request returned.
     */
    val agreements = MutableLiveData<ArrayList<Any>>()
    val offers = MutableLiveData<ArrayList<Any>>()
    val finished = MutableLiveData<ArrayList<Any>>()
    val inquiries = MutableLiveData<ArrayList<Any>>()
    /**
     * Shared by every load and by answer, so it always holds the latest result of any of them.
     */
    val results = MutableStateFlow<ApiResult>(LoadingResult)

    /**
     * Builds a collector that reports each result to results and fills the given list on success.
     */
    private fun into(list: MutableLiveData<ArrayList<Any>>) = FlowCollector<ApiResult> { result ->
        results.value = result
        // Paged answers give their data, and plain list answers such as inquiries are used as they
        // are. Nulls are dropped, so [a, null, b] becomes [a, b].
        if (result is SuccessResult) list.value = ArrayList(((result.data as? Page<*>)?.data ?: result.data as List<*>).filterNotNull())
    }

    /**
     * Always page 1 with the stored session; other pages are never requested.
     */
    fun loadAgreements() = request(into(agreements)) { agreement(phone, token, 1) }
    fun loadOffers() = request(into(offers)) { offer(phone, token, 1) }
    fun loadFinished() = request(into(finished)) { finished(phone, token, 1) }
    fun loadInquiries(cargoCode: String) = request(into(inquiries)) { inquiries(phone, token, cargoCode) }

    /** Answers an inquiry, then reads the cargo's inquiries again. */
    fun answer(cargoCode: String, inquiry: CompanyList, accept: Boolean) = request({ result ->
        results.value = result
        // A successful answer starts a fresh inquiries load, so results then goes Loading and ends
        // with that load's outcome.
        if (result is SuccessResult) loadInquiries(cargoCode)
    }) { answerInquiry(phone, token, inquiry.id.orEmpty(), if (accept) "1" else "0") }
}

/** The cargo form's pick lists and its registration. */
class CargoFormViewModel : ViewModel() {
    /**
     * Maps each list name to its entries.
     */
    val pickLists = MutableLiveData<Map<String, List<KeyValuePair>>>()
    val registered = MutableStateFlow<ApiResult>(LoadingResult)

    fun loadPickLists() = viewModelScope.launch {
        // All four lists are fetched one after another inside one runCatching, so any failure
        // leaves pickLists unset rather than partly filled.
        runCatching {
            pickLists.value = listOf("cities", "packaging", "truckTypes", "vehicles").associateWith { ApiClient.service().pickList(phone, token, it) }
        }
    }

    /**
     * The form's values go as form fields, and the answer lands in registered.
     */
    fun registerCargo(fields: Map<String, String>) = request({ registered.value = it }) { registerCargo(phone, token, fields) }
}

/** Submits the bills: each answers the stored bill or the server's refusal; and reads the stored ones back. */
class AdaptiveBillsViewModel : ViewModel() {
    /**
     * Every submission kind reports to submitted, so a screen sees the answer of whichever was
     * sent last.
     */
    val submitted = MutableStateFlow<ApiResult>(LoadingResult)
    /**
     * Holds the result of the last loadBills call.
     */
    val stored = MutableStateFlow<ApiResult>(LoadingResult)

    /** The stored bills of the kind for the cargo. */
    fun loadBills(kind: String, cargoCode: String) = request({ stored.value = it }) { bills(phone, token, kind, cargoCode) }

    /**
     * Takes phone and token as parameters, and each public method decides whether to pass its own
     * or the stored session.
     */
    private fun submit(phone: String, token: String, kind: String, fields: Map<String, String>) =
        request({ submitted.value = it }) { submitBill(phone, token, kind, fields) }

    /**
     * Sends a "request" bill that carries only the request id.
     */
    fun submitRequest(requestId: String, phone: String, token: String) = submit(phone, token, "request", mapOf("requestId" to requestId))

    /**
     * Sends a "review" bill that carries only the request id.
     */
    fun reviewRequest(requestId: String, phone: String, token: String) = submit(phone, token, "review", mapOf("requestId" to requestId))

    /**
     * The cargo code is sent under the field name "profile". The token and phone parameters are
     * given by name, so their order here differs from submit's.
     */
    fun submitBillForm(
        cargoCode: String, zoneId: String, token: String, phone: String, senderName: String, senderPhone: String,
        senderAddress: String, receiverName: String, receiverPhone: String, receiverAddress: String, originCity: String,
        destinationCity: String, loadDate: String, description: String, cargoValue: String, cargoWeight: String,
        cargoType: String, vehicleType: String, paymentType: String, extraNotes: String,
    ) = submit(
        phone, token, "form", mapOf(
            "profile" to cargoCode, "zoneId" to zoneId, "senderName" to senderName, "senderPhone" to senderPhone,
            "senderAddress" to senderAddress, "receiverName" to receiverName, "receiverPhone" to receiverPhone,
            "receiverAddress" to receiverAddress, "originCity" to originCity, "destinationCity" to destinationCity,
            "loadDate" to loadDate, "description" to description, "cargoValue" to cargoValue, "cargoWeight" to cargoWeight,
            "cargoType" to cargoType, "vehicleType" to vehicleType, "paymentType" to paymentType, "extraNotes" to extraNotes,
        )
    )

    /**
     * Like the form, it sends the cargo code as "profile".
     */
    fun submitBillNote(phone: String, token: String, cargoCode: String, zoneId: String, description: String) =
        submit(phone, token, "note", mapOf("profile" to cargoCode, "zoneId" to zoneId, "description" to description))

    /** A finished cargo's score (1 to 5) and comment. */
    fun submitScore(cargoCode: String, score: Int, comment: String) =
        submit(phone, token, "score", mapOf("requestId" to cargoCode, "score" to score.toString(), "comment" to comment))
}

/** The notifications; each result reaches resultState through ApiResultHandler type 9. */
class MessagesViewModel : ViewModel() {
    /**
     * Starts as LoadingResult until the first answer arrives.
     */
    val resultState = MutableStateFlow<ApiResult>(LoadingResult)

    /**
     * The page number is passed straight to the notifications request.
     */
    fun load(page: Int) = request(ApiResultHandler(this, 9)) { notifications(phone, token, page) }
}

/** The wallet; each result reaches resultState through ApiResultHandler's wallet branch. */
class WalletViewModel : ViewModel() {
    /**
     * Read by WalletFragment, which ignores LoadingResult.
     */
    val resultState = MutableStateFlow<ApiResult>(LoadingResult)

    /**
     * Always uses the stored session; the wallet has no paging.
     */
    fun load() = request(ApiResultHandler(this, WALLET)) { wallet(phone, token) }

    companion object {
        /**
         * The ApiResultHandler type that WalletViewModel passes for its results.
         */
        const val WALLET = 10
    }
}
