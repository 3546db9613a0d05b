/*
 * Equality and hash use only open, so two values that differ only in height are equal.
 */
package app.keyboard

data class KeyboardInfo(val open: Boolean, val height: Int) {
	override fun equals(other: Any?): Boolean {
		return if (this === other) true else if (other?.javaClass != KeyboardInfo::class.java) false else open == (other as KeyboardInfo).open
	}

	override fun hashCode(): Int {
		return open.hashCode()
	}
}
