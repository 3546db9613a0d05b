/*
 * Declares how to wait for, and how to stream, internet reachability for an Android context.
 */
package connectivity

import android.content.Context
import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2

interface ConnectivityChecker {

    fun awaitConnection(context: Context): b_2

    fun observeConnectivity(context: Context): m_2<Boolean>
}
