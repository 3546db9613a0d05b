/*
 * Declares a stateless singleton with no members, usable as a marker value.
 */
package app.pagelist

object NoError
