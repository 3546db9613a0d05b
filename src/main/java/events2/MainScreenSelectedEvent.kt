package events2

/**
 * Posted on [EventBus] when the selected main-screen tab is selected again; the tab's screens
 * scroll back to the top.
 */
object MainScreenSelectedEvent
