/*
 * Declares a Retrofit POST that resends the account email confirmation and returns the raw
 * response in an RxJava Single.
 */
package uk.co.valroro.feature.account.data

import io.reactivex.Single as t_2
import okhttp3.ResponseBody as e0_2
import retrofit2.http.Body as a_2
import retrofit2.http.POST as o_2

internal interface AccountService {

    @o_2("/api/v1/account/confirmations/resend")
    fun resendEmailConfirmation(@a_2 data: Any): t_2<retrofit2.Response<e0_2>>
}
