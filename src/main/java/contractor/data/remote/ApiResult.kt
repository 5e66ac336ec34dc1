/*
 * Wraps one server call into an ApiResult, which the view models pass on to their flows. A non-2xx
 * answer becomes ErrorResult, and a network failure becomes ConnectionErrorResult.
 */
package contractor.data.remote

import retrofit2.HttpException
import unnamed.ConnectionErrorResult
import unnamed.ErrorResult
import unnamed.SuccessResult
import java.io.IOException

/** What a request to the server came to: ErrorResult, LoadingResult, ConnectionErrorResult or SuccessResult. */
abstract class ApiResult

/** Sends one request: its answer, the server's refusal (status and message), or a lost connection. */
suspend fun apiCall(request: suspend ApiService.() -> Any?): ApiResult =
    try {
        // request runs with the current ApiService as its receiver, so callers write the call as,
        // for example, { wallet(phone, token) }.
        SuccessResult(ApiClient.service().request())
    } catch (e: HttpException) {
        // Retrofit throws HttpException for a non-2xx answer. Its status code and the server's
        // message go into ErrorResult.
        ErrorResult(e.code(), ApiClient.messageOf(e))
    } catch (e: IOException) {
        // Only IOException is mapped to a connection error. Any other exception is not caught here
        // and reaches the caller's coroutine.
        ConnectionErrorResult
    }
