package groupheader

/**
 * Navigation out of a group header (app.groupheader.GroupHeaderViewModel); the header asks
 * nothing of it yet.
 */
interface GroupHeaderNavigator
