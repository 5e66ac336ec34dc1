/*
 * Shares the stored session and a helper that runs one server call for a view model. The session
 * values are read from FastSave each time they are used, so the values stored by OtpActivity apply
 * to every later request and logout clears them.
 */
package contractor.ui.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.remote.ApiResult
import contractor.data.remote.ApiService
import contractor.data.remote.apiCall
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.LoadingResult
import unnamed.collectChannel

/** The logged-in session: the stored phone and token. */
internal val phone: String get() = FastSave.getInstance().getString("phone", null) ?: ""
/**
 * An empty string when no session is stored, in which case the request is still sent.
 */
internal val token: String get() = FastSave.getInstance().getString("token", null) ?: ""

/** Hands LoadingResult, then the request's result, to results, on the view model's scope. */
internal fun ViewModel.request(results: FlowCollector<ApiResult>, call: suspend ApiService.() -> Any?) =
    viewModelScope.launch(block = collectChannel(results) { channel ->
        channel.send(LoadingResult)
        // apiCall turns the answer or failure into an ApiResult, so results always gets
        // LoadingResult first and then the outcome.
        channel.send(apiCall(call))
    })
