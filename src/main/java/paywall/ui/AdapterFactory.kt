/*
 * Supplies the DiffUtil config for list adapters through a replaceable provider, by default
 * ListDiffFactory.
 */
package paywall.ui

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil

internal interface AdapterFactory {
    companion object {
        var provider: AdapterFactory = ListDiffFactory
    }

    fun <T> createAdapter(callback: DiffUtil.ItemCallback<T>): AsyncDifferConfig<T>
}
