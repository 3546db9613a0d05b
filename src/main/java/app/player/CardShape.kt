/*
 * Lists the three card shapes; no behaviour is attached to them.
 */
package app.player

enum class CardShape {
	CIRCLE, OVAL, ROUND_RECT
}
