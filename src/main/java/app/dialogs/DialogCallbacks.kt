package app.dialogs

/**
 * Marks a dialog whose results go back through its own listener fields (BuyArchiveDialogFragment's
 * purchaseListener); it adds no members of its own.
 */
interface DialogCallbacks
