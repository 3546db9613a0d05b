/*
 * Callbacks that a digest view model forwards its open, ignore and enable actions to.
 */
package dorroren

interface DigestEmailListener {

    fun onOpen(digestViewModel: DigestEmailViewModel)
    fun onIgnore(digestViewModel: DigestEmailViewModel)
    fun onEnable(digestViewModel: DigestEmailViewModel)
}
