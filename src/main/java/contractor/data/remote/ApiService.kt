package contractor.data.remote

import com.google.gson.JsonObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend's requests: each is a form POST; mobile and token log the user in where a request needs it. */
interface ApiService {
    @FormUrlEncoded
    @POST("api/otp")
    suspend fun requestOtp(@Field("mobile") mobile: String): JsonObject

    @FormUrlEncoded
    @POST("api/verify")
    suspend fun verifyOtp(@Field("mobile") mobile: String, @Field("code") code: String): JsonObject
}
