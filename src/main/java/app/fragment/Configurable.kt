package app.fragment

interface Configurable {
    /**
     * Implementers that don't override this report no flags.
     */
    fun getDefaultFlags(): Int {
        return 0
    }

    /**
     * Sets the main screen's bars for this screen: as its view is made, and as its tab is chosen again.
     */
    fun configureToolbar()
}
