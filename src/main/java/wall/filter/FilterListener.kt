/*
 * Callback that HotLatestViewModel invokes whenever its filter actually changes.
 */
package wall.filter

interface FilterListener {
    fun onFilterSelected(filter: HotLatestFilter)
}
