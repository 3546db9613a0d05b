/*
 * Deletes the account through a Retrofit DELETE request and reduces the reply to a DeleteResult.
 * Each call builds the API and a Gson instance, then sends {"delete_content": flag} on the IO
 * scheduler. Any 2xx response gives Success. Otherwise the error body is parsed into
 * DeleteAccountResponse and its errorType is wrapped in Error.
 */
package uk.co.valroro.feature.settings.account.data

import account.DeleteAccountDataSource
import account.DeleteErrorType
import account.DeleteResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.HTTP

internal class DeleteAccountNetwork(
    private val gsonBuilder: GsonBuilder,
    private val retrofit: Retrofit
) : DeleteAccountDataSource {

    override operator fun invoke(deleteContent: Boolean): io.reactivex.Single<DeleteResult> = deleteAccount(deleteContent)

    /**
     * Malformed JSON makes fromJson throw, and inside map that ends the Single with an error
     * instead of a DeleteResult.
     */
    private fun parseDeleteResponse(gson: Gson, response: Response<ResponseBody>): DeleteResult =
        when {
            response.isSuccessful -> DeleteResult.Success
            else -> response.errorBody()
                ?.let { gson.fromJson(it.charStream(), DeleteAccountResponse::class.java) }
                ?.let { DeleteResult.Error(it.errorType) }
                ?: DeleteResult.Error(DeleteErrorType.NO_ERROR_BODY)
        }

    private fun deleteAccount(deleteContent: Boolean): io.reactivex.Single<DeleteResult> {
        val api = retrofit.create(AccountApi::class.java)
        val gson = gsonBuilder.create()
        return api
            .delete(body = DeleteContentBody(deleteContent))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map { response ->
                parseDeleteResponse(gson, response)
            }
    }

    class DeleteContentBody(
        @SerializedName("delete_content") private val deleteContent: Boolean
    )

    interface AccountApi {
        @HTTP(method = "DELETE", path = "/api/v2/account", hasBody = true)
        fun delete(@Body body: DeleteContentBody): io.reactivex.Single<Response<ResponseBody>>
    }
}
