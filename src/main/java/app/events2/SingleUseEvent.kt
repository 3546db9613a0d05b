package app.events2

import java.util.concurrent.atomic.AtomicBoolean

data class SingleUseEvent<out T>(private val content: T) {
	private val handled = AtomicBoolean(false)

	/**
	 * Returns the content, or null if it was already handled, and prevents its use again.
	 */
	fun getContentIfNotHandled(): T? {
		// The check and set are separate steps, so the flag is only set after a first read; later
		// calls get null.
		return if (handled.get()) {
			null
		} else {
			handled.set(true)
			content
		}
	}
}
