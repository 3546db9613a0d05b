/*
 * Builds an AsyncDifferConfig from the given item callback, keeping the builder's default
 * background executor for diffing.
 */
package paywall.ui

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil

internal object ListDiffFactory : AdapterFactory {

    override fun <T> createAdapter(diffCallback: DiffUtil.ItemCallback<T>): AsyncDifferConfig<T> =
        AsyncDifferConfig.Builder(diffCallback)
            .build()
}
