/*
 * Carries the data needed to edit a post: its id, an optional group, the content, the mentioned
 * ids and an anchor IntArray. Equality and hashing are written by hand so that the IntArray counts
 * by its contents.
 */
package app.wall3

data class EditPostData(val postId: String, val postGroup: String?, val postContent: String, val mentions: List<Long>, val anchor: IntArray) {

    // The anchor array is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes means an instance of a subclass is never equal to an
        // EditPostData.
        if (javaClass != other?.javaClass) return false

        other as EditPostData

        if (postId != other.postId) return false
        if (postGroup != other.postGroup) return false
        if (postContent != other.postContent) return false
        if (mentions != other.mentions) return false
        if (!anchor.contentEquals(other.anchor)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = postId.hashCode()
        // A null postGroup hashes as 0.
        result = 31 * result + (postGroup?.hashCode() ?: 0)
        result = 31 * result + postContent.hashCode()
        result = 31 * result + mentions.hashCode()
        // contentHashCode matches contentEquals in equals, so two separate arrays holding [1, 2]
        // give the same hash.
        result = 31 * result + anchor.contentHashCode()
        return result
    }
}
