/*
 * Gives list items a string id, the one member they must share.
 */
package model

/**
 * An item with a stable id, the base type of the app's list items.
 */
interface Identifiable {
    val id: String
}
