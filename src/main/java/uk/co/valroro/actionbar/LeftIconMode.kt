package uk.co.valroro.actionbar

import java.io.Serializable

/**
 * The icon at the left of a screen's toolbar.
 */
enum class LeftIconMode : Serializable { BACK, NONE, CLOSE }
