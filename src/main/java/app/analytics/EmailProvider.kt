/*
 * Source of the email address added to analytics events; null means there is none.
 */
package app.analytics

interface EmailProvider {
    fun getEmail(): String?
}
