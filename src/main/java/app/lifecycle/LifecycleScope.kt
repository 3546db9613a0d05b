/*
 * Keys naming the two disposable groups a ScopedDisposables owner keeps.
 */
package app.lifecycle

enum class LifecycleScope {
    CREATE, VIEW
}
