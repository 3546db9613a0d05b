/*
 * Immutable holder that carries one boolean flag.
 */
package settings2

class FlagHolder(val enabled: Boolean)
