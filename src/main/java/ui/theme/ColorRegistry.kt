/*
 * Defines a lookup from names to color strings, with a shared default registry in the companion
 * object that reads and writes a single mutable map.
 */
package ui.theme

interface ColorRegistry {
    val colors: Map<String, String>

    companion object DEFAULT : ColorRegistry {
        val colorMap = mutableMapOf<String, String>()
        // Returns the live map, so later set or putColors calls show up through colors.
        override val colors: Map<String, String> get() = colorMap

        operator fun get(name: String): String? = colorMap[name]

        operator fun set(name: String, value: String) {
            colorMap[name] = value
        }

        @JvmStatic
        fun putColors(rawColors: Map<String, String>) {
            // putAll overwrites names that already exist.
            colorMap.putAll(rawColors)
        }
    }
}
