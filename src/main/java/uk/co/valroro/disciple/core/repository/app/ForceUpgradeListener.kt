/*
 * Callback that receives the upgrade level to show; the level it is passed may also be null.
 */
package uk.co.valroro.disciple.core.repository.app

/**
 * Told when the running version must be upgraded: SOFT asks for it, HARD requires it.
 */
interface ForceUpgradeListener {

    fun onShowForceUpgrade(type: ForceUpgradeType?)

    enum class ForceUpgradeType {
        NONE,
        SOFT,
        HARD
    }
}
