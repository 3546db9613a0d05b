package app.ui.share

/**
 * Two states are equal when mode and label match; because mode is mutable and feeds hashCode, it
 * should not change while the state is a key in a hash-based set or map.
 */
class ShareState(var mode: ShareMode, val label: String?) {
    /**
     * The followed hashtag, which the label names.
     */
    val tag: String? get() = label

    enum class ShareMode {
        NONE, FOLLOW, UNFOLLOW
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShareState) return false

        if (mode != other.mode) return false
        if (label != other.label) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mode.hashCode()
        // A null label hashes as 0, so the hash then depends on mode alone.
        result = 31 * result + (label?.hashCode() ?: 0)
        return result
    }
}
