package app.keyboard

/**
 * Null means no value yet, so a listener never sees the first assignment.
 */
class ObservableValue<T>(private val listener: (T) -> Unit) {
	var value: T? = null
		set(newValue) {
			// the first value is only stored; later changes reach the listener
			if (field != null && newValue != field) listener(newValue as T)
			// Stored after the check, so the comparison is against the previous value.
			field = newValue
		}
}
