/*
 * Lets any item callback build its differ config through whichever provider is current.
 */
package paywall.ui

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil

internal fun <T> DiffUtil.ItemCallback<T>.createAdapter(): AsyncDifferConfig<T> =
    AdapterFactory.provider.createAdapter(this)
