/*
 * Serves as one FlowCollector whose behaviour is fixed by the integer type given at construction,
 * and target is cast to whatever class that type expects. emit branches on type first: 0 forwards
 * the value to a channel, 1 signals, 2 renders a RenderState, 8 may scroll a list, and every other
 * type treats the value as an ApiResult. Those results then go to handleResult, which branches on
 * type again to pick the screen or view model that reacts. If type and target's real class
 * disagree, the first cast throws ClassCastException.
 */
package unnamed

import android.widget.Toast
import com.appizona.yehiahd.fastsave.FastSave
import contractor.data.remote.ApiResult
import contractor.dataModel.user.ProfileResponse
import contractor.ui.viewModel.MessagesViewModel
import contractor.ui.viewModel.WalletViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// type selects what target is and how an emitted value is handled
class ApiResultHandler(val target: Any, val type: Int) : FlowCollector<Any?> {

    /**
     * Fixes type 0, so emit passes every value to send on target.
     */
    constructor(channel: ChannelSink) : this(channel, 0)

    override suspend fun emit(value: Any?) {
        when (type) {
            // The value must be Unit, so this branch only relays a bare signal with no payload.
            1 -> (target as SignalSender).signal(value as Unit)

            2 -> {
                val state = value as RenderState

                (target as StateRenderer).apply {
                    // withContext suspends emit until RenderStateLambda finishes on the renderer's
                    // dispatcher, so the next state is not collected before this one is drawn.
                    withContext(dispatcher, RenderStateLambda(state, this, null))
                }
            }
            8 -> {
                // Only true scrolls to the first row and false does nothing; a null value fails
                // the Boolean cast.
                if (value as Boolean) (target as RecyclerFragment).requireBinding().recyclerView.scrollToPosition(0)
            }
            // These types share one entry path, and handleResult tells them apart by type.
            3, 4, 5, 6, 7, 9 -> {
                value as ApiResult

                handleResult(value)
            }
            // Type 0 forwards the raw value, null included, with no cast on the value.
            0 -> (target as ProducerChannel).send(value)
            else -> {
                // Any type outside 0 to 9 also lands here, and handleResult then sends it to the
                // wallet branch.
                value as ApiResult

                handleResult(value)
            }
        }
    }

    /**
     * A branch reacts only to the result kinds it tests; LoadingResult is ignored in types 3 to 5,
     * and in types 6 and 7 any unmatched kind simply falls through.
     */
    suspend fun handleResult(result: ApiResult) {
        when (type) {
            3 -> {
               if (result is ErrorResult) {
                    // The error text joins code and message, so code 404 with message "Not Found"
                    // becomes "#404: Not Found".
                    withContext(Dispatchers.Main, ProfileEditErrorLambda(target as EditProfileFragment, "#${result.code}: ${result.message}", null))
               }
                else if (result is LoadingResult) {

                }
                else if (result is ConnectionErrorResult) {
                   withContext(Dispatchers.Main, ProfileEditConnectionErrorLambda(target as EditProfileFragment, null))

                }
                else if (result is SuccessResult) {

                    with(target as EditProfileFragment) {
                        // data!! throws if a success result carries no data, and the cast needs a
                        // ProfileResponse.
                        val profile = result.data!! as ProfileResponse

                        // Each form field is filled from the matching profile property.
                        binding.address.setText(profile.address)
                        binding.cityName.setText(profile.cityName)
                        binding.mail.setText(profile.mail)
                        binding.fax.setText(profile.fax)
                        binding.nationalCode.setText(profile.nationalCode)
                        binding.postalCode.setText(profile.postalCode)
                        binding.website.setText(profile.website)
                        binding.fatherName.setText(profile.fatherName)
                        binding.stateName.setText(profile.stateName)
                        binding.phone.setText(profile.phone)
                        binding.mobile.setText(profile.mobile)
                        binding.lastName.setText(profile.lastName)
                        binding.firstName.setText(profile.firstName)
                        binding.mainBoss.setText(profile.mainBoss)
                        binding.bossMobile.setText(profile.bossMobile)
                        binding.coordinatorMobile.setText(profile.coordinatorMobile)
                        binding.coordinator.setText(profile.coordinator)

                        // Caches the full name under the key "name" as first name, one space, then
                        // last name.
                        FastSave.getInstance().saveString("name" , profile.firstName + " " + profile.lastName)

                        // A mode of "1" checks modeOne; any other value, null included, checks
                        // modeTwo.
                        when (profile.mode) {
                            "1" -> {
                                binding.modeOne.setChecked(true)
                            }
                            else -> {
                                binding.modeTwo.setChecked(true)
                            }
                        }
                    }
                }
            }
            4 -> {
                if (result is ErrorResult) {
                    withContext(Dispatchers.Main, HomeErrorLambda(target as HomeFragment, "#${result.code}: ${result.message}", null))
                }
                else if (result is LoadingResult) {

                }
                else if (result is ConnectionErrorResult) {
                    // Called directly with no withContext, so the Toast is made on whatever
                    // dispatcher emit runs on, unlike the error branches here.
                    Toast.makeText((target as HomeFragment).requireContext() , "خطا در ارتباط با سرور" , Toast.LENGTH_LONG).show()
                }
                else if (result is SuccessResult) {
                    val profile = result.data!! as ProfileResponse

                    // Any isActive other than "1", null included, opens the inactive-account
                    // dialog; an active profile gives no visible output.
                    if (profile.isActive != "1") MessageDialog((target as HomeFragment).requireContext() , "حساب کاربری شما غیرفعال می باشد" , "پروفایل خود را تکمیل و جهت فعال سازی با پشتیبانی تماس حاصل نمایید. 00000000000").show()
                }
            }
            5 -> {
                if (result is ErrorResult) {
                    withContext(Dispatchers.Main, NewCargoErrorLambda(target as NewCargoFragment, "#${result.code}: ${result.message}", null))
                }
                else if (result is LoadingResult) {

                }
                else if (result is ConnectionErrorResult) {
                    // show is called on the lambda's return value after withContext resumes, which
                    // puts it back on this coroutine's own dispatcher.
                    withContext(Dispatchers.Main, NewCargoConnectionErrorLambda(target as NewCargoFragment, null)).show()
                }
                else if (result is SuccessResult) {
                    // Same inactive-account check as type 4, here shown over the new-cargo screen.
                    if ((result.data!! as ProfileResponse).isActive != "1") MessageDialog((target as NewCargoFragment).requireContext() , "حساب کاربری شما غیرفعال می باشد" , "پروفایل خود را تکمیل و جهت فعال سازی با پشتیبانی تماس حاصل نمایید. 00000000000").show()
                }

            }
            6 -> {
                when (result) {
                    is ErrorResult -> withContext(Dispatchers.Main, CargoHistoryErrorLambda(target as CargoHistoryFragment, "#${result.code}: ${result.message}", null))
                    is ConnectionErrorResult -> withContext(Dispatchers.Main, CargoHistoryConnectionErrorLambda(target as CargoHistoryFragment, null))
                    is SuccessResult -> {
                        // Same inactive-account check again, shown over the cargo-history screen.
                        if ((result.data!! as ProfileResponse).isActive != "1") MessageDialog((target as CargoHistoryFragment).requireContext() , "حساب کاربری شما غیرفعال می باشد" , "پروفایل خود را تکمیل و جهت فعال سازی با پشتیبانی تماس حاصل نمایید. 00000000000").show()
                    }
                }
            }
            7 -> {
                when (result) {
                    is ErrorResult -> withContext(Dispatchers.Main, InProgressCargoErrorLambda(target as InProgressCargoFragment, "#${result.code}: ${result.message}", null))
                    is ConnectionErrorResult -> withContext(Dispatchers.Main, InProgressCargoConnectionErrorLambda(target as InProgressCargoFragment, null))
                    is SuccessResult -> {
                        // Same inactive-account check again, shown over the in-progress-cargo
                        // screen.
                        if ((result.data!! as ProfileResponse).isActive != "1") MessageDialog((target as InProgressCargoFragment).requireContext() , "حساب کاربری شما غیرفعال می باشد" , "پروفایل خود را تکمیل و جهت فعال سازی با پشتیبانی تماس حاصل نمایید. 00000000000").show()
                    }
                }
            }
            // Type 9 passes the result of any kind unchanged to the messages view model's
            // resultState.
            9 -> (target as MessagesViewModel).resultState.update(result)
            else -> (target as WalletViewModel).resultState.update(result)
        }
    }
}
