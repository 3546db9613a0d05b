package app.fragment

interface Configurable {
    /**
     * Implementers that don't override this report no flags.
     */
    fun getDefaultFlags(): Int {
        return 0
    }
}
