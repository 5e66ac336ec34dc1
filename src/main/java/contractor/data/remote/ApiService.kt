/*
 * Declares the server's requests for Retrofit. Every call is a form-encoded POST whose fields are
 * named by @Field, while @FieldMap spreads a map's entries into further fields next to mobile and
 * token. The suspend methods return the parsed JSON body, or throw HttpException on a non-2xx
 * status, which apiCall and messageOf turn into ErrorResult and a message. Each call's path is
 * relative to ApiClient's base URL.
 */
package contractor.data.remote

import com.google.gson.JsonObject
import contractor.data.model.CompanyList
import contractor.data.model.GetRedressFollowUpForFreeGoodByDriverDatum
import contractor.data.model.HomeResponse
import contractor.data.model.KeyValuePair
import contractor.data.model.Notification
import contractor.data.model.Page
import contractor.data.model.RedressDataResponse
import contractor.data.model.Wallet
import contractor.data.model.getInProgress.GetInProgressCargoResponse
import contractor.dataModel.GetAgreementInCargoForContractor
import contractor.dataModel.GetFinishedInCargoForContractor
import contractor.dataModel.GetOfferInCargoForContractor
import contractor.dataModel.user.ProfileResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend's requests: each is a form POST; mobile and token log the user in where a request needs it. */
interface ApiService {
    /**
     * Sends the mobile number the code is for. LoginActivity and OtpActivity call it directly,
     * outside apiCall.
     */
    @FormUrlEncoded
    @POST("api/otp")
    suspend fun requestOtp(@Field("mobile") mobile: String): JsonObject

    /**
     * The answer's "token" field is read and stored as the session by OtpActivity.
     */
    @FormUrlEncoded
    @POST("api/verify")
    suspend fun verifyOtp(@Field("mobile") mobile: String, @Field("code") code: String): JsonObject

    /**
     * Returns the profile for the stored session.
     */
    @FormUrlEncoded
    @POST("api/profile")
    suspend fun profile(@Field("mobile") mobile: String, @Field("token") token: String): ProfileResponse

    /** fields: the profile's fields by name */
    @FormUrlEncoded
    @POST("api/profile/update")
    suspend fun updateProfile(
        @Field("mobile") mobile: String, @Field("token") token: String, @FieldMap fields: Map<String, String>,
    ): ProfileResponse

    /**
     * Returns the account's active flag and the cargo kinds for the home screen.
     */
    @FormUrlEncoded
    @POST("api/home")
    suspend fun home(@Field("mobile") mobile: String, @Field("token") token: String): HomeResponse

    /**
     * page counts from 1, and RedressViewModel clears its list when asked for page 1.
     */
    @FormUrlEncoded
    @POST("api/redress")
    suspend fun redress(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("page") page: Int,
    ): Page<RedressDataResponse>

    /**
     * Lists the follow-ups of the redress named by redressCode.
     */
    @FormUrlEncoded
    @POST("api/redress/followups")
    suspend fun redressFollowUps(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("redressCode") redressCode: String,
    ): List<GetRedressFollowUpForFreeGoodByDriverDatum>

    /**
     * Unlike the other paged calls, the page is sent as a string.
     */
    @FormUrlEncoded
    @POST("api/inprogress")
    suspend fun inProgress(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("page") page: String,
    ): GetInProgressCargoResponse

    /**
     * CargoViewModel always asks for page 1.
     */
    @FormUrlEncoded
    @POST("api/agreement")
    suspend fun agreement(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("page") page: Int,
    ): Page<GetAgreementInCargoForContractor>

    /**
     * Returns one page of the finished cargos, whose items carry the vehicle flags.
     */
    @FormUrlEncoded
    @POST("api/finished")
    suspend fun finished(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("page") page: Int,
    ): Page<GetFinishedInCargoForContractor>

    /**
     * Returns one page of the offered cargos, with the same fields as finished ones.
     */
    @FormUrlEncoded
    @POST("api/offer")
    suspend fun offer(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("page") page: Int,
    ): Page<GetOfferInCargoForContractor>

    /**
     * Returns the answers that companies gave to one cargo's inquiry.
     */
    @FormUrlEncoded
    @POST("api/inquiries")
    suspend fun inquiries(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("cargoCode") cargoCode: String,
    ): List<CompanyList>

    /** accept: "1" accepts the company's answer, "0" refuses it */
    @FormUrlEncoded
    @POST("api/inquiries/answer")
    suspend fun answerInquiry(
        @Field("mobile") mobile: String, @Field("token") token: String,
        @Field("id") id: String, @Field("accept") accept: String,
    ): CompanyList

    /**
     * Returns one page of notifications, reported through ApiResultHandler type 9.
     */
    @FormUrlEncoded
    @POST("api/notifications")
    suspend fun notifications(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("page") page: Int,
    ): Page<Notification>

    /** name: cities, capacities, packaging, truckTypes or vehicles */
    @FormUrlEncoded
    @POST("api/picklist")
    suspend fun pickList(
        @Field("mobile") mobile: String, @Field("token") token: String, @Field("name") name: String,
    ): List<KeyValuePair>

    /** fields: the cargo form's values by name; answers {"cargoCode": ...} */
    @FormUrlEncoded
    @POST("api/cargo/register")
    suspend fun registerCargo(
        @Field("mobile") mobile: String, @Field("token") token: String, @FieldMap fields: Map<String, String>,
    ): JsonObject

    /** kind: request, review, form or note; fields: the bill's values by name; answers the stored bill */
    @FormUrlEncoded
    @POST("api/bills/submit")
    suspend fun submitBill(
        @Field("mobile") mobile: String, @Field("token") token: String,
        @Field("kind") kind: String, @FieldMap fields: Map<String, String>,
    ): JsonObject

    /** the stored bills of a kind for a cargo, oldest first */
    @FormUrlEncoded
    @POST("api/bills")
    suspend fun bills(
        @Field("mobile") mobile: String, @Field("token") token: String,
        @Field("kind") kind: String, @Field("cargoCode") cargoCode: String,
    ): List<JsonObject>

    /**
     * Returns the balance and transactions shown by the wallet screen.
     */
    @FormUrlEncoded
    @POST("api/wallet")
    suspend fun wallet(@Field("mobile") mobile: String, @Field("token") token: String): Wallet
}
