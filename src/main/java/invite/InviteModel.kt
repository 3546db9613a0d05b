package invite

import android.content.Context
import uk.co.valroro.odins.R

/**
 * Immutable; the with-methods return copies, so LiveData observers see a new value on each change.
 */
data class InviteModel(
    private val title: String = "",
    private val link: String = ""
) {

    /**
     * Title/share text of invite
     * @return title share text of invite
     */
    public fun getTitle(): String = title

    /**
     * Link of invite
     * @return Link of invite
     */
    public fun getLink(): String = link

    /**
     * Returns new InviteModel object with the default share text as title
     */
    fun withDefaultTitle(context: Context): InviteModel =
        InviteModel(getShareText(context), link)

    /**
     * Returns new InviteModel object with given link
     * @return new InviteModel object with given link
     */
    fun withLink(link: String): InviteModel =
        InviteModel(title, link)

    /**
     * Title and link default to empty strings, so an InviteModel built without arguments has
     * neither.
     */
    companion object {
        /**
         * Default share text for invite link.
         */
        fun getShareText(context: Context): String {
            // Needs a Context because the text is a string resource and so follows the device
            // locale.
            return context.getString(R.string.invite_friends_share_text)
        }
    }
}
