/*
 * Wraps Glide's RequestListener so callers can pass one lambda for either the failure callback or
 * the ready callback. Each wrapper returns false from both callbacks, so Glide still does its
 * normal handling and puts the error drawable or the resource into the target, while the action
 * only observes. Because the functions are inline with a crossinline action, the lambda is built
 * into the anonymous listener.
 */
package app.glide

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestListener as g_2
import com.bumptech.glide.request.target.Target as k_2
import com.bumptech.glide.load.DataSource as a_2
import com.bumptech.glide.load.engine.GlideException as q_2

/**
 * Adds a listener that calls [action] when the load fails.
 */
inline fun <reified TranscodeType> RequestBuilder<TranscodeType>.listenForFailure(
    crossinline action: (failure: q_2?, model: Any, target: k_2<TranscodeType>, isFirstResource: Boolean) -> Unit
): RequestBuilder<TranscodeType> = addListener(
    object : g_2<TranscodeType> {
        override fun onLoadFailed(
            e: q_2?,
            model: Any,
            target: k_2<TranscodeType>,
            isFirstResource: Boolean
        ): Boolean {
            action(e, model, target, isFirstResource)
            // Returning true would tell Glide the failure was handled and keep it from updating
            // the target.
            return false
        }

        override fun onResourceReady(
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
): RequestBuilder<TranscodeType> = addListener(
    object : g_2<TranscodeType>  {
        // Unlike the failure wrapper, these parameters are declared non-null, so the action
        // receives a non-null model, target and data source.
        override fun onResourceReady(
            resource: TranscodeType,
            model: Any,
            target: k_2<TranscodeType>,
            dataSource: a_2,
            isFirstResource: Boolean
        ): Boolean {
            action(resource, model, target, dataSource, isFirstResource)
            return false
        }

        override fun onLoadFailed(
            e: q_2?,
            model: Any,
            target: k_2<TranscodeType>,
            isFirstResource: Boolean
        ): Boolean = false
    }
)
