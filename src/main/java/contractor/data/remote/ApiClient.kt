/*
 * Builds the Retrofit service for the server named by a system property and turns a failed request
 * into a message that can be shown. ApiResult, the activities and the view models all reach the
 * server through service() and report failures through messageOf.
 */
package contractor.data.remote

import com.google.gson.JsonParser
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /** The setting that points the app at its server: the system property contractor.server. */
    const val SERVER_SETTING = "contractor.server"

    /**
     * The last base URL paired with the service built for it. It is reused until the URL changes.
     */
    private var client: Pair<String, ApiService>? = null

    /**
     * Read on every call, so changing the property redirects the next request. Retrofit requires
     * the URL to end in '/'.
     */
    val baseUrl: String
        get() = System.getProperty(SERVER_SETTING, "http://localhost:8080/")

    /**
     * Synchronized, so two callers racing on a new URL do not both build a service and overwrite
     * client.
     */
    @Synchronized
    fun service(): ApiService {
        val url = baseUrl
        // Same URL as before: the cached service is returned and no new Retrofit instance is
        // built.
        client?.let { if (it.first == url) return it.second }
        val service = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        client = url to service
        return service
    }

    /** The server's message for a refused request, else the failure's own. */
    fun messageOf(e: Throwable): String =
        (e as? HttpException)?.response()?.errorBody()?.string()
            ?.let { runCatching { JsonParser.parseString(it).asJsonObject["message"].asString }.getOrNull() }
            ?: e.message ?: e.toString()
}
