/*
 * Three loading states: a first load, a next-page load, or none.
 */
package app.wall3

enum class LoadState {
    LOADING,
    LOADING_NEXT_PAGE,
    NONE
}
