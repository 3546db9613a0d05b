/*
 * Gives a new random UUID string, the default dialog tag.
 */
package app.dialog

import java.util.UUID

fun randomUuid(): String {
    return UUID.randomUUID().toString()
}
