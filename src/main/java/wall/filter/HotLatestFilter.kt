package wall.filter

/**
 * Hot and Latest filter states
 */
enum class HotLatestFilter {
    /**
     * Default state for both the view and the view model.
     */
    HOTTEST,
    LATEST
}
