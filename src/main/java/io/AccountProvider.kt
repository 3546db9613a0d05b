/*
 * Enumerates two account provider kinds, email and gmail, as lowercase constants.
 */
package io

enum class AccountProvider {
    email,
    gmail
}
