/*
 * Screen layout styles keyed by their wire value; fromName falls back to CLASSIC for anything it
 * does not recognise.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class LayoutType(val value: String) {
    CLASSIC("classic"),
    IMMERSIVE("immersive");

    companion object {
        /**
         * Matches the wire value; an unknown or empty name gives CLASSIC.
         */
        fun fromName(name: String): LayoutType = values().firstOrNull { it.value == name } ?: CLASSIC
    }
}
