/*
 * Describes the delete-account screen content; the fragment hides any null section, and
 * showCtaSection controls whether the consent checkbox appears.
 */
package app.account.dialogs

internal data class DeleteAccountPage(
    val subscriptionInstructions: SubscriptionInstructions? = null,
    val deleteContentInstructions: DeleteContentInstructions? = null,
    val showCtaSection: Boolean = false
) {
    data class SubscriptionInstructions(
        val header: CharSequence,
        val footer: CharSequence,
        val cancelCta: CharSequence?
    )

    data class DeleteContentInstructions(
        val deleteAll: CharSequence,
        val anonymise: CharSequence
    )
}
