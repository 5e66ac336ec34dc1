/*
 * Result types that the screens collect: four ApiResult cases and a covariant AppResult for page
 * loads.
 */
package unnamed

import contractor.data.remote.ApiResult

class ErrorResult(val code: Int, val message: String) : ApiResult()

object LoadingResult : ApiResult()

object ConnectionErrorResult : ApiResult()

class SuccessResult(val data: Any?) : ApiResult()

/** A page load's state; Success is compared by identity, so every load is seen. */
sealed class AppResult<out P> {
    class Success<P>(val data: P) : AppResult<P>()
    /**
     * With out P, the Nothing type lets Error stand for any AppResult.
     */
    class Error(val exception: Throwable) : AppResult<Nothing>()
    object Loading : AppResult<Nothing>()
}
