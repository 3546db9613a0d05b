package ui.theme

interface ColorRegistry {
    val colors: Map<String, String>

    /**
     * Shared process-wide registry backed by one mutable map.
     */
    companion object DEFAULT : ColorRegistry {
        val colorMap = mutableMapOf<String, String>()
        override val colors: Map<String, String> get() = colorMap

        @JvmStatic
        fun putColors(rawColors: Map<String, String>) {
            colorMap.putAll(rawColors)
        }
    }
}
