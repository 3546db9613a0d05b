/*
 * Generic product failure with an optional message and cause.
 */
package billing5

class ProductException @JvmOverloads constructor(override val message: String? = null, override val cause: Throwable? = null) : Exception(message, cause)
