package app.bus

/**
 * Asks the open comments screen to reload its post and comments (posted on events2.EventBus).
 */
class RefreshRequested
