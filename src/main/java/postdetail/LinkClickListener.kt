package postdetail

import app.posts2.PostImageLink
import app.posts2.PostMedia

/**
 * selectIndex is a position in mediaList; ImageListVM passes only indices below its size.
 */
interface LinkClickListener {
    /**
     * Handle the click on a link
     *
     * @param postImageLink Link object
     * @param mediaList list of media where the clicked media is contained
     *
     */
    fun onImageClicked(postImageLink: PostImageLink, mediaList: List<PostMedia>, selectIndex: Int)
}
