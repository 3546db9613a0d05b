/*
 * isEnabled is a getter that always returns true.
 */
package app.injection

object FlagSwitch {
	val isEnabled
		get() = true
}
