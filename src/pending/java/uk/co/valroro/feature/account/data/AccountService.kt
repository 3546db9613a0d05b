package uk.co.valroro.feature.account.data

import be.t_2
import gg.e0_2
import kh.a_2
import kh.o_2

/**
 * Retrofit-style endpoint definitions for account actions.
 */
internal interface AccountService {

    /**
     * POST with the request body sent as-is.
     */
    @o_2("/api/v1/account/confirmations/resend")
    fun resendEmailConfirmation(@a_2 data: Any): t_2<hh.t_2<e0_2>>
}
