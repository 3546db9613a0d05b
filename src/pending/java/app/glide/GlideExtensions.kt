package app.glide

import com.bumptech.glide.RequestBuilder
import m3.g_2
import n3.k_2
import u2.a_2
import w2.q_2

/**
 * Adds a listener that calls [action] when the load fails.
 */
inline fun <reified TranscodeType> RequestBuilder<TranscodeType>.listenForFailure(
    crossinline action: (failure: q_2?, model: Any, target: k_2<TranscodeType>, isFirstResource: Boolean) -> Unit
): RequestBuilder<TranscodeType> = l0(
    object : g_2<TranscodeType> {
        override fun i(
            e: q_2?,
            model: Any,
            target: k_2<TranscodeType>,
            isFirstResource: Boolean
        ): Boolean {
            // The caller's action runs for each failure, then loading carries on as usual.
            action(e, model, target, isFirstResource)
            // Returning false leaves failure handling to the target, so any error placeholder is
            // still applied.
            return false
        }

        // Ready resources are not handled here; false lets the target display them.
        override fun c(
            resource: TranscodeType,
            model: Any?,
            target: k_2<TranscodeType>?,
            dataSource: a_2?,
            isFirstResource: Boolean
        ): Boolean = false
    }

)

/**
 * Adds a listener that calls [action] when the resource is ready.
 */
inline fun <reified TranscodeType> RequestBuilder<TranscodeType>.listenForResource(
    crossinline action: (resource: TranscodeType, model: Any, target: k_2<TranscodeType>, dataSource: a_2, isFirstResource: Boolean) -> Unit
): RequestBuilder<TranscodeType> = l0(
    object : g_2<TranscodeType>  {
        override fun c(
            resource: TranscodeType,
            model: Any,
            target: k_2<TranscodeType>,
            dataSource: a_2,
            isFirstResource: Boolean
        ): Boolean {
            action(resource, model, target, dataSource, isFirstResource)
            // Returning false still lets the target show the resource after the action runs.
            return false
        }

        // Failures pass through unhandled so the target's own failure handling still runs.
        override fun i(
            e: q_2?,
            model: Any,
            target: k_2<TranscodeType>,
            isFirstResource: Boolean
        ): Boolean = false
    }
)
