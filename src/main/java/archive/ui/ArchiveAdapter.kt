/*
 * Supplies archive rows to an endless list and picks each row's layout from the view mode, the
 * item's placeholder flag and its file type. That layout resource id is what gets inflated as the
 * view type. Before the base class binds a content holder, the adapter copies its display flags
 * into it.
 */
package archive.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.EndlessListAdapter
import archive.ArchiveItem
import archive.FileType
import archive.ViewType
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.odins.R

class ArchiveAdapter(
    private val onArchiveClicked: (ArchiveItem, position: Int) -> Unit
) : EndlessListAdapter(
    emptyListLayout = R.layout.empty_dummy,
    loadingLayout = R.layout.fragment_empty,
    listItemLayout = R.layout.item_archive_folder
) {

    /**
     * Read only in onBindViewHolder, so a change shows on a row only once that row is bound again.
     */
    var showDownloads = false

    /**
     * LIST overrides every type-specific layout in getItemLayout and is also copied to each
     * content holder's listType.
     */
    var viewMode: ViewType = ViewType.FOLDER

    /**
     * The view type is inflated directly as a layout resource, so it must be a layout id; false
     * leaves attaching the view to the list.
     */
    override fun inflateCustomItemLayout2(context: Context, viewType: Int, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(viewType, parent, false)
    }

    override fun createCustomViewHolder(view: View, viewType: Int) = ContentItemViewHolder(view, onArchiveClicked)

    /**
     * Only ContentItemViewHolder receives the flags; any other holder goes straight to the base
     * bind.
     */
    override fun onBindViewHolder(holder: BaseEndlessListViewHolder2, position: Int) {
        if (holder is ContentItemViewHolder) {
            holder.setDownloadsVisible(showDownloads)
            holder.listType = viewMode
        }
        super.onBindViewHolder(holder, position)
    }

    /**
     * In FOLDER mode a placeholder VIDEO item gets item_archive_download, while in LIST mode the
     * same item gets item_archive_list_item because LIST is tested first. The cast throws for any
     * item that is not an ArchiveItem.
     */
    override fun getItemLayout(position: Int): Int {
        if (items.isEmpty()) return super.getItemLayout(position)
        else {
            val item = getItemAt(position) as ArchiveItem
            return when {
                viewMode == ViewType.LIST -> R.layout.item_archive_list_item
                item.isPlaceholder -> R.layout.item_archive_download
                else -> when (item.fileType) {
                    FileType.FOLDER -> R.layout.item_archive_folder
                    FileType.VIDEO, FileType.LIVE_STREAM -> R.layout.item_archive_video_item
                    FileType.AUDIO -> R.layout.item_archive_audio_item
                    FileType.DOCUMENT -> R.layout.item_archive_document_item
                    FileType.ARTICLE -> R.layout.item_archive_article_item
                    else -> R.layout.item_archive_item
                }
            }
        }
    }

    override fun isShimmerEnabled() = false
}
